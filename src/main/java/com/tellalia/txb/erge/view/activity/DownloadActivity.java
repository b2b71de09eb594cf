/*
 * Shows downloaded content on two swipeable pages, video and audio, under a bar of used and free
 * storage. Category lists for each page come from AppPrefs or, when absent, from an ApiClient
 * request; only once both lists exist does a queued MSG_UPDATE_TABS build the tabs and the pager,
 * whose adapter creates one DownloadMainFragment per page. The back and delete controls switch
 * edit mode or close a detail view on the page indexed by babyType. DownloadItem events from
 * EventBus go to the matching page fragment once both exist, and are held in per-type lists before
 * that.
 */
package com.tellalia.txb.erge.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.config.ApiConfig;
import com.google.android.material.tabs.TabLayout;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.download.DownloadInfo;
import com.tellalia.txb.erge.model.home.Category;
import com.tellalia.txb.erge.util.CacheCleaner;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.view.widget.ImageIndicator;
import com.tellalia.txb.erge.view.widget.viewpager.CustomViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter2.CategoryPagerAdapter;
import app.album.AppPrefs;
import app.event.DownloadItem;
import app.commonlist.DownloadMainFragment;
import app.commonlist.DownloadSubFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 下载界面
 */
@ContentView(R.layout.layout_activity_download)
public class DownloadActivity extends BaseActivity implements ApiClient.ResultListener {

    /**
     * Message codes posted with sendEmptyMessage and handled in handleMessage, so tab building and
     * the storage refresh run as queued messages rather than inline.
     */
    private static final int MSG_UPDATE_TABS = 10001;
    private static final int MSG_UPDATE_STORAGE = 10002;

    @ViewInject(R.id.viewpager)
    private CustomViewPager viewPager;
    @ViewInject(R.id.tabs)
    private TabLayout tabLayout;
    @ViewInject(R.id.id_delete_layout)
    private FrameLayout deleteLayout;
    @ViewInject(R.id.id_delete)
    private ImageView deleteButton;
    @ViewInject(R.id.id_text_title)
    private TextView titleText;
    @ViewInject(R.id.id_seekbar)
    private SeekBar seekBar;
    @ViewInject(R.id.id_used_tv)
    private TextView usedText;
    @ViewInject(R.id.id_remain_tv)
    private TextView remainText;
    @ViewInject(R.id.custom_indicator)
    private ImageIndicator indicator;

    /**
     * Position 0 is video and 1 is audio. The same index is used by babyType, fragments, the
     * category pref slot, buildCategoryRequest and DownloadItem.getState.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Null until read from AppPrefs or filled by onSucess; tabs are built only when both this and
     * audioCategories are non-null.
     */
    private List<Category> videoCategories;
    private List<Category> audioCategories;
    private CategoryPagerAdapter adapter;
    public String title, extraText;

