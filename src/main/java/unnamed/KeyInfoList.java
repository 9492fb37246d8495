/*
 * Message with two lists of longs and two lists of nested messages, plus a shared default instance
 * registered when the class loads. The static helpers that edit it first swap a read-only list for
 * a mutable copy, so a list shared with the default instance or an earlier message is not changed
 * in place. dynamicMethod answers runtime requests by numeric code, returning the initialized
 * flag, the schema, new instances, builders and the default instance.
 */
package unnamed;

import java.util.List;

public final class KeyInfoList extends AbstractGeneratedMessage<KeyInfoList, ConfigEntryBuilder>
    implements MessageOrBuilder {
  private KeyInfoList() {
    this.firstIds = AbstractGeneratedMessage.createLongList();
    this.secondIds = AbstractGeneratedMessage.createLongList();
    this.keyInfos = AbstractGeneratedMessage.createProtoList();
    this.keys = AbstractGeneratedMessage.createProtoList();
  }
  /**
   * The constructor starts each list empty, and every mutator checks isModifiable first because a
   * list may be read-only.
   */
  ProtoLongList firstIds;
  ProtoLongList secondIds;
  ProtoList<EventMessage2> keyInfos;
  ProtoList<IndexedLongList> keys;
  public static ConfigEntryBuilder newBuilder() {
    return (ConfigEntryBuilder) DEFAULT_INSTANCE.createBuilder();
  }

  public static KeyInfoList getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static void addAllFirstIds(KeyInfoList message, Iterable values) {
    ProtoLongList tmp = message.firstIds;
    if (!tmp.isModifiable()) {
      message.firstIds = AbstractGeneratedMessage.mutableLongListCopy(tmp);
    }
    AbstractProtoMessage.addAll(values, message.firstIds);
  }

  /**
   * Clearing installs a new empty list instead of emptying the old one, so a message that still
   * shares the old list keeps its values.
   */
  static void clearFirstIds(KeyInfoList message) {
    message.firstIds = AbstractGeneratedMessage.createLongList();
  }

  static void addAllSecondIds(KeyInfoList message, Iterable values) {
    ProtoLongList tmp = message.secondIds;
    if (!tmp.isModifiable()) {
      message.secondIds = AbstractGeneratedMessage.mutableLongListCopy(tmp);
    }
    AbstractProtoMessage.addAll(values, message.secondIds);
  }

  static void clearSecondIds(KeyInfoList message) {
    message.secondIds = AbstractGeneratedMessage.createLongList();
  }

  static void addAllKeyInfos(KeyInfoList message, Iterable values) {
    message.ensureKeyInfosIsMutable();
    AbstractProtoMessage.addAll(values, message.keyInfos);
  }

  /**
   * index must fall within the current list, and the list is made mutable before anything is
   * removed.
   */
  static void removeKeyInfos(KeyInfoList message, int index) {
    message.ensureKeyInfosIsMutable();
    message.keyInfos.remove(index);
  }

  static void addAllKeys(KeyInfoList message, Iterable values) {
    message.ensureKeysIsMutable();
    AbstractProtoMessage.addAll(values, message.keys);
  }

  static void removeKeys(KeyInfoList message, int index) {
    message.ensureKeysIsMutable();
    message.keys.remove(index);
  }

  final void ensureKeyInfosIsMutable() {
    ProtoList<EventMessage2> tmp = keyInfos;
    if (!tmp.isModifiable()) {
      keyInfos = AbstractGeneratedMessage.mutableProtoListCopy(tmp);
    }
  }

  final void ensureKeysIsMutable() {
    ProtoList<IndexedLongList> tmp = keys;
    if (!tmp.isModifiable()) {
      keys = AbstractGeneratedMessage.mutableProtoListCopy(tmp);
    }
  }

  public final List<EventMessage2> getKeyInfosList() {
    return keyInfos;
  }

  public final int getKeyInfosCount() {
    return keyInfos.size();
  }

  public final EventMessage2 getKeyInfos(int index) {
    return keyInfos.get(index);
  }

  public final List<IndexedLongList> getKeysList() {
    return keys;
  }

  public final int getKeysCount() {
    return keys.size();
  }

  public final IndexedLongList getKeys(int index) {
    return keys.get(index);
  }

  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      int method,
      Object arg0,
      Object arg1) {
    // Codes start at 1, so method 1 maps to case 0. For example, method 4 gives case 3, a new
    // empty message, and any code outside 1 to 6 falls through to null.
    switch (method - 1) {
      case 0: {
        return (byte) 1;
      }
      case 1: {
        return null;
      }
      case 2: {
        Object[] objects = new Object[]{
            "",
            "",
            "",
            EventMessage2.class,
            "",
            IndexedLongList.class,
        };
        String info = "";
        return AbstractGeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case 3: {
        return new KeyInfoList();
      }
      case 4: {
        return new ConfigEntryBuilder(null);
      }
      case 5: {
        return DEFAULT_INSTANCE;
      }

    }
    return null;
  }

  public final List<Long> getFirstIdsList() {
    return firstIds;
  }

  public final int getFirstIdsCount() {
    return firstIds.size();
  }

  public final List<Long> getSecondIdsList() {
    return secondIds;
  }

  public final int getSecondIdsCount() {
    return secondIds.size();
  }

  /**
   * Assigned and registered in the static block below, before any newBuilder call can use it.
   */
  static final KeyInfoList DEFAULT_INSTANCE;


  static {
    DEFAULT_INSTANCE = new KeyInfoList();
    AbstractGeneratedMessage.registerDefaultInstance(
        KeyInfoList.class, DEFAULT_INSTANCE);
  }
}
