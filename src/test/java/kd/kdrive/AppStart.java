package kd.kdrive;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cloudserver.CloudServer;
import cloudserver.Store;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import kd.kdrive.ui.AppStartActivity;

/**
 * The start command (see README): starts the cloud server replacement, then the app from its
 * launcher activity under Robolectric, and plays the script named by -Dkdrive.script, one
 * command a line:
 * <pre>
 * show                   print what the screen shows and save it as target/screens/NN-Name.png
 * type ID TEXT           type TEXT into the field with that id name
 * click ID|TEXT          tap the view with that id name or that text
 * item ID N              tap row N of a list
 * page ID N              page a pager to page N
 * menu ID                choose an options-menu item
 * pull ID / end ID       pull a list down to reload / scroll it to its end
 * key NAME [ID]          press a key (ENTER, BACK, ...), in the view with that id name if given
 * camera                 hold what the screen shows before the camera (the QR scanner reads it)
 * share EMAIL ORG FILE TEXT   the user EMAIL puts FILE (holding TEXT) in its drive and shares it
 *                        with its organization named ORG (server state, as the files area's
 *                        share does)
 * back                   press Back
 * wait MS                let MS milliseconds pass
 * restart                end the app and start it again (stored settings stay)
 * browse ID              play the browser of a WebView: load what the app asked it to, print the page
 * submit ID FIELD TEXT   type TEXT into FIELD of that page's form and submit it
 * version N FILE         the server offers version N of the app, with FILE's bytes as its APK
 * notifications          print the app's notifications
 * unreachable            send one app request to a host name that can't be resolved (no network)
 * open CLASS             another app opens the activity CLASS (e.g. WeChat its callback)
 * putfile PATH TEXT      put a file with that text on the phone's storage (PATH under its root)
 * bigfile PATH MB        put a file of MB megabytes on the phone's storage
 * stall / unstall        the server stops answering, as on a slow network, / answers again
 * expire                 the stored token becomes one the server does not know
 * netdisk EMAIL PATH TEXT  put a file into that user's Baidu netdisk (PATH like /docs/a.txt)
 * camera TEXT|shown-qr   hold a QR code of TEXT, or of the last one another app was asked to
 *                        show, before the camera
 * org EMAIL NAME         make an organization whose first member is that user
 * bind CLASS             let the app bind to its service kd.kdrive.service.CLASS
 * pullup ID              pull a list up at its end to load its next page
 * contact NAME MOBILE [EMAIL]  put a contact on the phone (a mobile number, a work email)
 * phone                  print the phone's contacts
 * sent                   print what the app handed to other apps since the last look (intents,
 *                        and a new share of the share stand-in)
 * select ID N            choose entry N of a spinner
 * pick PATH              answer the picker the app opened with the file at PATH
 * teamfile TEAM NAME TEXT  (server) the first member of team TEAM shares a file NAME holding TEXT
 * </pre>
 * Without a script it starts the app and shows the first screen it settles on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void run() throws Exception {
		CloudServer server = new CloudServer();
		server.start();
		java.util.concurrent.Semaphore stall = new java.util.concurrent.Semaphore(0);
		try {
			String script = System.getProperty("kdrive.script");
			List<String> lines = script == null ? Arrays.asList("show")
					: Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
			new File("target/screens").mkdirs();
			Device device = new Device();
			device.start(AppStartActivity.class);
			int shots = 0;
			ShareContent shownShare = null;
			int sent = 0;
			for (String line : lines) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				String[] words = line.split("\\s+", 3);
				String arg = words.length > 1 ? line.substring(line.indexOf(' ') + 1).trim() : "";
				switch (words[0]) {
				case "show":
					System.out.print(device.screen());
					if (device.top() == null) {
						break;
					}
					String png = String.format("target/screens/%02d-%s.png", ++shots, device.top().getClass().getSimpleName());
					device.savePng(png);
					System.out.println("  (saved " + png + ")");
					break;
				case "type":
					device.type(words[1], words.length > 2 ? words[2] : "");
					break;
				case "click":
					device.click(arg);
					break;
				case "item":
					device.clickItem(words[1], Integer.parseInt(words[2]));
					break;
				case "page":
					device.page(words[1], Integer.parseInt(words[2]));
					break;
				case "menu":
					device.menu(arg);
					break;
				case "pull":
					device.pullDown(arg);
					break;
				case "end":
					device.scrollToEnd(arg);
					break;
				case "key":
					int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[1]);
					if (words.length > 2) {
						device.key(words[2], code);
					} else {
						device.key(code);
					}
					break;
				case "share":
					String[] share = arg.split("\\s+", 4);
					CloudServer.User sharer = server.user(share[0]);
					synchronized (server) {
						for (Store.Group org : server.store.orgs.values()) {
							if (org.name.equals(share[1]) && org.members.contains(sharer)) {
								server.store.share(server.store.add(sharer, "0", share[2], false,
										share[3].getBytes(StandardCharsets.UTF_8)), sharer, 1, org.id);
							}
						}
					}
					break;
				case "back":
					device.back();
					break;
				case "wait":
					device.pass(Long.parseLong(arg));
					device.settle();
					break;
				case "restart":
					for (Activity activity : new ArrayList<Activity>(device.activities())) {
						activity.finish();
					}
					device.settle();
					device = new Device();
					sent = 0;
					device.start(AppStartActivity.class);
					break;
				case "browse":
					System.out.println("  page: " + device.browse(arg));
					break;
				case "submit":
					String[] form = line.split("\\s+", 4);
					System.out.println("  page: " + device.submit(form[1], form[2], form.length > 3 ? form[3] : ""));
					break;
				case "version":
					server.publishVersion(Integer.parseInt(words[1]), Files.readAllBytes(new File(words[2]).toPath()));
					break;
				case "notifications":
					System.out.print(device.notifications());
					break;
				case "unreachable":
					System.out.println("  code: " + device.requestUnreachableHost());
					break;
				case "open":
					device.start(Class.forName(arg).asSubclass(Activity.class));
					System.out.println("  on top: " + (device.top() == null ? "(no activity)" : device.top().getClass().getSimpleName()));
					break;
				case "putfile":
					File put = new File(android.os.Environment.getExternalStorageDirectory(), words[1]);
					put.getParentFile().mkdirs();
					Files.write(put.toPath(), (words.length > 2 ? words[2] : "").getBytes(StandardCharsets.UTF_8));
					break;
				case "bigfile":
					File big = new File(android.os.Environment.getExternalStorageDirectory(), words[1]);
					big.getParentFile().mkdirs();
					Files.write(big.toPath(), new byte[Integer.parseInt(words[2]) << 20]);
					break;
				case "stall":
					stall.drainPermits();
					java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
					new Thread(() -> {
						synchronized (server) {
							held.countDown();
							stall.acquireUninterruptibly();
						}
					}).start();
					held.await();
					break;
				case "unstall":
					stall.release();
					break;
				case "expire":
					kd.kdrive.preference.SettingUtil.setToken("expired");
					break;
				case "netdisk":
					String[] disk = arg.split("\\s+", 3);
					synchronized (server) {
						server.store.putNetdisk(server.user(disk[0]), disk[1],
								(disk.length > 2 ? disk[2] : "").getBytes(StandardCharsets.UTF_8));
					}
					break;
				case "camera":
					if (arg.isEmpty()) {
						device.showToCamera();
						break;
					}
					String shown = arg;
					if (arg.equals("shown-qr")) {
						for (Intent intent : device.sentIntents) {
							if ("com.google.zxing.client.android.ENCODE".equals(intent.getAction())) {
								shown = intent.getStringExtra("ENCODE_DATA");
							}
						}
					}
					device.showToCamera(shown);
					break;
				case "pullup":
					device.pullUp(arg);
					break;
				case "org":
					String[] org = arg.split("\\s+", 2);
					synchronized (server) {
						server.store.addOrg(org[1], server.user(org[0]));
					}
					break;
				case "bind":
					device.allowBinding(Class.forName("kd.kdrive.service." + arg).asSubclass(android.app.Service.class));
					break;
				case "contact":
					String[] fields = arg.split("\\s+");
					device.phoneContacts.add(fields[0], fields[1], fields.length > 2 ? fields[2] : null);
					break;
				case "phone":
					for (String contact : device.phoneContacts.contacts()) {
						System.out.println("  " + contact);
					}
					break;
				case "sent":
					for (; sent < device.sentIntents.size(); sent++) {
						Intent intent = device.sentIntents.get(sent);
						System.out.println("  intent: " + intent.getAction() + " " + intent.getData() + " " + intent.getExtras());
					}
					if (SocialShare.getLastContent() != shownShare) {
						shownShare = SocialShare.getLastContent();
						System.out.println("  share to " + SocialShare.getLastMediaType() + ": " + SocialShare.getLastContent().getContent()
								+ " " + SocialShare.getLastContent().getLinkUrl());
					}
					break;
				case "select":
					device.select(words[1], Integer.parseInt(words[2]));
					break;
				case "pick":
					device.answer(new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile())));
					break;
				case "teamfile":
					teamFile(server, words[1], words[2].split(" ", 2));
					break;
				default:
					throw new IllegalArgumentException("unknown command: " + line);
				}
			}
		} finally {
			server.stop();
		}
	}

	/** The team's first member shares a new file of their drive to the team: NAME TEXT. */
	private static void teamFile(CloudServer server, String teamName, String[] file) {
		synchronized (server) {
			for (Store.Group team : server.store.teams.values()) {
				if (team.name.equals(teamName)) {
					CloudServer.User owner = team.members.iterator().next();
					Store.Node node = server.store.add(owner, "0", file[0], false,
							(file.length > 1 ? file[1] : "").getBytes(StandardCharsets.UTF_8));
					server.store.share(node, owner, 2, team.id);
					return;
				}
			}
		}
		throw new IllegalArgumentException("no team " + teamName);
	}
}
