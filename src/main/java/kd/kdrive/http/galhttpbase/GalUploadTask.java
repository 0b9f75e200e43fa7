/*
 * Uploads one local file as a multipart/form-data POST on a background thread and then tells a
 * listener on the UI thread whether the upload worked. doInBackground takes the URL, path, token
 * and folder from the first GalDownloadParams, builds the part header with getBoundaryMessage,
 * streams the file in blocks of up to 1024 bytes and records the outcome in isFail. onPostExecute
 * reads isFail after doInBackground returns, so the two steps share the result through that field
 * rather than through the Void result.
 */
package kd.kdrive.http.galhttpbase;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Progress values are typed Integer, but publishProgress is never called in this class, so
 * onProgressUpdate never receives anything from it.
 */
public class GalUploadTask extends AsyncTask<GalDownloadParams, Integer, Void> {

    private static final String TAG = "GalUploadTask";

    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes to open the connection.
     */
    private static final int UPLOAD_CONNECT_TIMEOUT = 10 * 60 * 1000; // milliseconds

    /**
     * 300000 ms, which is five minutes for each wait on the server, including the wait for the
     * response code.
     */
    private static final int UPLOAD_READ_TIMEOUT = 5 * 60 * 1000; // milliseconds

    Context mContext;
    int notify_id;
    GalDownloadParams uploadParams = null;
    GalUploadTaskListener listener;
    boolean isCancel = false;
    /**
     * Set in doInBackground and read in onPostExecute; it stays false only when the status is
     * exactly 200.
     */
    boolean isFail = false;
    String filePath;
    int filesize;

    public GalUploadTask(final Context context, final GalUploadTaskListener listener) {
        super();

        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(final GalDownloadParams... params) {
        // Only the first argument is used, and calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        uploadParams = params[0];
        URL uploadURL = uploadParams.getDownLoadUrl();
        Log.i(TAG, "uploadURL-->" + uploadURL);
        notify_id = uploadParams.notify_id;
        filePath = uploadParams.getFileName();

        Log.i(TAG, "filePath-->" + filePath);
        String token = uploadParams.getToken();
        String folder = uploadParams.getFolder();
        HttpURLConnection conn = null;
        OutputStream output = null;
        FileInputStream fileStream = null;
        File file = new File(filePath);

        String BOUNDARYSTR = "---------7d4a6d158c9";
        Log.i(TAG, "BOUNDARYSTR-->" + BOUNDARYSTR);
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Both the first read and every later read ask for at most this many bytes.
        int maxBufferSize = 1024;
        String lenstr = "";
        int contentLength = 0;
        String sendStr = "";
        try {
            byte[] end_data = ("--" + BOUNDARYSTR + "--\r\n").getBytes("UTF-8");
            sendStr = getBoundaryMessage(BOUNDARYSTR, file.getName(), token, folder);
            Log.i(TAG, "sendStr-->" + sendStr);
            // With a file of L bytes, a header of H UTF-8 bytes and an end marker of E bytes, the
            // length is L + H + 2E; for example, 5000 + 150 + 2 × 26 = 5202. If UTF-8 were
            // unsupported, the catch would leave contentLength at 0 and sendStr empty.
            contentLength = (int) file.length() + sendStr.getBytes("UTF-8").length + end_data.length * 2;
            Log.i(TAG, "contentLength-->" + contentLength);
            Log.i(TAG, "file.length()-->" + file.length());
        } catch (UnsupportedEncodingException e) {
        }

        try {
            lenstr = Integer.toString(contentLength);
            Log.i(TAG, "lenstr-->" + lenstr);
            conn = (HttpURLConnection) uploadURL.openConnection();
            // Chunked streaming sends the body in 1024-byte chunks as it is written, instead of
            // buffering the whole file in memory first.
            conn.setChunkedStreamingMode(1024);
            conn.setConnectTimeout(UPLOAD_CONNECT_TIMEOUT);
            conn.setReadTimeout(UPLOAD_READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Charsert", "UTF-8");
            // The boundary here must match the markers written into the body, or the server cannot
            // split the parts.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARYSTR);
            conn.setRequestProperty("Content-Length", lenstr);
            output = new DataOutputStream(conn.getOutputStream());
            // This marker starts with CRLF so that the closing boundary begins on its own line
            // right after the last file byte.
            byte[] end_data = ("\r\n--" + BOUNDARYSTR + "--\r\n").getBytes();
            // multipart header, then the file body, then the closing boundary
            output.write(sendStr.getBytes());

            fileStream = new FileInputStream(file);
            // available() sets each block size, so the last block shrinks. For a 2500-byte file,
            // the reads are 1024, 1024 and 452 bytes, after which available() gives 0, the read
            // asks for 0 bytes and returns 0, and the loop stops.
            bytesAvailable = fileStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];
            bytesRead = fileStream.read(buffer, 0, bufferSize);
            Log.e("Image length", bytesAvailable + "");

            int i = 1;
            while (bytesRead > 0) {
                try {
                    output.write(buffer, 0, bufferSize);
                    i++;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.e(TAG, "内存泄漏");
                }
                bytesAvailable = fileStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileStream.read(buffer, 0, bufferSize);
                Log.i(TAG, "read-->" + bytesRead + "  " + "i-->" + i);
            }
            output.write(end_data);
            // getResponseCode completes the request and blocks until the reply arrives, within the
            // read timeout; the streams are closed only after that.
            int status = conn.getResponseCode();
            output.flush();
            output.close();
            fileStream.close();
            Log.i(TAG, "status-->" + status);
            // Any other status, such as 201 or 500, is treated as a failure.
            isFail = status != HttpURLConnection.HTTP_OK;
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            isFail = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "e-->" + e);
            isFail = true;
        } finally {
            closeSilently(fileStream);
            closeSilently(output);
            if (conn != null) {
                conn.disconnect();
            }
        }
        Log.i(TAG, "上传完成");
        return null;
    }

