/*
 * Gives a pager its pages from a caller-built list of fragments, and each tab's title from the
 * same index in a parallel list of names.
 */
package vellavio.ru.relaxfm.slidingTabs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ContentFragmentAdapter extends FragmentPagerAdapter {

    /**
     * This count is static, so every adapter shares it: each constructor call overwrites it, and
     * all instances then report the latest item_count.
     */
    private static int NUM_ITEMS = 1;
    private final Context c;
    ArrayList<Fragment> fragments;
    ArrayList<String> tabsName;

    public ContentFragmentAdapter(FragmentManager fm, Context c, int item_count, ArrayList<Fragment> fragments, ArrayList<String> tabsName) {
        super(fm);
        NUM_ITEMS = item_count;
        this.c = c;
        this.fragments = fragments;
        this.tabsName = tabsName;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        // The position indexes the list directly, so item_count must not exceed the size of either
        // list, or this and getPageTitle throw IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabsName.get(position);
    }

}
