/*
 * Exercises the organization features through the app's screens against the test cloud server: the
 * organization tab and its paged files, download and collect, search, the info screen, renaming,
 * members, the invite card, switching, creating, and joining by QR scan. A @Before builds two
 * users and two organizations for each test; orgTab() signs in with a token and shows page 2 of
 * the main pager, and restartAs() changes user by finishing every activity and starting over on a
 * new Device. rows() and row() unwrap pull-to-refresh lists to their inner ListView, and results
 * are checked both on screen and in the server's store.
 */
package kd.kdrive.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.Device;
import kd.kdrive.R;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.AppStartActivity;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.ShareFileActivity;
import kd.kdrive.ui.invite.InviteContactsActivity;
import kd.kdrive.ui.organization.CreateOrganizeActivity;
import kd.kdrive.ui.organization.OrganizeEditNameActivity;

/**
 * The organization jobs through the app's screens: 小明 runs 研发部 (twelve shared files, 小红 a
 * member) and 市场部 (one file).
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest extends ServerTestSupport {
	/**
	 * Bumped by each test so the users it adds get addresses unlike those of earlier tests.
	 */
	private static int run;
	/**
	 * Not final because restartAs() replaces it with a new Device.
	 */
	private Device device = new Device();
	private String ming, hong;
	private CloudServer.User mingUser, hongUser;
	private Store.Group dev, market;
	/**
	 * The last share made, 设计12.txt, which is listed first and whose download and collect counters
	 * are checked.
	 */
	private Store.Share newest;

	@Before
	public void twoOrganizations() {
		run++;
		ming = server.addUser("小明", "ming" + run + "@example.com", "secret1");
		hong = server.addUser("小红", "hong" + run + "@example.com", "secret1");
		mingUser = server.user("ming" + run + "@example.com");
		hongUser = server.user("hong" + run + "@example.com");
		dev = server.store.addOrg("研发部", mingUser);
		dev.members.add(hongUser);
		market = server.store.addOrg("市场部", mingUser);
		for (int i = 1; i <= 12; i++) {
			// %02d pads to two digits, so the names run 设计01.txt to 设计12.txt with contents 稿1 to
			// 稿12.
			newest = share(dev, String.format("设计%02d.txt", i), "稿" + i);
		}
		share(market, "报价单.xls", "报价");
	}

	private Store.Share share(Store.Group org, String name, String text) {
		// Each file is first stored in 小明's root folder "0", then shared to the organization.
		Store.Node file = server.store.add(mingUser, "0", name, false, text.getBytes(StandardCharsets.UTF_8));
		return server.store.share(file, mingUser, 1, org.id);
	}

	/** Starts the app signed in with the token and shows the organization tab. */
	private MainActivity orgTab(String token) {
		SettingUtil.setToken(token);
		device.start(AppStartActivity.class);
		// Page 2 of viewpager_main is the organization tab.
		device.page("viewpager_main", 2);
		return (MainActivity) device.top();
	}

	private void restartAs(String token) {
		// Iterates over a copy of the activity list while finishing each one, settles, and only
		// then starts the app for the other token on a new Device.
		for (Activity activity : new ArrayList<Activity>(device.activities())) {
			activity.finish();
		}
		device.settle();
		device = new Device();
		orgTab(token);
	}

	private ListView list(String id) {
		View view = device.find(id);
		// A pull-to-refresh widget wraps its ListView, so the inner list is used for counts and
		// positions.
		return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
	}

	/** The rows of a shown list, or -1 while it is not on screen. */
	private int rows(String id) {
		try {
			ListView lv = list(id);
			// Header and footer views are subtracted so only data rows count; with the first page
			// loaded this is 10.
			return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
		} catch (AssertionError notShown) {
			return -1;
		}
	}

	/** The shown row at that position (a pull-to-refresh list counts its header). */
	private View row(String id, int position) {
		// getChildAt indexes only the views on screen, so the position is made relative to the
		// first visible one.
		return list(id).getChildAt(position - list(id).getFirstVisiblePosition());
	}

	private String text(String id) {
		return ((TextView) device.find(id)).getText().toString();
	}

	private String toast() {
		// valueOf turns a missing toast into the text "null", so the equals checks never meet a
		// null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private void openInfo() {
		device.click("btn_overflow");
		// The info screen counts as loaded once its creation date has been filled in.
		device.waitFor(() -> !text("text_creation_date").isEmpty());
	}

	@Test
	public void tabTakesTheFirstOrganizationAndPagesItsFiles() {
		MainActivity main = orgTab(ming);
		// Twelve files but ten rows, since the first page holds ten; row 1 is the newest,
		// 设计12.txt.
		device.waitFor(() -> rows("pull_refresh_list_organizationfile") == 10);
		assertEquals(dev.id, SettingUtil.getTid());
		assertEquals("研发部", main.getActionBar().getTitle());
		assertEquals("设计12.txt", ((TextView) row("pull_refresh_list_organizationfile", 1).findViewById(R.id.filename)).getText());

		// Pulling up loads the remaining two (12 rows); pulling down reloads from the first page,
		// back to 10.
		device.pullUp("pull_refresh_list_organizationfile");
		device.waitFor(() -> rows("pull_refresh_list_organizationfile") == 12);
		device.pullDown("pull_refresh_list_organizationfile");
		device.waitFor(() -> rows("pull_refresh_list_organizationfile") == 10);
	}

	@Test
	public void aRowDownloadsAndOpensItsFileAndCollectsItIntoMyCloud() throws Exception {
		orgTab(hong);
		device.waitFor(() -> rows("pull_refresh_list_organizationfile") == 10);
		device.clickItem("pull_refresh_list_organizationfile", 1);
		device.click("button_download");
		device.waitFor(() -> device.find("打开").isEnabled());
		device.click("打开");
		Intent view = device.sentIntents.get(device.sentIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Row 1 is 设计12.txt, so the opened file holds 稿12.
		assertEquals("稿12", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));

		device.click("button_collect");
		device.waitFor(() -> "收藏成功".equals(toast()));
		synchronized (server) {
			// 小红's root held no files, so the collected copy is its first child.
			Store.Node copy = server.store.children(hongUser, "0").get(0);
			assertEquals("设计12.txt", copy.name);
			assertEquals("稿12", new String(copy.data, StandardCharsets.UTF_8));
			// The one download and the one collect are each counted on the share itself.
			assertEquals(1, newest.downloads);
			assertEquals(1, newest.collects);
		}
	}

	@Test
	public void searchFindsTheOrganizationsFilesWithTheSameActions() {
		orgTab(hong);
		device.click("btn_search");
		device.type("autocomplete", "设计1");
		device.key("autocomplete", KeyEvent.KEYCODE_ENTER);
		// Only 设计10, 设计11 and 设计12 contain "设计1"; 设计01.txt does not, so three rows.
		device.waitFor(() -> rows("list_file") == 3);
		device.clickItem("list_file", 2);
		device.click("button_collect");
		device.waitFor(() -> "收藏成功".equals(toast()));
		assertEquals("设计10.txt", stored(() -> server.store.children(hongUser, "0").get(0).name));
	}

	@Test
	public void infoShowsTheOrganizationAndItsMembers() {
		orgTab(ming);
		// The description changes on the server after the tab opened, so the info screen has to
		// fetch it.
		stored(() -> dev.description = "做云盘");
		openInfo();
		assertEquals("研发部", text("text_organize_name"));
		assertEquals("做云盘", text("text_organize_about"));
		assertEquals("研发部组织", device.top().getActionBar().getTitle());
		device.waitFor(() -> {
			android.widget.Adapter avatars = ((android.widget.AdapterView<?>) device.find("horizontallistview")).getAdapter();
			// The adapter exists only once the members have arrived; the two avatars are 小明 and
			// 小红.
			return avatars != null && avatars.getCount() == 2;
		});
	}

	@Test
	public void onlyAdminsMayEditTheName() {
		orgTab(ming);
		openInfo();
		device.click("组织名称");
		assertTrue(device.find("edit_groupedit").isEnabled());
		// For 小明 the field is editable and save is shown; after restarting as 小红 the same screen
		// is read-only.
		assertTrue(device.top().getWindow().getDecorView().findViewById(R.id.btn_save).isShown());

		restartAs(hong);
		openInfo();
		device.click("组织名称");
		assertTrue(device.top() instanceof OrganizeEditNameActivity);
		assertFalse(device.find("edit_groupedit").isEnabled());
		assertFalse(device.top().getWindow().getDecorView().findViewById(R.id.btn_save).isShown());
	}

	@Test
	public void membersFilterByPinyinAndOpenTheChosenMembersShares() {
		orgTab(ming);
		openInfo();
		device.click("组织人脉");
		device.waitFor(() -> rows("pull_refresh_list_groupuser") == 2);
		// "xiaoh" keeps 小红 and drops 小明, leaving one row.
		device.type("edit_seach_user", "xiaoh");
		device.waitFor(() -> rows("pull_refresh_list_groupuser") == 1);
		// Position 1 is the first member row after the pull-to-refresh header.
		device.clickItem("pull_refresh_list_groupuser", 1);
		assertTrue(device.top() instanceof ShareFileActivity);
		assertEquals(hongUser.uid, device.top().getIntent().getStringExtra("uid"));
		assertEquals("小红", device.top().getIntent().getStringExtra("name"));
	}

	@Test
	public void renameAndDescriptionShowOnTheInfoScreenAndTheTab() {
		MainActivity main = orgTab(ming);
		openInfo();
		device.click("组织名称");
		device.type("edit_groupedit", "");
		device.click("btn_save");
		// An empty name is refused at once with a toast.
		assertEquals("请输入组织名称", toast());
		device.type("edit_groupedit", "研发中心");
		device.click("btn_save");
		device.waitFor(() -> "组织名称已修改".equals(toast()));
		device.back();
		device.click("组织简介");
		device.type("edit_groupedit", "负责客户端");
		device.click("btn_save");
		device.waitFor(() -> "组织简介已修改".equals(toast()));
		device.back();
		assertEquals("研发中心", text("text_organize_name"));
		assertEquals("负责客户端", text("text_organize_about"));
		// The third back returns to the tab, whose action bar must carry the new name as well.
		device.back();
		assertEquals("研发中心", main.getActionBar().getTitle());
		assertEquals("研发中心", stored(() -> dev.name));
		assertEquals("负责客户端", stored(() -> dev.description));
	}

	@Test
	public void cardShowsTheInviteLinkAsAQrCode() {
		orgTab(ming);
		openInfo();
		device.click("组织名片");
		// The card shows the server address, /s/org/ and the organization id, with the QR image
		// drawn from it.
		assertEquals(CloudServer.ADDRESS + "/s/org/" + dev.id, text("inviteurl_link"));
		assertTrue(((ImageView) device.find("inviteurl_qrcode")).getDrawable() != null);
	}

	@Test
	public void switchingStoresTheChoiceReloadsTheTabAndGoesBackToTheMenu() {
		MainActivity main = orgTab(ming);
		device.waitFor(() -> rows("pull_refresh_list_organizationfile") == 10);
		device.menu("home");
		// Item 2 of the home menu opens the list of organizations.
		device.clickItem("list_item", 2);
		device.waitFor(() -> rows("pull_refresh_list_organization") == 2);
		// The pressed mark shows the current organization, 研发部 at row 1.
		assertTrue(row("pull_refresh_list_organization", 1).findViewById(R.id.img_pressed).isShown());
		device.clickItem("pull_refresh_list_organization", 2);
		// The choice is stored as soon as the row is tapped; the file list then reloads to 市场部's
		// single file.
		assertEquals(market.id, SettingUtil.getTid());
		device.waitFor(() -> rows("pull_refresh_list_organizationfile") == 1);
		assertEquals("市场部", main.getActionBar().getTitle());
		assertFalse(row("pull_refresh_list_organization", 1).findViewById(R.id.img_pressed).isShown());
		assertTrue(row("pull_refresh_list_organization", 2).findViewById(R.id.img_pressed).isShown());
		device.click("button_back");
		// find fails unless the home menu's list is back on screen.
		device.find("list_item");
	}

	@Test
	public void createRefusesAnEmptyNameThenTheNewOrganizationIsCurrent() {
		orgTab(ming);
		device.menu("home");
		device.clickItem("list_item", 2);
		device.click("new_organization");
		device.click("btn_finishcreate");
		assertEquals("请输入组织名称", toast());
		assertTrue(device.top() instanceof CreateOrganizeActivity);
		device.type("edit_name", "设计部");
		device.click("btn_finishcreate");
		// Three rows: 研发部, 市场部 and the new 设计部, which becomes the stored current organization with
		// 小明 among its admins.
		device.waitFor(() -> rows("pull_refresh_list_organization") == 3);
		assertEquals("设计部", SettingUtil.getTidName());
		assertTrue(stored(() -> server.store.orgs.get(SettingUtil.getTid()).admins.contains(mingUser)));

		device.click("new_organization");
		device.type("edit_name", "测试部");
		// btn_creategroup creates the organization and moves on to inviting contacts, passing its
		// id as the "tid" extra.
		device.click("btn_creategroup");
		device.waitFor(() -> device.top() instanceof InviteContactsActivity);
		assertEquals("测试部", stored(() -> server.store.orgs.get(device.top().getIntent().getStringExtra("tid")).name));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanningAnOrganizationsCardJoinsIt() throws Exception {
		String gang = server.addUser("小刚", "gang" + run + "@example.com", "secret1");
		Store.Group club = server.store.addOrg("读书会", mingUser);
		// Making 读书会 current puts its card behind the info screen.
		SettingUtil.setTid(club.id, club.name);
		orgTab(ming);
		openInfo();
		device.click("组织名片");
		device.showToCamera();
		restartAs(gang);
		device.menu("home");
		// Item 4 of the home menu starts the scan of the card shown earlier.
		device.clickItem("list_item", 4);
		device.waitFor(() -> "已加入组织".equals(toast()));
		assertTrue(stored(() -> club.members.contains(server.user("gang" + run + "@example.com"))));
	}

	/** A page that fails is not kept: the next organization's list holds its own files only. */
	@Test
	public void aFailedPageDoesNotLeakIntoTheNextOrganization() {
		orgTab(ming);
		device.waitFor(() -> rows("pull_refresh_list_organizationfile") == 10);
		// Taking 小明 out of 研发部 makes the next page request fail.
		stored(() -> dev.members.remove(mingUser));
		device.pullUp("pull_refresh_list_organizationfile");
		device.waitFor(() -> "获取组织文件失败".equals(toast()));
		device.menu("home");
		device.clickItem("list_item", 2);
		device.click("市场部");
		// The tab must show 市场部's own file before the row count is read.
		device.waitFor(() -> "报价单.xls".equals(text("filename")));
		// One row shows that neither 研发部's rows nor the failed page were kept.
		assertEquals(1, rows("pull_refresh_list_organizationfile"));
	}
}
