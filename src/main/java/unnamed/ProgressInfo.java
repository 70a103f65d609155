/*
 * Mutable holder for one progress update: bytes done and total, an optional tag, and, once done is
 * set, the final result. ProgressSubscriber reads done to choose between reporting progress and
 * delivering the result, so a producer sets both result and done on the last item.
 */
package unnamed;

/**
 * Describe: 主要用于展示上传和下载的进度
 */
public class ProgressInfo<T> {
    private long bytesDone; //目前已加载的字节数
    private long bytesTotal; //总字节数
    private Object tag;
    private boolean done;
    private T result;

    /**
     * Leaves the tag as it was; the three-argument overload replaces it as well.
     */
    public void setProgress(long bytesDone, long bytesTotal) {
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
    }

    public void setProgress(long bytesDone, long bytesTotal, Object tag) {
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
        this.tag = tag;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

}
