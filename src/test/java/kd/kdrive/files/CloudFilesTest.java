/*
 * Signs 小明 in with a new email in each test, fills his root in the test server's store and starts
 * the app on the cloud tab, then checks each file action on screen and in the store. Reads of the
 * store go through stored, and named and count look up a folder's children by name or by their
 * number. Tests of a refused action count the requests sent before and after it, so an equal count
 * shows that nothing reached the server. The expired-token test skips start and sets a token the
 * server does not know.
 */
package kd.kdrive.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.Device;
import kd.kdrive.R;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.AppStartActivity;
import kd.kdrive.ui.LoginAndRegisterActivity;
import kd.kdrive.ui.SearchActivity;
import kd.kdrive.ui.UtilActivity;

/** The cloud tab and its overflow and row actions: browse, new folder, rename, delete, edit, classify, search. */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest extends ServerTestSupport {
	/**
	 * Static, so it keeps counting across tests and each start makes a new email and therefore a
	 * new user.
	 */
	private static int users;
	private final Device device = new Device();
	private CloudServer.User ming;
	private Store.Node docs;

	/** 小明 has a folder 文档 (holding c.txt) and a.txt, b.jpg, song.mp3 in his root; the app opens on it. */
	private void start() {
		String email = "ming" + users++ + "@example.com";
		SettingUtil.setToken(server.addUser("小明", email, "secret1"));
		ming = server.user(email);
		// "0" is the root folder's id; docs keeps the folder's node so the edit test can check its
		// id after the delete.
		docs = server.store.add(ming, "0", "文档", true, null);
		server.store.add(ming, docs.id, "c.txt", false, "ccc".getBytes());
		server.store.add(ming, "0", "a.txt", false, "aaaa".getBytes());
		server.store.add(ming, "0", "b.jpg", false, "bb".getBytes());
		server.store.add(ming, "0", "song.mp3", false, "mp3".getBytes());
		device.start(AppStartActivity.class);
	}

	private Store.Node named(String folder, String name) {
		// Null when no child of that folder has the name.
		return stored(() -> server.store.children(ming, folder).stream().filter(n -> n.name.equals(name)).findFirst().orElse(null));
	}

	private int count(String folder) {
		return stored(() -> server.store.children(ming, folder).size());
	}

	private boolean shows(String text) {
		return device.screen().contains(text);
	}

	private void overflow(String item) {
		device.click("btn_overflow");
		device.click(item);
	}

	@Test
	public void browseOpensAFolderGoesUpAndReloadsOnPull() {
		start();
		// Three files and one folder in the root; the a.txt row shows its 4 bytes as 4B.
		device.waitFor(() -> shows("tv_fileCount: 3个文件,1个文件夹"));
		assertTrue(shows("filesize: 4B") && shows("a.txt") && shows("b.jpg"));
		device.click("文档");
		device.waitFor(() -> shows("c.txt") && !shows("a.txt"));
		// Opening a folder sets the action bar title to its name; home brings back the root's
		// title.
		assertEquals("文档", device.top().getActionBar().getTitle());
		device.menu("home");
		device.waitFor(() -> shows("a.txt"));
		assertEquals("我的云盘", device.top().getActionBar().getTitle());
		// Added on the server after the list loaded, so only the pull can show it.
		stored(() -> server.store.add(ming, "0", "d.txt", false, new byte[0]));
		device.pullDown("pull_refresh_list_mykingdeecloud");
		device.waitFor(() -> shows("d.txt"));
	}

	/** A row that showed a folder and shows a file after the list scrolled can open the file's actions. */
	@Test
	public void aRowScrolledFromAFolderToAFileOpensItsActions() {
		start();
		// Twelve more folders push the files below the first screen, so scrolling to the end
		// brings files into rows that first showed folders.
		for (String name : new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" }) {
			stored(() -> server.store.add(ming, "0", "目录" + name, true, null));
		}
		device.pullDown("pull_refresh_list_mykingdeecloud");
		device.waitFor(() -> shows("目录1"));
		device.scrollToEnd("pull_refresh_list_mykingdeecloud");
		View row = (View) device.find("a.txt").getParent();
		// Walks up from the name's view to the row that holds the toggle button, which must be
		// enabled for a file.
		while (row.findViewById(R.id.expandable_toggle_button) == null) {
			row = (View) row.getParent();
		}
		assertTrue(row.findViewById(R.id.expandable_toggle_button).isEnabled());
	}

	@Test
	public void anExpiredTokenSendsTheUserToLogin() {
		// The server knows no such token; confirming the dialog must clear the stored token and
		// open login.
		SettingUtil.setToken("expired");
		device.start(AppStartActivity.class);
		device.click("确定");
		assertTrue(device.top() instanceof LoginAndRegisterActivity);
		assertEquals("", SettingUtil.getToken());
	}

	@Test
	public void newFolderRefusesAnEmptyName() {
		start();
		overflow("新建文件夹");
		int sent = device.requestsSent();
		device.click("确定");
		assertEquals(sent, device.requestsSent());
		overflow("新建文件夹");
		device.type("edit_newdir", "照片");
		device.click("确定");
		device.waitFor(() -> shows("3个文件,2个文件夹"));
		assertTrue(named("0", "照片").dir);
	}

	@Test
	public void aNameIsTakenOnceInAFolder() {
		start();
		overflow("新建文件夹");
		// 文档 already exists in the root, so the server refuses it and the app shows its list
		// failure toast.
		device.type("edit_newdir", "文档");
		device.click("确定");
		device.waitFor(() -> shows("toast: 获取列表失败"));
		device.click("a.txt");
		device.click("button_rename");
		// Renaming a.txt to the taken b.jpg is refused too; the root still holds four entries and
		// a.txt keeps its data.
		device.type("edit_newdir", "b.jpg");
		device.click("确定");
		device.waitFor(() -> shows("toast: 获取列表失败"));
		assertEquals(4, count("0"));
		assertEquals("aaaa", new String(named("0", "a.txt").data));
	}

	@Test
	public void renameSendsOnlyANewName() {
		start();
		device.click("a.txt");
		int sent = device.requestsSent();
		// Neither confirming the unchanged name nor confirming an emptied one sends a request.
		device.click("button_rename");
		device.click("确定");
		device.click("button_rename");
		device.type("edit_newdir", "");
		device.click("确定");
		assertEquals(sent, device.requestsSent());
		device.click("button_rename");
		device.type("edit_newdir", "计划.txt");
		device.click("确定");
		device.waitFor(() -> shows("计划.txt") && !shows("a.txt"));
		assertNull(named("0", "a.txt"));
		assertEquals("aaaa", new String(named("0", "计划.txt").data));
	}

	@Test
	public void deleteRemovesTheFileAfterConfirming() {
		start();
		device.click("a.txt");
		device.click("button_delete");
		int sent = device.requestsSent();
		// Cancelling the confirmation sends nothing.
		device.click("取消");
		assertEquals(sent, device.requestsSent());
		device.click("button_delete");
		device.click("确定");
		device.waitFor(() -> !shows("a.txt") && shows("b.jpg"));
		assertNull(named("0", "a.txt"));
	}

	@Test
	public void editDeletesTheCheckedFilesOrAll() {
		start();
		overflow("编辑");
		assertTrue(device.top() instanceof UtilActivity);
		int sent = device.requestsSent();
		// Delete with nothing checked sends nothing.
		device.click("delete_button");
		assertEquals(sent, device.requestsSent());
		device.click("a.txt");
		device.click("文档");
		device.click("delete_button");
		device.waitFor(() -> shows("toast: 删除成功"));
		assertFalse(shows("a.txt") || shows("文档"));
		assertNull(named("0", "a.txt"));
		// Deleting the folder removes its node from the store and leaves no children under its id.
		assertFalse(stored(() -> server.store.nodes.containsKey(docs.id)));
		assertEquals(0, count(docs.id));
		// The action bar's checkbox checks every row, so the next delete empties the root.
		device.click("checkbox_actionbar_custom");
		device.click("delete_button");
		device.waitFor(() -> count("0") == 0);
		device.menu("home");
		device.waitFor(() -> shows("这里还没有文件"));
	}

	@Test
	public void classifyPagesListOnlyTheirType() {
		start();
		overflow("分类浏览");
		device.waitFor(() -> shows("b.jpg") && !shows("a.txt") && !shows("song.mp3"));
		// The page the screen opens on lists b.jpg alone; page 2 lists song.mp3 and page 3 lists
		// a.txt but not c.txt, which sits in 文档.
		device.page("viewpager_classify", 2);
		device.waitFor(() -> shows("song.mp3") && !shows("b.jpg"));
		device.page("viewpager_classify", 3);
		device.waitFor(() -> shows("a.txt") && !shows("c.txt"));
	}

	@Test
	public void searchFindsFilesInAnyFolder() {
		start();
		device.click("btn_search");
		assertTrue(device.top() instanceof SearchActivity);
		// Upper-case TXT still matches a.txt and c.txt, the latter inside 文档.
		device.type("autocomplete", "TXT");
		device.key("autocomplete", KeyEvent.KEYCODE_ENTER);
		device.waitFor(() -> shows("a.txt") && shows("c.txt") && !shows("b.jpg"));
	}
}
