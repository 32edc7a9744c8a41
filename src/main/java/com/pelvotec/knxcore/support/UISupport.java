/*
 * Reads and writes two user settings, a multicast IP and a group address style, both kept as
 * strings in one private SharedPreferences file. Each getter returns a default when its key is
 * absent.
 */
package com.pelvotec.knxcore.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvotec.knxcore.config.KnxValues;
import com.pelvotec.knxcore.model.GroupAddressStyle;

//Singleton for application Configuration data base
public class UISupport {

    private static final String USER_CONFIG = "USER_CONFIG";
    private static final String USER_MULTICAST_IP = "USER_MULTICAST_IP";
    private static final String USER_GROUP_ADDRESS_STYLE = "USER_GROUP_ADDRESS_STYLE";
    /**
     * Used as the style when none has been saved, taken from the three-level style's visual form.
     */
    private static final String DEFAULT_GROUP_ADDRESS_STYLE = GroupAddressStyle.THREE_LEVELS.getVisualType();
    private static UISupport instance;

    private UISupport() {
        //singleton implementation
    }

    public static UISupport getInstance() {
        if (instance == null)
            instance = new UISupport();
        return instance;
    }

    public String getUserConfigMulticastIP(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        return preferences.getString(USER_MULTICAST_IP, KnxValues.TYPICAL_GATEWAY_IP_MULTICAST);
    }

    public String getUserConfigGroupAddressStyle(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        return preferences.getString(USER_GROUP_ADDRESS_STYLE, DEFAULT_GROUP_ADDRESS_STYLE);
    }

    public void updateUserConfig(Context context, String newMulticastIP, String newAddressStyle) {
        // Goes through the application context, but opens the same named private file the getters
        // read, so they see the new values.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_MULTICAST_IP, newMulticastIP);
        editor.putString(USER_GROUP_ADDRESS_STYLE, newAddressStyle);
        // apply updates memory at once and writes to disk in the background without reporting
        // failure. A null argument removes its key, so that getter falls back to its default.
        editor.apply();
    }

}
