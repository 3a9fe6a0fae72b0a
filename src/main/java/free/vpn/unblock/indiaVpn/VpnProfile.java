package free.vpn.unblock.indiaVpn;

import java.util.UUID;

/** A stored VPN profile: the server it connects to, named by it, and the UUID it is looked up by. */
public class VpnProfile implements Comparable<VpnProfile> {

    private final String mName;
    private final UUID mUuid = UUID.randomUUID();

    public VpnProfile(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public UUID getUUID() {
        return mUuid;
    }

    @Override
    public int compareTo(VpnProfile another) {
        return mName.compareTo(another.mName);
    }
}