    /**
     * Null streams are skipped and close errors are swallowed, so the cleanup in the finally block
     * cannot throw.
     */
    private void closeSilently(final Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * With boundary B and file name a.jpg, this returns "--B", then a Content-Disposition line for
     * form field newfile with filename "a.jpg", then an octet-stream Content-Type line followed by
     * an empty line, all separated by CRLF.
     */
    private String getBoundaryMessage(final String boundary, final String fileName,
            final String token, final String folder) {
        StringBuilder res = new StringBuilder("--").append(boundary).append("\r\n");
        res.append("Content-Disposition: form-data;name=\"newfile\";filename=\"").append(fileName)
                .append("\"\r\n");
        res.append("Content-Type: application/octet-stream\r\n\r\n");

        return res.toString();
    }

    private String getBoundry() {
        StringBuffer _sb = new StringBuffer();
        for (int t = 1; t < 12; t++) {
            long time = System.currentTimeMillis() + t;
            if (time % 3 == 0) {
                _sb.append((char) time % 9);
            } else if (time % 3 == 1) {
                // For example, if time is 1000, then 1000 % 3 is 1 and 65 + 1000 % 26 = 65 + 12 =
                // 77, which appends 'M'.
                _sb.append((char) (65 + time % 26));
            } else {
                _sb.append((char) (97 + time % 26));
            }
        }
        return _sb.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final Void result) {
        // This runs after every doInBackground return; a caught exception or a status other than
        // 200 is reported as a failure.
        super.onPostExecute(result);
        // With a null listener, the result of the upload is simply dropped.
        if (listener != null) {
            if (isFail) {
                listener.onUploadFail();
            } else {
                listener.onUploadFinish();
            }
        }
    }

    /**
     * This override and both onCancelled overrides only call the AsyncTask defaults.
     */
    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onCancelled(final Void result) {
        super.onCancelled(result);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    /**
     * Only onUploadFinish and onUploadFail are called by this task.
     */
    public interface GalUploadTaskListener {
        public void onUploadCancel();

        public void onUploadFail();

        public void onUploadProgerss(Context context, int progess);

        public void onUploadFinish();
    }
}
