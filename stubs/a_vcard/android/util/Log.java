// Stand-in for the a_vcard library's Log, which no registry serves: passes on to android.util.Log.
package a_vcard.android.util;

public class Log {

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg);
	}
}
