package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Download callback that reports progress until the downloaded file is available
 */
public abstract class DownloadCallback extends BaseCallback {
    @Override
    public void handleData(Object data) {
        // Data must be a DownloadInfo; anything else throws ClassCastException.
        this.dispatchProgress((DownloadInfo) data);
    }

    public DownloadCallback(){

    }


    public DownloadCallback(boolean handleTimeErrorAuto, Object containerTag) {
        super(handleTimeErrorAuto, containerTag);
    }

    public DownloadCallback(Context context, boolean handleTimeErrorAuto, Object containerTag) {
        super(context, handleTimeErrorAuto, containerTag);
    }

    public DownloadCallback(Context context) {
        super(context);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    public final void dispatchProgress(DownloadInfo info) {
        if (info != null) {
            // A complete download without a file is reported as progress.
            if (info.isComplete() && info.getFile() != null) {
                this.onDownloadComplete(info.getFile());
            } else {
                this.onProgress(info.getCurrent(), info.getTotal());
            }
        }
    }


    /**
     * Reports download progress
     *
     * @param current bytes downloaded so far
     * @param total total length
     */
    public abstract void onProgress(long current, long total);


    /**
     * Called when the download is complete
     *
     * @param file the downloaded file
     */
    public abstract void onDownloadComplete(File file);

}