    /**
     * Filled by createFragment in page order, so fragments.get(position) is that page's fragment.
     */
    private List<DownloadMainFragment> fragments;
    /**
     * Index of the current page, read from the "babyType" intent extra and updated in
     * onPageSelected; back, edit mode and onMessage all use it to pick an entry of fragments.
     */
    private int babyType = 0;
    /**
     * Holds the DownloadInfo of events that arrive before both page fragments exist; getDownloads
     * hands these lists out by type.
     */
    private List<DownloadInfo> videoDownloads = new ArrayList<>();
    private List<DownloadInfo> audioDownloads = new ArrayList<>();

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_STORAGE:
                updateStorageBar();
                break;
            case MSG_UPDATE_TABS:
                setupTabs();
                break;
        }
        // Both codes fall through to the base handler after the local work, so its result is what
        // is returned.
        return super.handleMessage(msg);
    }

    @Override
    public void init() {
        setupTitleMarquee();
        // The titles must be added before loadCategories, because setupTabs creates one tab and
        // one page for each entry.
        tabTitles.add("视频");
        tabTitles.add("音频");
        viewPager.setScrollable(true);
        loadCategories();
    }

    private void setupTitleMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee loop forever; it only scrolls while the view is
        // selected, hence setSelected(true) below.
        titleText.setMarqueeRepeatLimit(-1);
        titleText.setSingleLine(true);
        titleText.setSelected(true);
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);
    }

    /**
     * Each missing slot gets its own request. If video is cached and audio is null, one audio
     * request is sent and onSucess posts the tab message when it returns; if both are cached, the
     * message is posted here.
     */
    private void loadCategories() {
        videoCategories = AppPrefs.getInstance().
                getCategories(context, 0);
        audioCategories = AppPrefs.getInstance().getCategories(context, 1);

        if (videoCategories == null) {
            ApiClient.getInstance().requestGet(context,
                    buildCategoryRequest(0), this);
        }
        if (audioCategories == null) {
            ApiClient.getInstance().requestGet(context,
                    buildCategoryRequest(1), this);
        }
        if (videoCategories != null && audioCategories != null) {
            sendEmptyMessage(MSG_UPDATE_TABS);
        }

    }

    private void setupTabs() {
        for (int i = 0; i < tabTitles.size(); i++) {
            if (i == 0) {
                this.tabLayout.addTab(this.tabLayout.newTab()
                        .setText(tabTitles.get(i)), babyType == i);
            } else {
                this.tabLayout.addTab(this.tabLayout.newTab()
                        .setText(tabTitles.get(i)), babyType == i);
            }
        }
        // With a limit equal to the tab count (2), ViewPager keeps both pages, so both fragments
        // get created and stay alive; onMessage relies on the list reaching two entries.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        adapter = new CategoryPagerAdapter<String>(
                getSupportFragmentManager(), tabTitles,
                -1, 3) {
            @Override
            public Fragment createFragment(int position) {
                DownloadMainFragment fragment = DownloadMainFragment
                        .newInstance(position, (ArrayList)
                                (position == 0 ? videoCategories : audioCategories));
                // Math.min keeps the insert index within the list: position 1 goes to index 1 when
                // the list already holds one fragment, and to index 0 when it is empty.
                fragments.add(Math.min(position, fragments.size()), fragment);
                return fragment;
            }
        };
        viewPager.setAdapter(adapter);
        this.tabLayout.setupWithViewPager(viewPager);
        indicator.setupWithTabLayout(this.tabLayout);

        indicator.setTabStripOnClickListener(new ImageIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View tabStrip) {
                SoundPoolUtil.getInstance().playSoundEffect(context);

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager
                .OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // babyType still holds the page being left here, so an open detail view on that
                // page is closed before babyType moves to the new position.
                if (fragments.size() > 0) {
                    DownloadMainFragment mainFragment =
                            fragments.get(babyType);
                    DownloadSubFragment detailFragment =
                            mainFragment.getDetailFragment();
                    if (detailFragment != null) {
                        mainFragment.toggleDetail(false, null);
                    }
                }
                babyType = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts on the page given by the intent extra.
        viewPager.setCurrentItem(babyType, true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before init so the adapter's createFragment always has a list to add to; the
        // synchronized wrapper guards each single call on the list.
        this.fragments = Collections.synchronizedList(new ArrayList<DownloadMainFragment>());
        babyType = getIntent().getIntExtra("babyType", 0);
        // The storage bar is queued before tabs exist; it does not depend on the categories.
        sendEmptyMessage(MSG_UPDATE_STORAGE);
        init();
        // Registration follows init and is undone in onDestroy, so onMessage only receives events
        // between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Event({R.id.id_back, R.id.id_delete,
            R.id.id_delete_layout})
    private void onClickEvent(View view) {
        // The click sound plays for every handled view before the switch.
        SoundPoolUtil.getInstance().playSoundEffect(context);
        switch (view.getId()) {
            case R.id.id_back:
                // Back works in steps: in edit mode it only leaves edit mode; otherwise it closes
                // an open detail view; only when neither applies does it finish with RESULT_OK.
                if (deleteLayout.getVisibility() == View.VISIBLE) {
                    showEditMode(false);
                    setListEditMode(false);
                } else {
                    if (fragments != null && fragments.size() > 0) {
                        DownloadMainFragment mainFragment =
                                fragments.get(babyType);
                        DownloadSubFragment detailFragment =
                                mainFragment.getDetailFragment();
                        if (detailFragment == null) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            mainFragment.toggleDetail(false, null);
                        }
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                break;
            case R.id.id_delete_layout:
                showEditMode(false);
                setListEditMode(false);
                break;
            case R.id.id_delete:
                showEditMode(true);
                setListEditMode(true);
                break;
        }
    }

    /**
     * Besides swapping the delete button for the delete layout, edit mode hides the tabs and
     * indicator and stops swiping, so babyType cannot change while items are being edited.
     */
    public void showEditMode(boolean editMode) {
        deleteButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        deleteLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        indicator.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        viewPager.setScrollable(!editMode);
    }

    /**
     * The mode goes to whatever the current page shows: its open detail fragment if there is one,
     * otherwise the main fragment, and that fragment's list is then redrawn.
     */
    private void setListEditMode(boolean editMode) {
        if (fragments != null && fragments.size() > 0) {
            DownloadMainFragment mainFragment =
                    fragments.get(babyType);
            DownloadSubFragment detailFragment =
                    mainFragment.getDetailFragment();
            if (detailFragment != null) {
                detailFragment.setEditMode(editMode);
                detailFragment.updateDownloadList(null);
            } else {
                mainFragment.setEditMode(editMode);
                mainFragment.refreshAdapter();
            }

        }

    }

    private ApiRequest buildCategoryRequest(int index) {
        ApiRequest request = new ApiRequest(0, 1,
                "data", Category.class);
        // The tag carries the page name, and onSucess uses it to tell which category slot the
        // reply fills.
        request.setTag(index == 0 ? "视频" : "音频");
        // Video and audio categories come from different endpoints under ApiConfig.BASE_URL.
        request.load(ApiConfig.BASE_URL + (index == 0 ?
                "v2/video/category" : "res/audio/category"));
        return request;
    }

    @Override
    public void onSucess(ApiRequest request, Object data) {
        if (request.getModelClass() == Category.class) {
            // Any tag other than "视频" is treated as the audio reply.
            if (!request.getTag().equals("视频")) {
                audioCategories = (ArrayList) data;
                // Saving the list means the next loadCategories finds it in AppPrefs and sends no
                // request for it.
                AppPrefs.getInstance().saveCategories(context, audioCategories, 1);

            } else {
                videoCategories = (ArrayList) data;
                AppPrefs.getInstance().saveCategories(context, videoCategories, 0);

            }

            // Whichever reply arrives second finds both lists set and posts the tab message; a
            // single cached list plus one reply works the same way.
            if (videoCategories != null && audioCategories != null) {
                sendEmptyMessage(MSG_UPDATE_TABS);
            }
        }
    }

    @Override
    public void onFail(ApiRequest request, String errorMessage) {

    }

    @Override
    public void onNoData(ApiRequest request) {

    }


    public void setTitleText(String title) {
        titleText.setText(title);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(DownloadItem downloadItem) {
        // With both page fragments present, getState picks the page, 0 for video and 1 for audio,
        // and the fragment handles the change itself.
        if (fragments.size() == 2) {
            DownloadMainFragment subFragment = fragments.get(downloadItem.getState());
            if (subFragment != null) {
                subFragment.handleDownloadChange(downloadItem);
            }
        } else {
            // Before the fragments exist, only events whose getIndex() is 0 are buffered, split by
            // getState into the video or audio list; any other event is not kept.
            if (downloadItem.getIndex() == 0) {
                if (downloadItem.getState() == 0) {
                    videoDownloads.add(downloadItem.getInfo());
                } else {
                    audioDownloads.add(downloadItem.getInfo());
                }
            }
        }
    }


    public List<DownloadInfo> getDownloads(int babyType) {
        // Returns the buffer lists themselves, so a caller sees items added later and changes made
        // through the returned list.
        return babyType == 0 ? videoDownloads : audioDownloads;
    }

    /**
     * From the code, size[1] is the total and size[0] the free space. With a seek bar max of 100,
     * a total of 64 GB and 16 GB free, used is 48 GB and progress is 100 × 48 / 64 = 75. The
     * multiplication is done in long before the division, so the fraction is not truncated to
     * zero.
     */
    private void updateStorageBar() {
        long[] size = CacheCleaner.getStorageSizes();
        long used = size[1] - size[0];
        int progress = (int)
                (seekBar.getMax() * used / size[1]);

        seekBar.setProgress(progress);

        usedText.setText(CacheCleaner.formatSize(used));
        remainText.setText(CacheCleaner.formatSize(size[0]));
    }
}
