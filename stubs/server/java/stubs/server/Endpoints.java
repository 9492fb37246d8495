package stubs.server;

/** Registers every endpoint of the backend replacement; each part adds the registration of its own. */
final class Endpoints {
    private Endpoints() {
    }

    static void registerAll(BackendServer server) {
        P01Endpoints.register(server);
        P05Endpoints.register(server);
        P08Endpoints.register(server);
        P02Endpoints.register(server);
        P03Endpoints.register(server);
        P04Endpoints.register(server);
        P06Endpoints.register(server);
    }
}
