/*
 * Builds the app's main screen: a toolbar, a swipeable pager of section fragments with matching
 * icon tabs, an optional navigation drawer, a Glide-loaded background and a banner ad container.
 * Each optional section is read from ConfigClass flags in onCreate and goes either into the pager
 * or into the drawer, never both. The pager order is kept in fragmentsInToolbar, with tabsDrawable
 * and tabsInToolbarTitle as parallel lists indexed by page position; the drawer uses its own pair
 * of parallel lists. All lists must be filled before the drawer, adapter and tabs are built.
 * Drawer and menu choices open UniversalActivity with a fragmentTag extra, and PlayerService is
 * started in onCreate and stopped in onDestroy.
 */
package vellavio.ru.relaxfm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import apk.tool.patcher.RemoveAds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import vellavio.ru.relaxfm.activities.UniversalActivity;
import vellavio.ru.relaxfm.config.ConfigClass;
import vellavio.ru.relaxfm.fragment.ActionFragment;
import vellavio.ru.relaxfm.fragment.AlarmClockFragment;
import vellavio.ru.relaxfm.fragment.ChartFragment;
import vellavio.ru.relaxfm.fragment.NewsFragment;
import vellavio.ru.relaxfm.fragment.NoveltiesFragment;
import vellavio.ru.relaxfm.fragment.ProgrammsFragment;
import vellavio.ru.relaxfm.fragment.StreamFragment;
import vellavio.ru.relaxfm.fragment.WhatIsSongFragment;
import vellavio.ru.relaxfm.service.PlayerService;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;

/**
 * Tab taps move the pager through MaterialTabListener, and the pager's page-change listener moves
 * the tab host back, so the selected tab and the current page stay in step in both directions.
 */
public class MainActivity extends AppCompatActivity implements MaterialTabListener {

    /**
     * Section ids stored in fragmentsInToolbar and switched on in getItem, so they must stay
     * distinct. They are ids, not page positions: with only novelties and news enabled in the
     * toolbar the list is [0, 2, 1], so NEWS_FRAGMENT (1) sits at position 2.
     */
    private static final int EFIR_FRAGMENT = 0;
    private static final int NEWS_FRAGMENT = 1;
    private static final int NOVELTIES_FRAGMENT = 2;
    private static final int PROGRAMMS_FRAGMENT = 3;
    private static final int ACTION_FRAGMENT = 4;
    private static final int ALARM_FRAGMENT = 5;
    private static final int WHATISSONG_FRAGMENT = 6;
    private static final int CHART_FRAGMENT = 7;

    private ViewPager pager;
    private ViewPagerAdapter pagerAdapter;
    MaterialTabHost tabHost;
    ArrayList<Drawable> tabsDrawable;
    ArrayList<String> tabsInToolbarTitle;
    /**
     * Page order for the pager: entry i is the section id shown at position i. tabsDrawable and
     * tabsInToolbarTitle are read with the same index, so all three lists must grow together.
     */
    ArrayList<Integer> fragmentsInToolbar;
    /**
     * Drawer labels, parallel to iconsInNavigationDrawer; each label is also stored as its drawer
     * item's tag, which the click handler matches to pick the section.
     */
    ArrayList<String> fragmentsNameInNavigationDrawer;
    ArrayList<Drawable> iconsInNavigationDrawer;
    Toolbar toolbar;
    private AdView mAdView;
    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press always only shows the toast.
     */
    private long mLastPressed;

