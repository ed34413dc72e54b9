/*
 * Shows the settings screen. It reads the app's version name from the package manager, renders a
 * privacy notice from HTML with a tappable link, and offers a check-update entry that opens the
 * app's store listing when some installed app can handle it. The toolbar serves as the action bar,
 * and its home button navigates up to the parent screen.
 */
package braravo.bassbooster.equalizer.subwooferbass.activity;

import androidx.core.app.NavUtils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import braravo.bassbooster.equalizer.subwooferbass.R;

import java.util.List;

/**
 * versionName stays null if the package lookup fails, and in that case the version label keeps
 * whatever text the layout gave it.
 */
public class SettingPage extends AppCompatActivity implements View.OnClickListener {
    public TextView versionView;
    public String versionName;
    public TextView hyperlinkView;
    public TextView checkUpdateView;

    // Allows you to display formatted HTML text
    @SuppressWarnings("deprecation")
    public Spanned fromHtmlCompat(String text) {
        // API 24 and up take a mode flag, and LEGACY mode parses the markup the same way as the
        // older one-argument call used below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.check_update:
                // The market scheme opens the store listing for this app's own package name, so
                // the target follows whatever package is installed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
                PackageManager packageManager = this.getPackageManager();
                // Resolving first keeps startActivity from throwing ActivityNotFoundException when
                // no store app is installed; in that case the tap does nothing.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities.size() > 0) {
                    this.startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_page);

        //initialise the tool bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // getSupportActionBar at the end of onCreate returns this toolbar only because it is
        // registered here first.
        setSupportActionBar(toolbar);

        //initialised the view in the setting page
        versionView = findViewById(R.id.versionNo);
        checkUpdateView = findViewById(R.id.check_update);
        checkUpdateView.setOnClickListener(this);

        //fetching the version no
        PackageInfo pInfo = null;
        try {
            // Flags 0 asks for basic package info only; versionName is the user-facing string, not
            // the numeric version code.
            pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //showing the version no
        if (versionName != null) {
            // The label is the version_no string resource followed directly by the version name,
            // with no separator added here.
            versionView.setText(getResources().getString(R.string.version_no) + versionName);
        }

        hyperlinkView = findViewById(R.id.hyperlink);
        hyperlinkView.setClickable(true);
        // LinkMovementMethod makes the anchor in the HTML respond to taps; without it, the link
        // would only be styled text.
        hyperlinkView.setMovementMethod(LinkMovementMethod.getInstance());
        String link="Protecting your privacy is important\n" +
                "        to us so we has developed this Privacy Policy to help you\n" +
                "        understand how we collect, use and protect the information. \n" +
                "        We may ask you for permission regarding camera, microphone,\n" +
                "        accounts, contacts, or phone for seamless use of our application.\n" +
                "        We never share your personal data to any public domain. You can deny\n" +
                "        the permission while staring the application. You can use our application\n" +
                "        completely offline without any issue. We always believe to provide best service for our users.\n" +
                "Please <a href='https://apps.example/Privacy-Policy.php'>visit for more information on privacy policy</a> .";
        // HTML parsing collapses the newlines and indentation in the string literal into single
        // spaces, so only the anchor markup shapes the result.
        hyperlinkView.setText(fromHtmlCompat(link));

        //for app bar functionality
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.setting));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // navigate up on home press
        if (id == android.R.id.home) {
            // Finishes this screen and brings the parent activity declared for it to the front;
            // NavUtils needs that parent declaration to find its target.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
