/*
 * Exercises the screens reached from the travel list against travels written straight through
 * TravelDAO and PositionDAO. storedTravel builds each fixture with fixed totals (1500 m, three
 * minutes total, two moving, one stopped, 12.5 m/s average) and one position per given speed.
 * Because these numbers are known, the tests can check formatted values and the derived chart and
 * map data against them. Each test opens a screen from the main menu, from a details button via
 * follow, or with a direct intent. It then drives dialogs, list clicks or the map and checks both
 * the views and what remains in storage.
 */
package br.com.daltafen.copiloto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.daltafen.copiloto.mobile.Activities.TravelChart;
import br.com.daltafen.copiloto.mobile.Activities.TravelDetails;
import br.com.daltafen.copiloto.mobile.Activities.TravelListActivity;
import br.com.daltafen.copiloto.mobile.Activities.TravelMap;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.PositionDAO;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.Map.CopilotoCustomMapFragment;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The travel list, details, chart and map.
 */
public class TravelListTest extends AppTestBase {

    /**
     * A stored travel with positions one minute apart, 0.001 degree of latitude each, at the given
     * speeds in m/s.
     */
    static Travel storedTravel(String name, long start, float... speeds) {
        Travel travel = new Travel();
        travel.name = name;
        travel.state = Travel.STOPPED;
        travel.startTime = start;
        travel.travelDistance = 1500f;
        travel.totalTime = 3L * 60 * 1000;
        travel.travelTime = 2L * 60 * 1000;
        travel.stoppedTime = 60L * 1000;
        for (float speed : speeds) {
            // maximumSpeed becomes the largest given speed; speeds 10, 25, 5 give 25.
            travel.maximumSpeed = Math.max(travel.maximumSpeed, speed);
        }
        travel.averageSpeed = 12.5;
        // The travel is saved before its positions, which point to it through position.travel.
        TravelDAO.getInstance().save(travel);
        for (int i = 0; i < speeds.length; i++) {
            Position position = new Position();
            // Each position lies 0.001 degree further south: with three speeds the latitudes are
            // -23.5, -23.501 and -23.502, and the timestamps are start, start + 60000 and start +
            // 120000.
            position.latitude = -23.5 - i * 0.001;
            position.longitude = -46.6;
            position.altitude = 760.0 + i;
            position.speed = speeds[i];
            position.accuracy = 5f;
            position.timestamp = start + i * 60000L;
            position.travel = travel;
            PositionDAO.getInstance().save(position);
        }
        return travel;
    }




