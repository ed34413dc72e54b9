/*
 * Two Robolectric tests drive real activities and check what their screens do. The first starts
 * the main screen through TestApp and checks that the tabs and the pager follow each other, that
 * both ad slots are hidden, which intents the link clicks start, and how the back press ends the
 * activity. The second builds the settings page alone and checks its version text, its privacy
 * link, that the update button depends on a store app being present, and that Up is handled.
 * Started intents are read from the activity's shadow, one per click.
 */
package braravo.bassbooster.equalizer.subwooferbass.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.equalizer.EqualizerFragment;
import app.equalizer.TestApp;
import app.equalizer.VirtualiserFragment;
import braravo.bassbooster.equalizer.subwooferbass.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void theMainScreenTurnsPagesWithItsTabsAndHidesTheAdSlot() {
        // A null folder gives an empty music library. TestApp also resets the shared playback
        // settings and idles the main looper, so the fragments are attached before fragment()
        // looks them up.
        TestApp app = new TestApp(null);
        MainActivity main = app.main;
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals("Virtualizer", tabs.getTabAt(0).getText());
        assertEquals("Equalizer", tabs.getTabAt(1).getText());
        // The link is checked both ways: selecting tab 1 must move the pager, and moving the pager
        // back to page 0 must select tab 0.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
        // Two ad containers exist, the activity's own and the equalizer fragment's, and each must
        // be GONE.
        assertEquals(View.GONE, main.findViewById(R.id.adLayout1).getVisibility());
        assertEquals(View.GONE, app.fragment(EqualizerFragment.class).getView().findViewById(R.id.adLayout).getVisibility());

        // getNextStartedActivity removes and returns the oldest started intent, so each check
        // reads the intent from the click just before it.
        ShadowActivity shadow = shadowOf(main);
        app.fragment(VirtualiserFragment.class).getView().findViewById(R.id.llgame).performClick();
        assertEquals(main.getString(R.string.game_link), shadow.getNextStartedActivity().getDataString());
        app.fragment(EqualizerFragment.class).getView().findViewById(R.id.ll_qlbanner).performClick();
        Intent banner = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals(main.getString(R.string.banner_link), banner.getDataString());

        // Back is expected to set RESULT_OK and then finish the activity.
        main.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theSettingsPageShowsItsVersionAndLinksAndGoesUp() {
        SettingPage settings = Robolectric.buildActivity(SettingPage.class).setup().get();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.versionNo)).getText().toString());
        TextView privacy = settings.findViewById(R.id.hyperlink);
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals("https://apps.example/Privacy-Policy.php", links[0].getURL());
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);

        // the store listing opens only when something can open it
        ShadowActivity shadow = shadowOf(settings);
        // No activity is registered yet for the store intent, so this click must start nothing.
        settings.findViewById(R.id.check_update).performClick();
        assertNull(shadow.getNextStartedActivity());
        // The intent data is built from the running package name, so it matches the data that the
        // page builds for itself.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        settings.findViewById(R.id.check_update).performClick();
        assertEquals(store.getData(), shadow.getNextStartedActivity().getData());

        // Up is handled, towards the parent that the manifest names
        assertTrue(shadow.clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(settings));
    }
}
