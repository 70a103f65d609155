/*
 * Downloads an APK in the background, shows its progress in a notification, and opens the system
 * installer when the file arrives. startDownload builds a download task, runs it on an I/O thread
 * and delivers the callbacks on the main thread. Those callbacks update the notification fields
 * set at the start of the call. On completion, installApk turns the file into a URI the installer
 * can read and starts the install activity.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.telvetia.android.R;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ApkDownloader {
    Context context;

    private static final int retryCount = 3;

    public ApkDownloader(Context context) {
        this.context = context;
    }

    /**
     * Both fields are set anew by each startDownload call and read by its callbacks, so a second
     * download started before the first ends replaces them for both.
     */
    private NotificationManager notificationManager;
    private Notification notification;

    public void startDownload(String filePath, String url, String fileName, final int notificationId) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();

        DownloadTask.create(url, filePath, fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DownloadCallback(true, filePath) {
                    @Override
                    public void onProgress(long current, long total) {
                        // Integer percent, rounded down: 512 of 2048 bytes gives 51200 / 2048 =
                        // 25.
                        long newProgress = current * 100 / total;

                        // A fresh RemoteViews is built for every progress event and posted under
                        // the same id, so the one notification is updated in place.
                        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.nhxg_notification_down);
                        notification.icon = R.mipmap.ic_launcher;
                        notification.contentView.setTextViewText(R.id.down_progress_tv, newProgress + "%");
                        notification.contentView.setProgressBar(R.id.down_progress_pb, 100, (int) newProgress, false);
                        notificationManager.notify(notificationId, notification);
                    }

                    @Override
                    public void onDownloadComplete(File downloadFile) {
                        if(downloadFile!=null){
                            // Clears every notification this app posted, not only the one under
                            // notificationId.
                            notificationManager.cancelAll();
                            Uri installUri = Uri.fromFile(downloadFile);
                            installApk(installUri);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        t.printStackTrace();
                    }
                });
    }

    public void installApk(Uri fileUri) {
        // Android 7 and later refuse a file:// URI in an intent: the installer reads the file through
        // the app's FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(fileUri.getScheme())) {
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(fileUri.getPath()));
        }
        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        install.addCategory(Intent.CATEGORY_DEFAULT);
        install.setType("application/vnd.android.package-archive");
        install.setData(fileUri);
        // setData and setType each clear the other, so this combined call is the one that leaves
        // both the URI and the MIME type in place.
        install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // NEW_TASK lets the activity start from a context that is not an Activity. The read grant
        // lets the installer open a content URI.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
