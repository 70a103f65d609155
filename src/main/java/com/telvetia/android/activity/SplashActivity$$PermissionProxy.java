/*
 * Routes permission results for SplashActivity through MPermissions. Request code 123 calls
 * onStoragePermissionGranted or onStoragePermissionDenied on the target, and other codes are
 * ignored. needShowRationale always returns false and rationale does nothing.
 */
package com.telvetia.android.activity;

import com.zhy.m.permission.PermissionProxy;

public class SplashActivity$$PermissionProxy implements PermissionProxy<SplashActivity> {
  @Override
  public void grant(SplashActivity target, int requestCode) {
    switch(requestCode) {
      case 123:
        target.onStoragePermissionGranted();
        break;
      default: break;
    }
  }

  @Override
  public void denied(SplashActivity target, int requestCode) {
    switch(requestCode) {
      case 123:
        target.onStoragePermissionDenied();
        break;
      default: break;
    }
  }

  @Override
  public void rationale(SplashActivity target, int requestCode) {}

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
