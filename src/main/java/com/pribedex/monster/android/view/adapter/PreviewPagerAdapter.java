/*
 * Pages through a mixed list for preview. Each PreviewImg item becomes a PreviewModelFragment, and
 * any other item is turned into a string and shown by a PreviewUrlFragment. The page count is the
 * list size.
 */
package com.pribedex.monster.android.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pribedex.monster.android.model.PreviewImg;
import com.pribedex.monster.android.view.preview.PreviewModelFragment;
import com.pribedex.monster.android.view.preview.PreviewUrlFragment;

import java.util.ArrayList;

public class PreviewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<?> items = new ArrayList<>();

    public PreviewPagerAdapter(FragmentManager fm, ArrayList<?> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
            // The instanceof check runs for each position, so one list can mix both kinds. A new
            // fragment is built on every call.
            return items.get(position) instanceof PreviewImg ? PreviewModelFragment.newInstance((PreviewImg) items.get(position)) :PreviewUrlFragment.newInstance("" + items.get(position));
    }
}
