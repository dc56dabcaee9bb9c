/*
 * Drives a dashboard gauge from broadcasts: each position broadcast rotates the pointer to an
 * angle derived from speed, feeds that speed to a digit odometer and turns the compass. Travel and
 * configuration broadcasts refresh the distance odometer and slide the maximum and average speed
 * arrows. onCreateView builds the widgets and resets the pointer and arrows; onResume registers
 * the receivers and reloads the scale labels, arrow visibility and travel data, and onPause
 * unregisters them. The pointer turns by a delta from currentAngle, which every animation frame
 * keeps current. The arrows translate from their last recorded offsets, so each new animation
 * starts where the previous one ended.
 */
package br.com.daltafen.copiloto.mobile.Activities.Fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Fonts;
import br.com.daltafen.copiloto.mobile.Utils.Speedometer;
import br.com.daltafen.copiloto.mobile.Utils.UnitsConvertion;
import br.com.daltafen.copiloto.mobile.Widgets.Compass;
import br.com.daltafen.copiloto.mobile.Widgets.CompassLetter;
import br.com.daltafen.copiloto.mobile.Widgets.GpsStatus;
import br.com.daltafen.copiloto.mobile.Widgets.Odometer;

import java.util.List;

public class SpeedometerFragment extends Fragment {

    private final static String TAG = "SpeedometerFragment";
    private View rootView;
    private ViewGroup speedometerContainer;
    private ViewGroup pointerContainer;
    private ImageView imgSpeedometer;
    private GpsStatus gpsStatus;
    private Compass compass;
    private CompassLetter compassLetter;

    private ImageView partialOdometerDigit0;
    private ImageView partialOdometerDigit1;
    private ImageView partialOdometerDigit2;
    private ImageView partialOdometerDigit3;
    private ImageView totalOdometerDigit0;
    private ImageView totalOdometerDigit1;
    private ImageView totalOdometerDigit2;
    private ImageView totalOdometerDigit3;
    private ImageView totalOdometerDigit4;
    private ImageView totalOdometerDigit5;
    private ImageView totalOdometerDigit6;
    private Odometer partialOdometer;
    private Odometer totalOdometer;
    private ImageView maxSpeed;
    private ImageView avgSpeed;

    /**
     * The pointer animation in progress, kept so that a new reading can cancel it before starting
     * the next one.
     */
    private RotateAnimation rotate;
    /**
     * Angle in degrees the pointer shows now. It is written on every animation frame, so after a
     * cancel it holds the mid-flight angle and the next rotation starts from there; fixPointer
     * sets it back to zero.
     */
    private float currentAngle = 0;

    private NewPositionReceiver newPositionReceiver;
    private TravelChangedReceiver travelChangedReceiver;
    private ConfigurationChangedRecevier configurationChangedRecevier;

    private TravelFacade travelFacade;

    private TextView txtScale0;
    private TextView txtScale1;
    private TextView txtScale2;
    private TextView txtScale3;
    private TextView txtScale4;
    private TextView txtScale5;
    private TextView txtScale6;
    private TextView txtScale7;
    private TextView txtScale8;
    private TextView txtScale9;

    /**
     * Offsets each arrow reached in its last animation. Every new translation starts from these
     * and then overwrites them with its own target.
     */
    private Float maxArrowX = 0f;
    private Float maxArrowY = 0f;
    private Float avgArrowX = 0f;
    private Float avgArrowY = 0f;

    private ViewGroup avgSpeedContainer;
    private ViewGroup maxSpeedContainer;
    /**
     * Read by the arrow animations, which skip their work while the arrows are configured off.
     */
    private ConfigurationFacade configurationFacade;


