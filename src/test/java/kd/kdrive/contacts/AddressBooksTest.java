/*
 * Drives the connections tab from the app's start against the test server, setting up books and
 * contacts through the server's own API with book and contact, then checking both the screen and
 * what the server holds afterwards. Backup and restore are checked end to end: phone contacts go
 * into a chosen book, and a book's contacts come back into the phone's contacts provider. Two
 * tests skip the screens and call ContactHandler directly, to check how a vCard file on disk is
 * read and how a backed-up number's type survives the round trip. One test stops the server and
 * starts it again in finally.
 */
package kd.kdrive.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import kd.kdrive.PhoneContactsProvider;
import kd.kdrive.config.Constants;
import kd.kdrive.vcard.ContactHandler;
import kd.kdrive.vcard.ContactInfo;

/** The connections tab: address books, backup of the phone's contacts and restore to the phone. */
@RunWith(RobolectricTestRunner.class)
public class AddressBooksTest extends ContactsTestSupport {

	@Test
	public void tabListsTheBooksAndAPullReloadsThem() throws Exception {
		// The book is made before the app starts, so the first load must already list it after the
		// default book.
		book("同事");
		openConnections();
		// The expected text pins the order: the default book first, then 同事.
		device.waitFor(() -> shows("text_addressbook: 默认通讯录\n  text_addressbook: 同事\n"));
		// Added after the tab has loaded, so only the pull in the next step can bring it on
		// screen.
		book("朋友");
		device.pullDown("pull_refresh_list_addressbook");
		device.waitFor(() -> shows("text_addressbook: 朋友"));
	}

	@Test
	public void newBookRefusesAnEmptyNameAndDeleteNeverOffersTheDefaultBook() throws Exception {
		openConnections();
		device.click("btn_overflow");
		device.click("新建通讯录");
		// Counting requests around 确定 with an empty name shows that the dialog refused it without
		// any call to the server.
		int sent = device.requestsSent();
		device.click("确定");
		assertEquals(sent, device.requestsSent());
		device.click("btn_overflow");
		device.click("新建通讯录");
		device.type("edit_newdir", "同事");
		device.click("确定");
		device.waitFor(() -> shows("text_addressbook: 同事"));
		// Two books on the server: the default one and the new 同事.
		assertEquals(2, call("/contacts/getAddrBooks").getAsJsonArray("addressbooks").size());

		device.click("btn_overflow");
		device.click("删除通讯录");
		// The picker lists 同事 straight after its title and before the cancel button, so the
		// default book is left out.
		assertTrue(shows("选择通讯录\n  同事\n  btn_cancel"));
		// Black behind the picker's mask.
		View popup = ((ViewGroup) device.find("simple_list_title").getRootView()).getChildAt(0);
		assertEquals(Color.BLACK, ((ColorDrawable) popup.getBackground()).getColor());
		// The picker's title row is no book.
		device.click("simple_list_title");
		assertFalse(shows("确定删除所选通讯录吗"));
		device.click("同事");
		device.click("确定");
		device.waitFor(() -> toasted("通讯录已删除") && !shows("text_addressbook: 同事"));
		// The default book is still the first book on the server after the delete.
		assertEquals("默认通讯录", call("/contacts/getAddrBooks").getAsJsonArray("addressbooks").get(0).getAsJsonObject().get("name").getAsString());
	}

	/** With no book loaded (the server out of reach), delete offers an empty picker. */
	@Test
	public void deleteWithNoBookLoadedOffersAnEmptyPicker() throws Exception {
		// With the server stopped, the tab loads no books; finally starts it again so it runs for
		// the tests that follow, even when an assertion here fails.
		stopServer();
		try {
			openConnections();
			device.click("btn_overflow");
			device.click("删除通讯录");
			assertTrue(shows("还没有通讯录"));
		} finally {
			startServer();
		}
	}

	@Test
	public void backupPutsThePhoneContactsIntoTheChosenBook() throws Exception {
		device.phoneContacts.add("张三", "13800000001", "zhang@example.com");
		// 李四 has no email, and the backup must store it as an empty string, as the second
		// assertion below shows.
		device.phoneContacts.add("李四", "13900000002", null);
		String book = book("同事");
		openConnections();
		device.click("btn_overflow");
		device.click("备份");
		device.click("同事");
		device.click("确定");
		device.waitFor(() -> toasted("备份成功"));
		// The stored contacts are read back as JSON text and passed as each assertion's message,
		// so a failure prints what the server holds.
		String contacts = call("/contacts/getContacts", "addrbook_id", book).toString();
		assertTrue(contacts, contacts.contains("\"fullname\":\"张三\",\"phone\":\"13800000001\",\"email\":\"zhang@example.com\""));
		assertTrue(contacts, contacts.contains("\"fullname\":\"李四\",\"phone\":\"13900000002\",\"email\":\"\""));
		// The first contact's vCard, fetched by its id, must carry the mobile number with type
		// CELL.
		String vcard = call("/contacts/getContact", "id", call("/contacts/getContacts", "addrbook_id", book)
				.getAsJsonArray("contacts").get(0).getAsJsonObject().get("id").getAsString()).toString();
		assertTrue(vcard, vcard.contains("{\"params\":{\"type\":[\"CELL\"]},\"value\":\"13800000001\"}"));
	}

