/*
 * Splash screen. It records whether storage may be written, shows a cached splash image, and after
 * a three-second countdown or a tap on tv_jump moves to MainActivity or the game selection guide,
 * then finishes. initData asks LoginApi for the current ad. A cover not seen before is downloaded
 * on an io thread and the ad is cached as JSON under "ad", while an empty reply clears the cached
 * path, ad and splashID. A tap on the image reads that cached ad, possibly one stored by an
 * earlier launch, and dispatches on its data type. Every early navigation cancels the countdown
 * first, so onFinish cannot start a second page.
 */
package com.telvetia.android.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvetia.android.R;
import com.telvetia.android.bean.SplashBean;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.umeng.analytics.MobclickAgent;
import unnamed.ApiService;
import unnamed.ApkDownloader;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BitmapUtils;
import unnamed.CacheUtils;
import unnamed.JsonUtils;
import unnamed.LoginApi;
import unnamed.ResultCallback;
import unnamed.StoragePaths;
import unnamed.UserSession;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 闪屏页面
 *
 */
public class SplashActivity extends BaseActivity {

    private CountDownTimer countDownTimer;
    private ImageView splashImage;
    /**
     * Set only in initViews. It gates both the cover download and the APK download.
     */
    private boolean storagePermitted;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        MobclickAgent.onEvent(this,"splash_show");
        StatService.trackCustomEvent(this,"splash_show");
        // 权限
        int storageState = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        // checkSelfPermission returns only PERMISSION_GRANTED or PERMISSION_DENIED, so one of
        // these branches always runs.
        if (storageState == PackageManager.PERMISSION_DENIED) {
        	storagePermitted = false;
		} else if (storageState == PackageManager.PERMISSION_GRANTED) {
			storagePermitted = true;
		}
        splashImage = (ImageView) findViewById(R.id.iv_splash_image);
        findViewById(R.id.tv_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SplashActivity.this,"splash_click");
                StatService.trackCustomEvent(SplashActivity.this,"splash_click");
                // Cancelling first stops onFinish from calling jumpToNextPage a second time after
                // this one.
                cancelCountDown();
                jumpToNextPage();
            }
        });
        loadSplashImage();
        //开始倒计时
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                jumpToNextPage();
            }
        };
        countDownTimer.start();
    	
    }
    
    private void deleteThirdPartyApk() {
		// The boolean result of delete is ignored, so a missing file raises no error.
		File f = new File(Environment.getExternalStorageDirectory(), "nhxg_third.apk");
		if (f != null) {
			f.delete();
		}
	}

    private void jumpToNextPage() {
        // Defaults to false, so the guide is shown unless "game_select_guide" has been stored as
        // true.
        boolean gameSelectGuide = (boolean) CacheUtils.get(this,"game_select_guide",false);
        if(gameSelectGuide){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, GameSelectionGuideActivity.class);
            startActivity(intent);
        }
        // Finishing means going back from the next page does not return to the splash.
        finish();
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the timer from navigating after the activity has left the screen, for example
        // after an ad tap opened another page.
        cancelCountDown();
    }

    private void loadSplashImage() {
        // With an empty path or a missing file, the image gets a click listener that does nothing,
        // so taps on it never dispatch the ad. Any exception while decoding is swallowed.
        String path = (String) CacheUtils.get(this, "splashpath", "");
        if (!TextUtils.isEmpty(path)) {
            try {
                File sdfile = new File(path);
                if (!sdfile.exists()) {
                    splashImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                splashImage.setImageBitmap(bitmap);
                // Only a shown cached image makes a tap act on the ad.
                splashImage.setOnClickListener(onClickListener);
            } catch (Exception e) {
            }
        } else {
            splashImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            return;
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The null check covers an ad that could not be parsed from the cached JSON.
            SplashBean adBean = JsonUtils.fromJson((String) CacheUtils.get(SplashActivity.this, "ad", ""), SplashBean.class);
        	if (adBean != null) {
	        	// Type 5 opens the URL in H5Activity, 4 downloads an APK, 2 opens a subject page
	        	// and 1 opens a video detail page. A case with an empty URL or id does nothing and
	        	// the countdown keeps running.
	        	switch (adBean.getDataType()) {
					case 5:
						if (!TextUtils.isEmpty(adBean.getDataUrl())) {
							cancelCountDown();
							// Reports the click before leaving, and the reply is ignored. Only
							// types 5 and 4 are reported.
							reportAdClick(String.valueOf(adBean.getDataType()), adBean.getDataUrl(), adBean.getExtra());
							Intent h5Intent = new Intent(SplashActivity.this, H5Activity.class);
							h5Intent.putExtra("url", adBean.getDataUrl());
							startActivity(h5Intent);
							finish();
						}
						break;
						
					case 4:
						if (!TextUtils.isEmpty(adBean.getDataUrl())) {
							// Without storage permission the tap does nothing. The APK is named by
							// the md5 of its URL, so the same URL always maps to the same file,
							// and an existing file gets a toast instead of a new download.
							if (storagePermitted) {//下载
								ApkDownloader apkDownloader = new ApkDownloader(SplashActivity.this);
        						File apkFile = new File(StoragePaths.downloadDir, AppUtils.md5(adBean.getDataUrl()) + ".apk");
        						if (!apkFile.exists()) {
        							apkDownloader.startDownload(StoragePaths.downloadDir, adBean.getDataUrl(), AppUtils.md5(adBean.getDataUrl()), -1);
        						} else {
        							Toast.makeText(SplashActivity.this, "已下载过此安装包,请到sdcard/nhxg/download下手动安装", Toast.LENGTH_LONG).show();
        						}
								cancelCountDown();
								reportAdClick(String.valueOf(adBean.getDataType()), adBean.getDataUrl(), adBean.getExtra());
								// The app moves on right after starting the download.
								jumpToNextPage();
							}
						}
						break;
						
					case 2:
						if (!TextUtils.isEmpty(adBean.getDataId())) {
							cancelCountDown();
							Intent intent = new Intent(SplashActivity.this, SpecialSubjectActivity.class);
							// Null values are replaced by empty strings so SpecialSubjectActivity
							// never gets null extras.
							intent.putExtra("title", adBean.getSubjectName() == null ? "" : adBean.getSubjectName());
							intent.putExtra("subjectId", adBean.getDataId() == null ? "" : adBean.getDataId());
							startActivity(intent);
							finish();
						}
						break;
						
					case 1:
						if (!TextUtils.isEmpty(adBean.getDataId()) && !TextUtils.isEmpty(adBean.getGameId())) {
							cancelCountDown();
							Intent detailIntent = new Intent(SplashActivity.this, VideoDetailActivity.class);
	        				detailIntent.putExtra("videoId", adBean.getDataId());
	        				detailIntent.putExtra("gameId", adBean.getGameId());
	        				// from = 5 marks the splash as the source; the subject page's header
	        				// sends 3.
	        				detailIntent.putExtra("from", 5);
	        				startActivity(detailIntent);
	        				finish();
						}
						break;

					default:
						break;
				}
        	}
        }
    };


    @Override
    public void initData() {
        // The ad request goes out first; the analytics setup after it does not wait for the reply.
        requestAdInfo();
        StatConfig.initNativeCrashReport(getApplicationContext(), null);
        StatConfig.setDebugEnable(false);
        try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "2.3.0");
        } catch (MtaSDkException e) {
        }
    }

    private void requestAdInfo() {
        LoginApi.getSplash().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultCallback<SplashBean>() {
            @Override
            public void onSuccess(final SplashBean dataBean) {
                // splashID holds the md5 of the last downloaded cover URL. When the URL is
                // unchanged the hashes match and the download is skipped.
                String splashID = (String) CacheUtils.get(SplashActivity.this, "splashID", "");
                if (splashID == null) {
                    splashID = "";
                }
                if (dataBean != null && !TextUtils.isEmpty(dataBean.getCover())) {//有闪屏图片地址则下载
                    if (!splashID.equals(AppUtils.md5(dataBean.getCover()))) {
                    	if (storagePermitted) {
                    		// OkHttp's execute blocks, so the download is moved off the main
                    		// thread.
                    		Schedulers.io().scheduleDirect(new Runnable() {
                    			@Override
                    			public void run() {
                    				downloadSplashImage(dataBean.getCover());
                    			}
                    		});
                    	}
                    }
                	// The ad JSON is cached whether or not a download started, so a tap uses this
                	// ad next time.
                	CacheUtils.put(SplashActivity.this, "ad", JsonUtils.toJson(dataBean));
                } else {//没有则清空图片url和广告信息，删除下载的图片
                    // Clearing splashpath makes loadSplashImage give the image a no-op listener on
                    // the next launch.
                    CacheUtils.put(SplashActivity.this, "splashpath", "");
                    CacheUtils.put(SplashActivity.this, "ad", "");
                    CacheUtils.put(SplashActivity.this, "splashID", "");
                    BitmapUtils.deleteImage("splash");
                }
            }
        });
    }

    public void downloadSplashImage(String url) {
        // 打开网络连接
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // Lifts StrictMode checks for the calling thread before the blocking network call.
        StrictMode.setThreadPolicy(policy);

        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response and its body stream.
        try (Response response = httpClient.newCall(request).execute()) {
            InputStream is = response.body().byteStream();
            if (is != null) {
            	Bitmap bitmap = BitmapFactory.decodeStream(is);
            	// Storing the URL hash here is what lets requestAdInfo skip the same cover next
            	// time.
            	CacheUtils.put(SplashActivity.this, "splashID", AppUtils.md5(url));
            	BitmapUtils.saveSplashImage(this, "splash", bitmap);
            }
        } catch (IOException e) {
            // The failure is only logged. splashID stays unchanged, so the next launch tries
            // again.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        StatService.trackCustomEndEvent(this, "trackCustom", "SplashActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        StatService.trackCustomBeginEvent(this, "trackCustom", "SplashActivity");
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
      // MPermissions routes the result to SplashActivity$$PermissionProxy, which calls the
      // handlers below for code 123.
      MPermissions.onRequestPermissionsResult(this, requestCode, permission, grantResult);
      super.onRequestPermissionsResult(requestCode, permission, grantResult);
    }
    
    @PermissionGrant(123)
    public void onStoragePermissionGranted() {}

    @PermissionDenied(123)
    public void onStoragePermissionDenied() {}
    
    private void reportAdClick(String dataType, String dataUrl, String extra) {
		Map<String, String> params = new HashMap<String, String>();
		// Uses the device id when the uid is empty.
		params.put("userId", TextUtils.isEmpty(UserSession.getUid(this)) ? AppUtils.getDeviceId() : UserSession.getUid(this));
		params.put("dataType", dataType);
		params.put("dataUrl", dataUrl);
		params.put("extra", extra);
		
		ApiService.reportAd(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultCallback<String>(){
			@Override
			public void onSuccess(String result) {
			}
		});
		
	}

}
