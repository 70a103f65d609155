// Replacement for MPermissions: asks for permissions and routes results to <Target>$$PermissionProxy, found by class name.
package com.zhy.m.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MPermissions {
    private MPermissions() {
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> proxyOf(Object target) {
        try {
            // Unlike the library, which throws a RuntimeException when the proxy class is missing,
            // this logs and returns null, so every result for that target is dropped.
            return (PermissionProxy<Object>) Class.forName(target.getClass().getName() + "$$PermissionProxy")
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.w("MPermissions", "no permission proxy for " + target.getClass().getName(), e);
            return null;
        }
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        request(activity, activity, requestCode, permissions);
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        request(fragment, fragment.getActivity(), requestCode, permissions);
    }

    private static void request(Object target, Context context, int requestCode, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            PermissionProxy<Object> proxy = proxyOf(target);
            if (proxy != null) proxy.grant(target, requestCode);
        } else if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(denied.toArray(new String[0]), requestCode);
        } else {
            ((Activity) target).requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission, int requestCode) {
        PermissionProxy<Object> proxy = proxyOf(activity);
        if (proxy != null && proxy.needShowRationale(requestCode) && activity.shouldShowRequestPermissionRationale(permission)) {
            proxy.rationale(activity, requestCode);
            return true;
        }
        return false;
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatch(fragment, requestCode, grantResults);
    }

    private static void dispatch(Object target, int requestCode, int[] grantResults) {
        PermissionProxy<Object> proxy = proxyOf(target);
        if (proxy == null) return;
        // Unlike the library, which treats an empty result array as all granted, an empty array
        // here counts as denied.
        if (grantResults.length == 0) {
            proxy.denied(target, requestCode);
            return;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                proxy.denied(target, requestCode);
                return;
            }
        }
        proxy.grant(target, requestCode);
    }
}
