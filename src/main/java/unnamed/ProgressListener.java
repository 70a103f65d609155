package unnamed;

/**
 * Receives byte counts as a body is read.
 */
public interface ProgressListener {
    /**
     * Notify the download progress callback
     *
     * @param totalBytesRead number of bytes read so far
     * @param contentLength content length of the body
     * @param done whether the download is complete
     */
    void onProgress(long totalBytesRead, long contentLength, boolean done);
}
