/*
 * Installs an offline word package from a file into the dictionary database. installFromFile opens
 * the file and starts a fixed chain: verifyChecksum folds every byte after the header into the
 * stored check bytes, readHeader then takes the seed and word count, deriveKeyAndInstall expands
 * the seed into a keyModulus-byte key, and importWords XOR-decodes each record and inserts it as a
 * row of the word table. The open file, the header values and the record lengths are instance
 * state shared along that chain, and closeFile resets them. When the context is the download
 * screen, its fields and handler carry progress, cancelling and the end signal.
 */
package cn.telleto.android.digitize.download;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Message;

import app.dao.DictDao;
import cn.telleto.android.digitize.activity.NewOffLineDownActivity;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteFullException;

/**
 * 离线单词包安装程序
 */
public class OfflineDictInstaller {

	private int seed = 0;// 种子字节

	private int wordCount = 0;// 单词数

	/**
	 * Byte length of the current record's word, taken from its first two decoded bytes.
	 */
	private int keyByteLength = 0;

	/**
	 * Byte length of the current record's data, from its next three decoded bytes; checked against
	 * the unread bytes before its array is made.
	 */
	private int dataByteLength = 0;

	/**
	 * Constants of the key generator in deriveKeyAndInstall; keyModulus is also the key length, so
	 * every key index is taken modulo it.
	 */
	private static int lcgMultiplier = 23691;

	private static int lcgIncrement = 16430;

	private static int lcgSeedBase = 24729;

	private static int keyModulus = 9041;

	private byte[] headerBytes = null;

	/**
	 * Holds the eight stored check bytes from offset 9; verifyChecksum folds the body into them,
	 * and readHeader rereads them from the file.
	 */
	private byte[] checksum = null;

	private Context context;

	private RandomAccessFile file;

	private String dictName;

	private static OfflineDictInstaller instance;

	public OfflineDictInstaller(Context c,String dictName) {
		this.context = c;
		this.dictName=dictName;
	}

