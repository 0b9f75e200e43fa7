/*
 * Stores and reads downloaded-file records in the localfile table through the ContentResolver,
 * keyed by fileid. saveDownloadedFile writes one row, getFilePath and deleteFile act on rows by
 * fileid, getListOfTheDownloadFile reads every row back and deleteAllFiles clears the table. Each
 * method opens and closes its own cursor, so only the Context is shared.
 */
package kd.kdrive.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import kd.kdrive.db.OfflineFileColumn;
import kd.kdrive.enity.FileEnity;

/**
 * 描述：已下载文件
 */

public class LocalFileDao {

    private static final String TAG = "LocalFileDao";
    private Context mContext;

    public LocalFileDao(Context context) {
        mContext = context;
    }

    /**
     * 保存已下载文件
     */
    public Boolean saveDownloadedFile(FileEnity fileEnity) {

        // Each key is an OfflineFileColumn column name, and the put order matches the positions
        // getListOfTheDownloadFile reads back.
        ContentValues values = new ContentValues();
        values.put(OfflineFileColumn.COLUMN_NAME_FILENAME, fileEnity.getName());
        values.put(OfflineFileColumn.COLUMN_NAME_FILEID, fileEnity.getFile_id());
        values.put(OfflineFileColumn.COLUMN_NAME_MTIME, fileEnity.getMtime());
        values.put(OfflineFileColumn.COLUMN_NAME_PATH, fileEnity.getPath());
        values.put(OfflineFileColumn.COLUMN_NAME_EXT, fileEnity.getExt());
        values.put(OfflineFileColumn.COLUMN_NAME_SIZE, fileEnity.getSize());
        values.put(OfflineFileColumn.COLUMN_NAME_ICON, fileEnity.getIcon());
        Uri uri = mContext.getContentResolver().insert(OfflineFileColumn.CONTENT_URI, values);
        // insert returns null when the provider adds no row, which is reported as false.
        if (uri == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取文件存储路径（取第一条匹配记录）
     */
    public String getFilePath(String fileid) {
        Cursor cursor = mContext.getContentResolver().query(OfflineFileColumn.CONTENT_URI, new String[]{OfflineFileColumn.COLUMN_NAME_PATH}, "fileid = ?", new String[]{fileid}, null);
        // Only the first matching row is read. With no match the result is null, and duplicate
        // rows for one fileid give whichever the provider lists first.
        String path = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return path;
    }

    /**
     * 删除已下载文件
     *
     * @param fid 文件id
     */
    public Boolean deleteFile(String fid) {
        int count = mContext.getContentResolver().delete(OfflineFileColumn.CONTENT_URI, "fileid = ?", new String[]{fid});
        // True when at least one row with this fileid was removed; an id with no row gives false.
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取已下载文件列表
     */
    public ArrayList<FileEnity> getListOfTheDownloadFile() {

        Cursor cursor = mContext.getContentResolver().query(OfflineFileColumn.CONTENT_URI, null, null, null, null);
        ArrayList<FileEnity> fileList = new ArrayList<>();
        FileEnity fileEnity = null;

        while (cursor.moveToNext()) {
            fileEnity = new FileEnity();
            // Columns are read by position from 1, so the table must keep name, fileid, mtime,
            // path, ext, size and icon at positions 1 to 7 in that order.
            fileEnity.setName(cursor.getString(1));
            fileEnity.setFile_id(cursor.getString(2));
            fileEnity.setMtime(cursor.getString(3));
            fileEnity.setPath(cursor.getString(4));
            fileEnity.setExt(cursor.getString(5));
            fileEnity.setSize(cursor.getLong(6));
            // A null or non-numeric icon value makes Integer.parseInt throw NumberFormatException,
            // which ends the whole listing.
            fileEnity.setIcon(Integer.parseInt(cursor.getString(7)));
            fileList.add(fileEnity);
        }
        cursor.close();
        return fileList;
    }

    /**
     * 删除所有下载文件
     */
    public Boolean deleteAllFiles() {
        int count = mContext.getContentResolver().delete(OfflineFileColumn.CONTENT_URI, null, null);
        // An already empty table gives false even though nothing is left in it.
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

}
