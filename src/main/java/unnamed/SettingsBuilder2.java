/*
 * Builder for ModelMessage that starts from ModelMessage.DEFAULT_INSTANCE and edits the inherited
 * instance field.
 */
package unnamed;

public final class SettingsBuilder2 extends AbstractMessageBuilder<ModelMessage, SettingsBuilder2> implements MessageOrBuilder {
    private SettingsBuilder2() {
        super(ModelMessage.DEFAULT_INSTANCE);
    }
    
    SettingsBuilder2(BuilderAccessor parent) {
        super(ModelMessage.DEFAULT_INSTANCE);
    }
    
    public final ModelItem getItem(int index) {
        return ((ModelMessage) instance).getItem(index);
    }
    
    public final SettingsBuilder2 setItem(ModelItemBuilder value) {
        // After a build, copyOnWrite runs and isBuilt is cleared before the built ModelItem is
        // appended.
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        
        ModelMessage.addItem((ModelMessage) instance, (ModelItem) value.build());
        return this;
    }
}
