/*
 * Presents a fixed list of speed-scale maxima as rows. The constructor fills scale, and getCount
 * and getItem read that list. getView builds a row labelled with the range and the current speed
 * unit, and lights its LED when the value matches the configured speed scale. Each row is stored
 * by position and tagged with its scale value.
 */
package br.com.daltafen.copiloto.mobile.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Facades.ConfigurationFacade;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.UnitsConvertion;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UnitListAdapter extends ArrayAdapter<Integer> {

	private List<Integer> scale; 
	private ConfigurationFacade configurationFacade;
	private Hashtable<Integer, View> views;
	
	public UnitListAdapter(Context context) {
		// The layout given to the base class is not the one getView inflates; rows come from
		// unit_list_item, and the base adapter holds no data of its own.
		super(context, R.layout.travel_list_item);
		
		this.views = new Hashtable<Integer, View>();
		
		// Fifteen values: 9, then multiples of 90 from 90 to 1260, so position 2 yields 180.
		scale = new ArrayList<Integer>();
		scale.add(9);
		scale.add(90);
		scale.add(180);
		scale.add(270);
		scale.add(360);
		scale.add(450);
		scale.add(540);
		scale.add(630);
		scale.add(720);
		scale.add(810);
		scale.add(900);
		scale.add(990);
		scale.add(1080);
		scale.add(1170);
		scale.add(1260);
	}

	@Override
	public int getCount() {
		return this.scale.size();
	}
	
	@Override
	public Integer getItem(int position) {
		return this.scale.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (!views.contains(position)) {
			// The facade is fetched from the adapter's context on first use and kept for the later
			// rows.
			if (this.configurationFacade == null)
				this.configurationFacade = ConfigurationFacade.getInstance(getContext());
			
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			View rowView = inflater.inflate(R.layout.unit_list_item, null);
			TextView txtUnit = rowView.findViewById(R.id.txtUnit);
			ImageView imgLed = rowView.findViewById(R.id.imgLed);
			
			int speedScale = getItem(position);
			
			// speedScale is boxed for the object comparison; only a row whose value equals the
			// stored scale gets the lit LED, and every other row gets the off image.
			if (this.configurationFacade.getSpeedScale().equals(speedScale))
				imgLed.setImageDrawable(getContext().getResources().getDrawable(R.drawable.status_panel_led));
			else
				imgLed.setImageDrawable(getContext().getResources().getDrawable(R.drawable.status_panel_led_off));
			
			String unitFormat = UnitsConvertion.getCurrentSpeedUnit(getContext());
			
			// For position 2 the label is "0 - 180", followed by a space and the current speed
			// unit text.
			txtUnit.setText("0 - " + speedScale + " " + unitFormat);
			// The tag holds the scale value itself, so it can be read from the view alone.
			rowView.setTag(speedScale);
			
			//Armazena o resultado em um hashtable por posicao (row)
			views.put(position, rowView);
		}
		
		return views.get(position);
	}
}
