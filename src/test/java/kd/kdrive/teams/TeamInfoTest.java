/*
 * Tests a team's info screen and setup: details and admin-only setup, the member filter, name and
 * description, avatar upload, and making or removing admins and members. openInfo() builds team
 * 移动组 with creator 小明 plus members 小红 and 王刚, signs in as the given user (小明 when null) and opens
 * the info screen through the overflow button. Results are checked on screen and in the server's
 * store.
 */
package kd.kdrive.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.ui.ShareFileActivity;
import kd.kdrive.widget.HorizontalListView;

/** A team's info, members, name and description, avatar, admins. */
@RunWith(RobolectricTestRunner.class)
public class TeamInfoTest extends TeamsTestSupport {
	/**
	 * Set by openInfo(), which each test calls first.
	 */
	private CloudServer.User ming, hong, gang;
	private Store.Group team;

	private void openInfo(CloudServer.User who) {
		ming = user("小明", "ming@example.com");
		hong = user("小红", "hong@example.com");
		gang = user("王刚", "gang@example.com");
		team = server.store.addTeam("移动组", "", ming);
		team.description = "做手机客户端";
		team.members.add(hong);
		team.members.add(gang);
		openTeams(who == null ? ming : who, null);
		device.click("移动组");
		device.click("btn_overflow");
	}

	/** The member avatars on the info screen, which its answer from the server fills; -1 before. */
	private int avatars() {
		ListAdapter avatars = ((HorizontalListView) device.find("horizontallistview")).getAdapter();
		return avatars == null ? -1 : avatars.getCount();
	}

	@Test
	public void infoShowsTheTeamAndSetupOnlyToAdmins() {
		openInfo(null);
		device.find("做手机客户端");
		// ctime is in seconds; times 1000 gives the milliseconds Date needs, formatted to the
		// minute in the local zone.
		device.find(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(team.ctime * 1000)));
		// Three avatars once loaded: 小明, 小红 and 王刚.
		device.waitFor(() -> avatars() == 3);
		device.find("团队设置");

		openTeams(hong, null);
		device.click("移动组");
		device.click("btn_overflow");
		device.find("做手机客户端");
		// For 小红, who is not an admin, the setup row is GONE.
		assertEquals(View.GONE, device.top().findViewById(kd.kdrive.R.id.layout_groupsetup).getVisibility());
	}

	@Test
	public void aFilteredMemberOpensThatMembersShares() {
		openInfo(null);
		device.click("团队人脉");
		device.waitFor(() -> rows("pull_refresh_list_groupuser") == 3);
		// "wang" keeps only 王刚.
		device.type("edit_seach_user", "wang");
		device.waitFor(() -> rows("pull_refresh_list_groupuser") == 1);
		device.click("王刚");
		assertTrue(device.top() instanceof ShareFileActivity);
		assertEquals(gang.uid, device.top().getIntent().getStringExtra("uid"));
		assertEquals("王刚", device.top().getIntent().getStringExtra("name"));
	}

	@Test
	public void newNameAndDescriptionShowOnTheInfoScreenAndTheList() {
		openInfo(null);
		device.click("团队名称");
		device.type("edit_groupedit", "");
		device.click("btn_save");
		assertEquals("请输入团队名称", toast());
		// Eleven characters are typed but the field keeps ten, dropping 六, and the counter reads
		// 10.
		device.type("edit_groupedit", "移动开发组一二三四五六");
		device.find("移动开发组一二三四五");
		device.find("10");
		device.click("btn_save");
		device.waitFor(() -> "团队名称已修改".equals(toast()));
		device.back();
		device.find("移动开发组一二三四五");

		device.click("团队简介");
		device.type("edit_groupedit", "安卓和苹果客户端");
		device.click("btn_save");
		device.back();
		device.find("安卓和苹果客户端");
		assertEquals("安卓和苹果客户端", stored(() -> team.description));
		device.back();
		device.back();
		device.find("移动开发组一二三四五");
		device.find("安卓和苹果客户端");
	}

	@Test
	public void aChosenImageBecomesTheTeamAvatar() {
		openInfo(null);
		device.click("团队设置");
		device.click("团队头像");
		// Tapping the avatar row sends a chooser intent, the first intent of this test; the answer
		// supplies the image's file Uri.
		assertEquals(Intent.ACTION_CHOOSER, device.sentIntents.get(0).getAction());
		// A drawable from the app's own resources, found relative to the working directory, serves
		// as the chosen image.
		File image = new File("src/main/res/drawable/icon_circle_picture.png").getAbsoluteFile();
		device.answer(new Intent().setData(Uri.fromFile(image)));

		device.waitFor(() -> "团队头像已更新".equals(toast()));
		assertFalse(stored(() -> team.avatar.isEmpty()));
		Bitmap chosen = BitmapFactory.decodeFile(image.getPath());
		ImageView shown = (ImageView) device.find("img_group");
		// The shown avatar counts as the chosen one when its pixel at (24, 24) matches the decoded
		// file's.
		device.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(24, 24) == chosen.getPixel(24, 24));
	}

	@Test
	public void adminsAreMadeAndUnmadeAndMembersRemoved() {
		openInfo(null);
		device.click("团队设置");
		device.click("设置管理员");
		device.find("管理员");
		device.find("成员");
		device.click("小红");
		device.click("btn_setadmin");
		device.waitFor(() -> "已设为管理员".equals(toast()));
		assertTrue(stored(() -> team.admins.contains(hong)));
		device.click("小红");
		// Once 小红 is an admin her row offers cancel instead of set.
		device.find("btn_canceladmin");
		assertFalse(device.top().findViewById(kd.kdrive.R.id.btn_setadmin).isShown());
		device.click("btn_canceladmin");
		device.waitFor(() -> "已取消管理员".equals(toast()));
		assertFalse(stored(() -> team.admins.contains(hong)));

		device.click("王刚");
		device.click("btn_remove");
		device.waitFor(() -> "成员已移出团队".equals(toast()));
		assertFalse(stored(() -> team.members.contains(gang)));
		// With 王刚 removed the admin list drops to two rows, and two backs reach the info screen
		// showing two avatars.
		device.waitFor(() -> rows("pull_refresh_list_setadmin") == 2);
		device.back();
		device.back();
		device.waitFor(() -> avatars() == 2);
	}
}
