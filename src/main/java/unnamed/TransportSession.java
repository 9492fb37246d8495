/*
 * Callback contracts for a session that sends or delivers byte payloads. The caller passes in a
 * StreamListener or a ChannelFactory, and start calls return a CallHandler. A handler can open
 * nested handlers or an EventSink for its items.
 */
package unnamed;

public interface TransportSession {

  /**
   * Adds a start variant that also takes a content size.
   */
  interface ExtendedListener extends StreamListener {
    CallHandler onIndexedStart(int contentSize, ClassId type, Options options);
  }

  interface StreamListener {
    CallHandler onStart(ClassId type, Options options);

    void onComplete();
  }

  interface CallHandler {

    void onClose();

    void onError(Name index, ArrayClassId error);

    void onValue(Name index, Object value);

    void onTransfer(
        Name sourceIndex, ClassId fast, Name destIndex);

    /**
     * Returns another CallHandler for the given index and type.
     */
    CallHandler onNested(Name index, ClassId type);

    EventSink onFork(Name index);
  }

  interface EventSink {

    void onItem(Object value);

    void onLink(ClassId type, Name overflow);

    void onFailure(ArrayClassId error);

    void onFinish();
  }

  interface ChannelFactory {

    StreamListener createChannel(
        Name index, String version, Object reason);

    ExtendedListener openChannel(Name index, String capabilityNonce);
  }

  State getState();

  void sendPayload(StreamListener listener, byte[] payload);

  void deliverPayload(ChannelFactory factory, byte[] payload);

  String getLocation();

  ClassId getRootNode();
}
