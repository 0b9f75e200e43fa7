package kd.kdrive.QrScan;

import android.app.Activity;

// User interface that provides a callback when QR Code is scanned from camera
public interface ZXUserCallback {

    /**
     * Each lifecycle hook receives the scanner activity itself.
     */
    void onScannerActivityCreated(Activity act);

    void onScannerActivityResumed(Activity act);

    void onScannerActivityDestroyed(Activity act);

    // Called with the scanned QR code text
    boolean onCodeRead(String code);

}
