/*
 * Shows a two-row horizontal grid of download groups for one media type: a summary of unfinished
 * downloads, a summary of all finished downloads, and one group per root category that has
 * finished items. onActivityCreated sets the downloading flag and builds the groups from the
 * download table. It then posts messages to a weak handler, which lays out the RecyclerView and
 * afterwards moves items the activity reports out of the unfinished group. The list items and the
 * categoryBeans lookup are kept in step by every add and remove. handleDownloadChange applies
 * download events to both, refreshes the adapter and keeps an open DownloadSubFragment detail list
 * in sync. Clicks either open that detail list or, in edit mode, delete whole groups from the
 * database and disk.
 */
package app.commonlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.download.DownloadInfo;
import com.tellalia.txb.erge.download.DownloadService;
import com.tellalia.txb.erge.download.DownloadState;
import com.tellalia.txb.erge.model.DownloadBean;
import com.tellalia.txb.erge.model.home.Category;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.CacheCleaner;
import com.tellalia.txb.erge.view.activity.DownloadActivity;
import com.tellalia.txb.erge.view.widget.dialog.ConfirmDialog;
import app.adapter2.HomeAdapter;
import app.adapter2.ItemViewHolder;
import app.db.DatabaseHolder;
import app.event.DownloadItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 下载主页，按正在下载、全部下载完成和各专题分组显示下载项，显示条目的标题和数量
 */
@ContentView(R.layout.fragment_download_main)
public class DownloadMainFragment extends Fragment {
    /**
     * Cell size in pixels, set by computeItemSize from the root layout height. Used for the cell
     * image container, the image load size and the adapter's measureImage, and passed to the
     * detail fragment.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Only 0 is tested directly: 0 selects video drawables, wide cells and the 视频 label, while any
     * other value is handled as audio. It also filters every database query and every incoming
     * event.
     */
    private int babyType;
    @ViewInject(R.id.id_root_layout)
    private RelativeLayout rootLayout; // 根布局，用于计算item的尺寸
    @ViewInject(R.id.id_tip_text)
    private TextView tipText; // 没有下载项时候的提示信息
    @ViewInject(R.id.id_recyclerview)
    private RecyclerView recyclerView; // 下载列表
    @ViewInject(R.id.id_sub_fragment)
    private FrameLayout subFragmentContainer; // 详情列表的容器
    private Context context;
    private DbManager dbManager;
    /**
     * Display order of the groups, shared with the adapter. Index 0 holds the unfinished summary
     * when one exists, which updateTitle and handleDownloadChange case 2 rely on.
     */
    private List<DownloadBean> items = Collections.synchronizedList(new ArrayList<DownloadBean>());
    /**
     * Keys are -1 for the unfinished summary, -2 for the finished summary and the root category id
     * for a category group. Each add to or remove from items is paired with the same key here.
     */
    private SparseArray<DownloadBean> categoryBeans = new SparseArray<>(); // 分组键（-类型或根类别id）对应到列表项
    private List<Category> categories;
    private ImageOptions imageOptions; // 图片加载选项
    /**
     * Delivers MSG_UPDATE_LIST and MSG_SYNC_ITEMS back to this fragment through a weak reference.
     */
    private WeakHandler handler;
    private HomeAdapter adapter;
    /**
     * MSG_UPDATE_LIST triggers setupRecyclerView; MSG_SYNC_ITEMS triggers syncRemovedInfos. The
     * second is only sent at the end of the first, so the sync always finds an adapter.
     */
    private static final int MSG_UPDATE_LIST = 1002;
    private static final int MSG_SYNC_ITEMS = 1003;
    /**
     * Non-null only while toggleDetail has a detail list shown; toggleDetail clears it whenever it
     * removes the old fragment.
     */
    private DownloadSubFragment detailFragment; // 显示具体的下载文件列表改变时需要通知该fragment
    /**
     * Set from outside through setEditMode. When true, checkbox clicks delete groups and item
     * clicks no longer open details; bindItemData also shows sizes and checkboxes.
     */
    private boolean editMode = false; // 标识当前是否处于编辑模式
    /**
     * True when at least one download of this type is WAITING or STARTED. It picks the unfinished
     * summary title and is passed to the detail fragment.
     */
    private boolean hasDownloading = false;
    /** 创建实例 */
    public static DownloadMainFragment newInstance(int babyType, ArrayList<Category> categories) {
        // The category list is stored under the "category_id" key and read back from that key in
        // onCreate. Creating the fragment another way leaves getArguments null and onCreate fails.
        Bundle bundle = new Bundle();
        bundle.putInt("babyType", babyType);
        bundle.putSerializable("category_id", categories);
        DownloadMainFragment fragment = new DownloadMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the values newInstance put into the arguments. The categories list may be null,
        // and buildCategoryBeans handles that case.
        babyType = getArguments().getInt("babyType");
        categories = (List<Category>) getArguments().getSerializable("category_id");
        context = getContext();
        dbManager = DatabaseHolder.getInstance().getDb();
        // A no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread, so the posted setup work touches views on the UI thread.
        handler = new WeakHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView and fills every @ViewInject field, so
        // the view fields are only non-null after this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before loadData because buildCategoryBeans reads hasDownloading when it titles
        // the unfinished summary.
        updateDownloadingFlag();
        loadData();
    }

