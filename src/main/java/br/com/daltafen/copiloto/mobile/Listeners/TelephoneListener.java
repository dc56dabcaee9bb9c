/*
 * Watches call-state changes and, when a call rings, ends it by reflectively calling the telephony
 * service's non-public getITelephony and then its endCall, then texts the caller's number through
 * SendMessage. An exception at any step skips the steps after it and is only printed.
 */
package br.com.daltafen.copiloto.mobile.Listeners;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import br.com.daltafen.copiloto.mobile.Activities.MainActivity;
import br.com.daltafen.copiloto.mobile.Utils.SendMessage;

import java.lang.reflect.Method;

public class TelephoneListener extends PhoneStateListener {

    Context context = null;

    public TelephoneListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        // RINGING is 1, so the mask accepts only states with that bit: OFFHOOK (2) gives 2 & 1 = 0
        // and is skipped.
        if ((state & TelephonyManager.CALL_STATE_RINGING) == TelephonyManager.CALL_STATE_RINGING) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The context must be a MainActivity; otherwise this cast throws before the try block.
            MainActivity mainActivity = (MainActivity) context;
            try {
                // Definir a propriedade acessivel
                telephonyManager.getCallState();
                // getDeclaredMethod searches only the runtime class's own methods, and
                // setAccessible allows a non-public one to be invoked.
                Method m = telephonyManager.getClass().getDeclaredMethod("getITelephony");
                m.setAccessible(true);

                // Instancia telefone e encerra a chamada
                Object telephonyService = m.invoke(telephonyManager);
                telephonyService.getClass().getDeclaredMethod("endCall").invoke(telephonyService);

                // Definir a propriedade nao acessivel
                m.setAccessible(false);

                // Envia aviso ao numero identificado
                SendMessage.sendSMSMessage(incomingNumber, this.context);
            } catch (Resources.NotFoundException rnfe) {
                rnfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
