/*
 * Gson fills these fields by name from the JSON body, so each key must match a field's spelling; a
 * key absent from the answer leaves that field, and its getter's result, null.
 */
package free.vpn.unblock.indiaVpn.retrofit;

/** The profile API's answer, read by Gson. */
public class VPNProfileModel {

    private String settings;
    private String username;
    private String password;
    private String type;
    private String location;
    private String domain;

    public String getSettings() {
        return settings;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getDomain() {
        return domain;
    }
}