    /** 计算item的尺寸以便设置加载图片的大小 */
    private void computeItemSize() {
        // Takes the root height minus two 15dp margins and a 10dp gap, then splits it between two
        // rows. Example at density 3: root 1000px gives 1000 − 90 − 30 = 880, so itemHeight is 440
        // and itemWidth is 889 × 440 / 500 = 782 after integer division.
        int maxHeight = (rootLayout.getHeight() - DensityUtil.dip2px(15) * 2) - DensityUtil.dip2px(10);
        itemHeight = maxHeight / 2;
        itemWidth = 889 * itemHeight / 500;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        // Loads images at 70% of the cell. Video uses width × height (547 × 308 in the example
        // above); audio uses a square of 0.7 × itemHeight (308 × 308).
        imageOptions = builder.setSize((int) ((0.7)*(babyType == 0 ? itemWidth : itemHeight)),(int) ((0.7) * itemHeight))
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .setLoadingDrawableId(babyType == 0 ? R.mipmap.video_default : R.mipmap.audio_default)
            .setFailureDrawableId(babyType == 0 ? R.mipmap.video_default : R.mipmap.audio_default).build();
    }

    /** 加载类别信息，并查询下载管理表 */
    private void loadData() {
        // Groups are built synchronously here. Only the view setup is deferred to the handler, and
        // it runs later on the main looper, where computeItemSize reads rootLayout.getHeight().
        buildCategoryBeans(categories);
        handler.sendEmptyMessage(MSG_UPDATE_LIST);
    }

    /** 查询所有下载项：1，2，3类 */
    private void buildCategoryBeans(List<Category> categories) {
        // Pass 1 builds the unfinished summary, pass 2 the finished summary, and pass 3 one group
        // per category. Items are appended in that order, so an unfinished summary, when present,
        // lands at index 0.
        for (int i=1;i <= 3;i ++) {
            if (i == 3) {
                // 按专题查询下载完成项，每个专题构建一个列表项
                if (categories != null && categories.size()>0) {
                    for (int j=0;j<categories.size();j++) {
                        Category category = categories.get(j);
                        // Each category whose query returns nothing is skipped, so only categories
                        // with finished downloads get a group.
                        List<DownloadInfo> infos = queryDownloads(i, babyType, Integer.valueOf(category.getCategory_id()));
                        if (infos != null && infos.size()>0) {
                            DownloadBean downloadBean = new DownloadBean(i, babyType, Integer.valueOf(category.getCategory_id()), infos);
                            downloadBean.setCategoryName(category.getAlias_name() + "专题");
                            // Category groups show the image of the last row returned by the
                            // query, while the two summaries use the first row.
                            downloadBean.setImage(infos.get(infos.size()-1).getImage());
                            items.add(downloadBean);
                        }
                    }
                }
            } else {
                List<DownloadInfo> infos = queryDownloads(i, babyType, 0);
                if (infos != null && infos.size()>0) {
                    // 正在下载或全部下载完成的汇总项
                    DownloadBean downloadBean = new DownloadBean(i, babyType, 0, infos);
                    // Pass 1 uses the downloading title when something is WAITING or STARTED, and
                    // the paused title otherwise; pass 2 always uses the all-finished title.
                    downloadBean.setCategoryName(getResources().getString(i == 1 ? (hasDownloading ? R.string.string_all_download_downloading : R.string.string_all_download_pause) : R.string.string_all_download_all_finish));
                    downloadBean.setImage(infos.get(0).getImage());
                    items.add(downloadBean);
                }
            }
        }
        // 最后把所有的列表项插入缓存SparseArray
        for (DownloadBean downloadBean : items) {
            // Keys follow the scheme of categoryBeans. For example, type 1 goes under -1, type 2
            // under -2, and a type 3 group for root category 12 goes under 12.
            categoryBeans.put(downloadBean.getItemType() != 3 ? downloadBean.getItemType() * -1 : downloadBean.getRoot_category_id(), downloadBean);
        }
        // With no groups at all, shows the parent of tipText with a message naming the media type:
        // 视频 for babyType 0, otherwise 音频.
        if (items.size() == 0) {
            ((LinearLayout)tipText.getParent()).setVisibility(View.VISIBLE);
            tipText.setText(String.format(getString(R.string.str_no_data_download), babyType == 0 ? "视频" : "音频"));
        }
    }

