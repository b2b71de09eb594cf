/*
 * Shows one category's video or audio albums in a horizontally scrolling two-row grid, with a
 * header cell at position 0 that holds the category cover, the hot and latest buttons and, for the
 * first audio category, a mini player. setLoading sends the cached album request with this
 * fragment as the callback. onSucess appends the albums to items and sends message 1002 to
 * BabyHandler, which measures the cover size from a reference image, sets up the adapter's image
 * options and only then hands items to the adapter. When scrolling stops near the end,
 * loadNextPage moves the same request to the next page. The MiniPlayerController is created while
 * the header binds, gets EventBus messages between onStart and onStop, and is released in
 * onDestroy.
 */
package app.commonlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ApiConfig;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.home.Album;
import com.tellalia.txb.erge.model.home.Category;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.view.activity.BabyActivity;
import com.tellalia.txb.erge.view.activity.PlayAudioActivity;
import com.tellalia.txb.erge.view.activity.PlayVideoActivity;

import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_baby)
public class BabyFragment extends BaseLoadFragment {

    private Context context;

    private Category category;
    /**
     * Built once by getAlbumRequest and reused for every page; loadNextPage only changes its page
     * number.
     */
    private ApiRequest albumRequest;

    private HomeAdapter adapter;
    /**
     * Written in onScrolled and read in onScrollStateChanged once scrolling goes idle, to decide
     * whether to fetch the next page.
     */
    private int lastVisiblePosition;//最后可见的item

    private static final int PAGE_SIZE = 10;

    /**
     * Starts at 1 and rises in loadNextPage; onFinished lowers it again if the page request is
     * still marked as pending.
     */
    private int page=1;
    private boolean pageLoading;//下一页请求中

    /**
     * Index 0 holds the header placeholder string and albums follow it, so adapter positions match
     * these indices and onItemClick can cast items.get(position) to Album for any position other
     * than 0.
     */
    private List<Object> items = new ArrayList<>();
    private boolean hasMore = true;

    private MiniPlayerController playerController;
    //迷你播放器布局
    private RelativeLayout playerLayout;
    /**
     * Set in BabyHandler from the height of the reference image; coverWidth = coverHeight * 889 /
     * 500, e.g. a height of 250 gives 222250 / 500 = 444 after integer division.
     */
    private int coverHeight;
    private int coverWidth;

    //0:视频, 1:音频
    private int babyType;
    @ViewInject(R.id.id_recyclerview)
    private RecyclerView recyclerView;
    /**
     * Reference images used only for measuring: their height sets coverHeight, referView for video
     * and referListenView for audio.
     */
    @ViewInject(R.id.id_refer)
    private ImageView referView;
    @ViewInject(R.id.id_refer_listen)
    private ImageView referListenView;
    /**
     * Set to null in onDestroy; onSucess checks for null so that results arriving later are
     * dropped.
     */
    private BabyHandler handler;

