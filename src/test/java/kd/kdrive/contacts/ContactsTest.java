/*
 * Opens a book from the connections tab and checks its contact list, the detail screen and the
 * editor against contacts that the test support saves on the server. The list test covers showing
 * one book only, jumping with the side index and searching with latin text. The detail test checks
 * the intents sent for dialling and SMS and the hand-off to the share screen. The editor test
 * follows one contact from creation through an edit to its deletion.
 */
package kd.kdrive.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kd.kdrive.ui.ShareFileActivity;
import kd.kdrive.ui.contacts.ContactsDetailActivity;

/** A book's contacts: the list, a contact's details, and new, edited and deleted contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends ContactsTestSupport {

	/**
	 * Starts the app on the connections tab and opens the book whose row shows that name.
	 */
	private void openBook(String name) {
		openConnections();
		device.click(name);
	}

	@Test
	public void bookListsItsContactsWithAnIndexBarAndASearch() throws Exception {
		String book = book("同事");
		// Enough latin names that a jump to 王五 scrolls Amy off screen; a null mobile saves each
		// contact with no number.
		String[] names = { "王五", "Amy", "Ben", "Cat", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jon", "Kim", "Lou", "Max", "Ned" };
		for (String name : names) {
			contact(book, name, null);
		}
		// A contact in another book, which the list for 同事 must not show.
		contact(book("默认通讯录"), "赵六", null);
		openBook("同事");
		device.waitFor(() -> shows("text_contacts: Amy\n  text_contacts: Ben\n"));
		assertFalse(shows("赵六"));

		View sideBar = device.find("sidebar");
		// The touch lands 22.5/27 of the way down the side bar; the assertions after it expect
		// that spot to bring 王五 into view and move Amy out of it.
		float y = sideBar.getHeight() * 22.5f / 27;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make one tap on the bar.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
		device.settle();
		assertTrue(shows("text_contacts: 王五"));
		assertFalse(shows("text_contacts: Amy"));

		device.type("edit_contacts_search", "wang");
		// Waits until the adapter's count less two is one, that is, the search for wang leaves
		// only 王五.
		device.waitFor(() -> ((PullToRefreshListView) device.find("pull_refresh_list_contacts")).getRefreshableView().getAdapter().getCount() - 2 == 1);
		device.click("王五");
		device.waitFor(() -> shows("text_contactsname: 王五"));
	}

	@Test
	public void detailDialsInvitesBySmsAndOpensARegisteredContactsShares() throws Exception {
		// 张三 is also a registered user, so his contact can open his shares; 李四 is not registered.
		String zhangUid = server.userOfToken(server.addUser("张三", "zhang@example.com", "secret1")).uid;
		String book = book("默认通讯录");
		contact(book, "张三", "13800000001", "zhang@example.com");
		contact(book, "李四", "13900000002", "li@example.com");
		openBook("默认通讯录");
		device.click("李四");
		device.waitFor(() -> shows("text_contactsname: 李四\n  电话\n  phone: 手机\n  text_phone: 13900000002\n"));
		// The email row uses the 单位 label, matching the WORK type that contact saves emails with.
		assertTrue(shows("phone: 单位\n  text_phone: li@example.com\n"));
		// Share stays disabled for 李四, who has no account on the server.
		assertFalse(device.find("button_other_share").isEnabled());
		device.clickItem("list_phone", 0);
		// Tapping the first phone row sends a tel: intent with that number.
		assertEquals("tel:13900000002", device.sentIntents.get(0).getDataString());
		device.click("button_invite");
		device.waitFor(() -> device.sentIntents.size() == 2);
		Intent sms = device.sentIntents.get(1);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
		// The SMS body names the signed-in user 小明 as the one inviting.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("小明 邀请你"));
		device.back();

		device.click("张三");
		// For a registered contact the invite button is the one disabled.
		assertFalse(device.find("button_invite").isEnabled());
		device.click("button_other_share");
		ShareFileActivity shares = (ShareFileActivity) device.top();
		// The share screen receives the contact's server uid and name as extras.
		assertEquals(zhangUid, shares.getIntent().getStringExtra("uid"));
		assertEquals("张三", shares.getIntent().getStringExtra("name"));
	}

	@Test
	public void contactIsCreatedEditedAndDeletedAndTheListFollows() throws Exception {
		openBook("默认通讯录");
		device.menu("menu_new_contact");
		device.type("edit_phone", "13700000003");
		device.click("btn_save");
		// Saving with a number but no name is refused with a toast.
		device.waitFor(() -> toasted("请输入联系人姓名"));
		device.type("edit_contactsname", "王五");
		device.click("btn_phone_type");
		device.click("住宅座机");
		device.click("btn_add_phone");
		device.click("btn_email_type");
		device.click("家用");
		device.type("edit_email", "wang@home.example");
		device.click("btn_save");
		device.waitFor(() -> device.top() instanceof ContactsDetailActivity
				&& shows("phone: 住宅座机\n  text_phone: 13700000003\n") && shows("phone: 家用\n  text_phone: wang@home.example\n"));

		device.click("btn_edit");
		device.type("edit_contactsname", "王小五");
		device.type("edit_phone", "13600000004");
		device.click("btn_save");
		device.waitFor(() -> shows("text_phone: 13600000004"));
		// The first number keeps 住宅座机, and the number typed during the edit follows it as 手机.
		assertTrue(shows("text_contactsname: 王小五\n  电话\n  phone: 住宅座机\n  text_phone: 13700000003\n  button_phone: 拨打\n  phone: 手机\n"));
		device.back();
		device.waitFor(() -> shows("text_contacts: 王小五"));

		device.click("王小五");
		device.click("btn_edit");
		device.click("btn_deletecontact");
		device.click("确定");
		device.waitFor(() -> toasted("删除成功") && !shows("王小五"));
		// The default book has id 0 on the server, and it holds no contacts after the delete.
		assertEquals(0, call("/contacts/getContacts", "addrbook_id", "0").getAsJsonArray("contacts").size());
	}
}
