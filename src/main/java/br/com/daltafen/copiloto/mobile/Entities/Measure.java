/*
 * ActiveAndroid entity for one timestamped numeric measurement of a travel, also Parcelable; only
 * type, value and timestamp cross the parcel, so the travel link and row id are lost on
 * unparceling.
 */
package br.com.daltafen.copiloto.mobile.Entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Measures")
public class Measure extends Model implements Parcelable {

    @Column(name = "type")
    public Integer type;

    @Column(name = "value")
    public Double value;

    @Column(name = "timestamp")
    public Long timestamp;

    /**
     * Deleting the travel keeps the measure row with a null travel.
     */
    @Column(name = "travel", onDelete = Column.ForeignKeyAction.SET_NULL)
    public Travel travel;

    /**
     * type code that MeasureDAO queries for average-speed samples.
     */
    public static final Integer AVERAGE_SPEED = 1;

    public Measure() {
    }

    public Measure(Parcel in) {
        type = in.readInt();
        value = in.readDouble();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unboxing means type, value and timestamp must all be set; the Parcel constructor must
        // keep this same order.
        dest.writeInt(this.type);
        dest.writeDouble(this.value);
        dest.writeLong(this.timestamp);
    }

    public static final Parcelable.Creator<Measure> CREATOR = new Parcelable.Creator<Measure>() {
        public Measure createFromParcel(Parcel source) {
            return new Measure(source);
        }

        public Measure[] newArray(int size) {
            return new Measure[size];
        }
    };
}
