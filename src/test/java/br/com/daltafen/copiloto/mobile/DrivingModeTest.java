/*
 * Presses MainActivity's start/pause button with the two driving-mode preferences set through
 * CheckBoxActive, delivers incoming SMS as system broadcasts and reads what the shadow SmsManager
 * recorded. Counting registrations shows whether SMSReceiver listens at each step. When no message
 * is recorded, the switch preference or the sender's number kept the app from answering.
 */
package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import br.com.daltafen.copiloto.mobile.Activities.MainActivity;
import br.com.daltafen.copiloto.mobile.Receivers.SMSReceiver;
import br.com.daltafen.copiloto.mobile.Utils.CheckBoxActive;
import br.com.daltafen.copiloto.mobile.Utils.SendMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * With driving mode on, a running travel answers SMS and calls.
 */
public class DrivingModeTest extends AppTestBase {

    /**
     * The screen under test. It is replaced after recreate so that clicks reach the live one.
     */
    private MainActivity activity;

    /**
     * An SMS-DELIVER PDU from the given national number with the 7-bit text "Oi".
     */
    private static byte[] pdu(String sender) {
        // Builds the PDU as hex text, two characters per byte, and then parses it into bytes.
        StringBuilder hex = new StringBuilder("0004");
        // The first appended byte counts the sender's digits, not bytes: 0B for an 11-digit
        // number.
        hex.append(String.format("%02X", sender.length())).append("81");
        // Digits go in swapped pairs, padded with F when their count is odd: 11987654321 becomes
        // 11987654321F, then 1189674523F1.
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        hex.append("0000").append("62217151600000").append("02CF34");
        // Every appended piece has an even length, so each byte takes exactly two hex characters.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * An incoming SMS, broadcast as the system does.
     */
    private void receiveSms(String sender) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // getMessagesFromIntent reads the message from the pdus and format extras.
        intent.putExtra("pdus", new Object[]{pdu(sender)});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        idle();
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private void clickStartPause() {
        activity.findViewById(R.id.btnStartPause).performClick();
        idle();
    }

    @Test
    public void runningTravelAnswersSmsSendersUntilPaused() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        CheckBoxActive.setActivate(app, CheckBoxActive.ENABLED);
        CheckBoxActive.setActivateSwitch(app, CheckBoxActive.ENABLED);
        activity = startMain();

        receiveSms("11987654321");
        // Before the travel starts, nothing answers.
        assertNull(sms().getLastSentTextMessageParams());

        // Starting the travel makes the app answer with the settings_msgSMS text.
        clickStartPause();
        receiveSms("11987654321");
        ShadowSmsManager.TextSmsParams answer = sms().getLastSentTextMessageParams();
        assertEquals("11987654321", answer.getDestinationAddress());
        assertEquals(app.getString(R.string.settings_msgSMS), answer.getText());

        // A new screen takes over the answering from the one it replaces.
        sms().clearLastSentTextMessageParams();
        mainController.recreate();
        activity = mainController.get();
        idle();
        // After recreate exactly one registration remains, so a sender is not answered twice.
        assertEquals(1, registered(SMSReceiver.class));
        receiveSms("11987654321");
        assertEquals("11987654321", sms().getLastSentTextMessageParams().getDestinationAddress());

        // A ringing call goes through the hidden ITelephony, which SDK 35 lacks: nothing is sent.
        sms().clearLastSentTextMessageParams();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "11912345678");
        idle();
        assertNull(sms().getLastSentTextMessageParams());

        clickStartPause();
        // Pausing releases the receiver.
        assertEquals(0, registered(SMSReceiver.class));
        receiveSms("11987654321");
        assertNull(sms().getLastSentTextMessageParams());
    }

    @Test
    public void withActivateOffNothingListens() {
        CheckBoxActive.setActivateSwitch(app, CheckBoxActive.ENABLED);
        activity = startMain();
        clickStartPause();
        // With the activate preference off, starting registers no receiver even though the switch
        // is on.
        assertEquals(0, registered(SMSReceiver.class));
        receiveSms("11987654321");
        assertNull(sms().getLastSentTextMessageParams());

        // Turned on during the travel: the pause has nothing to release.
        CheckBoxActive.setActivate(app, CheckBoxActive.ENABLED);
        clickStartPause();
        assertEquals(0, registered(SMSReceiver.class));
    }

    @Test
    public void answersNeedTheSwitchAndANumberOfNineCharacters() {
        CheckBoxActive.setActivate(app, CheckBoxActive.ENABLED);
        activity = startMain();
        clickStartPause();
        // Activate alone registers the receiver, but without the switch no answer goes out.
        assertEquals(1, registered(SMSReceiver.class));
        receiveSms("11987654321");
        assertNull(sms().getLastSentTextMessageParams());

        CheckBoxActive.setActivateSwitch(app, CheckBoxActive.ENABLED);
        receiveSms("12345678");
        // With the switch on, an eight-character sender still gets no answer, while a message sent
        // straight to a nine-character number is recorded.
        assertNull(sms().getLastSentTextMessageParams());
        SendMessage.sendSMSMessage("123456789", app);
        assertEquals("123456789", sms().getLastSentTextMessageParams().getDestinationAddress());
    }
}
