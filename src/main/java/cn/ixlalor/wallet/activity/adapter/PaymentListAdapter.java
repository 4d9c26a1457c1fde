/*
 * Binds payment options to rows of icon, name and radio button, checking only the row whose
 * position was last passed to notifyData.
 */
package cn.ixlalor.wallet.activity.adapter;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.activity.bean.PaymentInfo;
import cn.ixlalor.wallet.base.adapter.CommonAdapter;
import cn.ixlalor.wallet.base.adapter.ViewHolder;

import java.util.List;

public class PaymentListAdapter extends CommonAdapter<PaymentInfo> {
    private static final String TAG = "PaymentListAdapter";
    /**
     * -1 matches no position, so no row is checked until notifyData is called.
     */
    private int mPosition = -1;

    public PaymentListAdapter(Context context, List<PaymentInfo> source, int layoutId) {
        super(context, source, layoutId);
    }

    /**
     * Rebinds every row, so the previously checked row is cleared; for example, calling it with 2
     * after 0 unchecks row 0 and checks row 2.
     */
    public void notifyData(int position) {
        this.mPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void bindData(ViewHolder holder, PaymentInfo source, int position) {
        RadioButton radioButton = (RadioButton) holder.findView(R.id.item_dialog_payment_radiobtn);

        if(mPosition == position) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }
        holder.findView(R.id.item_dialog_payment_icon).setBackgroundResource(source.getIcon());
        TextView name = (TextView) holder.findView(R.id.item_dialog_payment_name);
        name.setText(source.getName());
    }
}
