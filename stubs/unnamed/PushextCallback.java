// Stand-in for the native media engine's push/record callback type.
package unnamed;

public interface PushextCallback {
    void onStateChanged(String url, int oldState, int newState, int error);

    void onPushStatistics(String stats);

    void onUploadStatistics(String key, String value);

    void onPlaybackProgress(int mediaId, int position, float speed);

    void onFileProgress(int mediaId, int position, int duration, float speed);

    void onTakeOnePictureOk(String path);

    void onMp4WriteProgress(int progress);
}
