/*
 * Routes MPermissions callbacks to MainActivity by request code. Code 2 calls its granted or
 * denied handler, and any other code does nothing. needShowRationale returns false for every code,
 * so rationale is never asked for.
 */
package com.telvetia.android.activity;

import com.zhy.m.permission.PermissionProxy;

public class MainActivity$$PermissionProxy implements PermissionProxy<MainActivity> {

  @Override
  public void grant(MainActivity target, int requestCode) {
    // 2 is the value of MainActivity.PERMISSION_REQUEST_CODE, so the two must stay equal.
    switch (requestCode)  {
      case 2:
      target.onStoragePermissionGranted();
      break;
      default:
      break;
    }
  }

  @Override
  public void denied(MainActivity target, int requestCode) {
    switch (requestCode)  {
      case 2:
      target.onStoragePermissionDenied();
      break;
      default:
      break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode)  {
      case 2:
      return false;
      default:
      return false;
    }
  }

  @Override
  public void rationale(MainActivity target, int requestCode) {
    switch (requestCode)  {
      default:
      break;
    }
  }
}
