/*
 * Shows video categories (babyType 0) or audio categories (babyType 1) as tabs over a ViewPager.
 * Categories are read from the AppPrefs cache first, and a request is made only when nothing is
 * cached; its result is saved back to the cache. Either way, display goes through a
 * MSG_SHOW_CATEGORIES message to showCategories. In audio mode, tab clicks, resumes, and a
 * progress total and threshold fed by updateMiniPlayer decide whether the floating mini player is
 * visible and spinning. Entry from a task (fromType 1) lets finishTask mark completion, and the
 * back button returns it as the activity result.
 */
package com.tellalia.txb.erge.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.config.ApiConfig;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.zendevio.erge.R;
import com.zendevio.erge.TxbappApplication;
import com.tellalia.txb.erge.data.remote.ApiClient;
import com.tellalia.txb.erge.data.remote.ApiRequest;
import com.tellalia.txb.erge.model.FloatAudioPlayState;
import com.tellalia.txb.erge.model.home.Category;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.DeviceUtils;
import com.tellalia.txb.erge.util.SoundPoolUtil;
import com.tellalia.txb.erge.view.LoginActivity;
import com.tellalia.txb.erge.view.activity.applink.DestActivityManager;
import com.tellalia.txb.erge.view.widget.ImageIndicator;
import com.tellalia.txb.erge.view.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.CategoryPagerAdapter;
import app.album.AppPrefs;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 宝贝
 */
@ContentView(R.layout.layout_activity_baby)
public class BabyActivity extends BaseActivity implements ApiClient.ResultListener {

  private final static int MSG_SHOW_CATEGORIES = 10001;

  @ViewInject(R.id.viewpager) private ViewPager viewPager;
  @ViewInject(R.id.tabs) private TabLayout tabLayout;
  @ViewInject(R.id.id_text_title) private TextView titleText;
  @ViewInject(R.id.custom_indicator) private ImageIndicator customIndicator;

