/*
 * Binds song rows from three parallel pieces of data: the adapter's items are track indexes, and
 * each row uses its index to look up a title and an artist in the stored arrays. The Integer
 * itself is never shown.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import braravo.bassbooster.equalizer.subwooferbass.R;

/**
 * The song list: a row for each track index, showing that track's title and artist.
 */
public class SongListAdapter extends ArrayAdapter<Integer> {
    public int layout;
    public String[] titles;
    public String[] artists;

    public SongListAdapter(Context context, int layout, String[] titles, Integer[] indexes, String[] artists) {
        super(context, layout, indexes);
        this.layout = layout;
        this.titles = titles;
        this.artists = artists;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one. Otherwise the stored layout is
        // inflated without being attached, as ListView expects.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // The item, not the list position, indexes both arrays, so every index must be within the
        // length of titles and of artists.
        int index = getItem(position);
        ((TextView) row.findViewById(R.id.song_title)).setText(titles[index]);
        ((TextView) row.findViewById(R.id.song_artist)).setText(artists[index]);
        return row;
    }
}
