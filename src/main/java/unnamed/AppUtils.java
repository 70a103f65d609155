package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telvetia.android.NhxgApplication;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

    public static String md5(String text) {
        String md5_str = "";
        try {
            //获取MD5摘要算法的 MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            md.update(text.getBytes("UTF-8"));
            //获得摘要
            byte[] mdByte = md.digest();
            StringBuilder hex = new StringBuilder();
            for (byte aMdByte : mdByte) {
                if (Integer.toHexString(0xFF & aMdByte).length() == 1) {
                    hex.append("0").append(Integer.toHexString(0xFF & aMdByte));
                } else {
                    hex.append(Integer.toHexString(0xFF & aMdByte));
                }
            }
            md5_str = hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return md5_str;
    }

    public static String getVersionName() {
        return "1.0.5";
    }

    public static int getVersionCode() {
        return 6;
    }


    public static String getDeviceId2() {
        Context context = NhxgApplication.getInstance().getApplicationContext();
        String DeviceId = "";
        int permsg_WRITE_SETTINGS = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (permsg_WRITE_SETTINGS != PackageManager.PERMISSION_DENIED && permsg_WRITE_SETTINGS == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            DeviceId = tm.getDeviceId();
        }
        return DeviceId;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMetaDataValue(String key) {
        Context context = NhxgApplication.getInstance().getApplicationContext();
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String metaDataValue = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA
                );
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    metaDataValue = applicationInfo.metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return metaDataValue;
    }

    public static String getChannel() {
        return getMetaDataValue("UMENG_CHANNEL");
    }


    public static String createSign(String salt, String version, String time, String uniqueId) {
        String sign = md5(salt + version + time + uniqueId);
        StringBuilder tmp = new StringBuilder();
        for (int j = 0; j < sign.length(); j++) {
            if (j % 2 == 0) {
                tmp.append(sign.charAt(j));
            }
        }
        sign = tmp.toString();
        sign = md5(sign);
        return sign;
    }

    private static String getSystemSerialNo() {
        String serial = "";
        Class<?> c = null;
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serial;
    }

    public static String getDeviceUniqueId() {
        Context context = NhxgApplication.getInstance().getApplicationContext();
        String imeiInfo = "";
        int permsg_WRITE_SETTINGS = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permsg_WRITE_SETTINGS != PackageManager.PERMISSION_DENIED && permsg_WRITE_SETTINGS == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imeiInfo = tm.getDeviceId();
        }
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String systemSerialNo = getSystemSerialNo();
        String deviceUniqueId = md5(imeiInfo + androidId + systemSerialNo);
        return deviceUniqueId;
    }

    /** True when the system turned animations off. */
    public static boolean isReduceMotion() {
        return !android.animation.ValueAnimator.areAnimatorsEnabled();
    }
}