	/**
	 * 字节数组转16进制
	 */
	public static String bytesToHex(byte[] bytes) {
		// Each byte becomes two uppercase hex digits, zero-padded, so the string parses back as a
		// big-endian number: {0x01, 0x2C} gives "012C", which callers read as 300.
		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			result += hex.toUpperCase();
		}
		return result;
	}

	public static OfflineDictInstaller createInstance(Context context, String dictName) {
		// Each call replaces the static instance with a new installer and returns it.
		return instance = new OfflineDictInstaller(context, dictName);
	}

	/**
	 * Returns 0 when the file is fully read, -1 for a missing context or malformed data, -2 for a
	 * disk I/O or full-disk error, -3 when the screen stops installing and -4 when no database is
	 * available. It needs the file, wordCount and the key from readHeader and deriveKeyAndInstall.
	 */
	public int importWords(byte key[]) {
		SQLiteDatabase db = null;
		NewOffLineDownActivity mainActivity = null;
		try {
			// Without the download screen (the base dictionary at start) the words go in without progress.
			mainActivity = context instanceof NewOffLineDownActivity ? (NewOffLineDownActivity) context : null;

			if (null == context) {
				Logger.error("OffLineCikuInstall", "DATA_ERRO = 01");
				return -1;

			}
			if (mainActivity != null) {
				mainActivity.total = wordCount;
				mainActivity.installTip=dictName;
				mainActivity.progress = 0;
			}
			Logger.debug("OffLineCikuInstall", "单词总数：" + wordCount);
			db = DictDao.getDatabase();

			if (db == null) {
				return -4;

			}
			db.beginTransaction();
			// Records start after the 17 header bytes: byte 0, masked word count 1-4, seed 5-8 and
			// check bytes 9-16.
			file.seek(17);
			byte[] fourBytes = new byte[4];
			byte[] thirteenBytes = new byte[13];
			byte[] buffer = new byte[65536];
			// Both start at 0, so the first field read finds the buffer used up and loads the
			// first block; -1 from read marks end of file and stops every loop.
			int bytesRead = 0;
			int bytesCopyed = 0;// 当前块中的读取位置
			// Runs on across all records and wraps at keyModulus, so each byte is decoded with the
			// key byte matching its offset from byte 17.
			int keyIndex = 0;
			// When the screen cancels, the inner loop stops; unless installing has been cleared,
			// this loop repeats until cancelled is cleared again.
			while (bytesRead != -1) {
				while ((mainActivity == null || !mainActivity.cancelled) && bytesRead != -1) {

					// 每条记录先读入2个字节
					int thirteenByteIndex = 0;
					// Each field is filled across block boundaries: copy what the buffer holds,
					// then refill it from the file once the block is used up.
					while (thirteenByteIndex < 2 && bytesRead != -1) {
						for (; bytesCopyed < bytesRead && thirteenByteIndex < 2; bytesCopyed++) {
							thirteenBytes[thirteenByteIndex] = (byte) ((((int) buffer[bytesCopyed]) & 0xFF) ^ (((int) key[(keyIndex++)
									% keyModulus]) & 0xFF));
							thirteenByteIndex++;
						}
						// 当前块已读完，硬盘中取下一块数据
						if (bytesCopyed == bytesRead) {
							bytesRead = file.read(buffer);
							bytesCopyed = 0;
						}
					}

					byte[] tempBytes = new byte[2];
					tempBytes[0] = (byte) (thirteenBytes[0] & 0xFF);
					tempBytes[1] = (byte) (thirteenBytes[1] & 0xFF);
					// Two big-endian bytes give the word length, 0 to 65535; bytes 0x00 0x05 mean
					// a five-byte word.
					this.keyByteLength = Integer.parseInt(bytesToHex(tempBytes), 16);// 每行单词前两个字节知道单词占用多少个字节

					byte[] wordbytes = new byte[this.keyByteLength];

					// 接着读入3个字节
					thirteenByteIndex = 0;
					while (thirteenByteIndex < 3 && bytesRead != -1) {
						for (; bytesCopyed < bytesRead && thirteenByteIndex < 3; bytesCopyed++) {
							thirteenBytes[thirteenByteIndex] = (byte) ((((int) buffer[bytesCopyed]) & 0xFF) ^ (((int) key[(keyIndex++)
									% keyModulus]) & 0xFF));
							thirteenByteIndex++;
						}
						// 当前块已读完，硬盘中取下一块数据
						if (bytesCopyed == bytesRead) {
							bytesRead = file.read(buffer);
							bytesCopyed = 0;
						}
					}

					tempBytes = new byte[3];
					tempBytes[0] = (byte) (thirteenBytes[0] & 0xFF);
					tempBytes[1] = (byte) (thirteenBytes[1] & 0xFF);
					tempBytes[2] = (byte) (thirteenBytes[2] & 0xFF);
					this.dataByteLength = Integer.parseInt(bytesToHex(tempBytes), 16);

					// Unread bytes are the rest of the file plus the unused part of the buffer:
					// 100 bytes left in the file and 20 of a 50-byte block unused give 120, so a
					// data length of 200 returns -1 before the array is made.
					long remaining = file.length() - file.getFilePointer()
							+ (bytesRead == -1 ? 0 : bytesRead - bytesCopyed);
					if (this.dataByteLength > remaining) {
						Logger.error("OffLineCikuInstall", "DATA_ERRO = 02");
						return -1;
					}

					// 接着读入4个字节
					thirteenByteIndex = 0;
					while (thirteenByteIndex < 4 && bytesRead != -1) {
						for (; bytesCopyed < bytesRead && thirteenByteIndex < 4; bytesCopyed++) {
							thirteenBytes[thirteenByteIndex] = (byte) ((((int) buffer[bytesCopyed]) & 0xFF) ^ (((int) key[(keyIndex++)
									% keyModulus]) & 0xFF));
							thirteenByteIndex++;
						}
						// 当前块已读完，硬盘中取下一块数据
						if (bytesCopyed == bytesRead) {
							bytesRead = file.read(buffer);
							bytesCopyed = 0;
						}
					}

					// Read as an unsigned big-endian number and kept as its decimal string; Long
					// keeps values above 0x7FFFFFFF positive.
					String uwid = Long
							.parseLong(
									bytesToHex(new byte[] { thirteenBytes[0],
											thirteenBytes[1], thirteenBytes[2],
											thirteenBytes[3] }), 16) + "";

					// 接着读入4个字节读<版本号>必须为UTF-8
					thirteenByteIndex = 0;
					while (thirteenByteIndex < 4 && bytesRead != -1) {
						for (; bytesCopyed < bytesRead && thirteenByteIndex < 4; bytesCopyed++) {
							thirteenBytes[thirteenByteIndex] = (byte) ((((int) buffer[bytesCopyed]) & 0xFF) ^ (((int) key[(keyIndex++)
									% keyModulus]) & 0xFF));
							thirteenByteIndex++;
						}
						// 当前块已读完，硬盘中取下一块数据
						if (bytesCopyed == bytesRead) {
							bytesRead = file.read(buffer);
							bytesCopyed = 0;
						}
					}

					String ver = new String(new byte[] { thirteenBytes[0],
							thirteenBytes[1], thirteenBytes[2], thirteenBytes[3] },
							"UTF-8");

					// 接着读单词,必须是UTF-8
					int thirteenBytesIndex = 0;
					while (thirteenBytesIndex < keyByteLength && bytesRead != -1) {
						for (; bytesCopyed < bytesRead && thirteenBytesIndex < keyByteLength; bytesCopyed++) {
							wordbytes[thirteenBytesIndex] = (byte) ((((int) buffer[bytesCopyed]) & 0xFF) ^ (((int) key[(keyIndex++)
									% keyModulus]) & 0xFF));
							thirteenBytesIndex++;
						}
						if (bytesCopyed == bytesRead) {
							bytesRead = file.read(buffer);
							bytesCopyed = 0;
						}
					}
					String word = new String(wordbytes, "UTF-8");

					// 释义
					byte[] databytes = new byte[this.dataByteLength];
					int dataBytesIndex = 0;
					while (dataBytesIndex < dataByteLength && bytesRead != -1) {
						for (; bytesCopyed < bytesRead && dataBytesIndex < dataByteLength; bytesCopyed++) {
							databytes[dataBytesIndex] = (byte) ((((int) buffer[bytesCopyed]) & 0xFF) ^ (((int) key[(keyIndex++)
									% keyModulus]) & 0xFF));
							dataBytesIndex++;
						}
						if (bytesCopyed == bytesRead) {
							bytesRead = file.read(buffer);
							bytesCopyed = 0;
						}
					}

					// 接着读入4个字节, 应为"DICT"
					int fourBytesIndex = 0;
					while (fourBytesIndex < 4 && bytesRead != -1) {
						for (; bytesCopyed < bytesRead && fourBytesIndex < 4; bytesCopyed++) {
							fourBytes[fourBytesIndex] = (byte) ((((int) buffer[bytesCopyed]) & 0xFF) ^ (((int) key[(keyIndex++)
									% keyModulus]) & 0xFF));
							fourBytesIndex++;
						}
						// 当前块已读完，硬盘中取下一块数据
						if (bytesCopyed == bytesRead) {
							bytesRead = file.read(buffer);
							bytesCopyed = 0;
						}
					}
					// Every record must end in the decoded text DICT; anything else ends the whole
					// install with -1.
					if ("DICT".equals(new String(fourBytes, "UTF-8"))) {

						// Records with an empty word or uwid are not inserted but still count
						// toward progress.
						if(!StringTool.isEmptyString(word)&&!StringTool.isEmptyString(uwid)){
							try {
								String sql = "insert into word (uwid,key,data,gzip,dataver,cachetime,resv1) VALUES (?,?,?,?,?,?,?);";
								db.execSQL(sql, new Object[] { uwid, word, databytes, 0,ver, System.currentTimeMillis(), 1 });
							} catch (SQLiteConstraintException e) {
								Logger.error("OffLineCikuInstall", e);
							}
						}

						// Without the screen nothing more happens per record, and the whole file
						// goes into one transaction.
						if (mainActivity == null) {
							continue;
						}
						mainActivity.progress++;
						Logger.debug("OffLineCikuInstall", "插入条数：" + mainActivity.progress
								+ " , uwid = " + uwid + " , word = " + word+" , version = " + ver +" , gzip = " + 0);
						// Every 1000 rows the transaction is committed and a new one begun after a
						// 100 ms pause, so a stop loses only rows since the last commit.
						if (mainActivity.progress % 1000 == 0) {
							db.setTransactionSuccessful();
							db.endTransaction();
							Thread.sleep(100);
							db.beginTransaction();
						}
						Message msg = new Message();
						msg.what = 1;
						// what 1 tells the screen one more record is done.
						mainActivity.handler.sendMessage(msg);

					} else {
						Logger.error("OffLineCikuInstall", "DATA_ERRO = 02");
						return -1;
					}
				}
				// 未在安装中则中止; 否则等待继续或结束
				if (mainActivity != null && !mainActivity.installing) {
					// Ending without setTransactionSuccessful rolls back the rows since the last
					// 1000-row commit.
					if (db.inTransaction()) {
						db.endTransaction();
					}
					return -3;
				}
			}
			if (mainActivity != null) {
				// One more step after the last record, so progress ends at the record count plus
				// one.
				mainActivity.progress++;
			}
			// The endTransaction in finally then commits the remaining rows.
			db.setTransactionSuccessful();
		} catch (SQLiteDiskIOException e) {
			Logger.error("OffLineCikuInstall", e);
			return -2;
		} catch (SQLiteFullException e) {
			Logger.error("OffLineCikuInstall", e);
			return -2;
		} catch (Exception ex) {
			Logger.error("OffLineCikuInstall", "DATA_ERRO = 03");
			Logger.error("OffLineCikuInstall", ex);
			return -1;
		} finally {
			// Runs on every return: the file is closed, the screen gets what 2 to mark the end,
			// and an open transaction is ended, committing only if marked successful.
			closeFile();
			if (mainActivity != null) {
				Message msgg = new Message();
				msgg.what = 2;// 标记安装结束
				mainActivity.handler.sendMessage(msgg);
			}
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}			
		}

		return 0;
	}
	
	/**
	 * 解密单词包
	 */
	public byte[] xorWithKey(byte bytes[], byte key[], int offset) {

		// Decodes in place and returns the same array; byte x uses key[(x + offset) % keyModulus],
		// so that index must exist in the key passed in.
		for (int x = 0; x < bytes.length; x++) {
			bytes[x] = (byte) ((((int) bytes[x]) & 0xFF) ^ (((int) key[(x + offset)
					% keyModulus]) & 0xFF));
		}
		return bytes;
	}

	/**
	 * 校验文件, 通过后读取文件头
	 */
	public int verifyChecksum() {
		try {
			// The check bytes are XORed lane by lane with every later byte, lane being the byte's
			// position after offset 17 modulo 8; the file passes only if all eight lanes end at 0.
			file.seek(9);
			checksum = new byte[8];
			file.read(checksum);// 8个字节的校验码

			int crcIndex = 0;
			for (int i = 0; i < 8; i++) {
				Logger.debug("OffLineCikuInstall", "crc = " + checksum[i]);
			}
			int bytesRead = 0;
			byte[] buffer = new byte[65536];

			while ((bytesRead = file.read(buffer)) != -1) {
				for (int bytesCopyed = 0; bytesCopyed < bytesRead; bytesCopyed++) {
					checksum[crcIndex % 8] = (byte) ((((int) checksum[crcIndex % 8]) & 0xFF) ^ (((int) buffer[bytesCopyed]) & 0xFF));
					crcIndex++;
				}
			}
			int j = 0;
			for (int i = 0; i < 8; i++) {
				if (checksum[i] == 0) {
					j++;
				}
				Logger.debug("OffLineCikuInstall", "crc = " + checksum[i]);

			}

			// All lanes zero goes on to read the header, which also runs the install; otherwise
			// the file is closed and -1 returned.
			if (j == 8) {
				return readHeader();
			} else {
				closeFile();
				Logger.error("OffLineCikuInstall", "DATA_ERRO = 04");
				return -1;
			}
		} catch (Exception e) {
			closeFile();
			Logger.error("OffLineCikuInstall", e);
			Logger.error("OffLineCikuInstall", "DATA_ERRO = 05");
			return -1;
		}
	}

	/**
	 * Opens the file read-only and runs the whole chain, returning the install result, or -1 if
	 * the file is missing or fails the check.
	 */
	public int installFromFile(String absPath) throws Exception {
		File f = new File(absPath);
		if (f.exists()) {
			file = new RandomAccessFile(f, "r");
			return verifyChecksum();
		} else {
			closeFile();
			Logger.error("OffLineCikuInstall", "DATA_ERRO = 06");
			return -1;
		}
	}

	/**
	 * 关闭文件句柄释放引用
	 */
	public void closeFile() {
		// Does nothing when no file is open, so it can run again from finally after an earlier
		// path has closed it.
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				Logger.error("OffLineCikuInstall", e);
			}
			file = null;
			keyByteLength = 0;
			dataByteLength = 0;
			headerBytes = null;
		}
	}

	/**
	 * 获取种子字节,单词数
	 */
	private int readHeader() throws Exception {
		// Bytes 1-4 hold the word count masked with check bytes 2, 1, 7 and 4 in that order; bytes
		// 5-8 hold the seed as a big-endian number.
		file.seek(1);// 跳过0号字节
		byte[] bufl = new byte[4];
		file.read(bufl);// 1-4字节

		headerBytes = new byte[4];
		file.read(headerBytes);// 种子字节
		seed = Integer.parseInt(bytesToHex(headerBytes), 16);// 种子字节值

		// Reread from the file because verifyChecksum left the folded result, all zero, in the
		// array.
		checksum = new byte[8];
		file.read(checksum);// 8个字节的校验码

		// 用0-7校验码中的2，1，7，4与1-4对应异或获取单词数
		byte[] tempBytes = new byte[4];
		tempBytes[0] = checksum[2];
		tempBytes[1] = checksum[1];
		tempBytes[2] = checksum[7];
		tempBytes[3] = checksum[4];
		this.wordCount = Integer.parseInt(bytesToHex(xorWithKey(bufl,
				tempBytes, 0)), 16);

		return deriveKeyAndInstall(seed);
	}

	/**
	 * 计算密钥并安装
	 */
	public int deriveKeyAndInstall(int tseed) throws Exception {

		// Each key byte is the low byte of the next generator state, reduced modulo a bound that
		// grows by one per position.
		byte[] key = new byte[keyModulus];
		// 计算密钥
		for (int x = 0; x < keyModulus; x++) {
			// With tseed masked to 16 bits the product is at most 23691 * 65535 + 16430 =
			// 1552606115, so it stays inside int; after the first step tseed is below 24729 + x,
			// so the mask changes nothing.
			tseed = ((int) (lcgMultiplier * (tseed & 0xFFFF) + lcgIncrement))
					% (lcgSeedBase + x);
			key[x] = (byte) (tseed & 0xFF & 0xFF);
		}

		// Times the import for the debug log.
		long bg = System.currentTimeMillis();
		int result = importWords(key);
		long ed = System.currentTimeMillis();
		Logger.debug(
				"OffLineCikuInstall",
				"安装耗时: " + (ed - bg ) + "ms"
				);

		return result;
	}
}
