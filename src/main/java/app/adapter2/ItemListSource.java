/*
 * Lets callers build a row view directly and replace the whole item list.
 */
package app.adapter2;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface ItemListSource {

	View getItemView(int position, View convertView, ViewGroup parent);
	void updateItems(List items);
}
