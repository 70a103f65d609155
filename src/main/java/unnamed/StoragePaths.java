package unnamed;

import android.os.Environment;

/**
 * 本地存储的各种目录。
 */
public class StoragePaths {
    /**
     * 外部存储根目录
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().getPath();

    /**
     * 启动页的存储目录
     */
    public static final String splashDir = externalStorageRoot + "/nhxg/splash";
    /**
     * 发送文件的存储目录
     */
    public static final String sendDir = externalStorageRoot + "/nhxg/send/";
    /**
     * 下载文件的存储目录
     */
    public static final String downloadDir = externalStorageRoot + "/nhxg/download";
}
