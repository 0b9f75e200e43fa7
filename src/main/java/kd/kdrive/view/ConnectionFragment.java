/*
 * Shows the user's server address books in a pull-to-refresh list and offers four actions on them
 * from an overflow popup: back up the phone's contacts to a book, add a book's contacts to the
 * phone, create a book and delete one. onCreate reads the token and builds one HTTP handler per
 * request type, and onCreateView then fetches the list, so the handlers must exist before the
 * first startRequest. Every server reply arrives in one of the inner listener classes, which
 * update myAddressBookList, the list adapter, toasts and the progress bar. Backup and restore each
 * chain a request with an AsyncTask through a shared contacts.vcf file, and creating or deleting a
 * book fetches the whole list again.
 */
package kd.kdrive.view;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.kdrive.R;
import kd.kdrive.config.Constants;
import kd.kdrive.enity.AddressBookEnity;
import kd.kdrive.http.AddAddrBookRequest;
import kd.kdrive.http.CheckContactsRequest;
import kd.kdrive.http.DelAddrBookRequest;
import kd.kdrive.http.ExportContactsRequest;
import kd.kdrive.http.GetAddrBooksRequest;
import kd.kdrive.http.ImportContactsRequest;
import kd.kdrive.http.httpbase.HttpBinaryRequestHandler;
import kd.kdrive.http.httpbase.HttpRequestHandler;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.GroupsActivity;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.util.FileUtils;
import kd.kdrive.util.UIHelper;
import kd.kdrive.vcard.ContactHandler;
import kd.kdrive.vcard.ContactInfo;
import kd.kdrive.view.base.BaseFragment;
import kd.kdrive.widget.ListPopupWindow;
import kd.kdrive.widget.PopupWindowUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制通讯录的Fragment.<br>
 * 包含Fragment所拥有的视图,以及MenuItem的setOnClick()
 * 
 */