	@Test
	public void restoreWritesTheBookOntoThePhoneAndAnEmptyBookSaysSo() throws Exception {
		String book = book("同事");
		contact(book, "张三", "13800000001", "zhang@example.com");
		contact(book, "李四", "13900000002");
		openConnections();
		device.click("btn_overflow");
		device.click("导入");
		// The default book has no contacts here, so the restore must report an empty book and
		// write nothing to the phone.
		device.click("默认通讯录");
		device.click("确定");
		device.waitFor(() -> toasted("该通讯录是空的"));
		assertTrue(device.phoneContacts.contacts().isEmpty());

		device.click("btn_overflow");
		device.click("导入");
		device.click("同事");
		device.click("确定");
		device.waitFor(() -> toasted("导入成功"));
		// The 2 beside phone and email matches ContactsContract's Phone.TYPE_MOBILE and
		// Email.TYPE_WORK, the types for the CELL and WORK entries the contacts were saved with.
		assertEquals(Arrays.asList("张三: phone(2) 13800000001 email(2) zhang@example.com", "李四: phone(2) 13900000002"),
				device.phoneContacts.contacts());
	}

	@Test
	public void aRestoreThePhoneRefusesReportsOnlyTheFailure() throws Exception {
		contact(book("默认通讯录"), "张三", "13800000001");
		// Replaces the phone's contacts provider with one whose every insert throws, so the
		// restore fails on its first write.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneContactsProvider() {
			@Override
			public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
				throw new IllegalStateException("contacts storage full");
			}
		});
		openConnections();
		device.click("btn_overflow");
		device.click("导入");
		device.click("默认通讯录");
		device.click("确定");
		device.waitFor(() -> toasted("导入失败"));
		// The failure is told from the restore's background work; its end comes after.
		device.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		device.settle();
		assertFalse(toasted("导入成功"));
	}

	@Test
	public void restoreReadsVCard21WithNameFirstFoldingAndQuotedPrintable() throws Exception {
		// Writes a vCard 2.1 file where restoreContacts reads it: the name is quoted-printable
		// UTF-8, N comes before FN, and the TEL value is folded onto a second line that starts
		// with a space.
		Files.write(new File(Constants.getKAFilePath(), "contacts.vcf").toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\n"
				+ "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0;=E4=B8=89;;;\r\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0=E4=B8=89\r\n"
				+ "TEL;CELL;WORK:138000\r\n 00001\r\nEMAIL;HOME:zhang@home.example\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
		List<ContactInfo> infos = ContactHandler.getInstance().restoreContacts();
		assertEquals(1, infos.size());
		assertEquals("张三", infos.get(0).getName());
		// Unfolding joins 138000 and 00001 into one number.
		assertEquals("13800000001", infos.get(0).getPhoneList().get(0).number);
		// TEL;CELL;WORK must map to the work mobile type, and EMAIL;HOME to the home email type.
		assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE, infos.get(0).getPhoneList().get(0).type);
		assertEquals(ContactsContract.CommonDataKinds.Email.TYPE_HOME, infos.get(0).getEmailList().get(0).type);
	}

	@Test
	public void aBackedUpNumberComesBackWithItsType() throws Exception {
		// TYPE_OTHER and TYPE_FAX_WORK are types other than plain mobile; each must come back in
		// the same order and with the same type after backupContacts writes the file and
		// restoreContacts reads it.
		ContactInfo info = new ContactInfo("张三");
		info.getPhoneList().add(new ContactInfo.PhoneInfo(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, "13800000001"));
		info.getPhoneList().add(new ContactInfo.PhoneInfo(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, "01080000002"));
		ContactHandler.getInstance().backupContacts(RuntimeEnvironment.getApplication(), Arrays.asList(info));
		List<ContactInfo.PhoneInfo> phones = ContactHandler.getInstance().restoreContacts().get(0).getPhoneList();
		assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER, phones.get(0).type);
		assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, phones.get(1).type);
	}
}
