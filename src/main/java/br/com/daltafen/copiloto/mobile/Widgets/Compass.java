/*
 * A frame widget that inflates a compass image and turns it to a requested angle with a short
 * animation. It remembers the last angle, so each turn starts where the previous one ended.
 */
package br.com.daltafen.copiloto.mobile.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Android;

public class Compass extends FrameLayout {

    private View root;
    private ImageView imgCompass;
    private Float currentAngle = 0.0f;

    public Compass(Context context, AttributeSet attrs) {
        super(context, attrs);

        root = Android.inflateLayout(context, this, R.layout.widget_compass);
        imgCompass = root.findViewById(R.id.imgCompass);
    }

    /**
     * Set the inclination of the compass based on the bear or inclination stated
     * @param angle Bearing or inclination stated
     */
    public void setAngle(Float angle) {

        // Bear/Inclination
        RotateAnimation rotateAnimation = new RotateAnimation(
                currentAngle,
                angle,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // Stored so the next call animates from here. The sweep is the numeric difference, so
        // going from 350 to 10 turns 340 degrees back through 180.
        currentAngle = angle;
        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setFillEnabled(true);
        // Fill-after holds the image at the end angle once the 300 ms run ends; without it the
        // view returns to its unrotated state.
        rotateAnimation.setFillAfter(true);

        // Apply animations
        imgCompass.startAnimation(rotateAnimation);
    }
}
