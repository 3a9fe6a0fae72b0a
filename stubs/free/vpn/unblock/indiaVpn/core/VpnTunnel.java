/*
 * Stand-in for the native VPN engine and its server, which can't be had here: a connection
 * succeeds when the server name resolves, and carries no traffic.
 */
package free.vpn.unblock.indiaVpn.core;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VpnTunnel {

    public boolean connect(String server, String username, String password) {
        try {
            InetAddress.getByName(server);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    public void disconnect() {
    }
}
