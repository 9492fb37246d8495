package stubs.server;

/** Registers every endpoint of the backend replacement; each part adds the registration of its own. */
final class Endpoints {
    private Endpoints() {
    }

    static void registerAll(BackendServer server) {
        StartEndpoints.register(server);
        AccountEndpoints.register(server);
        StickerEndpoints.register(server);
        SignupEndpoints.register(server);
        WatchingEndpoints.register(server);
        SocialEndpoints.register(server);
        CreateEndpoints.register(server);
    }
}
