package unnamed;

import java.io.File;

/** Progress of one download: bytes so far, total bytes, and the file once complete. */
public class DownloadInfo {
    private final long current;
    private final long total;
    /**
     * Null on every in-progress value; check isComplete before using getFile.
     */
    private final File file;
    private final boolean complete;

    public DownloadInfo(long current, long total, File file, boolean complete) {
        this.current = current;
        this.total = total;
        this.file = file;
        this.complete = complete;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    public File getFile() {
        return file;
    }

    public boolean isComplete() {
        return complete;
    }
}
