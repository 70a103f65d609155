/*
 * Static helpers used across the app: MD5 hashing and the signing built on it, device, version and
 * channel lookups, small view tweaks for list footers and shape backgrounds, and Java
 * serialization to Base64. Several lookups take their context from the application singleton, so
 * it must exist before they run. Many failures are caught and turned into an empty string, null or
 * a plain object instead of being thrown.
 */
package unnamed;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.android.NhxgApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.codec.binary.Base64;

public class AppUtils {

    /**
     * Hashes the UTF-8 bytes of text and returns lowercase hex, two digits per byte, 32 in all. If
     * the algorithm or encoding is missing, the exception is swallowed and the result is an empty
     * string.
     */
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
                // Pads single-digit bytes, so 0x0a becomes "0a" rather than "a" and every byte
                // keeps two characters.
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

    /**
     * Returns a fixed name rather than reading the package; getVersionName(Context) reads the
     * installed value.
     */
    public static String getVersionName() {
        return "1.0.5";
    }

    /**
     * Fixed code; getVersionCode(Context) reads the installed value instead.
     */
    public static int getVersionCode() {
        return 6;
    }


    public static String getDeviceId() {
        Context context = NhxgApplication.getInstance().getApplicationContext();
        String DeviceId = "";
        int phoneStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        // The telephony id is read only when READ_PHONE_STATE is granted; otherwise the empty
        // string is returned.
        if (phoneStatePermission != PackageManager.PERMISSION_DENIED && phoneStatePermission == PackageManager.PERMISSION_GRANTED) {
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

    /**
     * Reads a string entry from the application's manifest meta-data. A missing context, an empty
     * key or no meta-data block gives "". A meta-data block that lacks the key gives null, from
     * Bundle.getString.
     */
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

    /**
     * The channel is the manifest meta-data entry under this key.
     */
    public static String getChannel() {
        return getMetaDataValue("UMENG_CHANNEL");
    }


    /**
     * Hashes the four parts concatenated in order, keeps only the characters at even indices 0, 2,
     * 4 … of that 32-digit hex, then hashes those 16 characters again. The result is another
     * 32-digit hex string.
     */
    public static String createSign(String salt, String version, String time, String uniqueId) {
        String sign = md5(salt + version + time + uniqueId);
        StringBuilder evenChars = new StringBuilder();
        for (int j = 0; j < sign.length(); j++) {
            if (j % 2 == 0) {
                evenChars.append(sign.charAt(j));
            }
        }
        sign = evenChars.toString();
        sign = md5(sign);
        return sign;
    }

    /**
     * SystemProperties is hidden from the public API, so it is reached through reflection. get is
     * static, so the receiver passed to invoke is ignored. Any failure leaves an empty string.
     */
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

    /**
     * Joins the telephony id (empty without READ_PHONE_STATE), the Android ID and the serial
     * number, then hashes them with md5. The result has a fixed 32-digit length even when some
     * parts are empty.
     */
    public static String getDeviceUniqueId() {
        Context context = NhxgApplication.getInstance().getApplicationContext();
        String imeiInfo = "";
        int phoneStatePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (phoneStatePermission != PackageManager.PERMISSION_DENIED && phoneStatePermission == PackageManager.PERMISSION_GRANTED) {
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

	/** 设置页脚部 */
	public static View inflateView(Context context) {
		// Inflates without a parent, so the footer gets no container layout params until a list
		// adds it.
		return LayoutInflater.from(context).inflate(R.layout.refresh_foot,null);
	}

	/** 判断footer是否显示,传入View非null */
	public static void updateFooterView(ListView lv, View v, int result,int limits) {
		if (lv != null && v != null) {
			if (result < limits) {
				if (lv.getFooterViewsCount() <= 0) {
					lv.addFooterView(v, null, false);
					// Sets the current adapter again after the footer is added, so the list
					// rebuilds with the footer.
					lv.setAdapter(lv.getAdapter());
				}
			} else {
				if (lv.getFooterViewsCount() > 0) {
					lv.removeFooterView(v);
				}
			}
		}
	}

	/** 设置边框宽度 */
	public static void setBorder(Context context, TextView v, int borderWidth,int borderColor) {
		// The cast requires the view's background to be a GradientDrawable, such as a shape
		// drawable. borderWidth is a dimension resource id, converted to pixels here.
		GradientDrawable background = (GradientDrawable) v.getBackground();
		background.setStroke(context.getResources().getDimensionPixelSize(borderWidth), borderColor);
	}

	/** 设置背景颜色 */
	public static void setBackgroundColor(Context context, TextView v,
			int colorRes) {
		GradientDrawable background = (GradientDrawable) v.getBackground();
		// colorRes is a color resource id, resolved to a color before it is applied.
		background.setColor(context.getResources().getColor(colorRes));
	}

	/** 设置边框宽度和边框颜色、背景颜色--圆角边框,背景通用方法, */
	public static void setBorderAndColor(Context context, TextView v,
			int strokeDim, int strokeColorResId, int solidColorResID) {
		// All three numeric arguments are resource ids: one dimension, converted to pixels, and
		// two colors.
		GradientDrawable background = (GradientDrawable) v.getBackground();
		Resources res = context.getResources();
		background.setStroke(res.getDimensionPixelSize(strokeDim),res.getColor(strokeColorResId));
		background.setColor(res.getColor(solidColorResID));
	}

	/** 获取当前版本名 */
	public static String getVersionName(Context mContext) {
		// getPackageInfo returns null on failure, which would make this throw.
		return getPackageInfo(mContext).versionName;
	}

	/** 获取设备ID，未授予读取手机状态权限时返回空串 */
	public static String getDeviceId(Context mContext) {
		String deviceID="";
		int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
		if (result != PackageManager.PERMISSION_DENIED && result == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID=tm.getDeviceId();
		}
		return deviceID;
	}

	/** 获取当前版本号 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			pi = packageManager.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
	/**double型 转 百分比*/
	public static String toPercentString(double d){
		// Truncates toward zero and adds no percent sign: 0.256 becomes 25.6, then "25".
		d=d*100;
		return ""+(int)d;
	}
	/**
	 * Does the same lookup as getMetaDataValue but with a caller's context. It returns null, not
	 * "", when the context or name is missing or the lookup fails.
	 */
	public static String getMetaData(Context context,String name) {
		String value = null;
		if (context == null || TextUtils.isEmpty(name)) {
			return value;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						value = applicationInfo.metaData.getString(name);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * Hashes oStr, keeps the characters at odd indices 1, 3, 5 … of that hex, and hashes them
	 * again. It keeps the half of the digits that createSign drops.
	 */
	public static String extractOddChars(String oStr) {
		oStr=AppUtils.md5(oStr); 
		String nStr = "";
		for (int i = 0; i < oStr.length(); i++) {
			if (i % 2 != 0) {
				nStr += oStr.charAt(i);
			}
		}
		return AppUtils.md5(nStr);
	}
	public static String getProcessName(Context context){  
        // Matches this process's pid against the running processes and returns that entry's name,
        // or null when none matches.
        int pid = android.os.Process.myPid();     
        for (ActivityManager.RunningAppProcessInfo appProcess : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {  
            if (appProcess.pid == pid) {  
                return appProcess.processName;  
            }  
        }  
        return null;  
	}
	/**
	 * 将序列化对象生成Base64 String
	 * @param object 序列化对象
	 * @return Base64序列化字符串
	 */
	 public static String toBase64String(Object object) { 
	   String s = ""; 
	   try { 
	     ByteArrayOutputStream baos = new ByteArrayOutputStream();
	     // Uses Java serialization, so object and everything it reaches must be Serializable.
	     // Otherwise an IOException is caught and "" is returned.
	     ObjectOutputStream oos = new ObjectOutputStream(baos); 
	     oos.writeObject(object); 
	     
	     byte[] bs=new byte[baos.size()];
	     bs=baos.toByteArray();
	     s = new String(Base64.encodeBase64(bs)); 
	     oos.flush(); 
	     oos.close(); 
	     baos.close(); 
	   } catch (IOException e) { 
	    e.printStackTrace(); 
	   }   
	  return s; 
	 } 
	 /**
	 * 将Base64序列化字符串反序列化为对象
	 * @param str Base64序列化字符串
	 * @return 序列化对象
	 */
	 public static Object fromBase64String(String str) { 
	   // Starts as a plain Object, so any decode or read failure returns that object instead of
	   // null.
	   Object obj = new Object(); 
	   byte[] bs= Base64.decodeBase64(str.getBytes());
	   try { 
	      ByteArrayInputStream bais= new ByteArrayInputStream(bs); 
	      ObjectInputStream ois= new ObjectInputStream(bais); 
	      obj = ois.readObject(); 
	      ois.close();  
	      bais.close(); 
	    } catch (Exception e) { 
	    	e.printStackTrace(); 
	    } 
	   return obj; 
	 } 
	 /**
	  * 在安装包中查找名称含渠道标识的文件，从文件名中取出渠道名
	  * @param context
	  * @return  渠道名
	  */
	 public static String getChannelName(Context context){  
	     // The scan stops at the first zip entry of the installed APK whose name contains this
	     // marker.
	     String targetStr = "xiangshangChannel";  
	     ApplicationInfo appinfo = context.getApplicationInfo();  
	     String sourceDir = appinfo.sourceDir;  
	     ZipFile zipfile = null;  
	     String entryName = "";  
	    try {  
	            zipfile = new ZipFile(sourceDir);  
	            if(zipfile !=null){  
	                Enumeration<?> entries = zipfile.entries();  
	                 while(entries.hasMoreElements()){  
	                     ZipEntry entry = ((ZipEntry)entries.nextElement());  
	                     String name = entry.getName();  
	                     if(name.contains(targetStr)){  
	                         entryName = name;   
	                         break;  
	                     }  
	              }  
	         }  
	        } catch (IOException e) {  
	             e.printStackTrace();  
	         } finally{  
	            if(zipfile != null){  
	                 try {  
	                     zipfile.close();  
	                 } catch (IOException e) {  
	                     e.printStackTrace();  
	                 }  
	             }  
	        }  
	    // Returns everything after the first underscore of the matched entry name: "a_b_c" gives
	    // "b_c". No match, or a name with no text after an underscore, gives "".
	    String[] split = entryName.split("_");  
	     if(split !=null && split.length>=2){  
	         return entryName.substring(split[0].length()+1);  
	    }  
	    return "";  
	} 
}
