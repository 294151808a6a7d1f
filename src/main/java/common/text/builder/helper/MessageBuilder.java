package common.text.builder.helper;

/**
 * Builds a text from parts: MessageBuilder.start("a").append("b").toString() gives "ab".
 */
public class MessageBuilder {

    public final StringBuilder builder;

    public MessageBuilder(String start) {
        builder = new StringBuilder(start);
    }

    public static MessageBuilder start(String text) {
        return new MessageBuilder(text);
    }

    public MessageBuilder append(String text) {
        builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
