/*
 * Keeps upload records in the uploadfile table through the ContentResolver, using the state column
 * to tell uploads in progress (1) from finished ones (0). insertUploadingFile adds a row carrying
 * the caller's state. The uploading queries find rows by state, or by path plus state.
 * updateUplaodFile rewrites a row matched by path and mtime with the file id, a new ctime and the
 * new state, and deleteUploadingFile removes an in-progress row. The two saveUploadFile overloads
 * and getListOftheUploadedFile write and read rows without touching state. Each method opens and
 * closes its own cursor, so the Context is the only shared state.
 */
package kd.kdrive.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import kd.kdrive.db.UploadFileColumn;
import kd.kdrive.enity.BaseFileEnity;
import kd.kdrive.enity.FileEnity;
import kd.kdrive.enity.UploadInfo;
import kd.kdrive.util.TimeUtil;

/**
 * 描述：已上传文件
 */

public class UploadFileDao {

    private static final String TAG = "UploadFileDao";
    private Context mContext;

    public UploadFileDao(Context context) {
        mContext = context;
    }

    /**
     * 保存已上传文件
     */
    public Boolean saveUploadFile(FileEnity fileEnity) {

        // This overload stores the path but no file id, and stamps ctime with
        // TimeUtil.getNowDate().
        ContentValues values = new ContentValues();
        values.put(UploadFileColumn.COLUMN_NAME_FILENAME, fileEnity.getName());
        values.put(UploadFileColumn.COLUMN_NAME_MTIME, fileEnity.getMtime());
        values.put(UploadFileColumn.COLUMN_NAME_CTIME, TimeUtil.getNowDate());
        values.put(UploadFileColumn.COLUMN_NAME_PATH, fileEnity.getPath());
        values.put(UploadFileColumn.COLUMN_NAME_EXT, fileEnity.getExt());
        values.put(UploadFileColumn.COLUMN_NAME_SIZE, fileEnity.getSize());

        Uri uri = mContext.getContentResolver().insert(UploadFileColumn.CONTENT_URI, values);
        // insert returns null when no row was added; that is reported as false.
        if (uri == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads every row regardless of state. Positions 1, 3, 5, 6 and 7 hold name, mtime, path, ext
     * and size in UploadFileColumn's declared order, and fileid and ctime are not read.
     */
    public ArrayList<FileEnity> getListOftheUploadedFile() {
        Cursor cursor = mContext.getContentResolver().query(UploadFileColumn.CONTENT_URI, null, null, null, null);
        ArrayList<FileEnity> fileList = new ArrayList<>();
        FileEnity fileEnity = null;
        while (cursor.moveToNext()) {
            fileEnity = new FileEnity();
            fileEnity.setName(cursor.getString(1));
            fileEnity.setMtime(cursor.getString(3));
            fileEnity.setPath(cursor.getString(5));
            fileEnity.setExt(cursor.getString(6));
            fileEnity.setSize(cursor.getLong(7));
            fileList.add(fileEnity);
        }
        cursor.close();
        return fileList;
    }

    /**
     * 保存已上传的文件
     */
    public Boolean saveUploadFile(BaseFileEnity fileEnity) {

        // Unlike the FileEnity overload, this one stores the file id but no path, and stamps ctime
        // with TimeUtil.getNowTime().
        ContentValues values = new ContentValues();
        values.put(UploadFileColumn.COLUMN_NAME_FILENAME, fileEnity.getName());
        values.put(UploadFileColumn.COLUMN_NAME_FILEID, fileEnity.getFile_id());
        values.put(UploadFileColumn.COLUMN_NAME_MTIME, fileEnity.getMtime());
        values.put(UploadFileColumn.COLUMN_NAME_CTIME, TimeUtil.getNowTime());
        values.put(UploadFileColumn.COLUMN_NAME_EXT, fileEnity.getExt());
        values.put(UploadFileColumn.COLUMN_NAME_SIZE, fileEnity.getSize());

        Uri uri = mContext.getContentResolver().insert(UploadFileColumn.CONTENT_URI, values);
        if (uri == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 上传文件添加至数据表
     */
    public Boolean insertUploadingFile(UploadInfo info) {
        // No file id or ctime is written yet. The state comes from the caller, and
        // updateUplaodFile later finds this row by path and mtime.
        ContentValues values = new ContentValues();
        values.put(UploadFileColumn.COLUMN_NAME_FILENAME, info.getName());
        values.put(UploadFileColumn.COLUMN_NAME_STATE, info.getState());
        values.put(UploadFileColumn.COLUMN_NAME_PATH, info.getPath());
        values.put(UploadFileColumn.COLUMN_NAME_MTIME, info.getMtime());
        values.put(UploadFileColumn.COLUMN_NAME_EXT, info.getExt());
        values.put(UploadFileColumn.COLUMN_NAME_SIZE, info.getSize());

        Uri uri = mContext.getContentResolver().insert(UploadFileColumn.CONTENT_URI, values);
        if (uri == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取正在上传的文件（state = 1）
     */
    public ArrayList<UploadInfo> getListOfTheUploadingFile() {
        // State 1 marks an upload in progress; the argument is passed as the string "1" because
        // selection arguments bind as strings.
        Cursor cursor = mContext.getContentResolver().query(UploadFileColumn.CONTENT_URI, null, "state = ?", new String[]{String.valueOf(1)}, null);
        ArrayList<UploadInfo> fileList = new ArrayList<>();
        UploadInfo info = null;
        // A null cursor yields an empty list rather than an exception.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                info = new UploadInfo();
                info.setName(cursor.getString(1));
                // mtime, file id and ctime are not read here, so those fields stay unset in each
                // returned UploadInfo.
                info.setPath(cursor.getString(5));
                info.setState(cursor.getInt(8));
                info.setExt(cursor.getString(6));
                info.setSize(cursor.getLong(7));
                fileList.add(info);
            }
            cursor.close();
        }
        return fileList;
    }

    /**
     * 更新上传完成文件
     */
    public Boolean updateUplaodFile(UploadInfo info) {
        ContentValues values = new ContentValues();
        values.put(UploadFileColumn.COLUMN_NAME_FILENAME, info.getName());
        values.put(UploadFileColumn.COLUMN_NAME_FILEID, info.getFile_id());
        values.put(UploadFileColumn.COLUMN_NAME_MTIME, info.getMtime());
        values.put(UploadFileColumn.COLUMN_NAME_CTIME, TimeUtil.getNowTime());
        values.put(UploadFileColumn.COLUMN_NAME_EXT, info.getExt());
        values.put(UploadFileColumn.COLUMN_NAME_SIZE, info.getSize());
        values.put(UploadFileColumn.COLUMN_NAME_PATH, info.getPath());
        values.put(UploadFileColumn.COLUMN_NAME_STATE, info.getState());

        // The row is found by path and mtime, so both must equal what insertUploadingFile stored.
        // Every listed field is rewritten, and zero matched rows gives false.
        int mRowsUpdated = mContext.getContentResolver().update(UploadFileColumn.CONTENT_URI, values, "path = ?AND mtime = ?", new String[]{info.getPath(), info.getMtime()});

        return mRowsUpdated > 0 ? true : false;

    }


    /**
     * 获取已上传的文件（state = 0）
     */
    public ArrayList<UploadInfo> getListOfTheUploadedFile() {
        // State 0 marks a finished upload. Every column from position 1 to 7 is copied, leaving
        // out state.
        Cursor cursor = mContext.getContentResolver().query(UploadFileColumn.CONTENT_URI, null, "state = ?", new String[]{String.valueOf(0)}, null);
        ArrayList<UploadInfo> fileList = new ArrayList<>();
        UploadInfo info = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                info = new UploadInfo();
                info.setName(cursor.getString(1));
                info.setFile_id(cursor.getString(2));
                info.setMtime(cursor.getString(3));
                info.setCtime(cursor.getString(4));
                info.setPath(cursor.getString(5));
                info.setExt(cursor.getString(6));
                info.setSize(cursor.getLong(7));
                fileList.add(info);
            }
            cursor.close();
        }
        return fileList;
    }


    /**
     * 根据路径删除正在上传文件
     */
    public Boolean deleteUploadingFile(String path) {
        // Only rows still in state 1 are removed, so a finished row with the same path is left in
        // place.
        int mRowsUpdated = mContext.getContentResolver().delete(UploadFileColumn.CONTENT_URI, "path = ?AND state = ?", new String[]{path, String.valueOf(1)});
        return mRowsUpdated > 0 ? true : false;
    }


    /**
     * 判断该文件是否正在上传中
     *
     * @param path 文件路径
     */
    public Boolean hasUploadingFile(String path) {
        int count = 0;
        Cursor cursor = mContext.getContentResolver().query(UploadFileColumn.CONTENT_URI, null, "path = ?AND state = ?", new String[]{path, String.valueOf(1)}, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        // True only when exactly one in-progress row has this path. No row, two or more rows, or a
        // null cursor all give false.
        return count == 1 ? true : false;
    }

    /**
     * 根据路径获取正在上传文件
     */
    public UploadInfo getUploadingFile(String path) {
        // A new UploadInfo is returned even with no match, so callers get unset fields rather than
        // null.
        UploadInfo info = new UploadInfo();
        Cursor cursor = mContext.getContentResolver().query(UploadFileColumn.CONTENT_URI, null, "path = ?AND state = ?", new String[]{path, String.valueOf(1)}, null);
        if (cursor != null) {
            // Each matching row overwrites the same object, so with several rows the last one
            // listed wins.
            while (cursor.moveToNext()) {
                info.setName(cursor.getString(1));
                info.setFile_id(cursor.getString(2));
                info.setMtime(cursor.getString(3));
                info.setCtime(cursor.getString(4));
                info.setPath(cursor.getString(5));
                info.setExt(cursor.getString(6));
                info.setSize(cursor.getLong(7));
            }
            cursor.close();
        }
        return info;
    }

    /**
     * 根据路径获取已上传文件详情
     */
    public UploadInfo getUploadedFile(String path) {
        // Same lookup as getUploadingFile but for state 0: the result is never null, and the last
        // matching row wins.
        UploadInfo info = new UploadInfo();
        Cursor cursor = mContext.getContentResolver().query(UploadFileColumn.CONTENT_URI, null, "path = ?AND state = ?", new String[]{path, String.valueOf(0)}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                info.setName(cursor.getString(1));
                info.setFile_id(cursor.getString(2));
                info.setMtime(cursor.getString(3));
                info.setCtime(cursor.getString(4));
                info.setPath(cursor.getString(5));
                info.setExt(cursor.getString(6));
                info.setSize(cursor.getLong(7));
            }
            cursor.close();
        }
        return info;
    }
}
