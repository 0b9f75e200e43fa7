/*
 * Checks the team card: 小明 opens his team's QR card, its image is saved as a camera frame, and 小红,
 * who belongs only to another team, scans it and joins. The join is checked by toast, by the
 * store's member list and by the refreshed team list.
 */
package kd.kdrive.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.ui.invite.InviteUrlActivity;

/** The team's QR card, and scanning it joins the team. */
@RunWith(RobolectricTestRunner.class)
public class TeamCardTest extends TeamsTestSupport {

	/** Puts the card's QR code before the phone's camera (see CameraFrames). */
	private void holdCardBeforeTheCamera() throws Exception {
		Bitmap qr = ((BitmapDrawable) ((ImageView) device.find("inviteurl_qrcode")).getDrawable()).getBitmap();
		// The frame is saved as scan.png under external storage's DCIM/Camera for the scan to
		// read.
		File frame = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/scan.png");
		frame.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(frame);
		// PNG is lossless, so the quality argument 100 has no effect.
		qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void scanningTheCardJoinsTheTeam() throws Exception {
		CloudServer.User ming = user("小明", "ming@example.com");
		CloudServer.User hong = user("小红", "hong@example.com");
		Store.Group team = server.store.addTeam("移动组", "", ming);
		server.store.addTeam("读书会", "", hong);
		openTeams(ming, null);
		device.click("移动组");
		device.click("btn_overflow");
		device.click("团队名片");
		assertTrue(device.top() instanceof InviteUrlActivity);
		assertEquals("团队名片", device.top().getTitle());
		// The link comes from the ENCODE_DATA extra; finding it proves the same text is on screen.
		String link = device.top().getIntent().getStringExtra("ENCODE_DATA");
		device.find(link);
		holdCardBeforeTheCamera();

		openTeams(hong, null);
		// 小红 starts with only her own 读书会; after joining and a pull down she has two teams, and
		// 移动组 shows 成员 2.
		device.waitFor(() -> rows("pull_refresh_list_groups") == 1);
		device.menu("home");
		device.click("扫一扫");
		device.waitFor(() -> "已加入团队".equals(toast()));
		assertTrue(stored(() -> team.members.contains(hong)));
		device.pullDown("pull_refresh_list_groups");
		device.waitFor(() -> rows("pull_refresh_list_groups") == 2);
		device.find("成员 2");
	}
}
