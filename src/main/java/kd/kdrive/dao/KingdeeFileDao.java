/*
 * Holds a Context like the other DAOs, but its one save method ignores its list and returns false
 * without touching any table.
 */
package kd.kdrive.dao;

import android.content.Context;

import java.util.ArrayList;

import kd.kdrive.enity.FileEnity;

/**
 * 描述：共享文件Dao
 */

public class KingdeeFileDao {

    private static final String TAG = "KingdeeFileDao";
    private Context context;

    public KingdeeFileDao(Context context) {
        this.context = context;
    }

    /**
     * 保存共享云文件（未实现，始终返回 false）
     */
    public Boolean saveKingdeeFile(ArrayList<FileEnity> fileEnity) {
        return false;
    }
}
