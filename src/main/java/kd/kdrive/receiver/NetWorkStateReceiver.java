/*
 * Logs the action of every broadcast it receives. It shows a short toast only for the action
 * string "android.net.conn.error"; any other action is just logged.
 */
package kd.kdrive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class NetWorkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetWorkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "action-->" + action);

                // Checking for null first keeps intents without an action from throwing.
                if (action != null && action.equals("android.net.conn.error")) {
                    Toast.makeText(context, "网络没有连接", Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "网络没有连接");
                }

    }

}
