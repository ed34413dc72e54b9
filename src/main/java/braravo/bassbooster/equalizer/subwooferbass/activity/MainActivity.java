/*
 * Builds the main screen on top of the splash base class. It hands the ad containers to the
 * inherited loadAdView, then links a two-tab TabLayout to a ViewPager so that each one follows the
 * other.
 */
package braravo.bassbooster.equalizer.subwooferbass.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import braravo.bassbooster.equalizer.subwooferbass.R;
import braravo.bassbooster.equalizer.subwooferbass.splash.BaseSplashActivity;

import com.google.android.material.tabs.TabLayout;

import adapter.SectionsPagerAdapter;

public class MainActivity extends BaseSplashActivity {

    /**
     * Reports RESULT_OK to whatever started this activity for a result, then finishes, instead of
     * using the default back handling.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        LinearLayout adLayout1=findViewById(R.id.adLayout1);
        FrameLayout adMobView1=findViewById(R.id.adMobView1);
        loadAdView(adMobView1,adLayout1);


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);


        // Tab order fixes the page positions: Virtualizer is position 0 and Equalizer is position
        // 1, and the adapter must map those positions to the matching pages.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("Virtualizer");
        tabLayout.addTab(tab);

        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText("Equalizer");
        tabLayout.addTab(tab1);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        // The page count comes from the tabs just added, so it is 2 here; adding a tab above this
        // line also grows the pager.
        SectionsPagerAdapter adapter = new
                SectionsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(adapter);

        // Swipes move the tab indicator, and the selected-tab listener below does the reverse, so
        // taps move the pager.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