    public SpeedometerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_speedometer, container,
                false);

        // The instance and its fields, such as currentAngle and the arrow offsets, survive
        // activity recreation; onCreateView still runs again and builds new views.
        setRetainInstance(true);

        // Widgets are looked up first, since setupEvents and setupScale use the fields it fills.
        setupWidgets();
        setupEvents();
        setupScale();

        // The facades must be set before fixSpeedArrows, whose arrow animations read
        // configurationFacade.
        travelFacade = TravelFacade.getInstance(getActivity());
        configurationFacade = ConfigurationFacade.getInstance(getActivity());

        //Fix angle position
        fixPointer();

        //Fix speed arrows
        fixSpeedArrows();

        // Starts the distance odometer at zero on a fresh start; onResume then shows the current
        // travel's distance through updateTravel.
        if(savedInstanceState == null){

            totalOdometer.setValue(0f);
        }

        return rootView;
    }

    private void setupScale(){

        // Only the typeface is set here; the label texts come from loadSpeedScale on each resume.
        Typeface font = Fonts.getSpeedometerFont(getActivity());
        txtScale0.setTypeface(font);
        txtScale1.setTypeface(font);
        txtScale2.setTypeface(font);
        txtScale3.setTypeface(font);
        txtScale4.setTypeface(font);
        txtScale5.setTypeface(font);
        txtScale6.setTypeface(font);
        txtScale7.setTypeface(font);
        txtScale8.setTypeface(font);
        txtScale9.setTypeface(font);

    }

    private void setupWidgets() {

        txtScale0 = rootView.findViewById(R.id.txtScale0);
        txtScale1 = rootView.findViewById(R.id.txtScale1);
        txtScale2 = rootView.findViewById(R.id.txtScale2);
        txtScale3 = rootView.findViewById(R.id.txtScale3);
        txtScale4 = rootView.findViewById(R.id.txtScale4);
        txtScale5 = rootView.findViewById(R.id.txtScale5);
        txtScale6 = rootView.findViewById(R.id.txtScale6);
        txtScale7 = rootView.findViewById(R.id.txtScale7);
        txtScale8 = rootView.findViewById(R.id.txtScale8);
        txtScale9 = rootView.findViewById(R.id.txtScale9);

        compass = rootView.findViewById(R.id.compass);
        compassLetter = rootView.findViewById(R.id.compassLetter);

        partialOdometerDigit0 = rootView
                .findViewById(R.id.imgDigit0);
        partialOdometerDigit1 = rootView
                .findViewById(R.id.imgDigit1);
        partialOdometerDigit2 = rootView
                .findViewById(R.id.imgDigit2);

        partialOdometerDigit3 = rootView
                .findViewById(R.id.imgDigit3);
        // The partial odometer gets its digits in reverse view order, imgDigit3 down to imgDigit0,
        // while the distance odometer below gets its digits in view order.
        partialOdometer = new Odometer(getActivity(), Odometer.MODE_SPEED);
        partialOdometer.addDigit(partialOdometerDigit3);
        partialOdometer.addDigit(partialOdometerDigit2);
        partialOdometer.addDigit(partialOdometerDigit1);
        partialOdometer.addDigit(partialOdometerDigit0);

        totalOdometerDigit0 = rootView.findViewById(R.id.imgOdometerDigit1);
        totalOdometerDigit1 = rootView.findViewById(R.id.imgOdometerDigit2);
        totalOdometerDigit2 = rootView.findViewById(R.id.imgOdometerDigit3);
        totalOdometerDigit3 = rootView.findViewById(R.id.imgOdometerDigit4);
        totalOdometerDigit4 = rootView.findViewById(R.id.imgOdometerDigit5);
        totalOdometerDigit5 = rootView.findViewById(R.id.imgOdometerDigit6);
        totalOdometerDigit6 = rootView.findViewById(R.id.imgOdometerDigit7);

        //Speed Arrows
        maxSpeed = rootView.findViewById(R.id.imgMaxSpeed);
        maxSpeedContainer = rootView.findViewById(R.id.maxSpeedContainer);

        avgSpeed = rootView.findViewById(R.id.imgAverageSpeed);
        avgSpeedContainer = rootView.findViewById(R.id.avgSpeedContainer);

        imgSpeedometer = rootView
                .findViewById(R.id.imgSpeedometer);
        imgSpeedometer.setImageResource(R.drawable.spd_background);
        imgSpeedometer.setBackground(getResources().getDrawable(R.drawable.spd_background));

        totalOdometer = new Odometer(getActivity(), Odometer.MODE_DISTANCE);
        totalOdometer.setUseOrangeDigit(true);
        totalOdometer.addDigit(totalOdometerDigit0);
        totalOdometer.addDigit(totalOdometerDigit1);
        totalOdometer.addDigit(totalOdometerDigit2);
        totalOdometer.addDigit(totalOdometerDigit3);
        totalOdometer.addDigit(totalOdometerDigit4);
        totalOdometer.addDigit(totalOdometerDigit5);
        totalOdometer.addDigit(totalOdometerDigit6);

        speedometerContainer = rootView
                .findViewById(R.id.speedometerContainer);
        pointerContainer = rootView
                .findViewById(R.id.pointerContainer);

        // Popup shown when the compass or its letter is tapped, and queried or closed through
        // isPopupShown and closePopup.
        gpsStatus = new GpsStatus(getActivity());
    }

    private void setupEvents() {

        // Tapping either the compass or its letter shows the GPS status popup over this fragment's
        // view.
        compass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsStatus.show(SpeedometerFragment.this.getView());
            }
        });

        compassLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsStatus.show(SpeedometerFragment.this.getView());
            }
        });

    }

    /**
     * Fills nine labels, txtScale1 to txtScale9, from the first nine entries Speedometer builds
     * for the configured speed scale; txtScale0 keeps its layout text. A list shorter than nine
     * entries throws IndexOutOfBoundsException.
     */
    private void loadSpeedScale() {

        List<String> list = Speedometer.buildSpeedScale(ConfigurationFacade
                .getInstance(getActivity()).getSpeedScale());

        txtScale1.setText(list.get(0));
        txtScale2.setText(list.get(1));
        txtScale3.setText(list.get(2));
        txtScale4.setText(list.get(3));
        txtScale5.setText(list.get(4));
        txtScale6.setText(list.get(5));
        txtScale7.setText(list.get(6));
        txtScale8.setText(list.get(7));
        txtScale9.setText(list.get(8));

    }

    @Override
    public void onResume() {
        super.onResume();

        // One receiver object takes both the new-position and the position-changed action; the
        // single unregister in onPause removes both filters.
        newPositionReceiver = new NewPositionReceiver();
        this.getActivity().registerReceiver(newPositionReceiver,
                new IntentFilter(Constants.NEW_POSITION_ADDED_BROADCAST_ACTION));

        this.getActivity().registerReceiver(newPositionReceiver,
                new IntentFilter(Constants.POSITION_CHANGED_BROADCAST_ACTION));

        travelChangedReceiver = new TravelChangedReceiver();
        this.getActivity().registerReceiver(travelChangedReceiver,
                new IntentFilter(Constants.TRAVEL_CHANGED_BROADCAST_ACTION));

        configurationChangedRecevier = new ConfigurationChangedRecevier();
        this.getActivity().registerReceiver(configurationChangedRecevier,
                new IntentFilter(Constants.CONFIGURATION_CHANGED_BROADCAST_ACTION));


        // Scale labels, arrow visibility, distance and arrows are read again on every resume, so
        // configuration changes made while paused show on return.
        loadSpeedScale();
        updateSpeedArrowsVisibility();
        updateTravel();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receivers registered in onResume go at each pause, and onResume registers new ones.
        // Clearing each field after unregistering prevents a second unregister, which throws
        // IllegalArgumentException.
        if (newPositionReceiver != null) {
            this.getActivity().unregisterReceiver(newPositionReceiver);
            newPositionReceiver = null;
        }

        if (travelChangedReceiver != null) {

            this.getActivity().unregisterReceiver(travelChangedReceiver);
            travelChangedReceiver = null;
        }

        if (configurationChangedRecevier != null) {

            this.getActivity().unregisterReceiver(configurationChangedRecevier);
            configurationChangedRecevier = null;
        }
    }

    /**
     * Turns the pointer by a relative angle over two seconds.
     */
    public void animatePointer(float angle) {
        animatePointer(angle, 2000l);
    }

    /**
     * angle is a change added to currentAngle, not an absolute target. For example, with
     * currentAngle at 90 and angle 60, the pointer turns from 90 to 150 degrees about its centre,
     * slowing towards the end.
     */
    public void animatePointer(float angle, long duration) {

        if (rotate != null) {
            rotate.cancel();
        }

        final Float fromDegrees = currentAngle;
        final Float toDregrees = fromDegrees + angle;
        rotate = new RotateAnimation(fromDegrees, toDregrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f) {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // Recomputes this frame's angle as the base rotation does and stores it, so
                // currentAngle tracks the drawn pointer even if the animation is cancelled part
                // way.
                float degrees = fromDegrees
                        + (toDregrees - fromDegrees) * interpolatedTime;
                currentAngle = degrees;

                super.applyTransformation(interpolatedTime, t);
            }

        };
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setDuration(duration);
        rotate.setRepeatCount(0);

        // Fill-after holds the pointer at the end angle once the animation finishes instead of
        // letting it return to its unrotated position.
        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);

        pointerContainer.startAnimation(rotate);

    }

    /**
     * False before the popup exists; otherwise the popup reports whether it is showing.
     */
    public Boolean isPopupShown() {

        if (gpsStatus == null) return false;

        return gpsStatus.isShowing();
    }

    /**
     * Relies on gpsStatus, which exists once onCreateView has run.
     */
    public void closePopup() {
        gpsStatus.hide();
    }

    private void animateSpeedArrow(Float speed, ViewGroup container, Long duration, Float oldX, Float oldY) {

        if (configurationFacade.getMaxAvgSpeedArrows() == ConfigurationFacade.MAX_AVG_SPEED_ARROWS_OFF)
            return;

        List<Float> position = Speedometer.getSpeedArrowPosition(getActivity(), speed);
        TranslateAnimation arrowAnimation = new TranslateAnimation(maxArrowX, position.get(0), maxArrowY, position.get(1));
        arrowAnimation.setDuration(duration);
        arrowAnimation.setRepeatCount(0);
        arrowAnimation.setRepeatMode(Animation.INFINITE);

        arrowAnimation.setFillEnabled(true);
        arrowAnimation.setFillAfter(true);

        maxArrowX = position.get(0);
        maxArrowY = position.get(1);

        container.startAnimation(arrowAnimation);

    }

    /**
     * Slides the maximum-speed arrow over half a second, from its last offset to the position
     * Speedometer gives for the travel's maximum speed, or for zero without a travel, and records
     * that position as the next start. While the arrows are configured off nothing moves and the
     * recorded offsets stay as they were.
     */
    public void animateMaxSpeed(Travel travel) {

        if (configurationFacade.getMaxAvgSpeedArrows() == ConfigurationFacade.MAX_AVG_SPEED_ARROWS_OFF)
            return;

        Float speed = 0f;
        if (travel != null) speed = travel.maximumSpeed.floatValue();

        List<Float> position = Speedometer.getSpeedArrowPosition(getActivity(), speed);
        TranslateAnimation arrowAnimation = new TranslateAnimation(maxArrowX, position.get(0), maxArrowY, position.get(1));
        arrowAnimation.setDuration(500l);
        arrowAnimation.setRepeatCount(0);
        arrowAnimation.setRepeatMode(Animation.INFINITE);

        // Fill-after leaves the arrow at its target once the half second is over.
        arrowAnimation.setFillEnabled(true);
        arrowAnimation.setFillAfter(true);

        maxArrowX = position.get(0);
        maxArrowY = position.get(1);

        maxSpeedContainer.startAnimation(arrowAnimation);

    }

    /**
     * Works like animateMaxSpeed, but uses the average speed and its own offsets, avgArrowX and
     * avgArrowY, so the two arrows move independently.
     */
    public void animateAvgSpeed(Travel travel) {

        if (configurationFacade.getMaxAvgSpeedArrows() == ConfigurationFacade.MAX_AVG_SPEED_ARROWS_OFF)
            return;

        Float speed = 0f;
        if (travel != null) speed = travel.averageSpeed.floatValue();

        List<Float> position = Speedometer.getSpeedArrowPosition(getActivity(), speed);
        TranslateAnimation arrowAnimation = new TranslateAnimation(avgArrowX, position.get(0), avgArrowY, position.get(1));
        arrowAnimation.setDuration(500l);
        arrowAnimation.setRepeatCount(0);
        arrowAnimation.setRepeatMode(Animation.INFINITE);

        arrowAnimation.setFillEnabled(true);
        arrowAnimation.setFillAfter(true);

        avgArrowX = position.get(0);
        avgArrowY = position.get(1);

        avgSpeedContainer.startAnimation(arrowAnimation);

    }

    /**
     * Snaps the pointer to zero degrees with an instant zero-length rotation and resets
     * currentAngle to match, so later deltas from updatePosition are measured from zero.
     */
    private void fixPointer() {

        RotateAnimation rotate = new RotateAnimation(0f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.4f);

        rotate.setDuration(0l);
        rotate.setRepeatCount(0);

        rotate.setRepeatMode(Animation.INFINITE);

        rotate.setFillEnabled(true);
        rotate.setFillAfter(true);

        currentAngle = 0;

        pointerContainer.startAnimation(rotate);

    }

    /**
     * Moves both arrows to the zero-speed position and records it as their starting offset.
     */
    private void fixSpeedArrows() {

        animateAvgSpeed(null);
        animateMaxSpeed(null);

    }

    /**
     * The arrows show only when the setting is exactly ON; any other value hides them.
     */
    private void updateSpeedArrowsVisibility() {

        if (ConfigurationFacade.getInstance(getActivity()).getMaxAvgSpeedArrows() == ConfigurationFacade.MAX_AVG_SPEED_ARROWS_ON) {

            maxSpeed.setVisibility(View.VISIBLE);
            avgSpeed.setVisibility(View.VISIBLE);
        } else {

            maxSpeed.setVisibility(View.GONE);
            avgSpeed.setVisibility(View.GONE);
        }
    }


    /**
     * Maps speed linearly onto 0 to 270 degrees: the speed converted to the configured unit times
     * 270 divided by the configured scale, clamped at both ends. With a scale of 180, each unit is
     * 1.5 degrees, so 100 gives 150 degrees and 200 gives 300, which is clamped to 270.
     */
    private Float calculateAngle(Float speed) {

        Float maxAngle = 270f;
        Float minAngle = 0f;
        Float oneValue = maxAngle / ConfigurationFacade.getInstance(getActivity()).getSpeedScale();

        Float angle = UnitsConvertion.getSpeedInCurrentUnit(getActivity(), speed) * oneValue + minAngle;

        if (angle < minAngle) angle = minAngle;
        if (angle > maxAngle) angle = maxAngle;

        return angle;
    }

    /**
     * Shows the current travel's distance, or zero when there is none, and moves both arrows. It
     * runs on resume and from the travel and configuration receivers.
     */
    private void updateTravel() {


        Travel travel = travelFacade.getCurrentTravel();

        //Update distance
        if (travel != null) {
            totalOdometer.setValue(travel.travelDistance);
        } else {

            totalOdometer.setValue(0f);
        }

        //Update average speed
        animateAvgSpeed(travel);

        //Update max speed
        animateMaxSpeed(travel);
    }

    /**
     * A null position, as when the broadcast carries no position extra, changes nothing.
     */
    public void updatePosition(Position position) {

        if (position == null)
            return;

        //Convert speed to pointer angle
        Float angle = calculateAngle(position.speed);
        // animatePointer takes a delta, so the current angle is subtracted: a target of 150 from
        // 120 gives a 30-degree turn.
        animatePointer(angle - currentAngle);

        // The speed goes to the digit odometer as received, without the unit conversion
        // calculateAngle applies for the pointer.
        partialOdometer.setValue(position.speed);

        // Both the compass dial and its letter take the same bearing.
        compass.setAngle(position.bearing);
        compassLetter.setDirection(position.bearing);

    }

    // -------------------------------------------------------------------------

    private class ConfigurationChangedRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads distance and arrows while resumed; onResume reloads them and the scale labels.
            updateTravel();
        }

    }

    // -------------------------------------------------------------------------

    private class TravelChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs only while resumed, between registration in onResume and removal in onPause.
            updateTravel();
        }

    }

    // -------------------------------------------------------------------------

    private class NewPositionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the position parcel stored under POSITION_EXTRA; broadcasts for both
            // registered position actions arrive here.
            Position position = intent
                    .getParcelableExtra(Constants.POSITION_EXTRA);
            updatePosition(position);

        }

    }
}
