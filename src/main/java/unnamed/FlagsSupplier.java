package unnamed;

public final class FlagsSupplier implements yj2<es2> {

    private final yj2<es2> supplier;

    private static final FlagsSupplier INSTANCE = new FlagsSupplier();

    public FlagsSupplier() {
        yj2<es2> provider = ck2.b(new fs2());
        supplier = ck2.a(provider);
    }

    public static boolean isEnabled() {
        return INSTANCE.zza().zza();
    }

    @Override
    public final es2 zza() {
        return supplier.zza();
    }
}
