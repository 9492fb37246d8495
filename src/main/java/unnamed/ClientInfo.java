/*
 * Describes a client by its platform and app info, and is built only through builder(), which
 * returns a new ClientInfoImpl.Builder. Each ClientPlatform constant carries a fixed int: 0 for UNKNOWN and 23 for
 * ANDROID_FIREBASE. Both getters, and both builder setters, allow null.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ClientInfo {

  public enum ClientPlatform {
    UNKNOWN(0),
    ANDROID_FIREBASE(23);

    private final int value;

    ClientPlatform(int value) {
      this.value = value;
    }
  }

  @Nullable
  public abstract ClientPlatform getPlatform();

  @Nullable
  public abstract AndroidClientInfo getAppInfo();

  @NonNull
  public static Builder builder() {
    return new ClientInfoImpl.Builder();
  }

  public abstract static class Builder {

    @NonNull
    public abstract Builder setPlatform(@Nullable ClientPlatform clientPlatform);

    @NonNull
    public abstract Builder setAppInfo(@Nullable AndroidClientInfo info);

    @NonNull
    public abstract ClientInfo build();
  }
}
