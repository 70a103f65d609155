/*
 * Robolectric tests that pass chat items to a LiveChatMsgView and then read back what reaches the
 * shared message list of LiveCallbacks. setUp builds an activity and gives the room response an
 * anchor id of "5001". It also registers three room keys with RoomManager before the view is
 * built. tearDown clears the shared list and releases LiveDataManager, so no test sees another
 * test's messages. Assertions read the list only after the main looper has run for a simulated
 * second.
 */
package com.zendavo.uiandlogic.live.looker.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.HostList;
import unnamed.LiveCallbacks;
import unnamed.LiveConfig;
import unnamed.LiveDataManager;
import unnamed.LiveRoomResponse;
import unnamed.RoomInfo;
import unnamed.RoomManager;

/** Which chat items the chat list takes: by the room badge of their room key. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatMsgViewTest {
    private Activity activity;
    private LiveChatMsgView chat;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveConfig.application = activity.getApplication();
        LiveRoomResponse room = new LiveRoomResponse();
        room.anchor = new LiveRoomResponse.Anchor();
        room.anchor.id = "5001";
        LiveDataManager.getInstance().setRoomResponse(room);
        RoomManager.getInstance().prepare();
        // chat_1001 and chat_1002 share badge 4, but only chat_1001 carries the anchor's id. hub
        // carries "0" with badge 1. The first test expects chat_1001 and hub to be kept, and
        // chat_1002 and any key not registered here to be dropped.
        RoomManager.getInstance().put("chat_1001", new RoomInfo("5001", 4));
        RoomManager.getInstance().put("chat_1002", new RoomInfo("5002", 4));
        RoomManager.getInstance().put("hub", new RoomInfo("0", 1));
        chat = new LiveChatMsgView(activity);
    }

    @After
    public void tearDown() {
        LiveCallbacks.getInstance().getMessages().clear();
        LiveDataManager.getInstance().release();
        LiveConfig.application = null;
    }

    private static HostList.HostItem item(String roomKey, long sender, String text) {
        // The arguments are pasted into the JSON unescaped, so they must not contain a quote or a
        // backslash.
        return new Gson().fromJson("{\"roomKey\":\"" + roomKey + "\",\"senderId\":" + sender + ",\"text\":\"" + text + "\"}", HostList.HostItem.class);
    }

    private List<String> shownTexts() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = new ArrayList<>();
        // Only HostItem entries are read; anything else in the shared list is skipped.
        for (Object m : LiveCallbacks.getInstance().getMessages()) {
            if (m instanceof HostList.HostItem) texts.add(((HostList.HostItem) m).getText());
        }
        return texts;
    }

    @Test
    public void roomBadge_decidesWhichRoomsMessagesAreShown() {
        chat.onNewMessages(Arrays.asList(
                item("chat_1001", 30001, "this room"),
                item("chat_1002", 30001, "other room"),
                item("hub", 30001, "any room"),
                item("unknown", 30001, "unknown room")));

        // The comparison is by list, so the shown texts must also keep the order in which the
        // items were passed in.
        assertEquals(Arrays.asList("this room", "any room"), shownTexts());
    }

    @Test
    public void chatMadeWithAThemedContext_showsTheWelcomeLine() {
        // Wrapping the activity in a ContextThemeWrapper gives the view a context that is not
        // itself an Activity.
        LiveChatMsgView themed = new LiveChatMsgView(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault));

        themed.onMessagesChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // This counts every entry, not only HostItems, so exactly one entry of any kind must
        // appear.
        assertEquals(1, LiveCallbacks.getInstance().getMessages().size());
    }
}
