/*
 * Runs the parent settings screen: it shows the stored user's profile and VIP state, keeps
 * child-control options in the "setting" preferences, clears caches and starts sharing, payment,
 * real-name and update flows. initViews finds the views, wires every click to onClick and hides
 * the four overlay panels; initData then fills them from UserPrefs and attaches the switch and
 * grid listeners. Overlays and entries share the clickable gate: opening one sets it false and
 * closing it sets it true, so only one panel opens at a time. Sharing sets shareTarget, fetches
 * share settings through SettingClient, and ShareCallback builds the QQ or WeChat request from
 * them. Payment outcomes come back either through onActivityResult or through the
 * "verify_pay_action" broadcast that the receiver handles.
 */
package com.tellalia.txb.erge.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zendevio.erge.BaseActivity;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.ServiceSetting;
import com.tellalia.txb.erge.model.UserSetting;
import com.tellalia.txb.erge.setting.R;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.view.Login.RealNameVerifier;
import com.tellalia.txb.erge.view.Login.ThirdPartyLogin;
import com.tellalia.txb.erge.widget.MyGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.adapter.TimeControlAdapter;
import app.api.SettingClient;
import app.config.ApiConfig;
import app.config.ThirdPartyKeys;
import app.storage.UserPrefs;
import app.util.AppInfo;
import app.util.CalendarUtil;
import app.util.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Single click handler for the whole screen; it dispatches on the view id in onClick.
 */