    @Test
    public void listShowsStoredTravelsNewestFirstAndOpensTheTappedOne() {
        // Volta starts later, so it must come first in the list; only it is marked WAITING for
        // export.
        Travel older = storedTravel("Ida", 1000000L, 10f);
        Travel newer = storedTravel("Volta", 2000000L, 10f);
        newer.exportStatus = Travel.WAITING;
        TravelDAO.getInstance().save(newer);

        // Opens the list through the action_list menu item of the main screen; follow yields the
        // TravelListActivity launched from it.
        shadowOf(startMain()).clickMenuItem(R.id.action_list);
        TravelListActivity list = follow(mainController.get(), TravelListActivity.class).get();
        ListView listView = list.getListView();
        assertEquals(2, listView.getAdapter().getCount());
        View first = listView.getAdapter().getView(0, null, listView);
        View second = listView.getAdapter().getView(1, null, listView);
        assertEquals("Volta", text(first, R.id.txtTravelName));
        // 1500 m is shown as 1.5 km, and a totalTime of three minutes puts 03 in the minutes field
        // of the total time widget.
        assertEquals("1.5 km", text(first, R.id.txtDistance));
        assertEquals("03", text(first.findViewById(R.id.timerTotalTime), R.id.txtMinutes));
        // The WAITING travel shows the export_check image; the older one, with no export status
        // set, shows no image.
        assertEquals(R.drawable.export_check,
                shadowOf(((ImageView) first.findViewById(R.id.ivExportCheck)).getDrawable()).getCreatedFromResId());
        assertNull(((ImageView) second.findViewById(R.id.ivExportCheck)).getDrawable());

        // Clicking position 1, the older travel, must start TravelDetails carrying its id under
        // TRAVEL_ID_EXTRA.
        listView.performItemClick(second, 1, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(TravelDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(older.getId().longValue(), opened.getLongExtra(Constants.TRAVEL_ID_EXTRA, 0));
    }

    @Test
    public void detailsShowTheTravelAndRenameKeepsTwentyCharacters() {
        Travel travel = storedTravel("Ida", 1000000L, 10f, 20f);
        TravelDetails details = openDetails(travel);
        assertEquals("Ida", details.getActionBar().getTitle().toString());
        assertEquals("1.5 km", text(details.getWindow().getDecorView(), R.id.txtDistance));
        // Speeds are stored in m/s and shown in km/h: the 20 m/s maximum times 3.6 is 72.0, and
        // the fixed 12.5 m/s average is 45.0.
        assertEquals("72.0 km/h", text(details.getWindow().getDecorView(), R.id.txtMaximumSpeed));
        assertEquals("45.0 km/h", text(details.getWindow().getDecorView(), R.id.txtAverageSpeed));
        // A travelTime of two minutes shows 02 in the minutes field.
        assertEquals("02", text(details.findViewById(R.id.timerTravelTime), R.id.txtMinutes));

        details.findViewById(R.id.btnRename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // A 27-character name; the stored and shown name keep only its first 20 characters, Viagem
        // para o litora.
        input.setText("Viagem para o litoral norte");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Viagem para o litora", TravelDAO.getInstance().get(travel.getId()).name);
        assertEquals("Viagem para o litora", details.getActionBar().getTitle().toString());
    }

    @Test
    public void removeAsksFirstThenDeletesTheTravelAndKeepsItsPositions() {
        Travel travel = storedTravel("Ida", 1000000L, 10f, 20f);
        TravelDetails details = openDetails(travel);

        details.findViewById(R.id.btnRemove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.travelDetails_remove_message), shadowOf(dialog).getMessage().toString());
        // The negative button cancels, so the travel is still stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, (int) TravelDAO.getInstance().count());

        details.findViewById(R.id.btnRemove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming, the travel row is gone, but both positions remain with their travel
        // reference cleared, and the details screen finishes.
        assertEquals(0, (int) TravelDAO.getInstance().count());
        List<Position> positions = PositionDAO.getInstance().listAll();
        assertEquals(2, positions.size());
        assertNull(positions.get(0).travel);
        assertNull(positions.get(1).travel);
        assertTrue(details.isFinishing());
    }

    /**
     * Returns the first series in the plot's set; iterator().next() throws if the set is empty.
     */
    private XYSeries chartOf(TravelChart chart) {
        XYPlot plot = chart.findViewById(R.id.travelChart);
        return (XYSeries) plot.getSeriesSet().iterator().next();
    }

    @Test
    public void chartPlotsSpeedOverMinutesUpToTheMaximumPlusTen() {
        // Worked numbers: the top speed of 25 m/s is 90 km/h, so the range top is 90 + 10 = 100.
        // The third position comes two minutes after the start, so its x is 2. The second
        // position's y is 90.
        Travel travel = storedTravel("Ida", 1000000L, 10f, 25f, 5f);
        TravelDetails details = openDetails(travel);
        details.findViewById(R.id.btnChart).performClick();
        TravelChart chart = follow(details, TravelChart.class).get();

        XYPlot plot = chart.findViewById(R.id.travelChart);
        assertEquals(app.getString(R.string.travelChart_trevalTimeMinutes), plot.getDomainLabel());
        assertEquals(100f, plot.getRangeTopMax().floatValue(), 0.01);
        XYSeries series = chartOf(chart);
        assertEquals(3, series.size());
        assertEquals(2f, series.getX(2).floatValue(), 0.001);
        assertEquals(90f, series.getY(1).floatValue(), 0.01);
    }

    @Test
    public void chartOfATravelPastAnHourIsInHoursAndTheRangeFollowsTheUnit() {
        Travel travel = storedTravel("Longa", 1000000L, 10f, 20f);
        // At 61 minutes, past an hour, the domain switches to hours, so the second position, one
        // minute in, has x = 1/60.
        travel.totalTime = 61L * 60 * 1000;
        TravelDAO.getInstance().save(travel);
        // In miles per hour the factor is 2.23: the 20 m/s maximum plots as 44.6, and the range
        // top is 54.6.
        ConfigurationFacade.getInstance(app).setUnits(ConfigurationFacade.UNITS_MPH);

        Intent intent = new Intent(app, TravelChart.class);
        intent.putExtra(Constants.TRAVEL_ID_EXTRA, travel.getId());
        // Built straight from an intent carrying the travel id, without going through the details
        // screen.
        TravelChart chart = Robolectric.buildActivity(TravelChart.class, intent).setup().get();
        XYPlot plot = chart.findViewById(R.id.travelChart);
        assertEquals(app.getString(R.string.travelChart_trevalTimeHours), plot.getDomainLabel());
        assertEquals(20f * 2.23f + 10, plot.getRangeTopMax().floatValue(), 0.01);
        assertEquals(1f / 60, chartOf(chart).getX(1).floatValue(), 0.0001);
        assertEquals(20f * 2.23f, chartOf(chart).getY(1).floatValue(), 0.01);

        // A travel removed meanwhile: an empty chart.
        intent.putExtra(Constants.TRAVEL_ID_EXTRA, travel.getId() + 1);
        chart = Robolectric.buildActivity(TravelChart.class, intent).setup().get();
        assertTrue(((XYPlot) chart.findViewById(R.id.travelChart)).getSeriesSet().isEmpty());
    }

    @Test
    public void mapButtonShowsTheRouteWithStartAndEndMarkersAndCyclesStyles() {
        // Three positions at -23.5, -23.501 and -23.502 give markers at the first and last, a
        // three-point route, and a camera target at -23.501, midway between the two ends.
        Travel travel = storedTravel("Ida", 1000000L, 10f, 20f, 15f);
        TravelDetails details = openDetails(travel);
        details.findViewById(R.id.btnMap).performClick();
        TravelMap map = follow(details, TravelMap.class).get();
        assertEquals("Ida", map.getActionBar().getTitle().toString());

        // The private mapFragment is read by reflection; getMapAsync hands the ready map back
        // through a one-element array so the lambda can store it.
        CopilotoCustomMapFragment fragment = ReflectionHelpers.getField(map, "mapFragment");
        final GoogleMap[] googleMap = new GoogleMap[1];
        fragment.getMapAsync(ready -> googleMap[0] = ready);
        idle();
        List<LatLng> markers = new ArrayList<>();
        for (Marker marker : googleMap[0].getMarkers()) {
            markers.add(marker.getPosition());
        }
        assertTrue(markers.contains(new LatLng(-23.5, -46.6)));
        assertTrue(markers.contains(new LatLng(-23.502, -46.6)));
        assertEquals(3, googleMap[0].getPolylines().get(0).getPoints().size());
        assertEquals(-23.501, googleMap[0].getCameraTarget().latitude, 1e-9);

        // One click turns the map to satellite; two more bring it back to normal, three clicks in
        // all.
        map.findViewById(R.id.mapStyleToggle).performClick();
        idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap[0].getMapType());
        map.findViewById(R.id.mapStyleToggle).performClick();
        map.findViewById(R.id.mapStyleToggle).performClick();
        idle();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap[0].getMapType());
    }
}
