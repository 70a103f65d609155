/*
 * Streams a file download through a Retrofit service and saves it as an .apk, reporting progress
 * as an Observable. The response body passes through flatMap into an Observable that, on
 * subscription, copies the byte stream to disk in chunks of up to 8 KB. It emits a DownloadInfo
 * without a file after each chunk and a final one carrying the file with complete set.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** Downloads a URL into dir/fileName.apk, emitting a DownloadInfo per chunk and one when complete. */
public class DownloadTask {

    interface Service {
        @Streaming
        @GET
        Observable<ResponseBody> get(@Url String url);
    }

    public static Observable<DownloadInfo> create(String url, final String dir, final String fileName) {
        return RetrofitFactory.getDownloadRetrofit().create(Service.class).get(url)
                .flatMap(new Function<ResponseBody, ObservableSource<DownloadInfo>>() {
                    @Override
                    public ObservableSource<DownloadInfo> apply(final ResponseBody body) {
                        return Observable.create(new ObservableOnSubscribe<DownloadInfo>() {
                            @Override
                            public void subscribe(ObservableEmitter<DownloadInfo> emitter) throws Exception {
                                File target = new File(dir, fileName + ".apk");
                                // Creates the directory if missing, so the FileOutputStream can
                                // open the target.
                                target.getParentFile().mkdirs();
                                // contentLength is -1 when the server sends no length, so total
                                // can be -1.
                                long total = body.contentLength();
                                long current = 0;
                                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                                    byte[] buf = new byte[8192];
                                    int n;
                                    while ((n = in.read(buf)) != -1) {
                                        out.write(buf, 0, n);
                                        current += n;
                                        // One event per read, so the number of progress events
                                        // depends on chunk sizes, not on a fixed step.
                                        emitter.onNext(new DownloadInfo(current, total, null, false));
                                    }
                                }
                                // Sent after try-with-resources has closed both streams, so the
                                // file is fully written when consumers see complete; an exception
                                // during the copy ends the stream through onError instead.
                                emitter.onNext(new DownloadInfo(current, total, target, true));
                                emitter.onComplete();
                            }
                        });
                    }
                });
    }
}
