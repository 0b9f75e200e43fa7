/*
 * Starts the invite screen directly, with an organization id under tid or a team id under gid, and
 * checks each way of inviting. WeChat shares are read back from SocialShare's last content and
 * media type, SMS invites from the intents the device records, and cloud invites from the group's
 * members in the server's store. Searches narrow the phone list and the cloud list before an
 * invite is sent.
 */
package kd.kdrive.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.ui.invite.InviteContactsActivity;

/** Invitations from an organization's or a team's invite screen. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends ContactsTestSupport {

	/**
	 * The extra's key picks the kind of group the screen invites to: tid in the organization
	 * tests, gid in the team test.
	 */
	private void openInvite(String key, Store.Group group) {
		device.start(new Intent(RuntimeEnvironment.getApplication(), InviteContactsActivity.class).putExtra(key, group.id));
	}

	@Test
	public void weChatMomentsAndThePhonesAddressBookGetTheInviteText() throws Exception {
		device.phoneContacts.add("张三", "13800000001", null);
		device.phoneContacts.add("李四", "13900000002", null);
		// 赵六 has only an email, yet searching zhao still shows him with an invite button.
		device.phoneContacts.add("赵六", null, "zhao@example.com");
		openInvite("tid", server.store.addOrg("研发部", server.userOfToken(token)));
		// Compared by reference, so any new share content ends the wait, even if its text is
		// equal.
		ShareContent before = SocialShare.getLastContent();
		device.click("邀请微信好友");
		device.waitFor(() -> SocialShare.getLastContent() != before);
		// weixin is the media type for a chat with a friend, and weixin_timeline, checked below,
		// the one for moments.
		assertEquals("weixin", SocialShare.getLastMediaType());
		assertTrue(SocialShare.getLastContent().getContent().contains("小明 邀请你"));
		ShareContent first = SocialShare.getLastContent();
		device.click("分享到朋友圈");
		device.waitFor(() -> SocialShare.getLastContent() != first);
		assertEquals("weixin_timeline", SocialShare.getLastMediaType());

		device.click("从手机通讯录邀请");
		device.waitFor(() -> shows("text_name: 张三"));
		device.type("edit_search_contacts", "zhao");
		device.waitFor(() -> shows("text_name: 赵六\n  btn_invite") && !shows("张三"));
		// Searching li leaves 李四, whose invite goes out as an SMS to his number.
		device.type("edit_search_contacts", "li");
		device.waitFor(() -> shows("text_name: 李四") && !shows("张三"));
		device.click("btn_invite");
		device.waitFor(() -> !device.sentIntents.isEmpty());
		assertEquals("smsto:13900000002", device.sentIntents.get(0).getDataString());
		assertTrue(device.sentIntents.get(0).getStringExtra("sms_body").contains("小明 邀请你"));
	}

	@Test
	public void cloudContactsAreInvitedByEmailToTheOrganizationAndMarked() throws Exception {
		CloudServer.User zhang = server.userOfToken(server.addUser("张三", "zhang@example.com", "secret1"));
		String book = book("默认通讯录");
		// Two emails on one contact: the list shows the first one with (+1) for the other.
		contact(book, "张三", null, "zhang@example.com", "zhang@work.example");
		contact(book, "李四", "13900000002");
		Store.Group org = server.store.addOrg("研发部", server.userOfToken(token));
		openInvite("tid", org);
		device.click("邀请云盘联系人");
		device.waitFor(() -> shows("text_email: zhang@example.com(+1)"));
		// Typing zh hides 李四, so the only invite button left is 张三's.
		device.type("edit_seach_contact", "zh");
		device.waitFor(() -> !shows("李四"));
		device.click("btn_invite");
		device.waitFor(() -> toasted("邀请已发送"));
		assertTrue(shows("text_name: 张三\n  text_email: zhang@example.com(+1)\n  tv_invited"));
		// The organization in the server's store now has 张三 as a member.
		assertTrue(stored(() -> org.members.contains(zhang)));
		device.type("edit_seach_contact", "");
		// Clearing the search brings both back, 李四 listed first and still invitable, 张三 marked as
		// invited.
		device.waitFor(() -> shows("text_name: 李四\n  btn_invite: 邀请\n  text_name: 张三\n  text_email: zhang@example.com(+1)\n  tv_invited"));

		// 李四 has no email: one is asked for, and a wrong one is refused.
		device.click("btn_invite");
		// lisi is not an email address, so the invite fails and 李四 stays uninvited.
		device.type("edit_newdir", "lisi");
		device.click("确定");
		device.waitFor(() -> toasted("邀请失败"));
		assertFalse(shows("text_name: 李四\n  tv_invited"));
		device.click("btn_invite");
		device.type("edit_newdir", "lisi@example.com");
		device.click("确定");
		device.waitFor(() -> shows("text_name: 李四\n  tv_invited"));
	}

	@Test
	public void aCloudContactIsInvitedToTheTeam() throws Exception {
		CloudServer.User zhang = server.userOfToken(server.addUser("张三", "zhang@example.com", "secret1"));
		contact(book("默认通讯录"), "张三", null, "zhang@example.com");
		Store.Group team = server.store.addTeam("项目组", "", server.userOfToken(token));
		openInvite("gid", team);
		device.click("邀请云盘联系人");
		// With one contact in the book, the only invite button is 张三's.
		device.click("btn_invite");
		device.waitFor(() -> shows("tv_invited"));
		// The team, opened through gid, gains 张三 as a member.
		assertTrue(stored(() -> team.members.contains(zhang)));
	}
}
