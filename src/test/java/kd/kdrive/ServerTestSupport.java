package kd.kdrive;

import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import cloudserver.CloudServer;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import kd.kdrive.preference.base.SettingsHelper;

/**
 * Starts the cloud server replacement for the test class, and lets a test read its state.
 */
public abstract class ServerTestSupport {
	protected static CloudServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new CloudServer();
		server.start();
	}

	/**
	 * SettingsHelper keeps the preferences of the first application it met, LocalBroadcastManager
	 * the receivers of earlier screens, and Crouton its queue of messages; each test has its own
	 * application.
	 */
	@Before
	public void forgetStaticState() throws ReflectiveOperationException {
		Crouton.cancelAllCroutons();
		for (String name : new String[] { "mPreference", "mEditor" }) {
			clear(SettingsHelper.class, name);
		}
		clear(LocalBroadcastManager.class, "mInstance");
	}

	private static void clear(Class<?> cls, String name) throws ReflectiveOperationException {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Reads (or changes) the server's state under the lock the server holds while it answers a
	 * request, so that a test never meets a half-made change.
	 */
	protected static <T> T stored(Supplier<T> read) {
		synchronized (server) {
			return read.get();
		}
	}
}
