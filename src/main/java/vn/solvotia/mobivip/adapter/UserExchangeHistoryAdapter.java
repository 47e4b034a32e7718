/*
 * Fills a list of exchange history entries, one row per entry, with an icon, a message, a creation
 * time and a mark gain. The icon loads through the shared image loader, the time is built by hand
 * from the Date fields, and the mark column shows the first nonzero of two mark values.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.model.ExchangeHistoryItem;
import vn.solvotia.mobivip.util.Const;
import vn.solvotia.mobivip.util.ImageLoadOption;

public class UserExchangeHistoryAdapter extends BaseAdapter {

    Context context;
    ArrayList<ExchangeHistoryItem> exchangeHisLst;

    public UserExchangeHistoryAdapter(Context context, ArrayList<ExchangeHistoryItem> exchangeHistoryItem) {
        this.context = context;
        this.exchangeHisLst = exchangeHistoryItem;
    }

    @Override
    public int getCount() {
        return exchangeHisLst.size();
    }

    @Override
    public Object getItem(int position) {
        return exchangeHisLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        ExchangeHistoryItem exHisItem;

        // Only inflates when no recycled row is passed in, and every child view is then looked up
        // again on each call.
        if (v == null) {
            v = LayoutInflater.from(this.context).inflate(R.layout.item_wallet_exchange_history, null);
        }
        exHisItem = exchangeHisLst.get(i);

        ImageView ivIcon = (ImageView) v.findViewById(R.id.ivExchangeHisIcon);
        TextView tvMessage = (TextView) v.findViewById(R.id.tvExchangeHisMessage);
        TextView tvDateTime = (TextView) v.findViewById(R.id.tvExchangeHisTime);
        TextView tvMark = (TextView) v.findViewById(R.id.tvExchangeHisMark);

        // start loading image
        ImageLoader.getInstance().displayImage(exHisItem.getIcon(), ivIcon, ImageLoadOption.options);

        tvMessage.setText(exHisItem.getMessage());
        Date createdDate = Const.getDate(exHisItem.getCreatedTime());
        String strDateTime = context.getResources().getString(R.string.text_time)+":";
        // The hour and minute are not zero padded, so 9 hours and 5 minutes appear as "9:5".
        strDateTime += createdDate.getHours() +":"+ createdDate.getMinutes() +", ";
        // Date.getMonth counts from 0 and Date.getYear counts years from 1900, which is why 1 and
        // 1900 are added.
        strDateTime += createdDate.getDate() +"/"+ (createdDate.getMonth() + 1) +"/"+ (createdDate.getYear() + 1900);
        tvDateTime.setText(strDateTime);
        // The r mark wins when both marks are nonzero; the y mark is shown only when the r mark is
        // 0.
        if (exHisItem.getrMark() != 0) {
            tvMark.setText("+"+ exHisItem.getrMark());
        }
        else if (exHisItem.getyMark() != 0) {
            tvMark.setText("+"+ exHisItem.getyMark());
        }
        else {
            // The text is cleared so a recycled row does not keep the mark of the entry it showed
            // before.
            tvMark.setText("");
        }
        return v;
    }
}
