/*
 * Supplies a ViewPager with a fixed list of fragments and titles each page from a string-resource
 * table looked up by the same position.
 */
package br.com.daltafen.copiloto.mobile.Adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

import br.com.daltafen.copiloto.mobile.R;

import java.util.List;

/**
 * MainActivity's pages, in the order given: speedometer, map, current travel. Page titles are the
 * action bar tab titles.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * This table is matched to the fragment list by index, and a position past the third has no
     * title, so the list's order and length must match it.
     */
    private static final int[] TITLES = {R.string.title_speedometer, R.string.title_map, R.string.title_current_travel};

    private List<Fragment> fragments;
    private Context context;

    public SectionsPagerAdapter(List<Fragment> fragments, FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the fragment list, not this table.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }
}
