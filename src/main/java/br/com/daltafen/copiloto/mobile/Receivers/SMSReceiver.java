package br.com.daltafen.copiloto.mobile.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import br.com.daltafen.copiloto.mobile.Utils.SendMessage;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Registered by StatusPanel for SMS_RECEIVED while a travel runs; answers each sender once with
 * the configured message.
 */
public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long SMS arrives in several parts from the same sender.
        Set<String> senders = new LinkedHashSet<>();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            senders.add(message.getOriginatingAddress());
        }

        for (String sender : senders) {
            try {
                SendMessage.sendSMSMessage(sender, context);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
