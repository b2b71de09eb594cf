/*
 * Runs the profile and rewards screen: it shows the stored user's nickname, age, avatar and
 * diamond credit, lists reward tasks in a grid, and hosts three in-layout dialogs for editing the
 * profile, a multiplication gate in front of the parent area, and a credit history. initData reads
 * the user from UserPrefs and either fills the screen and starts task and credit requests, or
 * builds four placeholder tasks that lead to login. Replies come back through the inner callback
 * classes, which update views, write the changed user back to UserPrefs and broadcast
 * "login_action". The receiver registered in initViews reruns initData on such broadcasts. The
 * editable flag is a lock that most taps check, cleared while a dialog is open.
 */
package com.tellalia.txb.erge.view;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.zendevio.erge.BaseActivity;
import com.tellalia.txb.erge.model.CreditInfo;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.TaskCenter;
import com.tellalia.txb.erge.setting.R;
import com.tellalia.txb.erge.widget.DatePickerDialog;
import com.tellalia.txb.erge.widget.MyGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.wildma.pictureselector.PictureSelector;

import app.adapter.CreditListAdapter;
import app.adapter.TaskListAdapter;
import app.api.CreditFetcher;
import app.api.TaskApi;
import app.api.UserInfoApi;
import app.config.ApiConfig;
import app.storage.UserPrefs;
import app.util.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 个人设置
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The info, check and exchange dialogs are overlay layouts inside the activity's own layout,
     * shown and hidden with setVisibility rather than as separate windows; initData hides all
     * three on every run.
     */
    RelativeLayout setHeadLogoLayout, exchangeDialogLayout, userInfoLayout, infoDialogLayout, checkDialogLayout, diamondLayout;
    RoundedImageView smallHeadImage, headImage;
    EditText nicknameEdit;
    TextView submitInfoText, exchangeGiftText, setHeadLogoText, nicknameText, ageText, totalDiamondText, weekDiamondText,
            diamondText, birthText, operandText1, operandText2, answerText1, answerText2, num1Text, num2Text, num3Text, num4Text, num5Text, num6Text, num7Text,
            num8Text, num9Text, num0Text;

    ImageView closeExchangeImage, parentImage, closeInfoImage, closeCheckImage, backImage;

    RadioButton womanRadio, manRadio;
    MyGridView taskGridView;
    ListView creditListView;
    /**
     * Each holds the latest request of its kind; starting a new request replaces the instance, and
     * the reply goes to the listener set on that instance.
     */
    UserInfoApi submitRequest;
    CreditFetcher creditRequest;
    TaskApi taskRequest;
    /**
     * Works as a modal lock: false while any of the three overlay dialogs is open, true again when
     * one is closed, the gate is passed or a profile or avatar update succeeds. While it is false,
     * back, the task grid and the taps that open a dialog do nothing.
     */
    private boolean editable = true;
    private String birthday;

    /**
     * Factors of the parent-gate question, each from 1 to 9, set by generateQuestion and
     * multiplied when the answer is checked.
     */
    int firstOperand, secondOperand;
    /**
     * Entered answer digits; 10 marks an empty slot because real digits are 0 to 9, so inputDigit
     * fills the first slot still at 10, and a reset puts both back to 10.
     */
    int answerDigit1 = 10, answerDigit2 = 10;
    /**
     * Set true when initData finds a stored user or a "login_action" broadcast carries state 1,
     * and false for state 0; TaskCallback reads it at reply time to choose real tasks or
     * placeholders.
     */
    private boolean loggedIn;

    Transformation roundedOptions;
    /**
     * The claim result dialog currently shown; CountdownTask dismisses whichever dialog this field
     * holds when its count runs out.
     */
    ToastDialog toastDialog;
    private int spareCount;

    /**
     * Ticks left before toastDialog closes; CountdownTask lowers it once per second and dismisses
     * the dialog when it drops below zero.
     */
    int countdownSeconds = 2;
    /**
     * Cancelled and replaced before each new countdown, because a java.util.Timer that has been
     * cancelled throws on any further schedule call.
     */
    Timer timer = new Timer();
    private CountdownTask countdownTask;
    MyUserInfo.DataBean userInfo;
    /**
     * -1 until initData loads a stored user; task and credit requests send it as the user id.
     */
    private int userId = -1;
    /**
     * Backing list of the task grid, from the server or four local placeholders; grid clicks index
     * it by the clicked position, so it must match the adapter's list.
     */
    List<TaskCenter.DataBean.TaskBean> taskList;
    /**
     * Path of the last file written by saveBitmapToFile; it is static because that method is
     * static and sets it, and onActivityResult passes it on to deleteMediaEntry.
     */
    public static String imagePath = "";
    private static final int PERMISSION_REQUEST_CODE = 100;
    private boolean permissionGranted = false;
    /**
     * Request codes of the task activities started from the grid; onActivityResult uses them to
     * decide whether the task list must be reloaded.
     */
    private static final int REQUEST_BABY = 0x85;
    private static final int REQUEST_UNITY = 0x86;

    /**
     * 当返回结果有值时(列表跳转)，是否刷新任务列表
     */
    private static final String EXTRA_FINISH_TASK = "is_finish_task";

    /**
     * 跳转中,视频书还是故事书
     */
    private static final String EXTRA_BABY_TYPE = "babyType";

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_setting;
    }

    /**
     * Binds every view and registers refreshReceiver for the three refresh actions; onDestroy
     * unregisters it, so the registration spans the activity's life.
     */
    @Override
    public void initViews() {
        num0Text = findViewById(R.id.txt_num0);
        num1Text = findViewById(R.id.txt_num1);
        num2Text = findViewById(R.id.txt_num2);
        num3Text = findViewById(R.id.txt_num3);
        num4Text = findViewById(R.id.txt_num4);
        num5Text = findViewById(R.id.txt_num5);
        num6Text = findViewById(R.id.txt_num6);
        num7Text = findViewById(R.id.txt_num7);
        num8Text = findViewById(R.id.txt_num8);
        num9Text = findViewById(R.id.txt_num9);

        taskGridView = findViewById(R.id.gv_task);
        closeExchangeImage = findViewById(R.id.img_closeexchangedialog);
        diamondLayout = findViewById(R.id.ll_diamond);
        diamondText = findViewById(R.id.txt_diamond);
        weekDiamondText = findViewById(R.id.txt_weekdiamond);
        totalDiamondText = findViewById(R.id.txt_totoldiamond);
        creditListView = findViewById(R.id.lv_credit);
        exchangeDialogLayout = findViewById(R.id.rl_exchangedialog);
        setHeadLogoLayout = findViewById(R.id.rl_setheadlogo);
        smallHeadImage = findViewById(R.id.img_smallheadlogo);
        headImage = findViewById(R.id.img_headlogo);
        submitInfoText = findViewById(R.id.txt_submitinfo);
        womanRadio = findViewById(R.id.btnWoman);
        manRadio = findViewById(R.id.btnMan);
        nicknameEdit = findViewById(R.id.edt_nickname);
        ageText = findViewById(R.id.txt_age);
        nicknameText = findViewById(R.id.txt_nickname);
        answerText2 = findViewById(R.id.txt_answerstr2);
        answerText1 = findViewById(R.id.txt_answerstr1);
        operandText2 = findViewById(R.id.txt_str2);
        operandText1 = findViewById(R.id.txt_str1);
        birthText = findViewById(R.id.txt_birth);
        closeCheckImage = findViewById(R.id.img_closecheckdialog);
        closeInfoImage = findViewById(R.id.img_closeinfodialog);
        checkDialogLayout = findViewById(R.id.rl_checkdialog);
        infoDialogLayout = findViewById(R.id.rl_infodialog);
        userInfoLayout = findViewById(R.id.rl_userinfo);
        setHeadLogoText = findViewById(R.id.txt_setheadlogo);
        parentImage = findViewById(R.id.img_parent);
        backImage = findViewById(R.id.img_back);
        exchangeGiftText = findViewById(R.id.txt_exchangegift);
        // The three actions handled in refreshReceiver: a full user refresh, a login state change
        // with a "login_state" extra, and a task list reload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshUserInfo");
        intentFilter.addAction("login_action");
        intentFilter.addAction("school_task_acticon");
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver registered at run time must state whether other apps may
            // reach it; RECEIVER_NOT_EXPORTED keeps it to broadcasts from this app, which includes
            // the "login_action" ones this class sends itself.
            registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(refreshReceiver, intentFilter);
        }
        checkPermissions();
    }

    /**
     * Rebuilds the screen from UserPrefs and can run many times, since refreshReceiver and
     * onActivityResult call it again; each run re-sets listeners and adapters, which replaces the
     * earlier ones rather than adding to them.
     */
    @Override
    public void initData() {
        infoDialogLayout.setVisibility(View.GONE);
        checkDialogLayout.setVisibility(View.GONE);
        exchangeDialogLayout.setVisibility(View.GONE);
        backImage.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);

        closeInfoImage.setOnClickListener(this);
        birthText.setOnClickListener(this);
        parentImage.setOnClickListener(this);
        closeCheckImage.setOnClickListener(this);
        submitInfoText.setOnClickListener(this);
        setHeadLogoLayout.setOnClickListener(this);
        diamondLayout.setOnClickListener(this);
        closeExchangeImage.setOnClickListener(this);
        exchangeGiftText.setOnClickListener(this);
        num0Text.setOnClickListener(this);
        num1Text.setOnClickListener(this);
        num2Text.setOnClickListener(this);
        num3Text.setOnClickListener(this);
        num4Text.setOnClickListener(this);
        num5Text.setOnClickListener(this);
        num6Text.setOnClickListener(this);
        num7Text.setOnClickListener(this);
        num8Text.setOnClickListener(this);
        num9Text.setOnClickListener(this);
        // Null means no stored user and selects the placeholder branch below; any stored user
        // counts as logged in here.
        userInfo = UserPrefs.loadUserInfo(this);
        if (userInfo != null) {
            Log.i("islogin", userInfo.getIslogin() + "");
            loggedIn = true;
            userId = userInfo.getUser_id();
            nicknameText.setText(userInfo.getNickname());
            // An age of 0 is treated as unset and shows a prompt to set it instead of a zero age.
            if (userInfo.getAge() != 0) {
                ageText.setText(userInfo.getAge() + "岁");
            } else {
                ageText.setText("点击设置年龄");
            }

            CreditFetcher request1 = new CreditFetcher();
            request1.fetchCredit(userInfo.getUser_id(), userInfo.getUser_token());
            request1.setCallback(new UserSettingActivity.CreditCallback());
            // Oval crop with no border, shared by every avatar load in this branch and by
            // UserInfoCallback after an avatar upload.
            roundedOptions = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(0)
                    .cornerRadiusDp(30f)
                    .oval(true)
                    .build();
            // With an avatar URL, the placeholder and error pictures follow the gender code, and
            // codes other than 0, 1 and 2 load nothing; with an empty URL the bundled boy picture
            // is used for code 1 and the girl picture for every other code.
            if (userInfo.getAvatar().length() != 0) {
                if (userInfo.getGender() == 1) {
                    Picasso.get()
                            .load(userInfo.getAvatar())
                            .placeholder(R.drawable.img_headlogoman)
                            .error(R.drawable.img_headlogoman)
                            .transform(roundedOptions)
                            .fit()
                            .into(headImage);

                    Picasso.get()
                            .load(userInfo.getAvatar())
                            .placeholder(R.drawable.img_headlogoman)
                            .error(R.drawable.img_headlogoman)
                            .transform(roundedOptions)
                            .fit()
                            .into(smallHeadImage);
                } else if (userInfo.getGender() == 0 || userInfo.getGender() == 2) {
                    Picasso.get()
                            .load(userInfo.getAvatar())
                            .placeholder(R.drawable.girl_header_image)
                            .error(R.drawable.girl_header_image)
                            .transform(roundedOptions)
                            .fit()
                            .into(headImage);

                    Picasso.get()
                            .load(userInfo.getAvatar())
                            .placeholder(R.drawable.boy_header_image)
                            .error(R.drawable.boy_header_image)
                            .transform(roundedOptions)
                            .fit()
                            .into(smallHeadImage);
                }
            } else {
                if (userInfo.getGender() == 1) {
                    Picasso.get()
                            .load(R.drawable.boy_header_image)
                            .placeholder(R.drawable.boy_header_image)
                            .error(R.drawable.boy_header_image)
                            .transform(roundedOptions)
                            .fit()
                            .into(headImage);

                    Picasso.get()
                            .load(R.drawable.boy_header_image)
                            .placeholder(R.drawable.boy_header_image)
                            .error(R.drawable.boy_header_image)
                            .transform(roundedOptions)
                            .fit()
                            .into(smallHeadImage);
                } else {
                    Picasso.get()
                            .load(R.drawable.girl_header_image)
                            .placeholder(R.drawable.girl_header_image)
                            .error(R.drawable.girl_header_image)
                            .transform(roundedOptions)
                            .fit()
                            .into(headImage);
                    Picasso.get()
                            .load(R.drawable.girl_header_image)
                            .placeholder(R.drawable.girl_header_image)
                            .error(R.drawable.girl_header_image)
                            .transform(roundedOptions)
                            .fit()
                            .into(smallHeadImage);
                }
            }
            // loggedIn was set true a few lines up, so this runs on every pass through this
            // branch; TaskCallback(true) makes this the one task load whose failure shows a
            // dialog.
            if (loggedIn) {
                taskRequest = new TaskApi();
                taskRequest.loadTasks(userId, UserPrefs.loadUserInfo(this).getUser_token());
                taskRequest.setListener(new UserSettingActivity.TaskCallback(true));
            }
            CreditFetcher request = new CreditFetcher();
            request.fetchCredit(userId, userInfo.getUser_token());
            request.setCallback(new UserSettingActivity.CreditCallback());
            // The listener is set anew on each initData run and replaces any earlier one; the lock
            // itself is not checked inside it.
            if (editable && loggedIn) {
                taskGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) { //status=0 去完成 1 去领取 2已完成 3登录
                        // Status 2 is ignored outright; any other status plays the click sound,
                        // but only status 0 (open the task's activity) and status 1 (claim the
                        // reward) act on it.
                        if (taskList.size() > 0) {
                            int status = taskList.get(position).getStatus();
                            if (status != 2) {
                                AppInfo.playSound(UserSettingActivity.this, true);
                                // The type is matched by substring, so any type text containing
                                // "video", "audio" or "game" picks that branch, checked in that
                                // order.
                                String mark = taskList.get(position).getType();
                                if (mark != null && mark.length() > 0) {
                                    if (status == 0) {
                                        try {
                                            if (mark.contains("video")) {
                                                // Task activities are found by class name through
                                                // reflection; if a name does not resolve,
                                                // ClassNotFoundException is printed and nothing
                                                // opens.
                                                Class openClass = Class.forName("com.tellalia.txb.erge.view.activity.BabyActivity");
                                                Intent intent = new Intent(UserSettingActivity.this, openClass);
                                                // babyType 0 asks the started activity for the video
                                                // list and 1, in the audio branch, for the story
                                                // list; onActivityResult reloads tasks for
                                                // REQUEST_BABY only if the result says the task was
                                                // finished.
                                                intent.putExtra(EXTRA_BABY_TYPE, 0);
                                                intent.putExtra("from_type", 1);
                                                startActivityForResult(intent, REQUEST_BABY);
                                            } else if (mark.contains("audio")) { //跳转阅读 如果是故事类的task type ！= null, = audio
                                                Class openClass = Class.forName("com.tellalia.txb.erge.view.activity.BabyActivity");
                                                Intent intent = new Intent(UserSettingActivity.this, openClass);
                                                intent.putExtra(EXTRA_BABY_TYPE, 1);
                                                intent.putExtra("from_type", 1);
                                                startActivityForResult(intent, REQUEST_BABY);
                                            } else if (mark.contains("game")) {
                                                Class openClass = Class.forName("com.miridor.view.activity.unity.MyUnityPlayerActivity");
                                                Intent intent = new Intent(UserSettingActivity.this, openClass);
                                                intent.putExtra("from_type", 1);
                                                // The game activity receives its API settings from
                                                // ApiConfig plus the stored user as a serialized
                                                // bean inside a Bundle, with use_coupon set on that
                                                // bean to ApiConfig.SESSION_STATE before it is
                                                // packed.
                                                intent.putExtra("API_APP_ID_VALUE", ApiConfig.APP_ID);
                                                intent.putExtra("APISECRET", ApiConfig.API_KEY);
                                                intent.putExtra("API_CHANNEL_ID_VALUE", ApiConfig.CLIENT_VERSION);
                                                intent.putExtra("use_coupon", ApiConfig.SESSION_STATE);
                                                MyUserInfo.DataBean bean = UserPrefs.loadUserInfo(UserSettingActivity.this);
                                                bean.setUse_coupon(ApiConfig.SESSION_STATE);
                                                Bundle userBundle = new Bundle();
                                                userBundle.putSerializable("user_bean", bean);
                                                intent.putExtra("bundle", userBundle);
                                                startActivityForResult(intent, REQUEST_UNITY);
                                            }
                                        } catch (ClassNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A claim plays a second sound with false after the one played
                                    // with true above, then sends the task type to
                                    // claimTaskReward; the default TaskCallback handles the reply.
                                    if (status == 1) {
                                        AppInfo.playSound(UserSettingActivity.this, false);
                                        taskRequest = new TaskApi();
                                        taskRequest.claimTaskReward(userId, mark, UserPrefs.loadUserInfo
                                                (UserSettingActivity.this).getUser_token());
                                        taskRequest.setListener(new UserSettingActivity.TaskCallback());
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else {
            // Logged-out view: sign-in labels, zero credit and four placeholder tasks worth 1 each
            // with status 3, so every grid tap while unlocked leads to LoginActivity.
            nicknameText.setText("未登录");
            ageText.setText("点击登录");
            diamondText.setText("X0");
            taskList = new ArrayList();
            // The same four names and values are built in TaskCallback.onTasksLoaded for the
            // logged-out case; the two lists should be changed together.
            String[] taskname = {"登录领取", "视频观看", "音频播放", "小学堂学习"};
            for (int i = 0; i < 4; i++) {
                TaskCenter.DataBean.TaskBean bean = new TaskCenter.DataBean.TaskBean();
                bean.setName(taskname[i]);
                bean.setCredit(1);
                bean.setStatus(3);
                taskList.add(bean);
            }
            TaskListAdapter adapter = new TaskListAdapter(this, taskList);
            taskGridView.setAdapter(adapter);
            roundedOptions = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(0)
                    .cornerRadiusDp(30f)
                    .oval(true)
                    .build();
            Picasso.get()
                    .load(R.drawable.img_headlogoman)
                    .placeholder(R.drawable.img_headlogoman)
                    .error(R.drawable.img_headlogoman)
                    .transform(roundedOptions)
                    .fit()
                    .into(headImage);
            taskGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Taps are ignored while a dialog holds the lock.
                    if (editable) {
                        AppInfo.playSound(UserSettingActivity.this, true);
                        Intent intent = new Intent(UserSettingActivity.this, LoginActivity.class);
                        intent.putExtra("AcitivitySuouce", "UserSettingActivity");
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Runtime permission checks exist only from Android 6.0 (API 23); both permissions are
     * requested whenever either is missing, and the answer arrives in onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE.
     */
    private void checkPermissions() { //6.0以上需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (storagePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            } else {
                permissionGranted = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is read, which belongs to WRITE_EXTERNAL_STORAGE as the
                // first name requested; an empty array, given when the request is interrupted,
                // counts as refused.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "权限授予失败！", Toast.LENGTH_SHORT).show();
                    permissionGranted = false;
                } else {
                    permissionGranted = true;
                }
                break;
        }
    }

    /**
     * One handler serves every clickable view, dispatched by view id; the click sound plays first
     * for any id, even when the lock then makes the tap do nothing.
     */
    @Override
    public void onClick(View view) {
        AppInfo.playSound(this, true);
        if (view.getId() == R.id.img_back) {
            if (editable) {
                finish();
            }
        } else if (view.getId() == R.id.rl_userinfo) {
            // Logged in, the tap opens the info dialog and takes the lock, filling it from the
            // userInfo loaded by the last initData run; logged out, it opens LoginActivity.
            if (loggedIn) {
                if (editable) {
                    infoDialogLayout.setVisibility(View.VISIBLE);
                    editable = false;
                    if (userInfo.getBirthday() != null && !userInfo.getBirthday().isEmpty()) {
                        birthText.setText(userInfo.getBirthday());
                    } else {
                        birthText.setText("点击设置生日");
                    }
                    nicknameEdit.setText(userInfo.getNickname());
                    // Gender 0 preselects the male button just as 1 does; only other codes check
                    // the female one.
                    if (userInfo.getGender() == 1 || userInfo.getGender() == 0) {
                        manRadio.setChecked(true);
                    } else {
                        womanRadio.setChecked(true);
                    }
                }
            } else {
                if (editable) {
                    openActivity(LoginActivity.class);
                }
            }

        } else if (view.getId() == R.id.img_closeinfodialog) {
            // Closing the info dialog releases the lock without saving anything.
            editable = true;
            infoDialogLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.img_closecheckdialog) {
            editable = true;
            checkDialogLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.txt_birth) {
            // The picked date is only shown and kept in birthday; nothing is sent until submit,
            // which reads birthText again anyway.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this);
            datePickerDialog.show();
            datePickerDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                @Override
                public void onDateSelected(String year, String month, String day) {
                    birthday = year + "-" + month + "-" + day;
                    birthText.setText(birthday);
                }
            });
        } else if (view.getId() == R.id.img_parent) {
            // A new question is drawn on each tap of the parent icon, but the answer slots are
            // cleared only when the lock was free and the dialog opens.
            generateQuestion();
            if (editable) {
                editable = false;
                checkDialogLayout.setVisibility(View.VISIBLE);

                answerText1.setText("");
                answerText2.setText("");
                answerText1.setBackgroundResource(R.drawable.bg_bluecircle);
                answerText2.setBackgroundResource(R.drawable.bg_bluecircle);
                answerDigit1 = 10;
                answerDigit2 = 10;
            }
        } else if (view.getId() == R.id.txt_num0) {
            inputDigit(0);
        } else if (view.getId() == R.id.txt_num1) {
            inputDigit(1);
        } else if (view.getId() == R.id.txt_num2) {
            inputDigit(2);
        } else if (view.getId() == R.id.txt_num3) {
            inputDigit(3);
        } else if (view.getId() == R.id.txt_num4) {
            inputDigit(4);
        } else if (view.getId() == R.id.txt_num5) {
            inputDigit(5);
        } else if (view.getId() == R.id.txt_num6) {
            inputDigit(6);
        } else if (view.getId() == R.id.txt_num7) {
            inputDigit(7);
        } else if (view.getId() == R.id.txt_num8) {
            inputDigit(8);
        } else if (view.getId() == R.id.txt_num9) {
            inputDigit(9);
        } else if (view.getId() == R.id.txt_submitinfo) {
            String nickname = nicknameEdit.getText().toString();
            // Accepted nickname lengths run from 3 to 20 characters inclusive, counted as UTF-16
            // units by String.length.
            if (nickname.length() < 3) {
                Toast.makeText(this, "昵称必须大于3个字符，请检查后重新输入", Toast.LENGTH_SHORT).show();
            } else if (nickname.length() > 20) {
                Toast.makeText(this, "昵称必须小于20个字符，请检查后重新输入", Toast.LENGTH_SHORT).show();
            } else {
                // Gender is sent as 1 for male, 2 for female and 0 if neither button is checked;
                // the birthday is whatever birthText currently shows.
                int gender = 0;
                birthday = birthText.getText().toString();
                if (manRadio.isChecked() == true) {
                    gender = 1;
                } else if (womanRadio.isChecked() == true) {
                    gender = 2;
                }
                submitRequest = new UserInfoApi();
                submitRequest.updateProfile(userInfo.getUser_id(), nickname, birthday, gender, UserPrefs.loadUserInfo(this).getUser_token());
                submitRequest.setListener(new UserSettingActivity.UserInfoCallback());

            }
        } else if (view.getId() == R.id.rl_setheadlogo) {
            // Request code 21 must match the check in onActivityResult, which reads the chosen
            // picture's path from the returned intent.
            PictureSelector.create(this, 21)//设置请求码跟返回结果一致即可
                    .selectPicture(true, 480, 480, 1, 1);
        } else if (view.getId() == R.id.ll_diamond) {
            // Opening the credit dialog takes the lock and fetches the history again so the list
            // in the dialog is current.
            if (editable) {
                if (loggedIn) {
                    editable = false;
                    exchangeDialogLayout.setVisibility(View.VISIBLE);
                    creditRequest = new CreditFetcher();
                    creditRequest.fetchCredit(userId, userInfo.getUser_token());
                    creditRequest.setCallback(new UserSettingActivity.CreditCallback());
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        } else if (view.getId() == R.id.img_closeexchangedialog) {
            editable = true;
            exchangeDialogLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.txt_exchangegift) {
            // The gift exchange screen opens without checking the lock or the login state.
            openActivity(ExchangeGiftsActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picture selector result: the picked file is shown at once in the big avatar, then
        // re-encoded by saveBitmapToFile and uploaded; UserInfoCallback.onSuccess later loads the
        // returned URL into the small avatar.
        if (requestCode == 21 && data != null) {
            String picturePath = data.getStringExtra("image_Path");
            Log.i("picturePath", picturePath);
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            headImage.setImageBitmap(bitmap);
            submitRequest = new UserInfoApi();
            // saveBitmapToFile runs on this thread and sets imagePath, which the deleteMediaEntry
            // call below reads, so the two calls must keep this order.
            submitRequest.uploadAvatar(userId, "", saveBitmapToFile(bitmap), UserPrefs.loadUserInfo(this).getUser_token());
            submitRequest.setListener(new UserSettingActivity.UserInfoCallback());
            deleteMediaEntry(this, imagePath);
        }
        // Request code 1 reruns initData whatever the result code or data.
        if (requestCode == 1) {
            UserSettingActivity.this.initData();
        }
        // Task activities report through the "is_finish_task" extra: baby results reload tasks
        // only when it is true, game results reload on any RESULT_OK that carries data.
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean isFinishTask = data.getBooleanExtra(EXTRA_FINISH_TASK, false);
            int babyType = data.getIntExtra(EXTRA_BABY_TYPE, 0);
            if (requestCode == REQUEST_BABY) {
                if (isFinishTask) {
                    taskRequest = new TaskApi();
                    taskRequest.loadTasks(userId, UserPrefs.loadUserInfo(UserSettingActivity.this).getUser_token());
                    taskRequest.setListener(new UserSettingActivity.TaskCallback());
                }
            } else if (requestCode == REQUEST_UNITY) {
                taskRequest = new TaskApi();
                taskRequest.loadTasks(userId, UserPrefs.loadUserInfo(UserSettingActivity.this).getUser_token());
                taskRequest.setListener(new UserSettingActivity.TaskCallback());
            }
        }

    }

    /**
     * Re-encodes the bitmap as JPEG, lowering quality in steps of 10 from 100 until the size in
     * whole kilobytes is at most 500, then writes it to the external storage root under a
     * timestamp name with a ".png" extension. Example: 700 KB at quality 100 and 480 KB at 90
     * stops at 90.
     */
    public static File saveBitmapToFile(Bitmap bitmap) {            //将bitmap转换为文件
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        // Integer division: 512,999 bytes gives 500 and ends the loop, while 513,024 bytes gives
        // 501 and triggers another pass.
        while (out.toByteArray().length / 1024 > 500) { //大于500K继续压缩
            out.reset();
            options -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
        }
        // The timestamp has one-second resolution, so two saves within the same second write to
        // the same file name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String data = simpleDateFormat.format(new Date(System.currentTimeMillis()));//格式化，将日期装换为规定格式

        File file = new File(Environment.getExternalStorageDirectory(), data + ".png");
        // Recorded in the static imagePath so that onActivityResult can pass the same path to
        // deleteMediaEntry after the upload has been started.
        imagePath = Environment.getExternalStorageDirectory() + File.separator + data + ".png";
        Log.i("picturePath", Environment.getExternalStorageDirectory() + data + ".png");
        // If the file cannot be opened, the error is printed and the File is still returned; the
        // caller passes it to the upload either way.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {

                fileOutputStream.write(out.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A file not written whole is removed, so its upload fails as a missing file's
                // does instead of sending part of the picture.
                file.delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Removes MediaStore image rows whose DATA column equals the given path, then asks for a
     * rescan of that path so the media index matches what is on disk.
     */
    public void deleteMediaEntry(Context context, String imagepath) {
        Uri mImageUri;
        mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Images.Media.DATA + "=?";
        context.getContentResolver().delete(mImageUri, where, new String[]{imagepath});
        scanMediaFile(this, imagepath);
    }

    /**
     * From API 19, scanFile indexes the path and on completion rebroadcasts
     * ACTION_MEDIA_SCANNER_SCAN_FILE with the Uri it returns; older versions broadcast
     * ACTION_MEDIA_MOUNTED for the file's parent folder.
     */
    public void scanMediaFile(final Context context, String imagepath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{imagepath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String imagepath, Uri uri) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    context.sendBroadcast(intent);
                }
            });
        } else {
            String relationDir = new File(imagepath).getParent();
            File file = new File(relationDir);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file.getAbsoluteFile())));
        }
    }


    /**
     * Serves both task list loads and reward claims; showErrors affects only onError, and only the
     * first load in initData passes true, so later load failures stay silent.
     */
    class TaskCallback implements TaskApi.TaskListener {

        private boolean showErrors = false;

        public TaskCallback() {

        }

        public TaskCallback(boolean showErrors) {
            this.showErrors = showErrors;
        }

        @Override
        public void onTasksLoaded(TaskCenter data, List<TaskCenter.DataBean.TaskBean> tasks) {
            Log.e("//////////", loggedIn + "");
            if (loggedIn) {
                taskList = tasks;
                if (tasks.size() > 0) {
                    TaskListAdapter adapter = new TaskListAdapter(UserSettingActivity.this, tasks);
                    taskGridView.setAdapter(adapter);
                }
                // The totals come from data.getData(), which must be non-null on this path; the
                // week credit is shown without the "X" prefix.
                totalDiamondText.setText("X" + data.getData().getTotal_credit());
                weekDiamondText.setText(data.getData().getWeek_credit() + "");
            } else {
                taskList = new ArrayList<>();
                String[] taskname = {"登录领取", "视频观看", "音频播放", "小学堂学习"};
                for (int i = 0; i < 4; i++) {
                    TaskCenter.DataBean.TaskBean bean = new TaskCenter.DataBean.TaskBean();
                    bean.setName(taskname[i]);
                    bean.setCredit(1);
                    bean.setStatus(3);
                    taskList.add(bean);
                }
                TaskListAdapter adapter = new TaskListAdapter(UserSettingActivity.this, taskList);
                taskGridView.setAdapter(adapter);
            }

        }

        @Override
        public void onError(int errorCode, String msg) {
            if (!showErrors) {
                return;
            }
            ToastDialog dialog = new ToastDialog(UserSettingActivity.this, "获取任务列表失败," + msg, 0);
            dialog.show();
        }

        @Override
        public void onSuccess(String msg) {
            // A successful task action is followed by a fresh list load so that the statuses shown
            // in the grid update.
            taskRequest = new TaskApi();
            taskRequest.loadTasks(userId, UserPrefs.loadUserInfo(UserSettingActivity.this).getUser_token());
            taskRequest.setListener(new UserSettingActivity.TaskCallback());
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ToastDialog dialog = new ToastDialog(UserSettingActivity.this, "做任务失败," + msg, 0);
            dialog.show();
        }

        @Override
        public void onTaskData(TaskCenter.DataBean data) {
            // Claim success: updates the shown and stored credit, tells other screens through
            // "login_action" with state 2, shows a dialog closed by CountdownTask and reloads
            // tasks. State 2 is neither 0 nor 1, so this activity's receiver leaves loggedIn as it
            // is and just reruns initData.
            diamondText.setText("X" + data.getTotal_credit());
            userInfo = UserPrefs.loadUserInfo(UserSettingActivity.this);
            userInfo.setCredit(data.getTotal_credit());
            UserPrefs.saveUserInfo(userInfo, UserSettingActivity.this);
            Intent intent = new Intent();
            intent.setAction("login_action");
            intent.putExtra("login_state", 2);
            sendBroadcast(intent);
            // Any running countdown is stopped first, because its task would dismiss whatever
            // toastDialog holds and so close the new dialog early.
            if (timer != null) {
                timer.cancel();
                timer = new Timer();
            }
            toastDialog = new ToastDialog(UserSettingActivity.this, "领取钻石成功", 2);
            toastDialog.show();
            countdownTask = new CountdownTask();
            countdownSeconds = 2;
            // First tick after 1 s, then every second: countdownSeconds goes 2, 1, 0, -1, so the
            // dialog closes on the third tick, about 3 s after it is shown.
            timer.schedule(countdownTask, 1000, 1000);
            taskRequest = new TaskApi();
            taskRequest.loadTasks(userId, UserPrefs.loadUserInfo(UserSettingActivity.this).getUser_token());
            taskRequest.setListener(new UserSettingActivity.TaskCallback());
        }

        @Override
        public void onDataError(int errCode, String errMsg) {
            // Same countdown as on success, but with the failure message; credit, stored user and
            // task list are left unchanged.
            if (timer != null) {
                timer.cancel();
                timer = new Timer();
            }
            toastDialog = new ToastDialog(UserSettingActivity.this, "领取钻石失败," + errMsg, 2);
            toastDialog.show();
            countdownTask = new CountdownTask();
            countdownSeconds = 2;
            timer.schedule(countdownTask, 1000, 1000);

        }
    }

    /**
     * Shows meta's total count in diamondText and replaces the history list only when the reply is
     * non-empty; failures are dropped without a message.
     */
    class CreditCallback implements CreditFetcher.CreditListener {
        @Override
        public void onSuccess(List<CreditInfo.DataBean> credits, CreditInfo.MetaBean meta) {
            diamondText.setText("X" + meta.getTotalCount());
            if (credits.size() > 0) {
                CreditListAdapter adapter = new CreditListAdapter(UserSettingActivity.this, credits);
                creditListView.setAdapter(adapter);
            }
        }


        @Override
        public void onError(int errorCode, String msg) {

        }
    }

    /**
     * onUserInfo handles the reply to a profile update and onSuccess the reply to an avatar
     * upload, as their messages show; onError and onFailure report their failures in a dialog.
     */
    class UserInfoCallback implements UserInfoApi.UserInfoListener {

        @Override
        public void onUserInfo(MyUserInfo response) {//修改用户信息接口回调
            Toast.makeText(UserSettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
            editable = true;
            infoDialogLayout.setVisibility(View.GONE);
            // Starts from the stored user and copies only the four returned fields, so the token
            // and other stored values stay; islogin is set to 1 before saving.
            userInfo = UserPrefs.loadUserInfo(UserSettingActivity.this);
            userInfo.setBirthday(response.getData().getBirthday());
            userInfo.setGender(response.getData().getGender());
            userInfo.setNickname(response.getData().getNickname());
            userInfo.setAge(response.getData().getAge());
            userInfo.setIslogin(1);
            nicknameText.setText(userInfo.getNickname());
            // The age is shown as returned even when it is 0, unlike initData, which shows a
            // prompt for 0.
            ageText.setText(userInfo.getAge() + "岁");
            UserPrefs.saveUserInfo(userInfo, UserSettingActivity.this);
            Intent intent = new Intent();
            intent.setAction("login_action");
            intent.putExtra("login_state", 2);
            sendBroadcast(intent);
        }

        @Override
        public void onSuccess(String response) {
            Toast.makeText(UserSettingActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
            editable = true;
            infoDialogLayout.setVisibility(View.GONE);
            userInfo = UserPrefs.loadUserInfo(UserSettingActivity.this);
            // The response string is stored as the new avatar URL; only the small avatar is
            // reloaded because onActivityResult already put the picked bitmap into the big one.
            userInfo.setAvatar(response);
            UserPrefs.saveUserInfo(userInfo, UserSettingActivity.this);
            Picasso.get()
                    .load(userInfo.getAvatar())
                    .placeholder(R.drawable.img_headlogoman)
                    .error(R.drawable.img_headlogoman)
                    .transform(roundedOptions)
                    .fit()
                    .into(smallHeadImage);
            // Other screens learn of the change through the same state-2 broadcast the claim path
            // sends; this activity's receiver also reruns initData on it.
            Intent intent = new Intent();
            intent.setAction("login_action");
            intent.putExtra("login_state", 2);
            sendBroadcast(intent);
        }

        @Override
        public void onUserData(MyUserInfo data) {

        }

        @Override
        public void onError(int errorCode, String msg) {
            ToastDialog dialog = new ToastDialog(UserSettingActivity.this, "修改失败," + msg, 0);
            dialog.show();
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            ToastDialog dialog = new ToastDialog(UserSettingActivity.this, "修改头像失败," + msg, 0);
            dialog.show();
        }

        @Override
        public void onDataError(int errCode, String errMsg) {

        }
    }

    /**
     * nextInt(9) gives 0 to 8, the % 9 leaves that unchanged and +1 makes each factor 1 to 9, so
     * products run from 1 to 81. Products below 10 hide the second answer slot: 3 × 3 = 9 takes
     * one digit, 3 × 4 = 12 takes two.
     */
    private void generateQuestion() {
        Random random = new Random();
        firstOperand = random.nextInt(9) % 9 + 1;
        secondOperand = random.nextInt(9) % 9 + 1;
        operandText1.setText(firstOperand + "");
        operandText2.setText(secondOperand + "");

        if (firstOperand * secondOperand < 10) {
            answerText2.setVisibility(View.GONE);
        } else {
            answerText2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the first empty slot; with one slot shown the check starts after one digit, with two
     * after the second. Taps after every shown slot is full are ignored until the check resets
     * them. Example: for 4 × 5, tapping 2 then 0 gives 2 × 10 + 0 = 20 and passes.
     */
    private void inputDigit(int digit) {
        if (answerDigit1 == 10) {
            answerDigit1 = digit;
            answerText1.setText(digit + "");
            answerText1.setBackgroundResource(R.drawable.bluecircle);
            if (answerText2.getVisibility() == View.GONE) {
                checkAnswerDelayed();
            }
        } else if (answerDigit1 < 10 && answerDigit2 == 10 && answerText2.getVisibility() == View.VISIBLE) {
            answerDigit2 = digit;
            answerText2.setText(digit + "");
            answerText2.setBackgroundResource(R.drawable.bluecircle);
            checkAnswerDelayed();

        }
    }

    /**
     * Waits 500 ms so the last digit is seen before the dialog closes or clears; the Handler binds
     * to the UI thread's looper because onClick calls this there. A right answer releases the lock
     * and opens ParentCenterActivity; a wrong one clears both slots and keeps the same question.
     */
    private void checkAnswerDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The entered number is answerDigit1 × 10 + answerDigit2 when the second slot is
                // shown, otherwise answerDigit1 alone.
                if (firstOperand * secondOperand == (answerText2.getVisibility() == View.VISIBLE ? answerDigit1 * 10 + answerDigit2 : answerDigit1)) {
                    checkDialogLayout.setVisibility(View.GONE);
                    editable = true;
                    Intent intent = new Intent(UserSettingActivity.this, ParentCenterActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(UserSettingActivity.this, "您输入的答案错误，请重新输入", Toast.LENGTH_SHORT).show();
                    answerText1.setText("");
                    answerText2.setText("");
                    answerText1.setBackgroundResource(R.drawable.bg_bluecircle);
                    answerText2.setBackgroundResource(R.drawable.bg_bluecircle);
                    answerDigit1 = 10;
                    answerDigit2 = 10;
                }
            }
        }, 500);
    }

    //广播接收刷新
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "action.refreshUserInfo" and "login_action" both rerun initData; for "login_action",
            // state 0 clears loggedIn, state 1 sets it and any other value, such as the 2 this
            // class sends after saving, leaves it unchanged.
            String action = intent.getAction();
            if (action.equals("action.refreshUserInfo")) {
                UserSettingActivity.this.initData();
                Log.e("/////////////", "//////////");
                Log.e("islogin", "islogin=" + loggedIn);
                Log.e("/////////////", "//////////");
            }
            if (action.equals("login_action")) {
                int state = intent.getIntExtra("login_state", 0);
                if (state == 0) {
                    loggedIn = false;
                } else if (state == 1) {
                    loggedIn = true;
                }
                initData();
            } else if ("school_task_acticon".equals(action)) {
                // A task reload needs the stored user's token, so it is skipped when no user is
                // stored; the user id is the one set by the last initData run.
                MyUserInfo.DataBean bean = UserPrefs.loadUserInfo(UserSettingActivity.this);
                if (bean != null) {
                    taskRequest = new TaskApi();
                    taskRequest.loadTasks(userId, bean.getUser_token());
                    taskRequest.setListener(new UserSettingActivity.TaskCallback());
                }
            }
        }
    };

    /**
     * Runs on the Timer's own thread, so it moves to the UI thread before touching the counter and
     * the dialog; both are then changed only on the UI thread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownSeconds--;
                    if (countdownSeconds < 0) {
                        toastDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews; a receiver left registered would keep
        // this destroyed activity in memory.
        unregisterReceiver(refreshReceiver);
        // Stops the countdown of a claim, whose ticks would otherwise go on after the screen.
        timer.cancel();
    }

}
