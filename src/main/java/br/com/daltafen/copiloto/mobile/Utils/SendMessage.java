/*
 * Sends a fixed SMS text, taken from string resources, to the given number. It only sends when the
 * activate switch flag is enabled and the number has at least 9 characters.
 */
package br.com.daltafen.copiloto.mobile.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.SmsManager;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.R;

public class SendMessage {
    public static void sendSMSMessage(String phoneNumber, Context context) throws Resources.NotFoundException {
        Log.i("Send SMS", "");
        // The | operator evaluates both sides, so the number's length is read even when the switch
        // is disabled.
        if (CheckBoxActive.getActivateSwitch(context).equals(CheckBoxActive.DISABLED) | phoneNumber.length() < 9 ) {
            return;
        }

        try {
            String SMSMessage = context.getResources().getString(R.string.settings_msgSMS);
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phoneNumber, null, SMSMessage, null, null);

        } catch (Resources.NotFoundException e) {
            throw e;
        } catch (Exception e) {
            // Other send failures are rethrown as Resources.NotFoundException with the same
            // message, so the method throws only its declared exception type.
            throw new Resources.NotFoundException(e.getMessage());
        }
    }
}