  private CategoryPagerAdapter pagerAdapter;
  /**
   * 类别列表
   */
  private List<Category> categories;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Read before init, which uses both values. The fields' own initializers run at construction,
    // so these assignments are not overwritten.
    babyType = getIntent().getIntExtra("babyType", 0);
    fromType = getIntent().getIntExtra("from_type", 0);
    init();
    DestActivityManager.getInstance().bindView(this, titleText);
  }

  @Override public boolean handleMessage(Message msg) {
    if (msg.what == MSG_SHOW_CATEGORIES) {
      showCategories();
    }
    return super.handleMessage(msg);
  }

  private int babyType = 0; // 0:视频  1：音频
  private int fromType = 0; // 0:普通方式  1：通过任务入口进来的
  private boolean taskFinished = false;

  @Override public void init() {
    confirmDialog = new ConfirmDialog(this);
    // Loaded before onStartRequest so that a cache hit skips the network.
    loadLocalCategories();
    if (babyType == 1) {
      titleText.setText(R.string.string_babay_listen);
    }
    onStartRequest();
  }

  @Override public void onStartRequest() {
    super.onStartRequest();
    // Any non-null list, even an empty one, is shown without a request.
    if (categories == null) {
      initLoadableContainer();
      ApiClient.getInstance().requestGet(context, buildCategoryRequest(), this);
    } else {
      sendEmptyMessage(MSG_SHOW_CATEGORIES);
    }
  }

  /**
   * 获取本地类别列表
   */
  private void loadLocalCategories() {
    categories = AppPrefs.getInstance().getCategories(context, babyType);
  }

  /**
   * 把 id 为 999999 的类别移到最前面
   */
  private void moveCategoryToFront(List<Category> lists) {
    if (lists == null || lists.size() <= 0) {
      return;
    }
    Category pinned = null;
    String pinnedId = "999999";
    // Only the first match counts, e.g. ids [a, b, 999999, c] become [999999, a, b, c]. A match
    // already at index 0 leaves pinned null, so nothing moves.
    for (int i = 0; i < lists.size(); i++) {
      Category category = lists.get(i);
      if (category.getCategory_id().equals(pinnedId)) {
        if (i != 0) {
          pinned = category;
        }
        break;
      }
    }
    if (pinned != null) {
      lists.remove(pinned);
      lists.add(0, pinned);
    }
  }

  /**
   * 显示列表信息
   */
  private void showCategories() {
    moveCategoryToFront(categories);
    for (int i = 0; i < categories.size(); i++) {
      // Positions are assigned after reordering, so each category's position equals its tab index.
      categories.get(i).setPosition(i);
      // The tab selected on add is index 1 for video and index 0 for audio, matching the page set
      // at the end.
      tabLayout.addTab(tabLayout.newTab().setText(categories.get(i).getAlias_name()),
          i == (babyType == 0 ? 1 : 0));
    }
    viewPager.setOffscreenPageLimit(categories.size());
    pagerAdapter = new CategoryPagerAdapter<>(getSupportFragmentManager(), categories, babyType);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    customIndicator.setupWithTabLayout(tabLayout);
    customIndicator.setTabStripOnClickListener(new ImageIndicator.OnTabClickListener() {
      @Override public void onTabClick(int pos, View view) {
        // 播放栏目对应的声音
        String tagName = tabLayout.getTabAt(pos).getText().toString();
        // Empty tab text falls back to the category name at the same index. The two line up
        // because positions were set from the tab order.
        if (TextUtils.isEmpty(tagName)) {
          tagName = categories.get(pos).getName();
        }
        SoundPoolUtil soundPoolUtil = SoundPoolUtil.getInstance();
        soundPoolUtil.playSoundEffect(context, tagName);

        if (babyType == 1) {  // 本来视频没有小窗悬浮按钮
          FloatAudioPlayState state = TxbappApplication.getInstance().floatAudioState;
          if (state != null) { // 之前听过音频
            // In audio mode with a saved play state, the first tab shows the player only once
            // progress reaches the threshold and audio is playing, and hides it below the
            // threshold. At or over the threshold with nothing playing, visibility is left as it
            // is.
            if (pos == 0) {
              if (progress >= progressThreshold) {
                if (state.isPlaying) {
                  miniPlayerFloatLyout.setVisibility(View.VISIBLE);
                }
              } else {
                miniPlayerFloatLyout.setVisibility(View.GONE);
              }
            } else {
              // On any other tab, the player follows the playing state alone. The rotation
              // animator is created on the first show and resumed after that.
              if (state.isPlaying) { // 之前听过的音频，并且正在播放
                miniPlayerFloatLyout.setVisibility(View.VISIBLE);
                if (null == rotateAnimator) { // 并且第一次来到音频界面
                  createRotateAnimator((ImageView) miniPlayerFloatLyout.getChildAt(1));
                  setRotateAnimation(true);
                } else {
                  rotateAnimator.resume();
                }
              } else {
                miniPlayerFloatLyout.setVisibility(View.GONE);
              }
            }
          }
        }
      }
    });
    if (babyType == 0) {
      // Video mode puts a badge on the first view of the first tab, 18sp tall with its width
      // scaled by 103/46 in integer math. For example, 54 px tall gives 54 * 103 / 46 = 120 px
      // wide.
      View view = ((ViewGroup) customIndicator.getTabView().getChildAt(0)).getChildAt(0);
      view.setVisibility(View.VISIBLE);
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = AndroidUtils.spToPx(context, 18.0F);
      layoutParams.width = (layoutParams.height) * 103 / 46;
      view.setLayoutParams(layoutParams);
      view.setBackgroundResource(R.mipmap.baby_watch_vip_video_icon);
    }
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {
        // Only scroll offsets are forwarded, so the image indicator follows the pager while
        // dragging.
        customIndicator.onPageScrolled(position,positionOffset);
      }

      @Override public void onPageSelected(int position) {

      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
    if (babyType == 0) {
      // Video opens on the second page, the same tab selected when the tabs were added.
      viewPager.setCurrentItem(1);
    }
  }

  /**
   * 构建视频或音频类别的请求
   */
  private ApiRequest buildCategoryRequest() {
    ApiRequest request;
    request = new ApiRequest(0, 1, "data", Category.class);
    // The path depends on babyType: the v2 video category endpoint for 0, the audio one otherwise.
    request.load(ApiConfig.BASE_URL + (babyType == 0 ? "v2/video/category" : "res/audio/category"));
    return request;
  }

  @Override public void onSucess(ApiRequest request, Object object) {
    super.onSucess(request, object);
    // Only category responses are handled here. The cast list is cached under babyType before
    // display is queued.
    if (request.getModelClass() == Category.class) {
      categories = (ArrayList<Category>) object;
      AppPrefs.getInstance().saveCategories(context, categories, babyType);
      sendEmptyMessage(MSG_SHOW_CATEGORIES);
    }
  }

  @Override public void onNoData(ApiRequest request) {
    super.onNoData(request);
  }

  @Override public void onFail(ApiRequest request, String error) {
    super.onFail(request, error);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Glide.get(this).clearMemory();
  }

  @Event(value = { R.id.id_back, R.id.id_download, R.id.id_history })
  private void onClickEvent(View view) {
    SoundPoolUtil soundPoolUtil = SoundPoolUtil.getInstance();
    soundPoolUtil.playSoundEffect(this);
    switch (view.getId()) {
      case R.id.id_back:
        // A result is set only for task entries. It says whether finishTask ran and which type was
        // shown.
        if (fromType == 1) {
          setResult(Activity.RESULT_OK, new Intent().putExtra("is_finish_task", taskFinished)
              .putExtra("babyType", babyType));
        }
        // Point serves as an event payload: (0,0) on back, (2,2) before opening downloads or
        // history, and (1,1) for a mini player click. Subscribers tell them apart by value.
        EventBus.getDefault().post(new Point(0, 0));
        finish();
        break;
      case R.id.id_download:
        EventBus.getDefault().post(new Point(2, 2));
        Intent intent = new Intent(this, DownloadActivity.class);
        intent.putExtra("babyType", babyType);
        intent.putExtra("service_connection_on", true);
        // Downloads and history share request code 135, which onActivityResult relays as a sticky
        // event.
        startActivityForResult(intent, 135);
        break;
      case R.id.id_history:
        // Without a signed-in user, the history screen is not opened and no event is posted.
        if (TxbappApplication.getInstance().userInfo == null) {
          DeviceUtils.showShortToast(context, R.string.str_must_login);
          startActivity(new Intent(context, LoginActivity.class));
        } else {
          EventBus.getDefault().post(new Point(2, 2));
          Intent intentHistory = new Intent(this, CommonActivity.class);
          intentHistory.putExtra("common_type", (String) view.getTag());
          intentHistory.putExtra("babyType", babyType);
          intentHistory.putExtra("service_connection_on", true);
          startActivityForResult(intentHistory, 135);
        }
        break;
    }
  }

  public void finishTask() {
    // 需要通过任务点的方式完成任务
    if (fromType == 1) {
      // Set only in task mode, where a completion request is also sent naming video or audio.
      taskFinished = true;
      taskFinishRequest(babyType == 0 ? "video" : "audio");
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 135) {
        // Posted sticky, so a subscriber registered later still receives it. With RESULT_OK the
        // payload is (-1, 135).
        EventBus.getDefault().postSticky(new Point(resultCode, requestCode));
      }
    }
  }

  /**
   * progress is a running total from updateMiniPlayer. The threshold starts at -1, so before the
   * first update the total 0 is never below it and later resumes hide nothing.
   */
  private boolean firstResume = true;
  public int progress = 0;
  private int progressThreshold = -1;

  @Override protected void onResume() {
    super.onResume();
    // The first resume in audio mode always hides the player and pauses the rotation. Later
    // resumes, in either mode, hide the player only while progress is below the threshold.
    if (firstResume) {
      if (babyType == 1) {
        miniPlayerFloatLyout.setVisibility(View.GONE);
        if (rotateAnimator != null) rotateAnimator.pause();
      }
      firstResume = false;
    } else {
      if (progress < progressThreshold) {
        miniPlayerFloatLyout.setVisibility(View.GONE);
        if (rotateAnimator != null) rotateAnimator.pause();
      }
    }
  }

  public void updateMiniPlayer(int curProgress, int progressThreshold, boolean isPlaying) {
    // Nonzero amounts add up, and the threshold is replaced on every call. For example, with
    // threshold 30, calls of 10, 15 and 10 give totals 10, 25 and 35, and only the third shows the
    // player if audio is playing.
    if (curProgress != 0) progress += curProgress;
    this.progressThreshold = progressThreshold;
    if (progress >= progressThreshold && isPlaying) {
      miniPlayerFloatLyout.setVisibility(View.VISIBLE);
      if (null == rotateAnimator) {
        createRotateAnimator((ImageView) miniPlayerFloatLyout.getChildAt(1));
        setRotateAnimation(true);
      } else {
        rotateAnimator.resume();
      }
    } else {
      miniPlayerFloatLyout.setVisibility(View.GONE);
      if (rotateAnimator != null) rotateAnimator.pause();
    }
  }

  @Override
  public void onMiniPlayerClick(String tag) {
    EventBus.getDefault().post(new Point(1, 1));
  }
}
