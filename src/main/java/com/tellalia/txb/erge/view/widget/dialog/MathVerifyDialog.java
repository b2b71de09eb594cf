/*
 * Runs a modal multiplication check: two random factors from 1 to 9 are shown, and the user taps
 * digit options to fill one answer slot, or two when the product has two digits. The constructor
 * inflates the layout, builds the Dialog and calls setup, which makes a first question, wires the
 * clicks and may adjust a margin. showVerify stores a result code and flag, draws a fresh question
 * and shows the dialog. Taps advance answerStep until the slots are full. A correct answer reports
 * the stored values to the listener; a wrong one shakes the answer row and clears it for another
 * try. Any cancel, including dismiss, resets the answer state.
 */
package com.tellalia.txb.erge.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevio.erge.AppConstants;
import com.zendevio.erge.R;
import com.tellalia.txb.erge.util.AndroidUtils;
import com.tellalia.txb.erge.util.DeviceUtils;

import java.util.Random;

public class MathVerifyDialog implements View.OnClickListener {

    /**
     * 0 means the next tapped digit fills the first (tens or only) slot, 1 means it fills the
     * units slot; only resetState sets it back to 0.
     */
    private int answerStep=0;
    private TextView numberOne;
    private TextView numberTwo;

    private TextView resultOne;
    private TextView resultTwo;

    private ImageView resultOneIcon;
    private ImageView resultTwoIcon;


    private ImageView closeButton;

    private LinearLayout numberOneLayout;
    private LinearLayout numberTwoLayout;
    private LinearLayout resultLayout;
    private LinearLayout calculateLayout;
    private FrameLayout secondResultLayout;
    private Dialog dialog;
    private Context context;
    /**
     * The quiz never reads success or resultCode itself; showVerify stores them and a correct
     * answer passes them unchanged to the listener.
     */
    private boolean success = true;

    private int resultCode = 0;
    private OnVerifyResultListener listener;
    private Random random;

    public interface OnVerifyResultListener{
        public abstract void onResult(int resultCode,boolean success);
    }

