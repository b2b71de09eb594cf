/*
 * Shows a vertical category list beside a ViewPager with one page per category, for video
 * categories when babyType is 0 and audio categories otherwise. When the activity is created, it
 * builds the list from a leading "全部" entry plus any categories saved in AppPrefs. If only that
 * entry exists, it requests the categories from the server and appends them when the response
 * arrives. Tapping a row switches the pager, and selecting a page moves the row highlight, scrolls
 * the list and records the selected category id on the hosting CommonActivity.
 */
package app.commonlist;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.config.ApiConfig;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.home.Category;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.view.activity.CommonActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import app.adapter2.CategoryPagerAdapter;
import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;
import app.album.AppPrefs;
import transformer.ZoomPageTransformer;

@ContentView(R.layout.fragment_common)
public class CommonFragment extends BaseLoadFragment{

    //适配器
    protected HomeAdapter adapter ;

    //分类列表 和 viewPager
    @ViewInject(R.id.id_recyclerview)
    private RecyclerView recyclerView ;

    @ViewInject(R.id.fragment_viewpager)
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter ;

    private int babyType ;     //0 为视频分类，否则为音频分类
    /**
     * Shared by the list adapter, the pager adapter and the binding code, so a list position and a
     * page index name the same category; index 0 is always the "全部" entry.
     */
    private List<Category> categories = new ArrayList<>();
    private Context context;

    /**
     * Index of the selected page, which is also the highlighted row; it starts at 0 to match the
     * pager's first page.
     */
    private int currentPosition = 0 ;
    private String commonType ;     //跳转页面界面类型

    /**
     * The bundle keys here must match the ones onCreate reads back.
     */
    public static CommonFragment newInstance(int babyType , String commonType){
        Bundle arg = new Bundle();
        arg.putInt("babyType",babyType);
        arg.putString("common_type",commonType);
        CommonFragment fragment = new CommonFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance.
        babyType = getArguments().getInt("babyType");
        commonType = getArguments().getString("common_type");
        this.context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before setLoading, because setLoading may call showCategories,
        // which calls adapter.updateItems.
        setupRecyclerView() ;

        initCategories();
        setLoading(true);
    }

    /**
     * 初始化类别  增加一个"全部"
     */
    private void initCategories(){
        Category allCategory = new Category();
        allCategory.setAlias_name("全部");
        allCategory.setCategory_id("全部");
        categories.add(allCategory);
        // Saved categories are kept per babyType; a null result leaves only the "全部" entry in the
        // list.
        List<Category> saved = AppPrefs.getInstance().getCategories(context,babyType);
        if (saved != null) categories.addAll(saved) ;
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        // A size of 1 means nothing was saved, so the categories are requested and handled in
        // onSucess; otherwise they are shown at once without a request. The branch depends only on
        // the list size, not on the flag.
        if (categories.size() == 1){
            ApiClient.getInstance().requestGet(context,buildCategoryRequest(),this);
        }else{
            showCategories();
        }
    }

    private ApiRequest buildCategoryRequest(){
        // onSucess uses the Category model class to recognise this response.
        ApiRequest request = new ApiRequest(0, 1,"data", Category.class);
        String url = ApiConfig.BASE_URL + ((babyType == 0) ? "v2/video/category" : "res/audio/category") ;
        request.load(url) ;

        return request ;
    }

    private void showCategories(){
        adapter.updateItems(categories);
        setupViewPager();
    }

    private void setupViewPager(){

        // The cast requires the host activity to be a CommonActivity.
        final CommonActivity activity = (CommonActivity) getActivity();
        if(babyType == 0){
           // This records the first page, the "全部" entry, as the initial selection.
           activity.firstCategoryId = categories.get(0).getCategory_id(); //记录当前页面选中id
        }else{
            activity.secondCategoryId = categories.get(0).getCategory_id();
        }
        // The limit equals the category count, so no page is ever destroyed while the user swipes;
        // with 6 categories, up to 6 pages on each side stay alive.
        viewPager.setOffscreenPageLimit(categories.size());
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories, babyType,commonType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true,new ZoomPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The old row is read from currentPosition before it is overwritten on the next
                // line.
                updateTabHighlight(currentPosition,position);
                currentPosition = position ;
                scrollToTab(currentPosition,true);
                if(babyType == 0){
                    activity.firstCategoryId = categories.get(position).getCategory_id(); //记录当前页面选中id
                }else{
                    activity.secondCategoryId = categories.get(position).getCategory_id();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupRecyclerView(){

        //创建布局管理器
        LinearLayoutManager lm = new LinearLayoutManager(context,RecyclerView.VERTICAL,false) ;


        // The adapter starts empty and is filled by showCategories once the categories are known.
        adapter = new HomeAdapter(context,new ArrayList<>(),R.layout.item_recyclerview_common){
            public void onAttachedViewHolder(@NonNull ItemViewHolder holder) {

            }

            @Override
            public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
                // The cast requires every holder this adapter creates to be an ItemViewHolder.
                onAttachedViewHolder((ItemViewHolder) holder);
            }


            @Override
            public void onItemClick(View view, int pos) {
                super.onItemClick(view, pos);
                // The row position is used directly as the page index, and no smooth scroll is
                // used. A page change then fires onPageSelected, which moves the highlight.
                viewPager.setCurrentItem(pos,false);
            }

            @Override
            public void bindClickListener(ItemViewHolder holder, int position,View.OnClickListener listener) {
                super.bindClickListener(holder, position,listener);
                bindItemClick(holder,position,listener);
            }

            @Override
            public void onItemLayout(ItemViewHolder holder, int position, int highlightPosition) {
                super.onItemLayout(holder, position, highlightPosition);
                bindItemText(holder,position,highlightPosition);
            }
        };
        adapter.setRecyclerView(recyclerView);

        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);


    }

