/*
 * Shows the logged-in user's order records. initViews binds the views, initData requests records
 * for the stored user id and token, and RecordCallback fills the views when the response or an
 * error arrives. Without stored user info nothing is requested, and the layout stays as inflated.
 */
package com.tellalia.txb.erge.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendevio.erge.BaseActivity;
import com.tellalia.txb.erge.model.MyUserInfo;
import com.tellalia.txb.erge.model.ShoppingRecord;
import com.tellalia.txb.erge.setting.R;

import app.adapter.OrderListAdapter;
import app.api.ShoppingRecordClient;
import app.storage.UserPrefs;
import app.util.AppInfo;

import java.util.List;

/**
 * Description：订单记录
 */
public class ShoppingRecordActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    ListView listView;

    TextView orderCountText;
    TextView moneyText;
    TextView noRecordView;

    @Override
    public int getLayoutId(){
        return R.layout.activity_shopping_record;
    }

    @Override
    public void initViews() {
        backButton = findViewById(R.id.img_back);
        listView = findViewById(R.id.listview);

        orderCountText = findViewById(R.id.txt_ordercount);
        moneyText = findViewById(R.id.txt_money);
        noRecordView = findViewById(R.id.txt_norecord);

        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

        MyUserInfo.DataBean info = UserPrefs.loadUserInfo(this);
        if (info != null) {
            ShoppingRecordClient client = new ShoppingRecordClient();
            client.fetchShoppingRecords(info.getUser_id(), UserPrefs.loadUserInfo(this).getUser_token());
            client.setListener(new RecordCallback());
        }

    }

    /**
     * Writes to the views bound in initViews, so it has to run after they are set.
     */
    class RecordCallback implements ShoppingRecordClient.ShoppingRecordCallback {

        @Override
        public void onRecordsLoaded(List<ShoppingRecord.DataBean> dataList) {
            if (dataList.size() > 0) {
                noRecordView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // The count is of orders, not items, while the total adds every item price across
                // all orders; for example, one order with items priced 3.5 and 2 plus one order
                // with an item priced 1 shows count 2 and total 6.5.
                orderCountText.setText("" + dataList.size());
                double money = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getItems().size() > 0) {
                        for (int j = 0; j < dataList.get(i).getItems().size(); j++) {
                            // The price is turned into text before parsing, so any price whose
                            // text is numeric works, and non-numeric text throws
                            // NumberFormatException.
                            money = money + Double.valueOf(dataList.get(i).getItems().get(j).getPrice().toString());
                        }
                    }
                }
                moneyText.setText("" + money);

                OrderListAdapter adapter = new OrderListAdapter(ShoppingRecordActivity.this, dataList);
                listView.setAdapter(adapter);
            } else {
                noRecordView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(int code, String msg) {
            // An error is shown the same way as an empty list, plus a toast with msg.
            noRecordView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            Toast.makeText(ShoppingRecordActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // The click sound plays for every click, before the id is checked.
        AppInfo.playSound(this, true);
        if(view.getId() == R.id.img_back){
            finish();
        }
    }

}
