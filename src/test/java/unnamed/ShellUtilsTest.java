/*
 * Checks the app's helper classes under Robolectric, which supplies a real Context. The tests
 * cover typed cache values, stored objects, the login session, JSON conversion, MD5 signing, GIF
 * detection, and time and decimal formatting. Every test reads and writes through the Robolectric
 * application's storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telvetia.android.bean.LoginResponseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShellUtilsTest {

    /**
     * Robolectric builds a fresh application for each test, so values stored in one test do not
     * carry into the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheValuesKeepTheirTypeAndFallBackToTheDefault() {
        CacheUtils.put(context, "game", 2);
        CacheUtils.put(context, "game_select_guide", true);
        CacheUtils.put(context, "splashpath", "/a.png");
        // Each read passes a default of the stored type and gets that type back; a missing key
        // returns the default, as 7L shows for a long.
        assertEquals(2, CacheUtils.get(context, "game", 1));
        assertEquals(true, CacheUtils.get(context, "game_select_guide", false));
        assertEquals("/a.png", CacheUtils.get(context, "splashpath", ""));
        assertEquals(7L, CacheUtils.get(context, "missing", 7L));
        CacheUtils.remove(context, "game");
        // Once the key is removed, the default comes back again.
        assertEquals(1, CacheUtils.get(context, "game", 1));
    }

    @Test
    public void cachedObjectsRoundTripThroughBase64() {
        ArrayList<String> words = new ArrayList<>();
        words.add("LOL");
        words.add("王者");
        assertTrue(CacheUtils.saveObject(context, "history", words));
        assertEquals(words, CacheUtils.readObject(context, "history"));
        // An unknown key is expected to give null, not an exception.
        assertNull(CacheUtils.readObject(context, "nothing"));
    }

    @Test
    public void sessionIsLoggedInOnlyWithATokenAndClears() {
        // The session starts logged out, before any token is saved.
        assertFalse(UserSession.isLoggedIn(context));
        UserSession.saveToken(context, "t1");
        UserSession.saveUid(context, "42");
        UserSession.saveNickname(context, "nick");
        UserSession.saveAvatar(context, "http://127.0.0.1/a.png");
        assertTrue(UserSession.isLoggedIn(context));
        LoginResponseBean bean = new UserSession().toLoginResponse(context);
        assertEquals("42", bean.getUid());
        assertEquals("nick", bean.getNickname());
        UserSession.clear(context);
        assertFalse(UserSession.isLoggedIn(context));
        // clear is expected to leave the uid as an empty string rather than null.
        assertEquals("", UserSession.getUid(context));
        // ASCII letters count 1 byte and the Chinese character 2: 1 + 1 + 2 = 4.
        assertEquals(4, UserSession.getByteLength("ab中"));
    }

    @Test
    public void jsonAndSigningRules() {
        LoginResponseBean bean = JsonUtils.fromJson("{\"uid\":\"9\",\"nickname\":\"n\"}", LoginResponseBean.class);
        assertEquals("9", bean.getUid());
        // The key order is fixed, and sucessLogin is written as false although the input had no
        // such key, so a field at its default value is still serialized.
        assertEquals("{\"uid\":\"9\",\"nickname\":\"n\",\"sucessLogin\":false}", JsonUtils.toJson(bean));
        // md5 is expected to give lowercase hex; this is the standard MD5 test vector for abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.md5("abc"));
        StringBuilder even = new StringBuilder();
        // The expected signature is rebuilt by hand: join the four arguments in order, take the
        // MD5 hex, and keep the characters at even indexes 0, 2, ... 30.
        String md5 = AppUtils.md5("s1.0.51000id");
        for (int i = 0; i < md5.length(); i += 2) {
            even.append(md5.charAt(i));
        }
        // Those 16 kept characters are hashed again with MD5, and createSign must match the
        // result.
        assertEquals(AppUtils.md5(even.toString()), AppUtils.createSign("s", "1.0.5", "1000", "id"));
        // The extension check is expected to ignore case.
        assertTrue(BitmapUtils.isGif("/x/a.GIF"));
        assertFalse(BitmapUtils.isGif("/x/a.png"));
    }

    @Test
    public void timeAndNumberFormatting() {
        long now = System.currentTimeMillis();
        // Five minutes back still counts as 刚刚, while fifteen minutes back gives a minute count.
        assertEquals("刚刚", TimeFormatter.formatRelativeTime(now - 5 * 60 * 1000L));
        assertEquals("15分钟前", TimeFormatter.formatRelativeTime(now - 15 * 60 * 1000L));
        assertEquals("3小时前", TimeFormatter.formatRelativeTime(now - 3 * 3600 * 1000L - 1000));
        assertEquals("2天前", TimeFormatter.formatRelativeTime(now - 2 * 86400 * 1000L - 1000));
        // A delta of 0 demands exact equality; plain double math gives 0.1 * 3 =
        // 0.30000000000000004, so multiply must avoid that error.
        assertEquals(0.3, DecimalMath.multiply(0.1, 3), 0);
        // The double 2.345 is stored slightly below 2.345, so getting 2.35 shows rounding on the
        // decimal value rather than on the binary one.
        assertEquals(2.35, DecimalMath.roundToScale(2.345, 2), 0);
        // Negative zero must print without a minus sign.
        assertEquals("0.00", DecimalMath.formatTwoDecimals(-0.0));
        assertEquals(3.5f, DecimalMath.toScaledFloat(7), 0);
    }
}
