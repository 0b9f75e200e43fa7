/*
 * Contract for the uploadfile table used by UploadFileDao: its column names, content URI and
 * directory MIME type, with _ID from BaseColumns.
 */
package kd.kdrive.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 描述：已上传文件
 */

public class UploadFileColumn implements BaseColumns {
    private UploadFileColumn() {
    }

    public static final String AUTHORITY = "kd.kdrive.provider";
    public static final String TABLE_NAME = "uploadfile";
    public static final String COLUMN_NAME_FILENAME = "name";   // 文件名字
    public static final String COLUMN_NAME_FILEID = "fileid";   // 文件id
    public static final String COLUMN_NAME_MTIME = "mtime";     // 更新时间
    public static final String COLUMN_NAME_CTIME = "ctime";     // 创建时间
    public static final String COLUMN_NAME_PATH = "path";       // 文件路径
    public static final String COLUMN_NAME_EXT = "ext";         // 文件扩展名
    public static final String COLUMN_NAME_SIZE = "size";       // 文件大小
    /**
     * UploadFileDao treats 1 as an upload in progress and 0 as a finished upload.
     */
    public static final String COLUMN_NAME_STATE = "state";     // 文件上传过程状态
    public static final String PATH_TABLE = "/uploadfile";
    public static final String SCHEME = "content://";
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TABLE);
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.kdrive.uploadfile";
}
