/*
 * onCreate reads the address-book id from the arguments and the saved token, sets up the action
 * bar and registers a local receiver; each onCreateView builds the list, search box and side bar,
 * shows the progress bar and sends the first request. Every request, whether first load,
 * pull-to-refresh or broadcast, ends in GetContactsHttpListener, which parses the "contacts" array
 * with Gson and hands it to initAdapter. initAdapter sorts the list and replaces the adapter, so
 * clicks, the side bar and the search box all read the current adapter rather than contactsList.
 */
package kd.kdrive.view.contacts;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kd.kdrive.R;
import kd.kdrive.adapter.ContactsAdapter;
import kd.kdrive.enity.ContactsEnity;
import kd.kdrive.http.GetContactsRequest;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.contacts.ContactsDetailActivity;
import kd.kdrive.ui.contacts.ContactsEditActivity;
import kd.kdrive.util.QuickSortUtil;
import kd.kdrive.util.UIHelper;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.widget.SideBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录中的联系人: sorted by pinyin, with a search box and a letter index. A row opens the
 * contact's details; the action bar item creates a contact in this address book. The list reloads
 * when a contact is saved or deleted.
 */
public class ContactsFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private static final String TAG = "ContactsFragment";

	private String addrbook_id;
	private String mToken;
	private ActionBar actionBar;

	private PullToRefreshListView mPullRefreshListView;
	private ListView contactsListView;
	private EditText edit_search;
	private SideBar sideBar;
	private TextView text_dialog;

	private ArrayList<ContactsEnity> contactsList = new ArrayList<ContactsEnity>();
	private ContactsAdapter contactsAdapter;

	private HttpRequestHandler getContactsHandler;
	/**
	 * The progress dialog is shared app-wide, so it is hidden only if this screen showed it.
	 */
	private boolean showingProgress;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Arguments are kept when the system re-creates the fragment, so the id travels in the bundle.
	 */
	public static ContactsFragment newInstance(String addrbook_id) {
		ContactsFragment contactsFragment = new ContactsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("addrbook_id", addrbook_id);
		contactsFragment.setArguments(bundle);
		return contactsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// A fragment built without newInstance has no arguments and fails here.
		addrbook_id = getArguments().getString("addrbook_id");
		// The token is read once; a later change reaches this screen only when it is created
		// again.
		mToken = SettingUtil.getToken();

		// The host activity's theme must supply an action bar, since getActionBar returns null
		// otherwise.
		actionBar = getActivity().getActionBar();
		actionBar.setTitle(R.string.contacts_title);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.style_icon_back);

		getContactsHandler = new HttpRequestHandler();
		getContactsHandler.setOnHttpReuqestListener(new GetContactsHttpListener());

		// Paired with onDestroy, so a broadcast sent while the view is rebuilt is not lost.
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		// These action strings must match the sender's exactly, spelling included.
		intentFilter.addAction("action.Contacts.delete");
		intentFilter.addAction("action.Contacts.modeify");
		localBroadcastManager.registerReceiver(contactsReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contacts, container, false);
		initView(view);
		// Only the first load per view shows the progress bar; pull-to-refresh relies on the list
		// header and broadcast reloads show nothing.
		showProgressBar(getActivity(), R.string.loading);
		showingProgress = true;
		startRequest();
		return view;
	}

	private void initView(View view) {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_contacts);
		mPullRefreshListView.setOnRefreshListener(this);
		contactsListView = mPullRefreshListView.getRefreshableView();
		contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the pull-to-refresh header. The contact is read from the adapter,
				// which holds the filtered list while a search is shown.
				if (contactsAdapter == null || position < 1 || position > contactsAdapter.getCount()) {
					return;
				}
				// Example: the third contact has position 3 and maps to adapter item 2.
				openContact((ContactsEnity) contactsAdapter.getItem(position - 1));
			}
		});

		text_dialog = (TextView) view.findViewById(R.id.text_dialog);
		sideBar = (SideBar) view.findViewById(R.id.sidebar);
		sideBar.setTextView(text_dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (contactsAdapter == null) {
					return;
				}
				// The letter's first char is the section key; -1 means no contact falls under it
				// and the list stays put.
				int position = contactsAdapter.getPositionForSection(s.charAt(0));
				// One more for the pull-to-refresh header.
				if (position != -1) {
					contactsListView.setSelection(position + 1);
				}
			}
		});

		edit_search = (EditText) view.findViewById(R.id.edit_contacts_search);
		edit_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (contactsAdapter != null) {
					// Filtering runs off the UI thread and publishes later; before the first load
					// the adapter is null, and initAdapter applies the typed text instead.
					contactsAdapter.getFilter().filter(s.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void startRequest() {
		GetContactsRequest getContactsRequest = new GetContactsRequest(mToken, addrbook_id);
		getContactsRequest.request(getContactsHandler);
	}

	/**
	 * ContactsDetailActivity reads "addrbookid" (not "addrbook_id") and calls added.equals, so
	 * every extra is non-null.
	 */
	private void openContact(ContactsEnity contact) {
		Bundle bundle = new Bundle();
		// The contact's own address-book id wins; this screen's id is the fallback.
		bundle.putString("addrbookid", contact.getAddrbook_id() != null ? contact.getAddrbook_id() : nonNull(addrbook_id));
		bundle.putString("id", nonNull(contact.getId()));
		bundle.putString("added", nonNull(contact.getAdded()));
		bundle.putString("uid", nonNull(contact.getUid()));
		openActivity(getActivity(), ContactsDetailActivity.class, bundle);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private void initAdapter() {
		QuickSortUtil quickSort = new QuickSortUtil();
		quickSort.setList(contactsList);
		// The field takes getList's result rather than assuming the list was sorted in place.
		quickSort.quick();
		contactsList = quickSort.getList();

		// A new adapter per load: its filter copies the list it first filters.
		contactsAdapter = new ContactsAdapter(getActivity(), contactsList, R.layout.item_contacts);
		contactsListView.setAdapter(contactsAdapter);
		String query = edit_search.getText().toString();
		// Re-applies the search text, so a reload during a search keeps showing only matches.
		if (query.length() > 0) {
			contactsAdapter.getFilter().filter(query);
		}
	}

	private void hideLoading() {
		if (showingProgress) {
			// The flag is cleared first, so a second callback does not close a bar another screen
			// has since opened.
			showingProgress = false;
			hideProgressBar();
		}
	}

	class GetContactsHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			// Runs before the view check so the bar closes even when the response arrives after
			// onDestroyView.
			hideLoading();
			// Without a view the list widgets are stale, so the response is dropped.
			if (getView() == null) {
				return;
			}
			UIHelper.refreshComplete(mPullRefreshListView);
			// Reset first, so a missing "contacts" key (JSONException) or a null Gson result
			// leaves an empty list instead of the previous one.
			contactsList = new ArrayList<ContactsEnity>();
			try {
				String str_ContactsList = content.getString("contacts");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ContactsEnity>>() {
				}.getType();
				ArrayList<ContactsEnity> list = gson.fromJson(str_ContactsList, listType);
				if (list != null) {
					contactsList = list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initAdapter();
		}

		@Override
		public void onHttpRequestFail(String code) {
			hideLoading();
			if (getView() == null) {
				return;
			}
			UIHelper.refreshComplete(mPullRefreshListView);
			// The previous list stays on screen; only the refresh header is stopped.
			Toast.makeText(getActivity(), R.string.list_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sent by ContactsEditActivity after a save or a delete.
	 */
	private BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no view the broadcast is skipped; the next onCreateView loads the list anyway.
			if (getView() != null) {
				startRequest();
			}
		}
	};

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// No progress bar here; the listener stops the pull header through refreshComplete.
		startRequest();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_contacts, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;
		case R.id.menu_new_contact:
			// ContactsEditActivity: tag 0 is create mode, and it calls name.equals.
			Bundle bundle = new Bundle();
			bundle.putInt("tag", 0);
			bundle.putString("addrbookid", addrbook_id);
			bundle.putString("name", "");
			openActivity(getActivity(), ContactsEditActivity.class, bundle);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		// LocalBroadcastManager keeps registered receivers, and with them this fragment, until
		// they are unregistered.
		localBroadcastManager.unregisterReceiver(contactsReceiver);
		super.onDestroy();
	}
}
