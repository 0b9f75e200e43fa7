/*
 * Runs only BaseActivity's onCreate, setting no layout or views of its own.
 */
package kd.kdrive.ui;

import android.os.Bundle;

import kd.kdrive.ui.base.BaseActivity;

public class ContactsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
