/*
 * Builds MainActivity's pages: position 0 gets a new VirtualiserFragment, every other position a
 * new EqualizerFragment, and the page count is whatever the constructor was given.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.equalizer.EqualizerFragment;
import app.equalizer.VirtualiserFragment;

/**
 * MainActivity's pages: 0 the player (the "Virtualizer" tab), 1 the equalizer.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    public int count;

    public SectionsPagerAdapter(FragmentManager fragmentManager, int count) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed, and the
        // pages beside it stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new VirtualiserFragment();
        }
        return new EqualizerFragment();
    }

    @Override
    public int getCount() {
        return count;
    }
}
