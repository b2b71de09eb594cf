/*
 * Fills rows of the home header's recommend ListView, putting the item's name and duration into
 * the first two children of the row container. The text grows when the host activity's multiScale
 * is positive, and the container width is forced to itemWidth once it is set. The context must be
 * a HomeActivity for the cast in bindItem.
 */
package app.adapter2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.model.home.RecommendItem;
import com.tellalia.txb.erge.view.activity.HomeActivity;

import java.util.List;

public class RecommendAdapter<T> extends BaseRecyclerListAdapter<T> {
	private int itemWidth;

	public RecommendAdapter(Context context, List<T> items, int layoutRes) {
		super(items, layoutRes);
		this.items = items;
		this.context = context;
		this.layoutRes = layoutRes;
	}
	@Override
	protected void initViewHolder(ItemViewHolder viewHolder, int viewType) {
		viewHolder.imageContainer = viewHolder.itemView.findViewById(R.id.id_item_framelayout);
	}
	@Override
	protected void bindItem(ItemViewHolder viewHolder, int position) {
		RecommendItem item = (RecommendItem) items.get(position);
		
		TextView nameText = (TextView) viewHolder.imageContainer.getChildAt(0);
		TextView durationText = (TextView) viewHolder.imageContainer.getChildAt(1);
		nameText.setText(item.getName());
		durationText.setText(item.getDuration_string());
		
		HomeActivity activity = (HomeActivity) this.context;
		if (activity.multiScale > 0) {
			// The base size is 11sp, so a multiScale of 1.5 gives 16.5sp.
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11 * activity.multiScale);
			durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11 * activity.multiScale);
		}
		
		// A value of 0 means unset and keeps the layout's width; HomeAdapter sets it to the list
		// width only below API 20.
		if (itemWidth != 0) {
			ViewGroup.LayoutParams lp = viewHolder.imageContainer.getLayoutParams();  
			lp.width = itemWidth; 
			viewHolder.imageContainer.setLayoutParams(lp);
		}
	}
	protected void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
