/*
 * Contract for the localfile table that LocalFileDao reads and writes: its column names and
 * content URI under authority kd.kdrive.provider, with _ID from BaseColumns.
 */
package kd.kdrive.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 描述：离线存储文件
 */

public class OfflineFileColumn implements BaseColumns {
    private OfflineFileColumn() {}

    public static final String AUTHORITY = "kd.kdrive.provider";
    public static final String TABLE_NAME = "localfile";
    public static final String COLUMN_NAME_FILENAME = "name";
    public static final String COLUMN_NAME_FILEID = "fileid";
    public static final String COLUMN_NAME_MTIME = "mtime";
    public static final String COLUMN_NAME_PATH = "path";
    public static final String COLUMN_NAME_EXT = "ext";
    public static final String COLUMN_NAME_SIZE = "size";
    public static final String COLUMN_NAME_ICON = "icon";
    public static final String PATH_TABLE = "/localfile";
    public static final String SCHEME = "content://";
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TABLE);
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.kdrive.localfile";
}
