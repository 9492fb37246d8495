/*
 * Builds an Item message by changing the Item held in the inherited instance field through Item's
 * static setters and clearers. Each mutator first checks isBuilt: if the current instance was
 * already built, it calls copyOnWrite and resets the flag. Because the flag is reset, that copy
 * step runs once after each build rather than on every call. Only then is the change applied, and
 * every mutator returns this so calls can be chained.
 */
package unnamed;

public final class SettingsBuilder extends AbstractMessageBuilder<Item, SettingsBuilder> implements MessageOrBuilder {

    private SettingsBuilder() {
        super(Item.DEFAULT_INSTANCE);
    }

    /**
     * Calls build() on the other builder and merges the resulting Item into this builder's
     * instance through Item.mergeFrom.
     */
    public final SettingsBuilder mergeFrom(SettingsBuilder settings) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.mergeFrom((Item) this.instance, (Item)settings.build());
        return this;
    }

    /**
     * Reads straight from the current instance without the copy step, since nothing is changed.
     */
    public final int getCount() {
        return ((Item) this.instance).getCount();
    }

    public final SettingsBuilder addAllItems(Iterable<? extends Item> iterable) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.addAllItems((Item) this.instance, iterable);
        return this;
    }

    public final SettingsBuilder clearItems() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.clearItems((Item) this.instance);
        return this;
    }

    public final SettingsBuilder setName(String name) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.setName((Item) this.instance, name);
        return this;
    }

    public final SettingsBuilder setTitle(String name) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.setTitle((Item) this.instance, name);
        return this;
    }

    public final SettingsBuilder clearName() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.clearName((Item) this.instance);
        return this;
    }

    public final SettingsBuilder setTimestamp(long timestamp) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.setTimestamp((Item) this.instance, timestamp);
        return this;
    }

    public final SettingsBuilder clearTimestamp() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.clearTimestamp((Item) this.instance);
        return this;
    }

    public final SettingsBuilder setRatio(double ratio) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.setRatio((Item) this.instance, ratio);
        return this;
    }

    public final SettingsBuilder clearRatio() {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        Item.clearRatio((Item) this.instance);
        return this;
    }

    /**
     * Ignores the ParentBuilder argument and starts from Item.DEFAULT_INSTANCE, just as the
     * private constructor does.
     */
    SettingsBuilder(ParentBuilder parentBuilder) {
        super(Item.DEFAULT_INSTANCE);
    }
}
