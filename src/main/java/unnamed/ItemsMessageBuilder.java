/*
 * Builder for ItemsMessage that starts from ItemsMessage.DEFAULT_INSTANCE and keeps its working
 * message in the inherited instance field. Getters read straight from that instance. Every setter,
 * adder and clear first runs the same isBuilt guard, then passes the instance to one of
 * ItemsMessage's static access$ methods, and returns this so calls can be chained. The item
 * overloads that take a SettingsBuilder call its build() and store the result cast to Item.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ItemsMessageBuilder extends AbstractMessageBuilder<ItemsMessage, ItemsMessageBuilder> implements MessageOrBuilder {
    private ItemsMessageBuilder() {
        super(ItemsMessage.DEFAULT_INSTANCE);
    }

    /**
     * Does the same as the private constructor; the marker is ignored.
     */
    ItemsMessageBuilder(BuilderAccessMarker marker) {
        super(ItemsMessage.DEFAULT_INSTANCE);
    }

    public final ItemsMessageBuilder clearItems() {
        // When isBuilt is set, copyOnWrite runs and the flag is cleared before the instance
        // changes. Every mutator below repeats this guard.
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3300((ItemsMessage) instance);
        return this;
    }

    public final ItemsMessageBuilder setFlags(int value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3400((ItemsMessage) instance, value);
        return this;
    }

    public final String getName() {
        return ((ItemsMessage) instance).getName();
    }

    public final ItemsMessageBuilder setName(String value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3500((ItemsMessage) instance, value);
        return this;
    }

    public final long getStartTime() {
        return ((ItemsMessage) instance).getStartTime();
    }

    public final ItemsMessageBuilder setStartTime(long value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3600((ItemsMessage) instance, value);
        return this;
    }

    public final long getEndTime() {
        return ((ItemsMessage) instance).getEndTime();
    }

    public final ItemsMessageBuilder setEndTime(long value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3700((ItemsMessage) instance, value);
        return this;
    }

    public final List<Item> getItemsList() {
        // Wraps the current instance's list in a read-only view, so callers cannot add or remove
        // items through it.
        return Collections.unmodifiableList(((ItemsMessage) instance).getItemsList());
    }

    public final int getItemsCount() {
        return ((ItemsMessage) instance).getItemsCount();
    }

    public final Item getItem(int index) {
        return ((ItemsMessage) instance).getItem(index);
    }

    public final ItemsMessageBuilder setItem(int index, Item value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3000((ItemsMessage) instance, index, value);
        return this;
    }

    /**
     * build() runs immediately, and its result is cast to Item; a result of another type throws
     * ClassCastException.
     */
    public final ItemsMessageBuilder setItem(int index, SettingsBuilder builderForValue) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3000((ItemsMessage) instance, index, (Item) builderForValue.build());
        return this;
    }

    public final ItemsMessageBuilder addItem(Item value) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3100((ItemsMessage) instance, value);
        return this;
    }

    public final ItemsMessageBuilder addItem(SettingsBuilder builderForValue) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3100((ItemsMessage) instance, (Item) builderForValue.build());
        return this;
    }

    /**
     * Takes any Iterable and hands it to ItemsMessage.access$3200 in a single call.
     */
    public final ItemsMessageBuilder addAllItems(Iterable<? extends Item> values) {
        if (isBuilt) {
            copyOnWrite();
            isBuilt = false;
        }
        ItemsMessage.access$3200((ItemsMessage) instance, values);
        return this;
    }
}
