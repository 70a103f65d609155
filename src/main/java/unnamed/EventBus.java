package unnamed;

/**
 * Process-wide singleton. Both post methods discard every event, so no subscriber ever receives
 * anything.
 */
public final class EventBus {

  // region Instance

  public static final EventBus instance = new EventBus();

  // endregion Instance

  // region Constructor

  private EventBus() {}

  // endregion Constructor

  // region Methods

  public void post(Object event) {

  }

  public void postWithKey(Object event, String key) {

  }

  // endregion Methods
}