    /**
     * 设置item 单击
     * @param holder
     */
    private void bindItemClick(ItemViewHolder holder , final int position, View.OnClickListener listener){
        // titleText is looked up here, and bindItemText and updateTabHighlight later read it from
        // the holder.
        holder.titleText = holder.itemView.findViewById(R.id.id_item_text) ;
        holder.itemView.setOnClickListener(listener);
    }

    //设置Item 数据绑定
    private void bindItemText(ItemViewHolder holder, final int position,int highlightPosition){

        // The background is highlighted only at the highlight position the adapter passes in.
        if(position == highlightPosition){
            holder.titleText.setBackgroundColor(getResources().getColor(R.color.color_commom_item_text_bg));
        }else{
            holder.titleText.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        // The position indexes the same categories list that the adapter was given.
        String  text = categories.get(position).getAlias_name();
        if(babyType == 0){
            // Any video category name containing "VIP" is shown with a fixed label; for example,
            // "VIP专享" is displayed as "VIP知识专区".
            if(text.contains("VIP")){
                holder.titleText.setText("VIP知识专区");
            }else{
                holder.titleText.setText(text);
            }
        }else{
            holder.titleText.setText(text);
        }

    }

    /**
     * The list itself is not redrawn here; only the visible rows are recoloured in place.
     */
    private void updateTabHighlight(int oldPos,int newPos){

        //更新旧的位置的 地方
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        // A child index is the adapter position minus the first visible position. For example, if
        // rows 3 onward are visible, old position 5 maps to child 2.
        int oldChildIndex = oldPos - firstPos ;
        int newChildIndex = newPos - firstPos ;

        // ViewGroup.getChildAt returns null for an index outside the attached children, so an
        // off-screen row is skipped.
        View curView = recyclerView.getChildAt(oldChildIndex);
        if(curView != null){
            ItemViewHolder holder = (ItemViewHolder) recyclerView.getChildViewHolder(curView);
            holder.titleText.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        View nextView = recyclerView.getChildAt(newChildIndex);
        if(nextView != null){
            ItemViewHolder holder = (ItemViewHolder) recyclerView.getChildViewHolder(nextView);
            holder.titleText.setBackgroundColor(getResources().getColor(R.color.color_commom_item_text_bg));
        }


        // The position is stored so that rows bound later, for example after scrolling, get the
        // right background.
        adapter.setHighlightPosition(newPos);
        // If the old row was off screen, its cached view could keep the highlight, so everything
        // is rebound.
        if(curView == null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onSucess(ApiRequest request, Object reqData) {
        super.onSucess(request, reqData);
        // Only category responses are handled here; other requests fall through to the base class.
        if(request.getModelClass() == Category.class){
            // The fetched categories are appended after "全部", which keeps index 0 unchanged.
            categories.addAll((ArrayList<Category>)reqData) ;
            showCategories() ;
        }
    }

    @Override
    public void onNoData(ApiRequest request) {
        // The toast is shown before the base handling runs.
        DeviceUtils.showShortToast(context, R.string.str_load_data_nul);
        super.onNoData(request);
    }

    @Override
    public void onFail(ApiRequest request, String message) {
        // The failure toast is shown before the base class handles the failure.
        DeviceUtils.showShortToast(context,R.string.str_load_data_fail);
        super.onFail(request, message);
    }

    /**
     * For example, with rows 2–7 visible, position 1 scrolls back to row 1, and position 7 or
     * later is pinned to the top. Position 4 does not scroll. Only a backward scroll rebinds the
     * rows when refresh is set.
     */
    private void scrollToTab(int position,boolean refresh){
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // 然后区分情况
        if (position < firstVisibleItemPosition) {
            // 当要置顶的项在当前显示的第一个项的前面时
            recyclerView.scrollToPosition(position);
            if (refresh){
                adapter.notifyDataSetChanged();
                adapter.notifyDataChanged();
            }
        } else if (position >= lastVisibleItemPosition) {
            // 当要置顶的项在最后一个可见项或其后面时
            layoutManager.scrollToPositionWithOffset(position,0);
        }
    }
}
