/*
 * Hands out the shared EventBus.instance singleton; the app argument is ignored.
 */
package unnamed;

import android.app.Application;

public final class EventBusModule {

  public static EventBus provideEventBus(Application app) {
    return EventBus.instance;
  }

  private EventBusModule() {
    throw new AssertionError();
  }
}
