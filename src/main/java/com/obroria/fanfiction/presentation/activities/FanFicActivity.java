/*
 * Runs the app's main screen: a TabHost with five tabs, each showing a child activity started from
 * an Intent, under a bar of inflated title-and-icon indicators. onCreate builds the views through
 * ViewHolder, which adds the tabs and registers this activity for tab changes. Each change calls
 * updateTab, which puts the plain drawable back on the previously selected index and lights the
 * new one. Touching the tab that is already selected pops that child activity's fragment back
 * stack to its first entry. Public methods let other code set the back and settings click
 * handlers, show or hide the back arrow and record titles.
 */
package com.obroria.fanfiction.presentation.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obroria.fanfiction.Constants;
import com.obroria.fanfiction.R;
import com.obroria.fanfiction.models.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Stack;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FanFicActivity extends TabActivity implements
        TabHost.OnTabChangeListener, View.OnClickListener {
    /**
     * Looks up the tab bar views once and wires up the tabs; it uses mStacks and the icon arrays
     * of the outer activity, so it must be initialised after those exist.
     */
    private class ViewHolder {
        private TabHost tabHost = null;
        private TabWidget tabWidget = null;
        private ImageView ivBack = null;
        private ImageView ivSettings = null;
        private Button btnFollow = null;
        private Button btnFavorite = null;
        private LinearLayout llTabbar;

        public void initViewHolder(View view) {
            tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
            tabWidget = (TabWidget) view.findViewById(android.R.id.tabs);
            llTabbar = (LinearLayout) view.findViewById(R.id.tabbar);
            ivBack = (ImageView) view.findViewById(R.id.iv_arrow_back);
            ivSettings = (ImageView) view.findViewById(R.id.iv_settings);
            btnFavorite = (Button) view.findViewById(R.id.favorite_author);
            btnFollow = (Button) view.findViewById(R.id.follow_author);
            // Setup the tabs
            setupTabs(tabHost, tabWidget);
            // The listener is set after the tabs exist, and updateTab then lights the first icon:
            // with both indexes at 0 it sets tab 0 plain, then selected.
            tabHost.setOnTabChangedListener(FanFicActivity.this);
            updateTab();
        }
    }

    private ViewHolder viewHolder = null;
    /**
     * Index whose icon updateTab last lit; it starts at 0, matching the first tab added.
     */
    private int lastSelectedTabIndex = 0;
    /**
     * Tag of the current tab, which the touch handler compares without case; its start value
     * equals the first tab's tag.
     */
    private String lastSelectedTabTag = "Library";
    /**
     * One fragment stack per tab, keyed by the title shown on the tab (such as "Browse"), not by
     * its tag.
     */
    private HashMap<String, Stack<Fragment>> mStacks;
    /**
     * onCreate fills keys "0" to "4", and the tab touch handler adds entries keyed by a tab
     * activity's name.
     */
    private HashMap<String, String> titles = new HashMap<>();
    /**
     * Both icon arrays are indexed by tab position, so their order must match the addTab order in
     * setupTabs.
     */
    private int[] tabUnSelectedStates = {R.drawable.tabbar_library, R.drawable.tabbar_justin, R.drawable.tabbar_browse,
            R.drawable.tabbar_search, R.drawable.tabbar_community};
    private int[] tabSelectedStates = {R.drawable.tabbar_library_on, R.drawable.tabbar_justin_on,
            R.drawable.tabbar_browse_on, R.drawable.tabbar_search_on, R.drawable.tabbar_community_on};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fanfic);
        // Keeps this activity in a static field for other code that needs a Context.
        Constants.APP_CONTEXT = this;
        // Must exist before initViewHolder, since createNewTab puts a stack into it for each tab.
        mStacks = new HashMap<String, Stack<Fragment>>();
        viewHolder = new ViewHolder();
        viewHolder.initViewHolder(findViewById(R.id.ll_fanfic_root));
        titles.put("0", "Library");
        titles.put("1", "Just In");
        titles.put("2", "Category");
        titles.put("3", "Search");
        titles.put("4", "Community Categories");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // color the status bar
            Window window = getWindow();
            // The flag lets the window paint the system bar background, which setStatusBarColor
            // needs in order to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_secondary));
        }
        // Saving app version shared preferences
        new PreferenceUtils().saveApplicationVersion(FanFicActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fan_fic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabChanged(String tag) {
        Log.i("Tag ", tag);
        // Stored before updateTab so later touches are compared with the newly selected tab's tag.
        lastSelectedTabTag = tag;
        updateTab();

    }

    @Override
    public void onClick(View v) {
        Log.i("Tabwidget", "Tabwidget clicked");
    }

    /**
     * Adds or overwrites the title under key; a repeated key keeps only the newest value.
     */
    public void updateFragmentTitle(String key, String value) {
        titles.put(key, value);
    }

    public void setbackButtonListener(View.OnClickListener listener) {
        // Does nothing if the layout has no back arrow.
        if (viewHolder.ivBack != null)
            viewHolder.ivBack.setOnClickListener(listener);
    }

    public void setSettingButtonListener(View.OnClickListener listener){
        // Leaves the settings icon with only the given handler; passing null leaves it with none.
        viewHolder.ivSettings.setOnClickListener(null);
        viewHolder.ivSettings.setOnClickListener(listener);
    }

    public void toggleTabbar(){
    }


    private void setupTabs(TabHost tabHost, TabWidget tabWidget) {
        // setup() runs before any addTab, as a TabHost found with findViewById needs.
        tabHost.setup();
        // Tabs are added at indexes 0 to 4 in the same order as the icon arrays, each starting
        // with its plain icon.
        tabHost.addTab(createNewTab(tabHost, tabWidget, "Library",
                tabUnSelectedStates[0], R.id.fml_library));
        tabHost.addTab(createNewTab(tabHost, tabWidget, "Just In",
                tabUnSelectedStates[1], R.id.fml_justin));
        tabHost.addTab(createNewTab(tabHost, tabWidget, "Browse",
                tabUnSelectedStates[2], R.id.fml_browse));
        tabHost.addTab(createNewTab(tabHost, tabWidget, "Search",
                tabUnSelectedStates[3], R.id.fml_search));
        tabHost.addTab(createNewTab(tabHost, tabWidget, "Communities",
                tabUnSelectedStates[4], R.id.fml_communities));
    }

    /**
     * Builds one tab. It inflates the indicator with the title and plain icon, picks the tag and
     * child activity from tabContentId, and hooks the re-tap handler. The tag can differ from the
     * title: the title "Browse" gets the tag "Category".
     */
    private TabHost.TabSpec createNewTab(TabHost tabHost, View tabs, String tabTitle,
                                         int tabDrawableResourceId, int tabContentId) {
        // Inflated with the tab widget as parent for layout params but not attached; setIndicator
        // hands it to the TabHost.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.layout_tab,
                (ViewGroup) tabHost.findViewById(android.R.id.tabs), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.tv_tabtitle);
        title.setText(tabTitle);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.iv_tabicon);
        icon.setImageResource(tabDrawableResourceId);
        TabHost.TabSpec tabSpec = null;
        String tag = "";
        if (tabContentId == R.id.fml_library) {
            tag = "Library";
            tabSpec = tabHost.newTabSpec("Library");
            tabSpec.setContent(new Intent(this, LibraryActivity.class));
        } else if (tabContentId == R.id.fml_justin) {
            tag = "Just In";
            tabSpec = tabHost.newTabSpec("Just In");
            tabSpec.setContent(new Intent(this, JustinActivity.class));
        } else if (tabContentId == R.id.fml_browse) {
            tag = "Category";
            tabSpec = tabHost.newTabSpec("Category");
            tabSpec.setContent(new Intent(this, BrowseActivity.class));
        } else if (tabContentId == R.id.fml_search) {
            tag = "Search";
            tabSpec = tabHost.newTabSpec("Search");
            tabSpec.setContent(new Intent(this, SearchActivity.class));
        } else if (tabContentId == R.id.fml_communities) {
            tag = "Community Categories";
            tabSpec = tabHost.newTabSpec("Community Categories");
            tabSpec.setContent(new Intent(this, CommunitiesActivity.class));
        }

        // The touch handler reads this tag back to tell which tab was touched.
        tabIndicator.setTag(tag);
        // Tapping the already selected tab pops its fragments back to the root
        tabIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String tag = v.getTag().toString();
                if (tag.equalsIgnoreCase(lastSelectedTabTag)) {
                    // getCurrentActivity gives the current tab's child activity, which is cast to
                    // FragmentActivity here.
                    FragmentActivity act = (FragmentActivity) getCurrentActivity();
                    FragmentManager fm = act.getSupportFragmentManager();
                    int count = fm.getBackStackEntryCount();
                    // Pops count minus one entries, leaving the root: with 4 entries, i runs 4, 3,
                    // 2, so three pops happen; with 0 or 1 entries none happen.
                    for (int i = count; i > 1; i--) {
                        fm.popBackStack();
                    }
                    // Stores the tab's tag as the title under the child activity's name.
                    updateFragmentTitle(((AbstractActivity) act).name, tag);
                }
                // Returning false leaves the touch unconsumed, so the tab still handles it as a
                // normal press.
                return false;
            }
        });
        tabSpec.setIndicator(tabIndicator);
        // Keyed by tabTitle, so adding the same title twice would replace its stack.
        mStacks.put(tabTitle, new Stack<Fragment>());
        return tabSpec;

    }

    public void hideBackButton() {
        // Does nothing if the layout has no back arrow.
        if (viewHolder.ivBack != null)
            viewHolder.ivBack.setVisibility(View.GONE);
    }

    public void showBackButton() {
        // Does nothing if the layout has no back arrow.
        if (viewHolder.ivBack != null)
            viewHolder.ivBack.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the icon at lastSelectedTabIndex, lights the current tab's icon, then stores the
     * current index. The plain icon is set first, so when both indexes match (on the first call
     * both are 0) the selected drawable wins.
     */
    private void updateTab() {
        int selectedTabIndex = viewHolder.tabHost.getCurrentTab();
        View lastSelectedTab = viewHolder.tabHost.getTabWidget().getChildTabViewAt(lastSelectedTabIndex);
        View selectedTab = viewHolder.tabHost.getTabWidget().getChildTabViewAt(viewHolder.tabHost.getCurrentTab());
        ImageView lastImage = (ImageView) lastSelectedTab.findViewById(R.id.iv_tabicon);
        lastImage.setImageResource(tabUnSelectedStates[lastSelectedTabIndex]);
        ImageView image = (ImageView) selectedTab.findViewById(R.id.iv_tabicon);
        image.setImageResource(tabSelectedStates[selectedTabIndex]);
        lastSelectedTabIndex = selectedTabIndex;
    }


    /**
     * Does not call super, so the back key does not finish this activity or do anything else here.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy handle fonts for the views inflated in this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
