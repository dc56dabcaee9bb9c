/*
 * ActiveAndroid entity for one trip: its lifecycle state, start and end times, speed statistics,
 * time totals, distance and export status, also Parcelable for passing between Android components.
 * state holds one of four constants, which getStateString turns into either a localized resource
 * string or a fixed English word. The parcel uses its own field order, shared by the Parcel
 * constructor and writeToParcel, and carries no row id.
 */
package br.com.daltafen.copiloto.mobile.Entities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import br.com.daltafen.copiloto.mobile.R;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Travels")
public class Travel extends Model implements Parcelable {

    /**
     * Codes for state; a new travel starts at DEFAULT.
     */
    public static final Integer DEFAULT = 0;
    public static final Integer STARTED = 1;
    public static final Integer STOPPED = 2;
    public static final Integer PAUSED = 3;

    /**
     * Values for exportStatus.
     */
    public static final Integer WAITING = 1;
    public static final Integer SENT = 2;

    @Column(name = "name")
    public String name;

    @Column(name = "state")
    public Integer state  = DEFAULT;

    /**
     * The field name startTime maps to the startDate column that TravelDAO sorts on.
     */
    @Column(name = "startDate")
    public Long startTime = 0L;

    @Column(name = "endDate")
    public Long endDate = 0L;

    @Column(name = "averageSpeed")
    public Double averageSpeed = 0.0;

    @Column(name = "maximumSpeed")
    public Float minimumSpeed = 0.0f;

    @Column(name = "minimumSpeed")
    public Float maximumSpeed =0.0f;

    @Column(name = "travelTime")
    public Long travelTime = 0L;

    @Column(name = "stoppedTime")
    public Long stoppedTime = 0L;

    @Column(name = "totalTime")
    public Long totalTime = 0L;

    @Column(name = "travelDistance")
    public Float travelDistance = 0.0f;

    @Column(name = "accSpeed")
    public Double accSpeed = 0.0;

    /**
     * Primitive int that starts at DEFAULT (0), which is neither WAITING nor SENT.
     */
    @Column(name = "exportStatus")
    public int exportStatus  = DEFAULT;

    public Travel() {
    }

    @SuppressWarnings("unused")
    public Travel(Parcel in) {
        name = in.readString();
        startTime = in.readLong();
        endDate = in.readLong();
        averageSpeed = in.readDouble();
        maximumSpeed = in.readFloat();
        minimumSpeed = in.readFloat();
        travelTime = in.readLong();
        stoppedTime = in.readLong();
        state = in.readInt();
        travelDistance = in.readFloat();
        accSpeed = in.readDouble();
        totalTime = in.readLong();
        exportStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every numeric field is unboxed and so must be non-null; name may be null because
        // writeString accepts null.
        dest.writeString(this.name);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endDate);
        dest.writeDouble(this.averageSpeed);
        dest.writeFloat(this.maximumSpeed);
        dest.writeFloat(this.minimumSpeed);
        dest.writeLong(this.travelTime);
        dest.writeLong(this.stoppedTime);
        dest.writeInt(this.state);
        dest.writeFloat(this.travelDistance);
        dest.writeDouble(this.accSpeed);
        dest.writeLong(this.totalTime);
        dest.writeInt(this.exportStatus);
    }

    public String getStateString(Context context){
        // Resolves the label through the context's resources, so it follows the device locale; a
        // state outside the four constants gives an empty string.
        Resources resources = context.getResources();
        String stateString  = "";
        if (this.state == DEFAULT) {
            stateString = resources.getString(R.string.travel_default_state);
        } else if (this.state == STARTED) {
            stateString = resources.getString(R.string.travel_started_state);
        } else if (this.state == PAUSED) {
            stateString = resources.getString(R.string.travel_paused_state);
        } else if (this.state == STOPPED) {
            stateString = resources.getString(R.string.travel_stopped_state);
        }
        return stateString;
    }

    public String getStateString(){
        // Locale-independent lowercase names for the same four states, with an empty string for
        // any other value.
        if (this.state == DEFAULT) {
            return "default";
        } else if (this.state == STARTED) {
            return "started";
        } else if (this.state == PAUSED) {
            return "paused";
        } else if (this.state == STOPPED) {
            return "stopped";
        }
        return "";
    }

    public static final Parcelable.Creator<Travel> CREATOR = new Parcelable.Creator<Travel>() {
        // Android calls createFromParcel to rebuild a Travel, giving an unsaved instance.
        public Travel createFromParcel(Parcel source) {
            return new Travel(source);
        }

        public Travel[] newArray(int size) {
            return new Travel[size];
        }
    };
}
