/*
 * A popup window that shows the latest GPS fix details and the travel status, read from two facade
 * singletons. Construction inflates the layout, binds the text views, fetches the facades and
 * configures the window. Then show sizes it, places it and fills it, so the values are read again
 * each time it opens. loadData can also be called while the popup is open to refresh it.
 */
package br.com.daltafen.copiloto.mobile.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Facades.GpsStatusFacade;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Android;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.SimpleDateFormat;

public class GpsStatus extends PopupWindow {

    private Context context;
    private TextView txtStatus;
    private TextView txtAccuracy;
    private TextView txtAltitude;
    private TextView txtLastPosition;
    private TravelFacade travelFacade;
    private GpsStatusFacade gpsStatusFacade;
    private View root;

    public GpsStatus(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup(context);
    }

    public GpsStatus(Context context) {
        super(context);

        setup(context);
    }

    /**
     * Width is 80 percent of the screen, for example 864 px on a 1080 px screen. It is set before
     * showAtLocation, so the window opens at that size.
     */
    public void show(View anchor) {

        YoYo.with(Techniques.FadeIn).duration(500).playOn(root);

        // Adjust popup width accordingly to the current screen size
        setWidth(Math.round(Android.getScreenWidth(context) * 0.8f));

        // Open popup vertically centered
        showAtLocation(anchor, Gravity.CENTER_VERTICAL, 0, 0);

        // Update data by last GPS information acquired
        loadData();
    }

    public void hide() {

        // The fade-out starts on the content, and the window is dismissed in the same call.
        YoYo.with(Techniques.FadeOut).duration(500).playOn(root);
        super.dismiss();
    }

    /**
     * Order matters: root must be inflated before setupWidgets looks up views in it, and the
     * facades must be set before show calls loadData.
     */
    private void setup(Context context) {

        this.context = context;
        this.root = Android.inflateLayout(context, null, R.layout.widget_gps_status);

        setupWidgets();

        gpsStatusFacade = GpsStatusFacade.getInstance(this.context);
        travelFacade = TravelFacade.getInstance(this.context);

        // Setup PopupWindow data
        setContentView(root);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches plus focus let a tap outside the popup or the back key dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void setupWidgets() {

        txtStatus = root.findViewById(R.id.txtGpsStatus);
        txtAccuracy = root.findViewById(R.id.txtGpsAccuracy);
        txtAltitude = root.findViewById(R.id.txtGpsAltitude);
        txtLastPosition = root.findViewById(R.id.txtGpsLastAcquirement);
    }

    public void loadData() {

        // GPS information
        Float gpsAccuracy = gpsStatusFacade.getLastAccuracy();
        Double gpsAltitude = gpsStatusFacade.getLastAltitude();
        Long gpsLastPosition = gpsStatusFacade.getLastTimestamp();
        // Each field falls back to this localized default when its facade value is null.
        String defaultText = context.getString(R.string.defaultText);

        // Show status string
        txtStatus.setText(travelFacade.getStatusString());

        // Accuracy
        String accuracyText = defaultText;
        if (gpsAccuracy != null) {
            // Raw number with meters appended and no rounding, for example 4.5 m.
            accuracyText = gpsAccuracy + " m";
        }
        txtAccuracy.setText(accuracyText);

        // Altitude
        String altitudeText = defaultText;
        if (gpsAltitude != null) {
            altitudeText = gpsAltitude + " m";
        }
        txtAltitude.setText(altitudeText);

        // Last position
        String lastPositionText = defaultText;
        if (gpsLastPosition != null) {
            // DateFormat accepts a Long as epoch milliseconds. A fresh formatter is built on each
            // call and uses the device's default time zone.
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            lastPositionText = sdfDate.format(gpsLastPosition);
        }
        txtLastPosition.setText(lastPositionText);
    }

}
