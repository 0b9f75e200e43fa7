package kd.kdrive.config;

/**
 * Base addresses of the cloud server, without a trailing slash. The "kdrive.server" system
 * setting points them at another host; by default they name this machine.
 */
public class Urls {
	private static final String SERVER = System.getProperty("kdrive.server", "http://127.0.0.1:8089");

	public static final String KDRIVE_DOMAIN = SERVER;

	public static final String KDRequestDomain = SERVER + "/api";

	private Urls() {
	}
}
