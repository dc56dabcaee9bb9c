/*
 * Lists the available units and returns the one tapped to the caller as an activity result. Each
 * row view carries an Integer tag, which the click handler puts into the result intent under
 * SELECTED_SCALE with RESULT_OK before the activity finishes.
 */
package br.com.daltafen.copiloto.mobile.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.daltafen.copiloto.mobile.Adapters.UnitListAdapter;
import br.com.daltafen.copiloto.mobile.R;

public class UnitsActivity extends BaseActivity {

    /**
     * Extra key under which callers find the chosen unit in the result intent.
     */
    public static final String SELECTED_SCALE = "br.com.daltafen.copiloto.UnitsActivity.SELECTED_SCALE";
    private ListView listViewUnits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scale_select);

        listViewUnits = findViewById(R.id.list);
        listViewUnits.setAdapter(new UnitListAdapter(this));
        listViewUnits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value is taken from the clicked row view's tag, not from the adapter
                // position.
                Integer unitSelected = (Integer)view.getTag();

                Intent returnIntent = new Intent();
                returnIntent.putExtra(UnitsActivity.SELECTED_SCALE,unitSelected);
                // setResult runs before finish so that the result is delivered to the caller.
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
