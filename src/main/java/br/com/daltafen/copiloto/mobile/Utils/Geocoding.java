/*
 * Reverse-geocodes a position into a one-line address. The lookup runs in an AsyncTask's
 * background step, and onPostExecute passes the result to the callback on the UI thread.
 */
package br.com.daltafen.copiloto.mobile.Utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import br.com.daltafen.copiloto.mobile.Entities.Position;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Geocoding {
    private static final String TAG = Geocoding.class.getSimpleName();

    /**
     * success is true exactly when location is non-null.
     */
    public interface OnLocationListener {
        public void onLocation(Boolean success, String location);
    }

    public static void getLocation(final Context context, final Position position, final OnLocationListener callback) {
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Geocoder lookups block, so they run here off the UI thread.
                return doGetLocation(context, position);
            }

            @Override
            protected void onPostExecute(Object o) {
                callback.onLocation(
                        o != null,
                        (String) o
                );
            }
        };
        task.execute();
    }

    private static String doGetLocation(Context context, Position position) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        String result = null;

        try {
            addresses = geocoder.getFromLocation(
                    position.latitude,
                    position.longitude,
                    1 // Return the most probable address only
            );

            // Only the first address is read. With no match, or after an IOException, result stays
            // null and the callback gets a failure.
            if ((addresses != null) && (addresses.size() > 0)) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();

                // An address with no lines has a maximum index of -1, which leaves an empty
                // string; the callback still reports that as success.
                if (address.getMaxAddressLineIndex() >= 0) {
                    sb.append(address.getAddressLine(0));
                }

                result = sb.toString();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }
}
