/*
 * Builder for TextMessage that starts from TextMessage.DEFAULT_INSTANCE.
 */
package unnamed;

public final class TextMessageBuilder extends AbstractMessageBuilder<TextMessage, TextMessageBuilder>
    implements MessageOrBuilder {

  TextMessageBuilder(BuilderAccess access){
    super(TextMessage.DEFAULT_INSTANCE);
  }
}
