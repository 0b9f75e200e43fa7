/*
 * Starts a download or upload task for a caller and relays the task's callbacks to one registered
 * listener. Both start methods read the public fields mRequestUrl, token and folder when they
 * build parameters, so set those first. Register the listener before starting, because every
 * relaying callback calls it directly. Progress, finish and failure from either direction end up
 * in the same three listener calls.
 */
package kd.kdrive.http.galhttpbase;

import android.content.Context;
import android.util.Log;

public class GalHttpRequestClient {

    private static final String TAG = "GalHttpRequestClient";

    /**
     * Single receiver for both downloads and uploads; each set call replaces it.
     */
    private OnGalHttpLoadRequestListener mOnHttpLoadRequestListener;

    private GalDownLoadTask galDownLoadTask;

    public String mRequestUrl;

    private GalUploadTask galUploadTask;

    public String token;

    public String folder;

    public void setOnLoadHttpReuqestListener(OnGalHttpLoadRequestListener mOnHttpRequestListener){
        this.mOnHttpLoadRequestListener = mOnHttpRequestListener;
    }

    /**
     * Builds the download parameters from mRequestUrl plus the given name and path, then executes
     * a new task; the field keeps only the most recent task.
     */
    public void didStartDownload(final Context context, String name, String path) {

        galDownLoadTask = new GalDownLoadTask(context, new GalDownLoadTask.GalDownLoadTaskListener() {
            @Override
            public void onLoadCancel(Context context, GalDownloadParams downloadParam) {

            }

            @Override
            public void onLoadProgress(Context context, GalDownloadParams downloadParai, int percent, long total, int speed) {
                Log.i(TAG,"onLoadProgress--->called" + percent);
                // Only percent reaches the listener; total and speed are dropped.
                mOnHttpLoadRequestListener.onGalHttpLoadRequestProgress(percent);
            }

            @Override
            public void onLoadFailed(Context context, GalDownloadParams downloadParams, int reason) {
                System.out.println("下载失败");
                mOnHttpLoadRequestListener.onGalHttpLoadRequestFail();
            }

            @Override
            public void onLoadFinish(Context context, GalDownloadParams downloadParams) {
                System.out.println("下载完成");
                mOnHttpLoadRequestListener.onGalHttpLoadRequestFinish();
            }

            @Override
            public boolean onLoadFileExisting(Context context, GalDownloadParams downloadParams) {
                return false;
            }


        });

        GalDownloadParams galDownloadParams = new GalDownloadParams(mRequestUrl,name,path,context,0);

        galDownLoadTask.execute(galDownloadParams);
    }

    /**
     * Cancels through a static method on the task class, keyed by local path, so it needs no
     * reference to this client's task.
     */
    public void cancelDownload(String localPath){
        GalDownLoadTask.cancelDownload(localPath);
    }

    /**
     * Upload parameters come from mRequestUrl, token, folder and filePath, using the five-argument
     * parameter constructor.
     */
    public void didStartUpload(Context context, String name, String filePath){
        galUploadTask = new GalUploadTask(context, new GalUploadTask.GalUploadTaskListener() {
            @Override
            public void onUploadCancel() {

            }

            @Override
            public void onUploadFail() {
                mOnHttpLoadRequestListener.onGalHttpLoadRequestFail();
            }

            // Upload progress stops here, so callers see only finish or failure for uploads.
            @Override
            public void onUploadProgerss(Context context, int percent) {

            }

            @Override
            public void onUploadFinish() {
                Log.i(TAG,"上传完成");
                mOnHttpLoadRequestListener.onGalHttpLoadRequestFinish();
            }


        });

        GalDownloadParams galUploadParams = new GalDownloadParams(mRequestUrl,token,folder,filePath,context);

        galUploadTask.execute(galUploadParams);

    }
    /**
     * Shared by both directions, so a finish call alone does not tell a caller whether a download
     * or an upload completed.
     */
    public interface OnGalHttpLoadRequestListener {
        void onGalHttpLoadRequestProgress(int percent);
        void onGalHttpLoadRequestFinish();
        void onGalHttpLoadRequestFail();
    }
}
