/*
 * Keeps timestamped text entries in a private SharedPreferences file. Each entry is stored under
 * its time string as key, and TIME_LIST_KEY holds a Base64-serialized list of those keys in
 * insertion order, oldest first. putCache appends to that list and stores the content. The readers
 * reverse the list so the newest comes first, and they treat entries older than 24 hours as empty;
 * removeExpired deletes those. putValue and clearCache use the same file without touching the
 * list, except that clearing also drops it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CacheStore {

    private static final String CACHE_NAME = "niujiao_cache";
    private static final String TIME_LIST_KEY = "time_list";

    /**
     * Both arguments must be non-empty or nothing is stored. A repeated time is appended to the
     * list again and its content overwritten; the list and the content are saved in one commit.
     */
    public static void putCache(Context context, String time, String content) {
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(content)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            List<String> list;
            String timeBase64 = sp.getString(TIME_LIST_KEY, "");

            if (TextUtils.isEmpty(timeBase64)) {
                list = new ArrayList<>();
            } else {
                // The stored value is decoded by AppUtils and cast to a list of strings.
                list = (List<String>)AppUtils.fromBase64String(timeBase64);
            }
            list.add(time);
            timeBase64 = AppUtils.toBase64String(list);
            editor.putString(TIME_LIST_KEY, timeBase64);
            editor.putString(time, content);
            editor.commit();
        }
    }

    /**
     * Index 0 means the newest entry, and the time is parsed as milliseconds; e.g. an entry saved
     * 25 hours ago gives hours = 25 > 24 and returns "". Non-numeric times and out-of-range
     * indexes also return "".
     */
    public static String getCacheByIndex(Context context, int index) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            return "";
        } else {
            String timeBase64 = sp.getString(TIME_LIST_KEY, "");
            List<String> list = (List<String>)AppUtils.fromBase64String(timeBase64);
            if (list == null || index >= list.size() || TextUtils.isEmpty(list.get(index))) {
                return "";
            } else {
                // Reversed after the bounds check, so the index counts back from the newest entry.
                Collections.reverse(list);
                try {
                    // 传入的currentTimeMillis->millSeconds 已经是毫秒
                    Long currentTimeMillis = System.currentTimeMillis();
                    long history = Long.parseLong(list.get(index));
                    double hours = (currentTimeMillis - history) * 1.0 / 1000 / 60 / 60;
                    if (hours > 24) {
                        return "";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return "";
                }

                return sp.getString(list.get(index), "");
            }


        }
    }

    /**
     * Unlike getCacheByIndex, the key is parsed as seconds and multiplied by 1000 before the
     * 24-hour check; e.g. a key 90000 seconds old gives 25 hours and returns "". An empty or
     * non-numeric key also returns "".
     */
    public static String getCache(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            return "";
        } else {
            if (TextUtils.isEmpty(key)) {
                return "";
            } else {
                try {
                    Long currentTimeMillis = System.currentTimeMillis();
                    long history = Long.parseLong(key) * 1000;
                    double hours = (currentTimeMillis - history) * 1.0 / 1000 / 60 / 60;
                    if (hours > 24) {
                        return "";
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return "";
                }
            }

            return sp.getString(key, "");
        }
    }


    /**
     * Writes a plain key-value pair without adding it to the time list, so removeExpired never
     * deletes it.
     */
    public static void putValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * 最新缓存在最前面
     */
    public static List<String> getTimeList(Context context) {
        // Returns null when nothing is stored or decoding yields null; otherwise returns the
        // decoded list, reversed in place.
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        if (sp == null) {
            return null;
        } else {
            String timeBase64 = sp.getString(TIME_LIST_KEY, "");
            if (TextUtils.isEmpty(timeBase64)) {
                return null;
            } else {
                Object obj = AppUtils.fromBase64String(timeBase64);
                if (obj == null) {
                    return null;
                } else {
                    List<String> list = (List<String>)obj;
                    Collections.reverse(list);
                    return list;
                }
            }
        }
    }

    /**
     * Entries older than 24 hours are removed one by one, each committed separately. The shortened
     * list is then written back to TIME_LIST_KEY.
     */
    public static void removeExpired(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            String timeBase64 = sp.getString(TIME_LIST_KEY, "");
            List<String> list = (List<String>)AppUtils.fromBase64String(timeBase64);
            if (list != null && list.size() > 0) {

                for (int i = 0; i < list.size(); i++) {
                    try {
                        // 传入的currentTimeMillis->millSeconds 已经是毫秒
                        Long currentTimeMillis = System.currentTimeMillis();
                        // A non-numeric entry throws here, and the break ends the scan, leaving
                        // that entry and every later one in place; the list is still written back
                        // below.
                        long history = Long.parseLong(list.get(i));
                        double hours = (currentTimeMillis - history) * 1.0 / 1000 / 60 / 60;
                        if (hours > 24) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.remove(list.get(i));
                            editor.commit();
                            list.remove(i);
                            // the next entry has shifted into this index
                            i--;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // Saved even when no entry expired, in which case the list is rewritten unchanged.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(TIME_LIST_KEY, AppUtils.toBase64String(list));
                editor.commit();
            }
        }
    }


    /**
     * Clears every key in this preferences file, including the time list and the putValue entries.
     */
    public static void clearCache(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        }
    }

}
