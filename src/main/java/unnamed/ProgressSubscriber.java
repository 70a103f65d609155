/*
 * A callback for ProgressInfo streams that routes each item to one of two abstract calls. Items
 * marked done go to onResult with their result; all others go to onProgress with their byte counts
 * and tag. The constructors only forward to BaseCallback.
 */
package unnamed;

import android.content.Context;

public abstract class ProgressSubscriber<T> extends BaseCallback<ProgressInfo<T>> {
    public ProgressSubscriber() {
        super();
    }

    public ProgressSubscriber(Context context) {
        super(context);
    }

    public ProgressSubscriber(boolean isCacheApi, Object tag) {
        super(isCacheApi, tag);
    }

    public ProgressSubscriber(Context context, boolean isCacheApi, Object tag) {
        super(context, isCacheApi, tag);
    }


    @Override
    public void onNext(ProgressInfo<T> result) {
        dispatch(result);
    }

    public void dispatch(ProgressInfo<T> progressInfo) {
        // Null items are skipped, and neither callback runs.
        if (progressInfo != null) {
            if (progressInfo.isDone()) {
                onResult(progressInfo.getResult());
            } else {
                onProgress(progressInfo.getBytesDone(), progressInfo.getBytesTotal(), progressInfo.getTag());
            }
        }
    }

    public abstract void onResult(T t);

    public abstract void onProgress(long currentCount, long totalCount, Object tag);

}
