/*
 * Stores and reads the resumable-download state of packages in download.db, using three tables
 * keyed by pack_id: one package_info row per pack, its slices in download_info_slice and its
 * mirror servers in server_info. Every public method except getDatabase is static synchronized, so
 * calls run one at a time on the class lock and share the single lazily opened connection held in
 * db. Slice status is_finished is 0 for pending, 1 for finished and 2 for failed;
 * resetFailedSlices turns failed slices back into pending ones, and getUnfinishedSlices returns
 * pending slices combined with their package fields. Errors inside each method body are logged and
 * swallowed, so callers get a fallback value instead of an exception.
 */
package app.dao;

import app.res.DatabaseHolder;
import android.database.Cursor;

import cn.telleto.android.digitize.download.DownloadItem;
import cn.telleto.android.digitize.download.DownloadItem2;
import cn.telleto.android.digitize.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 下载数据库(切片、服务器、压缩包信息)的访问
 */
public class DownloadDao
{
    /**
     * Shared connection for all methods; each method's local db shadows it with whatever
     * getDatabase returns. closeDatabase resets it to null so the next getDatabase call opens a
     * new one.
     */
    private static SQLiteDatabase db = null;

    /**
     * 添加切片,并在需要时添加压缩包信息
     *
     * @param slices
     */
    public static synchronized void insertSlices( List<DownloadItem> slices )
    {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            int total = -1;
            for ( DownloadItem info : slices ) {
                // Each slice is stored as pending, with is_finished 0, regardless of the finished
                // value the item carries.
                db.execSQL( "insert into download_info_slice(slice_length,server_ppos, file_name," +
                            "crc,md5,file_pos,compelete_size,pack_id ,is_finished ) values (?,?,?,?,?,?,?,?,?)",
                        new Object[] {
                            info.sliceLength, info.serverPpos,
                            info.fileName, info.crc,
                            info.md5, info.filePos,
                            info.completeSize, info.packId,
                            0
                        }
                );

                cursor = db.rawQuery( "select count(*)  from package_info where pack_id=?", new String[] { info.packId } );
                if( cursor!=null && cursor.moveToFirst() ) {
                    total = cursor.getInt( 0 );
                }
                // total is overwritten only when the count row is read, and a count of 0 creates
                // the package_info row. So the first slice of a new pack adds the package row, and
                // later slices of the same pack add only slice rows. localPath is stored in the
                // reserve_durl column, and getUnfinishedSlices reads it back into localPath.
                if (total <= 0) {
                    db.execSQL( "insert into package_info(pack_id,package_ , extension," +
                                "totalSize ,filemd5,reserve_durl ) values (?,?,?,?,?,?)",
                            new Object[] {
                                info.packId, info.packageName,
                                info.extension, info.fileLength,
                                info.fileMd5, info.localPath
                            }
                    );
                }
                // Closing the cursor on each pass keeps only one cursor open at a time; setting it
                // to null stops the finally block from closing it a second time.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } catch (Exception e) {
            // An exception ends the loop. Slices written before it stay in the table, and the
            // slices after it are not written.
            Logger.error( "DaoDownLoad", e );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 添加一个服务器
     *
     * @param servers
     */
    public static synchronized void insertServers( List<DownloadItem2> servers )
    {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            int total = -1;
            for (DownloadItem2 server : servers) {

                //Count the matching servers
                cursor = db.rawQuery( "select count(*)  from server_info where url=? and pack_id=? ",
                        new String[] { "" + server.url, server.packId }
                );
                if( cursor!=null && cursor.moveToFirst() ) {
                    total = cursor.getInt( 0 );
                }

                //Insert server
                if( total <= 0 ) {
                    // A server is added only when no row with the same url and pack_id exists. It
                    // starts with the item's in_use and a speed of 1000, and updateServerSpeed
                    // later blends measured speeds into that starting value.
                    db.execSQL( "insert into server_info(pack_id,url,in_use,speed) values (?,?,?,?)",
                            new Object[] {
                                server.packId , server.url,
                                server.inUse, 1000
                            }
                    );
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Delete slices and server's of the pack,include Package by pack_id.
     *
     * @param pakgId
     */
    public static synchronized void deletePackSlices( String pakgId )
    {
        // Removes everything stored for one pack from all three tables. The deletes run one after
        // another, so an exception in one skips the deletes after it.
        SQLiteDatabase db = getDatabase();
        try {
            //删除切片信息、服务器信息和压缩包信息
            db.delete( "download_info_slice", "pack_id=?", new String[] { pakgId } );
            db.delete( "server_info", "pack_id=?", new String[] { pakgId } );
            db.delete( "package_info", "pack_id=?", new String[] { pakgId } );
        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        }
    }

    //
    // download_info_slice table
    //

    /**
     * 检查packId查找所有的已经下载完成的切片大小
     *
     * @param pakgId
     * @return
     */
    public static synchronized int getFinishedSize( String pakgId )
    {
        SQLiteDatabase db = getDatabase();
        Cursor cur = null;
        try {
            // Sums compelete_size over finished slices only (is_finished 1). getCompletedSize, by
            // contrast, adds up every slice of the pack.
            cur = db.rawQuery( "select sum(compelete_size) from download_info_slice where pack_id=? and is_finished=1", new String[] { pakgId } );
            int finishedSize = 0;

            if( cur != null && cur.moveToFirst() ) {
                finishedSize = cur.getInt( 0 );
            }
            return finishedSize;

        } catch (Exception e) {
            Logger.error( "DaoDownLoad", e );
            // On failure this returns 0, the same value as for a pack with no finished slices.
            return 0;
        } finally {
            if ( cur != null ) {
                cur.close();
            }
        }
    }

    /**
     * 检查packId查找所有的切片中失败的数
     *
     * @param pakgId
     * @return
     */
    public static synchronized boolean hasNoFailedSlices( String pakgId )
    {
        SQLiteDatabase db = getDatabase();

        Cursor cur = null;
        try {
            // Counts the failed slices (is_finished 2) of this pack.
            cur = db.rawQuery( "select count(*) from  download_info_slice where is_finished=2 and pack_id=? ",
                    new String[] { pakgId } );
            int failedSize = 0;
            if( cur.moveToFirst() ) {
                failedSize = cur.getInt( 0 );
            }
            return failedSize == 0;
        } catch (Exception e) {
            Logger.error( "DaoDownLoad", e );
            // If the query fails, the method reports that there are no failed slices.
            return true;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 将所有的切片失败状态改成未下载
     */
    public static synchronized void resetFailedSlices()
    {
        SQLiteDatabase db = getDatabase();
        try {
            // This has no pack filter, so the failed slices of every pack become pending again and
            // getUnfinishedSlices picks them up on its next call.
            db.execSQL( "update download_info_slice  set is_finished=? where is_finished=2 ",
                    new Object[] { 0 }
            );
        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        }
    }

    /**
     * 检查packId查找所有的切片数
     *
     * @param pakgId
     * @return
     */
    public static synchronized boolean hasNoSlices( String pakgId )
    {
        SQLiteDatabase db = getDatabase();
        Cursor cur = null;
        // total starts at -1, so a failed or empty read makes the method return false; it returns
        // true only when the count actually reads 0.
        int total = -1;
        try {
            cur = db.rawQuery( "select count(*)  from download_info_slice where pack_id=? ", new String[] { pakgId } );
            if( cur.moveToFirst() ) {
                total = cur.getInt( 0 );
            }
        } catch (Exception e) {
            Logger.error( "DaoDownLoad", e );
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return total == 0;
    }

    /**
     * 更新一个切片的下载完成字节数
     *
     * @param completedSize
     * @param filename
     * @param pakgId        查询下载完成大小
     * @return
     */
    public static synchronized int updateCompletedSize( int completedSize, String filename, String pakgId )
    {
        SQLiteDatabase db = getDatabase();
        Cursor cur = null;
        try {
            // Replaces the slice's byte count instead of adding to it, so callers pass the running
            // total for that slice.
            db.execSQL( "update download_info_slice set compelete_size=? where file_name=? and pack_id=? ",
                    new Object[] { completedSize, filename, pakgId }
            );
            // Then returns the sum of compelete_size over all slices of the pack, finished or not.
            // For example, slices at 100, 250 and 0 bytes give 350.
            cur = db.rawQuery( "select sum(compelete_size) from download_info_slice where pack_id=? ", new String[] { pakgId } );
            int total = 0;

            if( cur != null && cur.moveToFirst() ) {
                total = cur.getInt( 0 );
            }

            return total;
        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
            return 0;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 更新一个切片的状态
     *
     * @param id
     * @param fileName      影碟名
     * @param pakgId        包id
     * @param is_finished   完成状态
     * @return
     */
    public static synchronized boolean updateSliceFinished( int id, String fileName, int is_finished, String pakgId )
    {
        SQLiteDatabase db = getDatabase();
        Cursor finishedCur = null;
        Cursor cur = null;

        try {
            // The update matches on file_name and _id only; pack_id is used just for the two
            // counts that follow.
            db.execSQL( "update download_info_slice set is_finished=? where file_name=? and _id=? ", new Object[] { is_finished, fileName, id } );
            int temp = 0;
            finishedCur = db.rawQuery( "select count(*) from  download_info_slice where is_finished=1 and pack_id=? ", new String[] { pakgId } );
            if( finishedCur.moveToFirst() ) {
                temp = finishedCur.getInt( 0 );
            }
            int finishedNum = temp;
            temp = -1;

            // total is counted over every slice of the pack, whatever its state.
            cur = db.rawQuery( "select count(*) from  download_info_slice where pack_id=? ", new String[] { pakgId } );
            if( cur.moveToFirst() ) {
                temp = cur.getInt( 0 );
            }

            int total = temp;

            // Returns true when every slice of the pack is finished, for example 4 of 4. The
            // counts are taken after the update, so the call that finishes the last slice is the
            // one that sees true. A pack with no slices gives 0 and 0, which also returns true.
            return finishedNum == total;

        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        } finally {
            if( finishedCur != null ) {
                finishedCur.close();
            }

            if( cur != null ) {
                cur.close();
            }
        }
        // Reached only after an exception has been logged.
        return false;
    }

    /**
     * 查询所有未完成的切片
     *
     * @param pakgId
     * @param sliceCount
     * @return
     */
    public static synchronized List<DownloadItem> getUnfinishedSlices( String pakgId, int sliceCount )
    {
        SQLiteDatabase db = getDatabase();
        List<DownloadItem> unfinishedSlices = new ArrayList<DownloadItem>();
        Cursor cursor = null;
        Cursor unCur = null;
        // sliceCount caps how many pending slices one call hands out.
        int piece = sliceCount;

        try {
            unCur = db.rawQuery( "select *  from download_info_slice where pack_id=? and is_finished=? ",
                    new String[] { pakgId, "0" }
            );
            int unSliceCount = -1;
            if( unCur != null ) {
                // getCount is the number of pending slice rows. That number chooses between
                // returning all of them and returning only the first sliceCount.
                unSliceCount = unCur.getCount();
            }

            cursor = db.rawQuery( "select *  from package_info where pack_id=? ", new String[] { pakgId } );
            int pkgRowCount = -1;
            if (cursor != null) {
                pkgRowCount = cursor.getCount();
            }

            // Nothing is returned unless the pack has both pending slices and a package_info row.
            // The package fields are read once from the first package row and copied into every
            // slice.
            if( unSliceCount > 0 && pkgRowCount > 0 ) {
                cursor.moveToFirst();

                String extension = cursor.getString( cursor.getColumnIndex( "extension" ) );
                String filemd5 = cursor.getString( cursor.getColumnIndex( "filemd5" ) );
                long totalSize = cursor.getLong( cursor.getColumnIndex( "totalSize" ) );
                String reserve_durl = cursor.getString( cursor.getColumnIndex( "reserve_durl" ) );
                String pkgName = cursor.getString( cursor.getColumnIndex( "package_" ) );

                // When there are fewer pending slices than the cap, all of them are returned; for
                // example, 3 pending with sliceCount 5 gives 3.
                if( unSliceCount < piece ) {
                    while( unCur.moveToNext() ) {
                        DownloadItem slice = new DownloadItem();
                        slice.finished = unCur.getInt( unCur.getColumnIndex( "is_finished" ) );
                        slice.sliceId = unCur.getInt( unCur.getColumnIndex( "_id" ) );
                        slice.fileName = unCur.getString( unCur.getColumnIndex( "file_name" ) );
                        slice.crc = unCur.getString( unCur.getColumnIndex( "crc" ) );
                        slice.md5 = unCur.getString( unCur.getColumnIndex( "md5" ) );
                        slice.sliceLength = unCur.getInt( unCur.getColumnIndex( "slice_length" ) );
                        slice.serverPpos = unCur.getInt( unCur.getColumnIndex( "server_ppos" ) );
                        slice.filePos = unCur.getInt( unCur.getColumnIndex( "file_pos" ) );
                        slice.completeSize = unCur.getInt( unCur.getColumnIndex( "compelete_size" ) );
                        slice.packId = unCur.getString( unCur.getColumnIndex( "pack_id" ) );
                        slice.extension = extension;
                        slice.fileMd5 = filemd5;
                        slice.fileLength = totalSize;
                        slice.localPath = reserve_durl;
                        slice.packageName = pkgName;

                        unfinishedSlices.add( slice );
                    }
                } else if( piece > 0 && piece <= unSliceCount ) {
                    // Otherwise only the first sliceCount pending rows are returned; for example,
                    // 7 pending with sliceCount 5 gives 5. A sliceCount of 0 or less reaches
                    // neither branch and returns an empty list.
                    int count = piece;
                    while( count > 0 ) {
                        // count starts no higher than the number of pending rows, so each step
                        // moves onto an existing row.
                        unCur.moveToNext();

                        DownloadItem slice = new DownloadItem();
                        slice.finished = unCur.getInt( unCur.getColumnIndex( "is_finished" ) );
                        slice.sliceId = unCur.getInt( unCur.getColumnIndex( "_id" ) );
                        slice.fileName = unCur.getString( unCur.getColumnIndex( "file_name" ) );
                        slice.crc = unCur.getString( unCur.getColumnIndex( "crc" ) );
                        slice.md5 = unCur.getString( unCur.getColumnIndex( "md5" ) );
                        slice.sliceLength = unCur.getInt( unCur.getColumnIndex( "slice_length" ) );
                        slice.serverPpos = unCur.getInt( unCur.getColumnIndex( "server_ppos" ) );
                        slice.filePos = unCur.getInt( unCur.getColumnIndex( "file_pos" ) );
                        slice.completeSize = unCur.getInt( unCur.getColumnIndex( "compelete_size" ) );
                        slice.packId = unCur.getString( unCur.getColumnIndex( "pack_id" ) );
                        slice.extension = extension;
                        slice.fileMd5 = filemd5;
                        slice.fileLength = totalSize;
                        slice.localPath = reserve_durl;
                        slice.packageName = pkgName;

                        unfinishedSlices.add( slice );

                        count--;
                    }
                }
            }
        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        } finally {
            if( unCur != null ) {
                unCur.close();
            }

            if( cursor != null ) {
                cursor.close();
            }
        }
        return unfinishedSlices;
    }

    /**
     * 查询包内所有切片的下载完成字节数之和
     *
     * @param pkgId
     * @return
     */
    public static synchronized int getCompletedSize( String pkgId )
    {
        SQLiteDatabase db = getDatabase();
        Cursor cur = null;
        try {
            // Sum of compelete_size over every slice of the pack, the same figure that
            // updateCompletedSize returns after its update.
            cur = db.rawQuery( "select sum(compelete_size) from download_info_slice where pack_id=? ", new String[] { pkgId } );
            int totalCompeteSize = 0;
            if( cur != null && cur.moveToFirst() ) {
                totalCompeteSize = cur.getInt( 0 );
            }
            return totalCompeteSize;
        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
            return 0;
        } finally {
            if( cur != null ) {
                cur.close();
            }
        }
    }

    //
    // server_info table
    //

    /**
     * 查询所有服务器并按服务器速度降序排列
     *
     * @param pkgId
     * @return
     */
    public static synchronized List<DownloadItem2> queryServers( String pkgId )
    {
        SQLiteDatabase db = getDatabase();
        Cursor cur = null;
        List<DownloadItem2> servers = new ArrayList<DownloadItem2>();

        try {
            // Sorting by speed in descending order puts the fastest server first in the returned
            // list.
            cur = db.rawQuery( "select *  from server_info where pack_id=?" + " order by speed desc ",
                    new String[] { pkgId }
            );

            if( cur != null && cur.getCount() > 0 ) {
                while( cur.moveToNext() ) {
                    DownloadItem2 server = new DownloadItem2();
                    server.url = cur.getString( cur.getColumnIndex( "url" ) );
                    server.packId = cur.getString( cur.getColumnIndex( "pack_id" ) );
                    server.inUse = cur.getInt( cur.getColumnIndex( "in_use" ) );
                    // Only servers with in_use 0 or 1 are returned. A server whose count
                    // addServerUsage has raised to 2 or more is left out, and so is any negative
                    // count.
                    if( server.inUse < 2 &&
                            server.inUse >= 0 ) {
                        servers.add( server );
                    }
                }
            }
        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        } finally {
            if( cur != null ) {
                cur.close();
            }
        }
        return servers;
    }

    /**
     * 所有服务器的使用数都置0
     */
    public static synchronized void resetServerUsage()
    {
        SQLiteDatabase db = getDatabase();
        int val = 0;
        try {
            // This has no where clause, so the usage count of every server of every pack is set to
            // 0.
            db.execSQL( "update server_info  set in_use=? ", new Object[] { val } );
        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        }
    }

    /**
     * 增加或减少一个服务器使用数,服务器不存在时置0
     *
     * @param offset +1,-1
     * @param url
     * @param pkgId
     */
    public static synchronized void addServerUsage( int offset, String url, String pkgId )
    {
        SQLiteDatabase db = getDatabase();
        Cursor cur = null;
        try {
            cur = db.rawQuery( "select *  from server_info where pack_id=? and url=? ",
                    new String[] { pkgId, url }
            );
            int inUse = 0;

            // The new count is the stored in_use plus offset; for example, 1 with an offset of -1
            // gives 0. With no matching row, inUse stays 0 and the update below changes no rows.
            if( cur != null && cur.getCount() > 0 && cur.moveToNext() ) {
                inUse = cur.getInt( cur.getColumnIndex( "in_use" ) ) + offset;
            }

            db.execSQL( "update server_info  set in_use=?  where url=? and pack_id=? ",
                    new Object[]{ inUse, url, pkgId }
            );
        }catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        }finally {
            if( cur != null ) {
                cur.close();
            }
        }
    }

    /**
     * 更新一个服务器速度
     *
     * @param newSpeed
     * @param url
     * @param pkgId
     */
    public static synchronized void updateServerSpeed( int newSpeed, String url, String pkgId )
    {
        SQLiteDatabase db =getDatabase();
        Cursor cur = null;
        try {
            cur = db.rawQuery( "select *  from server_info where pack_id=? and url=? ", new String[] { pkgId, url } );
            int speed = 0;
            if( cur != null && cur.getCount() > 0 && cur.moveToNext() ) {
                speed = cur.getInt( cur.getColumnIndex( "speed" ) );
            }
            //原速度权值2/3,新速度权值1/3
            speed = ( speed * 2 / 3 + newSpeed / 3 );
            // Keeps two thirds of the old speed and adds one third of the new, using integer
            // division: old 1000 and new 400 give 666 + 133 = 799. With no matching row, the old
            // speed counts as 0 and the update changes nothing.
            db.execSQL( "update server_info  set speed=?  where url=? and pack_id=? ",
                    new Object[] { speed, url, pkgId }
            );
        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        } finally {
            if( cur != null ) {
                cur.close();
            }
        }
    }

    //
    // package_info table
    //

    /**
     * 获取压缩包的大小
     *
     * @param pkgId
     * @return
     */
    public static synchronized long getTotalSize( String pkgId )
    {
        SQLiteDatabase db = getDatabase();
        Cursor cur = null;
        try {
            cur = db.rawQuery( "select totalSize from package_info where pack_id=? ", new String[] { pkgId } );
            long totalSize = 0L;

            if( cur != null && cur.moveToFirst() ) {
                // Returns the size that insertSlices stored from the slice's fileLength. It
                // returns 0 when the pack has no package_info row or the query fails.
                totalSize = cur.getLong( cur.getColumnIndex( "totalSize" ) );
            }

            return totalSize;

        } catch( Exception e ) {
            Logger.error( "DaoDownLoad", e );
            return 0L;
        } finally {
            if( cur != null ) {
                cur.close();
            }
        }
    }


    /**
     * 关闭数据库.
     */
    public static synchronized void closeDatabase()
    {
        try {
            if ( db != null ) {
                db.close();
            }
        } catch ( Exception e ) {
            Logger.error( "DaoDownLoad", e );
        }

        // db is cleared even when close throws, so the next getDatabase call always opens a fresh
        // connection.
        db = null;
    }
    
    /**
     * Not synchronized itself; the synchronized methods here call it while holding the class lock.
     * It opens download.db through DatabaseHolder when there is no connection yet or the previous
     * one has been closed.
     */
    public static SQLiteDatabase getDatabase()
    {
        if( db == null || !db.isOpen() ) {
            db = DatabaseHolder.openDatabase( "download.db" );
        }

        return db;
    }
}
