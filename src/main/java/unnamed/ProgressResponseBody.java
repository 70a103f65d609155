/*
 * Wraps a response body so that each read from its source reports three things to a
 * ProgressListener: the running byte count, the content length and whether the end was reached.
 * source() builds the counting source once and returns the same buffered source afterwards, so the
 * count never restarts partway through.
 */
package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Response body wrapper that reports read progress to a ProgressListener
 */
public class ProgressResponseBody extends ResponseBody {

    private ResponseBody wrappedBody;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody wrappedBody, ProgressListener listener){
        this.wrappedBody = wrappedBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return wrappedBody == null ? MediaType.parse("") : wrappedBody.contentType();
    }

    @Override
    public long contentLength() {
        // The wrapped body may report -1 for an unknown length, and that value is passed straight
        // to the listener.
        return wrappedBody == null ? 0 : wrappedBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null && wrappedBody != null) {
            bufferedSource = Okio.buffer(wrapSource(wrappedBody.source()));
        }

        return bufferedSource;
    }

    private Source wrapSource(Source source){
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // For example, reads of 8192, 8192 and 100 bytes on a 16484-byte body report 8192,
                // 16384 and 16484. The final -1 read reports 16484 again with done set to true.
                long bytesRead = super.read(sink, byteCount);

                // -1 means the download is complete
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if(listener != null){
                    listener.onProgress(totalBytesRead,ProgressResponseBody.this.contentLength(), bytesRead == -1);
                }

                return bytesRead;
            }
        };
    }
}
