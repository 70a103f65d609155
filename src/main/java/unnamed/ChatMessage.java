package unnamed;

/** A system line in the live chat (welcome, hot notice). */
public class ChatMessage {
    /**
     * ChatAdapter shows this in the system color.
     */
    public String text;

    public ChatMessage(String text) {
        this.text = text;
    }
}
