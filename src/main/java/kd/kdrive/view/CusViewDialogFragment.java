/*
 * Shows an AlertDialog whose body is a caller-supplied View, with a title, a positive button and a
 * cancel button. newInstance stores every input in plain fields and not in the arguments Bundle,
 * so only the instance it returns can build the dialog. onCreateDialog reads those fields when the
 * fragment is shown.
 */
package kd.kdrive.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import kd.kdrive.R;

/**
 * 自定义View的对话框
 */

public class CusViewDialogFragment extends DialogFragment {

    private static final String TAG = "CusViewDialogFragment";
    private DialogInterface.OnClickListener positiveOnClick;
    private DialogInterface.OnClickListener negativeOnClick;

    private View cusView;
    private String title;
    /**
     * A string resource id, not literal text; it becomes the label of the positive button.
     */
    private int text;

    /**
     * The listeners and the view are held only by this instance, so they are lost when the system
     * recreates the fragment; onCreate handles that case.
     */
    public static CusViewDialogFragment newInstance(View cusView, String title, int text, DialogInterface.OnClickListener positiveOnClick, DialogInterface.OnClickListener negativeOnClick) {
        CusViewDialogFragment cusViewDialogFragment = new CusViewDialogFragment();
        cusViewDialogFragment.positiveOnClick = positiveOnClick;
        cusViewDialogFragment.negativeOnClick = negativeOnClick;
        cusViewDialogFragment.cusView = cusView;
        cusViewDialogFragment.title = title;
        cusViewDialogFragment.text = text;
        return cusViewDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (a rotation, a restored process) without what newInstance gave it:
        // it closes instead of showing.
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is non-null only after the fragment is attached, which is the case once
        // the framework calls this method.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setView(cusView)
                .setPositiveButton(text, positiveOnClick)
                .setNegativeButton(R.string.cancel, negativeOnClick);
        return builder.create();
    }
}
