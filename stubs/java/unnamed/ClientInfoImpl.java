/*
 * Library internal of transport-backend-cct (the generated value class of ClientInfo), written from
 * ClientInfo: holds what its builder sets.
 */
package unnamed;

import java.util.Objects;

final class ClientInfoImpl extends ClientInfo {
    private final ClientPlatform platform;
    private final AndroidClientInfo appInfo;

    private ClientInfoImpl(ClientPlatform platform, AndroidClientInfo appInfo) {
        this.platform = platform;
        this.appInfo = appInfo;
    }

    @Override
    public ClientPlatform getPlatform() {
        return platform;
    }

    @Override
    public AndroidClientInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClientInfo)) {
            return false;
        }
        ClientInfo other = (ClientInfo) o;
        return Objects.equals(platform, other.getPlatform()) && Objects.equals(appInfo, other.getAppInfo());
    }

    @Override
    public int hashCode() {
        return Objects.hash(platform, appInfo);
    }

    @Override
    public String toString() {
        return "ClientInfo{clientType=" + platform + ", androidClientInfo=" + appInfo + "}";
    }

    static final class Builder extends ClientInfo.Builder {
        private ClientPlatform platform;
        private AndroidClientInfo appInfo;

        @Override
        public ClientInfo.Builder setPlatform(ClientPlatform clientPlatform) {
            this.platform = clientPlatform;
            return this;
        }

        @Override
        public ClientInfo.Builder setAppInfo(AndroidClientInfo info) {
            this.appInfo = info;
            return this;
        }

        @Override
        public ClientInfo build() {
            return new ClientInfoImpl(platform, appInfo);
        }
    }
}
