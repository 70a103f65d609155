package unnamed;

/** A room event from the link, passed through to the looker. */
public class EventMessage {
}
