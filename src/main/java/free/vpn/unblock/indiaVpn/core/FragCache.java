package free.vpn.unblock.indiaVpn.core;

import java.util.HashMap;
import java.util.Map;

/** Values a fragment keeps across its pause, by fragment and key. */
public class FragCache {

    private static final Map<String, String> values = new HashMap<>();

    public static synchronized void put(String fragment, String key, String value) {
        values.put(fragment + "/" + key, value);
    }
}
