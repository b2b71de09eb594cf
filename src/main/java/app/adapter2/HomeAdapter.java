/*
 * Drives three layouts chosen by layoutRes: the home screen, the baby watch and listen album
 * grids, and the play watch video list. On the home layout, row 0 is a header whose HeaderData
 * fills a recommend ListView and a set of position images. Every later row is a Category with a
 * cycling title background and a nested RecyclerView that is left to onCategoryLoaded. Each image
 * loads through Glide or xUtils depending on the application's useGlide flag, and recycled holders
 * have their images cleared. Clicks, category content and per-row tweaks go to hook methods that
 * are empty or minimal here.
 */
package app.adapter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.model.VideoItem;
import com.tellalia.txb.erge.model.home.Album;
import com.tellalia.txb.erge.model.home.Category;
import com.tellalia.txb.erge.model.home.HeaderData;
import com.tellalia.txb.erge.model.home.PositionInfo;
import com.tellalia.txb.erge.model.home.Recommend;
import com.tellalia.txb.erge.model.home.RecommendItem;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.view.activity.PlayVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomeAdapter<T> extends BaseRecyclerListAdapter implements BaseRecyclerListAdapter.ItemClickListener {
    /**
     * xUtils options for item images; null until setItemOptions is called, and read only when
     * useGlide is off.
     */
    protected ImageOptions itemOptions;
    private RecyclerView recyclerView;
    protected ImageOptions titleOptions;
    private int layoutFlag = 0;
    private List<Integer> titleBackgrounds;
    /**
     * Built lazily on the first header bind without Glide, at 425x380 with center crop.
     */
    protected ImageOptions positionOptions;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((ItemViewHolder) holder);
    }

    public HomeAdapter(Context context, List<T> list, int layoutRes) {
        super(list, layoutRes);
        this.items = list;
        this.context = context;
        this.layoutRes = layoutRes;
        if (layoutRes == R.layout.item_recylerview_home) {
            // Only the home layout gets title backgrounds; other layouts never read titleBackgrounds,
            // so it stays null there.
            this.titleBackgrounds = new ArrayList();
            // Five entries with title_01 repeated, so bindItem's position % 5 gives title_02 for
            // row 1, title_04 for row 3, and title_01 for both row 4 and row 5.
            this.titleBackgrounds.add(R.mipmap.title_01);
            this.titleBackgrounds.add(R.mipmap.title_02);
            this.titleBackgrounds.add(R.mipmap.title_03);
            this.titleBackgrounds.add(R.mipmap.title_04);
            this.titleBackgrounds.add(R.mipmap.title_01);
        }
    }

    /**
     * Row of the play watch list whose referView is shown; 0 by default.
     */
    private int highlightPosition = 0;

    public HomeAdapter(Context context, List<T> list, int layoutRes, int highlightPosition) {
        this(context, list, layoutRes);
        this.highlightPosition = highlightPosition;
    }


    @Override
    protected void initViewHolder(final ItemViewHolder viewHolder, final int position) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, position);
            }
        };

        if (layoutRes == R.layout.item_recylerview_home) {
            // Header row: the play button and every child of hotLayout and imageContainer share
            // one listener; onItemClick tells them apart by the view passed in.
            if (position == 0) {
                viewHolder.titleText = viewHolder.itemView.findViewById(R.id.id_play_btn);
                viewHolder.listView = viewHolder.itemView.findViewById(R.id.id_listview);
                viewHolder.hotLayout = viewHolder.itemView.findViewById(R.id.id_hot_layout);
                viewHolder.imageContainer = viewHolder.itemView.findViewById(R.id.id_image_lyaout);
                viewHolder.titleText.setOnClickListener(onClickListener);
                for (int i = 0; i < viewHolder.hotLayout.getChildCount(); i++) {
                    viewHolder.hotLayout.getChildAt(i).setOnClickListener(onClickListener);
                }
                for (int i = 0; i < viewHolder.imageContainer.getChildCount(); i++) {
                    viewHolder.imageContainer.getChildAt(i).setOnClickListener(onClickListener);
                }
            } else {
                viewHolder.recyclerView = viewHolder.itemView.findViewById(R.id.id_item_recyclerview);
                viewHolder.titleLayout = viewHolder.itemView.findViewById(R.id.id_title_layout);
                viewHolder.referView = viewHolder.itemView.findViewById(R.id.id_refer);
            }
        } else if (layoutRes == R.layout.item_recyclerview_baby_watch || layoutRes == R.layout.item_recyclerview_baby_listen) {
            if (position == 0 && hasAltLayout()) {
                // With an alternate layout, row 0 holds the latest and hot buttons, and both share
                // the row's listener.
                viewHolder.itemView.findViewById(R.id.id_latest).setOnClickListener(onClickListener);
                viewHolder.itemView.findViewById(R.id.id_hot).setOnClickListener(onClickListener);
            } else {
                viewHolder.titleText = viewHolder.itemView.findViewById(R.id.id_item_text);
                viewHolder.imageView = viewHolder.itemView.findViewById(R.id.id_item_image);
                viewHolder.itemView.setOnClickListener(onClickListener);
            }
        } else if (layoutRes == R.layout.item_recyclerview_play_watch) {
            viewHolder.titleText = viewHolder.itemView.findViewById(R.id.id_item_text);
            viewHolder.imageView = viewHolder.itemView.findViewById(R.id.id_item_image);
            viewHolder.referView = viewHolder.itemView.findViewById(R.id.id_refer);
            viewHolder.itemView.setOnClickListener(onClickListener);
        }
        // The subclass hook runs after the views are found and the shared listener exists, so it
        // can attach that listener to more views.
        bindClickListener(viewHolder, position, onClickListener);
        // In every layout that has a title, it is forced to a single line ending in an ellipsis.
        if (viewHolder.titleText != null) {
            viewHolder.titleText.setEllipsize(TextUtils.TruncateAt.END);
            viewHolder.titleText.setMarqueeRepeatLimit(-1);
            viewHolder.titleText.setSingleLine(true);
            viewHolder.titleText.setSelected(true);
            viewHolder.titleText.setFocusable(true);
            viewHolder.titleText.setFocusableInTouchMode(true);
        }
    }

    @Override
    protected void bindItem(ItemViewHolder viewHolder, int position) {
        if (layoutRes == R.layout.item_recylerview_home) {
            if (position == 0) {
                // Row 0 of the home list must hold a HeaderData and every later row a Category, or
                // the cast fails.
                HeaderData headerData = (HeaderData) items.get(position);
                setupRecommend(viewHolder.listView, headerData.recommend);
                setupPositions(viewHolder, headerData.position);
            } else {
                Category category = (Category) items.get(position);
                viewHolder.titleLayout.setBackgroundResource(titleBackgrounds.get(position % titleBackgrounds.size()));
                ((TextView) viewHolder.titleLayout.getChildAt(0)).setText(category.getAlias_name());
                // The nested RecyclerView is not filled here; onCategoryLoaded is responsible for
                // it.
                onCategoryLoaded(position, viewHolder.recyclerView, category.getItems());
            }
        } else if (layoutRes == R.layout.item_recyclerview_baby_watch ||
                layoutRes == R.layout.item_recyclerview_baby_listen) {
            // Row 0 is the header only when an alternate layout is set; otherwise it is an album.
            if (position != 0 || !hasAltLayout()) {
                Album album = (Album) items.get(position);
                if (TxbappApplication.getInstance().useGlide) {
                    // The Glide path takes its size from measureImage; the xUtils path relies on
                    // itemOptions.
                    loadSizedImage(viewHolder.imageView, album.getImage());
                } else {
                    x.image().bind(viewHolder.imageView, album.getImage(), itemOptions);
                }
                viewHolder.titleText.setText(album.getName());
            }
        } else if (layoutRes == R.layout.item_recyclerview_play_watch) {
            VideoItem item = (VideoItem) items.get(position);
            if (TxbappApplication.getInstance().useGlide) {
                loadSizedImage(viewHolder.imageView, item.getImage());
            } else {
                x.image().bind(viewHolder.imageView, item.getImage(), itemOptions);
            }
            viewHolder.titleText.setText(item.getName());
            // The marker shows only on the highlighted row; after setHighlightPosition it moves
            // only when rows are bound again.
            viewHolder.referView.setVisibility(position == highlightPosition ? View.VISIBLE : View.GONE);
        }
        // Runs last for every layout, after the row is filled.
        onItemLayout(viewHolder, position, highlightPosition);
    }

    /**
     * Maps header image slots to position entries. Container child 2 shows entry 4 and every other
     * child shows the entry at its own index, while the hot layout uses the third-to-last and
     * second-to-last entries. The size check only skips an empty list; a container with three
     * children, for example, needs at least five entries.
     */
    private void setupPositions(ItemViewHolder viewHolder, List<PositionInfo> positions) {
        if (positions.size() > 0) {
            for (int i = 0; i < viewHolder.imageContainer.getChildCount(); i++) {
                RelativeLayout relativeLayout = (RelativeLayout) viewHolder.imageContainer.getChildAt(i);
                ImageView imageView = (ImageView) relativeLayout.getChildAt(0);

                if (i == 2) {

                    // Banner options are created once and kept for later binds.
                    if (bannerOptions == null) {
                        bannerOptions = new ImageOptions.Builder().setSize(662, 182).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                    }

                    if (TxbappApplication.getInstance().useGlide) {
                        // The slot's declared layout size is scaled against a 930x256 bound at
                        // 0.7. On a non-special channel a 1000-wide slot exceeds the bound and
                        // gets 744x204, then loads with no placeholder.
                        Point point = computeScaledSize(930, 256, relativeLayout.getLayoutParams().width, relativeLayout.getLayoutParams().height, 0.7F);
                        loadImage(imageView, positions.get(i + 2).getImage(), point.x, point.y, -1);
                    } else {
                        x.image().bind(imageView, positions.get(i + 2).getImage(), bannerOptions);
                    }

                } else {
                    if (TxbappApplication.getInstance().useGlide) {
                        loadSizedImage(imageView, positions.get(i).getImage());
                    } else {
                        x.image().bind(imageView, positions.get(i).getImage(), itemOptions);
                    }
                }

                TextView textView = (TextView) relativeLayout.getChildAt(2);
                // The label uses the same index mapping as the image.
                textView.setText(positions.get(i == 2 ? i + 2 : i).getName());
            }
            if (positionOptions == null) {
                positionOptions = new ImageOptions.Builder().setSize(425, 380).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
            }

            if (TxbappApplication.getInstance().useGlide) {
                // With Glide, only hotLayout child 2 is loaded, from the second-to-last entry;
                // child 0 is loaded only on the xUtils path.
                ImageView imageView = (ImageView) viewHolder.hotLayout.getChildAt(2);
                // Bound 567x507 at scale 0.7, with the view's layout size used as the image size.
                Point point = computeScaledSize(567, 507, imageView.getLayoutParams().width, imageView.getLayoutParams().height, 0.7F);
                loadImage(imageView, positions.get(positions.size() - 2).getImage(), point.x, point.y, -1);
            } else {
                x.image().bind((ImageView) viewHolder.hotLayout.getChildAt(0), positions.get(positions.size() - 3).getImage());
                // Only this hot image gets the cache-deleting callback.
                x.image().bind((ImageView) viewHolder.hotLayout.getChildAt(2), positions.get(positions.size() - 2).getImage(), positionOptions, this.createImageCallback(positions.get(positions.size() - 2).getImage()));
            }
        }
    }

    protected ImageOptions bannerOptions;

    public void setItemOptions(ImageOptions itemOptions) {
        this.itemOptions = itemOptions;
    }

    public void setTitleOptions(ImageOptions titleOptions) {
        this.titleOptions = titleOptions;
    }

    private void setupRecommend(final ListView listView, final Recommend recommend) {
        // A header without a recommend block leaves the list view untouched.
        if (recommend == null) {
            return;
        }
        final List<RecommendItem> recommendItems = recommend.getItems();

        final RecommendAdapter adapter = new RecommendAdapter<>(context, recommendItems, R.layout.item_listview_home);

        // Below API 20 the adapter is attached after layout, so the list's measured width can be
        // passed to setItemWidth. On newer versions itemWidth stays 0 and rows keep their layout
        // width.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            listView.post(new Runnable() {

                @Override
                public void run() {
                    adapter.setItemWidth(listView.getWidth());
                    listView.setAdapter(adapter);
                }
            });
        } else {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, PlayVideoActivity.class);
                // A click opens PlayVideoActivity on the recommend's album, starting at the
                // clicked item's video.
                intent.putExtra("album_id", recommend.getAlbum_id());
                intent.putExtra("album_name", recommend.getName());
                intent.putExtra("currentVid", recommendItems.get(position).getVideo_id());
                context.startActivity(intent);
            }
        });

    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Hook for subclasses to fill a category row's nested RecyclerView; it does nothing here.
     */
    public void onCategoryLoaded(int position, RecyclerView recyclerView, List<Album> items) {
    }

    @Override
    public void bindClickListener(ItemViewHolder holder, final int position, final View.OnClickListener clickListener) {

    }

    @Override
    public void onItemLayout(ItemViewHolder viewHolder, int position, int highlightPosition) {

    }

    public void setHighlightPosition(int position) {
        // Only stores the row; the adapter is not notified.
        highlightPosition = position;
    }


    @Override
    public void onItemClick(View v, int position) {
        SoundPoolUtil.getInstance().playSoundEffect(context);
    }

    /**
     * On API 19 and below, deletes the cached file of the url once loading has finished.
     */
    protected Callback.CacheCallback<Drawable> createImageCallback(final String url) {
        return new Callback.CacheCallback<Drawable>() {
            @Override
            public boolean onCache(Drawable drawable) {
                return false;
            }

            @Override
            public void onSuccess(Drawable drawable) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
                // KITKAT is API 19, so newer versions keep the cached file.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    return;
                }
                // Looks up the file for the same url and deletes it, whether it is served from
                // cache or freshly loaded.
                x.image().loadFile(url, null, new Callback.CacheCallback<File>() {

                    @Override
                    public boolean onCache(File result) {
                        if (result.exists()) {
                            result.delete();
                        }
                        return false;
                    }

                    @Override
                    public void onSuccess(File result) {
                        if (result.exists()) {
                            result.delete();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
        };
    }

    public void recycleViewHolder(ItemViewHolder viewHolder) {

        // Runs the base recycling first, then clears every image this holder may have loaded.
        super.onViewRecycled(viewHolder);
        recycleImages(viewHolder);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Returns null; getView reaches this only when layoutRes is 0 or useCustomView is set.
        return null;
    }

}
