/*
 * Drives a travel through the status panel of the main screen and checks what TravelFacade and the
 * DAOs hold afterwards. Each test starts the main screen and uses the start/pause button and the
 * stop menu to move the travel between started, paused and stopped. It then feeds GPS fixes with
 * deliverFix and one-second ticks with tick. The checks cover which fixes are stored, the
 * statistics kept on the travel and the broadcasts sent. They also cover how ticks split total
 * time into moving and stopped time, and the watchdog that adds a stopped position when fixes
 * stop. current() reads the running travel from TravelFacade; it is null before any start and
 * after a stop.
 */
package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Activities.MainActivity;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.MeasureDAO;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.PositionDAO;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.Widgets.Timer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.List;

/**
 * Run, pause, stop and record a travel from the status panel.
 */
public class TravelTest extends AppTestBase {

    /**
     * Set by start() and read by the view helpers, so start() must run first in each test.
     */
    private MainActivity activity;

    private MainActivity start() {
        activity = startMain();
        return activity;
    }

    private void clickStartPause() {
        activity.findViewById(R.id.btnStartPause).performClick();
        // idle() runs work the click posted, so the checks that follow see its effects.
        idle();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.txtGpsStatus)).getText().toString();
    }

    private int startPauseIcon() {
        // The resource id the button's current drawable was made from, e.g. R.drawable.pause while
        // tracking.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btnStartPause)).getDrawable()).getCreatedFromResId();
    }

    private Travel current() {
        return TravelFacade.getInstance(app).getCurrentTravel();
    }

    private void fixAt(double latitude, float speed) {
        // All fixes share longitude -46.6, accuracy 5 and the current time, so only latitude and
        // speed vary between them.
        deliverFix(fix(latitude, -46.6, speed, 5, new Date().getTime()));
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> result = new java.util.ArrayList<>();
        // Every broadcast the application has sent so far, in order, filtered down to one action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    @Test
    public void playPauseStartsPausesAndResumesATravel() {
        start();
        View stop = activity.findViewById(R.id.btnStop);

        // The first click creates and starts a single travel; the stop button stays hidden while
        // it runs.
        clickStartPause();
        assertEquals(1, (int) TravelDAO.getInstance().count());
        Travel stored = TravelDAO.getInstance().listAll().get(0);
        assertEquals(Travel.STARTED, stored.state);
        assertEquals(app.getString(R.string.gps_status_tracking), status());
        assertEquals(R.drawable.pause, startPauseIcon());
        assertEquals(View.GONE, stop.getVisibility());

        // The second click pauses the same travel and shows the stop button; the third resumes it
        // without creating another row.
        clickStartPause();
        assertEquals(Travel.PAUSED, TravelDAO.getInstance().get(stored.getId()).state);
        assertEquals(app.getString(R.string.gps_status_paused), status());
        assertEquals(R.drawable.play, startPauseIcon());
        assertEquals(View.VISIBLE, stop.getVisibility());

        clickStartPause();
        assertEquals(Travel.STARTED, TravelDAO.getInstance().get(stored.getId()).state);
        assertEquals(app.getString(R.string.gps_status_tracking), status());
        assertEquals(1, (int) TravelDAO.getInstance().count());
    }

    @Test
    public void stopMenuOfAPausedTravelSavesOrDeletesIt() {
        start();
        clickStartPause();
        clickStartPause();
        Long savedId = current().getId();

        activity.findViewById(R.id.btnStop).performClick();
        idle();
        // The stop button opens a menu dialog whose item 0 saves the travel and whose item 1
        // deletes it.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.stop_save),
                ((MenuItem) shadowOf(menu).getAdapter().getItem(0)).getTitle().toString());
        shadowOf(menu).clickOnItem(0);
        idle();
        assertNull(current());
        // Saving keeps the row as STOPPED and clears the current travel.
        assertEquals(Travel.STOPPED, TravelDAO.getInstance().get(savedId).state);
        assertEquals(app.getString(R.string.gps_status_stopped), status());

        clickStartPause();
        clickStartPause();
        Long deletedId = current().getId();
        activity.findViewById(R.id.btnStop).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertNull(current());
        assertNull(TravelDAO.getInstance().get(deletedId));
        // Only the first, saved travel is left.
        assertEquals(1, (int) TravelDAO.getInstance().count());
    }

    @Test
    public void fixesOfARunningTravelAreStoredWithStatisticsAndBroadcast() {
        start();
        // A fix with no travel running is broadcast as a position change, but it is not stored and
        // not announced as an added position.
        fixAt(-23.499, 10);
        assertEquals(0, (int) PositionDAO.getInstance().count());
        assertEquals(1, broadcasts(Constants.POSITION_CHANGED_BROADCAST_ACTION).size());
        assertTrue(broadcasts(Constants.NEW_POSITION_ADDED_BROADCAST_ACTION).isEmpty());

        clickStartPause();
        fixAt(-23.5, 10);
        fixAt(-23.501, 20);
        fixAt(-23.502, 15);

        Travel travel = TravelDAO.getInstance().get(current().getId());
        assertEquals(3, (int) PositionDAO.getInstance().getPositionsCountOfTravel(travel));
        // 0.001 degree of latitude is about 111 m, so two steps give about 221.5 m; the average of
        // 15 is (10 + 20 + 15) / 3.
        assertEquals(221.5, travel.travelDistance, 0.5);
        assertEquals(20f, travel.maximumSpeed, 0.001);
        assertEquals(10f, travel.minimumSpeed, 0.001);
        assertEquals(15.0, travel.averageSpeed, 0.001);
        // One average-speed measure per stored fix.
        assertEquals(3, MeasureDAO.getInstance().listAverageSpeedByTravel(travel).size());
        List<Intent> added = broadcasts(Constants.NEW_POSITION_ADDED_BROADCAST_ACTION);
        assertEquals(3, added.size());
        Position last = added.get(2).getParcelableExtra(Constants.POSITION_EXTRA);
        assertEquals(-23.502, last.latitude, 1e-9);
    }

    @Test
    public void inaccurateOrOldFixesAreNotStored() {
        start();
        clickStartPause();
        long now = new Date().getTime();
        // Rejected: accuracy 30, a negative accuracy, and a fix 16 s old. The accepted fix below
        // has accuracy 29 and is 14 s old, so the limits lie between those values.
        deliverFix(fix(-23.5, -46.6, 10, 30, now));
        deliverFix(fix(-23.51, -46.6, 10, -1, now));
        deliverFix(fix(-23.52, -46.6, 10, 5, now - 16000));
        assertEquals(0, (int) PositionDAO.getInstance().count());

        deliverFix(fix(-23.53, -46.6, 10, 29, now - 14000));
        assertEquals(1, (int) PositionDAO.getInstance().count());
    }

    @Test
    public void slowFixesBeforeAnyOtherAreRejectedAndSlowDriftStopsAtTheLastPosition() {
        start();
        clickStartPause();
        // A 1 m/s fix with no position before it is not stored.
        fixAt(-23.4, 1.0f);
        assertEquals(0, (int) PositionDAO.getInstance().count());

        fixAt(-23.5, 10);
        // After a moving fix, a 1 m/s fix at another latitude adds no position; the one stored
        // position stays at -23.5 and has speed 0.
        fixAt(-23.6, 1.0f);
        List<Position> positions = PositionDAO.getInstance().listPositionsByTravel(current());
        assertEquals(1, positions.size());
        assertEquals(-23.5, positions.get(0).latitude, 1e-9);
        assertEquals(0f, positions.get(0).speed, 0.001);
    }

    @Test
    public void averageSpeedCountsOnlyMovingSamplesInMovingMode() {
        start();
        clickStartPause();
        fixAt(-23.5, 10);
        // The 0 m/s fix is left out of both the average and the minimum: the average stays 10, not
        // 5.
        fixAt(-23.5001, 0);
        assertEquals(10.0, current().averageSpeed, 0.001);
        assertEquals(10f, current().minimumSpeed, 0.001);

        // After switching to AVERAGE_SPEED_GLOBAL, a 20 m/s fix still leaves the average at 10.
        ConfigurationFacade.getInstance(app).setAverageSpeed(ConfigurationFacade.AVERAGE_SPEED_GLOBAL);
        fixAt(-23.5002, 20);
        assertEquals(10.0, current().averageSpeed, 0.001);
    }

    @Test
    public void eachTickAddsASecondOfMovingOrStoppedTime() {
        start();
        // A tick with no travel running creates none.
        tick();
        assertNull(current());

        clickStartPause();
        // Trace: the two ticks before any fix count as stopped (2000 ms) and the tick after the 10
        // m/s fix as moving (1000 ms), for 3000 ms in total.
        tick();
        tick();
        fixAt(-23.5, 10);
        tick();
        Travel travel = TravelDAO.getInstance().get(current().getId());
        assertEquals(3000L, (long) travel.totalTime);
        assertEquals(1000L, (long) travel.travelTime);
        assertEquals(2000L, (long) travel.stoppedTime);
        assertEquals(3000L, (long) TravelFacade.getInstance(app).getCurrentTravel().totalTime);

        Timer panelTimer = activity.findViewById(R.id.timer);
        // The panel timer shows the total seconds, 03.
        assertEquals("03", ((TextView) panelTimer.findViewById(R.id.txtSeconds)).getText().toString());

        // Tab 2 holds the travel timer; after one more tick it shows a moving time of 02.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(2));
        idle();
        tick();
        Timer travelTimer = activity.findViewById(R.id.timerTravelTime);
        assertEquals("02", ((TextView) travelTimer.findViewById(R.id.txtSeconds)).getText().toString());

        // Four running ticks make 4000 ms; a tick while paused adds nothing.
        clickStartPause();
        tick();
        assertEquals(4000L, (long) TravelDAO.getInstance().get(travel.getId()).totalTime);
    }

    @Test
    public void watchdogAddsAStoppedCopyOfTheLastPositionWhenFixesStop() {
        start();
        clickStartPause();
        fixAt(-23.5, 10);
        assertFalse(TravelFacade.getInstance(app).getIsWalking());
        // With the limit of 8 for a travel that is not walking, eight silent ticks add nothing;
        // the ninth adds a copy of the last position at speed 0.
        for (int i = 0; i < 8; i++) {
            tick();
        }
        assertEquals(1, (int) PositionDAO.getInstance().count());

        tick();
        List<Position> positions = PositionDAO.getInstance().listPositionsByTravel(current());
        assertEquals(2, positions.size());
        assertEquals(-23.5, positions.get(1).latitude, 1e-9);
        assertEquals(0f, positions.get(1).speed, 0.001);
    }

    @Test
    public void sixSlowFixesInARowMeanWalkingAndTheLongerWatchdogLimit() {
        start();
        clickStartPause();
        fixAt(-23.5, 10);
        // Five 2.5 m/s fixes after a moving one keep the limit at 8; the sixth slow fix in a row
        // counts as walking and raises the limit to 40.
        for (int i = 1; i <= 5; i++) {
            fixAt(-23.5 - i * 0.001, 2.5f);
            assertEquals(8L, (long) TravelFacade.getInstance(app).getMaxTimeBetweenPositions());
        }
        fixAt(-23.51, 2.5f);
        assertEquals(40L, (long) TravelFacade.getInstance(app).getMaxTimeBetweenPositions());
    }
}
