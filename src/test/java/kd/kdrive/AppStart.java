package kd.kdrive;

import android.app.Activity;
import android.view.KeyEvent;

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
import cloudserver.OrgApi;
import cloudserver.Store;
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
 * up ID                  pull a list up past its end, to load its next page
 * key NAME [ID]          press a key (ENTER, BACK, ...), in the view with that id name if given
 * sent                   print the intents sent to other apps since the last look
 * camera                 hold what the screen shows before the camera (the QR scanner reads it)
 * share EMAIL ORG FILE TEXT   the user EMAIL puts FILE (holding TEXT) in its drive and shares it
 *                        with its organization named ORG (server state, as the files area's
 *                        share does)
 * back                   press Back
 * wait MS                let MS milliseconds pass
 * restart                end the app and start it again (stored settings stay)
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
		try {
			String script = System.getProperty("kdrive.script");
			List<String> lines = script == null ? Arrays.asList("show")
					: Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
			new File("target/screens").mkdirs();
			Device device = new Device();
			device.start(AppStartActivity.class);
			int shots = 0;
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
				case "up":
					device.pullUp(arg);
					break;
				case "key":
					int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[1]);
					if (words.length > 2) {
						device.key(words[2], code);
					} else {
						device.key(code);
					}
					break;
				case "sent":
					for (; sent < device.sentIntents.size(); sent++) {
						System.out.println("  sent: " + device.sentIntents.get(sent));
					}
					break;
				case "camera":
					device.showToCamera();
					break;
				case "share":
					String[] share = arg.split("\\s+", 4);
					CloudServer.User sharer = OrgApi.user(server, share[0]);
					for (Store.Group org : server.store.orgs.values()) {
						if (org.name.equals(share[1]) && org.members.contains(sharer)) {
							server.store.share(server.store.add(sharer, "0", share[2], false,
									share[3].getBytes(StandardCharsets.UTF_8)), sharer, 1, org.id);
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
				default:
					throw new IllegalArgumentException("unknown command: " + line);
				}
			}
		} finally {
			server.stop();
		}
	}
}
