/*
 * Hosts one section screen in a ViewPager. The string extra "fragmentTag" serves both as the
 * toolbar title and as the key that getFragment matches against the localized tab names to pick a
 * fragment. The pager adapter gets parallel lists of fragments and titles with at most one entry.
 * An unknown tag therefore gives an empty pager under that title.
 */
package vellavio.ru.relaxfm.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import vellavio.ru.relaxfm.R;
import vellavio.ru.relaxfm.fragment.AboutCompanyFragment;
import vellavio.ru.relaxfm.fragment.ActionFragment;
import vellavio.ru.relaxfm.fragment.AlarmClockFragment;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.fragment.ContactFragment;
import vellavio.ru.relaxfm.fragment.NewsFragment;
import vellavio.ru.relaxfm.fragment.NoveltiesFragment;
import vellavio.ru.relaxfm.fragment.ProgrammsFragment;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;
import vellavio.ru.relaxfm.slidingTabs.ContentFragmentAdapter;

import java.util.ArrayList;

/**
 * Shows one section outside the tabs: the one whose name comes in the extra "fragmentTag".
 */
public class UniversalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // May be null when the extra is missing; getFragment compares non-null resource strings
        // with it, so null matches nothing.
        String tag = getIntent().getStringExtra("fragmentTag");
        getSupportActionBar().setTitle(tag);

        // The adapter takes parallel lists plus a count; here the count is 0 or 1.
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        Fragment fragment = getFragment(tag);
        if (fragment != null) {
            fragments.add(fragment);
            names.add(tag);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.universal_pager);
        // fragments.size() is passed as the page count, so it stays in step with both lists.
        pager.setAdapter(new ContentFragmentAdapter(getSupportFragmentManager(), this, fragments.size(), fragments, names));
    }

    /**
     * Compares the tag with each tab-name string resource in turn and returns the fragment from
     * that class's static factory. The first match wins, so two resources with the same text
     * resolve to the earlier one. Any other tag, null included, gives null.
     */
    private Fragment getFragment(String tag) {
        if (getString(R.string.contact_tab_name).equals(tag)) return ContactFragment.getInstanse();
        if (getString(R.string.tab_about_company).equals(tag)) return AboutCompanyFragment.getInstance();
        if (getString(R.string.action_tab_name).equals(tag)) return ActionFragment.getInstance();
        if (getString(R.string.alarm_tab_name).equals(tag)) return AlarmClockFragment.getInstance();
        if (getString(R.string.chart_tab_name).equals(tag)) return ChartFragment.getInstanse();
        if (getString(R.string.news_tab_name).equals(tag)) return NewsFragment.getInstance();
        if (getString(R.string.programms_tab_name).equals(tag)) return ProgrammsFragment.getInstanse();
        if (getString(R.string.whatIsSong_tab_name).equals(tag)) return WhatIsSongFragment.getInstanse();
        if (getString(R.string.novelties_tab_name).equals(tag)) return NoveltiesFragment.getInstanse();
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this activity directly.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
