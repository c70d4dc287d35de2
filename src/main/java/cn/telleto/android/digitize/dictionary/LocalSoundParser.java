/*
 * Reads a packed pronunciation library file and returns the audio bytes stored for a word. open
 * runs verifyHeader, which reads the header and 48 key bytes, recovers the entry count, loads the
 * 5-byte-per-entry index into data and checks it against the stored checksum. findAudio then
 * binary-searches the entries with readWord and reads a match with readAudio; all of them share
 * seed, keyTable, data and the one seekable file.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.tools.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LocalSoundParser {
	
	/**
	 * The 48 key bytes read after the header, each masked to 0..255.
	 */
	private final int[] keyTable = new int[0x30];
	
	private RandomAccessFile file;
	private int header = 0;
	private int seed = 0;
	private int entryCount = 0;
	private int checksum = 0;
	/**
	 * Index of entryCount entries of 5 bytes each: byte 0 holds the masked length of the entry's
	 * word, and bytes 1 to 4 hold a masked big-endian file offset where the entry ends.
	 */
	private byte[] data = null;

	//解密第index条的音频数据
	private byte[] readAudio(int index) throws Exception {
		// Entry records start right after the 64 header and key bytes and the index; entry 0
		// begins there, and every other entry begins where the previous one ends.
		int startPos = entryCount * 5 + 64;
				
		int allLen = startPos;
		if(index > 0) {
			allLen = ((data[(index-1)*5+1]&0xFF)<<24) + ((data[(index-1)*5+2]&0xFF)<<16) + ((data[(index-1)*5+3]&0xFF)<<8) + (data[(index-1)*5+4]&0xFF);
			allLen ^= seed + (((index-1)&0x7fff)*((index-1)&0xffff)) + ((index-1)&0xff)*keyTable[(index-1)%47];
			allLen &= 0x7fffffff;
		}

		int usedLen = (data[index*5]&0xFF) ^ (seed + (index&0x7fff)*(index&0xffff) + (index&0xff)*keyTable[(index+10)%48]) & 0xff;
		int fullLen = 0;
		fullLen += (data[(index*5)+1]&0xFF)<<24;
		fullLen += (data[(index*5)+2]&0xFF)<<16;
		fullLen += (data[(index*5)+3]&0xFF)<<8;
		fullLen += (data[(index*5)+4]&0xFF);
		
		fullLen ^= seed + (index&0x7fff)*(index&0xffff) + (index&0xff)*keyTable[index%47];
		fullLen &= 0x7fffffff;

		// Audio follows the word bytes, so it spans from start + word length to the stored end.
		// With 100 entries the records start at 564; if entry 0 has word length 5 and end 1000,
		// audio is read from 569 and is 431 bytes long.
		usedLen += allLen;
		fullLen = fullLen-usedLen;

		file.seek(usedLen);
		byte[] result = new byte[fullLen];
		file.read(result);
		
		long s0 = allLen>>2;
		long s1 = ((allLen+fullLen)&0xffL);
		// Each output byte is chained: s1 becomes the decoded byte and feeds the next s0, so bytes
		// can only be decoded in order from the start of the record.
		for(int i=0; i<result.length; i++) {
			int num = i*i;
			s0 = keyTable[(num+13+fullLen)%48] + (((s0 << 5) & 0x3fffffffL) + (s0 & 0x3fffffffL) + i + s1);
			//系数
			int k = seed + i*(index&0x7fff) + num;
			s1 = ((k + s0) ^ (result[i]&0xFF)) & 0xffL;
			
			result[i] = (byte)s1;
		}
		
		return result;
	}
	
	private String readWord(int index) throws Exception {
		//先取出entries的key长度，加密时的原始数据为长度256以内
		int keyTableLen = (data[index*5]&0xFF) ^ (seed + (index&0x7fff)*(index&0xffff) + (index&0xff)*keyTable[(index+10)%48]) & 0xff;

		long usedLen = entryCount*5+64;
		if(index > 0) {
			usedLen = ((data[(index-1)*5+1]&0xFF)<<24) + ((data[(index-1)*5+2]&0xFF)<<16) + ((data[(index-1)*5+3]&0xFF)<<8) + (data[(index-1)*5+4]&0xFF);
			usedLen ^= seed + (((index-1)&0xffff)*((index-1)&0x7fff)) + ((index-1)&0xff)*keyTable[(index-1)%47];
			usedLen &= 0x7fffffffL;
		}

		file.seek(usedLen);
		byte[] result = new byte[keyTableLen];
		file.read(result);
		
		long s0 = (usedLen>>1)*keyTableLen;
		long s1 = (usedLen&0xffL);
		for(int i=0; i<result.length; i++) {
			int num = i*i;
			s0 = keyTable[(num+31)%47] + (((s0 << 5) & 0x3fffffffL) + (s0 & 0x3fffffffL) + i + s1);
			//系数
			int k = seed + i*(index&0x7fff) + num;
			s1 = ((k + s0) ^ (result[i]&0xFF)) & 0xffL;
			
			result[i] = (byte)s1;
		}

		return new String(result, "UTF8");
	}
	
	/**
	 * 文件头如下：
	 * - 4字节头标识，低16位须为301
	 * - 4字节种子，与0x90D785异或后使用
	 * - 4字节加密的单词个数
	 * - 4字节验证码
	 * 
	 * 下面读取48个字节生成密钥，同时求出用于解密单词个数的值。
	 * 然后从此位置向后读取单词个数*5字节的索引流。
	 * 
	 * 根据密钥和索引流逐字节求出验证码，
	 * 与文件头中的验证码一致、头标识为301且单词个数大于0才算通过。
	 */
	private boolean verifyHeader() throws Exception {
		header = 0;
		header += file.read() << 24;
		header += file.read() << 16;
		header += file.read() << 8;
		header += file.read();
		seed = 0;
		seed += file.read() << 24;
		seed += file.read() << 16;
		seed += file.read() << 8;
		seed += file.read();
		entryCount = 0;
		entryCount += file.read() << 24;
		entryCount += file.read() << 16;
		entryCount += file.read() << 8;
		entryCount += file.read();
		checksum = 0;
		checksum += file.read() << 24;
		checksum += file.read() << 16;
		checksum += file.read() << 8;
		checksum += file.read();
		
		seed = seed ^ 0x90D785;

		int checkCode = header + seed + 5381;

		for(int i = 0; i < 48; i++) {
			keyTable[i] = (9492357 >> i%26) ^ file.read();
			keyTable[i] &= 0xff;
			
			checkCode = keyTable[i] ^ (((checkCode << 5) & 0x3FFFFFFF) + (checkCode & 0x3FFFFFFF));
		}
		
		checkCode = entryCount ^ checkCode;
		
		entryCount = checkCode;
		checkCode = (header ^ seed) ^ checkCode;
		
		data = new byte[entryCount*5];
		file.read(data, 0, data.length);
				
		for(int i=0; i<entryCount*5; i++) {
			int sum = (data[i]&0xFF) + (i & 0x3FF) * (i & 0xFFF) + keyTable[i%48] + (checkCode & 0xFFFF);
			checkCode = ((checkCode << 5) + (((int)i) & 0x1F)) ^ sum;
		}
		
		if(checksum == checkCode && (header&0xFFFF)==0x12D && entryCount > 0) {
			return true;
		}
		
		// On a failed check the file is closed and all state is cleared, so the parser stays
		// unusable until open succeeds again.
		file.close();
		file = null;
		header = 0;
		seed = 0;
		entryCount = 0;
		checksum = 0;
		data = null;
		
		return false;
	}
	
	public boolean open(String filePath) throws Exception {
		File dbFile = new File(filePath);
		if (dbFile.exists()) {
			file = new RandomAccessFile(dbFile, "r");
			return verifyHeader();
		}
		return false;
	}

	public void close() {
		header = 0;
		seed = 0;
		entryCount = 0;
		checksum = 0;
		data = null;
		
		if(file != null) {
			try {
				file.close();
			} catch (IOException e) {
				Logger.error("LocalSoundParser", e);
			}
			file = null;
		}
	}
	
	public byte[] findAudio(String key) {
		// This is a binary search by String.compareTo, so entries must be stored in that order; a
		// miss or any read error returns null.
		int first = 0;
		int last = entryCount - 1;
		while (first <= last) {
			try {
				int mid = (first + last) / 2;
				String midStr = readWord(mid);
				int result = key.compareTo(midStr);
				if (result == 0) {
					return readAudio(mid);
				} else if (result > 0) {
					first = mid + 1;
				} else {
					last = mid - 1;
				}
			} catch (Exception e) {
				Logger.error("LocalSoundParser", e);
				break;
			}
		}
		return null;
	}

}
