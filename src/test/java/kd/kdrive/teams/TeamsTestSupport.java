package kd.kdrive.teams;

import android.app.Activity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

import cloudserver.CloudServer;
import cloudserver.Store;
import kd.kdrive.Device;
import kd.kdrive.ServerTestSupport;
import kd.kdrive.preference.SettingUtil;
import kd.kdrive.ui.AppStartActivity;

/** Users, organizations and team files on the server, and the app opened on its team tab. */
abstract class TeamsTestSupport extends ServerTestSupport {
	private static final Map<CloudServer.User, String> tokens = new HashMap<CloudServer.User, String>();
	protected Device device = new Device();

	/** A new user on the server. */
	protected static CloudServer.User user(String name, String email) {
		String token = server.addUser(name, email, "secret1");
		CloudServer.User user = server.userOfToken(token);
		tokens.put(user, token);
		return user;
	}

	/**
	 * Ends what the phone shows, so that no receiver of this test's screens stays registered in
	 * the app's broadcast manager (a singleton that outlives the test).
	 */
	@After
	public void endScreens() {
		for (Activity activity : new ArrayList<Activity>(device.activities())) {
			activity.finish();
		}
		device.settle();
	}

	/**
	 * Signs the user in on the phone (ending what the phone showed), with the organization as the
	 * current one, and opens the team tab.
	 */
	protected void openTeams(CloudServer.User user, Store.Group org) {
		endScreens();
		device = new Device();
		SettingUtil.setToken(tokens.get(user));
		SettingUtil.setTid(org == null ? "" : org.id, org == null ? "" : org.name);
		device.start(AppStartActivity.class);
		device.page("viewpager_main", 3);
	}

	protected static Store.Share teamFile(Store.Group team, CloudServer.User owner, String name, String text) {
		Store.Node file = server.store.add(owner, "0", name, false, text.getBytes());
		return server.store.share(file, owner, 2, team.id);
	}

	/** Rows of a pull-to-refresh list, without its loading header and footer. */
	protected int rows(String list) {
		ListView view = ((PullToRefreshListView) device.find(list)).getRefreshableView();
		return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	protected static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}
}
