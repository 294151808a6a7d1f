package app.support.text.format;

/**
 * Joins the parts of a log tag or message.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    public static String build(String first, String second) {
        return first + second;
    }
}
