package braravo.bassbooster.equalizer.subwooferbass.splash;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import braravo.bassbooster.equalizer.subwooferbass.R;

/**
 * Stand-in for the ad network, which this build doesn't have: an ad slot gets no ad and is
 * hidden, and the promo links open their web pages (kept in strings.xml) in whatever can view
 * them.
 */
public class BaseSplashActivity extends AppCompatActivity {

    public void loadAdView(FrameLayout adView, LinearLayout adLayout) {
        adLayout.setVisibility(View.GONE);
    }

    public void openGame() {
        openLink(R.string.game_link);
    }

    public void openBanner() {
        openLink(R.string.banner_link);
    }

    public void openLink(int link) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(link))));
    }
}
