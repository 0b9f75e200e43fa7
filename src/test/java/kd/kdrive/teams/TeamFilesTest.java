/*
 * Tests a team's shared files: paging ten at a time, download and open, collecting into the user's
 * cloud, and deleting with confirm, cancel and refusal. team() builds one team of 小明 and 小红 with
 * twelve files shared alternately by each, and every test opens the team list as one of them.
 */
package kd.kdrive.teams;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.enity.FileEnity;

/** A team's files, paged, opened, collected and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TeamFilesTest extends TeamsTestSupport {
	private static final String LIST = "pull_refresh_list_groupsfile";

	private Store.Group team(CloudServer.User ming, CloudServer.User hong) {
		Store.Group team = server.store.addTeam("移动组", "", ming);
		team.members.add(hong);
		for (int i = 1; i <= 12; i++) {
			// Even numbers are shared by 小明 and odd ones by 小红, so 文档11 is 小红's and 文档12 is 小明's.
			teamFile(team, i % 2 == 0 ? ming : hong, "文档" + i + ".txt", "内容" + i);
		}
		return team;
	}

	@Test
	public void filesPageAndOpenAndCollect() throws Exception {
		CloudServer.User ming = user("小明", "ming@example.com");
		CloudServer.User hong = user("小红", "hong@example.com");
		team(ming, hong);
		openTeams(ming, null);
		device.click("移动组");
		assertEquals("移动组", device.top().getActionBar().getTitle());
		device.waitFor(() -> rows(LIST) == 10);
		device.pullUp(LIST);
		// Twelve files: the first page shows 10, pulling up gives all 12, pulling down reloads the
		// first page.
		device.waitFor(() -> rows(LIST) == 12);

		device.pullDown(LIST);
		device.waitFor(() -> rows(LIST) == 10);
		device.click("文档12.txt");
		device.click("button_download");
		device.waitFor(() -> device.find("打开").isEnabled());
		device.click("打开");
		Intent view = device.sentIntents.get(device.sentIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("内容12", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));

		device.click("文档11.txt");
		device.click("button_collect");
		device.waitFor(() -> "收藏成功".equals(toast()));
		// Exactly one copy of 文档11.txt is in 小明's root after collecting.
		assertEquals(1, (long) stored(() -> server.store.children(ming, "0").stream().filter(n -> n.name.equals("文档11.txt")).count()));
		device.pullDown(LIST);
		// After a refresh the row shows the file's share and collect counts.
		device.waitFor(() -> device.screen().contains("分享 1") && device.screen().contains("收藏 1"));
	}

	@Test
	public void deleteAfterConfirmingKeepsThePagesWhole() {
		CloudServer.User ming = user("小明", "ming@example.com");
		CloudServer.User hong = user("小红", "hong@example.com");
		Store.Group team = team(ming, hong);
		openTeams(ming, null);
		device.click("移动组");
		device.click("文档11.txt");
		device.click("button_delete");
		// Cancelling must send no request, so the count is compared before and after.
		int sent = device.requestsSent();
		device.click("取消");
		assertEquals(sent, device.requestsSent());
		device.click("button_delete");
		device.click("确定");
		device.waitFor(() -> "删除成功".equals(toast()));
		// Twelve shares minus the deleted one leaves 11 for the team.
		assertEquals(11, (long) stored(() -> server.store.shares.stream().filter(s -> s.toId.equals(team.id)).count()));

		device.waitFor(() -> rows(LIST) == 10);
		device.pullUp(LIST);
		device.waitFor(() -> rows(LIST) == 11);
		ListView list = ((PullToRefreshListView) device.find(LIST)).getRefreshableView();
		StringBuilder names = new StringBuilder();
		for (int i = 1; i <= 11; i++) {
			// \D strips every non-digit, so 文档12.txt becomes 12; positions start at 1 because 0 is
			// the header.
			names.append(((FileEnity) list.getItemAtPosition(i)).getName().replaceAll("\\D", "")).append(' ');
		}
		// Newest first with 11 gone, and no row repeated or skipped where the second page joins
		// the first.
		assertEquals("12 10 9 8 7 6 5 4 3 2 1 ", names.toString());
	}

	@Test
	public void aMemberMayNotDeleteAnothersFile() {
		CloudServer.User ming = user("小明", "ming@example.com");
		CloudServer.User hong = user("小红", "hong@example.com");
		team(ming, hong);
		openTeams(hong, null);
		device.click("移动组");
		device.click("文档12.txt");
		device.click("button_delete");
		device.click("确定");
		// 小红 tries to delete 小明's 文档12; the server refuses and the first page keeps all ten rows.
		device.waitFor(() -> "删除失败".equals(toast()));
		assertEquals(10, rows(LIST));
	}
}
