package kd.kdrive;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import cloudserver.CloudServer;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import kd.kdrive.preference.base.SettingsHelper;

/**
 * Starts the cloud server replacement for the test class, and lets a test wait on the main looper
 * for the app's asynchronous answers.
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

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
