package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The rows of the preset popup: one name each, in a layout whose root is a TextView.
 */
public class PresetListAdapter extends ArrayAdapter<String> {
    public PresetListAdapter(Context context, int layout, ArrayList<String> names) {
        super(context, layout, names);
    }
}