public class ConnectionFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	private static final String LIST_IMG = "img";
	private static final String LIST_TEXT = "text";
	private static final String TAG = "ConnectionFragment";
	/**
	 * Address books from the last successful fetch. The list rows, the item click and every
	 * chooser popup index into it, and GetAddreBooksHandler replaces the whole reference rather
	 * than changing its contents.
	 */
	ArrayList<AddressBookEnity> myAddressBookList = new ArrayList<AddressBookEnity>();

	ActionBar actionBar;
	private HttpRequestHandler importContactsHandler;
	private ImportContactsRequest importContactsRequest;
	/**
	 * Read once in onCreate and sent with every request this fragment makes, so a token changed
	 * later is only used after the fragment is created again.
	 */
	private String mToken;
	private PullToRefreshListView mPullRefreshListView;
	private ListView myAddressBookListView;
	private HttpRequestHandler checkContactsHandler;
	private HttpRequestHandler getAddreBooksHandler;
	private HttpBinaryRequestHandler exportContactHandler;
	private GetAddrBooksRequest getAddrBooksRequest;
	private AddAddrBookRequest addAddrBookRequest;
	private HttpRequestHandler addAddrBookHandler;
	private HttpRequestHandler delAddrBookHandler;

	public static ConnectionFragment newInstance() {
		ConnectionFragment connectionFragment = new ConnectionFragment();
		return connectionFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked, and the overflow button would
		// get no listener.
		setHasOptionsMenu(true);
		actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		mToken = SettingUtil.getToken();
		// Built here because onCreateView calls startRequest, which passes getAddreBooksHandler.
		// Creating the handlers any later would give that first request a null handler.
		initHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connection, container, false);
		initView(view);
		// Each time the view is created the list is fetched again.
		startRequest();
		return view;
	}

	/**
	 * Used by the first load, pull-to-refresh and the add and delete successes. Each call builds a
	 * new request, and the reply lands in GetAddreBooksHandler, which rebuilds the adapter.
	 */
	private void startRequest() {
		getAddrBooksRequest = new GetAddrBooksRequest(mToken);
		getAddrBooksRequest.request(getAddreBooksHandler);
	}

	void initView(View view) {

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_addressbook);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(this);

		// Rows and click handling belong to the inner ListView, not to the pull-to-refresh
		// wrapper.
		myAddressBookListView = mPullRefreshListView.getRefreshableView();

		myAddressBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Positions here run one ahead of the list, so position 1 is the first address
				// book at index 0, and position 0 would ask for index -1 and throw.
				bundle.putString("addrbook_id", myAddressBookList.get(position - 1).getId());
				// Passes the chosen book's id and the type value 15 to GroupsActivity unchanged.
				bundle.putInt("type", 15);
				openActivity(getActivity(), GroupsActivity.class, bundle);
			}
		});
	}

	/**
	 * Each request type gets its own handler and listener, so a reply is told apart by the handler
	 * that receives it rather than by its content.
	 */
	void initHandler() {
		importContactsHandler = new HttpRequestHandler();
		importContactsHandler.setOnHttpReuqestListener(new ImportContactsHttpListener());
		checkContactsHandler = new HttpRequestHandler();
		checkContactsHandler.setOnHttpReuqestListener(new CheckContactsHttpListener());
		// The export download goes through a binary handler given this content type, because it
		// returns the vcf bytes rather than JSON.
		String[] allowedContentTypes = new String[] { "application/octet-stream" };
		exportContactHandler = new HttpBinaryRequestHandler(allowedContentTypes);
		exportContactHandler.setOnLoadHttpReuqestListener(new ExportContactsHttpListener());
		getAddreBooksHandler = new HttpRequestHandler();
		getAddreBooksHandler.setOnHttpReuqestListener(new GetAddreBooksHandler());
		addAddrBookHandler = new HttpRequestHandler();
		addAddrBookHandler.setOnHttpReuqestListener(new AddAddrBookHttpListener());
		delAddrBookHandler = new HttpRequestHandler();
		delAddrBookHandler.setOnHttpReuqestListener(new DelAddrBookHttpListener());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_connection, menu);
		// 找到ActionBar的视图里的按钮,并设置点击事件
		Button btn_overflow = (Button) UIHelper.findViewByItem(menu, R.id.menu_connection_more, R.id.btn_overflow);
		// The overflow button sits inside the menu item's action view. That is why it is looked up
		// through UIHelper and gets its own click listener instead of going through
		// onOptionsItemSelected.
		btn_overflow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowUtil.Builder builder = new PopupWindowUtil.Builder(getActivity());
				builder.setWidth(getActivity().getResources().getDimensionPixelOffset(R.dimen.popupWndow_width_connection)).setItemListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						// A fresh copy of the fragment layout, not added to any parent here, used
						// only so showMenuWindow can find an anchor view for the chooser popup.
						View layoutview = getActivity().getLayoutInflater().inflate(R.layout.fragment_connection, null);
						// Positions follow the order of getPopData: 0 backup, 1 restore, 2 new
						// book, 3 delete.
						switch (position) {
						case 0:
							// The chooser lists every book name in the order of myAddressBookList,
							// and the confirm dialog that follows starts the backup for the book
							// picked.
							showMenuWindow(getActivity(), getAddrBookName(), layoutview, new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									AlertDialog.Builder builder_back_up = new AlertDialog.Builder(getActivity());
									builder_back_up.setTitle(R.string.back_up_addressbook).setMessage(R.string.message_back_up).setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											showProgressBar(getActivity(), R.string.backing_up);
											// Chooser positions run one ahead as in the main list,
											// so position 1 backs up to index 0. TaskBackUp
											// gathers the phone's contacts and then uploads them
											// for this book id, and the progress bar stays up
											// until the upload reply.
											new TaskBackUp().execute(myAddressBookList.get(position - 1).getId());
											menuWindow.dismiss();
										}

									}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									builder_back_up.create().show();
								}
							});
							break;
						case 1:
							showMenuWindow(getActivity(), getAddrBookName(), layoutview, new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle(R.string.lead_in_addressbook).setMessage(R.string.message_lead_in).setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											showProgressBar(getActivity(), R.string.leading_in);
											// Downloads the chosen book's contacts.
											// ExportContactsHttpListener writes them to a file and
											// TaskLeadIn adds them to the phone, and the progress
											// bar shown here is hidden by whichever step ends the
											// chain.
											exportContacts(myAddressBookList.get(position - 1).getId());
											menuWindow.dismiss();
										}

									}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									builder.create().show();
								}
							});
							break;
						case 2:
							final View cusView = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_edit, null);
							// The length filter set below caps a new book name at 10 characters
							// while typing.
							final EditText edit_newAddrBooks = (EditText) cusView.findViewById(R.id.edit_newdir);
							// 设置EditText的最大字符个数的代码如下
							edit_newAddrBooks.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
							DialogFragment dialogFragment = CusViewDialogFragment.newInstance(cusView, getResources().getString(R.string.input_addrbook), R.string.comfirm, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// An empty name sends nothing. Any other name is sent, and on
									// success AddAddrBookHttpListener reloads the list.
									if (!edit_newAddrBooks.getText().toString().equals("")) {
										addAddrBookRequest = new AddAddrBookRequest(mToken, edit_newAddrBooks.getText().toString());
										addAddrBookRequest.request(addAddrBookHandler);
									}
								}

							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							});
							dialogFragment.show(getFragmentManager(), "new_dir");
							break;
						case 3:
							// getAddrBookName returns a new list, so removing from it leaves
							// myAddressBookList unchanged. The first book is left out, so it
							// cannot be picked for deletion, and the isEmpty check keeps remove(0)
							// from throwing when there are no books.
							ArrayList<String> list_addrbooks = getAddrBookName();
							if (!list_addrbooks.isEmpty()) {
								list_addrbooks.remove(0);
							}
							showMenuWindow(getActivity(), list_addrbooks, layoutview, new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle(R.string.delete_addrbook).setMessage(R.string.message_delelte_addrbook).setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											showProgressBar(getActivity(), R.string.deleting);
											// The first name was dropped and positions are counted
											// as in the backup chooser, so position 1 shows book 1
											// and get(position) needs no offset. For example, with
											// books A, B and C the chooser shows B and C, and
											// position 2 deletes C.
											DelAddrBookRequest delAddrBookRequest = new DelAddrBookRequest(mToken, myAddressBookList.get(position).getId());
											delAddrBookRequest.request(delAddrBookHandler);
											// menuWindow holds the chooser opened most recently,
											// which is the one this dialog came from.
											menuWindow.dismiss();
										}
									}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									});
									builder.create().show();
								}
							});
							break;
						default:
							break;
						}
						// Closes the overflow popup whatever was chosen; any chooser or dialog
						// opened above stays on screen.
						builder.dismiss();
					}
				}).setListData(getPopData());
				builder.createPop().showActionWindow(v);
			}
		});
	}

	/**
	 * The order of entries fixes the positions handled in the switch in onCreateOptionsMenu. Each
	 * map holds the label under LIST_TEXT and a drawable id under LIST_IMG.
	 */
	private List<Map<String, Object>> getPopData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(LIST_TEXT, getActivity().getResources().getString(R.string.back_up));
		map.put(LIST_IMG, R.drawable.icon_backups);
		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put(LIST_TEXT, getActivity().getResources().getString(R.string.lead_in));
		map1.put(LIST_IMG, R.drawable.icon_leadin);
		list.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put(LIST_TEXT, getActivity().getResources().getString(R.string.new_addrbook));
		map2.put(LIST_IMG, R.drawable.icon_newfile);
		list.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put(LIST_TEXT, getActivity().getResources().getString(R.string.delete_addrbook));
		map3.put(LIST_IMG, R.drawable.icon_delet);
		list.add(map3);
		return list;
	}

	/**
	 * Builds a new list of names in the same order as myAddressBookList, so chooser positions map
	 * back to the same books.
	 */
	public ArrayList<String> getAddrBookName() {
		ArrayList<String> list_addrbooks = new ArrayList<String>();
		for (int i = 0; i < myAddressBookList.size(); i++) {
			list_addrbooks.add(myAddressBookList.get(i).getName());
		}
		return list_addrbooks;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The cast requires the host activity to be MainActivity.
		case android.R.id.home:
			((MainActivity) getActivity()).getmSlidingMenu().showMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Set by each showMenuWindow call and dismissed by the confirm buttons, so those buttons close
	 * the chooser along with their dialog.
	 */
	ListPopupWindow menuWindow;

	/**
	 * Opens the chooser at full height, anchored at the bottom centre and titled to pick an
	 * address book. menuItemListener receives the position chosen.
	 */
	private void showMenuWindow(Context context, ArrayList<String> list_addrbooks, View layoutview, AdapterView.OnItemClickListener menuItemListener) {
		menuWindow = new ListPopupWindow(context,list_addrbooks,menuItemListener);
		menuWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		menuWindow.setTitle(R.string.choose_addrbook);
		// 显示窗口
		menuWindow.showAtLocation(layoutview.findViewById(R.id.layout_connection), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	
	
	private void checkContacts() {
		CheckContactsRequest checkContactsRequest = new CheckContactsRequest(mToken);
		checkContactsRequest.request(checkContactsHandler);
	}

	private void exportContacts(String id) {
		ExportContactsRequest exportContactsRequest = new ExportContactsRequest(mToken, id);
		exportContactsRequest.request(exportContactHandler);

	}

	/**
	 * Runs after the downloaded vcf has been written. restoreContacts yields the contacts, and
	 * each one is added to the phone in turn.
	 */
	private class TaskLeadIn extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				ContactHandler contactHandler = ContactHandler.getInstance();
				List<ContactInfo> infoList = contactHandler.restoreContacts();
				for (ContactInfo contactInfo : infoList) {
					contactHandler.leadInContacts(getActivity(), contactInfo);
				}
				return "ok";
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				myHandler.sendMessage(message);
				e.printStackTrace();
			}

			// Null tells onPostExecute that myHandler has already handled the failure.
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// null: the failure went to myHandler.
			if (s == null) {
				return;
			}
			hideProgressBar();
			Toast.makeText(getActivity(), R.string.lead_in_success, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes the chosen book id, writes the phone's contacts out through ContactHandler off the
	 * main thread, and returns the id unchanged so the upload can be made for that book.
	 */
	private class TaskBackUp extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String id = params[0];
			Log.i(TAG, "id-->" + id);
			ContactHandler contactHandler = ContactHandler.getInstance();
			List<ContactInfo> _infoList = contactHandler.getContactInfo(getActivity());
			contactHandler.backupContacts(getActivity(), _infoList);
			return id;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			Log.i(TAG, "s-->" + s);
			hideProgressBar();
			// Replaces the first progress message with the upload one; ImportContactsHttpListener
			// hides it when the reply arrives.
			showProgressBar(getActivity(), R.string.uploading);
			// The same path ExportContactsHttpListener writes to, so backup and restore share one
			// contacts.vcf.
			File file = new File(Constants.getKAFilePath() + "/contacts.vcf");
			importContactsRequest = new ImportContactsRequest(mToken, file, s);
			importContactsRequest.request(importContactsHandler);
		}
	}

	/**
	 * Ends the backup chain: either reply hides the progress bar and shows the matching toast.
	 */
	class ImportContactsHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			hideProgressBar();
			Toast.makeText(getActivity(), R.string.back_up_success, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpRequestFail(String code) {
			hideProgressBar();
			Toast.makeText(getActivity(), R.string.back_up_fail, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Handles the check reply. A description of "ok" starts a download of the first listed book's
	 * contacts, any other description only shows a toast, and failures are ignored.
	 */
	class CheckContactsHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			try {
				if (content.getString("description").equals("ok")) {
					showProgressBar(getActivity(), R.string.leading_in);
					String id = content.getJSONArray("addressbooks").getJSONObject(0).getString("id");
					Log.i(TAG, "id-->" + id);
					exportContacts(id);
				} else {
					Toast.makeText(getActivity(), R.string.no_import, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Log.e(TAG, "JSON解析失败");
				e.printStackTrace();
			}
		}

		@Override
		public void onHttpRequestFail(String code) {

		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Each pull starts a GetDataTask, which requests the list again and then ends the refresh
		// animation.
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The one-second pause keeps the refresh indicator visible for at least that long;
				// an interrupt only cuts the pause short.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
			}
			startRequest();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs after doInBackground has issued the request and stops the refresh indicator.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	class ExportContactsHttpListener implements HttpBinaryRequestHandler.OnHttpLoadRequestListener {

		/**
		 * Writes the downloaded vcf bytes to the shared path, then TaskLeadIn reads them into the
		 * phone's contacts. The progress bar stays up until TaskLeadIn or myHandler hides it.
		 */
		@Override
		public void onHttpLoadReuqestSuccess(byte[] bytes) {
			String filePath = Constants.getKAFilePath() + "/contacts.vcf";
			FileUtils.getFileFromBytes(bytes, filePath);
			new TaskLeadIn().execute();
		}

		@Override
		public void onHttpLoadRequestFail(int code) {
			// Hidden first, so the progress bar goes away for every failure code.
			hideProgressBar();
			// CODE_NETERROR and CODE_NOT_FOUND have their own messages. Any other code only hides
			// the progress bar.
			switch (code) {
			case HttpBinaryRequestHandler.CODE_NETERROR:
				Toast.makeText(getActivity(), R.string.lead_in_fail_fromsever, Toast.LENGTH_SHORT).show();
				break;
			case HttpBinaryRequestHandler.CODE_NOT_FOUND:
				Toast.makeText(getActivity(), R.string.the_addrbooks_is_empty, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Handles the list reply: the "addressbooks" field is read as a string holding a JSON array,
	 * and Gson maps it to AddressBookEnity objects.
	 */
	class GetAddreBooksHandler implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			try {
				String str_AddressBooksFileList = content.getString("addressbooks");
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<AddressBookEnity>>() {
				}.getType();
				// Replaces the field with a new list. The previous adapter still holds the old
				// list, which is why a new adapter is built below.
				myAddressBookList = gson.fromJson(str_AddressBooksFileList, listType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Runs even after a JSONException, in which case the adapter is rebuilt on the
			// previous list.
			AddressBooksAdapter addressBooksAdapter = new AddressBooksAdapter();
			myAddressBookListView.setAdapter(addressBooksAdapter);
		}

		@Override
		public void onHttpRequestFail(String code) {
			// Network errors get no toast from this listener; any other failure code shows the
			// load failure message.
			if (!code.equals(HttpRequestHandler.CODE_NETERROR)) {
				Toast.makeText(getActivity(), R.string.get_connection_fail, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Backed by the list that myAddressBookList held when the adapter was built.
	 */
	private class AddressBooksAdapter extends ArrayAdapter<AddressBookEnity> {
		/**
		 * The delete button in each row stays hidden unless setX changes it before the rows are
		 * drawn.
		 */
		public int x = View.GONE;

		public AddressBooksAdapter() {
			super(getActivity(), R.layout.item_list_addressbook, myAddressBookList);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row
			// applies the current x to its delete button.
			View layoutView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_list_addressbook, null);
			TextView textView = (TextView) layoutView.findViewById(R.id.text_addressbook);
			ImageView img_addressboox = (ImageView) layoutView.findViewById(R.id.img_addressbook);
			Button btn_delete = (Button) layoutView.findViewById(R.id.btn_canceladdr);
			btn_delete.setVisibility(x);
			img_addressboox.setImageResource(R.drawable.icon_addressbook);
			// Reads the field, which matches the backing list as long as GetAddreBooksHandler
			// replaces the list and the adapter together.
			textView.setText(myAddressBookList.get(position).getName());
			return layoutView;
		}

		/**
		 * Only rows drawn after this call get the new visibility.
		 */
		public void setX(int x) {
			this.x = x;
		}
	}

	/**
	 * After a book is created, the list is fetched again so the new book appears. This path shows
	 * no progress bar, so none is hidden.
	 */
	class AddAddrBookHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			Toast.makeText(getActivity(), R.string.new_addrbook_success, Toast.LENGTH_SHORT).show();
			startRequest();
		}

		@Override
		public void onHttpRequestFail(String code) {
			Toast.makeText(getActivity(), R.string.new_addrbook_fail, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Both replies hide the progress bar shown by the delete confirm, and a success fetches the
	 * list again so the removed book disappears.
	 */
	class DelAddrBookHttpListener implements HttpRequestHandler.OnHttpRequestListener {

		@Override
		public void onHttpRequestSuccess(JSONObject content) {
			hideProgressBar();
			Toast.makeText(getActivity(), R.string.del_addrbook_success, Toast.LENGTH_SHORT).show();
			startRequest();
		}

		@Override
		public void onHttpRequestFail(String code) {
			hideProgressBar();
			Toast.makeText(getActivity(), R.string.del_addrbook_fail, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Receives the failure message that TaskLeadIn posts from its background thread and handles it
	 * on the thread that created this Handler. Only what 0 is acted on.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				hideProgressBar();
				Toast.makeText(getActivity(), R.string.lead_in_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
