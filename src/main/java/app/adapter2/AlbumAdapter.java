/*
 * Adapts a list of albums for either a RecyclerView or a ListView, loading each cover through
 * xUtils and showing the album name. Cells are set up once per holder in initViewHolder and then
 * filled in bindItem; replaceItems swaps the whole list and notifies both kinds of observers.
 */
package app.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.model.home.Album;

import java.util.List;

import org.xutils.x;

public class AlbumAdapter<T> extends BaseRecyclerListAdapter<T> {
	public AlbumAdapter(Context context, List<T> items) {
		super(items, 0);
		this.items = items;
		this.context = context;
	}
	public AlbumAdapter(Context context, List<T> items, int layoutRes) {
		super(items, layoutRes);
		this.items = items;
		this.context = context;
	}

	@Override
	protected void initViewHolder(ItemViewHolder viewHolder, int viewType) {
		viewHolder.titleText = viewHolder.itemView
				.findViewById(R.id.id_item_text);
		viewHolder.imageView = viewHolder.itemView.findViewById(R.id.id_item_image);
		viewHolder.referView = viewHolder.itemView.findViewById(R.id.id_refer);
		// The list size is read when the holder is created. With more than six items (for example
		// seven), cells get the hot background and a centered, endlessly scrolling single-line
		// title.
		viewHolder.referView.setImageResource(items.size() > 6 ? R.mipmap.hot_bg : R.mipmap.why_bg);
		if (items.size() > 6) {
			viewHolder.titleText.setPadding(0, 0, 0, 0);
			viewHolder.titleText.setGravity(Gravity.CENTER);
			viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			viewHolder.titleText.setMarqueeRepeatLimit(-1);
			viewHolder.titleText.setSingleLine(true);
			// The title must be selected for its marquee to run.
			viewHolder.titleText.setSelected(true);
			viewHolder.titleText.setFocusable(true);
			viewHolder.titleText.setFocusableInTouchMode(true);
		}
	}
	@Override
	protected void bindItem(ItemViewHolder viewHolder, int position) {
		Album album = (Album) items.get(position);
		x.image().bind(viewHolder.imageView, album.getImage());
		viewHolder.titleText.setText(album.getName());
	}
	
	public void replaceItems(List items) {
		this.items = items;
		this.notifyDataSetChanged();
		notifyDataChanged();
	}
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
