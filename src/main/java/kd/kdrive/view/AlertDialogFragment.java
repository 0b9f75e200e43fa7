/*
 * Shows a two-button confirmation dialog whose title, message and button listeners are given to
 * newInstance and kept in plain fields, not in fragment arguments. onCreateDialog reads those
 * fields once to build an AlertDialog with fixed confirm and cancel labels.
 */
package kd.kdrive.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import kd.kdrive.R;

/**
 * 确认对话框
 */
public class AlertDialogFragment extends DialogFragment {
    Context context;
    /**
     * Title and message are string resource ids, passed straight to the builder rather than held
     * as text.
     */
    int title;
    int message;
    DialogInterface.OnClickListener positiveOnClickListener;
    DialogInterface.OnClickListener negativeOnClickListener;

    public static AlertDialogFragment newInstance(Context context, int title, int message, DialogInterface.OnClickListener positiveOnClickListener, DialogInterface.OnClickListener negativeOnClickListener) {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.context = context;
        alertDialogFragment.title = title;
        alertDialogFragment.message = message;
        alertDialogFragment.positiveOnClickListener = positiveOnClickListener;
        alertDialogFragment.negativeOnClickListener = negativeOnClickListener;
        return alertDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (a rotation, a restored process) without what newInstance gave it:
        // it closes instead of showing.
        if (savedInstanceState != null) {
            // Turning off showsDialog first keeps the fragment from building a dialog out of the
            // unset fields.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder relies on the stored context, so a usable dialog needs a fragment made
        // through newInstance.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.comfirm, positiveOnClickListener)
                .setNegativeButton(R.string.cancel, negativeOnClickListener);
        return builder.create();
    }
}
