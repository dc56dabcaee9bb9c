/*
 * Plots the speed of one stored travel against elapsed time, using the travel's recorded
 * positions. onCreate shows a progress dialog, binds the chart, calls loadData to fetch the travel
 * and set the top of the speed axis, styles the axes, then calls updateChart to build and draw the
 * series before closing the dialog. loadData must run first because updateChart reads the travel
 * it stores and draws nothing when it is null.
 */
package br.com.daltafen.copiloto.mobile.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.PositionDAO;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.UnitsConvertion;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlotZoomPan;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TravelChart extends BaseActivity
{
    private Travel          travel;
    private XYPlotZoomPan   chart;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        openProgressDialog();

        setContentView(R.layout.activity_travel_chart);

        chart = findViewById(R.id.travelChart);
        
        loadData(getIntent());

        // Speed labels show no decimals; time labels show up to two.
        chart.getGraphWidget().setRangeValueFormat(new DecimalFormat("#####"));
        chart.getGraphWidget().setDomainValueFormat(new DecimalFormat("#####.##"));
        chart.getGraphWidget().setRangeLabelWidth(25);
        chart.getDomainLabelWidget().getLabelPaint().setTextSize(22);
        chart.getRangeLabelWidget().getLabelPaint().setTextSize(22);
        chart.getGraphWidget().getRangeLabelPaint().setTextSize(26);
        chart.getGraphWidget().getDomainLabelPaint().setTextSize(26);
        chart.getGraphWidget().setPaddingBottom(20);
        chart.getGraphWidget().setPaddingTop(10);
        chart.getGraphWidget().setPaddingRight(10);
        chart.setRangeLabel(getString(R.string.travelChart_speed));

        updateChart();

        super.setupWidgets();
        closeProgressDialog();
    }

    private void loadData(Intent intent)
    {
        // A missing extra yields id 0 and is looked up like any other id. With no such travel the
        // chart stays empty.
        Long travelId = intent.getLongExtra(Constants.TRAVEL_ID_EXTRA, 0L);

        travel = TravelDAO.getInstance().get(travelId);

        if (travel != null)
        {
            Integer units = ConfigurationFacade.getInstance(this).getUnits();
            Float maximumSpeed = null;

            if (units == ConfigurationFacade.UNITS_KMH)
                maximumSpeed = UnitsConvertion.metersPerSecondToKilometersPerHour(travel.maximumSpeed);
            else if (units == ConfigurationFacade.UNITS_MPH)
                maximumSpeed = UnitsConvertion.metersPerSecondToMilesPerHour(travel.maximumSpeed);
            else if (units == ConfigurationFacade.UNITS_KNOTS)
                maximumSpeed = UnitsConvertion.metersPerSecondToKnots(travel.maximumSpeed);

            // Adds 10 units of headroom above the top speed: a top speed of 120 in the stored unit
            // gives a range top of 130.
            Float maximum = maximumSpeed + 10;

            chart.setRangeTopMax(maximum);
        }
    }

    private void updateChart()
    {
        if (travel == null)
            return;

        List<Position> positions = PositionDAO.getInstance().listPositionsByTravel(travel);
        int positionsSize = positions.size();

        chart.setDomainLeftMax(positionsSize);

        List<Float> domainLabels = new ArrayList<Float>();
        List<Float> serie1Numbers = new ArrayList<Float>();
        // A timeReference of 0 means not yet set, so the first position's timestamp becomes the
        // origin and its point sits at 0. A position whose timestamp is itself 0 would leave it
        // unset until the next one.
        Long timeReference = 0L;
        // Travels longer than an hour are plotted in hours, shorter ones in minutes
        Boolean isTimeInHours = (travel.totalTime / 1000 / 60) > 60;

        for (Position position : positions)
        {
            if (timeReference == 0L)
                timeReference = position.timestamp;

            Long elapsedTime = position.timestamp - timeReference;

            // Elapsed milliseconds become the x value: 5,400,000 ms is 90 in minutes mode or 1.5
            // in hours mode. The mode comes from totalTime in whole minutes by integer division,
            // so 3,659,999 ms (60 minutes) stays in minutes and 3,660,000 ms (61) switches to
            // hours.
            if (isTimeInHours)
                domainLabels.add((float) (elapsedTime) / 1000 / 60 / 60);
            else
                domainLabels.add((float)(elapsedTime) / 1000 / 60);

            // Same unit as the range top set in loadData
            serie1Numbers.add(UnitsConvertion.getSpeedInCurrentUnit(this, position.speed));
        }

        // The axis title follows the same mode used for the x values.
        if (isTimeInHours)
            chart.setDomainLabel(getString(R.string.travelChart_trevalTimeHours));
        else
            chart.setDomainLabel(getString(R.string.travelChart_trevalTimeMinutes));

        // x values are elapsed times and y values are speeds, paired by index because both lists
        // grow together in the loop.
        XYSeries series1 = new SimpleXYSeries(domainLabels,
                serie1Numbers,
                getString(R.string.csv_speed));

        // Only the line gets a colour, red; the other styles are passed as null.
        LineAndPointFormatter series1Format = new LineAndPointFormatter(Color.rgb(255, 0, 0), null, null, null);

        chart.addSeries(series1, series1Format);
        // One tick per domain unit, so one per minute or one per hour depending on the mode.
        chart.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
        chart.redraw();
    }

    public void openProgressDialog()
    {
        // Indeterminate dialog, opened before the layout is set; its title and message are fixed
        // strings.
        progressDialog = ProgressDialog.show(this, "Aguarde", "O gráfico está sendo montado", true);
    }

    public void closeProgressDialog()
    {
        // The null check lets this be called even when the dialog was never opened.
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
