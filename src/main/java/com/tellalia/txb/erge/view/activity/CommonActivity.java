/*
 * Shows the favourites or play-history list, chosen by the "common_type" extra, as two tabs, video
 * and audio, each holding a CommonFragment. onCreate reads the extras after super.onCreate has
 * injected the layout, and init then posts MSG_SETUP_TABS through the base handler so the tabs are
 * built in a later message. Edit, cancel, delete and select-all clicks are not handled here: they
 * are posted as VideoGroup events on EventBus, tagged with the current tab and its category id,
 * for the fragments to act on.
 */
package com.tellalia.txb.erge.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.view.widget.ImageIndicator;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.CategoryPagerAdapter;
import app.event.VideoGroup;
import app.commonlist.CommonFragment;
import transformer.ZoomPageTransformer;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 收藏 / 播放历史列表
 */
@ContentView(R.layout.layout_activity_common)
public class CommonActivity extends BaseActivity {

    /**
     * Handled in handleMessage; chosen apart from the base codes 101, 999 and 9999, which would
     * never reach the subclass.
     */
    private static final int MSG_SETUP_TABS = 10001;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tabs)
    private TabLayout tabLayout;

    // 列表类型：收藏或播放历史
    private String commonType;

    @ViewInject(R.id.id_delete_layout)
    private LinearLayout deleteLayout;

    @ViewInject(R.id.id_delete)
    private ImageView deleteButton;

    @ViewInject(R.id.id_text_title)
    private TextView titleText;

    @ViewInject(R.id.custom_indicator)
    private ImageIndicator customIndicator;

    /**
     * Not assigned in this class; sent as they are with tab 0 and tab 1 events, so they are null
     * unless set from outside.
     */
    public String firstCategoryId;
    public String secondCategoryId;

    /**
     * Starts from the "babyType" extra and follows page selection; it picks the tab index and
     * category id put in each event.
     */
    private int currentTab = 0;
    private CategoryPagerAdapter pagerAdapter;
    private List<String> tabTitles = new ArrayList<>();


    /**
     * 处理 sendEmptyMessage 发送的消息
     * @param msg 消息
     * @return 父类的处理结果
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Builds the tabs, then still returns the base result (false).
        if (msg.what == MSG_SETUP_TABS) {
            setupTabs();
        }

        return super.handleMessage(msg);
    }

    /**
     * Init
     */
    @Override
    public void init() {
        tabTitles.add("视频");
        tabTitles.add("音频");

        // tabTitles must be filled before this, since setupTabs reads them when the message
        // arrives.
        sendEmptyMessage(MSG_SETUP_TABS);// 通过消息初始化标签页

        // commonType must not be null; "collect" shows the favourites title and any other value
        // shows play history.
        titleText.setText(commonType.equals("collect") ? R.string.str_my_collect : R.string.str_play_history);

    }

    private void setupTabs() {
        for (int i = 0; i < tabTitles.size(); i++) {
            if (i == 0)
                tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)), true);
            else
                tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)), false);
        }

        // A limit equal to the tab count (2) keeps both fragments alive, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(tabTitles.size());

        // 按位置创建 CommonFragment
        pagerAdapter = new CategoryPagerAdapter<String>(getSupportFragmentManager(), tabTitles, -1, 1) {

            @Override
            public Fragment createFragment(int position) {
                // Each page gets its index and the list type, so position 0 is video and position
                // 1 is audio.
                return CommonFragment.newInstance(position,commonType);
            }
        };

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);//将tablayout和viewpager绑定起来。
        viewPager.setPageTransformer(true, new ZoomPageTransformer());

        customIndicator.setupWithTabLayout(tabLayout);
        customIndicator.setTabStripOnClickListener(new ImageIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(int position, View v) {
                SoundPoolUtil.getInstance().playSoundEffect(context);
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The custom indicator follows the pager's scroll offset instead of the
                // TabLayout's own strip.
                customIndicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on the tab from the extra; with the default 0 it stays on the video tab.
        viewPager.setCurrentItem(currentTab, true);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonType = getIntent().getStringExtra("common_type");
        // Read before init, because setupTabs uses it for the first page.
        currentTab = getIntent().getIntExtra("babyType", 0);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 处理返回、编辑、删除、全选等按钮点击
     */
    @Event({R.id.id_back, R.id.id_delete, R.id.id_delete_tv, R.id.id_cancel_tv, R.id.id_select_all_tv})
    private void onClickEvent(View click) {
        SoundPoolUtil.getInstance().playSoundEffect(context);

        switch (click.getId()) {
            case R.id.id_back:
                // RESULT_OK tells the opener that the list may have changed.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.id_delete:
                // Entering edit mode swaps the delete icon for the action bar and hides the tab
                // controls, only in the special channel.
                deleteButton.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                setControlsVisibility(View.GONE);
                EventBus.getDefault().post(VideoGroup.create(currentTab,
                        currentTab == 0 ? firstCategoryId : secondCategoryId, "edit"));
                break;

            case R.id.id_cancel_tv:
                deleteButton.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                setControlsVisibility(View.VISIBLE);
                EventBus.getDefault().post(VideoGroup.create(currentTab,
                        currentTab == 0 ? firstCategoryId : secondCategoryId, "cancel"));
                break;

            case R.id.id_delete_tv:
                EventBus.getDefault().post(VideoGroup.create(currentTab,
                        currentTab == 0 ? firstCategoryId : secondCategoryId, "delete"));
                break;

            case R.id.id_select_all_tv:
                EventBus.getDefault().post(VideoGroup.create(currentTab,
                        currentTab == 0 ? firstCategoryId : secondCategoryId, "selectAll"));
                break;
            default:
                break;
        }

    }

    private void setControlsVisibility(int visibility) {
        // Outside the special channel the tabs stay visible in edit mode too.
        if (!TxbappApplication.getInstance().isSpecialChannel)
            return;
        tabLayout.setVisibility(visibility);
        customIndicator.setVisibility(visibility);
    }

}
