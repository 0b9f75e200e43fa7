package com.ipaulpro.afilechooser.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.ipaulpro.afilechooser.R;

import java.util.List;

@SuppressLint("NewApi")
public class ListDialogFragment extends DialogFragment{

	private List<String> mList;
	private DialogInterface.OnClickListener mOnClickListener;
	
	/**
	 * The title travels in the arguments bundle, but the list and the click listener are held only
	 * in fields and are not part of the arguments.
	 */
	public static ListDialogFragment newInstance(String pTitile , List<String> pList, DialogInterface.OnClickListener pClickListener ){
		
		ListDialogFragment listFragment = new ListDialogFragment();
		listFragment.mList = pList;
		listFragment.mOnClickListener = pClickListener;
		Bundle bundle = new Bundle();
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
		// Use the Builder class for convenient dialog construction
		
		ArrayAdapter<String> arrayAdapter =new ArrayAdapter<String>(getActivity(), R.layout.item_simple_list_center , mList);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// The title key must match the "titile" key written in newInstance. Checked item -1
		// preselects no row. A tap on a row goes straight to mOnClickListener with the row's
		// index.
		builder
		.setTitle(getArguments().getString("titile"))
				.setSingleChoiceItems(arrayAdapter, -1, mOnClickListener)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					// Empty on purpose: an AlertDialog button dismisses the dialog by itself.
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
					}
				});
		// Create the AlertDialog object and return it
		return builder.create();
	}

}
