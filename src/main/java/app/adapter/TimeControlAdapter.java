/*
 * Shows the time-limit choices as centred text rows and marks the chosen one with accent colours.
 * setOptions replaces the choices and the mark and then redraws the list. setSelectedIndex only
 * moves the mark.
 */
package app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tellalia.txb.erge.setting.R;

/** The play-time limit options, the chosen one marked. */
public class TimeControlAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Empty until setOptions is called, so the list shows no rows before then.
     */
    private String[] options = new String[0];
    /**
     * An index outside the options, such as -1, marks no row.
     */
    private int selectedIndex;

    public TimeControlAdapter(Context context) {
        this.context = context;
    }

    public void setOptions(String[] options, int selectedIndex) {
        this.options = options;
        this.selectedIndex = selectedIndex;
        // Makes the list ask for its rows again so the new options and mark are shown.
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        // Does not notify the list, so rows already on screen keep their colours until they are
        // drawn again or the caller notifies.
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public String getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter makes is a plain TextView.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, 16 above and below.
        view.setPadding(0, 16, 0, 16);
        view.setText(options[position]);
        boolean selected = position == selectedIndex;
        // Colours are set on every call because a recycled row may still carry the marked colours
        // from another position.
        view.setTextColor(ContextCompat.getColor(context, selected ? R.color.account_white : R.color.account_text));
        view.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.account_accent : R.color.account_light));
        return view;
    }
}
