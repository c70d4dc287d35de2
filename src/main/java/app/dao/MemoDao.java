/*
 * Stores and queries a learner's word lists in one encrypted SQLite database through
 * net.sqlcipher, covering categories, per-category word tables, shared word text in memo_detail,
 * search history, familiarity levels, daily review progress, sort filters and sync times. Methods
 * take a lock on one shared string before reaching the single cached connection through
 * getDatabase(). Writes that touch several rows run in a transaction, and endTransactionSafely()
 * closes it in each finally block, so nothing is kept unless setTransactionSuccessful was reached.
 * Guest data lives under auth "0" and is folded into an account by mergeAuthData and
 * mergeFamiliarAuth. Read results are ordered with ItemComparator and cut into headed groups by
 * the groupBy methods.
 */
package app.dao;

import app.res.DatabaseHolder;
import app.wordbook.list.QueryItem;
import cn.telleto.android.digitize.dictionary.DictionaryItem;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.WordDetail;
import cn.telleto.android.digitize.memo.FileRecord;
import cn.telleto.android.digitize.memo.ContentInfo;
import cn.telleto.android.digitize.memo.MemoCategory;
import cn.telleto.android.digitize.memo.MemoWord;
import cn.telleto.android.digitize.memo.SyncState;
import cn.telleto.android.digitize.tools.SettingsStore;
import cn.telleto.android.digitize.tools.DateTool;
import cn.telleto.android.digitize.tools.Logger;
import cn.telleto.android.digitize.tools.StringTool;
import cn.telleto.android.digitize.tools.TimeUtils;
import app.dictionary.parser.LocalDictParser;
import app.dictionary.parser.SyncDataParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MemoDao {

	private static String logTag = "DaoMemo";
	/**
	 * Monitor for all database access. Because it is a string literal, Java interns it, so any
	 * code that synchronizes on the same literal text shares this monitor.
	 */
	private final static String lock = "scbdb_lock";
	/**
	 * Cached connection that getDatabase() opens lazily and close() clears. endTransactionSafely()
	 * reads this field directly instead of a local reference.
	 */
	private static SQLiteDatabase database;
	
	/**
	 * Orders MemoWord items by one of four keys chosen by sortType. Every key is turned into a
	 * string and compared ignoring case, so numeric keys are compared character by character as
	 * text, not by value.
	 */
	public static class ItemComparator implements Comparator<MemoWord> {

		/** 1：按添加日期；2：按字母大小；3：按等级；4：随机排序. */
		public int sortType;
		/** 随机排序时使用的随机数生成器. */
		public Random random = null;
		/** 随机排序时最近一次取到的随机值. */
		public int flag = 0;
		/** 当前是否是降序. */
		public boolean desc;
		
		/**
		 * nextInt(1000) % 2 gives 0 or 1 with equal odds because 1000 is even. flag 0 later
		 * selects the pronunciation key and flag 1 the uwid key. A second, independent draw may
		 * reverse the caller's desc choice.
		 */
		public ItemComparator(int type, boolean desc) {
			this.sortType = type;
			this.desc = desc;
			random = new Random();
			if (type == 4) {
				flag = random.nextInt(1000) % 2;
				// 随机排序也是可以倒序排的.
				if (random.nextInt(1000) % 2 == 0) {
					this.desc = !this.desc;
				}
			}
		}
		
		/**
		 * Builds one string per side from the selected key and compares them with
		 * compareToIgnoreCase. The result is reduced to -1, 0 or 1, with the sign reversed when
		 * desc is true.
		 */
		@Override
		public int compare(MemoWord arg0, MemoWord arg1) {
			String compStr1 = null;
			String compStr2 = null;
			switch (sortType) {
			case 1:// 时间
				// addTime is a long, so concatenating it with "" yields its decimal text. For
				// example, 1700000000 becomes "1700000000".
				compStr1 = arg0.getAddTime() + "";
				compStr2 = arg1.getAddTime() + "";
				break;
			case 2:// 字母
				compStr1 = arg0.getPronunciation();
				compStr2 = arg1.getPronunciation();
				break;

			// Familiarity is an int level, so the values compared here are texts such as "2" and
			// "4".
			case 3: // 等级,排序的时候暂且转成字符串
				compStr1 = arg0.getFamiliarity() + "";
				compStr2 = arg1.getFamiliarity() + "";
				break;
			
			case 4: // 随机排序.
			{
				// The random choice is made once in the constructor. It picks either key or uwid
				// as the sort string, and it may also flip desc.
				if(flag == 0)
				{
					// 按单词比较.
					compStr1 = arg0.getPronunciation();
					compStr2 = arg1.getPronunciation();
				}
				else if(flag == 1)
				{
					// 按uwid比较.
					compStr1 = arg0.getKey();
					compStr2 = arg1.getKey();
				}
				break;
			}

			default:
				break;
			}
			// Example: "Apple" against "banana" gives a negative value. With desc false the method
			// returns -1, and with desc true it returns 1.
			int nCompValue = compStr1.compareToIgnoreCase(compStr2);
			if (desc) {
				if (nCompValue > 0) {
					return -1;
				} else if (nCompValue < 0) {
					return 1;
				}
			} else {
				if (nCompValue > 0) {
					return 1;
				} else if (nCompValue < 0) {
					return -1;
				}
			}
			// Reached only when both strings are equal ignoring case, so the value returned here
			// is 0.
			return nCompValue;
		}
		
	}
	
	/**
	 * Reopens the database through DatabaseHolder when the cached connection is missing or already
	 * closed. The method does not lock by itself, so callers hold lock while using the connection
	 * it returns.
	 */
	public static SQLiteDatabase getDatabase()
	{
		if(database == null || !database.isOpen())
		{
			database = DatabaseHolder.openDatabase("scb.db");
		}
		return database;
	}
	
	/**
	 * Closes under the lock so that no query running inside lock loses its connection mid-way. The
	 * next getDatabase() call opens a new one.
	 */
	public static void close()
	{
		synchronized (lock)
		{
			if(database != null)
			{
				database.close();
			}
			database = null;
		}
	}

	/**
	 * Lists guest (auth "0") categories whose categoryId is above 3000000 or below 0, highest id
	 * first. stat is not filtered, so soft-deleted categories are included. Returns null, not an
	 * empty list, when nothing matches or the query fails.
	 */
	public static List<MemoCategory> getAllCategories()
	{
		Cursor cursor = null;
		List<MemoCategory> list = null;
		synchronized(lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("select * from categoery where auth=? and (categoryId>? or categoryId<?) order by categoryId desc", new String[]{"0","3000000","0"});
				if(DatabaseHolder.hasRows(cursor))
				{
					MemoCategory category;
					List<MemoCategory> result = null;
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						category = new MemoCategory();
						// Column positions follow the column order insertCategory writes: num into
						// sortOrder, categoryId into parentId, then name, auth into syncTime,
						// version into description, time into updateTime, count into memoCount,
						// addCount into count, stat into position, and tableName into colorHex.
						// The same mapping is repeated in getCategories,
						// getCategoriesContainingWord and getCategoryByAuthAndId.
						category.setSortOrder(cursor.getInt(0));
						category.setParentId(cursor.getInt(1));
						category.setName(cursor.getString(2));
						category.setSyncTime(cursor.getString(3));
						category.setDescription(cursor.getString(4));
						category.setUpdateTime(cursor.getLong(5));
						category.setMemoCount(cursor.getInt(6));
						category.setCount(cursor.getInt(7));
						category.setPosition(cursor.getInt(8));
						category.setColorHex(cursor.getString(9));
						if(result == null)
						{
							result= new ArrayList<MemoCategory>();
						}
						result.add(category);
						cursor.moveToNext();
					}
					list = result;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}
	/**保存FamiliarLevel到自己维护的用户账号下
	 * @param auth
	 * @param uwid
	 * @param level
	 * @return
	 */
	public static boolean saveFamiliarLevel(String auth, String uwid, int level) {
		
		// Empty auth or uwid, and any level outside 1..5, return false before the lock is taken.
		if(StringTool.isEmptyString(auth))
		{
			return false;
		}
		
		if(StringTool.isEmptyString(uwid))
		{
			return false;
		}
		
		if (level < 1 || level > 5) {
			return false;
		}

		Cursor cursor = null;
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				// An existing row with stat "1" is deleted when level 1 is saved and updated in
				// place otherwise. A row with any other stat is updated and also gets stat 2. With
				// no row, level 1 writes nothing, because a missing row reads as level 1 in
				// getWordsForSync and getUwidsByLevel.
				cursor = db.rawQuery("select stat,level from familiar where auth=? and uwid = ?", new String[]{auth, uwid});
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();
					String stat = cursor.getString(0);
					if ("1".equals(stat)) {
						if (level == 1) {
							db.execSQL(
									"delete from familiar where uwid=? and auth=?;",
									new Object[] { uwid, auth });
						} else {
							db.execSQL(
									"UPDATE familiar SET time=?,level=? where uwid=? and auth=?;",
									new Object[] {
											StringTool.getCurrentTime(), level,
											uwid, auth });
						}
					} else {
						db.execSQL(
								"UPDATE familiar SET time=?,level=?,stat=? where uwid=? and auth=?;",
								new Object[] { StringTool.getCurrentTime(),
										level, 2, uwid, auth });
					}
				} else {
					DatabaseHolder.closeCursor(cursor);
					if (level != 1) {
						// num is assigned by hand as max(num)+1. On an empty table max(num) is
						// NULL, getInt reads it as 0, and the first row gets num 1.
						cursor = db.rawQuery(
								"select max(num) from familiar", null);

						int maxId = 0;
						if (DatabaseHolder.hasRows(cursor)) {
							cursor.moveToNext();
							maxId = cursor.getInt(0);
						}
						maxId++;
						db.execSQL(
								"INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);",
								new Object[] { maxId, auth, uwid,
										StringTool.getCurrentTime(), level, 1 });
					}
				}
				// Also returns true when level 1 was saved for a word with no row, even though
				// nothing was written.
				return true;
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return false;
	
	}

	/**返回用户账号下FamiliarLevel
	 * @return
	 */
	public static Map<String, Integer> getFamiliarLevelMap(String auth)
	{
		// Maps uwid to level for one account, and an empty auth reads the guest rows under "0".
		// Rows with a null uwid are skipped. The map is null when the account has no rows or the
		// query fails.
		Cursor cursor = null;
		Map<String, Integer> map = null;
		if(StringTool.isEmptyString(auth))
		{
			auth = "0";
		}
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("select uwid,level from familiar where auth=?;",
						new String[] { auth });
				if (DatabaseHolder.hasRows(cursor)) {
					map = new HashMap<String, Integer>();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String uwid = cursor.getString(0);
						if (uwid != null) {
							map.put(uwid, cursor.getInt(1));
						}
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return map;
	}

	/**
	 * 按更新时间统计最近若干天内每个时间点已学会的生词数.
	 */
	public static Map<Long, Integer> getKnownCountByUpdateTime(String auth, int days)
	{
		// The window runs from midnight `days` whole days before today until now. todayStartMillis
		// is in milliseconds while update_time is in seconds, hence the division by 1000L.
		// Example: days 7 and a midnight of 1,700,000,000,000 ms give (1,700,000,000,000 -
		// 604,800,000) / 1000 = 1,699,395,200. The long constant 86400000L also keeps days *
		// 86400000L from overflowing int.
		Map<Long, Integer> map = new HashMap<Long, Integer>();
		if(StringTool.isEmptyString(auth))
		{
			auth = "0";
		}
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = getDatabase().rawQuery(
						"SELECT COUNT(DISTINCT uwid) as num,update_time FROM plan_review_progress where auth = ? and status = ? and update_time between ? and ? group by update_time;",
						new String[] { auth, "1",
								String.valueOf((TimeUtils.todayStartMillis() - days * 86400000L) / 1000L),
								String.valueOf(StringTool.getCurrentTime()) });
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int count = cursor.getInt(0);
						// Keys are distinct update_time values, so progress saved within the same
						// second falls into one entry. The map is empty, never null, when nothing
						// matches.
						map.put(cursor.getLong(1), count);
						cursor.moveToNext();
					}
					DatabaseHolder.closeCursor(cursor);
				}
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return map;
	}
	
	/**插入指定用户的一个分类
	 * @param categoryData
	 * @return
	 */
	public static boolean insertCategory(MemoCategory categoryData)
	{
		// A category of the same name and account with stat 3 is revived by setting its stat back
		// to 0. Otherwise a new row is inserted and its word table is created. Both paths run in
		// one transaction.
		if(categoryData == null)
		{
			return false;
		}
		
		if(StringTool.isEmptyString(categoryData.getName()))
		{
			return false;
		}
		
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				// getSyncTime() carries the auth value here, as it does in the INSERT below.
				cursor = db.rawQuery("select * from categoery where auth=? and name = ? and stat =?", new String[]{categoryData.getSyncTime(),categoryData.getName(),"3"});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					int num = cursor.getInt(1);
					db.execSQL("update categoery set stat=? where auth=? and categoryId=?",new Object[]{0,categoryData.getSyncTime(),num});
				}
				else
				{
					DatabaseHolder.closeCursor(cursor);
					
					// Uses the same max(num)+1 numbering as saveFamiliarLevel, so an empty table
					// yields num 1.
					cursor = db.rawQuery("select max(num) from categoery", null);
					
					int maxId = 0;
					if(cursor!=null && cursor.getCount()>0)
					{
						cursor.moveToNext();
						maxId = cursor.getInt(0);
					}
					maxId++;
					
					String sql = "INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);";
					db.execSQL(sql, new Object[]{maxId,categoryData.getParentId(),categoryData.getName(),categoryData.getSyncTime(),categoryData.getDescription(),categoryData.getUpdateTime(),categoryData.getMemoCount(),categoryData.getCount(),categoryData.getPosition(),categoryData.getColorHex()});
					// The new table is named by getColorHex() and gets the four columns every word
					// table here uses: uwid as the key, time, stat and crt_time. If CREATE TABLE
					// fails, the exception skips setTransactionSuccessful and the category row
					// inserted just before is rolled back too.
					sql ="CREATE TABLE "+ categoryData.getColorHex()+"(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));";
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
				return true;
			}
			catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
				// Runs after the cursor is closed and commits only when setTransactionSuccessful
				// was reached. Otherwise the revive or the insert is undone.
				endTransactionSafely();
			}
		}
		return false;
	}
	
	/*
	 * 创建系统默认分类
	 */
	
	public static void ensurePlanCategories(String auth)
	{
		// 生词训练计划.
		Cursor cursor = null;
		// Makes sure the account has two categories. Category 1000 is backed by its own new table,
		// and the progress category, whose id comes from SettingsStore, is backed by the shared
		// plan_review_progress table. A matching row with stat 3 is revived instead of being
		// created again. Both checks run in one transaction.
		if(StringTool.isEmptyString(auth))
		{
			return;
		}
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				cursor = db.rawQuery("select num,stat,tableName from categoery where auth=? and categoryId=?", new String[]{auth,"1000"});
				if(DatabaseHolder.hasRows(cursor))
				{
					//分类存在，判断分类的状态
					cursor.moveToFirst();
					if("3".equals(cursor.getString(1))){
						int num = cursor.getInt(0);
						db.execSQL("update categoery set stat=? where num=?",new Object[]{0,num});
						// Reviving the plan category also brings back its words: rows held at stat
						// 2 in its table return to stat 0.
						db.execSQL("update "+cursor.getString(2)+" set stat=? where stat=?",new Object[]{"0","2"});
					}
				}
				else
				{
					//分类不存在，创建分类
					DatabaseHolder.closeCursor(cursor);
					cursor = db.rawQuery("select max(num) from categoery", null);
					int maxId = 0;
					if(DatabaseHolder.hasRows(cursor))
					{
						cursor.moveToNext();
						maxId = cursor.getInt(0);
					}
					maxId++;
					DatabaseHolder.closeCursor(cursor);
					// The table name is "scb" followed by the current time in milliseconds. For
					// example, creation at 1,700,000,000,000 ms gives scb1700000000000.
					String tableName = "scb"+System.currentTimeMillis();
					String sql = "INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);";
					db.execSQL(sql, new Object[]{maxId,"1000","生词复习计划",auth,"0",StringTool.getCurrentTime(),0,0,1,tableName});
					sql = "CREATE TABLE "+ tableName+"(uwid VARCHAR(32) PRIMARY KEY,time VARCHAR(10),stat INT(1),crt_time VARCHAR(10));";
					db.execSQL(sql);
					
				}
				DatabaseHolder.closeCursor(cursor);
				//生词复习进度分类
				cursor = db.rawQuery("select num,stat from categoery where auth=? and categoryId=?", new String[]{auth,SettingsStore.getInstance().getProgressTableId()});
				if(DatabaseHolder.hasRows(cursor))
				{
					//分类存在，判断分类的状态
					cursor.moveToFirst();
					if("3".equals(cursor.getString(1))){
						int num = cursor.getInt(0);
						db.execSQL("update categoery set stat=? where num=?",new Object[]{0,num});
					}
				}else{
					//分类不存在，创建分类
					DatabaseHolder.closeCursor(cursor);
					cursor = db.rawQuery("select max(num) from categoery", null);
					int maxId = 0;
					if(DatabaseHolder.hasRows(cursor))
					{
						cursor.moveToNext();
						maxId = cursor.getInt(0);
					}
					maxId++;
					DatabaseHolder.closeCursor(cursor);
					String sql = "INSERT INTO categoery(num,categoryId,name,auth,version,time,count,addCount,stat,tableName) VALUES(?,?,?,?,?,?,?,?,?,?);";
					// This row points at plan_review_progress, so no table is created for it. That
					// table holds all accounts and is filtered by its auth column.
					db.execSQL(sql, new Object[]{maxId,SettingsStore.getInstance().getProgressTableId(),"生词复习进度",auth,"0",StringTool.getCurrentTime(),0,0,1,"plan_review_progress"});
				}
				DatabaseHolder.closeCursor(cursor);
				db.setTransactionSuccessful();
				
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				endTransactionSafely();
				DatabaseHolder.closeCursor(cursor);
			}
		}
	}
	
	/**添加生词单词进分类中对应的表中
	 * @param description 表名
	 * @param addMemoWordInfo
	 * @return
	 */
	public static boolean addWordToTable(MemoWord addMemoWordInfo, String description)
	{
		// description is the word table name and is placed straight into the SQL text, so it must
		// name an existing per-category table.
		if(StringTool.isEmptyString(description))
		{
			return false;
		}
		if(addMemoWordInfo == null)
		{
			return false;
		}
		
		if(StringTool.isEmptyString(addMemoWordInfo.getKey()))
		{
			return false;
		}
		
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				// A copy with stat 2 is revived to stat 0. Otherwise the word is inserted with the
				// time, stat and crt_time the MemoWord carries (getReviewTime, getWordId and
				// getAddTime), and its text is added to memo_detail.
				cursor = db.rawQuery("select * from "+description+" where uwid = ? and stat = ?", new String[]{addMemoWordInfo.getKey(),"2"});
				if(DatabaseHolder.hasRows(cursor))
				{
					db.execSQL("update "+description+" set stat=? where uwid = ?",new Object[]{"0",addMemoWordInfo.getKey()});
				}
				else
				{
					DatabaseHolder.closeCursor(cursor);
					String sql = "INSERT INTO "+description+"(uwid,time,stat,crt_time) VALUES(?,?,?,?);";
					db.execSQL(sql, new Object[]{addMemoWordInfo.getKey(),addMemoWordInfo.getReviewTime(),addMemoWordInfo.getWordId(),addMemoWordInfo.getAddTime()});
					
					// memo_detail holds one row per uwid, shared by every table and by history. An
					// existing row is kept and never overwritten here.
					cursor = db.rawQuery("select * from memo_detail where uwid = ?", new String[]{addMemoWordInfo.getKey()});
					if (!DatabaseHolder.hasRows(cursor)) {
						sql = "INSERT INTO memo_detail(uwid,key,data) VALUES(?,?,?);";
						db.execSQL(sql, new Object[]{addMemoWordInfo.getKey(),addMemoWordInfo.getPronunciation(),addMemoWordInfo.getWord()});
					}
					DatabaseHolder.closeCursor(cursor);
				}
				DatabaseHolder.closeCursor(cursor);
				//修改用户计划后生词的个数
				cursor = db.rawQuery("select addCount,count from categoery where auth=? and categoryId=?", new String[]{addMemoWordInfo.getPhrase(),""+addMemoWordInfo.getStatus()});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					int addCount = cursor.getInt(0);
					addCount++;
					int count = cursor.getInt(1);
					count++;
					db.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?",
							new Object[]{addCount,count,addMemoWordInfo.getPhrase(),addMemoWordInfo.getStatus()});
				}
				
				db.setTransactionSuccessful();
				return true;
			}
			catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
				endTransactionSafely();
			}
		}
		
		
		return false;
	}
	
	/*
	 * 保存历史查询过的单词
	 */
	public static boolean saveHistory(MemoWord memoWordInfo)
	{
		// memoWordInfo must not be null, since getKey() is read before any check. The history row
		// is set to status "0" with the current time, and the word text is added to memo_detail
		// when missing, all in one transaction.
		Cursor cursor = null;
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				cursor = db.rawQuery("select * from history where uwid=?",
						new String[] { memoWordInfo.getKey() });
				if (null != cursor) {
					if (cursor.getCount() > 0) {
						String sql = "UPDATE history SET addtime=?,status=? WHERE uwid=?;";

						// history.addtime uses System.currentTimeMillis(), which is milliseconds,
						// unlike the second-based StringTool.getCurrentTime() that the category
						// tables use.
						db.execSQL(
								sql,
								new Object[] {
										(System.currentTimeMillis()),
										"0", memoWordInfo.getKey() });
					} else {
						String sql = "INSERT INTO history(word,uwid,status,addtime) VALUES(?,?,?,?)";
						db.execSQL(sql, new Object[] { memoWordInfo.getPronunciation(),
								memoWordInfo.getKey(), "0", (System.currentTimeMillis()) });
					}
				}
				DatabaseHolder.closeCursor(cursor);

				cursor = db.rawQuery(
						"select * from memo_detail where uwid = ?",
						new String[] { memoWordInfo.getKey() });
				if (!DatabaseHolder.hasRows(cursor)) {
					String sql = "INSERT INTO memo_detail(uwid,key,data) VALUES(?,?,?);";
					db.execSQL(sql, new Object[] { memoWordInfo.getKey(),
							memoWordInfo.getPronunciation(), memoWordInfo.getWord() });
				}
				DatabaseHolder.closeCursor(cursor);
				db.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
				endTransactionSafely();
			}
		}

		return false;
	}
	
	/**
	 * Looks the text up through DictionaryManager and records the resulting item in history.
	 * Returns false when the dictionary has no entry.
	 */
	public static boolean saveDictionaryWord(String string) {
		WordDetail wordDetail = DictionaryManager.getInstance().findWord(string);
		if (wordDetail != null) {
			return saveHistory(wordDetail.getMemoItem());
		}
		return false;
	}

	/**
	 * 查询单词详情并包装成QueryItem.
	 */
	public static QueryItem getQueryItem(String uwid)
	{
		// Builds the item only from the memo_detail row. Returns null for an empty uwid, a missing
		// row or a query error.
		if(StringTool.isEmptyString(uwid))
		{
			return null;
		}
		Cursor cursor = null;
		QueryItem queryItem = null;
		synchronized (lock)
		{
			try
			{
				cursor = getDatabase().rawQuery("select uwid,key,data from memo_detail where uwid=?", new String[]{uwid});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					MemoWord memoWordInfo = new MemoWord();
					memoWordInfo.setKey(cursor.getString(0));
					memoWordInfo.setPronunciation(cursor.getString(1));
					memoWordInfo.setWord(cursor.getString(2));
					QueryItem item = new QueryItem(uwid);
					item.setWord(memoWordInfo);
					queryItem = item;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return queryItem;
	}
	
	/*
	 * 将单词加入到指定的生词表
	 */
	public static boolean markWordInTable(String uwid,String description,String auth)
	{
		// Adds one uwid with stat 1 and the current time as both time and crt_time. A live row is
		// left unchanged, and a stat 2 row is revived to 0 with a fresh time. Only the insert path
		// raises the counters, and always on this auth's categoryId 1000 row, whichever table was
		// passed.
		if(StringTool.isEmptyString(description))
		{
			return false;
		}
		if(StringTool.isEmptyString(uwid))
		{
			return false;
		}
		
		// Only null becomes guest "0"; an empty string is passed through unchanged.
		if(auth == null)  {
			auth = "0";
		}
		
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				
				cursor = db.rawQuery("select * from "+description+" where uwid = ?", new String[]{uwid});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					// Column 2 of select * is stat, matching the (uwid, time, stat, crt_time)
					// layout these tables are created with.
					String s = cursor.getString(2);
					if("2".equals(s))
					{
						String sql = "update "+description+" set stat=?, time =? where uwid = ?";
						db.execSQL(sql,new Object[]{"0",StringTool.getCurrentTime(),uwid});
					}
				}
				else
				{
					DatabaseHolder.closeCursor(cursor);
					
					String sql = "INSERT INTO "+description+"(uwid,time,stat,crt_time) VALUES(?,?,?,?);";
					db.execSQL(sql, new Object[]{uwid,StringTool.getCurrentTime(),1,StringTool.getCurrentTime()});
					cursor = db.rawQuery("select addCount,count from categoery where auth=? and categoryId=?", new String[]{auth,"1000"});
					if(DatabaseHolder.hasRows(cursor))
					{
						cursor.moveToFirst();
						int addCount = cursor.getInt(0);
						addCount++;
						int count = cursor.getInt(1);
						count++;
						db.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?",
								new Object[]{addCount,count,auth,"1000"});
					}
				}
				DatabaseHolder.closeCursor(cursor);
				db.setTransactionSuccessful();
				return true;
			}
			catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
				endTransactionSafely();
			}
		}
		return false;
	}
	
	/*
	 * 将单词批量加入到指定的生词表
	 */
	public static boolean markWordsInTable(List<MemoWord> memoWordInfos,String description,String auth)
	{
		// Applies markWordInTable's rules to every item in one transaction, so an exception on any
		// word also undoes the words before it.
		if(description == null || description.length() == 0)
		{
			return false;
		}
		if(StringTool.isListEmpty(memoWordInfos))
		{
			return false;
		}
		if(auth == null)  {
			auth = "0";
		}
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				MemoWord memoWordInfo = null;
				for(int i=0;i<memoWordInfos.size();i++)
				{
					memoWordInfo = memoWordInfos.get(i);
					cursor = db.rawQuery("select * from "+description+" where uwid = ?", new String[]{memoWordInfo.getKey()});
					if(DatabaseHolder.hasRows(cursor))
					{
						cursor.moveToFirst();
						if ("2".equals(cursor.getString(2))) {
							String sql = "update "+description+" set stat=?, time =? where uwid = ?";
							db.execSQL(sql,new Object[]{"0",StringTool.getCurrentTime(),memoWordInfo.getKey()});
						}
					}
					else
					{
						DatabaseHolder.closeCursor(cursor);
						
						String sql = "INSERT INTO "+description+"(uwid,time,stat,crt_time) VALUES(?,?,?,?);";
						db.execSQL(sql, new Object[]{memoWordInfo.getKey(),StringTool.getCurrentTime(),1,StringTool.getCurrentTime()});
						// The counter row is re-read for each insert, so N new words raise
						// addCount and count by N. For example, count 5 and three new words end at
						// 8. Revived or already live words add nothing.
						cursor = db.rawQuery("select addCount,count from categoery where auth=? and categoryId=?", new String[]{auth,"1000"});
						if(DatabaseHolder.hasRows(cursor))
						{
							cursor.moveToFirst();
							int addCount = cursor.getInt(0);
							addCount++;
							int count = cursor.getInt(1);
							count++;
							db.execSQL("update categoery set addCount=?,count=? where auth=? and categoryId=?",
									new Object[]{addCount,count,auth,"1000"});
						}
					}
					DatabaseHolder.closeCursor(cursor);
				}
				db.setTransactionSuccessful();
				return true;
			}
			catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
				endTransactionSafely();
			}
		}
		
		
		return false;
	}
	
	/*
	 * 从生词表中移除一个生词
	 */
	public static boolean removeWordFromTable (String uwid,String description,String auth)
	{
		// Acts only on a row whose stat is not 2. A stat 1 row is deleted outright, and any other
		// row is set to stat 2 with a new time. count on the categoryId 1000 row drops by one,
		// never below 0, while addCount is unchanged. A missing or already removed word still
		// returns true.
		if(StringTool.isEmptyString(uwid))
		{
			return false;
		}
		if(StringTool.isEmptyString(description))
		{
			return false;
		}
		
		if(StringTool.isEmptyString(auth))
		{
			return false;
		}
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				cursor = db.rawQuery("select * from "+description+" where uwid = ? and stat != ?", new String[]{uwid,"2"});
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();

					if ("1".equals(cursor.getString(2))) {
						String sql = "delete from " + description + " where uwid=?;";
						db.execSQL(sql, new Object[] { uwid });
					} else {
						String sql = "UPDATE " + description
								+ " SET time=?,stat=? where uwid=?;";
						db.execSQL(sql, new Object[] {
								(StringTool.getCurrentTime()), "2", uwid });
					}
					DatabaseHolder.closeCursor(cursor);

					cursor = db.rawQuery(
							"select count from categoery where auth=? and categoryId=?",
							new String[] { auth, "1000" });
					if (DatabaseHolder.hasRows(cursor)) {
						cursor.moveToFirst();
						int count = cursor.getInt(0);
						if (count > 0)
							count--;
						db.execSQL("update categoery set count=? where auth=? and categoryId=?",
								new Object[] { count, auth, "1000" });
					}
					DatabaseHolder.closeCursor(cursor);
				}
				db.setTransactionSuccessful();
				return true;
			}catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
				endTransactionSafely();
			}
		}
		return false;
	}
	
	/*
	 * 批量删除生词，通过生词本
	 */
	public static boolean deleteWordsFromTable(List<MemoWord> memoWordInfos, String description) {
		// Takes each row's stat from the item's getWordId() instead of reading the table. It
		// lowers count on the category row named by getPhrase() and getStatus() once per item,
		// whether or not a row matched.
		if (memoWordInfos == null || memoWordInfos.size() == 0) {
			return false;
		}
		if (description == null || description.length() == 0) {
			return false;
		}
		Cursor cursor = null;
		MemoWord memoWordInfo = null;
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				for (int i = 0; i < memoWordInfos.size(); i++) {
					memoWordInfo = memoWordInfos.get(i);
					if(memoWordInfo.getWordId() == 1)
					{
						String sql = "delete from " + description + " where uwid=?;";
						db.execSQL(sql, new Object[] { memoWordInfo.getKey() });
					}
					else
					{
						String sql = "UPDATE " + description
								+ " SET time=?,stat=? where uwid=?;";
						db.execSQL(sql, new Object[] {
								(StringTool.getCurrentTime()),
								"2", memoWordInfo.getKey() });
					}
					// Per-item decrement that stops at 0: count 1 with two items ends at 0, not
					// -1.
					cursor = db.rawQuery(
							"select count from categoery where auth=? and categoryId=?",
							new String[] { memoWordInfo.getPhrase(), ""+memoWordInfo.getStatus() });
					if (DatabaseHolder.hasRows(cursor)) {
						cursor.moveToFirst();
						int count = cursor.getInt(0);
						if (count > 0)
							count--;
						db.execSQL("update categoery set count=? where auth=? and categoryId=?",
								new Object[] { count, memoWordInfo.getPhrase(), memoWordInfo.getStatus() });
					}
					DatabaseHolder.closeCursor(cursor);
				}
				db.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
				endTransactionSafely();
			}
		}
		return false;
	}

	/**
	 * 判断生词是否在指定的表中(未删除).
	 */
	public static boolean isWordInTable(String tableName, String uwid)
	{
		// True only when a row for uwid exists with stat other than 2. Any error gives false, and
		// the finally block closes the cursor on every return path.
		if(StringTool.isEmptyString(tableName))
		{
			return false;
		}
		if(StringTool.isEmptyString(uwid))
		{
			return false;
		}
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				cursor = getDatabase().rawQuery("select * from "+tableName+" where uwid = ? and stat != ?", new String[]{uwid,"2"});
				if(cursor == null)
				{
					return false;
				}
				if(cursor.getCount() <= 0)
				{
					return false;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
				return false;
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
			return true;
		}
	}

	/**
	 * 判断用户下是否已有同名的自定义分类.
	 */
	public static boolean existsCategoryName(String auth, String name)
	{
		// Checks only categories with ids above 3000000 or below 0. Rows with stat 3 are ignored,
		// so a deleted name can be used again, and insertCategory then revives the old row.
		if(StringTool.isEmptyString(auth))
		{
			return false;
		}
		if(StringTool.isEmptyString(name))
		{
			return false;
		}
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				cursor = getDatabase().rawQuery("select * from categoery where auth=? and name = ? and stat !=? and (categoryId > ? or categoryId < ?)", new String[]{auth,name,"3","3000000","0"});
				if(!DatabaseHolder.hasRows(cursor))
				{
					return false;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
				return false;
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
			return true;
		}
	}

	/**
	 * 清空生词表：删除新加的记录，其余标记为删除.
	 */
	public static boolean clearTable(String tableName, String auth)
	{
		// The deletes run before the update: stat 1 rows are deleted, then the remaining stat 0
		// rows become stat 2 with a new time. Rows already at 2 keep their old time.
		if(StringTool.isEmptyString(tableName))
		{
			return false;
		}
		if(StringTool.isEmptyString(auth))
		{
			return false;
		}
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				db.execSQL("delete from "+tableName+" where stat = ?", new Object[]{"1"});
				db.execSQL("UPDATE "+tableName+" SET time=?,stat=? where stat = ?", new Object[]{StringTool.getCurrentTime(),"2","0"});
				db.setTransactionSuccessful();
			}catch(Exception e)
			{
				Logger.error(logTag, e);
				return false;
			}
			finally
			{
				DatabaseHolder.closeCursor(null);
				endTransactionSafely();
			}
			return true;
		}
	}
	
	/*
	 * 获取历史查询列表
	 */
	
	public static List<DictionaryItem> getHistoryWordsWithMemo()
	{
		// Reads history with status "0", newest first, then fetches each uwid's memo_detail row in
		// that order, so the result keeps the history order. A uwid without a detail row is left
		// out. Always returns a list, which is empty on no data.
		Cursor cursor = null;
		List<DictionaryItem> list = new ArrayList<DictionaryItem>();
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				List<String> uwids = null;
				cursor = db.rawQuery("select uwid from history where status=? order by addtime DESC", new String[]{"0"});
				if(DatabaseHolder.hasRows(cursor))
				{
					uwids = new ArrayList<String>();
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						uwids.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
				if(StringTool.isListEmpty(uwids))
				{
					return list;
				}
				list = new ArrayList<DictionaryItem>();
				for(String uwid : uwids)
				{
					if(!StringTool.isEmptyString(uwid))
					{
						cursor = db.rawQuery("select uwid,key,data from memo_detail where uwid = ?", new String[]{uwid});
						if(DatabaseHolder.hasRows(cursor))
						{
							cursor.moveToFirst();
							while(!cursor.isAfterLast())
							{
								DictionaryItem dictionaryItemInfo = new DictionaryItem();
								dictionaryItemInfo.setUwid(cursor.getString(0));
								dictionaryItemInfo.setKey(cursor.getString(1));
								// The data column is parsed by LocalDictParser. When parsing
								// yields null, the item is still added with only uwid and key
								// filled.
								ContentInfo contentInfo = LocalDictParser.parseMemo(cursor.getString(2));
								if(contentInfo != null)
								{
									dictionaryItemInfo.setPronunciation(contentInfo.getPrimaryDetail());
									dictionaryItemInfo.setExplanation(contentInfo.getLocation());
								}
								dictionaryItemInfo.setSelected(false);
								list.add(dictionaryItemInfo);
								cursor.moveToNext();
							}
						}
						DatabaseHolder.closeCursor(cursor);
					}
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}

	/**
	 * 判断某个单词是否在搜索历史中.
	 */
	public static boolean isWordInHistory(String word)
	{
		// Matches on the word text column, not on uwid, and ignores status, so rows set to status
		// 1 still count.
		if(StringTool.isEmptyString(word))
		{
			return false;
		}
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				cursor = getDatabase().rawQuery("select * from history where word=?", new String[]{word});
				if(!DatabaseHolder.hasRows(cursor))
				{
					return false;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
				return false;
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
			return true;
		}
	}

	/**
	 * 判断某个uwid是否在搜索历史中.
	 */
	public static boolean isUwidInHistory(String uwid)
	{
		// Same yes-or-no test as isWordInHistory but keyed by uwid. The ORDER BY does not affect
		// the answer.
		if(StringTool.isEmptyString(uwid))
		{
			return false;
		}
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				cursor = getDatabase().rawQuery("select uwid from history where uwid=? order by addtime DESC", new String[]{uwid});
				if(!DatabaseHolder.hasRows(cursor))
				{
					return false;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
				return false;
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
			return true;
		}
	}

	/**
	 * 清除history表的status字段，全部设置为1.
	 * @return
	 */
	public static boolean resetHistoryStatus() {
		// Every history row gets status "1" and addtime now. getHistoryWordsWithMemo reads only
		// status "0", so it returns none of these rows until saveHistory sets one back to "0".
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				String sql = "UPDATE history SET addtime=?,status=?;";
				db.execSQL(
						sql,
						new Object[] { (System.currentTimeMillis()),
								"1" });
				return true;
			} catch (Exception e) {
				Logger.error(logTag, e);
				return false;
			}
		}

	}

	/**
	 * 根据uwid设置某个词的status=1，代表同步过了. 和resetHistoryStatus的区别就是这个是针对某个词的.
	 * @param uwid
	 * @return
	 */
	public static boolean markHistoryDone(String uwid) {
		// An empty or null uwid counts as done, and nothing is written.
		if(uwid ==null || uwid.length()==0){
			return true;
		}
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				String sql = "UPDATE history SET addtime=?,status=? WHERE uwid=?;";
				db.execSQL(
						sql,
						new Object[] { (System.currentTimeMillis()),
								"1", uwid });
				return true;
			} catch (Exception e) {
				Logger.error(logTag, e);
				return false;
			}
		}

	}

	/**
	 * 搜索历史中所有的uwid.
	 * @return
	 */
	public static Set<String> getHistoryUwids()
	{
		// Collects every history uwid regardless of status. An empty table gives an empty set; the
		// set stays null only when the cursor is null or the query throws.
		synchronized (lock) {
			Cursor cursor = null;
			Set<String >set = null;
			try {
				SQLiteDatabase db = getDatabase();
				String sql = "select uwid from history";
				cursor = db.rawQuery(sql, new String[] {});
				if(cursor != null)
				{
					set = new HashSet<>();
					cursor.moveToFirst();
					while (!cursor.isAfterLast())
					{
						set.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}

			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
			return set;

		}
	}

	/**
	 * 同步时间表中的版本号，没有时返回"0".
	 */
	public static String getSyncVersion(String auth)
	{
		// Falls back to "0" for an empty auth, a missing row, a NULL or empty version, and any
		// query error, so the returned string is never empty.
		String version = "0";
		if(StringTool.isEmptyString(auth))
		{
			return "0";
		}
		String result;
		synchronized (lock)
		{
			Cursor cursor = null;
			result = null;
			try
			{
				cursor = getDatabase().rawQuery("select version from syncTime where auth = ?", new String[]{auth});
				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					version = cursor.getString(0);
				}
				result = version;
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
			if(StringTool.isEmptyString(result))
			{
				result = "0";
			}
		}
		return result;
	}
	
	/*
	 * 删除分类：新建的分类直接删除，其余标记为删除
	 */
	public static boolean deleteCategories(List<MemoCategory> memoCategoeryInfos)
	{
		// For each category, a position (stat) of 1 deletes the row by num and drops its table.
		// Any other value sets the category to stat 3 and, inside its table, deletes stat 1 words
		// and marks the rest 2. All of it runs in one transaction.
		if(memoCategoeryInfos==null || memoCategoeryInfos.size()==0)
		{
			return false;
		}
		MemoCategory categoryInfo = null;
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				// getParentId() carries the categoryId, so it is compared with the default
				// category id kept in SettingsStore. A match resets the default to -999999.
				int currentCategoryId = SettingsStore.getInstance().getDefaultCategoryId();
				for(int i=0;i<memoCategoeryInfos.size();i++)
				{
					categoryInfo = memoCategoeryInfos.get(i);
					if(categoryInfo.getParentId() == currentCategoryId) {
						SettingsStore.getInstance().setDefaultCategoryId(-999999);
					}
					
					if(categoryInfo.getPosition()==1)
					{
						String sql = "delete from categoery where num=?;";
						db.execSQL(sql, new Object[]{categoryInfo.getSortOrder()});
						sql = "drop table " +categoryInfo.getColorHex()+";";
						db.execSQL(sql);
					}
					else
					{
						String sql = "UPDATE categoery SET time=?,stat=? where num=?;";
						db.execSQL(sql, new Object[]{StringTool.getCurrentTime(),"3",categoryInfo.getSortOrder()});
						
						// Only rows with stat other than 2 are visited. Each row's uwid and stat
						// are read from the cursor before that row is deleted or updated.
						cursor = db.rawQuery("select uwid,stat from "+categoryInfo.getColorHex()+" where stat !=?", new String[]{"2"});
						if(DatabaseHolder.hasRows(cursor))
						{
							String uwid = null;
							cursor.moveToFirst();
							while(!cursor.isAfterLast())
							{
								uwid = cursor.getString(0);
								if(cursor.getInt(1)==1)
								{
									sql = "delete from "+ categoryInfo.getColorHex()+" where uwid=?;";
									db.execSQL(sql, new Object[]{uwid});
								}
								else
								{
									sql = "UPDATE "+ categoryInfo.getColorHex()+" SET time=?,stat=? where uwid=?;";
									db.execSQL(sql, new Object[]{StringTool.getCurrentTime(),"2",uwid});
								}
								cursor.moveToNext();
							}
						}
						DatabaseHolder.closeCursor(cursor);
					}
				}
				db.setTransactionSuccessful();
				return true;
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
				endTransactionSafely();
			}
		}
		return false;
	}
	
	/**
	 * Writes the name, the given stat and a fresh time on the row with this num, and num must be
	 * positive. It does not look for an existing name; existsCategoryName answers that.
	 */
	public static boolean renameCategory(int categoryNum, int categoryStat,String categoryName)
	{
		if(categoryNum<=0)
		{
			return false;
		}
		
		if(StringTool.isEmptyString(categoryName))
		{
			return false;
		}
		
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				String sql = "UPDATE categoery SET name=?,stat=?,time=? where num=?;";
				db.execSQL(sql, new Object[]{categoryName,categoryStat,StringTool.getCurrentTime(),categoryNum});
				return true;
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
		}
		return false;
	}
	
	/**
	 * Overwrites addCount with an absolute value, not a delta. Zero is accepted, while a negative
	 * count or a num of 0 or less is rejected.
	 */
	public static boolean updateCategoryAddCount(int categoryNum, int addCount)
	{
		if(categoryNum<=0 || addCount<0)
		{
			return false;
		}
		
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				String sql = "UPDATE categoery SET addCount=? where num=?;";
				db.execSQL(sql, new Object[]{addCount,categoryNum});
				return true;
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
		}
		return false;
	}
	
	
	/**
	 * Returns every row of the table, including those at stat 2, mapping uwid to key, time to
	 * reviewTime and stat to wordId. Returns null when the table is empty or the query fails.
	 */
	public static List<MemoWord> getTableWords(String description)
	{
		if(StringTool.isEmptyString(description))
		{
			return null;
		}
		Cursor cursor = null;
		List<MemoWord> list = null;
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("select * from "+description, null);
				if(DatabaseHolder.hasRows(cursor))
				{
					MemoWord memoWordInfo = null;
					List<MemoWord> result = null;
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						memoWordInfo = new MemoWord();
						memoWordInfo.setKey(cursor.getString(0));
						memoWordInfo.setReviewTime(cursor.getLong(1));
						memoWordInfo.setWordId(cursor.getInt(2));
						if(result == null)
						{
							result = new ArrayList<MemoWord>();
						}
						result.add(memoWordInfo);
						cursor.moveToNext();
					}
					list = result;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}
	

	/*
	 * 把未登录(auth=0)时的分类数据合并到指定账号下
	 */
	public static boolean mergeAuthData(String authId)
	{
		// Runs both category merges inside one transaction. If either returns false, the early
		// return skips setTransactionSuccessful and the finally block rolls everything back.
		// Because of the ||, the second merge runs only when the first succeeds.
		if(StringTool.isEmptyString(authId))
		{
			return false;
		}
		Cursor cursor = null, cursorExistAuth = null, cursorUnknownAuth =null;
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				if(!mergeCategories(db,authId) || !mergeCategoriesByCode(db,authId))
				{
					return false;
				}
				db.setTransactionSuccessful();
				return true;
			}
			catch(Exception e)
			{
				Logger.error(logTag, e);
				return false;
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
				DatabaseHolder.closeCursor(cursorExistAuth);
				DatabaseHolder.closeCursor(cursorUnknownAuth);
				endTransactionSafely();
			}
		}
	}
	/** 合并auth为0且categoryId>3000000或categoryId<0的分类 */
	private static boolean mergeCategories(SQLiteDatabase db, String authId) {
		// Handles guest categories with ids above 3000000 or below 0. When the account already has
		// a category with the same name, the guest words are merged into the account table and the
		// guest row and table are removed. Otherwise the guest row is handed over by changing its
		// auth.
		Cursor cursor = null, cursorExistAuth = null, cursorUnknownAuth =null;
		boolean merge = true;
		try
		{
			cursor = db.rawQuery("select num,name,tableName,addCount from categoery where auth=? and (categoryId>? or categoryId<?)", new String[]{""+0,"3000000","0"});
			if(DatabaseHolder.hasRows(cursor))
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					int num = cursor.getInt(0);
					String name = cursor.getString(1);
					String tableName = cursor.getString(2);
					int addCount = cursor.getInt(3);
					// The account match is by name among categories whose id is above 3000000 or
					// below 1000.
					cursorExistAuth = db.rawQuery("select num,tableName,stat,addCount from categoery where auth=? and name=? and (categoryId>? or categoryId<?)", new String[]{authId,name,"3000000","1000"});
					if(DatabaseHolder.hasRows(cursorExistAuth))
					{
						int existNum,existStat,existAddCount;
						String existTable;
						cursorExistAuth.moveToFirst();
						existNum = cursorExistAuth.getInt(0);
						existTable = cursorExistAuth.getString(1);
						existStat = cursorExistAuth.getInt(2);
						existAddCount = cursorExistAuth.getInt(3);
						// addCount values are added together, so 4 on the account plus 3 from the
						// guest gives 7. An account category at stat 3 is revived to stat 2 in the
						// same update.
						existAddCount +=addCount;
						if(existStat == 3){
							db.execSQL("update categoery set stat=?,time=?,addCount=? where num=?",
									new Object[]{2,StringTool.getCurrentTime(),existAddCount,existNum});
						}else{
							db.execSQL("update categoery set addCount=? where num=?",
									new Object[]{existAddCount,existNum});
						}
						DatabaseHolder.closeCursor(cursorExistAuth);

						cursorExistAuth = db.rawQuery("select * from "+tableName, null);
						if(DatabaseHolder.hasRows(cursorExistAuth))
						{
							cursorExistAuth.moveToFirst();
							while(!cursorExistAuth.isAfterLast())
							{
								String uwid = cursorExistAuth.getString(0);
								long time = cursorExistAuth.getLong(1);
								long crtTime = cursorExistAuth.getLong(3);
								int stat = cursorExistAuth.getInt(2);
								// For a uwid in both tables, the account row takes the guest time
								// and crt_time and keeps its own stat, with 2 turned into 0 so the
								// word is live again. A uwid only in the guest table is copied
								// with its own stat.
								cursorUnknownAuth = db.rawQuery("select stat from "+existTable+" where uwid=?", new String[]{uwid});
								if(DatabaseHolder.hasRows(cursorUnknownAuth))
								{
									cursorUnknownAuth.moveToFirst();
									int existStat1 = cursorUnknownAuth.getInt(0);
									if(existStat1 == 2)
										existStat1 =0;

									db.execSQL("update "+existTable+" set time=?,crt_time=?,stat=? where uwid=?",
											new Object[]{time,crtTime,existStat1,uwid});
								}else{
									db.execSQL("insert into "+existTable+"(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
											new Object[]{uwid,time,stat,crtTime});
								}
								DatabaseHolder.closeCursor(cursorUnknownAuth);
								cursorExistAuth.moveToNext();
							}
						}
						// The guest row and table are removed only after all its rows are copied.
						// Everything runs in the caller's transaction, so a failure undoes the
						// copies and the drop together.
						db.execSQL("delete from categoery where num=?",new Object[]{num});
						db.execSQL("drop table "+ tableName+";");
						DatabaseHolder.closeCursor(cursorExistAuth);

						// count is recomputed as the number of merged rows with stat other than 2,
						// instead of adding the two old counts.
						cursorExistAuth = db.rawQuery("select count(uwid) from "+existTable+" where stat !=?",new String[]{"2"});
						if(DatabaseHolder.hasRows(cursorExistAuth))
						{
							cursorExistAuth.moveToFirst();
							int count = cursorExistAuth.getInt(0);
							if(count>=0)
							{
								db.execSQL("update categoery set count=? where num=?",
										new Object[]{count,existNum});
							}
						}
					}
					else
					{
						db.execSQL("update categoery set auth=? where num=?",new Object[]{authId,num});
					}
					DatabaseHolder.closeCursor(cursorExistAuth);
					cursor.moveToNext();
				}
			}
		}
		catch(Exception e)
		{
			merge = false;
			Logger.error(logTag, e);
		}
		finally
		{
			DatabaseHolder.closeCursor(cursor);
			DatabaseHolder.closeCursor(cursorExistAuth);
			DatabaseHolder.closeCursor(cursorUnknownAuth);
		}
		return merge;
	}
	/** 合并auth为0且1000<=categoryId<=3000000的系统分类 */
	private static boolean mergeCategoriesByCode(SQLiteDatabase db, String authId) {
		// Handles guest categories with ids from 1000 to 3000000. Category 1000 is merged like a
		// custom category but matched by id instead of name. Any other id in the range either
		// revives and keeps the account copy while deleting the guest row, or moves the guest row,
		// and then merges the progress rows.
		Cursor cursor = null, cursorExistAuth = null, cursorUnknownAuth =null;
		boolean merge = true;
		try
		{
			cursor = db.rawQuery("select num,name,tableName,addCount,categoryId from categoery where auth=? and (categoryId <=? and categoryId >= ?)", new String[]{""+0,"3000000","1000"});
			if(DatabaseHolder.hasRows(cursor))
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					int num = cursor.getInt(0);
					String tableName = cursor.getString(2);
					int addCount = cursor.getInt(3);
					String categoryId = cursor.getString(4);
					if("1000".equals(categoryId)){
						cursorExistAuth = db.rawQuery("select num,tableName,stat,addCount,categoryId from categoery where auth=? and categoryId = ?", new String[]{authId,categoryId});
						if(DatabaseHolder.hasRows(cursorExistAuth))
						{
							int existNum,existStat,existAddCount;
							String existTable;
							cursorExistAuth.moveToFirst();
							existNum = cursorExistAuth.getInt(0);
							existTable = cursorExistAuth.getString(1);
							existStat = cursorExistAuth.getInt(2);
							existAddCount = cursorExistAuth.getInt(3);
							existAddCount +=addCount;
							if(existStat == 3){
								db.execSQL("update categoery set stat=?,time=?,addCount=? where num=?",
										new Object[]{2,StringTool.getCurrentTime(),existAddCount,existNum});
							}else{
								db.execSQL("update categoery set addCount=? where num=?",
										new Object[]{existAddCount,existNum});
							}
							DatabaseHolder.closeCursor(cursorExistAuth);
							
							cursorExistAuth = db.rawQuery("select * from "+tableName, null);
							if(DatabaseHolder.hasRows(cursorExistAuth))
							{
								cursorExistAuth.moveToFirst();
								while(!cursorExistAuth.isAfterLast())
								{
									String uwid = cursorExistAuth.getString(0);
									long time = cursorExistAuth.getLong(1);
									long crtTime = cursorExistAuth.getLong(3);
									int stat = cursorExistAuth.getInt(2);
									cursorUnknownAuth = db.rawQuery("select stat from "+existTable+" where uwid=?", new String[]{uwid});
									if(DatabaseHolder.hasRows(cursorUnknownAuth))
									{
										cursorUnknownAuth.moveToFirst();
										int existStat1 = cursorUnknownAuth.getInt(0);
										if(existStat1 == 2)
											existStat1 =0;

										db.execSQL("update "+existTable+" set time=?,crt_time=?,stat=? where uwid=?",
												new Object[]{time,crtTime,existStat1,uwid});
									}else{
										db.execSQL("insert into "+existTable+"(uwid,time,stat,crt_time) VALUES(?,?,?,?);",
												new Object[]{uwid,time,stat,crtTime});
									}
									DatabaseHolder.closeCursor(cursorUnknownAuth);
									cursorExistAuth.moveToNext();
								}
							}
							db.execSQL("delete from categoery where num=?",new Object[]{num});
							db.execSQL("drop table "+ tableName+";");
							DatabaseHolder.closeCursor(cursorExistAuth);
							
							cursorExistAuth = db.rawQuery("select count(uwid) from "+existTable+" where stat !=?",new String[]{"2"});
							if(DatabaseHolder.hasRows(cursorExistAuth))
							{
								cursorExistAuth.moveToFirst();
								int count = cursorExistAuth.getInt(0);
								if(count>=0)
								{
									db.execSQL("update categoery set count=? where num=?",
											new Object[]{count,existNum});
								}
							}
						}
						else
						{
							db.execSQL("update categoery set auth=? where num=?",new Object[]{authId,num});
						}
						DatabaseHolder.closeCursor(cursorExistAuth);
					}else{
						// An account copy at stat 3 is set to stat 2. Either way the guest row is
						// deleted, because no word table is copied on this path.
						cursorExistAuth = db.rawQuery("select num,stat from categoery where auth=? and categoryId = ?", new String[]{authId,categoryId});
						if(DatabaseHolder.hasRows(cursorExistAuth))
						{
							cursorExistAuth.moveToFirst();
							int existNum = cursorExistAuth.getInt(0);
							if(cursorExistAuth.getInt(1) == 3)
								db.execSQL("update categoery set stat=?,time=? where num=?",
										new Object[]{2,StringTool.getCurrentTime(),existNum});
							
							DatabaseHolder.closeCursor(cursorExistAuth);
							db.execSQL("delete from categoery where num=?",new Object[]{num});
						}else{
							db.execSQL("update categoery set auth=? where num=?",new Object[]{authId,num});
						}
						
						// Runs in the same transaction on the same connection. Its boolean result
						// does not change merge.
						mergeProgressRows(db, authId);

						DatabaseHolder.closeCursor(cursorExistAuth);
					}
					
					cursor.moveToNext();
				}
			}
		}
		catch(Exception e)
		{
			merge = false;
			Logger.error(logTag, e);
		}
		finally
		{
			DatabaseHolder.closeCursor(cursor);
			DatabaseHolder.closeCursor(cursorExistAuth);
			DatabaseHolder.closeCursor(cursorUnknownAuth);
		}
		return merge;
	}
	/**
	 * 合并进度表.
	 * @param db
	 * @param authId
	 * @return
	 */
	public static boolean mergeProgressRows(SQLiteDatabase db,String authId)
	{
		// Leaves one progress row per uwid and day under authId, taking no lock of its own. With a
		// row on both sides, the later update_time wins. For example, guest 1,700,000,500 against
		// account 1,700,000,000 deletes the account row and relabels the guest row to authId.
		// Guest rows with no account match are simply relabeled.
		boolean mergeResult = false;
		Cursor cursor = null, cursorTmp = null;
		try {
			if (StringTool.isEmptyString(authId)) {
				return false;
			}
			// 未登录时的生词复习进度.
			cursor = db.rawQuery(
					"select uwid, day, update_time from plan_review_progress where auth=?",
					new String[]{"0"});
			if(DatabaseHolder.hasRows(cursor))
			{
				// 有自己账号登录前的进度合并.
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String curUwid = cursor.getString(0);
					String curDay = cursor.getString(1);
					long curTime = cursor.getLong(2);
					// 找到账户下同样的uwid和day的记录.
					cursorTmp = db.rawQuery("select update_time from plan_review_progress where auth=? and uwid=? and day=?",new String[]{authId, curUwid, curDay});
					if(DatabaseHolder.hasRows(cursorTmp))
					{
						// 保留更新时间更迟的那个，另外一个记录删除.
						cursorTmp.moveToFirst();
						long accountTime = cursorTmp.getLong(0);
						// The comparison is strict, so equal times keep the account row and drop
						// the guest row.
						if(curTime > accountTime)
						{
							// 删除账号的记录，重新更新账号.
							db.execSQL("delete from plan_review_progress where auth=? and uwid=? and day=?", new String[]{authId, curUwid, curDay});
							db.execSQL("update plan_review_progress set auth=? where auth=? and uwid=? and day=?", new Object[]{authId, "0", curUwid, curDay});
						}
						else
						{
							// 删除curTime记录.
							db.execSQL("delete from plan_review_progress where auth=? and uwid=? and day=?", new String[]{"0", curUwid, curDay});
						}
					}
					else
					{
						// 账户下没有对应的记录，直接更新记录.
						db.execSQL("update plan_review_progress set auth=? where auth=? and uwid=? and day=?", new Object[]{authId, "0", curUwid, curDay});
					}
					DatabaseHolder.closeCursor(cursorTmp);
					cursor.moveToNext();
				}
				mergeResult = true;
				// The caller's open transaction is left for the caller to mark. When the guest
				// has no progress rows the method returns false.
			}
		}
		catch (Exception e)
		{
			Logger.error(logTag, e);
		}
		finally
		{
			DatabaseHolder.closeCursor(cursor);
			DatabaseHolder.closeCursor(cursorTmp);
		}
		return mergeResult;
	}
	
	/**
	 * 返回该账号下的分类.
	 * @param withDelete 是否包含已删除(stat==3)的分类
	 * @param answerProgress 是否包含系统分类
	 * @return
	 */
	public static List<MemoCategory> getCategories(String authId, boolean withDelete,boolean answerProgress) 
	{
		// The two flags pick one of four queries: withDelete keeps stat 3 rows, and answerProgress
		// keeps ids from 0 to 3000000 too. Results are ordered by categoryId, highest first.
		// Returns null for an empty authId, no rows or an error.
		Cursor cursor = null;
		List<MemoCategory> list = null;
		if(StringTool.isEmptyString(authId))
		{
			return null;
		}
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				if(withDelete)
				{
					if(answerProgress)
					{
						cursor = db.rawQuery("select * from categoery where auth=? order by categoryId desc", new String[]{authId});
					}
					else
					{
						cursor = db.rawQuery("select * from categoery where auth=? and (categoryId>? or categoryId<?) order by categoryId desc", new String[]{authId,"3000000","0"});
					}
				}
				else
				{
					if(answerProgress)
					{
						cursor = db.rawQuery("select * from categoery where auth=? and stat!=? order by categoryId desc", new String[]{authId,"3"});
					}
					else
					{
						cursor = db.rawQuery("select * from categoery where auth=? and stat!=? and (categoryId>? or categoryId<?) order by categoryId desc", new String[]{authId,"3","3000000","0"});
					}
				}
				
				if(DatabaseHolder.hasRows(cursor))
				{
					MemoCategory category;
					List<MemoCategory> result = null;
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						category = new MemoCategory();
						category.setSortOrder(cursor.getInt(0));
						category.setParentId(cursor.getInt(1));
						category.setName(cursor.getString(2));
						category.setSyncTime(cursor.getString(3));
						category.setDescription(cursor.getString(4));
						category.setUpdateTime(cursor.getLong(5));
						category.setMemoCount(cursor.getInt(6));
						category.setCount(cursor.getInt(7));
						category.setPosition(cursor.getInt(8));
						category.setColorHex(cursor.getString(9));
						if(result == null)
						{
							result= new ArrayList<MemoCategory>();
						}
						result.add(category);
						cursor.moveToNext();
					}
					list = result;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}
	
	/*
	 * 保存分类的排序设置
	 */
	public static boolean saveCategoryFilter(SyncState filterInfo)
	{
		// Creates or updates a sort setting in category_filter_new. getMaxRetry is the type,
		// getToken the auth, getSyncCount the categoryId, getPendingCount the sort and getVersion
		// the selectIndex. isAutoSync is stored inverted in desc, true as 0 and false as 1.
		if(filterInfo==null)
		{
			return false;
		}
		Cursor cursor = null;
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				// Type 1 rows are keyed by type, auth and categoryId. Any other type keeps one row
				// per type, inserted with empty auth and categoryId.
				if(filterInfo.getMaxRetry() == 1)
				{
					cursor = db.rawQuery("select * from category_filter_new where type=? and auth=? and categoryId=?", new String[]{String.valueOf(filterInfo.getMaxRetry()),String.valueOf(filterInfo.getToken()),String.valueOf(filterInfo.getSyncCount())});
					if(DatabaseHolder.hasRows(cursor))
					{
						db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=? and auth=? and categoryId=?",
								new Object[]{filterInfo.getPendingCount(),(filterInfo.isAutoSync()?0:1),filterInfo.getVersion(),filterInfo.getMaxRetry(),filterInfo.getToken(),filterInfo.getSyncCount()});
					}
					else
					{
						String sql ="insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);";
						db.execSQL(sql, new Object[]{filterInfo.getToken(),filterInfo.getSyncCount(),filterInfo.getPendingCount(),(filterInfo.isAutoSync()?0:1),filterInfo.getVersion(),filterInfo.getMaxRetry()});
					}
				}
				else
				{
					cursor = db.rawQuery("select * from category_filter_new where type=?", new String[]{String.valueOf(filterInfo.getMaxRetry())});
					if(DatabaseHolder.hasRows(cursor))
					{
						db.execSQL("update category_filter_new set sort=?,desc=?,selectIndex=? where type=?",
								new Object[]{filterInfo.getPendingCount(),(filterInfo.isAutoSync()?0:1),filterInfo.getVersion(),filterInfo.getMaxRetry()});
					}
					else
					{
						String sql ="insert into category_filter_new(auth,categoryId,sort,desc,selectIndex,type) VALUES(?,?,?,?,?,?);";
						db.execSQL(sql, new Object[]{"","",filterInfo.getPendingCount(),(filterInfo.isAutoSync()?0:1),filterInfo.getVersion(),filterInfo.getMaxRetry()});
					}
				}
				return true;
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
			// Reached only after an exception, since the try block returns true on success.
			return false;
		}	
	}
	
	/*
	 * 删除CategoryFilter
	 */
	public static boolean deleteCategoryFilter(SyncState filterInfo)
	{
		// Uses the same keys as saveCategoryFilter: type 1 deletes one category's row, and any
		// other type deletes every row of that type.
		if(filterInfo==null)
		{
			return false;
		}
		synchronized(lock)
		{
			try{
				SQLiteDatabase db = getDatabase();
				if(filterInfo.getMaxRetry() == 1)
				{
					db.execSQL("delete from category_filter_new where type=? and auth=? and categoryId=?",
							new Object[]{filterInfo.getMaxRetry(),filterInfo.getToken(),filterInfo.getSyncCount()});
				}
				else
				{
					db.execSQL("delete from category_filter_new where type=?",
							new Object[]{filterInfo.getMaxRetry()});
				}
				return true;
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
		}
		return false;
	}
	
	/*
	 * 获取复习计划分类中的生词详情
	 */
	public static List<MemoWord> getCategoryMemoDetails(String auth)
	{
		// Finds the account's live plan table (categoryId 1000, stat not 3) and returns
		// memo_detail text for its words whose stat is not 2. Returns an empty list, never null,
		// when there is no plan.
		MemoWord memoWordInfo = null;
		Cursor cursor = null;
		List<MemoWord> memoDetails = new ArrayList<MemoWord>();
		if(StringTool.isEmptyString(auth))
		{
			auth = "0";
		}
		String unknownWordTablename = null;
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase conn = getDatabase();
				cursor = conn.rawQuery("select tableName from categoery where categoryId=? and auth=? and stat!=?", new String[]{"1000",auth,"3"});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					unknownWordTablename = cursor.getString(0);
				}
				DatabaseHolder.closeCursor(cursor);
				if(unknownWordTablename == null)
				{
					return memoDetails;
				}
				
				// The IN subquery leaves out plan words that have no memo_detail row.
				cursor = conn.rawQuery("select uwid,key,data from memo_detail as detail where detail.uwid in (select uwid from "+unknownWordTablename+" where stat != ?)", new String[]{"2"});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						memoWordInfo = new MemoWord();
						memoWordInfo.setKey(cursor.getString(0));
						memoWordInfo.setPronunciation(cursor.getString(1));
						memoWordInfo.setWord(cursor.getString(2));
						memoDetails.add(memoWordInfo);
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return memoDetails;
	}

	/*
	 * 获取复习计划分类中的所有uwid
	 */
	public static Set<String> getPlanUwids(String auth)
	{
		// Uses the same plan lookup as getCategoryMemoDetails but returns uwids read straight from
		// the plan table, so words without memo_detail rows are included.
		Cursor cursor = null;
		Set<String> uwids = new HashSet<String>();
		if(StringTool.isEmptyString(auth))
		{
			auth = "0";
		}
		String planTableName = null;
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("select tableName from categoery where categoryId=? and auth=? and stat!=?", new String[]{"1000",auth,"3"});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					planTableName = cursor.getString(0);
				}
				DatabaseHolder.closeCursor(cursor);
				if(planTableName == null)
				{
					return uwids;
				}
				
				cursor = db.rawQuery("select uwid from "+planTableName+" where stat != ?", new String[]{"2"});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						uwids.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return uwids;
	}

	/**
	 * Returns the text of every history word, whatever its status, or null when there is none.
	 */
	public static List<MemoWord> getAllMemoDetails()
	{
		MemoWord memoWordInfo = null;
		Cursor cursor = null;
		
		List<MemoWord> memoDetails = null;
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase conn = getDatabase();
	
				cursor = conn.rawQuery("select uwid,key,data from memo_detail as detail where detail.uwid in (select uwid from history)", new String[]{});
				if(DatabaseHolder.hasRows(cursor))
				{
					memoDetails = new ArrayList<MemoWord>();
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						memoWordInfo = new MemoWord();
						memoWordInfo.setKey(cursor.getString(0));
						memoWordInfo.setPronunciation(cursor.getString(1));
						memoWordInfo.setWord(cursor.getString(2));
						memoDetails.add(memoWordInfo);
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return memoDetails;
	}

	/*
	 * 获取详情中单词或释义为空的生词
	 */
	public static List<MemoWord> getIncompleteMemoDetails()
	{
		// Scans all of memo_detail and returns uwid-only items for rows whose key or data is
		// empty. Returns null when every row is complete.
		Cursor cursor = null;
		List<MemoWord> list = null;
		synchronized (lock)
		{
			try
			{
				cursor = getDatabase().rawQuery("select uwid,key,data from memo_detail", null);
				if(DatabaseHolder.hasRows(cursor))
				{
					List<MemoWord> result = null;
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						String key = cursor.getString(1);
						String data = cursor.getString(2);
						if(StringTool.isEmptyString(key) || StringTool.isEmptyString(data))
						{
							MemoWord memoWordInfo = new MemoWord();
							memoWordInfo.setKey(cursor.getString(0));
							if(result == null)
							{
								result = new ArrayList<MemoWord>();
							}
							result.add(memoWordInfo);
						}
						cursor.moveToNext();
					}
					list = result;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}

	/*
	 * 获取分类列表中的生词
	 */
	public static List<MemoWord> getMemosInCategories(String auth)
	{
		// Chooses one of two WHERE clauses. An empty auth reads guest categories including those
		// at stat 3, while any other auth reads its categories with stat other than 3. The
		// placeholder count must match the arrays in queryMemosByCategory: three for the first
		// clause, four for the second.
		String where = null;
		if(StringTool.isEmptyString(auth))
		{
			where = " where (categoryId>? or categoryId<?) and auth=? order by categoryId desc";
		}else
		{
			where = " where (categoryId>? or categoryId<?) and auth=? and stat!=? order by categoryId desc";
		}
		return queryMemosByCategory(auth, where);
	}
	
	private static List<MemoWord> queryMemosByCategory(String auth,String where)
	{
		// Collects table names and closes that cursor before opening one per table, so only one
		// cursor is open at a time. A word found in several categories appears once for each.
		// Returns an empty list on no data or an error.
		Cursor cursor = null;
		List<MemoWord> memoWordInfos = new ArrayList<MemoWord>();
		synchronized (lock)
		{
			try
			{
				List<String> list = new ArrayList<String>();
				SQLiteDatabase db = getDatabase();
				if(StringTool.isEmptyString(auth))
				{
					// The arguments are 3000000, 0 and then "0" as the guest auth, in placeholder
					// order.
					cursor = db.rawQuery("select tableName from categoery" + where, new String[]{""+3000000,"0","0"});
				}else
				{
					cursor = db.rawQuery("select tableName from categoery" + where, new String[]{""+3000000,"0",auth,"3"});
				}
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						list.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
				for(int i=0;i<list.size();i++)
				{
					String descriptionTablename = list.get(i);
					if(descriptionTablename != null)
					{
						cursor = db.rawQuery("select uwid,key,data from memo_detail as detail where detail.uwid in (select uwid from "+descriptionTablename+" where stat != ?)", new String[]{"2"});
						if(DatabaseHolder.hasRows(cursor))
						{
							cursor.moveToFirst();
							while(!cursor.isAfterLast())
							{
								MemoWord memoWordInfo = new MemoWord();
								memoWordInfo.setKey(cursor.getString(0));
								memoWordInfo.setPronunciation(cursor.getString(1));
								memoWordInfo.setWord(cursor.getString(2));
								memoWordInfos.add(memoWordInfo);
								cursor.moveToNext();
							}
						}
						DatabaseHolder.closeCursor(cursor);
					}
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return memoWordInfos;
	}
	
    /**
     * 合并相同日期的生词词返回组成的list.
     */
    public static List<MemoWord> groupByDate(List<MemoWord> itemWrapperList) throws Exception
    {
        // 日期分组.
        Map<String, List<MemoWord>> groupListMap = new HashMap<>();
        // 日期.
        List<String> dateList = new ArrayList<>();
        // Expects an already sorted list. It groups by the calendar date of addTime, which is in
        // seconds and so multiplied by 1000 for formatTime. Groups follow the order their first
        // item appeared, and each is preceded by a header item whose text is the date followed by
        // " ( 3 )" for three words. A null list throws.
        for (int i = 0; i < itemWrapperList.size(); i++)
        {
            MemoWord itemWrapper = itemWrapperList.get(i);
            // 词的添加日期.
            String curTime = TimeUtils.formatTime(itemWrapper.getAddTime() * 1000L, "yyyy-MM-dd");
            List<MemoWord> groupList = groupListMap.get(curTime);
            if (groupList == null)
            {
            	// 如果没有这个当前日期的分组.那么新建一个,然后加入到分组map,加入此词.
                groupList = new ArrayList<>();
                groupList.add(itemWrapper);
                groupListMap.put(curTime, groupList);
                // dateList records first-seen order, which the HashMap alone does not keep.
                dateList.add(curTime);
            }
            else
            {
                groupList.add(itemWrapper);
            }
        }
    	// 分组后的总词list.
        List<MemoWord> result = new ArrayList<>();
        for (String time : dateList)
        {
        	// 从前往后加入到result里面.
            List<MemoWord> groupList = groupListMap.get(time);
            if(groupList!=null && groupList.size()>0) {
            	//加上一个词数量的头.
	            MemoWord wrapper = new MemoWord();
	            wrapper.setGroupHeader(true);
	            wrapper.setGroupContent(time + " ( " + groupList.size() + " )");
	            result.add(wrapper);
	            result.addAll(groupList);
            }
        }
        return result;
    }
    
    /**
     * Uses the same grouping as groupByDate, keyed by familiarity level as text. Four words at
     * level 2 get the header "2 ( 4 )".
     */
    public static List<MemoWord> groupById(List<MemoWord> itemWrapperList) throws Exception
    {
        Map<String, List<MemoWord>> groupListMap = new HashMap<>();
        List<String> dateList = new ArrayList<>();
        for (int i = 0; i < itemWrapperList.size(); i++)
        {
            MemoWord item = itemWrapperList.get(i);
            String title = String.valueOf(item.getFamiliarity());
            List<MemoWord> groupList = groupListMap.get(title);
            if (groupList == null)
            {
                groupList = new ArrayList<>();
                groupList.add(item);
                groupListMap.put(title, groupList);
                dateList.add(title);
            }
            else
            {
                groupList.add(item);
            }
        }
        List<MemoWord> result = new ArrayList<>();
        for (String time : dateList)
        {
            List<MemoWord> groupList = groupListMap.get(time);
            if(groupList!=null && groupList.size()>0) {
	            MemoWord wrapper = new MemoWord();
	            wrapper.setGroupHeader(true);
	            wrapper.setGroupContent(time + " ( " + groupList.size() + " )");
	            result.add(wrapper);
	            result.addAll(groupList);
            }
        }
        return result;
    }
    
    public static List<MemoWord> groupByInitial(List<MemoWord> itemWrapperList) throws Exception
    {
        Map<String, List<MemoWord>> groupListMap = new HashMap<>();
        List<String> dateList = new ArrayList<>();
        for (int i = 0; i < itemWrapperList.size(); i++)
        {
            MemoWord item = itemWrapperList.get(i);
            // The key is the first character upper-cased, so "apple" and "Avocado" share the
            // header "A ( 2 )". An empty or null pronunciation throws, and the declared Exception
            // passes that to the caller.
            String title = item.getPronunciation().substring(0, 1).toUpperCase();
            List<MemoWord> groupList = groupListMap.get(title);
            if (groupList == null)
            {
                groupList = new ArrayList<>();
                groupList.add(item);
                groupListMap.put(title, groupList);
                dateList.add(title);
            }
            else
            {
                groupList.add(item);
            }
        }
        List<MemoWord> result = new ArrayList<>();
        for (String time : dateList)
        {
            List<MemoWord> groupList = groupListMap.get(time);
            if(groupList!=null && groupList.size()>0) {
	            MemoWord wrapper = new MemoWord();
	            wrapper.setGroupHeader(true);
	            wrapper.setGroupContent(time + " ( " + groupList.size() + " )");
	            result.add(wrapper);
	            result.addAll(groupList);
            }
        }
        return result;
    }
    
    /*
	 * 获取同步列表
	 */
    public static List<MemoWord> getUnsyncedWords(String description)
	{
		// Returns rows whose stat is not "0", so both stat 1 and stat 2 rows are included, mapped
		// as in getTableWords. Returns null when there are none or on error.
		Cursor cursor = null;
		List<MemoWord> list = null;
		if(StringTool.isEmptyString(description))
		{
			return null;
		}
		try
		{
			SQLiteDatabase db = getDatabase();
			cursor = db.rawQuery("select * from "+description+" where stat !=?", new String[]{"0"});
			if(DatabaseHolder.hasRows(cursor))
			{
				MemoWord memoWordInfo = null;
				List<MemoWord> result = null;
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					memoWordInfo = new MemoWord();
					memoWordInfo.setKey(cursor.getString(0));
					memoWordInfo.setReviewTime(cursor.getLong(1));
					memoWordInfo.setWordId(cursor.getInt(2));
					if(result == null)
					{
						result = new ArrayList<MemoWord>();
					}
					result.add(memoWordInfo);
					cursor.moveToNext();
				}
				list = result;
			}
		}catch(Exception e)
		{
			Logger.error(logTag, e);
		}
		finally
		{
			DatabaseHolder.closeCursor(cursor);
		}
		return list;
	}

    /**
     * 获取未同步的复习进度, value为"更新时间|day*8+status,..."格式.
     */
    public static HashMap<String, String> getUnsyncedProgress(String tableName, String auth)
    {
    	// For each uwid with rows where is_sync is "0", builds one string: the newest row's
    	// update_time, then "|", then day*8+status for each row, newest first, separated by
    	// commas.
    	if(StringTool.isEmptyString(tableName))
    	{
    		return null;
    	}
    	if(StringTool.isEmptyString(auth))
    	{
    		return null;
    	}
    	Cursor cursor = null, cursorDetail = null;
    	synchronized (lock)
    	{
    		try
    		{
    			SQLiteDatabase db = getDatabase();
    			cursor = db.rawQuery("select uwid from " + tableName + " where auth = ? and is_sync = ? group by uwid", new String[]{auth, "0"});
    			if(!DatabaseHolder.hasRows(cursor))
    			{
    				return null;
    			}
    			HashMap<String, String> map = new HashMap<String, String>();
    			StringBuffer buffer = new StringBuffer();
    			cursor.moveToFirst();
    			while(!cursor.isAfterLast())
    			{
    				String uwid = cursor.getString(0);
    				cursorDetail = db.rawQuery("select uwid,day,status,update_time from " + tableName + " where auth = ? and uwid = ? and is_sync = ? order by update_time desc", new String[]{auth, uwid, "0"});
    				if(DatabaseHolder.hasRows(cursorDetail))
    				{
    					cursorDetail.moveToFirst();
    					while(!cursorDetail.isAfterLast())
    					{
    						int day = cursorDetail.getInt(1);
    						int status = cursorDetail.getInt(2);
    						// 第一条(最新的)记录前写入更新时间
    						if(buffer.length() == 0)
    						{
    							buffer.append(cursorDetail.getString(3));
    							buffer.append("|");
    						}
    						// day和status合成一个值
    						buffer.append((day << 3) + status);
    						buffer.append(",");
    						cursorDetail.moveToNext();
    					}
    					if(buffer.length() > 0)
    					{
    						// Removes the trailing comma, stores the entry, and empties the shared
    						// buffer so the next uwid starts with its own time prefix.
    						buffer.deleteCharAt(buffer.length() - 1);
    						map.put(uwid, buffer.toString());
    						buffer.delete(0, buffer.length());
    					}
    				}
    				DatabaseHolder.closeCursor(cursorDetail);
    				cursor.moveToNext();
    			}
    			DatabaseHolder.closeCursor(cursor);
    			return map;
    		}catch(Exception e)
    		{
    			Logger.error(logTag, e);
    			return null;
    		}
    		finally
    		{
    			DatabaseHolder.closeCursor(cursor);
    			DatabaseHolder.closeCursor(cursorDetail);
    		}
    	}
    }

    /**
     * Merges guest familiarity rows into auth in a transaction that starts only when guest rows
     * exist. When both sides have the uwid and the levels differ, the guest level overwrites the
     * account level and the account stat stays 1 or becomes 2. The guest row is then deleted;
     * guest rows with no match are moved by changing auth. Returns false when there was nothing to
     * merge.
     */
    public static boolean mergeFamiliarAuth(String auth) {
		if (StringTool.isEmptyString(auth)) {
			return false;
		}
    	boolean merge = false;
    	
    	Cursor cursor = null, tempCursor = null;
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("select num,uwid,level from familiar where auth=?", new String[]{"0"});
				if(DatabaseHolder.hasRows(cursor)){
		    		db.beginTransaction();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						int num = cursor.getInt(0);
						String uwid = cursor.getString(1);
						int level = cursor.getInt(2);
						tempCursor = db.rawQuery("select num,level,stat from familiar where auth=? and uwid=?", new String[]{auth,uwid});
						if(DatabaseHolder.hasRows(tempCursor))
						{
							tempCursor.moveToFirst();
							int tNum = tempCursor.getInt(0), tLevel = tempCursor.getInt(1), tStat = tempCursor.getInt(2);
							if(level != tLevel){
								if(tStat != 1)
									tStat = 2;
								db.execSQL("update familiar set level=?,stat=?,time=? where num=?",
						    			new Object[]{level,tStat,StringTool.getCurrentTime(),tNum});
							}
							db.execSQL("delete from familiar where num=?",
					    			new Object[]{num});
						}else{
							db.execSQL("update familiar set auth=? where num=?",
					    			new Object[]{auth,num});
						}
						DatabaseHolder.closeCursor(tempCursor);
						cursor.moveToNext();
					}
		    		db.setTransactionSuccessful();
		    		merge = true;
				}
	    	}catch(Exception e) {
	    		Logger.error(logTag, e);
	    	}finally {
	    		DatabaseHolder.closeCursor(cursor);
    			DatabaseHolder.closeCursor(tempCursor);
	    		// endTransactionSafely checks inTransaction(), so this call does nothing when no
	    		// transaction was started.
	    		endTransactionSafely();
	    	}
		}
		
    	return merge;
    }
    
    /**
     * Creates or updates the account's syncTime row with SyncDataParser.currentTime(). A new row
     * starts at version 0, which getSyncVersion then reports.
     */
    public static boolean updateSyncTime(String auth) {

    	Cursor cursor = null;
    	synchronized (lock) {
    		try {
    			SQLiteDatabase db = getDatabase();
    			cursor = db.rawQuery("select * from syncTime where auth=?", new String[]{auth});
    			if(DatabaseHolder.hasRows(cursor)) {
    				db.execSQL("update syncTime set time=? where auth = ? ",
    						new Object[]{SyncDataParser.currentTime(),auth});
    			}else {
    				db.execSQL("insert into syncTime(auth,time,version) values(?,?,?);",
    						new Object[]{auth,SyncDataParser.currentTime(),0});
    			}
    			return true;

    		} catch (Exception e) {
    			Logger.error(logTag, e);
    		} finally {
    			DatabaseHolder.closeCursor(cursor);
    		}
    	}
    	
    	return false;
    }
    
    /**
     * 返回包含该生词的自定义分类, key为categoryId, value为分类名.
     */
    public static HashMap<Integer, String> getCategoriesContainingWord(String uwid, String auth)
    {
    	// Loads the account's custom categories with stat other than 3, then checks each
    	// category's table for a row of uwid whose stat is not 2. Keys are categoryIds
    	// (getParentId) and values are names. Returns null when the word is in none of them.
    	Cursor cursor = null;
		HashMap<Integer,String> categoryMap = null;
    	synchronized (lock)
    	{
			try
			{
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("select * from categoery where auth=? and stat!=? and (categoryId > ? or categoryId < ?) order by categoryId desc", new String[]{auth,"3","3000000","0"});
				List<MemoCategory> listCategoryInfo = null;
				if(cursor != null && cursor.getCount()>0)
				{
					MemoCategory categoryInfo;
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						categoryInfo = new MemoCategory();
						categoryInfo.setSortOrder(cursor.getInt(0));
						categoryInfo.setParentId(cursor.getInt(1));
						categoryInfo.setName(cursor.getString(2));
						categoryInfo.setSyncTime(cursor.getString(3));
						categoryInfo.setDescription(cursor.getString(4));
						categoryInfo.setUpdateTime(cursor.getLong(5));
						categoryInfo.setMemoCount(cursor.getInt(6));
						categoryInfo.setCount(cursor.getInt(7));
						categoryInfo.setPosition(cursor.getInt(8));
						categoryInfo.setColorHex(cursor.getString(9));
						if(listCategoryInfo == null)
						{
							listCategoryInfo = new ArrayList<MemoCategory>();
						}
						listCategoryInfo.add(categoryInfo);
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
				if(listCategoryInfo!=null && listCategoryInfo.size()>0)
				{
					MemoCategory categoryInfo;
					HashMap<Integer,String> result = null;
					for(int i=0;i<listCategoryInfo.size();i++)
					{
						categoryInfo = listCategoryInfo.get(i);
						cursor = db.rawQuery("select * from "+categoryInfo.getColorHex()+" where uwid = ? and stat != ?", new String[]{uwid,"2"});
						if(cursor != null && cursor.getCount() > 0)
						{
							if(result == null)
							{
								result = new HashMap<Integer, String>();
							}
							result.put(categoryInfo.getParentId(), categoryInfo.getName());
						}
						DatabaseHolder.closeCursor(cursor);
					}
					categoryMap = result;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
    	return categoryMap;
    }
    
    /**
     * True when the map is non-null. Because errors also leave it null, a failed query reads as
     * false.
     */
    public static boolean hasCategoryWords(String uwid, String auth)
    {
    	return getCategoriesContainingWord(uwid, auth)==null ? false : true;
    }
    
    public static MemoCategory getCategoryByAuthAndId(String auth, String categoryId)
    {
    	// Returns the first category row for this auth and categoryId whose stat is not 3, mapped
    	// like getAllCategories. Returns null for empty arguments, no row, or an error.
    	Cursor cursor = null;
		MemoCategory category = null;
		if(StringTool.isEmptyString(auth))
		{
			return null;
		}
		if(StringTool.isEmptyString(categoryId))
		{
			return null;
		}
		
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("select * from categoery where auth=? and categoryId=? and stat !=?", new String[]{auth,categoryId,"3"});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					MemoCategory result = new MemoCategory();
					result.setSortOrder(cursor.getInt(0));
					result.setParentId(cursor.getInt(1));
					result.setName(cursor.getString(2));
					result.setSyncTime(cursor.getString(3));
					result.setDescription(cursor.getString(4));
					result.setUpdateTime(cursor.getLong(5));
					result.setMemoCount(cursor.getInt(6));
					result.setCount(cursor.getInt(7));
					result.setPosition(cursor.getInt(8));
					result.setColorHex(cursor.getString(9));
					category = result;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return category;
    }
    
    public static SyncState getCategoryFilter(int type, String auth, int categoryId)
    {
    	// Reverses saveCategoryFilter: sort comes from column 2, desc from column 3 with 0 read as
    	// true, and selectIndex from column 4. Type, auth and categoryId are copied from the
    	// arguments, not from the row. failedCount and forceSync repeat pendingCount and autoSync.
    	Cursor cursor = null;
		SyncState filterInfo = null;
		if(StringTool.isEmptyString(auth))
		{
			return null;
		}
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				if(type == 1)
				{
					cursor = db.rawQuery("select * from category_filter_new where type=? and auth=? and categoryId=?",
							new String[]{String.valueOf(type),auth,String.valueOf(categoryId)});
				}
				else
				{
					cursor = db.rawQuery("select * from category_filter_new where type=?",
							new String[]{String.valueOf(type)});
				}
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					SyncState result = new SyncState();
					result.setToken(auth);
					result.setSyncCount(categoryId);
					result.setMaxRetry(type);
					result.setVersion(cursor.getInt(4));
					result.setPendingCount(cursor.getInt(2));
					result.setAutoSync(cursor.getInt(3)==0?true:false);
					result.setFailedCount(result.getPendingCount());
					result.setForceSync(result.isAutoSync());
					filterInfo = result;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return filterInfo;
    }
	
	public static String getSyncTime(String auth)
	{
		// Returns the raw time column for the account, or null when auth is empty, no row exists,
		// or the query fails.
		Cursor cursor = null;
		String time = null;
		if(StringTool.isEmptyString(auth))
		{
			return null;
		}
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("select time from syncTime where auth = ?", new String[]{auth});
				if(cursor!=null && cursor.getCount()>0)
				{
					cursor.moveToFirst();
					time = cursor.getString(0);
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return time;
	}
	
    public static List<MemoWord> getWordsForSync(String description,String auth,int isEditState,int sortType,boolean isDesc,boolean isSection)
	{
		// Builds the display list for one word table. Rows with stat other than 2 are joined by
		// uwid with their familiarity level and memo_detail text, sorted with ItemComparator, and
		// grouped when isSection is true. Returns null for empty arguments, an empty table, any
		// error, or an unknown sortType with isSection.
		Cursor cursor = null;
		List<MemoWord> list = null;
		if(StringTool.isEmptyString(description))
		{
			return null;
		}
		if(StringTool.isEmptyString(auth))
		{
			return null;
		}
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				StringBuffer uwids = new StringBuffer();
				Map<String,String> timesAndStats = new HashMap<String, String>();
				cursor = db.rawQuery("select uwid,time,stat,crt_time from "+description+" where stat!=?", new String[]{"2"});
				if(DatabaseHolder.hasRows(cursor))
				{
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						String s = cursor.getString(0);
						// Each uwid is quoted with quoteLiteral and followed by " ,". Removing the
						// last character turns "'a' ,'b' ," into "'a' ,'b' ", whose trailing space
						// SQL ignores.
						uwids.append(quoteLiteral(s)).append(" ,");
						// time, stat and crt_time are packed into one string with "-" and split
						// again below. A NULL column becomes the text "null", which Long.parseLong
						// rejects, sending the whole call to the catch and a null result.
						timesAndStats.put(s, cursor.getString(1)+"-"+cursor.getString(2)+"-"+cursor.getString(3));
						cursor.moveToNext();
					}
					if(uwids.length() > 0)
						uwids = uwids.deleteCharAt(uwids.length()-1);
				}
				DatabaseHolder.closeCursor(cursor);
				if(uwids.length()>0)
				{
					Map<String,Integer> levels = new HashMap<String, Integer>();
					// A uwid with no familiar row for this auth gets level 1 in the loop below.
					cursor = db.rawQuery("select uwid,level from familiar where auth=? and uwid in("+uwids.toString()+");", new String[]{auth});
					if(DatabaseHolder.hasRows(cursor))
					{
						cursor.moveToFirst();
						while(!cursor.isAfterLast())
						{
							levels.put(cursor.getString(0), cursor.getInt(1));
							cursor.moveToNext();
						}
					}
					DatabaseHolder.closeCursor(cursor);
					
					Map<String,String> details = new HashMap<String, String>();
					cursor = db.rawQuery("select uwid,key,data from memo_detail where uwid in("+uwids.toString()+");", null);
					if(DatabaseHolder.hasRows(cursor))
					{
						cursor.moveToFirst();
						while(!cursor.isAfterLast())
						{
							String key = cursor.getString(0);
							String pronounce = cursor.getString(1);
							String explain = cursor.getString(2);
							// Empty text becomes a single space, so splitting on "&&&&&&" below
							// always gives two parts. Otherwise the empty trailing part would be
							// dropped and s[1] would fail.
							if(pronounce==null || pronounce.length()==0)
							{
								pronounce = " ";
							}
							if(explain==null || explain.length()==0)
							{
								explain = " ";
							}
							if(pronounce.length()>0)
							{
								details.put(key, pronounce+"&&&&&&"+explain);
							}
							cursor.moveToNext();
						}
					}
					DatabaseHolder.closeCursor(cursor);

					MemoWord word;
					Object[] ids = timesAndStats.keySet().toArray();
					// Iterates HashMap keys, so the order here is arbitrary and the sort below
					// decides the final order. Words with no memo_detail row are skipped.
					for(Object obj : ids)
					{
						String key = (String)obj;
						String[] s = timesAndStats.get(key).split("-");
						long time = Long.parseLong(s[0]);
						int stat = Integer.parseInt(s[1]);
						long createTime = Long.parseLong(s[2]);
						int familiarLevel = levels.get(key)==null?1:levels.get(key);
						s = (details.get(key)!=null)?details.get(key).split("&&&&&&"):null;
						String pronounce, explain;
						if(s != null)
						{
							pronounce = s[0];
							explain = s[1];
						}else{
							continue;
						}
						if(pronounce==null || pronounce.length() == 0)
						{
							continue;
						}
						word = new MemoWord();
						word.setKey(key);
						word.setPronunciation(pronounce);
						word.setWord(explain);
						word.setReviewTime(time);
						word.setAddTime(createTime);
						word.setWordId(stat);
						word.setFamiliarity(familiarLevel);
						// auth and isEditState go into phrase and status, the fields
						// deleteWordsFromTable reads as the counter row's auth and categoryId.
						word.setPhrase(auth);
						word.setStatus(isEditState);
						if(list == null)
						{
							list = new ArrayList<MemoWord>();
						}
						list.add(word);
					}
					
	                if (list != null)
	                {
	                    Collections.sort(list, new ItemComparator(sortType, isDesc));
	                }
	                if (list != null && isSection)
	                {
	                    // Case 4 keeps the sorted list without headers. Any other sortType outside
	                    // 1..4 discards the list, so the method returns null.
	                    switch (sortType)
	                    {
	                        case 1:
	                            list = groupByDate(list);
	                            break;
	                        case 2:
	                            list = groupByInitial(list);
	                            break;
	                        case 3:
	                            list = groupById(list);
	                            break;
	                        case 4:
	                            break;
	                        default:
	                            list = null;
	                    }
	                }
				}
				else
				{
					return null;
				}
				
			}catch(Exception e)
			{
				Logger.error(logTag, e);
				return null;
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}
    
    public static List<FileRecord> getFamiliarList(String auth,boolean filterAll)
	{
		// Reads every familiar row for the account when filterAll is true, otherwise only rows
		// with stat other than "0". Column positions 0 to 5 are copied into size, filePath,
		// fileName, timestamp, sortOrder and status. Returns null when there are no rows.
		Cursor cursor = null;
		ArrayList<FileRecord> list = null;
		if(StringTool.isEmptyString(auth))
		{
			return null;
		}
		synchronized (lock)
		{
			try
			{	
				SQLiteDatabase db = getDatabase();
				if(filterAll==true){
					cursor = db.rawQuery("select * from familiar where auth = ?", new String[]{auth});
				}else{
					cursor = db.rawQuery("select * from familiar where auth = ? and stat != ?", new String[]{auth,"0"});
				}
				if(DatabaseHolder.hasRows(cursor))
				{
					FileRecord fileRecordInfo = null;
					ArrayList<FileRecord> result = null;
					cursor.moveToFirst();
					while(!cursor.isAfterLast())
					{
						fileRecordInfo = new FileRecord();
						fileRecordInfo.setSize(cursor.getInt(0));
						fileRecordInfo.setFilePath(cursor.getString(1));
						fileRecordInfo.setFileName(cursor.getString(2));
						fileRecordInfo.setTimestamp(cursor.getLong(3));
						fileRecordInfo.setSortOrder(cursor.getInt(4));
						fileRecordInfo.setStatus(cursor.getInt(5));
						if(result == null)
						{
							result = new ArrayList<FileRecord>();
						}
						result.add(fileRecordInfo);
						cursor.moveToNext();
					}
					list = result;
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}
	
	public static boolean isPlanFinished(String auth)
	{
		// Counts plan words with stat other than 2 whose familiar level for this account is not 5
		// or is missing, and returns true when that count is 0. The auth test sits in the ON
		// clause, so the LEFT JOIN keeps plan words that have no familiar row. No plan, or an
		// error, also gives true.
		Cursor cursor = null;
		String planTableName = null;
		int count = 0;
		if(StringTool.isEmptyString(auth))
		{
			auth = "0";
		}
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("SELECT tableName FROM categoery WHERE categoryId=? and auth=? and stat!=?", new String[]{"1000", auth, "3"});
				if(DatabaseHolder.hasRows(cursor)){
					cursor.moveToFirst();
					planTableName = cursor.getString(0);
				}
				DatabaseHolder.closeCursor(cursor);
				
				if(planTableName != null){
					String sql = "SELECT COUNT(plan_table.uwid) FROM plan_table LEFT JOIN familiar_table ON plan_table.uwid=familiar_table.uwid AND familiar_table.auth = ? WHERE plan_table.stat != ? AND (familiar_table.level != 5 or familiar_table.level is NULL)";
					// String.replace is a literal replacement, turning the placeholder names into
					// the real plan table and familiar.
					sql = sql.replace("plan_table", planTableName);
					sql = sql.replace("familiar_table", "familiar");
					cursor = db.rawQuery(sql, new String[]{auth, "2"});
					if(DatabaseHolder.hasRows(cursor))
					{
						cursor.moveToFirst();
						count = cursor.getInt(0);
					}
					DatabaseHolder.closeCursor(cursor);
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return count==0;
	}
	
	
	/** 最近5天每天已学会的个数 */
	public static List<Integer> countHasKnownByDays(String auth, long currentTime, int days){
		// The loop always runs five steps, i from -4 to 0, so the list holds five counts with the
		// oldest day first. Each count is the number of distinct uwids with status 1 on that day
		// number; days only sets the initial capacity.
		List<Integer> list = new ArrayList<Integer>(days);

		if (StringTool.isEmptyString(auth)) {
			auth = "0";
		}
		synchronized (lock) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getDatabase();

                for (int i = -4; i < 1; i++) {
                    long time = DateTool.addDays(currentTime, i);
                    // daysSince2013 turns the time into the day number stored in
                    // plan_review_progress.day, the same conversion saveReviewProgress uses.
                    int day = DateTool.daysSince2013(time);
                    Logger.debug(logTag, "numberListOfHasKnownInProgressByTime:day = " + day);

                    int number = 0;
                    cursor = db.rawQuery(
                            "SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where auth = ? and day = ? and status = ?",
                            new String[]{auth, String.valueOf(day), "1"});
                    if (DatabaseHolder.hasRows(cursor)) {
                        cursor.moveToFirst();
                        number = cursor.getInt(0);
                    }
                    list.add(number);
                    DatabaseHolder.closeCursor(cursor);
                }
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}
		
		return list;
	}

	/**
	 * 今天已学会的生词个数.
	 */
	public static int countKnownToday(String auth) {
		// Counts distinct uwids with status "1" since today's midnight. update_time is in seconds,
		// hence the division of todayStartMillis by 1000L.
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = getDatabase().rawQuery(
						"SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where auth = ? and update_time >= ? and status = ?;",
						new String[] { auth, String.valueOf(TimeUtils.todayStartMillis() / 1000L), "1" });
				if (!DatabaseHolder.hasRows(cursor)) {
					return 0;
				}
				cursor.moveToFirst();
				return cursor.getInt(0);
			} catch (Exception e) {
				Logger.error(logTag, e);
				return 0;
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}
	}
	
	public static int countPlanReviewedWords(String auth) {
		// Counts the distinct uwids ever recorded in progress for the account, on any day and with
		// any status.
		Cursor cursor = null;
		int count = 0;
		if (StringTool.isEmptyString(auth)) {
			auth = "0";
		}
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery(
						"SELECT COUNT(DISTINCT uwid) FROM plan_review_progress WHERE auth = ?;",
						new String[] { auth });
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
				DatabaseHolder.closeCursor(cursor);
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}

		return count;
	}	

	/**
	 * 复习进度表中该账号下所有的uwid.
	 */
	public static Set<String> getProgressUwids(String auth) {
		// Returns the same set countPlanReviewedWords counts, as uwids, or null when there are
		// none.
		Cursor cursor = null;
		Set<String> list = null;
		if (StringTool.isEmptyString(auth)) {
			auth = "0";
		}
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery(
						"SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;",
						new String[] { auth });
				Set<String> result = null;
				if (DatabaseHolder.hasRows(cursor)) {
					result = new HashSet<String>();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String key = cursor.getString(0);
						result.add(key);
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
				list = result;
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}
	
	public static int countMemosInCurrentPlan(String auth)
	{
		// Counts rows with stat other than 2 in the account's plan table. Returns 0 when the
		// account has no plan category with stat other than 3.
		Cursor cursor = null;
		String planTableName = null;
		int count = 0;
		if(StringTool.isEmptyString(auth))
		{
			auth = "0";
		}
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery("select tableName from categoery where categoryId=? and auth=? and stat!=?", new String[]{"1000", auth, "3"});
				if(DatabaseHolder.hasRows(cursor)){
					cursor.moveToFirst();
					planTableName = cursor.getString(0);
				}
				DatabaseHolder.closeCursor(cursor);
				
				if(planTableName != null){
					cursor = db.rawQuery("select count(*) from " + planTableName + " where stat != ?", new String[]{"2"});
					if(DatabaseHolder.hasRows(cursor))
					{
						cursor.moveToFirst();
						count = cursor.getInt(0);
					}
					DatabaseHolder.closeCursor(cursor);
				}
			}catch(Exception e)
			{
				Logger.error(logTag, e);
			}
			finally
			{
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return count;
	}
	
	public static List<Integer> countUwidsByLevelOnDay(String auth,
			long currentTime) {
		// Holds five counters, index level-1, for the distinct uwids with progress on
		// currentTime's day. For example, uwids at levels 2, 2 and 5 give [0, 2, 0, 0, 1].
		Cursor cursor = null, levelCursor = null;
		List<Integer> list = new ArrayList<Integer>(5);
		list.add(0);
		list.add(0);
		list.add(0);
		list.add(0);
		list.add(0);

		if (StringTool.isEmptyString(auth)) {
			auth = "0";
		}
		long time = currentTime;
		int day = DateTool.daysSince2013(time);
		Logger.debug(logTag, "numberListOfFamiliarInProgressByTime:day = " + day);

		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery(
						"SELECT DISTINCT uwid FROM plan_review_progress where auth = ? and day =?;",
						new String[] { auth, String.valueOf(day) });
				if (DatabaseHolder.hasRows(cursor)) {
					String uwid;
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						uwid = cursor.getString(0);
						levelCursor = db.rawQuery(
								"SELECT level FROM familiar where uwid = ? and auth=?;",
								new String[] { uwid, auth });
						// A uwid with no familiar row stays at index 0, the level 1 counter,
						// matching the level 1 default used elsewhere.
						int pos = 0;
						if (DatabaseHolder.hasRows(levelCursor)) {
							levelCursor.moveToFirst();
							pos = levelCursor.getInt(0) - 1;
						}
						list.set(pos, list.get(pos) + 1);
						DatabaseHolder.closeCursor(levelCursor);
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(levelCursor);
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}
	
	public static List<Integer> countUwidsByLevel(String auth) {
		// Uses the same counting as countUwidsByLevelOnDay over every day in the account's
		// progress rows.
		Cursor cursor = null, levelCursor = null;
		List<Integer> list = new ArrayList<Integer>(5);
		list.add(0);
		list.add(0);
		list.add(0);
		list.add(0);
		list.add(0);

		if (StringTool.isEmptyString(auth)) {
			auth = "0";
		}

		synchronized (lock) {

			try {
				String uwid;
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery(
						"SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;",
						new String[] { auth });
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						uwid = cursor.getString(0);
						levelCursor = db.rawQuery(
								"SELECT level FROM familiar where uwid = ? and auth =?;",
								new String[] { uwid, auth });
						int pos = 0;
						if (DatabaseHolder.hasRows(levelCursor)) {
							levelCursor.moveToFirst();
							pos = levelCursor.getInt(0) - 1;
						}
						list.set(pos, list.get(pos) + 1);
						DatabaseHolder.closeCursor(levelCursor);
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(levelCursor);
				DatabaseHolder.closeCursor(cursor);
			}


		}
		return list;
	}
	
	public static List<String> getUwidsByLevel(String auth, int level) {
		// Keeps the account's progress uwids whose familiar level equals level, treating a missing
		// row as level 1. Runs one level query per uwid, in the order the distinct query returns
		// them.
		Cursor cursor = null, levelCursor = null;
		List<String> list = new ArrayList<String>();
		if (StringTool.isEmptyString(auth)) {
			auth = "0";
		}
		if (StringTool.isEmptyString(auth)) {
			auth = "0";
		}

		synchronized (lock) {
			try {
				String uwid;
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery(
						"SELECT DISTINCT uwid FROM plan_review_progress where auth = ?;",
						new String[] { auth });
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						uwid = cursor.getString(0);
						levelCursor = db.rawQuery(
								"SELECT level FROM familiar where uwid = ? and auth=?;",
								new String[] { uwid, auth });
						int familiarLevel = 1;
						if (DatabaseHolder.hasRows(levelCursor)) {
							levelCursor.moveToFirst();
							familiarLevel = levelCursor.getInt(0);
						}
						if (level == familiarLevel) {
							list.add(uwid);
						}
						DatabaseHolder.closeCursor(levelCursor);
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(levelCursor);
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return list;
	}

	/**
	 * 当日已复习的生词个数
	 * @param auth
	 * @param currentTime
	 * @return
	 */
	public static int countReviewedOnDay(String auth, long currentTime) {
		// Counts distinct uwids with any progress row on currentTime's day number, whatever the
		// status.
		if (StringTool.isEmptyString(auth)) {
			auth = "0";
		}
		Cursor cursor = null;
		int number = 0;
		int day = DateTool.daysSince2013(currentTime);
		Logger.debug(logTag, "numberOfHasReviewedInProgressByTime:day = " + day);
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery(
						"SELECT COUNT(DISTINCT uwid) FROM plan_review_progress where auth = ? and day = ?",
						new String[] { auth, String.valueOf(day) });
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();
					number = cursor.getInt(0);
				}
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}
		return number;
	}
	
	/**
	 * 根据复习计划，从任务表，返回当日要复习的uwid
	 * @param auth
	 * @return
	 */
	public static List<String> getUwidsNeededToReview(String auth, long currentTime) {

		// Selects the plan words due on currentTime's day and then removes those already answered
		// as known that day. Returns null when the account has no live plan or the query fails.
		if (StringTool.isEmptyString(auth)) {
			auth = "0";
		}
		long time = currentTime;
		int day = DateTool.daysSince2013(time);
		Logger.debug(logTag, "uwidListOfNeededToReviewInPlanByTime:day = " + day);

		Cursor cursor = null;
		List<String> list = null;
		synchronized (lock) {
			try {
				String sql;
				SQLiteDatabase db = getDatabase();
				String tablePlan = null, tableFamiliar = "familiar";
				cursor = db
						.rawQuery(
								"select tableName from categoery where categoryId=? and auth=? and stat!=?",
								new String[] { "1000",
										auth, "3" });
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();
					tablePlan = cursor.getString(0);
				} else {
					return null;
				}
				DatabaseHolder.closeCursor(cursor);
				Set<String> uwidSetStud = null;
				// Status 1 and 3 are the two values saveReviewProgress writes for a known answer,
				// first and later in the day, so those words are done for today.
				cursor = db.rawQuery(
						"SELECT DISTINCT uwid FROM plan_review_progress where auth = ? and day=? and (status = ? or status = ?)",
						new String[] { auth, String.valueOf(day), "1", "3" });
				if (DatabaseHolder.hasRows(cursor)) {
					uwidSetStud = new HashSet<String>();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						uwidSetStud.add(cursor.getString(0));
						cursor.moveToNext();
					}
				}
				DatabaseHolder.closeCursor(cursor);
				// A plan word with stat other than 2 is due when it has no familiar row, sits at
				// level 1, or has waited at least level days, and a level 5 word is never due.
				// Each time is divided by 86400 separately, so whole day numbers are compared. For
				// example, 1,700,000,000 / 86400 = 19675 and 1,699,650,000 / 86400 = 19671 give a
				// gap of 4, so a level 3 word is due.
				sql = "SELECT plan_table.uwid FROM plan_table LEFT JOIN familiar_table ON familiar_table.auth = ?"
						+ " AND plan_table.uwid = familiar_table.uwid WHERE (((familiar_table.level is NULL) OR (familiar_table.level = 1) OR  (("
						+ time
						+ "/ 86400 - familiar_table.time/ 86400) >= familiar_table.level) AND familiar_table.level != 5 ) AND plan_table.stat!=2)";
				sql = sql.replaceAll("plan_table", tablePlan);
				sql = sql.replaceAll("familiar_table", tableFamiliar);

				cursor = db.rawQuery(sql, new String[] { auth });
				// Once a cursor exists, the result is a list, empty when nothing is due. null
				// means no plan or an error.
				if (cursor != null) {
					List<String> result = new ArrayList<String>();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String key = cursor.getString(0);
						if (uwidSetStud == null || !uwidSetStud.contains(key)) {
							result.add(key);
						}
						cursor.moveToNext();
					}
					list = result;
				}
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}

		return list;
	}

	/**
	 * 当日待复习的生词, 包装成QueryItem
	 */
	public static List<QueryItem> getQueryItemsNeededToReview(String auth, long currentTime)
	{
		// Wraps each due uwid with getQueryItem, which takes the lock again for each item. An
		// entry is null when its uwid has no memo_detail row. Returns null when
		// getUwidsNeededToReview returns null.
		List<String> list = MemoDao.getUwidsNeededToReview(auth, currentTime);
		List<QueryItem> items;
		if(list!=null)
		{
			items = new ArrayList<QueryItem>();
			for(String uwid : list)
			{
				items.add(getQueryItem(uwid));
			}
			list.clear();
		}
		else
		{
			items = null;
		}
		return items;
	}
	
	/**
	 * 当日待复习的生词个数
	 * @param auth
	 * @param currentTime
	 * @return
	 */
	public static int countNeededToReview(String auth, long currentTime)
	{
		// Returns the size of the due list, which is 0 both when nothing is due and when there is
		// no plan.
		int number = 0;
		List<String> list = MemoDao.getUwidsNeededToReview(auth, currentTime);
		if(list!=null)
		{
			number = list.size();
			list.clear();
		}
		return number;
	}
	
	/**
	 * 已复习天数
	 * @param auth
	 * @return
	 */
	public static int countReviewDays(String auth) {
		
		// Counts the distinct day numbers that have any progress row for the account.
		if(StringTool.isEmptyString(auth))
			auth = "0";
		int number = 0;
		synchronized (lock) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getDatabase();
				cursor = db.rawQuery(
						"SELECT COUNT(DISTINCT day) FROM plan_review_progress where auth = ?",
						new String[] { auth });
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();
					number = cursor.getInt(0);
				}
			} catch (Exception e) {
				Logger.error(logTag, e);
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}

		return number;
	}
	
	/**
	 * 记录一次复习
	 * @param uwid
	 * @param feedback 1表示认识
	 * @return
	 */
	public static boolean saveReviewProgress(String authId, String uwid,
			int feedback) {
		// Keeps one progress row per uwid per day. The first answer inserts status 1 for feedback
		// 1, otherwise 2, and raises familiarity by a level. Later answers change the row only
		// while it is 2: feedback 1 makes it 3 and refreshes familiarity without a level step, and
		// any other feedback only moves update_time. Each write sets is_sync to "0" so
		// getUnsyncedProgress reports it.
		if (uwid == null || uwid.length() == 0) {
			return false;
		}
		if (authId == null || authId.length() == 0) {
			authId = "0";
		}
		long currentTime = StringTool.getCurrentTime();
		// currentTime is in seconds from StringTool.getCurrentTime(), and day is its day number.
		int day = DateTool.daysSince2013(currentTime);
		Logger.debug(logTag, "reviewWordWithTime:day = " + day);
		Cursor cursor = null;
		synchronized (lock) {
			try {
				SQLiteDatabase db = getDatabase();
				cursor = db
						.rawQuery(
								"select status from plan_review_progress where auth=? and uwid=? and day=?;",
								new String[] { authId, uwid,
										String.valueOf(day) });
				if (DatabaseHolder.hasRows(cursor)) {
					cursor.moveToFirst();
					// 如果当天已经学会，不会修改数据
					if ("2".equals(cursor.getString(0))) {// update
						String status = "2";
						if (feedback == 1) {
							updateFamiliarLevel(db, authId, uwid, feedback,
									currentTime, false);
							status = "3";
						}
						db.execSQL(
								"UPDATE plan_review_progress SET update_time=?,is_sync=?,status=? where uwid=? and auth=? and day=?;",
								new Object[] { currentTime, "0", status, uwid,
										authId, day });
					}
				} else {
					DatabaseHolder.closeCursor(cursor);
					String status = "2";
					if (feedback == 1) {
						status = "1";
					}
					db.execSQL(
							"INSERT INTO plan_review_progress(auth,uwid,day,status,is_sync,update_time) VALUES(?,?,?,?,?,?);",
							new Object[] { authId, uwid, day, status, "0",
									currentTime });
					updateFamiliarLevel(db, authId, uwid, feedback,
							currentTime, true);
				}
				return true;
			} catch (Exception e) {
				Logger.error(logTag, e);
				return false;
			} finally {
				DatabaseHolder.closeCursor(cursor);
			}
		}
	}
	
	/**
	 * 对familiar重新赋值.
	 * @param db
	 * @param authId
	 * @param uwid
	 * @param feedback
	 * @param currentTime
	 * @param plus 是否需要把等级加1.
	 */
	private static void updateFamiliarLevel(SQLiteDatabase db, String authId,
			String uwid, int feedback, long currentTime, boolean plus) {
		// Runs on the caller's connection while the caller holds the lock. With a row, feedback 1
		// and a level below 5, it rewrites time and level, adding one only when plus is true; stat
		// 1 stays and other stats become 2. With no row, it inserts level 2 for feedback 1 or
		// level 1 otherwise, with stat 2. Example: level 3 with plus true gives 4.
		Cursor cursor = null;
		cursor = db.rawQuery(
				"select level, stat from familiar where auth=? and uwid=?;",
				new String[] { authId, uwid });
		if (DatabaseHolder.hasRows(cursor)) {
			cursor.moveToFirst();
			int level = cursor.getInt(0);
			String stat = cursor.getString(1);
			if (level < 5 && feedback == 1) {// update
				int nextLevel = level;
				if(plus) {
					nextLevel++;
				}
				if ("1".equals(stat)) {

					db.execSQL(
							"UPDATE familiar SET time=?,level=? where uwid=? and auth=?;",
							new Object[] { StringTool.getCurrentTime(),
									nextLevel, uwid, authId });
				} else {

					db.execSQL(
							"UPDATE familiar SET time=?,level=?,stat=? where uwid=? and auth=?;",
							new Object[] { StringTool.getCurrentTime(),
									nextLevel, "2", uwid, authId });
				}
			}

		} else {

			DatabaseHolder.closeCursor(cursor);
			cursor = db.rawQuery(
					"select max(num) from familiar", null);

			int maxId = 0;
			if (DatabaseHolder.hasRows(cursor)) {
				cursor.moveToNext();
				maxId = cursor.getInt(0);
			}
			DatabaseHolder.closeCursor(cursor);
			int level = 1;
			if (feedback == 1)
				level = 2;
			db.execSQL(
					"INSERT INTO familiar(num,auth,uwid,time,level,stat) VALUES(?,?,?,?,?,?);",
					new Object[] { maxId + 1, authId, uwid, currentTime, level,
							"2" });
		}
		DatabaseHolder.closeCursor(cursor);
	}

	/**
	 * 把生词从一个分类移动到另一个分类
	 * @param movePosNum 源分类
	 * @param categoryInfo 目标分类
	 */
	public static boolean saveReviewedWords(List<MemoWord> memoWordInfos,SyncState movePosNum, MemoCategory categoryInfo) {
		// Moves words between categories in one transaction. movePosNum is the source:
		// getUserName() is its table, and getToken() and getSyncCount() are its counter row's auth
		// and categoryId. categoryInfo is the target: getColorHex() is its table, and
		// getSyncTime() and getParentId() are its auth and categoryId.
		if (memoWordInfos == null || memoWordInfos.size() == 0) {
			return false;
		}
		if(movePosNum == null || categoryInfo == null) {
			return false;
		}
		Cursor cursor = null;
		synchronized (lock) {
			boolean result = false;
			try {
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();

				for (int i = 0; i < memoWordInfos.size(); i++) {
					MemoWord memoWordInfo = memoWordInfos.get(i);
					// 加入到目标表
					DatabaseHolder.closeCursor(cursor);
					cursor = db.rawQuery(
							"select * from " + categoryInfo.getColorHex() + " where uwid = ?",
							new String[] { memoWordInfo.getKey() });
					// A target row at stat 2 is revived to 0 and counted. A live target row is
					// left as it is and not counted again. A missing row is inserted with stat 1
					// and counted.
					if (DatabaseHolder.hasRows(cursor)) {
						// 如果词之前加入过且已删除，恢复为可用
						cursor.moveToFirst();
						if(cursor.getInt(2) == 2){
							db.execSQL("update " + categoryInfo.getColorHex()
									+ " SET time=?,stat=? where uwid=?;", new Object[] {
									(StringTool.getCurrentTime()),
									0,
									memoWordInfo.getKey() });
							DatabaseHolder.closeCursor(cursor);
							cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?", new String[]{categoryInfo.getSyncTime(),""+categoryInfo.getParentId()});
							if(DatabaseHolder.hasRows(cursor))
							{
								cursor.moveToFirst();
								int count = cursor.getInt(0);
								count++;
								db.execSQL("update categoery set count=? where auth=? and categoryId=?",
										new Object[]{count,categoryInfo.getSyncTime(),categoryInfo.getParentId()});
							}
						}
					} else {
						// 如果词之前没加入过，则新建
						DatabaseHolder.closeCursor(cursor);
						String sql = "INSERT INTO "
								+ categoryInfo.getColorHex()
								+ "(uwid,time,stat,crt_time) VALUES(?,?,?,?);";
						db.execSQL(
								sql,
								new Object[] { memoWordInfo.getKey(),
										(StringTool.getCurrentTime()), 1,
										(StringTool.getCurrentTime()) });
						cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?", new String[]{categoryInfo.getSyncTime(),""+categoryInfo.getParentId()});
						if(DatabaseHolder.hasRows(cursor))
						{
							cursor.moveToFirst();
							int count = cursor.getInt(0);
							++count;
							db.execSQL("update categoery set count=? where auth=? and categoryId=?",
									new Object[]{count,categoryInfo.getSyncTime(),categoryInfo.getParentId()});
						}
					}
					
					DatabaseHolder.closeCursor(cursor);
					// 从源表中移除
					if (memoWordInfo.getWordId() == 1) {
						String sql = "delete from " + movePosNum.getUserName() + " where uwid=?;";
						db.execSQL(sql, new Object[] { memoWordInfo.getKey() });
						
					} else {
						String sql = "UPDATE " + movePosNum.getUserName()
								+ " SET time=?,stat=? where uwid=?;";
						db.execSQL(sql, new Object[] {
								(StringTool.getCurrentTime()), 2,
								memoWordInfo.getKey() });
					}
					
					// The source count drops once per word and stops at 0.
					cursor = db.rawQuery("select count from categoery where auth=? and categoryId=?", new String[]{movePosNum.getToken(),""+movePosNum.getSyncCount()});
					if(DatabaseHolder.hasRows(cursor)){
						cursor.moveToFirst();
						int count = cursor.getInt(0);
						if (count > 0)
							count--;
						db.execSQL(
						"update categoery set count=? where auth=? and categoryId=?",
						new Object[] { count, movePosNum.getToken(), movePosNum.getSyncCount()});
						cursor.close();
					}
					
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				Logger.error(logTag, e);
				result = false;
			} finally {
				DatabaseHolder.closeCursor(cursor);
				endTransactionSafely();
			}
			return result;
		}
	}
	
	private static String quoteLiteral(String value)
	{
		// Wraps a value in single quotes and doubles any quote inside, so it's becomes 'it''s'. A
		// null value becomes 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	private static void endTransactionSafely()
	{
		// Ends the transaction on the cached connection, committing if setTransactionSuccessful
		// was called and rolling back otherwise. The inTransaction() check lets finally blocks
		// call it even when beginTransaction was never reached.
		if(database!=null && database.inTransaction())
		{
			database.endTransaction();
		}
	}
	
}
