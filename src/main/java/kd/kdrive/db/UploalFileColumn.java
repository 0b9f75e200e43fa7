/*
 * Collects the names one upload-file table shares: its provider authority, table name, content
 * URI, MIME type for row sets and column names. Implementing BaseColumns adds the standard _ID and
 * _COUNT names. The private constructor blocks instances, so these are used only as static
 * constants.
 */
package kd.kdrive.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class UploalFileColumn implements BaseColumns {
    /**
     * 一些表的基础信息。
     */
    public static final String AUTHORITY = "kd.kdrive.provider"; //主机名

    public static final String TABLE_NAME = "uploadfile"; //表名

    public static final String SCHEME = "content://"; //协议部分

    public static final String PATH_TABLE = "/uploadfile"; //路径部分

    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_TABLE); //Uri定义


    /**
     * MIME类型
     */
//数据类型集合的MIME类型字符串则应该以vnd.android.cursor.dir/开头
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.kdrive.uploadfile";

    /**
     * 列名定义
     */
    public static final String COLUMN_NAME_FILEID = "fileid";

    public static final String COLUMN_NAME_PATH = "path";
    public static final String COLUMN_NAME_FILENAME = "name";
    public static final String COLUMN_NAME_CTIME = "ctime";
    public static final String COLUMN_NAME_MTIME = "mtime";
    public static final String COLUMN_NAME_SIZE = "size";
    public static final String COLUMN_NAME_EXT = "ext";//后缀
    public static final String COLUMN_NAME_ICON = "icon";//缩略图

    private UploalFileColumn() {
    }
}
