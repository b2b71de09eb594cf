package app.adapter;

import android.content.Context;

import com.tellalia.txb.erge.model.CreditInfo;

import java.util.List;

import app.util.CalendarUtil;

/** The credit records: what each was for, the credits and the date. */
public class CreditListAdapter extends RowAdapter<CreditInfo.DataBean> {

    public CreditListAdapter(Context context, List<CreditInfo.DataBean> credits) {
        super(context, credits);
    }

    @Override
    String[] texts(CreditInfo.DataBean credit) {
        return new String[]{credit.getName(), "+" + credit.getCredit(),
                CalendarUtil.formatTime(credit.getCreated_at(), "yyyy-MM-dd HH:mm")};
    }
}
