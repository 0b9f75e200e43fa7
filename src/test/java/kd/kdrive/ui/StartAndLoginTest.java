package kd.kdrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kd.kdrive.Device;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.preference.SettingUtil;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends ServerTestSupport {
	private final Device device = new Device();

	private int count(Class<? extends Activity> cls) {
		int n = 0;
		for (Activity activity : device.activities()) {
			n += cls.isInstance(activity) ? 1 : 0;
		}
		return n;
	}

	/** From the launcher through the posters to the login screen. */
	private void reachLogin() {
		device.start(AppStartActivity.class);
		assertTrue(device.top() instanceof WelcomeActivity);
		device.page("welcome_contents", 4);
		assertTrue(device.top() instanceof LoginAndRegisterActivity);
	}

	private void register(String name, String email, String password, String repeat) {
		device.type("edittext_pickname", name);
		device.type("edittext_email", email);
		device.type("edittext_password", password);
		device.type("edittext_repeat_password", repeat);
		device.click("button_register");
	}

	private void login(String email, String password) {
		device.type("edittext_useremail", email);
		device.type("edittext_userpassword", password);
		device.click("button_login");
	}

	@Test
	public void splashLeadsThroughThePostersToOneLoginScreen() {
		device.start(AppStartActivity.class);
		// A swipe that goes on past the last poster reports many scrolls there.
		ViewPager pager = (ViewPager) device.find("welcome_contents");
		pager.setCurrentItem(3, false);
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			pager.fakeDragBy(-40);
		}
		pager.endFakeDrag();
		device.settle();
		assertEquals(1, count(LoginAndRegisterActivity.class));
		assertEquals(0, count(AppStartActivity.class) + count(WelcomeActivity.class) + count(MainActivity.class));
		// Rebuilt by the system, the login screen keeps its one login form.
		device.recreate();
		assertEquals(1, device.screen().split("edittext_useremail").length - 1);
	}

	@Test
	public void registerRefusesBadFormsThenTheAccountLogsIn() {
		reachLogin();
		device.click("checkbutton_register");
		register("小红", "", "secret1", "secret1");
		device.find("请输入邮箱");
		register("小红", "hong@example.com", "secret1", "secret2");
		device.find("两次输入的密码不一致");
		register("小红", "hong@example.com", "secret1", "secret1");
		device.click("确定");

		login("hong@example.com", "secret1");
		device.waitFor(() -> device.top() instanceof MainActivity);
	}

	@Test
	public void loginOpensTheMainScreenWithItsTabsAndMenu() {
		server.addUser("小明", "ming@example.com", "secret1");
		reachLogin();
		login("ming@example.com", "wrong-password");
		device.waitFor(() -> device.screen().contains("登录失败"));
		assertTrue(device.top() instanceof LoginAndRegisterActivity);
		assertEquals("", SettingUtil.getToken());

		login("ming@example.com", "secret1");
		device.waitFor(() -> device.top() instanceof MainActivity);
		MainActivity main = (MainActivity) device.top();
		assertFalse(SettingUtil.getToken().isEmpty());
		ActionBar bar = main.getActionBar();
		assertEquals(4, bar.getTabCount());
		assertEquals("团队", bar.getTabAt(3).getText());
		device.menu("home");
		assertTrue(main.getmSlidingMenu().isMenuShowing());
		device.waitFor(() -> "小明".equals(((TextView) device.find("tv_name")).getText().toString()));
		assertEquals("ming@example.com", ((TextView) device.find("tv_email")).getText().toString());
		assertEquals(8, ((ListView) device.find("list_item")).getCount());
	}
}
