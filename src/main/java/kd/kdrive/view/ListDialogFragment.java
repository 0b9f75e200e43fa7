/*
 * Shows a titled single-choice list of strings in an AlertDialog, with a cancel button. The title
 * goes into the arguments Bundle, while the list and click listener are plain fields set by
 * newInstance. This means only the instance that newInstance returns has everything it needs.
 */
package kd.kdrive.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import java.util.List;

import kd.kdrive.R;

/**
 * 列表的对话框
 */

public class ListDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener mOnClickListener;

    private List<String> mList;

    /**
     * @param pList 数据
     * @return 对话框
     */
    public static ListDialogFragment newInstance(String pTitile, List<String> pList, DialogInterface.OnClickListener pClickListener) {
        ListDialogFragment listFragment = new ListDialogFragment();
        listFragment.mList = pList;
        listFragment.mOnClickListener = pClickListener;
        Bundle bundle = new Bundle();
        // The argument key is spelled "titile" and onCreateDialog reads it back with that exact
        // spelling.
        bundle.putString("titile", pTitile);
        listFragment.setArguments(bundle);
        return listFragment;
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

        // Row i of the adapter is mList element i, so the index the listener receives maps
        // straight back into the caller's list.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_simple_list_center, mList);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString("titile"))
                .setSingleChoiceItems(arrayAdapter, -1, mOnClickListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Empty on purpose: the negative button closes the dialog by itself and needs
                    // no other action.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder.create();
    }
}
