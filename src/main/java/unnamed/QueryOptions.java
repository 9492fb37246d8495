/*
 * Message type holding a match type, a query string, a boolean flag and a tag list, with presence
 * of optional fields kept as bits in bitField. One default instance is created and registered in
 * the static block, and dynamicMethod returns it, fresh instances or builders when the base class
 * asks.
 */
package unnamed;

import java.util.List;

public final class QueryOptions extends AbstractGeneratedMessage<QueryOptions, Builder2> implements MessageOrBuilder {
   private int bitField;
   private int matchTypeValue;
   private boolean flag;
   private String query = "";
   private ProtoList<String> tags = AbstractGeneratedMessage.emptyProtobufList();
   static final QueryOptions DEFAULT_INSTANCE;

   private QueryOptions() {
   }

   public static QueryOptions getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Mask 4 of bitField marks the limit as set, mask 1 the match type and mask 2 the query; the
    * has-methods test only these bits, not the field values.
    */
   public final boolean hasLimit() {
      return (this.bitField & 4) != 0;
   }

   public final boolean getFlag() {
      return this.flag;
   }

   public final List<String> getTagsList() {
      return this.tags;
   }

   public final int getTagsCount() {
      return this.tags.size();
   }

   // Answers the generated-message operations selected by the method code.
   @Override
   protected final Object dynamicMethod(int method, Object arg1, Object arg2) {
      switch(method) {
      case 1:
         return (byte)1;
      case 3:
         Object[] objects = new Object[]{"", "", EnumLookup2.verifier(), "", "", ""};
         return AbstractGeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
      case 4:
         return new QueryOptions();
      case 5:
         return new Builder2(null);
      case 6:
         return DEFAULT_INSTANCE;
      default:
         return null;
      }
   }

   public final boolean hasMatchType() {
      return (this.bitField & 1) != 0;
   }

   public final EnumLookup2 getMatchType() {
      // An unrecognised stored number maps to UNKNOWN_MATCH_TYPE instead of null, so callers
      // always get an enum value.
      EnumLookup2 matchType = EnumLookup2.forNumber(this.matchTypeValue);
      return matchType == null ? EnumLookup2.UNKNOWN_MATCH_TYPE : matchType;
   }

   public final boolean hasQuery() {
      return (this.bitField & 2) != 0;
   }

   public final String getQuery() {
      return this.query;
   }

   static {
      DEFAULT_INSTANCE = new QueryOptions();
      AbstractGeneratedMessage.registerDefaultInstance(QueryOptions.class, DEFAULT_INSTANCE);
   }
}
