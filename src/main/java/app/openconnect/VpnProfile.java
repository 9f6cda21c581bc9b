package app.openconnect;

import java.util.UUID;

/**
 * One server profile: the host (a name or name:port) that the service connects to.
 */
public class VpnProfile {

    private final UUID mUuid = UUID.randomUUID();
    private final String mServerAddress;

    public VpnProfile(String serverAddress) {
        mServerAddress = serverAddress;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    public String getServerAddress() {
        return mServerAddress;
    }
}
