/*
 * Drives the app on a Robolectric device against the test cloud server to check file transfers end
 * to end: downloading and opening a cloud file, the offline list of downloads, uploading a phone
 * file, and browsing the netdisk. Each test calls start() first, which signs in a new user whose
 * root folder "0" holds a.txt and b.jpg, then launches the app. The helpers tap views by id or
 * visible text and read the intents the device records. Opening a file is checked through the last
 * ACTION_VIEW intent's path and the bytes found there.
 */
package kd.kdrive.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.Device;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.config.Constants;
import kd.kdrive.dao.LocalFileDao;
import kd.kdrive.http.upload.UploadPostTask;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.service.UploadService;
import kd.kdrive.ui.AppStartActivity;

/** Files between the phone and the cloud: download and open, offline files, upload, Baidu netdisk. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest extends ServerTestSupport {
	private static int users;
	private final Device device = new Device();
	private CloudServer.User ming;

	private void start() {
		String email = "ming" + users++ + "@example.com";
		// The token must be set before the app starts so that it opens signed in as this user.
		SettingUtil.setToken(server.addUser("小明", email, "secret1"));
		ming = server.user(email);
		// Root folder "0" gets a.txt with 4 bytes and b.jpg with 2 bytes, the two files every test
		// here works with.
		server.store.add(ming, "0", "a.txt", false, "aaaa".getBytes());
		server.store.add(ming, "0", "b.jpg", false, "bb".getBytes());
		device.start(AppStartActivity.class);
	}

	private boolean shows(String text) {
		return device.screen().contains(text);
	}

	private Store.Node named(String name) {
		// Takes the first root child with exactly that name, or null when none is stored; the
		// upload test relies on the null to show big.bin never arrived.
		return stored(() -> server.store.children(ming, "0").stream().filter(n -> n.name.equals(name)).findFirst().orElse(null));
	}

	/** Taps the download button, waits for the file, and taps open: the opened file's path. */
	private String download() throws Exception {
		device.click("button_download");
		device.waitFor(() -> device.find("打开").isEnabled());
		device.click("打开");
		// The last sent intent is the one the 打开 tap produced.
		Intent view = device.sentIntents.get(device.sentIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getData().getPath();
	}

	private String text(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void downloadSavesRecordsAndOpensThenOpensTheLocalCopy() throws Exception {
		start();
		device.click("a.txt");
		String path = download();
		assertEquals(Constants.getKAFilePath() + "/a.txt", path);
		assertEquals("aaaa", text(path));
		// The local file table records the download's path under the cloud node's id, which is how
		// a later tap can find the copy.
		assertEquals(path, new LocalFileDao(RuntimeEnvironment.getApplication()).getFilePath(named("a.txt").id));
		// Changing the server's bytes shows whether the next tap fetches again: it must not show
		// 正在下载, must send exactly one intent, and that file must still read "aaaa".
		stored(() -> named("a.txt").data = "changed".getBytes());
		int sent = device.sentIntents.size();
		device.click("button_download");
		assertFalse(shows("正在下载"));
		assertEquals(sent + 1, device.sentIntents.size());
		assertEquals("aaaa", text(device.sentIntents.get(sent).getData().getPath()));
	}

	@Test
	public void offlineFilesListOpenAndDeleteTheDownloads() throws Exception {
		start();
		device.click("a.txt");
		download();
		device.click("b.jpg");
		String jpg = download();
		device.menu("home");
		device.click("离线文件");
		assertTrue(shows("a.txt") && shows("b.jpg"));
		device.click("b.jpg");
		// Tapping an offline row opens the same file the download produced.
		assertEquals(jpg, device.sentIntents.get(device.sentIntents.size() - 1).getData().getPath());
		device.clickItem("list_offlinefiles", 1);
		device.click("button_delete_offline");
		device.click("确定");
		// Deleting removes both the row and the file on disk, while a.txt stays listed.
		assertFalse(shows("b.jpg") || new File(jpg).exists());
		assertTrue(shows("a.txt"));
	}

	private void choose(String name) {
		device.click("btn_upload");
		device.click("Download/");
		device.click(name);
	}

	private File phoneFile(String name, byte[] data) throws Exception {
		// Files go under external storage's Download folder, which choose() reaches by tapping
		// "Download/".
		File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	@Test
	public void uploadPostsTheChosenFileAndCancelStopsOneInProgress() throws Exception {
		start();
		File note = phoneFile("note.txt", "hello".getBytes());
		// 24 << 20 is 25,165,824 bytes (24 MiB), large enough that its upload is still running
		// while the server is held.
		File big = phoneFile("big.bin", new byte[24 << 20]);
		device.allowBinding(UploadService.class);
		device.click("btn_overflow");
		device.click("上传");
		choose("note.txt");
		// "hello" is 5 bytes, so the finished row reads 5B.
		device.waitFor(() -> shows("tv_filesize: 5B"));
		assertEquals("hello", new String(named("note.txt").data));
		// A finished upload is no longer running, and with none left the service stops.
		assertFalse(UploadPostTask.isUploadingFile(note.getPath()));
		assertTrue(shadowOf(device.services().get(0)).isStoppedBySelf());
		// While the server is held busy the big upload stays in progress.
		synchronized (server) {
			choose("big.bin");
			// Waits until the progress view is shown and no longer reads 0B, so the upload has
			// really begun sending.
			device.waitFor(() -> shows("tv_size") && !shows("tv_size: 0B/"));
			// Choosing the same file again must be refused with a toast instead of starting a
			// second upload.
			choose("big.bin");
			assertTrue(shows("toast: 该文件正在上传"));
			assertTrue(UploadPostTask.isUploadingFile(big.getPath()));
			device.click("btn_cancel");
			assertFalse(shows("btn_cancel"));
		}
		device.waitFor(() -> !UploadPostTask.isUploadingFile(big.getPath()));
		// The server answers one request at a time: the list comes after it has ended the upload.
		device.menu("home");
		device.waitFor(() -> shows("note.txt"));
		// null means the cancelled file was never stored.
		assertNull(named("big.bin"));
	}

	@Test
	public void baiduNetdiskListsOpensFoldersAndDownloads() throws Exception {
		start();
		synchronized (server) {
			server.store.putNetdisk(ming, "/资料/报告.pdf", "pdf".getBytes());
			server.store.putNetdisk(ming, "/readme.txt", "read me".getBytes());
		}
		device.menu("home");
		device.click("连接百度网盘");
		// The root lists the folder and readme.txt but not 报告.pdf, which lives inside 资料.
		device.waitFor(() -> shows("资料") && shows("readme.txt") && !shows("报告.pdf"));
		device.click("资料");
		device.waitFor(() -> shows("报告.pdf") && !shows("readme.txt"));
		device.click("报告.pdf");
		device.waitFor(() -> device.find("打开").isEnabled());
		device.click("打开");
		Intent view = device.sentIntents.get(device.sentIntents.size() - 1);
		// The opened file holds the netdisk bytes "pdf".
		assertEquals("pdf", text(view.getData().getPath()));
		device.menu("home");
		device.waitFor(() -> shows("readme.txt"));
	}
}
