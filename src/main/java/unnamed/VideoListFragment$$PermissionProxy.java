/*
 * Routes permission results for request code 2 to the fragment's storage callbacks: grant calls
 * onStoragePermissionGranted, denied calls onStoragePermissionDenied, and any other code is
 * ignored. No rationale is ever shown, because needShowRationale returns false and rationale does
 * nothing.
 */
package unnamed;

import com.zhy.m.permission.PermissionProxy;

/**
 * Maps request code 2 to VideoListFragment's grant and deny methods (what MPermissions' processor generates).
 */
public class VideoListFragment$$PermissionProxy implements PermissionProxy<VideoListFragment> {

    @Override
    public void grant(VideoListFragment target, int requestCode) {
        if (requestCode == 2) target.onStoragePermissionGranted();
    }

    @Override
    public void denied(VideoListFragment target, int requestCode) {
        if (requestCode == 2) target.onStoragePermissionDenied();
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(VideoListFragment target, int requestCode) {
    }
}
