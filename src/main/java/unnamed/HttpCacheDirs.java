/*
 * Hands out directories under the app's external storage for HTTP caching and downloads, creating
 * each one when it is missing. The application context is captured once, when the class loads, so
 * the application instance must exist before any method here runs.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.telvetia.android.NhxgApplication;

import java.io.File;

public class HttpCacheDirs {

    private static final String commonCacheDirName = "Http_Common";
    private static final String downloadCacheDirName = "Http_Download";

    private static Context appContext = NhxgApplication.getInstance().getApplicationContext();

    /** 获取普通http缓存文件夹 (外部存储)*/
    @SuppressWarnings("unused")
    public static File getCommonCacheDir() {
        File targetFile = new File(appContext.getExternalCacheDir(), commonCacheDirName);
        if(!targetFile.exists()){
            targetFile.mkdirs();
        }
        return targetFile;
    }

    /**
     * Resolves to the same directory as getCommonCacheDir.
     */
    public static File getCommonHttpDir() {
        File targetFile = new File(appContext.getExternalCacheDir(), commonCacheDirName);
        if(!targetFile.exists()){
            targetFile.mkdirs();
        }
        return targetFile;
    }


    /** 外部存储的下载目录 */
    @SuppressWarnings("unused")
    public static File getExternalDownloadsDir() {
        File downloadLocationFolder = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir can return null when external storage is unavailable. The check
        // keeps mkdirs off null, and the caller then gets null back.
        if(downloadLocationFolder != null && !downloadLocationFolder.exists()){
            downloadLocationFolder.mkdirs();
        }
        return downloadLocationFolder;
    }

    /** 下载文件的缓存目录 (外部存储) */
    @SuppressWarnings("unused")
    public static File getDownloadCacheDir() {
        File targetFile = new File(appContext.getExternalCacheDir(), downloadCacheDirName);
        if(!targetFile.exists()){
            targetFile.mkdirs();
        }
        return targetFile;
    }
}
