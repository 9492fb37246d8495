/*
 * Builder whose setters change the er1 held in t, each first calling g once while u is set and
 * then clearing u; every setter returns this for chaining.
 */
package unnamed;

public final class MessageBuilder2 extends e72<er1, MessageBuilder2> implements mg1 {
    private MessageBuilder2() {
        super(er1.zzb);
    }

    /**
     * Writes zzg directly, while the other setters go through er1's access methods.
     */
    final public MessageBuilder2 setVersion(int i) {
        if (this.u) {
            g();
            this.u = false;
        }
        ((er1) this.t).zzg = i;
        return this;
    }

    final public MessageBuilder2 setHeader(ur1 value) {
        if (this.u) {
            g();
            this.u = false;
        }
        er1.access$3100((er1) this.t, value);
        return this;
    }

    final public MessageBuilder2 setPayload(pq1 value) {
        if (this.u) {
            g();
            this.u = false;
        }
        er1.access$3200((er1) this.t, value);
        return this;
    }

    final public MessageBuilder2 setName(String value) {
        if (this.u) {
            g();
            this.u = false;
        }
        er1.access$3000((er1) this.t, value);
        return this;
    }

    MessageBuilder2(br1 br1) {
        super(er1.zzb);
    }
}
