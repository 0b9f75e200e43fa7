/*
 * Tests the team tab and team creation against the in-process server: each test seeds the server's
 * store directly before the app starts, opens the team tab as 小明, drives the screens through the
 * Device, and then reads the store back under the server's lock to check what the app sent. Row
 * counts are polled with waitFor because the lists fill only after the app's requests are
 * answered.
 */
package kd.kdrive.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.ui.MainActivity;
import kd.kdrive.ui.groups.CreateGroupActivity;
import kd.kdrive.ui.invite.InviteContactsActivity;

/** The team tab and creating a team. */
@RunWith(RobolectricTestRunner.class)
public class TeamListTest extends TeamsTestSupport {

	@Test
	public void tabShowsTheCurrentOrganizationsAndUnattachedTeamsAndReloads() {
		CloudServer.User ming = user("小明", "ming@example.com");
		CloudServer.User hong = user("小红", "hong@example.com");
		// 小明 belongs to both organizations, so the switch later in this test has a second one to
		// pick.
		Store.Group dev = server.store.addOrg("研发部", ming);
		Store.Group sales = server.store.addOrg("市场部", ming);
		Store.Group mobile = server.store.addTeam("移动组", dev.id, ming);
		mobile.description = "做手机客户端";
		mobile.members.add(hong);
		teamFile(mobile, hong, "需求.txt", "第一版");
		teamFile(mobile, ming, "设计.txt", "草稿");
		server.store.addTeam("读书会", "", hong).members.add(ming);
		server.store.addTeam("广告组", sales.id, ming);
		// Made by 小红 without 小明, so it must stay out of the list: 研发部 shows only 移动组 and the
		// unattached 读书会, hence two rows.
		server.store.addTeam("别人的组", dev.id, hong);

		openTeams(ming, dev);
		device.waitFor(() -> rows("pull_refresh_list_groups") == 2);
		device.find("做手机客户端");
		// 小红 added to 移动组 brings its member count to 2.
		device.find("成员 2");
		device.find("文件 2");
		device.find("读书会");

		// The app is running now and may be served by the server at the same time, so this change
		// goes through the lock, unlike the seeding above.
		stored(() -> server.store.addTeam("测试组", dev.id, ming));
		device.pullDown("pull_refresh_list_groups");
		device.waitFor(() -> rows("pull_refresh_list_groups") == 3);

		// the left menu's organization switch
		device.menu("home");
		device.click("切换组织");
		device.click("市场部");
		// 市场部 shows 广告组 plus the unattached 读书会, again two rows.
		device.waitFor(() -> rows("pull_refresh_list_groups") == 2);
		device.find("广告组");
		device.find("读书会");
	}

	@Test
	public void createRefusesAMissingNameOrJoinTypeThenListsTheTeam() {
		CloudServer.User ming = user("小明", "ming@example.com");
		Store.Group dev = server.store.addOrg("研发部", ming);
		openTeams(ming, dev);
		// Shown only when the server's answer lists no team.
		device.find("layout_empty");

		device.click("btn_creategroup");
		device.find("研发部");
		device.click("btn_finishcreate");
		// Both refusals come before any request, so the create screen stays on top.
		assertEquals("请输入团队名称", toast());
		device.type("edit_name", "移动组");
		device.type("edit_team_about", "做手机客户端");
		device.click("btn_finishcreate");
		assertEquals("请选择加入方式", toast());
		assertTrue(device.top() instanceof CreateGroupActivity);
		device.click("radio_audit_add");
		device.click("btn_finishcreate");

		device.waitFor(() -> device.top() instanceof MainActivity);
		device.find("移动组");
		device.find("成员 1");
		Store.Group team = stored(() -> server.store.teams.values().stream().filter(t -> t.members.contains(ming)).findFirst().get());
		assertEquals(dev.id, team.tid);
		// The audit option chosen above is stored as addType "2".
		assertEquals("2", team.addType);
		assertEquals("做手机客户端", team.description);
	}

	@Test
	public void createAndInviteOpensTheInviteScreenForAnUnattachedTeam() {
		CloudServer.User ming = user("小明", "ming@example.com");
		Store.Group dev = server.store.addOrg("研发部", ming);
		openTeams(ming, dev);
		device.click("btn_addgroup");
		// Two entries: 研发部 and the choice of no organization, which index 1 selects, as the empty
		// tid asserted below confirms.
		device.waitFor(() -> ((Spinner) device.find("spinner_organization")).getCount() == 2);
		device.select("spinner_organization", 1);
		device.type("edit_name", "读书会");
		device.click("radio_public");
		device.click("btn_finish_invite");

		device.waitFor(() -> device.top() instanceof InviteContactsActivity);
		Store.Group team = stored(() -> server.store.teams.get(device.top().getIntent().getStringExtra("gid")));
		assertEquals("读书会", team.name);
		assertEquals("", team.tid);
		device.back();
		device.find("读书会");
	}

	@Test
	public void theCreationLimitShowsItsDialog() {
		CloudServer.User ming = user("小明", "ming@example.com");
		// Ten existing teams created by 小明 make the eleventh one hit the server's limit.
		for (int i = 0; i < 10; i++) {
			server.store.addTeam("组" + i, "", ming);
		}
		int teams = stored(() -> server.store.teams.size());
		openTeams(ming, null);
		device.click("btn_addgroup");
		device.type("edit_name", "第十一组");
		device.click("radio_invite_add");
		device.click("btn_finishcreate");

		device.find("你创建的团队数量已达上限");
		// The answer hid the progress dialog before it showed the limit.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The refused request adds nothing to the store.
		assertEquals(teams, (int) stored(() -> server.store.teams.size()));
	}
}