    /** 查询对应下载信息
     * @param type 1,2,3
     * @param babyType 0:视频， 1：音频
     * @param categoryId 根类别id
     * */
    private List<DownloadInfo> queryDownloads(int type, int babyType, int categoryId) {
        try {
            WhereBuilder builder = WhereBuilder.b();
            // Type 1 matches all unfinished states, including stopped and failed ones. Type 2
            // matches all finished rows of the media type. Type 3 matches finished rows of one
            // root category. Any other type adds no condition, so only baby_type filters the rows.
            switch (type) {
                case 1:
                    builder.and("state", "in", new int[]{DownloadState.WAITING.value(), DownloadState.STARTED.value(), DownloadState.STOPPED.value(), DownloadState.ERROR.value()});
                    break;
                case 2:
                    builder.and("state", "=", DownloadState.FINISHED.value());
                    break;
                case 3:
                    builder.and("state", "=", DownloadState.FINISHED.value()).and("root_category_id", "=", categoryId);
                    break;
            }
            // The baby_type condition is joined with the grouped builder condition by AND.
            return dbManager.selector(DownloadInfo.class).where("baby_type", "=", babyType).and(builder).findAll();
        } catch (DbException e) {
        }
        // Reached only when the query throws. Every caller treats null like an empty result.
        return null;
    }

    /** 把活动记录的下载项从正在下载移入全部完成和对应专题 */
    private void syncRemovedInfos() {
        // getActivity must be a DownloadActivity; getDownloads supplies the infos for this media
        // type that are moved here.
        DownloadActivity activity = (DownloadActivity) getActivity();
        List<DownloadInfo> downloadInfoList = activity.getDownloads(babyType);
        DownloadBean downloadingBean = categoryBeans.get(-1);
        for (DownloadInfo downloadInfo : downloadInfoList) {
            // Only infos still held by the unfinished group are moved; the rest are ignored. Each
            // moved info goes into the finished group and its category group, if those exist and
            // lack it. Missing groups are not created here.
            if (downloadingBean == null || !downloadingBean.getDownloadInfoList().contains(downloadInfo)) continue;
                downloadingBean.getDownloadInfoList().remove(downloadInfo);
                if (categoryBeans.get(-2) != null && !categoryBeans.get(-2).getDownloadInfoList().contains(downloadInfo)) {
                    categoryBeans.get(-2).getDownloadInfoList().add(downloadInfo);
                }
                DownloadBean categoryBean = categoryBeans.get(downloadInfo.getRoot_category_id());
                if (categoryBean != null) {
                    if (!categoryBean.getDownloadInfoList().contains(downloadInfo)){
                        categoryBean.getDownloadInfoList().add(downloadInfo);
                    }
                }
            }
        // Only the unfinished group is emptied here; it stays in items even when its list becomes
        // empty.
        adapter.notifyDataSetChanged();
    }

    /** 绑定数据 */
    private void setupRecyclerView() {
        // Must run first: measureImage below and bindItemViews both read itemWidth and itemHeight.
        computeItemSize(); // 横向排列，根据根布局的高度计算item大小
        // Two rows scrolling sideways, so items fill columns top to bottom.
        GridLayoutManager horizontalLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
        adapter = new HomeAdapter(context, items, R.layout.item_recyclerview_download_main) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return inflateViewHolder(parent, viewType);
            }

