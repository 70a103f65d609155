/*
 * Reports whether the device lists the camera flash feature. It scans the system features from the
 * given PackageManager and skips null entries. A null manager or a null feature list gives false.
 */
package unnamed;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;

public class CameraFlashChecker {
    public static boolean hasCameraFlash(PackageManager pm) {
        boolean flag = false;
        if (pm == null) {
            return flag;
        }
        FeatureInfo[] systemFeatures = pm.getSystemAvailableFeatures();
        if (systemFeatures == null) {
            return flag;
        }
        for (FeatureInfo feature : systemFeatures) {
            if (feature == null) {
                continue;
            }

            if (PackageManager.FEATURE_CAMERA_FLASH.equals(feature.name)) {
                return true;
            }
        }
        return flag;
    }
}
