/*
 * A frame widget that shows a bearing as an eight-point cardinal letter, in a text view inflated
 * from its own layout.
 */
package br.com.daltafen.copiloto.mobile.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Android;
import br.com.daltafen.copiloto.mobile.Utils.UnitsConvertion;

public class CompassLetter extends FrameLayout {

    private View root;
    private TextView txtCompass;
    private Float currentAngle = 0.0f;

    public CompassLetter(Context context, AttributeSet attrs) {
        super(context, attrs);

        root = Android.inflateLayout(context, this, R.layout.widget_compass_letter);
        txtCompass = root.findViewById(R.id.txtCompass);
    }

    public void setDirection(Float direction) {

        // Bearings outside -22.5 to 360 degrees come back as an empty string, which leaves the
        // text blank.
        txtCompass.setText(UnitsConvertion.getCardinalDirectionFromBearing(direction));
    }
}