public class ParentCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views are assigned in initViews; initData and the click handlers assume that has already
     * happened.
     */
    ImageView backImage, headLogoImage, vipImage;
    private TextView nicknameText, idText, quitText, cancelShareText, vipTimeText, appVersionText, timeText, diamondText,
            cleanPicText, cleanGameText, openVipText;
    private RelativeLayout protectEyesLayout, timeSettingLayout, cleanLayout, exchangeGiftLayout, privacyLayout;
    private RelativeLayout shareToFriendLayout, shareLayout, serviceLayout;
    private LinearLayout qqShareLayout, wechatShareLayout, friendShareLayout, shoppingLayout, vipTimeLayout;
    private RelativeLayout protectEyesDialog;//护眼中心Dialog
    private RelativeLayout timeDialog;//时控Dialog
    private RelativeLayout cleanDialog;//清除缓存Dialog
    private RelativeLayout serviceDialogLayout;//咨询服务Dialog

    private View closeProtectEyesButton;//关闭护眼对话框按钮
    private View closeTimeButton;//关闭时控对话框按钮
    private View closeCleanButton;//关闭清除缓存对话框按钮
    private View shareMask;//分享遮罩
    private View closeServiceButton;//关闭咨询服务按钮

    private ArrayList<String> timeList;

    //休息提醒选项试图
    MyGridView timeGridView;
    private Switch eyesSwitch;
    private Switch sitSwitch;//坐姿提醒开关
    private Switch wlanSwitch;// 3g/4g网络开启开关

    /**
     * Current user as loaded from UserPrefs; null means no one is logged in, and the login, VIP
     * and verify branches test for it.
     */
    MyUserInfo.DataBean userBean;

    /**
     * clickable is false while a panel (eyes, time, clean or share) is open, which blocks the
     * other entries; shareClickable gates the buttons inside the share panel and is true only
     * while that panel is shown.
     */
    boolean clickable = true, shareClickable = true;// 防止快速点击

    int userId;
    /**
     * Label of the last time limit picked in the grid, copied into timeText after each pick.
     */
    String timeLimitText = "";
    private String[] timeOptions;
    private TimeControlAdapter adapter;
    private IWXAPI wxApi;
    private int shareTarget = -1;//2:qq, 0 wechat, 1:wechat timeline
    private GuestServiceDialog guestServiceDialog;
    private RealNameVerifier verifyHelper;
    private TextView verifyStateText;
    /**
     * Guards registerReceiver, because initData runs again on logout and on refresh broadcasts.
     */
    private boolean receiverRegistered;
    /**
     * Results with this code are skipped in onActivityResult rather than forwarded to the QQ SDK.
     */
    private final int REQUEST_CODE_UNITY = 124;
    //原生支付
    public static final int REQUEST_CODE_PAY = 123;

    /**
     * Picks the layout: the "more" layout when moreVersion is false, the robot layout for client
     * version 13, and the default one otherwise. CLIENT_VERSION must parse as an int, or parseInt
     * throws NumberFormatException.
     */
    @Override
    public int getLayoutId() {
        if (moreVersion == false) {
            return R.layout.activity_parent_center_more;
        }
        int clientVersion = Integer.parseInt(ApiConfig.CLIENT_VERSION);
        if (clientVersion == 13) {
            return R.layout.activity_parent_center_robot;
        }
        return R.layout.activity_parent_center;
    }

    /**
     * Looks up every view and gives all click targets this activity as their listener. The verify
     * and app-update entries are null-checked because only some layouts contain them.
     */
    @Override
    public void initViews() {
        // The WeChat API has to exist before any WeChat share click, because onClick calls
        // wxApi.isWXAppInstalled directly.
        registerToWeChat(this);
        backImage = findViewById(R.id.img_back);
        protectEyesLayout = findViewById(R.id.rl_protecteyes);
        privacyLayout = findViewById(R.id.rl_privacy);
        headLogoImage = findViewById(R.id.img_headlogo);
        nicknameText = findViewById(R.id.txt_nickname);
        idText = findViewById(R.id.txt_idnum);
        quitText = findViewById(R.id.txt_quit);
        shoppingLayout = findViewById(R.id.ll_shopping);
        protectEyesDialog = findViewById(R.id.dialog_protecteyes);
        closeProtectEyesButton = findViewById(R.id.img_closeprotecteyesdialog);
        timeGridView = findViewById(R.id.single_choice_view_goods);
        timeSettingLayout = findViewById(R.id.rl_timesetting);
        timeDialog = findViewById(R.id.dialog_time);
        closeTimeButton = findViewById(R.id.img_closetimedialog);
        cleanLayout = findViewById(R.id.rl_clean);
        cleanDialog = findViewById(R.id.dialog_clean);
        closeCleanButton = findViewById(R.id.img_closecleandialog);
        eyesSwitch = findViewById(R.id.switch_eyes);
        sitSwitch = findViewById(R.id.switch_sit);
        wlanSwitch = findViewById(R.id.switch_wlan);
        shareToFriendLayout = findViewById(R.id.rl_sharetofriend);
        shareLayout = findViewById(R.id.rl_share);
        shareMask = findViewById(R.id.view_share);
        cancelShareText = findViewById(R.id.txt_cancelshare);
        qqShareLayout = findViewById(R.id.rl_qqshare);
        wechatShareLayout = findViewById(R.id.rl_wechatshare);
        friendShareLayout = findViewById(R.id.rl_friendshare);
        serviceDialogLayout = findViewById(R.id.dialog_service);
        closeServiceButton = findViewById(R.id.img_closeservicedialog);
        serviceLayout = findViewById(R.id.rl_service);
        vipTimeLayout = findViewById(R.id.ll_viptime);
        vipImage = findViewById(R.id.img_vip);
        openVipText = findViewById(R.id.id_open_vip);
        vipTimeText = findViewById(R.id.txt_viptime);
        appVersionText = findViewById(R.id.txt_appversion);
        timeText = findViewById(R.id.txt_time);
        diamondText = findViewById(R.id.txt_diamondnum);
        exchangeGiftLayout = findViewById(R.id.rl_exchangegift);
        cleanPicText = findViewById(R.id.btn_cleanpic);
        cleanGameText = findViewById(R.id.btn_cleangame);
        verifyStateText = findViewById(R.id.id_verify_state_text);
        View verifyLayout = findViewById(R.id.rl_verify_name_ly);
        if (verifyLayout != null) {
            verifyLayout.setOnClickListener(this);
        }

        openVipText.setOnClickListener(this);
        cleanPicText.setOnClickListener(this);
        cleanGameText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        protectEyesLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        quitText.setOnClickListener(this);
        shoppingLayout.setOnClickListener(this);
        closeProtectEyesButton.setOnClickListener(this);
        timeSettingLayout.setOnClickListener(this);
        closeTimeButton.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        closeCleanButton.setOnClickListener(this);
        shareToFriendLayout.setOnClickListener(this);
        cancelShareText.setOnClickListener(this);
        qqShareLayout.setOnClickListener(this);
        wechatShareLayout.setOnClickListener(this);
        friendShareLayout.setOnClickListener(this);
        closeServiceButton.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        exchangeGiftLayout.setOnClickListener(this);

        View appUpdateLayout = findViewById(R.id.id_app_update_ly);
        if (appUpdateLayout != null) {
            appUpdateLayout.setOnClickListener(this);
        }

        // All four overlay panels start hidden, which matches clickable starting as true.
        protectEyesDialog.setVisibility(View.GONE);
        timeDialog.setVisibility(View.GONE);
        cleanDialog.setVisibility(View.GONE);
        serviceDialogLayout.setVisibility(View.GONE);
        Log.i("diaoyong", "diaoyong");
        // adjustLayoutToScreen() depends on backImage and serviceLayout, so it must run after the
        // findViewById calls above.
        adjustLayoutToScreen();
        bindMoreAppEntries();
        bindAboutChannelToast();
    }

    /**
     * Tapping the about text shows a toast with the current channel, which is
     * ApiConfig.CLIENT_VERSION.
     */
    private void bindAboutChannelToast() {
        findViewById(R.id.id_about_txb_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ParentCenterActivity.this, "当前渠道：" + ApiConfig.CLIENT_VERSION, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rescales parts of the layout to the measured root size. Release builds enlarge the QR code
     * on wide screens; debug builds push the header and content down on tall screens.
     */
    private void adjustLayoutToScreen() {
        final RelativeLayout root = findViewById(R.id.id_parent_root);
        // Posting to backImage delays the work until after layout, so root.getWidth() and
        // getHeight() return real sizes rather than the zero they read during initViews.
        backImage.post(new Runnable() {
            @Override
            public void run() {
                Log.e("fuck", root.getWidth() + ",rootLayout.getHeight()=" + root.getHeight() + ",screen Height=" + ScreenUtils.getScreenHeight(ParentCenterActivity.this));

                final ImageView qrcodeImg = findViewById(R.id.id_qrcode_img);
                if (!ApiConfig.DEBUG_ENABLED) {
                    if (root.getWidth() > 1920) {
                        // Width is scaled against a 1920 px base plus 0.05: at 2560 px the scale
                        // is 2560/1920 + 0.05 ≈ 1.383, so a 200 px QR code becomes (int)(200 ×
                        // 1.383 + 0.5) = 277 px, and the scan text's right margin grows by the
                        // same factor.
                        final float scale = root.getWidth() / 1920f + 0.05f;
                        Log.e("fuck", "v=" + scale + ",width=" + qrcodeImg.getLayoutParams().width);
                        qrcodeImg.getLayoutParams().width = (int) (qrcodeImg.getLayoutParams().width * scale + 0.5f);

                        TextView view = findViewById(R.id.id_scan_text);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, (int) (layoutParams.rightMargin * scale), layoutParams.bottomMargin);

                    } else if (root.getWidth() == 1920) {
                        // Exactly 1920 px wide: converts 15 dp to pixels with rounding (density 2
                        // gives (int)(30.5) = 30) and shifts the service entry left by that amount
                        // when moreVersion is false.
                        int dpValue = (int) (15 * ScreenUtils.getDensity(ParentCenterActivity.this) + 0.5f);
                        if (!moreVersion) {
                            serviceLayout.setTranslationX(-dpValue);
                        }
                    }

                } else {

                    if (root.getHeight() > 1080) {
                        // The root height goes through pxToDensityIndependent and is divided by
                        // 360 to get the scale. If that gives 480, the scale is 1.333 and the back
                        // button's top margin becomes 15 × 1.333 = 20 dp.
                        float pxvalue = ScreenUtils.pxToDensityIndependent(root.getHeight(), ParentCenterActivity.this);
                        float scale = pxvalue / 360;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backImage.getLayoutParams();
                        layoutParams.setMargins(AndroidUtils.dpToPx(ParentCenterActivity.this, 15f), AndroidUtils.dpToPx(ParentCenterActivity.this, 15f * scale), 0, 0);
                        backImage.setLayoutParams(layoutParams);

                        TextView textView = findViewById(R.id.id_title);
                        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        // The title margin uses 10 × (0.2 + scale), so a scale of 1.333 gives
                        // about 15.3 dp.
                        titleParams.setMargins(0, AndroidUtils.dpToPx(ParentCenterActivity.this, 10 * (0.2f + scale)), 0, 0);
                        textView.setLayoutParams(titleParams);

                        // The root's third child must be a LinearLayout, or this cast throws; its
                        // top margin becomes 53 × scale dp (about 70.7 dp at a scale of 1.333).
                        LinearLayout linearLayout = (LinearLayout) root.getChildAt(2);
                        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                        contentParams.setMargins(0, AndroidUtils.dpToPx(ParentCenterActivity.this, scale * 53), 0, 0);
                        linearLayout.setLayoutParams(contentParams);

                    }
                }

            }
        });

    }

    /**
     * Fills the screen from stored data and attaches the setting listeners. It runs at start and
     * again from reloadUser and on the refresh broadcast, so each run overwrites the texts and
     * images and replaces the listeners.
     */
    @Override
    public void initData() {
        appVersionText.setText("乐童APP V" + AppInfo.getVersionName(this));
        timeOptions = new String[]{"不限制", "10分钟", "20分钟", "30分钟", "60分钟", "100分钟"};
        adapter = new TimeControlAdapter(this);

        // A null user selects the logged-out branch below. A null userSetting skips restoring the
        // switches and never attaches the time adapter to the grid.
        userBean = UserPrefs.loadUserInfo(this);
        UserSetting userSetting = UserPrefs.loadUserSetting(this);
        // Circular crop shared by every head image load below.
        Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.WHITE).borderWidthDp(0).cornerRadiusDp(30f)
                .oval(true).build();

        if (userBean != null) {
            if (verifyStateText != null) {
                verifyStateText.setText(userBean.getReal_verify() == 1 ? "已认证" : "去认证");
            }
            userId = userBean.getUser_id();
            Log.i("userid==", userId + "");
            Log.i("userid==", "islogin=" + userBean.getIslogin());
            nicknameText.setText(userBean.getNickname());
            idText.setText("Id:" + userId);
            diamondText.setText("已有" + userBean.getCredit() + "颗钻石");
            quitText.setText("退出登录");

            // The condition reduces to "avatar is non-null and not blank"; only then is the remote
            // avatar loaded, with the default male head as placeholder and error image.
            if (userBean.getAvatar() != null &&
                    ((userBean.getAvatar() == null) || (userBean.getAvatar() != null && userBean.getAvatar().trim().length() != 0))) {
                Picasso
                        .get()
                        .load(userBean.getAvatar())
                        .placeholder(R.drawable.img_headlogoman)
                        .error(R.drawable.img_headlogoman)
                        .transform(transformation)
                        .fit()
                        .into(headLogoImage);
            } else {
                // With no avatar, gender 0 or 2 shows the girl head and gender 1 the boy head; any
                // other value leaves headLogoImage as it was.
                if (userBean.getGender() == 0 || userBean.getGender() == 2) {
                    Picasso
                            .get()
                            .load(R.drawable.girl_header_image)
                            .placeholder(R.drawable.girl_header_image)
                            .error(R.drawable.girl_header_image)
                            .transform(transformation)
                            .fit()
                            .into(headLogoImage);
                } else if (userBean.getGender() == 1) {
                    Picasso
                            .get()
                            .load(R.drawable.boy_header_image)
                            .placeholder(R.drawable.boy_header_image)
                            .error(R.drawable.boy_header_image)
                            .transform(transformation)
                            .fit()
                            .into(headLogoImage);
                }
            }

            // game_vip 1 shows the VIP icon and the expiry date, and hides the open-VIP button.
            // game_vip 0 shows the non-VIP text, with the button visible only when DEBUG_ENABLED
            // is true. Other values change none of these views.
            if (userBean.getGame_vip() == 1) {
                Picasso.get().load(R.drawable.icon_vip).into(vipImage);
                Log.i("121212", userBean.getGame_vip_expire_at() + "");
                vipTimeText.setText(CalendarUtil.formatTime(userBean.getGame_vip_expire_at(), "yyyy/MM/dd"));
                openVipText.setVisibility(View.GONE);
            } else if (userBean.getGame_vip() == 0) {
                Picasso.get().load(R.drawable.icon_novip).into(vipImage);
                vipTimeText.setText("非VIP会员");
                openVipText.setVisibility(ApiConfig.DEBUG_ENABLED ? View.VISIBLE : View.GONE);
            }

        } else {
            nicknameText.setText("未登录");
            idText.setText("");
            quitText.setText("登录");
            diamondText.setText("");
            vipTimeText.setText("非VIP会员");
            openVipText.setVisibility(ApiConfig.DEBUG_ENABLED ? View.VISIBLE : View.GONE);

            Picasso
                    .get()
                    .load(R.drawable.img_headlogoman)
                    .placeholder(R.drawable.img_headlogoman)
                    .error(R.drawable.img_headlogoman)
                    .transform(transformation)
                    .fit()
                    .into(headLogoImage);
            Picasso.get().load(R.drawable.icon_novip).into(vipImage);
        }

        // One editor is shared by all four listeners below; each of them commits right after its
        // put, so every change is saved at once.
        final SharedPreferences.Editor editor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        // Picking a grid cell saves the limit in milliseconds under "timecontrole", with position
        // 0 meaning no limit: position 3 stores 30 × 60 × 1000 = 1,800,000. A position above 5
        // stores nothing and only commits.
        timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
                // timeOptions must be set before this listener fires, and its indexes must match
                // the positions handled below.
                timeLimitText = timeOptions[position];
                adapter.notifyDataSetChanged();
                if (position == 0) {
                    editor.putLong("timecontrole", 0);
                } else if (position == 1) {
                    editor.putLong("timecontrole", 10 * 60 * 1000);
                } else if (position == 2) {
                    editor.putLong("timecontrole", 20 * 60 * 1000);
                } else if (position == 3) {
                    editor.putLong("timecontrole", 30 * 60 * 1000);
                } else if (position == 4) {
                    editor.putLong("timecontrole", 60 * 60 * 1000);
                } else if (position == 5) {
                    editor.putLong("timecontrole", 100 * 60 * 1000);
                }
                // commit writes synchronously on the UI thread and returns the result, which is
                // ignored here.
                editor.commit();
                timeText.setText(timeLimitText);
            }
        });

        if (userSetting != null) {
            if (userSetting.isEyeset() == 1) {
                eyesSwitch.setChecked(true);
            } else {
                eyesSwitch.setChecked(false);
            }
            if (userSetting.isSetwlan()) {
                wlanSwitch.setChecked(true);
            } else {
                wlanSwitch.setChecked(false);
            }
            if (userSetting.isSitpose() == 1) {
                sitSwitch.setChecked(true);
            } else {
                sitSwitch.setChecked(false);
            }

            // getTimecontrol is unboxed when compared with 0, so a null Long would throw
            // NullPointerException here.
            Long timeControl = userSetting.getTimecontrol();
            // The stored milliseconds are turned back into minutes to find the matching label:
            // 1,800,000 / 60000 = 30, so "30分钟" matches index 3. The loop has no break, so the
            // last match wins, and a value that matches no option (say 45 minutes) never calls
            // setOptions.
            if (timeControl != 0) {

                timeText.setText(timeControl / 60000 + "分钟");
                for (int i = 1; i < timeOptions.length; i++) {
                    if (timeOptions[i].contains(timeControl / 60000 + "分钟")) {
                        adapter.setOptions(timeOptions, i);
                    }
                }

            } else {
                timeText.setText("无限制");
                adapter.setOptions(timeOptions, 0);
            }

            // The adapter is attached only here, inside the userSetting null check.
            timeGridView.setAdapter(adapter);

        }

        // The eye and sitting switches save 1 or 0 under "eyeset" and "sitpose"; the mobile-data
        // switch saves a boolean and shows a toast.
        eyesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    editor.putInt("eyeset", 1);
                } else {
                    editor.putInt("eyeset", 0);
                }
                editor.commit();
            }
        });
        sitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    editor.putInt("sitpose", 1);
                } else {
                    editor.putInt("sitpose", 0);
                }
                editor.commit();
            }
        });

        // The listeners are attached after setChecked has restored the stored state, so restoring
        // does not rewrite the preferences or show the toast.
        wlanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("kUserDefault_Download_Allow4G", true);
                    Toast.makeText(ParentCenterActivity.this, "已开启3G/4G网络下载", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putBoolean("kUserDefault_Download_Allow4G", false);
                    Toast.makeText(ParentCenterActivity.this, "已关闭3G/4G网络下载", Toast.LENGTH_SHORT).show();
                }
                editor.commit();
            }
        });


        // Listens for a profile refresh and for the payment result sent by the pay flow. It is
        // registered at the first run only, since a reload runs initData again.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action.refreshUserInfo");
            intentFilter.addAction("verify_pay_action");
            registerReceiver(receiver, intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Creates and registers the WeChat API only once, when wxApi is still null; onDestroy
     * unregisters it.
     */
    public void registerToWeChat(Context context) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, ThirdPartyKeys.WECHAT_APP_ID, true);
            wxApi.registerApp(ThirdPartyKeys.WECHAT_APP_ID);
        }

    }

    /**
     * Every click first plays the click sound, then is handled according to the view id. Entries
     * that open a panel or another page check clickable, so they do nothing while a panel is open.
     */
    @Override
    public void onClick(View view) {
        AppInfo.playSound(this, true);
        if (view.getId() == R.id.ll_shopping) {
            startActivity(new Intent(this, ShoppingRecordActivity.class));
        } else if (view.getId() == R.id.rl_protecteyes) {
            // Opening an overlay clears clickable; only the matching close button sets it back.
            if (clickable) {
                protectEyesDialog.setVisibility(View.VISIBLE);
                clickable = false;
            }
        } else if (view.getId() == R.id.img_closeprotecteyesdialog) {
            protectEyesDialog.setVisibility(View.GONE);
            clickable = true;
        } else if (view.getId() == R.id.rl_timesetting) {
            if (clickable) {
                timeDialog.setVisibility(View.VISIBLE);
                clickable = false;
            }
        } else if (view.getId() == R.id.img_closetimedialog) {
            timeDialog.setVisibility(View.GONE);
            clickable = true;
        } else if (view.getId() == R.id.rl_clean) {
            // cacheSizeOrClear with false only reads the size, and the result is appended to both
            // button labels each time the panel opens.
            if (clickable) {
                cleanDialog.setVisibility(View.VISIBLE);
                cleanPicText.setText("清除图片缓存 " + AppInfo.cacheSizeOrClear(this, false, "image"));//清除图片缓存
                cleanGameText.setText("清除游戏缓存 " + AppInfo.cacheSizeOrClear(this, false, "game"));//清除游戏缓存
                clickable = false;
            }
        } else if (view.getId() == R.id.img_closecleandialog) {
            cleanDialog.setVisibility(View.GONE);
            clickable = true;
        } else if (view.getId() == R.id.rl_privacy) {
            if (clickable) {
                startActivity(new Intent(this, PrivacyAcitivity.class));
            }

        } else if (view.getId() == R.id.txt_quit) {
            // For a logged-in user this logs out locally; for a stored user who is already logged
            // out it does nothing; with no stored user it opens the login page.
            if (clickable) {
                userBean = UserPrefs.loadUserInfo(this);
                if (userBean != null) {
                    // Sets islogin to 0, broadcasts "login_action" with state 0 and reloads the
                    // screen. It then sends "action.refreshUserInfo", which this activity's own
                    // receiver also catches, so initData runs a second time.
                    if (userBean.getIslogin() != 0) {
                        SharedPreferences.Editor editor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
                        editor.putInt("islogin", 0);
                        editor.commit();

                        //发送登录广播
                        Intent intent = new Intent();
                        intent.setAction("login_action");
                        intent.putExtra("login_state", 0);
                        sendBroadcast(intent);
                        reloadUser();
                        Intent refreshIntent = new Intent();
                        refreshIntent.setAction("action.refreshUserInfo");
                        sendBroadcast(refreshIntent);

                        if (verifyStateText != null) {
                            verifyStateText.setText("去认证");
                        }

                    }

                } else {
                    openActivity(LoginActivity.class);
                }
            }
        } else if (view.getId() == R.id.img_back) {
            if (clickable) {

                finish();
            }
        } else if (view.getId() == R.id.rl_sharetofriend) {
            // Shows the mask, then after 500 ms shows the share panel and slides it up from one
            // panel height below over 400 ms. While it is open, clickable is false, which blocks
            // the other entries, and shareClickable enables the QQ, WeChat and cancel buttons.
            if (clickable) {
                shareMask.setVisibility(View.VISIBLE);
                final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(400);
                shareLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareLayout.setVisibility(View.VISIBLE);
                        shareLayout.startAnimation(animation);
                    }
                }, 500);
                clickable = false;
                shareClickable = true;
            }
        } else if (view.getId() == R.id.txt_cancelshare) {
            if (shareClickable) {
                // The reverse slide. After 500 ms the panel is set to GONE before the animation
                // starts, and the mask is hidden in the same step.
                final TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                animation.setDuration(400);
                shareLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareLayout.setVisibility(View.GONE);
                        shareLayout.startAnimation(animation);
                        shareMask.setVisibility(View.GONE);
                    }
                }, 500);
                shareClickable = false;
                clickable = true;
            }

        } else if (view.getId() == R.id.rl_qqshare) {
            if (shareClickable) {
                // The Tencent instance has to be created before shareToQq, because ShareCallback
                // reads the tencent field when the settings arrive.
                tencent = Tencent.createInstance(ThirdPartyKeys.QQ_APP_ID, getApplicationContext());

                shareToQq();
            }

        } else if (view.getId() == R.id.rl_wechatshare) {

            // This install check runs before the shareClickable test, so the toast appears even
            // while the share panel is closed.
            if (!wxApi.isWXAppInstalled()) {//判断设备是否安装微信
                Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (shareClickable) {
                    shareTarget = 0;

                    // Sets the target and fetches the share settings; ShareCallback reads
                    // shareTarget when the result arrives, so a later click can change the target
                    // before an earlier fetch returns.
                    SettingClient client = new SettingClient();
                    client.fetchSettings();
                    client.setListener(new ShareCallback());
                }
            }

        } else if (view.getId() == R.id.rl_friendshare) {
            if (shareClickable) {
                shareTarget = 1;
                SettingClient client = new SettingClient();
                client.fetchSettings();
                client.setListener(new ShareCallback());
            }
        } else if (view.getId() == R.id.rl_service) {
            if (clickable) {
                guestServiceDialog = new GuestServiceDialog(this);
                guestServiceDialog.show();
            }
        } else if (view.getId() == R.id.rl_exchangegift) {
            if (clickable) {
                openActivity(ExchangeGiftsActivity.class);
            }
        } else if (view.getId() == R.id.btn_cleanpic) {
            // Clearing runs on the UI thread; only the exact result "success" counts as success.
            // The clean panel then closes and clickable is restored.
            showLoading();
            String cacheResult = AppInfo.cacheSizeOrClear(this, true, "image");
            // cacheSizeOrClear with true clears the cache; only the exact string "success" counts
            // as done, and null counts as failure.
            if (cacheResult != null && "success".equals(cacheResult)) {
                hideLoading();
                new ToastDialog(this, "缓存清除成功", 1).show();
            } else {
                hideLoading();
                new ToastDialog(this, "缓存清除失败", 1).show();
            }
            cleanDialog.setVisibility(View.GONE);
            clickable = true;
        } else if (view.getId() == R.id.btn_cleangame) {
            // Game cache clearing asks for confirmation first, and confirming clears the cache in
            // the callback.
            CommomDialog dialog = new CommomDialog(this, R.style.loading_dialog, "清除小学堂游戏缓存后，玩游戏时需要重新下载，确定删除吗？", new CommomDialog.DialogClickListener() {
                @Override
                public void onDialogClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
//                        清除游戏缓存
                        showLoading();
                        String cacheResult = AppInfo.cacheSizeOrClear(ParentCenterActivity.this, true, "game");
                        if (cacheResult != null && "success".equals(cacheResult)) {
                            hideLoading();
                            dialog.dismiss();
                            new ToastDialog(ParentCenterActivity.this, "缓存清除成功", 1).show();
                        } else {
                            hideLoading();
                            dialog.dismiss();
                            new ToastDialog(ParentCenterActivity.this, "缓存清除失败", 1).show();
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            // The clean panel closes and clickable is restored right away, before the user answers
            // the confirmation dialog.
            cleanDialog.setVisibility(View.GONE);
            clickable = true;
        } else if (view.getId() == R.id.id_open_vip) {
            //原生
            if (userBean != null) {
                // Both targets are loaded by class name; any exception, such as a missing class or
                // a CLIENT_VERSION that does not parse, is caught and the click has no effect.
                try {
                    int version = Integer.parseInt(ApiConfig.CLIENT_VERSION);
                    // Only client version 13, a non-VIP user and SESSION_STATE 0 take the in-app
                    // Unity flow, which receives the API ids, the channel and the user bean and
                    // returns under REQUEST_CODE_UNITY. Every other case opens the pay page under
                    // REQUEST_CODE_PAY.
                    if (version == 13 && userBean.getGame_vip() == 0 && ApiConfig.SESSION_STATE == 0) {
                        Class mcl = Class.forName("com.miridor.view.activity.unity.MyUnityPlayerActivity");
                        Intent intent = new Intent(this, mcl);
                        intent.putExtra("from_type", 1);
                        intent.putExtra("API_APP_ID_VALUE", ApiConfig.APP_ID);
                        intent.putExtra("APISECRET", ApiConfig.API_KEY);
                        intent.putExtra("API_CHANNEL_ID_VALUE", ApiConfig.CLIENT_VERSION);
                        intent.putExtra("use_coupon", ApiConfig.SESSION_STATE);
                        userBean.setUse_coupon(ApiConfig.SESSION_STATE);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user_bean", userBean);
                        bundle.putInt("school_category_id", -13);
                        intent.putExtra("bundle", bundle);

                        startActivityForResult(intent, REQUEST_CODE_UNITY);

                    } else {
                        Class mclz = Class.forName("com.tellalia.txb.erge.view.activity.PadPayActivity");
                        Intent intent = new Intent(this, mclz);
                        intent.putExtra("prePage", "parentCenter");
                        startActivityForResult(intent, REQUEST_CODE_PAY);
                    }

                } catch (Exception e) {

                }
            } else {
                new ToastDialog(this, "开通VIP，请先登录！", 0).show();
            }
        } else if (view.getId() == R.id.rl_verify_name_ly) {
            // Needs a logged-in user. It starts verification only when real_verify is 0, building
            // the helper the first time; an already verified user gets no response.
            if (userBean == null || userBean.getIslogin() == 0) {
                new ToastDialog(this, "实名认证，请先登录账号！", 0).show();
                return;
            }
            if (userBean.getReal_verify() == 0) {
                if (verifyHelper == null) {
                    initVerifyHelper();
                }
                verifyHelper.verifyRealName(userBean.getUser_id(), userBean.getUser_token());
            }
        } else if (view.getId() == R.id.id_app_update_ly) {
            // The update page is loaded by class name; if it cannot be found, the exception is
            // caught and nothing opens.
            try {
                Class mClz = Class.forName("com.tellalia.txb.erge.view.activity.AppUpdateActivity");
                Intent intent = new Intent(this, mClz);
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the real-name helper for the current user. Code 1 from the helper marks the user
     * verified, saves the user to UserPrefs and updates the label; every other code is ignored.
     */
    private void initVerifyHelper() {
        verifyHelper = new RealNameVerifier(this, userBean.getUser_id(), new ThirdPartyLogin.VerifyResultListener() {
            @Override
            public void onCodeChanged(int code) {
                if (code == 1) {//认证成功
                    if (userBean != null) {
                        userBean.setReal_verify(1);
                        UserPrefs.saveUserInfo(userBean, ParentCenterActivity.this);
                        verifyStateText.setText("已认证");
                    }
                }
            }

            @Override
            public void onRealNameEntered(String name, String idCard) {

            }
        });
    }

    /**
     * Same flow as the WeChat entries with target 2; tencent must already be created by the
     * caller.
     */
    private void shareToQq() {

        shareTarget = 2;
        SettingClient client = new SettingClient();
        client.fetchSettings();
        client.setListener(new ShareCallback());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //原生支付
        if (requestCode == REQUEST_CODE_PAY) {
            // A successful pay result with a non-zero game_vip_expire_at switches the views to the
            // VIP state; an expiry of 0 or any other result code leaves them as they are.
            if (resultCode == RESULT_OK) {
                long vipExpireAt = data.getLongExtra("game_vip_expire_at", 0);
                if (vipExpireAt != 0) {
                    Picasso.get().load(R.drawable.icon_vip).into(vipImage);
                    vipTimeText.setText(CalendarUtil.formatTime(vipExpireAt, "yyyy/MM/dd"));
                    openVipText.setVisibility(View.GONE);
                }
            }
        } else if (requestCode != REQUEST_CODE_UNITY) {
            // Every other request code is passed to the QQ SDK, so a share started with shareToQQ
            // reports to a new QqShareListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareListener());
        }

    }

    /**
     * Downloads an image and re-encodes it as PNG bytes, returning null on an IOException.
     */
    private byte[] downloadImageBytes(String urlString) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setDoInput(true);
            conn.connect();
            Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Created on each QQ share click and used by ShareCallback.
     */
    private Tencent tencent;

    /**
     * Thumbnail bytes sent with WeChat shares. It starts as a two-byte array, and a failed image
     * load keeps the bytes from an earlier share.
     */
    byte[] thumbBytes = new byte[2];

    /**
     * Receives the share settings fetched on a share click and sends them to the platform chosen
     * by shareTarget (2 QQ; 0 or 1 WeChat). Any other value sends nothing.
     */
    class ShareCallback implements SettingClient.SettingCallback {

        @Override
        public void onSettingsLoaded(ServiceSetting setting) {
            if (shareTarget == 2) {
                IUiListener listener = new QqShareListener();
                //分享到qq
                Bundle params = new Bundle();
                // QQ share parameters: req_type 1 with the title, summary, target URL and image
                // URL, all taken from the server share settings.
                params.putInt("req_type", 1);
                String titleString = setting.getData().getShare_title();
                params.putString("title", titleString);//标题
                String summaryString = setting.getData().getShare_description();
                params.putString("summary", summaryString);//摘要
                String urlString = setting.getData().getShare_url();
                params.putString("targetUrl", urlString);//跳转地址
                String iconHttpPath = setting.getData().getShare_image();
                params.putString("imageUrl", iconHttpPath);//网络图片地址
                tencent.shareToQQ(ParentCenterActivity.this, params, listener);

            } else if (shareTarget == 0 || shareTarget == 1) {
                //分享到微信
                WXWebpageObject webpage = new WXWebpageObject();
                // The WeChat message is a webpage link carrying the same title, description and
                // URL as the QQ share.
                webpage.webpageUrl = setting.getData().getShare_url();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = setting.getData().getShare_title();
                msg.description = setting.getData().getShare_description();

                String imagePath = setting.getData().getShare_image();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // shareTarget 0 sends to a chat session and 1 to the timeline.
                if (shareTarget == 0) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else if (shareTarget == 1) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                // The request is not sent here; BitmapLoadTask sends it after the thumbnail has
                // loaded.
                req.transaction = "设置一个tag";
                // The thumbnail loads on a background task; once it finishes, storeThumb replaces
                // thumbBytes and the request goes out with them.
                new BitmapLoadTask(req).execute(imagePath);

            }
        }

        /**
         * A failed settings fetch shows the server's error message in a ToastDialog, and nothing
         * is shared.
         */
        @Override
        public void onSettingsError(int code, String errorMessage) {
            new ToastDialog(ParentCenterActivity.this, errorMessage, 0).show();
        }
    }

    /**
     * Shows a toast for each QQ share outcome: cancelled, succeeded or failed.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(ParentCenterActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(ParentCenterActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(ParentCenterActivity.this, "分享出错", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the share image off the UI thread, then attaches it as thumbData and sends the
     * request.
     */
    private class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        private final SendMessageToWX.Req req;

        BitmapLoadTask(SendMessageToWX.Req req) {
            this.req = req;
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            // Runs on a background thread; the first argument is the image URL.
            return decodeImage(args);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the UI thread. It stores the thumbnail first, so the request
            // carries the new bytes, or the old ones if the load failed.
            storeThumb(bitmap);
            req.message.thumbData = thumbBytes;
            wxApi.sendReq(req);
        }

        /**
         * Uses only the first argument, through fetchBitmap.
         */
        protected Bitmap decodeImage(String[] args) {
            return fetchBitmap(args[0]);
        }

        // Keeps the loaded image, encoded as PNG, as the share thumbnail
        protected void storeThumb(Bitmap bitmap) {
            // A null bitmap (failed download) returns early, so thumbBytes keeps its previous
            // value.
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            thumbBytes = out.toByteArray();
            Log.i("byteArray", thumbBytes + "");
        }
    }

    /**
     * Re-runs initData to redraw the screen after logout.
     */
    private void reloadUser() {
        initData();
    }

    /**
     * Registered in initData and unregistered in onDestroy. A refresh action reruns initData; a
     * pay-verify action updates the VIP views from the user bean in its bundle.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 动作检测
            String action = intent.getAction();
            // getAction is dereferenced directly, so an intent without an action would throw here;
            // the registered filter admits only the two named actions.
            if (action.equals("action.refreshUserInfo")) {
                initData();
            } else if (action.equals("verify_pay_action")) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (bundle != null) {
                    MyUserInfo.DataBean userBean = (MyUserInfo.DataBean) bundle.getSerializable("user_bean");
                    if (userBean != null) {
                        // Only a game_vip of 1 changes the views; with any other value the screen
                        // keeps its current VIP state.
                        if (userBean.getGame_vip() == 1) {
                            Picasso.get().load(R.drawable.icon_vip).into(vipImage);
                            vipTimeText.setText(CalendarUtil.formatTime(userBean.getGame_vip_expire_at(), "yyyy/MM/dd"));
                            openVipText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

    };

    /**
     * Decodes an image straight from the URL stream. An IOException is printed and gives null, and
     * a stream that does not decode also gives null.
     */
    public Bitmap fetchBitmap(String urlString) {
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(new URL(urlString).openStream());
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Like fetchBitmap but with a 6-second connect timeout and caching off. Any exception is
     * printed and gives null.
     */
    public Bitmap downloadBitmap(String urlString) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream inputStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Releases the service dialog's WebView and unregisters the WeChat API before super.onDestroy,
     * then unregisters the receiver.
     */
    @Override
    protected void onDestroy() {

        if (guestServiceDialog != null) {
            guestServiceDialog.releaseWebView();
        }
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    /**
     * Together with the client version, this flag picks the layout in getLayoutId and decides
     * whether bindMoreAppEntries wires its entries.
     */
    private boolean moreVersion = true;

    /**
     * Wires the "more apps" and activity entries only when the client version is not 13 and
     * moreVersion is false; in every other case it does nothing.
     */
    private void bindMoreAppEntries() {

        int clientVersion = Integer.parseInt(ApiConfig.CLIENT_VERSION);
        // CLIENT_VERSION must be numeric, or parseInt throws before the check.
        if (clientVersion != 13 && !moreVersion) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Class mcl = Class.forName("com.miridor.view.activity.unity.MyUnityPlayerActivity");
                        Intent intent = new Intent(ParentCenterActivity.this, mcl);
                        intent.putExtra("from_type", 1);
                        intent.putExtra("API_APP_ID_VALUE", ApiConfig.APP_ID);
                        intent.putExtra("APISECRET", ApiConfig.API_KEY);
                        intent.putExtra("API_CHANNEL_ID_VALUE", ApiConfig.CLIENT_VERSION);
                        intent.putExtra("use_coupon", ApiConfig.SESSION_STATE);
                        // Both entries open the same Unity page; loadStyle is 1 for the more-apps
                        // entry and 2 for the activity entry. If the class cannot be loaded, a
                        // failure toast is shown.
                        intent.putExtra("loadStyle", v.getId() == R.id.id_more_app_ly ? 1 : 2);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(ParentCenterActivity.this, "页面打开失败!", Toast.LENGTH_SHORT).show();
                    }

                }
            };
            findViewById(R.id.id_more_app_ly).setOnClickListener(onClickListener);
            findViewById(R.id.id_activity_ly).setOnClickListener(onClickListener);

            // Layouts that carry these entries show the version as "V" followed by the version
            // name in a second label.
            TextView textView = findViewById(R.id.txt_appversion_new);
            textView.setText("V" + AppInfo.getVersionName(this));
        }


    }
}
