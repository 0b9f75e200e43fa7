/*
 * Signs in a new user for each test, adds files to the test server's store and checks sharing from
 * a file's row, the my-shares screen and scanning a share link. A share's link is the server
 * address plus /s/file/ and the file's id, and each share's target is read back from the last
 * entry of the store's shares list. One test rebuilds the activity while a dialog is open, to
 * check that the dialog is gone and that the action works when started again.
 */
package kd.kdrive.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.Device;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.AppStartActivity;
import kd.kdrive.ui.ShareFileActivity;
import kd.kdrive.ui.UtilActivity;

/** Sharing a file from its row, my shares, and collecting a file by scanning its share link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingTest extends ServerTestSupport {
	/**
	 * Static, so each call to user makes a new email across tests.
	 */
	private static int users;
	private final Device device = new Device();
	private CloudServer.User ming;
	private Store.Node file;

	private CloudServer.User user(String name) {
		String email = name + users++ + "@example.com";
		String token = server.addUser(name, email, "secret1");
		// Each new user also becomes the signed-in one, so in the scan test start signs ming in
		// over hong.
		SettingUtil.setToken(token);
		return server.user(email);
	}

	private void start() {
		ming = user("ming");
		file = server.store.add(ming, "0", "a.txt", false, "aaaa".getBytes());
		device.start(AppStartActivity.class);
	}

	private boolean shows(String text) {
		return device.screen().contains(text);
	}

	private void share(String how) {
		device.click("button_share");
		device.click(how);
	}

	@Test
	public void aRowSharesByLinkByQrCodeAndToMyOrganization() {
		start();
		// The link every share method must carry for a.txt.
		String link = CloudServer.ADDRESS + "/s/file/" + file.id;
		device.click("a.txt");
		ShareContent before = SocialShare.getLastContent();
		share("社交分享");
		device.waitFor(() -> SocialShare.getLastContent() != before);
		assertEquals(link, SocialShare.getLastContent().getLinkUrl());
		device.waitFor(() -> shows("toast: 分享成功"));
		int sent = device.sentIntents.size();
		share("二维码分享");
		device.waitFor(() -> device.sentIntents.size() > sent);
		Intent qr = device.sentIntents.get(sent);
		// The QR share sends the barcode encode intent with the link as its data.
		assertEquals("com.google.zxing.client.android.ENCODE", qr.getAction());
		assertEquals(link, qr.getStringExtra("ENCODE_DATA"));
		// A phone with no barcode app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With Robolectric's activity checking on, the encode intent finds no activity, so the
		// share reports failure; checking is turned off again after.
		share("二维码分享");
		device.waitFor(() -> shows("toast: 分享失败"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		share("分享到组织");
		// With no organization chosen, sharing to one fails; after setTid the same action
		// succeeds.
		device.waitFor(() -> shows("toast: 分享失败"));
		Store.Group org = stored(() -> server.store.addOrg("示例公司", ming));
		SettingUtil.setTid(org.id, org.name);
		share("分享到组织");
		device.waitFor(() -> shows("toast: 分享成功"));
		Store.Share shared = lastShare();
		// Type 1 marks this share to the organization, and type 2, in the next test, the share to
		// a team.
		assertTrue(shared.file == file && shared.type == 1 && shared.toId.equals(org.id));
	}

	@Test
	public void aRowSharesToATeamChosenInThePicker() throws Exception {
		start();
		Store.Group team = stored(() -> server.store.addTeam("设计组", "", ming));
		device.click("a.txt");
		share("分享到团队");
		assertEquals("选择团队", device.top().getActionBar().getTitle());
		device.click("设计组");
		// Picking the team closes the picker, after which the share is in the store.
		device.waitFor(() -> !(device.top() instanceof UtilActivity));
		Store.Share shared = lastShare();
		assertTrue(shared.file == file && shared.type == 2 && shared.toId.equals(team.id));
	}

	private Store.Share lastShare() {
		return stored(() -> server.store.shares.get(server.store.shares.size() - 1));
	}

	private int rows() {
		ListView list = ((PullToRefreshListView) device.find("pull_refresh_list_myshare")).getRefreshableView();
		// Counts only data rows, leaving out the list's headers and footers.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void mySharesPageDownloadAndCancel() throws Exception {
		ming = user("ming");
		Store.Group org = server.store.addOrg("示例公司", ming);
		// Shares already in the store are counted first, so the check at the end counts only this
		// test's.
		int others = server.store.shares.size();
		// 21 shares: the first load shows 20 rows while the count text ends in 21.
		for (int i = 0; i < 21; i++) {
			server.store.share(server.store.add(ming, "0", "f" + i + ".txt", false, ("file " + i).getBytes()), ming, 1, org.id);
		}
		device.start(AppStartActivity.class);
		device.menu("home");
		device.click("我的分享");
		assertTrue(device.top() instanceof ShareFileActivity);
		device.waitFor(() -> rows() == 20);
		assertTrue(((TextView) device.find("text_filecount")).getText().toString().endsWith("21"));
		device.scrollToEnd("pull_refresh_list_myshare");
		// Pulling up at the end loads the 21st; the pull down after it reloads and keeps all 21.
		device.pullUp("pull_refresh_list_myshare");
		device.waitFor(() -> rows() == 21);
		device.pullDown("pull_refresh_list_myshare");
		device.waitFor(() -> rows() == 21 && shows("f20.txt"));
		device.click("f20.txt");
		device.click("button_download");
		// The open button is enabled once the download ends; the file behind the view intent holds
		// f20's content.
		device.waitFor(() -> device.find("打开").isEnabled());
		device.click("打开");
		Intent view = device.sentIntents.get(device.sentIntents.size() - 1);
		assertEquals("file 20", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
		device.click("button_cancel_share");
		device.click("确定");
		device.waitFor(() -> !shows("f20.txt") && ((TextView) device.find("text_filecount")).getText().toString().endsWith("20"));
		// Cancelling removes the share from the store, leaving 20 of this test's shares.
		assertEquals(20, stored(() -> server.store.shares.size()) - others);
	}

	/** A dialog that the system rebuilds without its listeners (a rotation, a restored process) closes. */
	@Test
	public void aDialogRebuiltByTheSystemClosesInsteadOfShowing() {
		start();
		device.click("a.txt");
		device.click("button_share");
		// Each recreate happens with a dialog open; afterwards that dialog's text must be gone.
		device.recreate();
		assertFalse(shows("选择分享方式"));
		device.click("a.txt");
		device.click("button_rename");
		device.recreate();
		assertFalse(shows("新文件名"));
		stored(() -> server.store.share(file, ming, 1, server.store.addOrg("示例公司", ming).id));
		device.menu("home");
		device.click("我的分享");
		device.click("a.txt");
		device.click("button_cancel_share");
		device.recreate();
		assertFalse(shows("确定删除该文件吗"));
		// After the rebuilt dialog closed, the same cancel works when started again.
		device.click("a.txt");
		device.click("button_cancel_share");
		device.click("确定");
		device.waitFor(() -> !shows("a.txt"));
	}

	@Test
	public void scanningAShareLinkCollectsTheFileAndABadLinkFails() throws Exception {
		CloudServer.User hong = user("hong");
		Store.Node report = server.store.add(hong, "0", "report.doc", false, "doc".getBytes());
		start();
		// The camera is set to show hong's share link before the scanner opens.
		device.showToCamera(CloudServer.ADDRESS + "/s/file/" + report.id);
		device.menu("home");
		device.click("扫一扫");
		device.waitFor(() -> shows("report.doc"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Collecting adds report.doc to ming's root beside a.txt, making two.
		assertEquals(2, (int) stored(() -> server.store.children(ming, "0").size()));
		// A link that is no share link ends in the failure toast.
		device.showToCamera("http://example.com/nothing");
		device.menu("home");
		device.click("扫一扫");
		device.waitFor(() -> shows("toast: 操作失败"));
	}
}
