/*
 * Lists every stored travel, using TravelFacade and TravelListAdapter. The list is rebuilt in each
 * onResume, so renames and removals made in TravelDetails appear on return. Tapping a row opens
 * TravelDetails, passing the travel id read from that row view's tag.
 */
package br.com.daltafen.copiloto.mobile.Activities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import br.com.daltafen.copiloto.mobile.Adapters.TravelListAdapter;
import br.com.daltafen.copiloto.mobile.Constants;
import br.com.daltafen.copiloto.mobile.Entities.Travel;
import br.com.daltafen.copiloto.mobile.Facades.TravelFacade;
import br.com.daltafen.copiloto.mobile.R;
import br.com.daltafen.copiloto.mobile.Utils.Android;

import java.util.List;

public class TravelListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Styles the list: a repeating background, no divider and fixed padding around the rows.
        getListView().setBackground(getBaseContext().getResources().getDrawable(R.drawable.background_repeat));
        getListView().setDividerHeight(0);
        getListView().setDivider(null);
        getListView().setPadding(30, 15, 30, 15);

        setupEvents();
        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Screen orientation is applied again on every resume, not only at creation.
        Android.setupScreenOrientation(this);

        // The travels are queried again and a new adapter is set on every resume, so the list
        // reflects changes made on other screens.
        List<Travel> travelList = TravelFacade.getInstance(this).listAllTravels();

        setListAdapter(new TravelListAdapter(this, travelList));
    }

    private void setupActionBar() {
        String title = getBaseContext().getResources().getString(R.string.travelList_title);
        getActionBar().setTitle(title);
    }

    private void setupEvents() {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast expects each row view's tag to hold a Long travel id; that id becomes
                // the extra TravelDetails reads in loadData.
                Long travelId = (Long) view.getTag();

                Intent intent = new Intent(TravelListActivity.this, TravelDetails.class);
                intent.putExtra(Constants.TRAVEL_ID_EXTRA, travelId);
                TravelListActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.travel_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super and does nothing, so configuration changes that reach this callback are
     * ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
