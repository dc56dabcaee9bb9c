package br.com.daltafen.copiloto.mobile.Activities;

import android.os.Bundle;

import br.com.daltafen.copiloto.mobile.Activities.Fragments.GeneralStatisticsFragment;
import br.com.daltafen.copiloto.mobile.R;

/**
 * Opened from Settings; shows the totals over all stored travels.
 */
public class GeneralStatisticsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setTitle(getString(R.string.statistics_title));

        // The fragment is retained, so it is only added on the first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GeneralStatisticsFragment())
                    .commit();
        }
    }
}
