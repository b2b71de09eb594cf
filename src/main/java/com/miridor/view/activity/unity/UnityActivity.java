/*
 * Shows a simple screen that ends with RESULT_OK when tv_title is tapped; init does nothing.
 */
package com.miridor.view.activity.unity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.view.activity.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_unity_test)
public class UnityActivity extends BaseActivity {


    @Event(R.id.tv_title)
    private void onClickEvent(View view) {
        // No data intent is set, so the caller gets no extras.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {

    }
}