            @Override
            public void onItemClick(View v, int position) {
                super.onItemClick(v, position);
                final DownloadBean downloadBean = (DownloadBean) items.get(position);
                // Only a checkbox click in edit mode deletes. Every other click opens the detail
                // list, provided edit mode is off.
                if (v.getId() == R.id.id_checkbox && editMode) {
                    // 删除全部下载完成项
                    if (downloadBean.getItemType() == 2) {
                        new ConfirmDialog(context).showWithCallback(new ConfirmDialog.ChoiceCallback(){
                            @Override
                            public void onChoice(boolean confirmed) {
                                if (confirmed) {
                                    List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
                                    // Removal shifts later elements left, so i -= 1 keeps the next
                                    // element from being skipped. For example, removing index 1 of
                                    // [A, B, C] makes C index 1, and the loop revisits 1.
                                    for (int i = 0; i < items.size();i ++) {
                                        DownloadBean bean = (DownloadBean) items.get(i);
                                        if (bean.getItemType() == 2) {
                                            categoryBeans.remove(-2);
                                            items.remove(bean);
                                            downloadInfoList.addAll(bean.getDownloadInfoList());
                                            i -= 1;
                                        } else if (bean.getItemType() == 3) {
                                            items.remove(bean);
                                            categoryBeans.remove(bean.getRoot_category_id());
                                            i -= 1;
                                        }
                                    }
                                    refreshAdapter();
                                    if (downloadInfoList.size() > 0) {
                                        // Only the finished summary's infos are deleted from disk
                                        // and database. Category groups are just dropped from the
                                        // list, since their rows are finished downloads of the
                                        // same media type.
                                        deleteDownloads(downloadInfoList, false); // 所有下载完成项，清理缓存
                                    }
                                }
                            }
                        });
                    } else if (downloadBean != null) {
                        if (downloadBean.getItemType() == 1) {
                            // 点击删除全部正在下载
                            Intent intent = new Intent();
                            intent.setClass(context, DownloadService.class);
                            intent.putExtra("babyType", babyType);
                            intent.putExtra("itemType", 1);
                            intent.putExtra("download_type", 4);
                            context.startService(intent);
                        }
                        // 先移除列表缓存
                        DownloadBean allDownload = categoryBeans.get(-2);
                        if (allDownload != null) {
                            List<DownloadInfo> downloadInfoList = allDownload.getDownloadInfoList();
                            if (downloadInfoList != null && downloadInfoList.size()>0){
                                downloadInfoList.removeAll(downloadBean.getDownloadInfoList());
                            }
                            if (downloadInfoList.size() == 0) {
                                categoryBeans.remove(-2);
                                items.remove(allDownload);
                            }
                        }
                        // Removes the group under its own key, using the same key scheme as
                        // buildCategoryBeans.
                        categoryBeans.remove(downloadBean.getItemType() != 3 ? downloadBean.getItemType() * -1 : downloadBean.getRoot_category_id());
                        items.remove(downloadBean);
                        refreshAdapter();

                        // 删除数据库记录和文件
                        List<DownloadInfo> downloadInfoList = downloadBean.getDownloadInfoList();
                        if (downloadInfoList != null && downloadInfoList.size() > 0) {
                            deleteDownloads(downloadInfoList, false);
                        }
                    }
                } else {
                    if (!editMode) {
                        toggleDetail(true, downloadBean);
                    }
                }
            }

