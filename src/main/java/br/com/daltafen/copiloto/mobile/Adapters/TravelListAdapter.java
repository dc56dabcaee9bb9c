/*
 * Builds list rows for a list of Travel entries held by reference. getCount and getItem read that
 * list directly, and getView inflates a row and fills it with the distance, name, duration and
 * export mark of the travel at that position. It then tags the row with the travel id and stores
 * it in a table keyed by position.
 */
package br.com.daltafen.copiloto.mobile.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Fonts;
import br.com.daltafen.copiloto.mobile.Utils.Strings;
import br.com.daltafen.copiloto.mobile.Widgets.Timer;

import java.util.Hashtable;
import java.util.List;

public class TravelListAdapter extends ArrayAdapter<Travel>{

	private List<Travel> travels;
	private Hashtable<Integer, View> views;
	
	public TravelListAdapter(Context context, List<Travel> data) {
		// The base adapter gets no data here, so the overrides below are what supply the count and
		// the items from travels.
		super(context, R.layout.travel_list_item);
		this.travels = data;
		views = new Hashtable<Integer, View>();
	}

	@Override
	public int getCount() {
		return this.travels.size();
	}
	
	@Override
	public Travel getItem(int index) {
		return this.travels.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (!views.contains(position)) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			View rowView = inflater.inflate(R.layout.travel_list_item, null);
			
			TextView tvDistance = rowView.findViewById(R.id.txtDistance);
			TextView tvTripName = rowView.findViewById(R.id.txtTravelName);
			Timer timerDuration = rowView.findViewById(R.id.timerTotalTime);
			ImageView ivCheck = rowView.findViewById(R.id.ivExportCheck);
			
			Travel travel = this.travels.get(position);
			// Only travels whose exportStatus equals Travel.WAITING get the check image; every
			// other row keeps whatever image the layout declares.
			if (travel.exportStatus == Travel.WAITING) {
				ivCheck.setImageResource(R.drawable.export_check);
			}
		
			tvDistance.setText(Strings.formatDistanceAsString(getContext(), travel.travelDistance));
			tvDistance.setTypeface(Fonts.getTextBoxFont(getContext()));
			tvTripName.setText(travel.name);
			timerDuration.setValue(travel.totalTime);
			// The row's tag holds the travel id, so code that has only the view can tell which
			// travel it shows.
			rowView.setTag(this.travels.get(position).getId());
			
			//Armazena o resultado em um hashtable por posicao (row)
			views.put(position, rowView);
		}
		
		// Returns the row stored under this position; convertView is never used, so every row
		// returned comes from this table.
		return views.get(position);
	}
}
