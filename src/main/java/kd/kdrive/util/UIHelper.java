/*
 * UI helpers that stop a pull-to-refresh list, find a view inside a menu item's action view, and
 * show or hide a single app-wide spinner dialog.
 */
package kd.kdrive.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * @title: 有运行耗时的地方包含进度条显示
 */
public class UIHelper {
    private UIHelper() {
    }

    /**
     * 刷新完成
     *
     * @param mPullRefreshListView 刷新的listView控件
     */
    public static void refreshComplete(PullToRefreshListView mPullRefreshListView) {
        // Calls onRefreshComplete only while a refresh is in progress.
        if (mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.onRefreshComplete();
        }
    }

    /**
     * The item must have an action view.
     */
    public static View findViewByItem(Menu menu, int itemId, int id) {
        MenuItem item = menu.findItem(itemId);

        View view = MenuItemCompat.getActionView(item).findViewById(id);

        return view;

    }

    /**
     * Static, so only the most recently shown dialog is tracked; showing a second one replaces the
     * reference, and hideProgressBar then dismisses only the newest.
     */
    private static ProgressDialog progressDialog;

    /**
     * 显示加载条
     */
    public static void showProgressBar(Context context, int res) {

        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getString(res));
        progressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public static void hideProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }
}
