/*
 * Keeps the app-wide tracking state (the current travel, the last position added to it and a
 * walking flag) and turns location and timer events into saved travel records. Each accepted fix
 * passes through filterSpeed, then calculateStatistics and addPostionToTravel, which stores the
 * position, records the average speed, re-arms the watchdog and broadcasts it; timer ticks go to
 * updateTimers. Start, pause, resume and stop set the travel state, save it through TravelDAO and
 * send a travel-changed broadcast. Overloads that lack only a Travel argument use currentTravel,
 * so a travel must be started or set first.
 */
package br.com.daltafen.copiloto.mobile.Facades;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.PositionDAO;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Statistics.AverageSpeed;
import br.com.daltafen.copiloto.mobile.Statistics.MaxSpeed;
import br.com.daltafen.copiloto.mobile.Statistics.MinSpeed;
import br.com.daltafen.copiloto.mobile.Statistics.TravelDistance;

import java.util.Date;
import java.util.List;

public class TravelFacade {

    private static final String TAG = "TravelFacade";
    //Tempo máximo, em segundos, entre posições
    private static final Long MAX_TIME_BETWEEN_POSITIONS_WALKING = 40L;
    private static final Long MAX_TIME_BETWEEN_POSITIONS_ON_CAR = 8L;
    /**
     * Position.speed is compared against this: 2.5 counts as a walking position, 3.0 does not.
     */
    private static final Long MIN_WALKING_VEL = 3L;
    /**
     * The caller counts consecutive walking positions; more than this many means walking, so the
     * sixth in a row switches the mode.
     */
    private static final Integer MAX_WALKING_POSITIONS = 5;
    private static TravelFacade instance;
    private Context context;
    private Travel currentTravel;
    private Position currentPostion;
    /**
     * Starts true, so the longer walking gap applies until a caller sets it from the position
     * count.
     */
    private Boolean isWalking = true;

    private TravelFacade(Context context) {
        this.context = context;
    }

    /**
     * Only the context passed on the first call is kept; later callers get the same instance
     * whatever context they pass.
     */
    public static synchronized TravelFacade getInstance(Context context) {
        if (instance == null) {
            instance = new TravelFacade(context);
        }

        return instance;
    }

    public Long getMaxTimeBetweenPositions() {
        return isWalking ? MAX_TIME_BETWEEN_POSITIONS_WALKING : MAX_TIME_BETWEEN_POSITIONS_ON_CAR;
    }

    public Boolean checkIfIsWalkingPosition(Position position) {
        return position.speed < MIN_WALKING_VEL;
    }

    public Boolean checkIfIsWalking(Integer walkingPositions) {
        return walkingPositions > MAX_WALKING_POSITIONS;
    }

    public Boolean getIsWalking() {
        return isWalking;
    }

    /**
     * No current travel reads as stopped; any state other than PAUSED reads as tracking.
     */
    public String getStatusString() {
        if (currentTravel == null) {
            return context.getResources().getString(R.string.gps_status_stopped);
        }

        return currentTravel.state == Travel.PAUSED ? context.getResources().getString(R.string.gps_status_paused) : context.getResources().getString(R.string.gps_status_tracking);
    }

    public void setIsWalking(Boolean isWalking) {
        this.isWalking = isWalking;
    }

    public Travel startTravel() {
        return startTravel(getDefaultTravelName());
    }

    /**
     * Replaces any current travel without stopping it, so the previous one keeps whatever state it
     * was saved with.
     */
    public synchronized Travel startTravel(String name) {
        Travel travel = new Travel();
        travel.startTime = (new Date()).getTime();
        travel.name = name;
        travel.state = Travel.STARTED;
        TravelDAO.getInstance().save(travel);
        currentTravel = travel;
        broadcastTravelChange();

        Log.i(TAG, "Created Travel: " + currentTravel.name);
        return travel;
    }

    /**
     * Clears currentTravel even when the given travel is not the current one.
     */
    public synchronized void stopTravel(Travel travel) {
        travel.state = Travel.STOPPED;
        travel.endDate = (new Date()).getTime();
        TravelDAO.getInstance().save(travel);
        currentTravel = null;
        broadcastTravelChange();
    }

    public synchronized void pauseTravel(Travel travel) {
        travel.state = Travel.PAUSED;
        TravelDAO.getInstance().save(travel);
        broadcastTravelChange();
    }

    public synchronized void pauseTravel() {
        pauseTravel(currentTravel);
    }

    public synchronized void resumeTravel(Travel travel) {
        travel.state = Travel.STARTED;
        TravelDAO.getInstance().save(travel);
        broadcastTravelChange();
    }

    public synchronized void resumeTravel() {
        resumeTravel(currentTravel);
    }

    /**
     * Does nothing when no travel is current.
     */
    public synchronized void stopTravel() {
        if (currentTravel != null) {
            stopTravel(currentTravel);
            currentTravel = null;
        }
    }

    public List<Travel> listAllTravels() {
        return TravelDAO.getInstance().listAll();
    }

    /**
     * The currentPostion field set here is what updateTimers and filterSpeed read as the latest
     * position. Each position added, real or the zero-speed one from setSubjectStopped, restarts
     * the watchdog count. The broadcast carries currentTravel, not the travel argument.
     */
    public synchronized void addPostionToTravel(Travel travel, Position position) {
        // atualiza lastPosition
        currentPostion = position;

        position.travel = travel;

        PositionFacade.getInstance(context).insertPosition(position);
        // Records travel.averageSpeed as it stands, so calculateStatistics must run first for the
        // measure to include this position.
        MeasureFacade.getInstance(context).insertAverageSpeed(travel, travel.averageSpeed);

        // Atualiza e reinicia watchdog
        WatchdogFacade wf = WatchdogFacade.getInstance(context);
        wf.adjustSpeedScale();
        wf.reset();

        broadcastNewPosition(position);
    }

