/*
 * A static helper that shows a titled AlertDialog listing the strings in items and passes the
 * tapped index to the OnAlertSelectId callback.
 */
package kd.kdrive.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * 带标题的列表选择对话框。
 */
public class MMAlert {

	public interface OnAlertSelectId {
		/** whichButton 是被点的条目下标 */
		void onClick(int whichButton);
	}

	/**
	 * 显示 items 列表；点中一项时回调它的下标，取消（返回键、点外面）时不回调。
	 */
	public static void showListAlert(Context context, int titleRes,
			ArrayList<String> items, final OnAlertSelectId listener) {
		new AlertDialog.Builder(context)
				.setTitle(titleRes)
				.setItems(items.toArray(new String[items.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A null listener is allowed, and the tap still closes the dialog.
								if (listener != null) {
									listener.onClick(which);
								}
							}
						}).show();
	}
}
