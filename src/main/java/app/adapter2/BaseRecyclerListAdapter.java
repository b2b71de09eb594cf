/*
 * Serves one item list to both a RecyclerView and a ListView. Subclasses implement initViewHolder
 * to find sub-views once per holder and bindItem to fill them; both paths go through
 * inflateViewHolder and bindViewHolder. Because getItemViewType returns the position, each row has
 * its own view type, which lets subclasses treat position 0 as a header with its own layout. List
 * changes reach RecyclerView observers through notifyDataSetChanged and ListView observers through
 * the private DataSetObservable. The class also sizes and loads images with Glide and clears them
 * when rows are recycled.
 */
package app.adapter2;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendevio.erge.AppConstants;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;

import java.util.List;

public abstract class BaseRecyclerListAdapter<T> extends RecyclerView.Adapter implements ListAdapter, ItemListSource {
	/**
	 * When true, getView hands each row to getItemView instead of inflating layoutRes.
	 */
	protected boolean useCustomView = false;
	protected List<T> items;
	protected  int layoutRes;
	protected Context context;
	private  int spanCount = 0;
	/**
	 * Layout used only for the row with view type 0; 0 means there is none.
	 */
	private int altLayoutRes = 0;

	private final DataSetObservable dataObservable = new DataSetObservable();
	/**
	 * Target size for loadSizedImage; both values stay -1 until measureImage runs.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;

	public BaseRecyclerListAdapter(List<T> items, int layoutRes) {
		this.items = items;
		this.layoutRes = layoutRes;
	}
	
	@Override
	public void updateItems(List items) {
		replaceItems(items);
	}
	
	/**
	 * Notifies only RecyclerView observers, so a ListView fed by this adapter needs updateItems to
	 * hear about the change.
	 */
	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		int layout = layoutRes;
		// viewType equals the position, so only row 0 can take the alternate layout.
		if (viewType == 0 && altLayoutRes != 0) {
			layout = altLayoutRes;
		}
		View itemView = inflater.inflate(layout, parent, false);
		ItemViewHolder viewHolder = new ItemViewHolder(itemView, viewType);
		// Sub-view lookup runs once, right after inflation, so bindItem can rely on the holder's
		// fields being set.
		initViewHolder(viewHolder, viewType);
		return viewHolder;
	}

	protected abstract void initViewHolder(ItemViewHolder viewHolder, int viewType);

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ItemViewHolder) holder, position);
	}
	
	public void bindViewHolder(ItemViewHolder holder, int position) {
		bindItem(holder, position);
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	private void replaceItems(List items) {
		this.items = items;
		this.notifyDataSetChanged();
		notifyDataChanged();
	}

	protected abstract void bindItem(ItemViewHolder viewHolder, int position);

	@Override
	public int getItemViewType(int position) {
		// Each position gets a unique type, so RecyclerView reuses a holder only for the same row,
		// and initViewHolder receives the position as viewType.
		return position;
	}

	public void setSpanCount(int spanCount) {
		this.spanCount = spanCount;
	}
	public void setAltLayoutRes(int altLayoutRes) {
		this.altLayoutRes = altLayoutRes;
	}
	public boolean hasAltLayout() {
		return altLayoutRes != 0;
	}
	// listview adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A layoutRes of 0, or useCustomView set to true, leaves row creation to the subclass's
		// getItemView.
		if (layoutRes != 0) {
			if (useCustomView) {
				return this.getItemView(position, convertView, parent);
			} else {
				ItemViewHolder viewHolder;
				// The tagged holder was built for the row that first inflated it, so, as in
				// getItemViewType, it is reused only for that same position.
				if (convertView != null && ((ItemViewHolder) convertView.getTag()).viewType == position) {
					viewHolder = (ItemViewHolder) convertView.getTag();
				} else {
					viewHolder = inflateViewHolder(parent, position);
					convertView = viewHolder.itemView;
					convertView.setTag(viewHolder);
				}
				bindViewHolder(viewHolder, position);
				return convertView;
			}
		} else {
			return this.getItemView(position, convertView, parent);
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataObservable.unregisterObserver(observer);
	}

	public void notifyDataChanged() {
		dataObservable.notifyChanged();
	}

	public void invalidateData() {
		dataObservable.notifyInvalidated();
	}
	
	public void measureImage(int boundWidth , int boundHeight, int imageWidth, int imageHeight) {
		// Channel id 13 keeps the full bound; any other channel uses 70% of it for images narrower
		// than the bound.
		float scale = Integer.parseInt(AppConstants.CHANNEL_ID) == 13 ? 1f : 0.7f;
		Point size = computeScaledSize(boundWidth, boundHeight, imageWidth, imageHeight, scale);
		this.imageWidth = size.x;
		this.imageHeight = size.y;
	}
	
	/**
	 * Images wider than the bound ignore scale and normally get 80% of the bound, so a 930x256
	 * bound gives 744x204. On a special channel, half the image size is used if that is wider than
	 * 60% of the bound width: image 1200x600 with bound 930 gives 600x300; otherwise the result is
	 * 60% of the bound. Narrower images keep their own size when below bound times scale: at bound
	 * 400x300 and scale 0.7, a 200x150 image stays 200x150, while a 300-wide image becomes
	 * 280x210.
	 */
	public Point computeScaledSize(int boundWidth , int boundHeight, int imageWidth, int imageHeight, float scale) {

		int mWidth;
		int mHeight;
		// 实际图片大于绑定边界
		if (imageWidth > boundWidth) {

			if (TxbappApplication.getInstance().isSpecialChannel) {
				mWidth = (int) (imageWidth * 0.5);
				if (mWidth > (int) (boundWidth * 0.6)) {
					mHeight = (int) (imageHeight * 0.5);
				} else {
					mWidth = (int) (boundWidth * 0.6);
					mHeight = (int) (boundHeight * 0.6);
				}
			} else {
				mWidth = (int) (boundWidth * 0.8);
				mHeight = (int) (boundHeight * 0.8);
			}

		} else {
			// 小于边界
			mWidth = (int) (boundWidth * scale);
			
			if (imageWidth < mWidth) {
				// 小于边界，直接显示
				mWidth = imageWidth;
				mHeight = imageHeight;
			} else {
				// 大于边界
				mHeight = (int) (boundHeight * scale);
			}

		}
		
		return new Point(mWidth, mHeight);
	}
	
	
	public void loadImage(ImageView imageView, String url, int width, int height, int defaultType) {
		try {
			// A defaultType of -1 loads the image with no placeholder.
			if (defaultType == -1) {
				// 不考虑默认图片
				Glide.with(context)
				.load(url)
				.override(width, height)
				.centerCrop()
				.into(imageView);
			} else {
				int defId = defaultType;
				// A value of 0 picks a default by shape: square targets get the audio default and
				// others the video default. Any other value is used directly as the placeholder
				// resource.
				if (defId == 0) {
					if (width == height) {
						defId = R.mipmap.audio_default;
					} else {
						defId = R.mipmap.video_default;
					}
				}
				
				Glide.with(context)
				.load(url)
				.placeholder(defId)
				.override(width, height)
				.centerCrop()
				.into(imageView);
			}
			
		} catch (Exception e) {
			// Exceptions from building the request are printed and swallowed, so callers never see
			// them.
			e.printStackTrace();
		}
	}
	
	public void loadImageDefault(ImageView imageView, String url, int width, int height) {
		loadImage(imageView, url, width, height, 0);
	}
	
	public void loadSizedImage(ImageView imageView, String url) {
		// Uses the size stored by measureImage, so measureImage should run before rows bind.
		loadImageDefault(imageView, url, this.imageWidth, this.imageHeight);
	}
	
	public void recycleImages(ItemViewHolder viewHolder) {
		if (viewHolder.imageView != null) {
			Glide.with(context).clear(viewHolder.imageView);
			viewHolder.imageView.setImageDrawable(null);
		}
		
		// The home header row holds more images: the first child of each imageContainer child, and
		// hotLayout children 0 and 2, which are the views setupPositions fills.
		if (layoutRes == R.layout.item_recylerview_home) {
			if (viewHolder.viewType == 0) {
				if (viewHolder.imageContainer != null) {
					for(int i = 0;i < viewHolder.imageContainer.getChildCount();i++){
						RelativeLayout relativeLayout = (RelativeLayout) viewHolder.imageContainer.getChildAt(i);
						ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
						if (imageView != null) {
							Glide.with(context).clear(imageView);
							imageView.setImageDrawable(null);
						}
					}
				}
				
				if (viewHolder.hotLayout != null) {
					ImageView imageView = (ImageView) viewHolder.hotLayout.getChildAt(0);
					if (imageView != null) {
						Glide.with(context).clear(imageView);
						imageView.setImageDrawable(null);
					}
					
					imageView = (ImageView) viewHolder.hotLayout.getChildAt(2);
					if (imageView != null) {
						Glide.with(context).clear(imageView);
						imageView.setImageDrawable(null);
					}
				}
			}
		}
	}
	

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	/**
	 * Hooks a subclass implements for click handling and per-row layout tweaks. HomeAdapter calls
	 * bindClickListener from initViewHolder and onItemLayout at the end of bindItem.
	 */
	public interface ItemClickListener {
		void bindClickListener(ItemViewHolder holder, int position,
				View.OnClickListener clickListener);

		void onItemClick(View v, int position);
		void onItemLayout(ItemViewHolder holder, int position, int highlightPosition);
	}
}
