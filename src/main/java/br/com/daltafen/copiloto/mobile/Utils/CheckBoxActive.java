/*
 * Persists two on/off flags as integers in the private settings preferences and sends a
 * configuration-changed broadcast after every write. Flags that were never set read as DISABLED.
 */
package br.com.daltafen.copiloto.mobile.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.daltafen.copiloto.mobile.Constants;

public class CheckBoxActive {

    private static final String ACTIVATE_KEY = "settings.lblActivate";
    private static final String ACTIVATE_SWITCH_KEY = "settings.lblActivateSwitch";
    public static final Integer ENABLED = 1;
    public static final Integer DISABLED = 0;


    private static SharedPreferences getSharedPreferences(Context context){
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Values are not checked on write, so any integer stored comes back as is; callers compare it
     * with ENABLED or DISABLED.
     */
    public static Integer getActivate(Context context) {
        return getSharedPreferences(context).getInt(ACTIVATE_KEY, DISABLED);
    }

    public static Integer getActivateSwitch(Context context) {
        return getSharedPreferences(context).getInt(ACTIVATE_SWITCH_KEY, DISABLED);
    }


    /**
     * commit writes synchronously before the broadcast goes out, so receivers that read the flag
     * see the new value.
     */
    synchronized public static void setActivate(Context context, Integer value) {
        getSharedPreferences(context).edit().putInt(ACTIVATE_KEY, value).commit();
        broadcastConfigurationChange(context);
    }

    synchronized public static void setActivateSwitch(Context context, Integer value) {
        getSharedPreferences(context).edit().putInt(ACTIVATE_SWITCH_KEY, value).commit();
        broadcastConfigurationChange(context);
    }

    private static void broadcastConfigurationChange(Context context) {
        Intent intent = new Intent();
        intent.setAction(Constants.CONFIGURATION_CHANGED_BROADCAST_ACTION);
        context.sendBroadcast(intent);
    }
}
