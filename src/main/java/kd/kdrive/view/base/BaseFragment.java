/*
 * Gives the app's fragments shortcuts for launching activities with optional extras, showing short
 * toasts and driving UIHelper's progress bar; each launch path builds its Intent through one
 * private helper.
 */
package kd.kdrive.view.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import kd.kdrive.util.UIHelper;

/**
 * Base of the app's support fragments.
 */
public class BaseFragment extends Fragment {

	protected void openActivity(Context context, Class<?> pClass) {
		openActivity(context, pClass, null);
	}

	protected void openActivity(Context context, Class<?> pClass, Bundle pBundle) {
		context.startActivity(intent(context, pClass, pBundle));
	}

	/**
	 * The result comes back to this fragment's onActivityResult.
	 */
	protected void openActivityForResult(Context context, Class<?> pClass, Bundle pBundle, int requestCode) {
		startActivityForResult(intent(context, pClass, pBundle), requestCode);
	}

	private static Intent intent(Context context, Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(context, pClass);
		// A null bundle leaves the intent with only its explicit target class.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		return intent;
	}

	protected void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showProgressBar(Context context, int resId) {
		UIHelper.showProgressBar(context, resId);
	}

	/**
	 * hideProgressBar takes no handle, so it closes whichever bar UIHelper is showing, whoever
	 * opened it.
	 */
	protected void hideProgressBar() {
		UIHelper.hideProgressBar();
	}
}
