/*
 * ActiveAndroid entity for one location fix recorded during a travel, convertible to and from
 * android.location.Location and Parcelable for passing between components. Coordinates, altitude,
 * speed, accuracy, bearing, provider, timestamp and a status code are columns, and a travel link
 * ties the fix to its trip; the parcel carries all of these except the travel. Equality and
 * hashing use only latitude and longitude, so two fixes at the same point but different times
 * compare equal, and clone copies every column field into a new unsaved instance.
 */
package br.com.daltafen.copiloto.mobile.Entities;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Positions")
public class Position extends Model implements Parcelable,Cloneable {

    /**
     * Codes for status; new positions start at DEFAULT.
     */
    public static final Integer DEFAULT = 0;
    public static final Integer SELECTED = 1;
    public static final Integer WAITING = 2;
    public static final Integer SENT = 3;

    @Column(name = "latitude")
    public Double latitude = 0.0;

    @Column(name = "longitude")
    public Double longitude = 0.0;

    @Column(name = "altitude")
    public Double altitude = 0.0;

    @Column(name = "speed")
    public Float speed = 0.0f;

    @Column(name = "accuracy")
    public Float accuracy = 0.0f;

    @Column(name = "bearing")
    public Float bearing = 0.0f;

    @Column(name = "provider")
    public String provider = "";

    @Column(name = "timestamp")
    public Long timestamp = 0L;

    @Column(name = "status")
    public int status = DEFAULT;

    /**
     * SET_NULL keeps the position row when its travel is deleted.
     */
    @Column(name = "travel", onDelete = Column.ForeignKeyAction.SET_NULL)
    public Travel travel = null;

    public Position() {
        super();
    }

    /**
     * Reads in writeToParcel's exact order, with bearing after timestamp in both; travel is not
     * restored and stays null.
     */
    public Position(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        speed = in.readFloat();
        accuracy = in.readFloat();
        provider = in.readString();
        timestamp = in.readLong();
        bearing = in.readFloat();
        status = in.readInt();
    }

    public static Position fromLocation(Location location) {
        // Copies the fix's values; travel and status keep their defaults (null and DEFAULT) and
        // the result is not yet saved.
        Position position = new Position();
        position.latitude = location.getLatitude();
        position.longitude = location.getLongitude();
        position.altitude = location.getAltitude();
        position.speed = location.getSpeed();
        position.accuracy = location.getAccuracy();
        position.timestamp = location.getTime();
        position.provider = location.getProvider();
        position.bearing = location.getBearing();
        return position;
    }

    public static Location toLocation(Position position) {
        // The empty provider is replaced by position.provider below; status and travel are not
        // carried over.
        Location location = new Location("");
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setAltitude(position.altitude);
        location.setSpeed(position.speed);
        location.setAccuracy(position.accuracy);
        location.setTime(position.timestamp);
        location.setProvider(position.provider);
        location.setBearing(position.bearing);
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unboxing requires every numeric field to be non-null; provider may be null since
        // writeString accepts it.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.altitude);
        dest.writeFloat(this.speed);
        dest.writeFloat(this.accuracy);
        dest.writeString(this.provider);
        dest.writeLong(this.timestamp);
        dest.writeFloat(this.bearing);
        dest.writeInt(this.status);
    }

    @Override
    public String toString() {
        return "Position{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", bearing=" + bearing +
                ", speed=" + speed +
                ", accuracy=" + accuracy +
                ", provider='" + provider + '\'' +
                ", timestamp=" + timestamp +
                ", status=" + status +
                '}';
    }

    public String toDmsString() {
        // FORMAT_SECONDS gives degrees, minutes and seconds separated by colons, e.g. 1.5 becomes
        // 1 degree, 30 minutes, 0 seconds; the two coordinates are joined by two spaces.
        return Location.convert(this.latitude, Location.FORMAT_SECONDS) + "  " + Location.convert(this.longitude, Location.FORMAT_SECONDS);
    }

    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        public Position createFromParcel(Parcel source) {
            return new Position(source);
        }

        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    // Positions are equal when their coordinates match
    @Override
    public boolean equals(Object object){
        Position position = (Position ) object;
        // Double.equals compares exact values, so 0.0 and -0.0 count as different coordinates.
        boolean sameLatitude = this.latitude == null ? position.latitude == null : this.latitude.equals(position.latitude);
        boolean sameLongitude = this.longitude == null ? position.longitude == null : this.longitude.equals(position.longitude);
        if (sameLatitude && sameLongitude) {
            return true;
        }
        return false;
    }

    // Equal positions give equal hash codes
    @Override
    public int hashCode() {
        // Hashes only the coordinates, with the same null handling as equals, as latitude hash
        // times 31 plus longitude hash.
        return (latitude == null ? 0 : latitude.hashCode()) * 31 + (longitude == null ? 0 : longitude.hashCode());
    }

    /**
     * Makes a fresh Position instead of calling super.clone, so the copy has no row id and saving
     * it inserts a new row; the travel reference is shared.
     */
    @SuppressWarnings("CloneDoesntCallSuperClone")
    public Position clone() {
        Position position = new Position();
        position.accuracy = this.accuracy;
        position.altitude = this.altitude;
        position.bearing = this.bearing;
        position.latitude = this.latitude;
        position.longitude = this.longitude;
        position.speed = this.speed;
        position.timestamp = this.timestamp;
        position.provider = this.provider;
        position.travel = this.travel;
        position.status = this.status;

        return position;
    }
}