    /**
     * The "category_id" key carries the whole Category object; babyType is 0 for video, 1 for
     * audio.
     */
    public static BabyFragment newInstance(int babyType, Category category ) {
        BabyFragment fragment = new BabyFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("category_id", category);
        bundle.putInt("babyType", babyType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        handler=new BabyHandler(this);
        // The check keeps a single header entry at index 0 even if onCreate runs again on this
        // instance.
        if(items.size()==0) {
            //头部占位
            items.add("category_id");
        }
        // Both arguments come from newInstance, so the fragment must be created through it.
        category = (Category) getArguments().getSerializable("category_id");
        babyType=getArguments().getInt("babyType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the first request, because the handler message after a
        // response calls into it.
        initRecyclerView();
        setLoading(true);
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // Every call sends the one shared request with this fragment as the callback; the flag is
        // only passed to the base class (true for the first load, false for later pages).
        ApiClient.getInstance().requestGet(context, getAlbumRequest(), this);
    }


    private void initRecyclerView(){

        // Two rows that scroll horizontally; the span lookup below lets the header fill both rows
        // of its column.
        final GridLayoutManager layoutManager = new GridLayoutManager(this.context, 2, GridLayoutManager.HORIZONTAL, false);

        adapter = new HomeAdapter<Object>(this.context,
                new ArrayList(0), babyType==0?R.layout.item_recyclerview_baby_watch: R.layout.item_recyclerview_baby_listen) {
            private Point cover_size;

            @Override
            public void onItemClick(View view, int position) {
                super.onItemClick(view, position);

                BabyActivity activity = (BabyActivity) getActivity();
                // Clicking an album launches the player for that album with request code 133, and
                // VIP video categories also pass the category id; clicks in the header are handled
                // in the else branch.
                if (position != 0) {//0:头部
                    activity.finishTask();
                    Intent intent = new Intent(getContext(), babyType==0?PlayVideoActivity.class: PlayAudioActivity.class);
                    Album album=(Album)items.get(position);
                    intent.putExtra("album_id", album.getAlbum_id());
                    intent.putExtra("album_name", album.getName());
                    intent.putExtra("blur_url",album.getImage());
                    if(babyType==0 && category.getName().contains("VIP")){
                        intent.putExtra("category_id", category.getCategory_id());
                    }
                    startActivityForResult(intent, 133);
                } else {
                    // The mini player gets the first chance at a header click, and if it consumes
                    // the click no activity is started.
                    if(playerController!=null && playerController.onPlayerClick(view)){
                        return;
                    }
                    Intent intent;
                    if(babyType==0){
                        intent = new Intent(context, PlayVideoActivity.class);
                    }else{
                        intent = new Intent(context,PlayAudioActivity.class);
                    }
                    // Only the hot and latest buttons add extras; any other header view still
                    // starts the player activity, but without from_page or category_id.
                    switch (view.getId()) {
                        case R.id.id_hot://最热
                            intent.putExtra("from_page", "hot");
                            intent.putExtra("category_id", category.getCategory_id());
                            intent.putExtra("album_name", "最热" + category.getAlias_name());
                            break;
                        case R.id.id_latest://最新
                            intent.putExtra("from_page", "new");
                            intent.putExtra("category_id", category.getCategory_id());
                            intent.putExtra("album_name", "最新" + category.getAlias_name());
                            break;
                    }
                    startActivityForResult(intent, 133);
                    activity.finishTask();
                }
            }

            @Override
            public void bindClickListener(ItemViewHolder itemViewHolder, int position, View.OnClickListener clickListener) {
                // Header sizes rely on coverHeight, which the handler sets before it gives items
                // to the adapter. E.g. with coverHeight 250 and 10dp = 30px, the cover is 530 high
                // and 530 * 653 / 810 = 427 wide, and each button is 280 high and 280 * 655 / 378
                // = 485 wide.
                if(position==0) {
                    itemViewHolder.imageView = itemViewHolder.itemView.findViewById(R.id.id_txb_icon);
                    itemViewHolder.imageView.getLayoutParams().height = coverHeight * 2 + AndroidUtils.dpToPx(context, 10);
                    itemViewHolder.imageView.getLayoutParams().width = itemViewHolder.imageView.getLayoutParams().height * 653 / 810;
                    int buttonHeight = coverHeight + AndroidUtils.dpToPx(context, 10);
                    int buttonWidth = buttonHeight * 655 / 378;
                    itemViewHolder.itemView.findViewById(R.id.id_latest).getLayoutParams().width = buttonWidth;
                    itemViewHolder.itemView.findViewById(R.id.id_latest).getLayoutParams().height = buttonHeight;
                    itemViewHolder.itemView.findViewById(R.id.id_hot).getLayoutParams().width = buttonWidth;
                    itemViewHolder.itemView.findViewById(R.id.id_hot).getLayoutParams().height = buttonHeight;

                    // For the first audio category, the cover is replaced by the mini player, the
                    // hot/latest container is moved to its right, and a new controller is created
                    // on each header bind.
                    if(category.getPosition()==0 && babyType==1) {
                        playerLayout = itemViewHolder.itemView.findViewById(R.id.id_player_layout);
                        LinearLayout container=itemViewHolder.itemView.findViewById(R.id.id_new_hot_ly);
                        itemViewHolder.imageView.setVisibility(View.GONE);
                        playerLayout.setVisibility(View.VISIBLE);
                        ((RelativeLayout.LayoutParams)container.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.id_player_layout);
                        playerLayout.setOnClickListener(clickListener);
                        playerController = new MiniPlayerController(BabyFragment.this,category);
                        playerController.bindViewHolder(itemViewHolder, clickListener);
                        // Below API 20 the control strip stays invisible until the background has
                        // been laid out; the posted task then sets its width to the background
                        // width minus 13dp on each side and shows it.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                            final ImageView backView = itemViewHolder.itemView.findViewById(R.id.id_player_bg);
                            final View playerControlLayout=itemViewHolder.itemView.findViewById(R.id.id_mini_control_layout);
                            playerControlLayout.setVisibility(View.INVISIBLE);
                            backView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams params=playerControlLayout.getLayoutParams();
                                    params.width=backView.getWidth()-AndroidUtils.dpToPx(context,13)*2;
                                    playerControlLayout.setLayoutParams(params);
                                    playerControlLayout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    // The first video category shows no hot/latest buttons.
                    if(category.getPosition()==0 && babyType==0){
                        itemViewHolder.itemView.findViewById(R.id.id_new_hot_ly).setVisibility(View.GONE);
                    }
                }else{
                    // Album cells resize the image's parent: video cells use coverWidth by
                    // coverHeight, audio cells a coverHeight square.
                    RelativeLayout container=(RelativeLayout)itemViewHolder.imageView.getParent();
                    container.getLayoutParams().height=coverHeight;
                    container.getLayoutParams().width=babyType==0?coverWidth:coverHeight;

                    // Only the first video category shows the VIP logo on its albums.
                    if(category.getPosition()==0 && babyType==0){
                        itemViewHolder.itemView.findViewById(R.id.id_baby_watch_item_vip_logo).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onItemLayout(ItemViewHolder holder,int position, int highlightPosition) {
                if(position==0){
                    // titleOptions is built once at 75% of the header image's laid-out size and is
                    // used only by the xUtils branch below.
                    if(titleOptions==null){
                        ImageOptions.Builder builder=new ImageOptions.Builder();
                        titleOptions=builder.setSize((int)(holder.imageView.getLayoutParams().width*0.75),(int)(holder.imageView.getLayoutParams().height*0.75)).setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                    }

                    if(TxbappApplication.getInstance().useGlide) {
                        // Cached on the first header bind from the 653:810 source ratio, the
                        // header image size and a factor of 0.8; the first video category instead
                        // recomputes a size from 511:549 on each bind.
                        if(cover_size==null) {
                            cover_size = computeScaledSize(653,810, holder.imageView.getLayoutParams().width, holder.imageView.getLayoutParams().height, 0.8f);
                        }

                        if(category.getPosition()==0&&babyType==0)
                        {
                            Point point=computeScaledSize(511,549, holder.imageView.getLayoutParams().width, holder.imageView.getLayoutParams().height, 0.8f);
                            adapter.loadImage(holder.imageView, category.getIcon(), point.x, point.y,-1);
                        }else{
                            adapter.loadImage(holder.imageView, category.getIcon(), cover_size.x,cover_size.y,-1);
                        }
                    }else
                    {
                        x.image().bind(holder.imageView, category.getIcon(),titleOptions,createImageCallback(category.getIcon()));
                    }
                }
            }
        };
        // The alternate layout is the header, and onSucess uses hasAltLayout to leave it out of
        // the album count.
        adapter.setAltLayoutRes(R.layout.layout_recyclerview_header_baby);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.setAdapter(adapter);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes the whole span count (2 rows), so the header fills a full
                // column.
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            // Worked out on the first onScrolled as the width of the player layout's first child
            // plus 20dp, and kept after that.
            private int offset=0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(hasMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // E.g. with 21 items (header and 20 albums), an idle scroll whose last visible
                    // position is 19 gives 19 + 2 >= 21, so the next page is requested.
                    if(lastVisiblePosition+2>=layoutManager.getItemCount()){
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // For the first audio category, each scroll passes dx, offset and the playing
                // state to the activity's mini player. A call with dx 0, which RecyclerView makes
                // after a layout pass, jumps back to position 0 and resets the activity's
                // progress.
                if(category.getPosition()==0 && babyType==1){
                    if(offset==0){
                        offset=playerLayout.getChildAt(0).getWidth()+AndroidUtils.dpToPx(context,20);
                    }
                    if(dx==0){
                        recyclerView.scrollToPosition(0);
                        ((BabyActivity)getActivity()).progress=0;
                    }
                    ((BabyActivity)getActivity()).updateMiniPlayer(dx,offset,playerController.isPlaying());
                }else{
                    if(dx==0){
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private ApiRequest getAlbumRequest() {
        if (albumRequest == null) {
            albumRequest = new ApiRequest(0, 1, "data", Album.class);

            // The endpoint depends on babyType. The page parameter is written only here; later
            // pages are set through setPage in loadNextPage.
            String url = ApiConfig.BASE_URL + (babyType==0?"res/video-album/list":"res/audio-album/list");
            albumRequest.getQueryParams().put("category_id", category.getCategory_id());
            albumRequest.getQueryParams().put("page", String.valueOf(page));
            albumRequest.getQueryParams().put("pageSize", String.valueOf(PAGE_SIZE));
            albumRequest.load(url);
        }

        return albumRequest;
    }

    @Override
    public void onSucess(ApiRequest request, Object obj) {
        super.onSucess(request,obj);
        // Clearing the flag here means that if onFinished runs afterwards, it leaves page
        // unchanged for a page that succeeded.
        pageLoading = false;
        if(this.handler==null){
            return;
        }
        // The albums are appended to items right away, but the adapter receives them only when the
        // 1002 message is handled.
        items.addAll((ArrayList) obj);
        handler.sendEmptyMessage(1002);

        if (hasMore) {
            // The header is left out of the count; e.g. with a total of 25, items of size 26 gives
            // 26 - 1 = 25 >= 25, which ends paging.
            if (items.size() - (adapter.hasAltLayout() ? 1 : 0) >= request.getMeta().getTotalCount()) {
                hasMore = false;
            }
        }
    }


    @Override
    public void onNoData(ApiRequest request) {
        super.onNoData(request);
    }

    @Override
    public void onFail(ApiRequest request, String message) {
        super.onFail(request, message);
    }

    @Override
    public void onFinished() {
        super.onFinished();
        // A page that brought no albums is asked for again at the next scroll.
        if (pageLoading) {
            pageLoading = false;
            page--;
        }
    }

    private void loadNextPage(){
        // The pendingLoading guard prevents overlapping page requests; page is raised (e.g. 1 to
        // 2) before the shared request is sent again.
        if (hasMore && !pageLoading) {
            pageLoading = true;
            page++;
            albumRequest.setPage(page);
            setLoading(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(playerController!=null){
            playerController.release();
            playerController=null;
        }
        // Pending 1002 messages are dropped, and clearing the field makes later onSucess calls
        // return before touching items.
        handler.removeCallbacksAndMessages(null);
        handler=null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the players started with request code 133 are passed on to the mini player.
        if(playerController!=null) {
            playerController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A Point is used as the message: x selects the action, and for x == -1, y is passed as the
     * request code with result code -1, e.g. Point(-1, 133) becomes onActivityResult(133, -1,
     * null). Messages are ignored when no controller exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,sticky =true)
    public void onMessage(Point msg) {
        if(playerController!=null) {
            if(msg.x==-1){
                playerController.onActivityResult( msg.y, msg.x, null);
            }else if(msg.x==0){
                playerController.saveFloatState();
            }else if(msg.x==1){
                playerController.openPlayerActivity();
            }else if(msg.x==2){
                playerController.handler.removeMessages(101);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration uses the same condition under which the controller is created, and onStop
        // unregisters under that same condition.
        if(category.getPosition()==0 && babyType==1) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(category.getPosition()==0 && babyType==1) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Static, and holding only a weak reference, so that a queued message does not keep the
     * fragment reachable.
     */
    private static class BabyHandler extends Handler {
        private WeakReference<BabyFragment> fragmentRef;

        private BabyHandler(BabyFragment fragment){
            this.fragmentRef=new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BabyFragment fragment=fragmentRef.get();
            switch (msg.what) {
                case 1002://数据加载完成
                    // E.g. coverHeight 250 gives coverWidth 444 and video image options of 244 by
                    // 137 (0.55 of each, truncated); audio uses 137 by 137.
                    fragment.coverHeight = (fragment.babyType == 0 ? fragment.referView : fragment.referListenView).getHeight();
                    fragment.coverWidth = fragment.coverHeight * 889 / 500;
                    fragment.adapter.setItemOptions(new ImageOptions.Builder().setSize((int)((fragment.babyType == 0 ? fragment.coverWidth : fragment.coverHeight)*0.55),
                            (int)(fragment.coverHeight*0.55)).setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                            .setLoadingDrawableId(fragment.babyType == 0?R.mipmap.video_default:R.mipmap.audio_default)
                            .setFailureDrawableId(fragment.babyType == 0?R.mipmap.video_default:R.mipmap.audio_default).build());
                    // The source ratio is 889:500 for video and square for audio, and the target
                    // size matches the cell size set in bindClickListener.
                    fragment.adapter.measureImage(fragment.babyType == 0 ? 889 : 500, 500,
                            fragment.babyType == 0 ? fragment.coverWidth : fragment.coverHeight, fragment.coverHeight);
                    fragment.adapter.updateItems(fragment.items);
                    break;
            }
        }
    }
}
