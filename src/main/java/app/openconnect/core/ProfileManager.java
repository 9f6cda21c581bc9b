/*
 * Keeps profiles in one static map keyed by UUID string, in creation order. Every method locks on
 * the class, and nothing outlives the process.
 */
package app.openconnect.core;

import app.openconnect.VpnProfile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's server profiles, by UUID, for the life of the process.
 */
public class ProfileManager {

    private static final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized Collection<VpnProfile> getProfiles() {
        // Returns the map's live values view, not a copy, so later creates and deletes show
        // through it.
        return profiles.values();
    }

    public static synchronized VpnProfile create(String serverAddress) {
        VpnProfile profile = new VpnProfile(serverAddress);
        profiles.put(profile.getUUIDString(), profile);
        return profile;
    }

    public static synchronized void delete(String uuid) {
        profiles.remove(uuid);
    }

    public static synchronized VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }
}