            @Override
            public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
                // viewType is read as a position in items. The unfinished summary gets its own
                // downloading layout; all other groups use the adapter's default layout.
                if (((DownloadBean) items.get(viewType)).getItemType() == 1) {
                    View itemView = LayoutInflater.from(context).inflate(R.layout.item_recyclerview_download_main_downloading, parent, false);
                    ItemViewHolder holder = new ItemViewHolder(itemView, viewType);
                    initViewHolder(holder, viewType);
                    return holder;
                }
                return super.inflateViewHolder(parent, viewType);
            }

            @Override
            public void bindClickListener(ItemViewHolder holder, int position, View.OnClickListener listener) {
                super.bindClickListener(holder, position, listener);
                bindItemViews(holder, position, listener);
            }

            @Override
            public void onItemLayout(ItemViewHolder holder, int position, int highlightPosition) {
                super.onItemLayout(holder, position, highlightPosition);
                bindItemData(holder, position, highlightPosition);
            }
        };
        // Tells the adapter the image aspect (889 × 500) and the target cell size: wide for video,
        // square for audio.
        adapter.measureImage(889, 500, babyType == 0 ? itemWidth : itemHeight, itemHeight);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setAdapter(adapter);
        // Posting the sync, rather than calling it, lets the adapter attachment finish first.
        handler.sendEmptyMessage(MSG_SYNC_ITEMS);
    }

    /** 绑定控件 */
    private void bindItemViews(ItemViewHolder holder, int position, View.OnClickListener listener) {
        holder.titleText = holder.itemView.findViewById(R.id.id_item_text);
        holder.imageView = holder.itemView.findViewById(R.id.id_item_image);
        holder.checkBox = holder.itemView.findViewById(R.id.id_checkbox);
        holder.subtitleText = holder.itemView.findViewById(R.id.id_number);
        holder.checkBox.setOnClickListener(listener);
        holder.itemView.setOnClickListener(listener);
        // Sizes the image's RelativeLayout parent to the cell; audio cells are square.
        RelativeLayout parent = (RelativeLayout) holder.imageView.getParent();
        parent.getLayoutParams().height = itemHeight;
        parent.getLayoutParams().width = babyType == 0 ? itemWidth : itemHeight;
        // Only position 0 looks up the shadow and text overlay. bindItemData changes that overlay
        // only when hotLayout was found.
        if (position == 0) {
            holder.coverView = holder.itemView.findViewById(R.id.id_shadow);
            holder.hotLayout = holder.itemView.findViewById(R.id.id_item_text_layout);
        }
    }

    /** 绑定数据 */
    private void bindItemData(ItemViewHolder holder, int position, int highlightPosition) {
        // Reads the bean straight from items, so the position must still be valid in the list the
        // adapter was last given.
        DownloadBean item = items.get(position);
        // The downloading summary gets no image from the list. Other items use the adapter's sized
        // loader when useGlide is on, otherwise xUtils with imageOptions.
        if (item.getItemType() != 1) {
            if (TxbappApplication.getInstance().useGlide) {
                adapter.loadSizedImage(holder.imageView, item.getImage());
            } else {
                x.image().bind(holder.imageView, item.getImage(),imageOptions);
            }
        }
        // Video groups whose name contains VIP show the VIP logo and are renamed. The new name
        // still contains VIP, so rebinding keeps the logo.
        if (babyType == 0 && item.getCategoryName().contains("VIP")) {
            holder.itemView.findViewById(R.id.id_player_item_vip_logo).setVisibility(View.VISIBLE);
            item.setCategoryName("VIP知识专区");
        } else {
            holder.itemView.findViewById(R.id.id_player_item_vip_logo).setVisibility(View.GONE);
        }
        holder.titleText.setText(item.getCategoryName());

        // 显示个数或勾选框
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(item.getDownloadInfoList().size() + "个" + "/" + CacheCleaner.formatSize(item.getTotalSize()));
        } else {
            holder.subtitleText.setText(item.getDownloadInfoList().size()+"");
            holder.checkBox.setVisibility(View.GONE);
        }
        // The first cell switches its overlay between two layouts. The unfinished summary covers
        // the whole image with centred text; other groups sit text at the bottom of the shadow.
        if (position == 0 && holder.hotLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.hotLayout.getLayoutParams();
            RelativeLayout.LayoutParams numParams = (RelativeLayout.LayoutParams) holder.subtitleText.getLayoutParams();
            if (item.getItemType() == 1) {
                // 正在下载：隐藏阴影，文字区域覆盖整张图片并居中，显示第一个子控件
                holder.coverView.setVisibility(View.GONE);
                numParams.setMargins(0, AndroidUtils.dpToPx(context,5),AndroidUtils.dpToPx(context,5), 0);
                // The number's bottom alignment is removed so it returns to the top corner; the
                // other branch adds it back when the cell is rebound for another group.
                numParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                holder.coverView.setVisibility(View.GONE);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.id_item_image);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_item_image);
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_item_image);
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_item_image);
                holder.hotLayout.setGravity(Gravity.CENTER);
                holder.hotLayout.setPadding(0,0,0,0);
                holder.hotLayout.getChildAt(0).setVisibility(View.VISIBLE); // 显示第一个子控件
            } else {
                // Rules are added to the same params on every bind. Each branch re-sets all four
                // alignment anchors, so the last bind decides the layout.
                holder.coverView.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.id_shadow);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_shadow);
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_shadow);
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.id_shadow);
                holder.hotLayout.setGravity(Gravity.BOTTOM);
                holder.hotLayout.setPadding(AndroidUtils.dpToPx(context,10),0,0,AndroidUtils.dpToPx(context,6));
                holder.hotLayout.getChildAt(0).setVisibility(View.GONE); // 隐藏第一个子控件
                // 数量显示在阴影底部
                numParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_shadow);
                numParams.setMargins(0, 0, AndroidUtils.dpToPx(context,5), AndroidUtils.dpToPx(context,5));
            }
        }
    }

    /** 删除下载项
     * @param downloadInfos 删除的下载项集合
     * @param whole 是否删除文件夹
     */
    private void deleteDownloads(List<DownloadInfo> downloadInfos, boolean whole) {
        try {
            // Database rows go first. If the delete throws, the catch skips the file removal as
            // well.
            dbManager.delete(downloadInfos);
            if (whole) {
                // With whole set, the parent folder of the first info's file is removed, so all
                // infos are expected to share that folder. Every call in this class passes false.
                CacheCleaner.deleteDirectory(new File(downloadInfos.get(0).getFileSavePath()).getParent());
            } else {
                // Removes each saved file and its .tmp sibling, if present.
                for (DownloadInfo info : downloadInfos) {
                    File file = new File(info.getFileSavePath());
                    if (file.exists()) file.delete();
                    String tmpPath = info.getFileSavePath() + ".tmp";
                    File tmpFile = new File(tmpPath);
                    if (tmpFile.exists()) tmpFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the flag. Cells change their checkbox and subtitle on their next bind, for
     * example after refreshAdapter.
     */
    public void setEditMode(boolean value) {
        this.editMode = value;
    }

    /** 把下载事件同步到各分组列表和详情列表
     * 0：有项目下载完成，从正在下载移入全部完成和对应专题，没有对应分组时创建
     * 1：删除一项，更新各分组，分组为空时移除
     * 2：补全正在下载项的文件大小并更新标题
     * 其余事件在onEvent中处理
     */
    public void handleDownloadChange(DownloadItem eventType) {
        // getState carries the media type here; events for the other type are ignored entirely,
        // including the onEvent step.
        if (babyType != eventType.getState()) return;
        switch (eventType.getIndex()) {
            case 0:
                DownloadBean downloadBean;
                List<DownloadInfo> downloadInfoList;
                // Case 0 moves a finished info out of the unfinished summary. The summary is
                // dropped when its list becomes empty.
                downloadBean = categoryBeans.get(-1); // 正在下载
                downloadInfoList = null;
                if (downloadBean != null) {
                    downloadInfoList = downloadBean.getDownloadInfoList();
                    if (downloadInfoList != null && downloadInfoList.size()>0) {
                        downloadInfoList.remove(eventType.getInfo());
                    }
                    if (downloadInfoList.size() == 0) {
                        categoryBeans.remove(-1);
                        items.remove(downloadBean);
                    }
                }

                // Appends to an existing finished summary, or creates one with this single info.
                downloadBean = categoryBeans.get(-2); // all_download_finish
                if (downloadBean != null) {
                    List<DownloadInfo> finishedInfos = downloadBean.getDownloadInfoList();
                    if (finishedInfos != null) {
                        finishedInfos.add(eventType.getInfo());
                    }
                } else {
                    // create and add a new category bean to the head of items & categoryBeans
                    List<DownloadInfo> finishedInfos = new ArrayList<DownloadInfo>();
                    finishedInfos.add(eventType.getInfo());
                    downloadBean = new DownloadBean(2,babyType,0, finishedInfos);
                    downloadBean.setImage(eventType.getInfo().getImage());
                    downloadBean.setCategoryName(getResources().getString(R.string.string_all_download_all_finish));
                    // Inserted at 1 when the unfinished summary still has rows, else at 0. For
                    // example, two unfinished rows with one finishing leaves one, so the new
                    // summary goes to index 1.
                    final int index = downloadInfoList != null && downloadInfoList.size()>0 ? 1 : 0;
                    items.add(index, downloadBean); // 如果有正在下载项，按顺序插在第二位，否则第一位
                    categoryBeans.put(-2, downloadBean);
                }
                Category category = null;
                // Finds the category whose id equals the info's root category id; infos with no
                // matching category get no category group.
                for (Category c : categories) {
                    if (Integer.valueOf(c.getCategory_id()) == eventType.getInfo().getRoot_category_id()) {
                        category = c;
                        break;
                    }
                }
                if (category != null) {
                    // indexOfKey is negative when no group exists for that root id, so a new group
                    // is appended at the end; otherwise the info joins the existing group.
                    if (categoryBeans.indexOfKey(eventType.getInfo().getRoot_category_id()) < 0) {
                        // add a new category and add to category beans
                        final List<DownloadInfo> categoryInfos = new ArrayList<DownloadInfo>();
                        categoryInfos.add(eventType.getInfo());
                        downloadBean = new DownloadBean(3, babyType, eventType.getInfo().getRoot_category_id(), categoryInfos);
                        downloadBean.setCategoryName(category.getAlias_name() + "专题");
                        downloadBean.setImage(eventType.getInfo().getImage());
                        categoryBeans.put(eventType.getInfo().getRoot_category_id(), downloadBean);
                        items.add(downloadBean);
                    } else {
                        // add to existed category
                        categoryBeans.get(eventType.getInfo().getRoot_category_id()).getDownloadInfoList().add(eventType.getInfo());
                    }
                }
                // update detail list of downloading if it is showing
                if (detailFragment != null) {
                    // An open unfinished detail list closes when that group emptied, and otherwise
                    // just loses the finished row.
                    if (detailFragment.getItemType() == 1) {
                        if (downloadInfoList.size() == 0) {
                            toggleDetail(false, null);
                        } else {
                            detailFragment.removeDownloadInfo(eventType.getInfo());
                        }
                    }
                }
                refreshAdapter();
                break;
            case 1:
                // A count of 1 marks a deletion from the unfinished summary; any other count marks
                // one from the finished summary.
                if (eventType.getCount() == 1) {
                    // 从正在下载中删除
                    DownloadBean bean = categoryBeans.get(-1);
                    if (bean != null) {
                        List<DownloadInfo> infos = bean.getDownloadInfoList();
                        if (infos != null && infos.size() > 0) {
                            infos.remove(eventType.getInfo());
                        }
                        if (infos.size() == 0) {
                            categoryBeans.remove(-1);
                            items.remove(bean);
                        }
                    }
                } else {
                    // 删除一项：all_download_finish
                    DownloadBean bean = categoryBeans.get(-2);
                    // Removes the info from the finished summary. If that empties it, all
                    // non-unfinished groups are cleared and the detail closes; otherwise only the
                    // info's category group loses it.
                    if (bean != null) {
                        List<DownloadInfo> infos = bean.getDownloadInfoList();
                        if (infos != null && infos.size() > 0) {
                            infos.remove(eventType.getInfo());
                        }
                        // Once nothing finished is left, every category group goes too; i -= 1
                        // keeps the scan in step as elements shift.
                        if (infos.size() == 0) {
                            categoryBeans.remove(-2);
                            items.remove(bean);
                            // remove all category beans
                            for (int i =0; i < items.size(); i++){
                                bean = items.get(i);
                                if (bean.getItemType() != 1) {
                                    items.remove(bean);
                                    categoryBeans.remove(bean.getRoot_category_id());
                                    i -= 1;
                                }
                            }
                            toggleDetail(false, null);
                        } else {
                            // A category group that becomes empty is dropped and the detail list
                            // is closed.
                            bean = categoryBeans.get(eventType.getInfo().getRoot_category_id());
                            if (bean != null) {
                                List<DownloadInfo> categoryInfos = bean.getDownloadInfoList();
                                if (categoryInfos != null && categoryInfos.size() > 0) {
                                    categoryInfos.remove(eventType.getInfo());
                                    if (categoryInfos.size() == 0) {
                                        items.remove(bean);
                                        categoryBeans.remove(bean.getRoot_category_id());
                                        toggleDetail(false, null);
                                    }
                                }
                            }
                        }
                    }
                }
                // update detailFragment if it is showing
                if (detailFragment != null) {
                    // An unfinished detail list closes once the -1 group is gone, and otherwise
                    // drops the row.
                    if (detailFragment.getItemType() == 1) {
                        // update downloading list
                        final int index = categoryBeans.indexOfKey(-1);
                        if (index < 0) {
                            toggleDetail(false, null);
                        } else {
                            detailFragment.removeDownloadInfo(eventType.getInfo());
                        }
                    } else {
                        // update category list
                        DownloadBean bean = categoryBeans.get(detailFragment.getItemType() == 3 ? eventType.getInfo().getRoot_category_id() : -2);
                        // For other detail lists, the list is reloaded from the category group or,
                        // for the finished summary, from -2.
                        List<DownloadInfo> downloadInfos = bean.getDownloadInfoList();
                        detailFragment.updateDownloadList(downloadInfos);
                    }
                }
                refreshAdapter();
                // After the lists are updated, the row and files of the deleted info are removed.
                List<DownloadInfo> deletedInfos = new ArrayList<DownloadInfo>();
                deletedInfos.add(eventType.getInfo());
                deleteDownloads(deletedInfos, false);
                break;
            case 2:
                // 补全正在下载项中缺失的文件大小
                if (items.size() > 0) {
                    // Only the unfinished summary at index 0 is updated. A matching info whose
                    // length is still 0 takes the length from the event.
                    DownloadBean allDownloadingInfo = items.get(0);
                    if (allDownloadingInfo.getItemType() == 1) {
                        List<DownloadInfo> downloadingInfos = allDownloadingInfo.getDownloadInfoList();
                        int i = downloadingInfos.indexOf(eventType.getInfo());
                        if (i >= 0) {
                            DownloadInfo downloadingInfo = downloadingInfos.get(i);
                            if (downloadingInfo.getFileLength() == 0) {
                                downloadingInfo.setFileLength(eventType.getInfo().getFileLength());
                            }
                        }
                    }
                }
                // Case 2 always marks the title as waiting, so it gets the 正在下载 prefix.
                updateTitle(eventType.getUrl(), true);
                if (detailFragment != null) {
                    if (detailFragment.getItemType() == 1) {
                        detailFragment.updateItemState(1, eventType.getInfo(), true);
                    }
                }
                break;
        }
        // Every event that passes the media type check also goes through onEvent. Indices 0, 1 and
        // 2 match no case there.
        onEvent(eventType);
    }

    /** 更新正在下载项的标题和详情列表中的状态 */
    private void onEvent(DownloadItem eventType) {
        // Each case rewrites the unfinished summary title and, when the unfinished detail list is
        // open, updates one row or the first row.
        switch (eventType.getIndex()) {
            case 5:
                updateTitle(eventType.getUrl(), true);
                break;
            case 3:
                if (eventType.getInfo() != null) {
                    // With an info but no url, only the detail row is updated; with a url, the
                    // title is updated with the waiting prefix too.
                    if (eventType.getUrl() == null) {
                        if (detailFragment != null) {
                            if (detailFragment.getItemType() == 1) {
                                detailFragment.updateItemState(1, eventType.getInfo(), false);
                            }
                        }
                    } else {
                        updateTitle(eventType.getUrl(), true);
                        if (detailFragment != null) {
                            if (detailFragment.getItemType() == 1) {
                                detailFragment.updateItemState(1, eventType.getInfo(), false);
                            }
                        }
                    }
                } else {
                    // Without an info, the url text picks the path. Any value other than "0B"
                    // updates the title without the prefix, and only when the unfinished group
                    // exists. "0B" adds the prefix.
                    if (!"0B".equals(eventType.getUrl())) {
                        if (categoryBeans.get(-1) != null) {
                            updateTitle(eventType.getUrl(), false);
                        }
                        if (detailFragment != null) {
                            if (detailFragment.getItemType() == 1) {
                                detailFragment.updateFirstItemState(1, false);
                            }
                        }
                    } else {
                        updateTitle(eventType.getUrl(), true);
                        if (detailFragment != null) {
                            if (detailFragment.getItemType() == 1) {
                                detailFragment.updateFirstItemState(1, true);
                            }
                        }
                    }
                }
                break;
            case 4:
                updateTitle(eventType.getUrl(), false);
                if (detailFragment != null) {
                    if (detailFragment.getItemType() == 1) {
                        detailFragment.updateItemState(1, eventType.getInfo(), false);
                    }
                }
                break;
            case 6:
                // The waiting prefix is used exactly when the url text is two characters long.
                updateTitle(eventType.getUrl(), eventType.getUrl().length() == 2);
                break;
        }
    }

    /**
     * Does nothing unless index 0 is the unfinished summary. The bean's name is always updated, so
     * the next bind shows it.
     */
    private synchronized void updateTitle(String name, boolean waiting){
        if (items.size() > 0) {
            DownloadBean downloadBean = items.get(0);
            if (downloadBean.getItemType() == 1) {
                if (waiting) {
                    name = "正在下载" + name;
                }
                downloadBean.setCategoryName(name);
                final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Child 0 is found only when position 0 is the first visible item. For any
                    // later first position the index is negative, getChildAt returns null, and
                    // only the bean changes.
                    final View view = recyclerView.getChildAt(0 - firstVisiblePosition); // 获得第一项
                    if (view != null) {
                        final ItemViewHolder holder = (ItemViewHolder) recyclerView.getChildViewHolder(view);
                        holder.titleText.setText(name);
                    }
                }
            }
        }
    }

    /**
     * Requires setupRecyclerView to have created adapter. Hands the current items list to the
     * adapter to redraw.
     */
    public synchronized void refreshAdapter() {
        adapter.updateItems(items);
    }

    /** 进入或者退出正在下载或下载完成之详情列表
     * @param show 是否显示当前父布局的详情列表
     * @param downloadBean 当前父布局中，用户点击的对应类型项
     */
    public void toggleDetail(boolean show, DownloadBean downloadBean) {
        // Any existing detail fragment is removed first, so at most one detail list exists and
        // detailFragment is cleared even when show is true.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentById(R.id.id_sub_fragment);
        if (fragment != null) {
            transaction.remove(fragment);
            detailFragment = null;
        }
        // The hosting context must be a DownloadActivity, because its title and edit mode are
        // updated here.
        DownloadActivity activity = (DownloadActivity) context;
        // Showing swaps the grid for the container and sets the activity title from the detail
        // fragment; hiding restores the grid, the My Download title and turns edit mode off in the
        // activity.
        if (show) {
            detailFragment = DownloadSubFragment.newDownloadingInstance(downloadBean, itemWidth, itemHeight, hasDownloading);
            transaction.replace(R.id.id_sub_fragment, detailFragment);
            // commitAllowingStateLoss lets event handlers call this after the state is saved; the
            // change can then be lost on restore.
            transaction.commitAllowingStateLoss();
            subFragmentContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            activity.setTitleText(detailFragment.getDownloadTitle(babyType, downloadBean));
        } else {
            // 返回主列表
            transaction.commitAllowingStateLoss();
            subFragmentContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            activity.setTitleText(context.getString(R.string.str_my_download));
            activity.showEditMode(false);
        }
    }

    /**
     * Static, with a weak reference to the fragment, so pending messages do not keep the fragment
     * itself reachable.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<DownloadMainFragment> fragmentRef;

        private WeakHandler(DownloadMainFragment fragment) {
            this.fragmentRef = new WeakReference<DownloadMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment is read once per message and then dispatched by message code.
            final DownloadMainFragment fragment = fragmentRef.get();
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    fragment.setupRecyclerView();
                    break;
                case MSG_SYNC_ITEMS:
                    fragment.syncRemovedInfos();
                    break;
            }
        }
    }

    /** 更新是否有正在下载项 */
    public void updateDownloadingFlag() {
        // Only WAITING and STARTED count here, unlike the type 1 query, which also takes stopped
        // and failed rows; findFirst returns null when none match.
        DownloadInfo first = null;
        try {
            first = dbManager.selector(DownloadInfo.class)
                    .where("state", "in", new int[] {DownloadState.WAITING.value(), DownloadState.STARTED.value()})
                    .and("baby_type", "=", babyType).findFirst();
        } catch (DbException e) {
        }
        // A failed query leaves first null, so errors read as nothing downloading.
        hasDownloading = first != null;
    }

    public DownloadSubFragment getDetailFragment() {
        return detailFragment;
    }
}
