/*
 * Wraps one private SharedPreferences file named PREFS. Each setter writes a single key with
 * apply, which updates the in-memory values at once and writes to disk in the background.
 * getBaseUrl prefers a stored base_url over the built-in string resource, so writing that key
 * before the screen starts points the app at another server.
 */
package free.vpn.unblock.indiaVpn.localData;

import android.content.Context;
import android.content.SharedPreferences;

import free.vpn.unblock.indiaVpn.R;

/** The app's preferences: where the profile API is, and the last profile answer. */
public class SetLocalPreferences {

    public static final String PREFS = "vpn_preferences";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public SetLocalPreferences(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getBaseUrl() {
        return mPrefs.getString("base_url", mContext.getString(R.string.base_url));
    }

    private void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void setUserProfile(String settings) {
        put("user_profile", settings);
    }

    public void setUserName(String userName) {
        put("user_name", userName);
    }

    public void setUserPassword(String password) {
        put("user_password", password);
    }

    public void setOpenVpn(String type) {
        put("open_vpn", type);
    }

    public void setProfileLocation(String location) {
        put("profile_location", location);
    }

    public void setFastSwitch(boolean fast) {
        mPrefs.edit().putBoolean("fast_switch", fast).apply();
    }
}
