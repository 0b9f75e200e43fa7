package kd.kdrive;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cloudserver.CloudServer;
import cloudserver.Store;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.AppStartActivity;
import kd.kdrive.ui.invite.InviteContactsActivity;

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
 * back                   press Back
 * wait MS                let MS milliseconds pass
 * restart                end the app and start it again (stored settings stay)
 * contact NAME MOBILE [EMAIL]  put a contact on the phone (a mobile number, a work email)
 * phone                  print the phone's contacts
 * sent                   print what the app handed to other apps since the last look (intents,
 *                        and a new share of the share stand-in)
 * invite org|team NAME   make an organization or a team of the signed-in user on the server and
 *                        open its invite screen, as the organization or team screen's invite row does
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
			ShareContent shownShare = null;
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
					device.start(AppStartActivity.class);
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
					for (Intent sent : device.sentIntents) {
						System.out.println("  intent: " + sent.getAction() + " " + sent.getData() + " " + sent.getExtras());
					}
					device.sentIntents.clear();
					if (SocialShare.getLastContent() != shownShare) {
						shownShare = SocialShare.getLastContent();
						System.out.println("  share to " + SocialShare.getLastMediaType() + ": " + SocialShare.getLastContent().getContent()
								+ " " + SocialShare.getLastContent().getLinkUrl());
					}
					break;
				case "invite":
					CloudServer.User user = user(server, SettingUtil.getToken());
					boolean org = words[1].equals("org");
					Store.Group group = org ? server.store.addOrg(words[2], user) : server.store.addTeam(words[2], "", user);
					device.start(new Intent(RuntimeEnvironment.getApplication(), InviteContactsActivity.class)
							.putExtra(org ? "tid" : "gid", group.id));
					break;
				default:
					throw new IllegalArgumentException("unknown command: " + line);
				}
			}
		} finally {
			server.stop();
		}
	}

	/** The server's user of a token (the server keeps its users to itself). */
	public static CloudServer.User user(CloudServer server, String token) throws ReflectiveOperationException {
		Field tokens = CloudServer.class.getDeclaredField("tokens");
		tokens.setAccessible(true);
		return (CloudServer.User) ((java.util.Map<?, ?>) tokens.get(server)).get(token);
	}
}
