/*
 * Reports the HTTP cache's size as a stream of per-entry byte counts. Each direct child of the
 * cache directory is emitted as its own length rather than summed, and a non-directory is emitted
 * as a single length. getCacheSize simply returns calculateCacheSize.
 */
package unnamed;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

public class CacheSizeUtils {

    public static Observable<Long> getCacheSize() {

        return calculateCacheSize();

    }

    public static Observable<Long> calculateCacheSize() {


        return RxJavaPlugins.onAssembly(Observable.just(HttpCacheDirs.getCommonHttpDir())
                .flatMap(new Function<File, Observable<File>>() {
                    @Override
                    public Observable<File> apply(File file) {
                        if (file != null && file.isDirectory()) {
                            return Observable.fromArray(file.listFiles());
                        }

                        return Observable.just(file);
                    }
                })
                .map(new Function<File, Long>() {
                    @Override
                    public Long apply(File file) {
                        // A null file counts as 0 bytes; subdirectories are not recursed into.
                        return file != null ? Long.valueOf(file.length()) : Long.valueOf(0L);
                    }
                }));
    }

}