    public MathVerifyDialog(Context context,OnVerifyResultListener listener){
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.view_parent_verify_dialog,null);
        closeButton  = view.findViewById(R.id.id_close);
        numberOne  = view.findViewById(R.id.number_one);
        numberTwo  = view.findViewById(R.id.number_two);
        resultOne  = view.findViewById(R.id.result_one);
        resultTwo  = view.findViewById(R.id.result_two);
        resultOneIcon = view.findViewById(R.id.result_one_iv);
        resultTwoIcon = view.findViewById(R.id.result_two_iv);
        numberOneLayout = view.findViewById(R.id.id_number_one_ly);
        numberTwoLayout = view.findViewById(R.id.id_number_two_ly);
        resultLayout = view.findViewById(R.id.id_result_ly);
        calculateLayout = view.findViewById(R.id.id_calculate_ly);
        secondResultLayout = view.findViewById(R.id.id_second_result_num_ly);
        dialog = new Dialog(this.context, R.style.TipDialogStyle);
        dialog.setContentView(view);
        // The window background is made transparent and outside touches are ignored, but the back
        // key can still cancel, which runs resetState through the cancel listener.
        DeviceUtils.setImmersiveMode(dialog.getWindow());
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        setup();
    }

    private void setup(){
        this.random = new Random();
        generateQuestion();
        closeButton.setOnClickListener(this);
        bindOptionClicks(numberOneLayout);
        bindOptionClicks(numberTwoLayout);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resetState();
            }
        });

        adjustCalculateMargin();

    }

    // Shrinks the top margin of the calculation area on one channel's U27 devices with short screens
    private void adjustCalculateMargin() {
        // This path casts context to Activity, so on a matching device the dialog must be built
        // from an Activity; CHANNEL_ID must also parse as an int or construction throws.
        if(Integer.parseInt(AppConstants.CHANNEL_ID) == 16 && Build.MODEL.contains("U27")){
           int screenWidth = DeviceUtils.getScreenWidth(context);
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            double realHeight = outPoint.y;

            if(realHeight < 1080 ){
                // height16by9 is the height of a 16:9 screen of this width, e.g. 720 for a width
                // of 1280.
                int height16by9 = screenWidth * 1080/1920;
                if(height16by9 < realHeight){
                    // For a width of 1280 (height16by9 720) and real height 800, scale is 800/720
                    // + 0.5 ≈ 1.61 and the margin is (int)(30/1.61) = 18 dp. Because scale exceeds
                    // 1.5 on this path, the margin stays below 20 dp.
                    double scale = realHeight / height16by9 + 0.5;
                        int margin = (int)(30/scale);

                    ((RelativeLayout.LayoutParams) calculateLayout.getLayoutParams()).setMargins(0,AndroidUtils.dpToPx(context,margin),0,0);
                }
            }
        }
    }


    /**
     * nextInt(9)+1 gives 1..9, so the product is 1..81. For 3×2=6 the second slot is hidden and
     * resultTwo is preset to "0", so isAnswerCorrect can still parse it. For 7×8=56 the slot is
     * shown and cleared so the user fills it.
     */
    private void generateQuestion(){

        int left = random.nextInt(9)+1;
        int right = random.nextInt(9)+1;
        numberOne.setText(String.valueOf(left));
        numberTwo.setText(String.valueOf(right));

        int result = left*right;
        if(result< 10){
            secondResultLayout.setVisibility(View.GONE);
            resultTwo.setText("0");
        }else{
            secondResultLayout.setVisibility(View.VISIBLE);
            resultTwo.setText("");
        }
    }

    /**
     * Each child of the option row must be a FrameLayout whose first child is the tappable view;
     * onClick later casts that view to TextView to read the tapped digit.
     */
    private void bindOptionClicks(LinearLayout layout){

        for (int index = 0;index<layout.getChildCount();index++){
            FrameLayout textLayout = (FrameLayout) layout.getChildAt(index);
            View textView = textLayout.getChildAt(0);

            textView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.id_close){
            dismiss();
        }else{
            // On the first tap, a one-digit product (second slot GONE) is checked right away;
            // otherwise the step moves to 1 to wait for the units digit.
            if(answerStep == 0){
                resultOne.setVisibility(View.VISIBLE);
                resultOne.setText(((TextView)view).getText().toString());
                resultOneIcon.setVisibility(View.INVISIBLE);
                if(secondResultLayout.getVisibility() == View.GONE){
                    onAnswerComplete();
                }else{
                    answerStep++;
                }
            }else if(answerStep == 1){
                // The second tap fills the units slot and always triggers the check; answerStep
                // stays 1 until resetState runs.
                resultTwo.setVisibility(View.VISIBLE);
                resultTwo.setText(((TextView)view).getText().toString());
                resultTwoIcon.setVisibility(View.INVISIBLE);
                onAnswerComplete();
            }
        }
    }

    private void onAnswerComplete(){
        if(isAnswerCorrect()){
            // The listener is told at once, before the delayed dismiss runs 100 ms later; that
            // dismiss cancels the dialog, which resets the answer state.
            resultLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },100);

            listener.onResult(resultCode,success);
        }else{
            // A wrong answer keeps the same question: after the shake ends and a further 200 ms,
            // resetState hides the typed digits and shows the placeholder icons again.
            Animation shakeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.result_layout_anim);
            resultLayout.startAnimation(shakeAnimation);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetState();
                        }
                    },200);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Every text must parse as an int. Example 7×8: taps 5 then 6 give 10*5+6=56, so it returns
     * true. For a product under 10, only the first digit is compared and the preset "0" is
     * ignored.
     */
    private boolean isAnswerCorrect(){

        int left = Integer.parseInt(numberOne.getText().toString());
        int right = Integer.parseInt(numberTwo.getText().toString());
        int first = Integer.parseInt(resultOne.getText().toString());
        int second = Integer.parseInt(resultTwo.getText().toString());

        int realResult = left * right;
        if(realResult < 10){
            if(realResult!=first){
                return false;
            }
        }else{
            if(realResult!=10*first + second){
                return false;
            }
        }

        return true;
    }

    /**
     * Clears only the answer display and step; the factors stay, so the same question can be
     * retried.
     */
    private void resetState(){
        answerStep = 0;
        resultOneIcon.setVisibility(View.VISIBLE);
        resultTwoIcon.setVisibility(View.VISIBLE);
        resultOne.setVisibility(View.GONE);
        resultTwo.setVisibility(View.GONE);
    }

    public OnVerifyResultListener getListener() {
        return listener;
    }

    /**
     * Each showing gets a new question, but the answer slots keep whatever state the last
     * resetState left them in.
     */
    public void showVerify(int resultCode,boolean success){
        this.success = success;
        this.resultCode = resultCode;
        generateQuestion();
        dialog.show();
    }

    /**
     * Uses cancel rather than dismiss so the cancel listener resets the answer state; any
     * exception is swallowed.
     */
    public void dismiss(){
        try{
            dialog.cancel();
        }catch (Exception e){

        }
    }
}
