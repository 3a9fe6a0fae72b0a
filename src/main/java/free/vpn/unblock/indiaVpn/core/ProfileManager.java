package free.vpn.unblock.indiaVpn.core;

import free.vpn.unblock.indiaVpn.VpnProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The stored profiles, by UUID. They are kept in memory: the service runs in the app's process. */
public class ProfileManager {

    private static final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static Collection<VpnProfile> getProfiles() {
        return new ArrayList<>(profiles.values());
    }

    public static VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }

    public static VpnProfile create(String server) {
        VpnProfile profile = new VpnProfile(server);
        profiles.put(profile.getUUID().toString(), profile);
        return profile;
    }

    public static void delete(String uuid) {
        profiles.remove(uuid);
    }
}
