package kd.kdrive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cloudserver.CloudServer;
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
 * back                   press Back
 * wait MS                let MS milliseconds pass
 * restart                end the app and start it again (stored settings stay)
 * pullup ID              drag a list up from its end, to load its next page
 * select ID N            choose entry N of a spinner
 * pick PATH              answer the picker the app opened with the file at PATH
 * camera ID              hold the image shown in view ID before the phone's camera
 * sent                   print the intents sent to other apps since the last "sent"
 * org NAME EMAIL         (server) the user EMAIL founds the organization NAME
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
				case "pullup":
					device.pullUp(arg);
					break;
				case "select":
					device.select(words[1], Integer.parseInt(words[2]));
					break;
				case "pick":
					device.answer(new Intent().setData(Uri.fromFile(new File(arg).getAbsoluteFile())));
					break;
				case "sent":
					for (; sent < device.sentIntents.size(); sent++) {
						System.out.println("  sent: " + device.sentIntents.get(sent));
					}
					break;
				case "camera":
					camera((ImageView) device.find(arg));
					break;
				case "org":
					server.store.addOrg(words[1], user(server, words[2]));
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

	/** Saves the image the view shows where the camera stand-in (CameraFrames) looks. */
	private static void camera(ImageView view) throws IOException {
		File frame = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/scan.png");
		frame.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(frame);
		try {
			((BitmapDrawable) view.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** The server's user with that email (CloudServer offers no public look-up of its users). */
	@SuppressWarnings("unchecked")
	private static CloudServer.User user(CloudServer server, String email) throws ReflectiveOperationException {
		Field field = CloudServer.class.getDeclaredField("usersByEmail");
		field.setAccessible(true);
		CloudServer.User user = ((Map<String, CloudServer.User>) field.get(server)).get(email);
		if (user == null) {
			throw new IllegalArgumentException("no user " + email);
		}
		return user;
	}

	/** The team's first member shares a new file of their drive to the team: NAME TEXT. */
	private static void teamFile(CloudServer server, String teamName, String[] file) {
		for (Store.Group team : server.store.teams.values()) {
			if (team.name.equals(teamName)) {
				CloudServer.User owner = team.members.iterator().next();
				Store.Node node = server.store.add(owner, "0", file[0], false,
						(file.length > 1 ? file[1] : "").getBytes(StandardCharsets.UTF_8));
				server.store.share(node, owner, 2, team.id);
				return;
			}
		}
		throw new IllegalArgumentException("no team " + teamName);
	}
}
