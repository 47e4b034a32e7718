/*
 * Fills a list of voucher codes for one event, one row per code, showing the code, a promotion
 * label and an icon for used or unused state. A long press on an unused row works out how much
 * time the code has left, stores it on the code, and starts the merchant confirmation screen for a
 * result through the event details activity that owns this adapter. The adapter reads and changes
 * the list it was given rather than a copy of its own, so the left time set here is seen by the
 * owner too.
 */
package vn.solvotia.mobivip.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.activity.EventDetailsActivity;
import vn.solvotia.mobivip.activity.MerchantConfirmActivity;
import vn.solvotia.mobivip.model.EventItem;
import vn.solvotia.mobivip.model.Restaurant;
import vn.solvotia.mobivip.ui.UserAvatarView;

public class MbsVoucherCodeAdapter extends BaseAdapter {
    /**
     * Holds a row's child views; it is stored as the row tag, but every field is looked up again
     * on each getView call.
     */
    private static class ViewHolder {
        UserAvatarView uavDiscount;
        TextView tvCode;
        ImageView ivConfirm;
        LinearLayout lLayoutCodesDiv;
    }

    EventDetailsActivity evenAct;
    ArrayList<Restaurant.VoucherCode> voucherCodes;
    EventItem event;
    String TAG = "MbsVoucherCodeAdapter";

    public MbsVoucherCodeAdapter(EventDetailsActivity _context, EventItem _item, ArrayList<Restaurant.VoucherCode> _voucherCodes) {
        this.evenAct = _context;
        this.event = _item;
        this.voucherCodes = _voucherCodes;
    }

    @Override
    public int getCount() {
        return this.voucherCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.voucherCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row already carries its holder in its tag; only a new row is inflated and
        // tagged.
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.evenAct.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_layout_event_code, null);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.uavDiscount = (UserAvatarView) view.findViewById(R.id.uavDiscount);
        holder.uavDiscount.setBorderColor("#727272");
        holder.uavDiscount.setBorderWidth(2);
        // Falls back to an empty label when the code has no promotion config or no extra text, so
        // a recycled row never keeps the previous code's label.
        if (this.voucherCodes.get(position).getProConfig() != null && this.voucherCodes.get(position).getProConfig().getTextMore() != null) {
            holder.uavDiscount.setText(this.voucherCodes.get(position).getProConfig().getTextMore());
        } else {
            holder.uavDiscount.setText("");
        }
        holder.uavDiscount.setTextColor("#ff5722");
        holder.uavDiscount.setImageResource(R.drawable.ic_default_white_avatar);
        holder.tvCode = (TextView) view.findViewById(R.id.tvVoucherCode);
        holder.tvCode.setText(this.voucherCodes.get(position).getCode());
        holder.ivConfirm = (ImageView) view.findViewById(R.id.ivQrCodeConfirm);
        if (voucherCodes.get(position).getIsUsed()) {
            holder.ivConfirm.setImageResource(R.drawable.ic_voucher_code_confirmed);
        } else {
            holder.ivConfirm.setImageResource(R.drawable.ic_voucher_code_confirm);
        }
        // Long click on an unused code opens the merchant confirmation screen
        view.setOnLongClickListener(new View.OnLongClickListener() {
            // A new listener is set on each bind, so it always captures the position of the code
            // currently shown in the row.
            @Override
            public boolean onLongClick(View v) {
                boolean value = false;
                Log.d(TAG, "Pos: " + position);
                Log.d(TAG, "ExpireTime: " + voucherCodes.get(position).getExpireTime());
                // Used codes are ignored here and the method returns false, leaving the long press
                // unhandled.
                if (!voucherCodes.get(position).getIsUsed()) {
                    // get today date
                    Date todayDate = Calendar.getInstance().getTime();
                    long timeInSecond = todayDate.getTime() / 1000;
                    // Expiry is compared in seconds: an expiry of 1,000,600 against a current time
                    // of 1,000,000 gives 600 seconds, stored as 600,000 milliseconds. It is
                    // negative once the expiry has passed.
                    long timeLeft = (long) (voucherCodes.get(position).getExpireTime() - timeInSecond);
                    voucherCodes.get(position).setLeftTime(timeLeft * 1000);

                    Intent merIntent = new Intent(evenAct.getApplicationContext(), MerchantConfirmActivity.class);
                    merIntent.putExtra("Event", event);
                    merIntent.putExtra("QrCode", voucherCodes.get(position));
                    merIntent.putExtra("QrCode_Pos", position);
                    // The result comes back to EventDetailsActivity under
                    // REQUEST_CODE_MBS_GRATEFUL, with the row position carried in "QrCode_Pos".
                    evenAct.startActivityForResult(merIntent, EventDetailsActivity.REQUEST_CODE_MBS_GRATEFUL);
                    // Returning true marks the long press as consumed once the confirmation screen
                    // has been launched.
                    value = true;
                }
                return value;
            }
        });
        LinearLayout lLayoutCodesDiv = (LinearLayout) view.findViewById(R.id.lLayoutDiv);
        // The divider is hidden only under the last row, and set back to visible for all the
        // others because rows are recycled.
        if (position == voucherCodes.size() - 1) {
            lLayoutCodesDiv.setVisibility(View.GONE);
        } else {
            lLayoutCodesDiv.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