    public synchronized void addPostionToTravel(Position position) {
        addPostionToTravel(currentTravel, position);
    }

    public List<Position> listTravelPositions(Travel travel) {
        return PositionDAO.getInstance().listPositionsByTravel(travel);
    }

    public List<Position> listTravelPositions() {
        return PositionDAO.getInstance().listPositionsByTravel(currentTravel);
    }

    public Integer getPositionsCount(Travel travel) {
        return PositionDAO.getInstance().getPositionsCountOfTravel(travel);
    }

    public Integer getPositionsCount() {
        return getPositionsCount(currentTravel);
    }

    /**
     * A paused travel is not active, so timer ticks and travel storage skip it.
     */
    public Boolean hasActiveTravel() {
        if (currentTravel == null) return false;
        return currentTravel.state == Travel.STARTED;
    }

    public Position getLastTravelPosition(Travel travel) {
        if (travel == null) return null;
        return PositionDAO.getInstance().getLastPositionOfTravel(travel);
    }

    public Position getLastTravelPosition() {
        return getLastTravelPosition(currentTravel);
    }

    /**
     * accSpeed is raised before AverageSpeed.calculate runs, so that call sees a total including
     * this position; the travel is saved once after all four statistics are set.
     */
    public void calculateStatistics(Travel travel, Position position) {
        travel.travelDistance = TravelDistance.calculate(this.context, travel, position);

        travel.accSpeed += position.speed.floatValue();
        travel.averageSpeed = AverageSpeed.calculate(this.context, travel, position);
        travel.maximumSpeed = MaxSpeed.calculate(travel, position);
        travel.minimumSpeed = MinSpeed.calculate(travel, position);

        TravelDAO.getInstance().save(travel);
    }

    public void calculateStatistics(Position position) {
        calculateStatistics(currentTravel, position);
    }

    /**
     * Called when the watchdog expires: repeats the last stored position with the current time and
     * speed 0, so the travel shows a stop without a new fix. It goes through addPostionToTravel
     * but not calculateStatistics, so distance and speed statistics stay as they were.
     */
    public void setSubjectStopped() {
        Log.d(TAG, "Subject is now stopped");
        Position lastPosition = getLastTravelPosition();

        if (lastPosition != null) {
            Position fake = lastPosition.clone();
            fake.timestamp = (new Date()).getTime();
            fake.speed = 0f;

            addPostionToTravel(fake);
        }

    }

    /**
     * Each call adds 1000 to currentTravel.totalTime and to travelTime or stoppedTime; moving
     * means the last added position has speed above 0. Example: two calls after a position at 10,
     * then one after a 0 from setSubjectStopped, add 3000 to totalTime, 2000 to travelTime and
     * 1000 to stoppedTime.
     */
    public void updateTimers(Travel travel, Long timestamp) {

        // Incrementa tempo total
        currentTravel.totalTime += 1000;

        // Se a posicao atual tem velocidade, incrementa o tempo em movimento,
        // se nao, incrementa o tempo parado.
        if (currentPostion != null && currentPostion.speed > 0) {
            currentTravel.travelTime += 1000;
        } else {
            currentTravel.stoppedTime += 1000;
        }

        TravelDAO.getInstance().save(currentTravel);
        broadcastTravelChange();
    }

    public void updateTimers(Long timestamp) {
        updateTimers(currentTravel, timestamp);
    }

    /**
     * With filters off the raw reading is returned. With them on, a fix lacking speed inherits the
     * speed of the last position added to a travel (the field, which the parameter of the same
     * name shadows); otherwise the raw reading is used, which Location reports as 0 when it has no
     * speed.
     */
    public Float filterSpeed(Travel travel, Position currentPostion, Location location, Position lastPostion) {

        ConfigurationFacade cf = ConfigurationFacade.getInstance(context);
        if(!cf.getShouldApplyFilters())
        {
            return location.getSpeed();
        }

        if (this.currentPostion != null && ! location.hasSpeed()) {
            Log.d(
                TAG,
                "this.currentPostion.speed : " + this.currentPostion.speed + " " + location.hasSpeed()
            );
            return this.currentPostion.speed;
        }

        Log.d(TAG, "location.getSpeed() : " + location.getSpeed());
        Log.d(TAG, "isWalking : " + getIsWalking());

        return location.getSpeed();
    }

    public Float filterSpeed(Position currentPostion, Location location, Position lastPostion) {
        return filterSpeed(currentTravel, currentPostion, location, lastPostion);
    }

    public Travel getCurrentTravel() {
        return currentTravel;
    }

    public synchronized void setCurrentTravel(Travel currentTravel) {
        this.currentTravel = currentTravel;
    }

    private String getDefaultTravelName() {
        return (new Date()).toString();
    }

    /**
     * setPackage limits delivery to receivers in this app.
     */
    private void broadcastNewPosition(Position position) {
        Intent result = new Intent();
        result.setAction(Constants.NEW_POSITION_ADDED_BROADCAST_ACTION);
        result.setPackage(context.getPackageName());
        result.putExtra(Constants.TRAVEL_EXTRA, currentTravel);
        result.putExtra(Constants.POSITION_EXTRA, position);
        context.sendBroadcast(result);
    }

    private void broadcastTravelChange() {
        Intent result = new Intent();
        result.setAction(Constants.TRAVEL_CHANGED_BROADCAST_ACTION);
        result.setPackage(context.getPackageName());
        context.sendBroadcast(result);
    }
}
