/*
 * Sends a thinned copy of a travel's route over UDP. Positions are loaded on the calling thread. A
 * background task keeps the first point, the last point and intermediate points at least 100 m
 * apart, marks them selected, queues them on the shared ConnectionUDP instance and starts it. The
 * last point also marks its travel as waiting for export and saves it.
 */
package br.com.daltafen.copiloto.mobile.Exporters;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import br.com.daltafen.copiloto.mobile.Communication.ConnectionUDP;
import br.com.daltafen.copiloto.mobile.DataAccessObjects.TravelDAO;
import br.com.daltafen.copiloto.mobile.Entities.Position;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.Utils.CheckBoxActive;

import java.util.ArrayList;
import java.util.List;

public class FrotalogExporter {

	private List<Position> filteredPositions = new ArrayList<Position>();

	public void exportTravel(final Travel travel, final Context ctx, final String deviceId) {
		final List<Position> positions = TravelFacade.getInstance(ctx).listTravelPositions(travel);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Fills the filteredPositions field, which the next line hands to the connection.
				positionsPerMeters(positions);

				ConnectionUDP instance = ConnectionUDP.getInstance();
				instance.addMessage(filteredPositions, deviceId, CheckBoxActive.getActivate(ctx));
				instance.start();
				return null;
			}

		};

		task.execute();
	}

	private List<Position> positionsPerMeters(final List<Position> positions) {

		int size = positions.size();
		// A new list for each travel: the previous one may still wait in the connection's queue.
		filteredPositions = new ArrayList<Position>();
		System.out.println("Size: " + positions.size());

		Position lastPos = null;
		for (int i = 0; i < size; i++) {

			// With a single position only this branch runs, so the travel is neither marked
			// WAITING nor saved; an empty list does nothing at all.
			if (i == 0) {
				positions.get(i).status = Position.SELECTED;
				lastPos = positions.get(i);
				filteredPositions.add(positions.get(i));
			} else if (i == (size - 1)) {
				positions.get(i).status = Position.SELECTED;
				filteredPositions.add(positions.get(i));
				positions.get(i).travel.exportStatus = Travel.WAITING;
				TravelDAO.getInstance().save(positions.get(i).travel);
			} else {
				float[] results = new float[1];
				Location.distanceBetween(lastPos.latitude, lastPos.longitude, positions.get(i).latitude, positions.get(i).longitude, results);
				// Distance is measured from the last kept point, not the previous one. For points
				// at 0, 60, 130 and 180 m along a line, 60 is skipped, 130 is kept (130 ≥ 100) and
				// 180 is kept as the last.
				if (results[0] >= 100) {
					positions.get(i).status = Position.SELECTED;
					lastPos = positions.get(i);
					filteredPositions.add(positions.get(i));
				}
			}
		}

		return filteredPositions;
	}
}