    /**
     * Fills the tab and drawer lists from ConfigClass first, then builds the drawer, the adapter
     * and the tabs, because the drawer and the tab loop each read their lists once, when they are
     * built.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        fragmentsInToolbar = new ArrayList<Integer>();
        tabsDrawable = new ArrayList<Drawable>();
        tabsInToolbarTitle=new ArrayList<String>();
        iconsInNavigationDrawer=new ArrayList<Drawable>();
        fragmentsNameInNavigationDrawer=new ArrayList<String>();
        // Starts the player service with isAutoStart set to false; onDestroy stops it again.
        startService(new Intent(this, PlayerService.class).putExtra("isAutoStart", false));
        // The stream section is always added first as page 0, so reading index 0 of the title list
        // on the next lines cannot go out of range.
        fragmentsInToolbar.add(EFIR_FRAGMENT);
        tabsDrawable.add(getResources().getDrawable(R.drawable.efir_white));
        tabsInToolbarTitle.add(getResources().getString(R.string.efir_tab_name));
        getSupportActionBar().setTitle(tabsInToolbarTitle.get(0));
        // Looks up a drawable named ConfigClass.AppName plus "_bg" at run time; getIdentifier
        // returns 0 when no such drawable exists. The loaded image is set as the root layout's
        // background asynchronously, once it is ready.
        Glide.with(MainActivity.this).load(getResources()
                .getIdentifier(ConfigClass.AppName + "_bg", "drawable", getPackageName()))
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        findViewById(R.id.root_layout_main).setBackground(resource);
                    }
                });
        //якорь наш свитчер фрагментов в Toolbar или NavigationDrawer
        if (ConfigClass.isNovelties) {
            if (ConfigClass.isNoveltiesInToolbar) {
                fragmentsInToolbar.add(NOVELTIES_FRAGMENT);
                tabsDrawable.add(getResources().getDrawable(R.drawable.novatels_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.novelties_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.novelties_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.novatels_black));
            }
        }
        if (ConfigClass.isNews) {
            if (ConfigClass.isNewsInToolbar) {
                fragmentsInToolbar.add(NEWS_FRAGMENT);
                tabsDrawable.add(getResources().getDrawable(R.drawable.news_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.news_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.news_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.news_black));
            }
        }
        if (ConfigClass.isWhatIsSong) {
            if (ConfigClass.isWhatIsSongInToolbar) {
                fragmentsInToolbar.add(WHATISSONG_FRAGMENT);
                tabsDrawable.add(getResources().getDrawable(R.drawable.whatissong_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.whatIsSong_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.whatIsSong_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.whatissong_black));
            }
        }
        if (ConfigClass.isProgramms) {
            if (ConfigClass.isProgrammsInToolbar) {
                fragmentsInToolbar.add(PROGRAMMS_FRAGMENT);
                tabsDrawable.add(getResources().getDrawable(R.drawable.programs_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.programms_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.programms_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.programs_black));
            }
        }
        if (ConfigClass.isAction) {
            if (ConfigClass.isActionInToolbar) {
                fragmentsInToolbar.add(ACTION_FRAGMENT);
                tabsDrawable.add(getResources().getDrawable(R.drawable.action_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.action_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.action_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.action_black));
            }
        }
        if (ConfigClass.isChart) {
            if (ConfigClass.isChartInToolbar) {
                fragmentsInToolbar.add(CHART_FRAGMENT);
                tabsDrawable.add(getResources().getDrawable(R.drawable.chart_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.chart_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.chart_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.ic_queue_music_black_24dp));
            }
        }
        if (ConfigClass.isAlarm) {
            if (ConfigClass.isAlarmInToolbar) {
                fragmentsInToolbar.add(ALARM_FRAGMENT);
                tabsDrawable.add(getResources().getDrawable(R.drawable.alarm_white));
                tabsInToolbarTitle.add(getResources().getString(R.string.alarm_tab_name));
            } else {
                fragmentsNameInNavigationDrawer.add(getResources().getString(R.string.alarm_tab_name));
                iconsInNavigationDrawer.add(getResources().getDrawable(R.drawable.alarm_black));
            }
        }
        // Must run after every section block, so that the drawer sees its complete lists.
        setUpNavigationDrawer();
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps the tab highlight and the toolbar title in step with swipes. Position indexes
        // tabsInToolbarTitle directly, which works because tab position, page position and list
        // index are the same.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
                getSupportActionBar().setTitle(tabsInToolbarTitle.get(position));
            }
        });
        // Adds one tab per page, with the icon taken from tabsDrawable at the same index. getCount
        // is fragmentsInToolbar.size(), so tabsDrawable must have at least that many entries.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setIcon(getIcon(i))
                            .setTabListener(this)
            );
        }
        //реклама
        mAdView = new AdView(this);
        // The banner is built in code and appended to the adView container at the end of onCreate,
        // using the ad unit id from ConfigClass.
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(ConfigClass.bannerScreenAdMob);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        RemoveAds.Zero();
        // The layout must contain a LinearLayout with id adView; the banner view is added to it as
        // a child.
        LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
        layout.addView(mAdView);
    }

    /**
     * Skips super, so neither the view hierarchy nor the fragment manager writes state to
     * outState; if the activity is recreated, onCreate rebuilds everything from ConfigClass.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    /**
     * Runs when the activity handles a configuration change itself instead of being recreated. It
     * installs a fresh adapter so the pages are built again for the new configuration, then
     * returns to the page the user was on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read before setAdapter, because installing a new adapter resets the current item.
        int item = pager.getCurrentItem();
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(item);
        // Landscape switches the requested orientation to SCREEN_ORIENTATION_SENSOR and portrait
        // to SCREEN_ORIENTATION_FULL_SENSOR; any other orientation value leaves the request
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * Tab position equals page position, so the tab index moves the pager directly; the page
     * listener then updates the title.
     */
    @Override
    public void onTabSelected(MaterialTab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {
    }

    @Override
    public void onTabUnselected(MaterialTab tab) {
    }

    /**
     * Pager adapter whose pages follow fragmentsInToolbar. As a FragmentStatePagerAdapter it may
     * destroy off-screen fragments after saving their state and get them again through getItem.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * Any NullPointerException from the superclass restore is caught and dropped, so a failed
         * restore leaves the adapter without restored page state instead of crashing the activity.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch (NullPointerException ex) {
            }
        }

        /**
         * Maps the section id at position num to a fragment through each class's static factory.
         * All eight id constants have a case; an id outside them would return null.
         */
        @Override
        public Fragment getItem(int num) {
            Fragment fragment = null;
            switch (fragmentsInToolbar.get(num)) {
                case EFIR_FRAGMENT:
                    fragment = StreamFragment.getInstance();
                    break;
                case NEWS_FRAGMENT:
                    fragment = NewsFragment.getInstance();
                    break;
                case NOVELTIES_FRAGMENT:
                    fragment = NoveltiesFragment.getInstanse();
                    break;
                case PROGRAMMS_FRAGMENT:
                    fragment = ProgrammsFragment.getInstanse();
                    break;
                case WHATISSONG_FRAGMENT:
                    fragment = WhatIsSongFragment.getInstanse();
                    break;
                case ACTION_FRAGMENT:
                    fragment = ActionFragment.getInstance();
                    break;
                case ALARM_FRAGMENT:
                    fragment = AlarmClockFragment.getInstance();
                    break;
                case CHART_FRAGMENT:
                    fragment = ChartFragment.getInstanse();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentsInToolbar.size();
        }

        /**
         * Every page reports the same placeholder title. Tabs show only icons, and the visible
         * section name comes from the toolbar title set on page change.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "tab";
        }
    }

    /**
     * The index is a tab position; a value past the end of tabsDrawable throws
     * IndexOutOfBoundsException.
     */
    private Drawable getIcon(int i) {
        return tabsDrawable.get(i);
    }

    /**
     * Stops the player service started in onCreate. Any exception or error from super.onDestroy or
     * stopService is caught and dropped, so teardown does not propagate a failure; if super
     * throws, stopService is skipped.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            stopService(new Intent(this, PlayerService.class));
        } catch (Exception ex) {
        } catch (Throwable ex) {
        }
    }

    /**
     * Exit needs a double press. A press more than 2000 ms after the recorded time only records
     * the new time and shows a toast; a press within 2000 ms runs the normal back action. Presses
     * at 10000 and 11500 exit; at 10000 and 12500 the second press only shows the toast again.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastPressed > 2000) {
            mLastPressed = currentTime;
            Toast.makeText(this, "Нажмите кнопку Назад еще раз, чтобы выйти", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Both menu items open UniversalActivity with a fragmentTag extra holding the section's string
     * resource value, the same kind of value the drawer click handler passes. The call then always
     * falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.contact_Activity) {
            Intent intent = new Intent(this, UniversalActivity.class);
            intent.putExtra("fragmentTag", getResources().getString(R.string.contact_tab_name));
            startActivity(intent);
        }
        if (id == R.id.about_company) {
            Intent intent = new Intent(this, UniversalActivity.class);
            intent.putExtra("fragmentTag", getResources().getString(R.string.tab_about_company));
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpNavigationDrawer() {
        // A drawer is built only when at least one section was routed to it; otherwise this method
        // does nothing.
        if (fragmentsNameInNavigationDrawer.size() != 0) {
            Drawer result = new DrawerBuilder()
                    .withActivity(this)
                    .withToolbar(toolbar)
                    .withHeader(R.layout.header_navigation_drawer)
                    .build();
            // The header image is picked by exact match of ConfigClass.AppName against six names;
            // any other name leaves the header image as the layout defines it.
            ImageView headrerImageView = (ImageView) result.getHeader().findViewById(R.id.header_navigation_drawer);
            if (ConfigClass.AppName.equals("avtoradio")) {
                Glide.with(MainActivity.this).load(R.drawable.avtoradio_header)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true).into(headrerImageView);
            }
            if (ConfigClass.AppName.equals("relaxfm")) {
                Glide.with(MainActivity.this).load(R.drawable.relaxfm_header)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true).into(headrerImageView);
            }
            if (ConfigClass.AppName.equals("humor")) {
                Glide.with(MainActivity.this).load(R.drawable.humor_header)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true).into(headrerImageView);
            }
            if (ConfigClass.AppName.equals("comedy")) {
                Glide.with(MainActivity.this).load(R.drawable.comedy_header)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true).into(headrerImageView);
            }
            if (ConfigClass.AppName.equals("energy")) {
                Glide.with(MainActivity.this).load(R.drawable.energy_header)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true).into(headrerImageView);
            }
            if (ConfigClass.AppName.equals("romantika")) {
                Glide.with(MainActivity.this).load(R.drawable.romantika_header)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true).into(headrerImageView);
            }
            // Each entry is followed by a divider, so drawer positions alternate between item and
            // divider; the click handler matches each item's tag, not its position.
            for (int i = 0; i < fragmentsNameInNavigationDrawer.size(); i++) {
                result.addItem(new PrimaryDrawerItem()
                        .withName(fragmentsNameInNavigationDrawer.get(i))
                        .withIcon(iconsInNavigationDrawer.get(i))
                        .withTag(fragmentsNameInNavigationDrawer.get(i))
                        .withSelectedColor(getResources().getColor(R.color.white))
                        .withSelectedTextColorRes(R.color.black));
                result.addItem(new DividerDrawerItem());
            }
            //обработчик нажатий на элементы Drawer-a
            result.setOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                    // The intent is created first; if the tag matches none of the strings checked
                    // below, UniversalActivity still starts, but with no fragmentTag extra.
                    Intent intent = new Intent(getApplicationContext(), UniversalActivity.class);
                    if (result.isDrawerOpen()) {
                        result.closeDrawer();
                    }
                    // Each check compares the clicked item's tag with one section's string; with
                    // distinct strings at most one branch sets the extra.
                    if (drawerItem.getTag().toString().equals(getResources().getString(R.string.action_tab_name))) {
                        intent.putExtra("fragmentTag", getResources().getString(R.string.action_tab_name));
                    }
                    if (drawerItem.getTag().toString().equals(getResources().getString(R.string.alarm_tab_name))) {
                        intent.putExtra("fragmentTag", getResources().getString(R.string.alarm_tab_name));
                    }
                    if (drawerItem.getTag().toString().equals(getResources().getString(R.string.chart_tab_name))) {
                        intent.putExtra("fragmentTag", getResources().getString(R.string.chart_tab_name));
                    }
                    if (drawerItem.getTag().toString().equals(getResources().getString(R.string.contact_tab_name))) {
                        intent.putExtra("fragmentTag", getResources().getString(R.string.contact_tab_name));
                    }
                    if (drawerItem.getTag().toString().equals(getResources().getString(R.string.news_tab_name))) {
                        intent.putExtra("fragmentTag", getResources().getString(R.string.news_tab_name));
                    }
                    if (drawerItem.getTag().toString().equals(getResources().getString(R.string.programms_tab_name))) {
                        intent.putExtra("fragmentTag", getResources().getString(R.string.programms_tab_name));
                    }
                    if (drawerItem.getTag().toString().equals(getResources().getString(R.string.whatIsSong_tab_name))) {
                        intent.putExtra("fragmentTag", getResources().getString(R.string.whatIsSong_tab_name));
                    }
                    if (drawerItem.getTag().toString().equals(getResources().getString(R.string.novelties_tab_name))) {
                        intent.putExtra("fragmentTag", getResources().getString(R.string.novelties_tab_name));
                    }
                    startActivity(intent);
                    // Returning true marks the click as handled, which is why the drawer is closed
                    // explicitly above.
                    return true;
                }
            });
        }
    }
}
