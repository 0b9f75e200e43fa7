/*
 * Contract constants for the kingdeefile table: its column names and a content URI under the same
 * provider authority as the other tables. Implementing BaseColumns adds the _ID and _COUNT names,
 * and the private constructor keeps the class from being instantiated.
 */
package kd.kdrive.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 描述：共享文件
 */

public class KingdeeFileColumn implements BaseColumns {
    private KingdeeFileColumn() {
    }

    public static final String AUTHORITY = "kd.kdrive.provider";
    public static final String TABLE_NAME = "kingdeefile";
    public static final String COLUMN_NAME_FILENAME = "name";
    public static final String COLUMN_NAME_DIR = "dir";
    public static final String COLUMN_NAME_FOLDER = "folder";
    public static final String COLUMN_NAME_FILEID = "fileid";
    public static final String COLUMN_NAME_MTIME = "mtime";
    public static final String COLUMN_NAME_SKY = "skey";
    public static final String COLUMN_NAME_PATH = "path";
    public static final String COLUMN_NAME_EXT = "ext";
    public static final String COLUMN_NAME_SIZE = "size";
    public static final String PATH_TABLE = "/kingdeefile";
    public static final String SCHEME = "content://";
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TABLE);
    /**
     * MIME type for a set of rows, as the vnd.android.cursor.dir prefix marks.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.kdrive.kingdeefile";
}
