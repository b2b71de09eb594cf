/*
 * Turns each purchase order into a list row: the item names joined into one text, the summed
 * price, and the order number with its date.
 */
package app.adapter;

import android.content.Context;

import com.tellalia.txb.erge.model.ShoppingRecord;

import java.util.List;

import app.util.CalendarUtil;

/** The purchase records: each order's items, their price, and the order's number and date. */
public class OrderListAdapter extends RowAdapter<ShoppingRecord.DataBean> {

    public OrderListAdapter(Context context, List<ShoppingRecord.DataBean> orders) {
        super(context, orders);
    }

    @Override
    String[] texts(ShoppingRecord.DataBean order) {
        // Names are joined with "、" only between items, so items "A" and "B" give "A、B" with no
        // leading mark.
        StringBuilder names = new StringBuilder();
        // Summed as a double, so prices "12.5" and "3" give "￥15.5", and an order with no items
        // gives "￥0.0".
        double price = 0;
        for (ShoppingRecord.DataBean.ItemsBean item : order.getItems()) {
            names.append(names.length() > 0 ? "、" : "").append(item.getName());
            // A price that is not a number throws NumberFormatException.
            price += Double.valueOf(item.getPrice());
        }
        return new String[]{names.toString(), "￥" + price,
                "订单号 " + order.getOrder_id() + "  " + CalendarUtil.formatTime(order.getCreated_at(), "yyyy-MM-dd")};
    }
}
