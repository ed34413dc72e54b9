package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import braravo.bassbooster.equalizer.subwooferbass.R;
import braravo.bassbooster.equalizer.subwooferbass.activity.MainActivity;
import braravo.bassbooster.equalizer.subwooferbass.activity.SettingPage;
import braravo.bassbooster.equalizer.subwooferbass.service.MusicServices;

/**
 * The start command (see the README): Robolectric, standing in for Android, starts the launcher
 * activity with the music of the folder named by -Dmusic.dir, taps play, prints what each screen
 * shows and saves it as a PNG under target/: the player tab, the equalizer tab, and the settings
 * page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        String folder = System.getProperty("music.dir", "");
        MusicServices service = Host.install(RuntimeEnvironment.getApplication(),
                folder.isEmpty() ? null : new File(folder));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("Music library loaded by MusicServices: "
                + (service.titles == null ? "none" : Arrays.toString(service.titles)));
        // A tap on play: the first track plays, or the app says that there is no music.
        main.findViewById(R.id.play).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        show(main, "main-virtualizer");
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        show(main, "main-equalizer");
        show(Robolectric.buildActivity(SettingPage.class).setup().get(), "settings");
    }

    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Printed after drawing, which is what finishes a page's scroll.
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root, "");
        System.out.println("saved " + png.getAbsolutePath());
    }

    // Each view on screen with its id, text and state; views that are hidden or off screen are left out.
    public static void print(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception noName) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            line.append(" progress ").append(bar.getProgress()).append('/').append(bar.getMax());
        }
        if (view instanceof ImageView && view.getRotation() != 0) {
            line.append(" turned ").append(view.getRotation());
        }
        if (!view.isEnabled()) {
            line.append(" disabled");
        }
        if (view.isSelected()) {
            line.append(" selected");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
