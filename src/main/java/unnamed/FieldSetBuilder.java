/*
 * Builder for FieldSetMessage: each setter writes into the instance inherited from
 * GeneratedBuilder and returns this for chaining. Before any write, a builder whose isBuilt flag
 * is set calls ensureMutable and clears the flag. Only after that does the field change.
 */
package unnamed;

public final class FieldSetBuilder extends GeneratedBuilder<FieldSetMessage, FieldSetBuilder> implements ReadableMessage {
    private FieldSetBuilder() {
        super(FieldSetMessage.DEFAULT_INSTANCE);
    }

    FieldSetBuilder(ConstructorTag tag) {
        super(FieldSetMessage.DEFAULT_INSTANCE);
    }

    public final FieldSetBuilder setPayload(PayloadMessage payload) {
        // This guard is repeated in every setter; without it a write would happen while isBuilt is
        // still set.
        if (this.isBuilt) {
            ensureMutable();
            this.isBuilt = false;
        }
        // Payload, status and options go through FieldSetMessage accessors, while flags is
        // assigned directly on the instance.
        FieldSetMessage.access$3000((FieldSetMessage) this.instance, payload);
        return this;
    }

    public final FieldSetBuilder setFlags(int flags) {
        if (this.isBuilt) {
            ensureMutable();
            this.isBuilt = false;
        }
        ((FieldSetMessage) this.instance).flags = flags;
        return this;
    }

    public final FieldSetBuilder setStatus(StatusMessage status) {
        if (this.isBuilt) {
            ensureMutable();
            this.isBuilt = false;
        }
        FieldSetMessage.access$3100((FieldSetMessage) this.instance, status);
        return this;
    }

    public final FieldSetBuilder setOptions(OptionsMessage options) {
        if (this.isBuilt) {
            ensureMutable();
            this.isBuilt = false;
        }
        FieldSetMessage.access$3200((FieldSetMessage) this.instance, options);
        return this;
    }
}
