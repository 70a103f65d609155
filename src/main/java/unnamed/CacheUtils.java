/*
 * Stores and reads app settings through SharedPreferences. put, get and remove handle String,
 * Integer, Boolean, Float and Long values by key, and choose the typed accessor from the runtime
 * class of the value or default passed in. saveObject and readObject keep a Serializable object as
 * a Base64 string, and readObject only reverses what saveObject wrote. Every write is committed
 * synchronously on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences的工具类
 */
public class CacheUtils {
    /**
     * put, remove and get use this private file, while saveObject and readObject use
     * the default preferences, so keys in one never reach the other.
     */
    private static final String PREFS_NAME = "myniujiaol";

    /**
     * 往SharedPreferences中存放内容
     *
     * @param ctx   上下文
     * @param key   关键字
     * @param value 要存放的内容
     */
    public static void put(Context ctx, String key, Object value) {
        // Nothing is written when the context is null, the key is empty or the value is null; a
        // null value does not clear the key, so remove must be used for that.
        if (ctx != null && !TextUtils.isEmpty(key) && value != null) {
            // The branch is picked by simple class name, so only the five listed wrapper types are
            // stored; any other type, such as Double, falls through and the commit writes nothing
            // new.
            String type = value.getClass().getSimpleName();
            SharedPreferences spf = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (spf != null) {
                SharedPreferences.Editor edt = spf.edit();
                if ("String".equals(type)) {
                    edt.putString(key, (String) value);
                } else if ("Integer".equals(type)) {
                    edt.putInt(key, (Integer) value);
                } else if ("Boolean".equals(type)) {
                    edt.putBoolean(key, (Boolean) value);
                } else if ("Float".equals(type)) {
                    edt.putFloat(key, (Float) value);
                } else if ("Long".equals(type)) {
                    edt.putLong(key, (Long) value);
                }
                // commit blocks until the write reaches disk, and its boolean result is ignored
                // here.
                edt.commit();
            }
        }
    }

    /**
     * 从SharedPreferences移除指定内容
     *
     * @param ctx 上下文
     * @param key 关键字
     */
    public static void remove(Context ctx, String key) {
        if (ctx != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor edt = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            edt.remove(key);
            edt.commit();
        }
    }

    /**
     * 从SharedPreferences中取回需要的变量，如果取不到，就按照原始的内容返回
     *
     * @param ctx   上下文
     * @param key   关键字
     * @param value 原始内容
     * @return 返回的变量
     */
    public static Object get(Context ctx, String key, Object value) {
        // The empty string comes back whenever the guard fails or the default's type is not one of
        // the five handled, so a caller that casts the result to Integer or Boolean must pass a
        // non-null default of that type.
        Object ret = "";
        if (ctx != null && !TextUtils.isEmpty(key) && value != null) {
            // The default's type must match the type used by put for this key; SharedPreferences
            // throws ClassCastException when, for example, a key written with putString is read
            // with an Integer default.
            String type = value.getClass().getSimpleName();
            SharedPreferences spf = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if ("String".equals(type)) {
                ret = spf.getString(key, (String) value);
            } else if ("Integer".equals(type)) {
                ret = spf.getInt(key, (Integer) value);
            } else if ("Boolean".equals(type)) {
                ret = spf.getBoolean(key, (Boolean) value);
            } else if ("Float".equals(type)) {
                ret = spf.getFloat(key, (Float) value);
            } else if ("Long".equals(type)) {
                ret = spf.getLong(key, (Long) value);
            }
        }
        return ret;
    }

    /**
     * save Object
     *
     * @param key     accessKey
     * @param object  要保存的对象，只能保存实现了serializable的对象
     */
    public static boolean saveObject(Context context, String key, Object object) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isSuccess = false;
        // Passing null is how a stored object is deleted; the result of that commit is returned as
        // is.
        if (object == null) {//如果对象为空的话，移除key
            isSuccess = prefs.edit().remove(key).commit();
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out;
            try {
                //创建对象输出流，并封装字节流
                out = new ObjectOutputStream(baos);
                //将对象写入字节流
                out.writeObject(object);
            } catch (IOException e) {
                e.printStackTrace();
                // Serialization fails here before anything is stored, for instance on a
                // non-Serializable field, so any old value under the key stays and false is
                // returned.
                return false;
            }
            //将字节流编码成base64的字符串
            String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            try {
                baos.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, objectVal);
            isSuccess = editor.commit();
        }
        return isSuccess;
    }

    /**
     * 获取保存的Object对象
     * 该对象需要实现serializable
     *
     * @param key     accessKey
     */
    public static Object readObject(Context context, String key) {
        Object ret = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // A missing key yields the empty default, which skips decoding and leaves the result
            // null, so null covers never saved, removed and unreadable alike.
            String objectStr = prefs.getString(key, "");
            if (!TextUtils.isEmpty(objectStr)) {
                byte[] byteArr = Base64.decode(objectStr.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(byteArr);
                ObjectInputStream ois = new ObjectInputStream(bais);
                //读取对象
                Object readObject = ois.readObject();
                bais.close();
                ois.close();
                ret = readObject;
            }
        } catch (Exception e) {
            // Any decode or deserialization failure, such as a stored class that has since changed
            // incompatibly, is only printed and turns into a null return.
            e.printStackTrace();
        }
        return ret;
    }

}
