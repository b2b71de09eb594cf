/*
 * Base for the setting screens' lists in which each row has a name, a value and a note. A subclass
 * supplies only texts(item). getView inflates or reuses a row and writes the three texts into it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellalia.txb.erge.setting.R;

import java.util.List;

/** A list of items, each shown as a row of three texts (layout item_setting_row). */
abstract class RowAdapter<T> extends BaseAdapter {
    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private final Context context;
    /**
     * Held as passed, so getCount and getItem read the caller's list as it is when the list view
     * asks.
     */
    private final List<T> items;

    RowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** The item's three texts: name, value and note. */
    abstract String[] texts(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rewritten, not rebuilt. Inflating with parent but without attaching
        // lets the layout's parameters apply, while the list view adds the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_setting_row, parent, false);
        // texts must return at least three entries, or the lookups below throw
        // ArrayIndexOutOfBoundsException.
        String[] texts = texts(getItem(position));
        ((TextView) view.findViewById(R.id.txt_row_name)).setText(texts[0]);
        ((TextView) view.findViewById(R.id.txt_row_value)).setText(texts[1]);
        ((TextView) view.findViewById(R.id.txt_row_note)).setText(texts[2]);
        return view;
    }
}
