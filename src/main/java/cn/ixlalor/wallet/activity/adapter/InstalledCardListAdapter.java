/*
 * Binds installed card aids to dialog rows, choosing the rendering by CommonUtils.isBusOrMifare. A
 * result of 0 shows the card image, the name and, for the default card, the cached balance. A
 * result of 1 shows an access card cover and name taken from DoorControlManager. A row's radio
 * button is checked only when its aid equals both the aid given at construction and Constants'
 * current default card. Any other result leaves the row untouched.
 */
package cn.ixlalor.wallet.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.ixlalor.wallet.Constants;
import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.activity.common.ResTool;
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager;
import cn.ixlalor.wallet.base.adapter.CommonAdapter;
import cn.ixlalor.wallet.base.adapter.ViewHolder;
import cn.ixlalor.wallet.utils.CommonUtils;
import cn.ixlalor.wallet.utils.LogUtils;

import java.util.List;

/**
 * 已安装卡片列表，默认卡显示为选中
 */
public class InstalledCardListAdapter extends CommonAdapter<String> {

    private String TAG = "InstalledCardListAdapter";

    /**
     * Captured once at construction, while Constants' default card is read again on each bind.
     */
    private String mDefaultAid = "";

    public InstalledCardListAdapter(Context context, List<String> list, int layout, String defaultCard) {
        super(context, list, layout);
        this.mDefaultAid = defaultCard;
        LogUtils.INSTANCE.d(TAG,"默认公交卡的aid: " + mDefaultAid);

    }

    @Override
    protected void bindData(ViewHolder holder, String aid, int position) {
        LogUtils.INSTANCE.d(TAG, "卡片列表aid: " + aid);
        RadioButton radioButton = (RadioButton) holder.findView(R.id.item_dialog_radiobtn);
        if(CommonUtils.isBusOrMifare(aid) == 0){
            holder.findView(R.id.item_dialog_card)
                    .setForeground(ResTool.INSTANCE.getCardImageById(aid, getMContext(), null,
                            ConfigTool.INSTANCE.getCacheCardStatus(aid)));

            ((TextView)holder.findView(R.id.item_dialog_name)).setText(ResTool.INSTANCE.getCardNameById(aid,getMContext(),null,false));
            // Both must match, so if the default card changed after this adapter was built, no row
            // shows as checked.
            if(aid.equals(mDefaultAid) && aid.equals(Constants.INSTANCE.getDefaultCard())) {
                radioButton.setChecked(true);
                holder.findView(R.id.item_dialog_balance).setVisibility(View.VISIBLE);
                TextView balance = (TextView) holder.findView(R.id.item_dialog_balance);
                // Formats the cached balance for this aid with the priceformat string, behind the
                // "余额: " label.
                balance.setText("余额: " + String.format(getMContext().getString(R.string.priceformat),
                        ConfigTool.INSTANCE.getCacheBalance(aid)));
            } else {
                radioButton.setChecked(false);
                holder.findView(R.id.item_dialog_balance).setVisibility(View.GONE);
            }
        } else if(CommonUtils.isBusOrMifare(aid) == 1){ //门禁卡
            String appCode = ResTool.INSTANCE.getAppCodeByMFAid(aid);
            String details = ConfigTool.INSTANCE.getMifareDetail(appCode);

            // Cover and name are bound only when the stored detail contains "_"; otherwise the
            // image and name views keep whatever they showed before.
            if(details.contains("_")){
                int coverNo = DoorControlManager.INSTANCE.queryAccessCoverByAppCode(appCode);
                String name = DoorControlManager.INSTANCE.queryAccessName(details);
                LogUtils.INSTANCE.d(TAG, "access card coverNo: " + coverNo + ", name: " + name);
                // The cover number from the database is used directly as a drawable resource id.
                holder.findView(R.id.item_dialog_card).setForeground(getMContext().getDrawable(coverNo));
                int state = DoorControlManager.INSTANCE.queryStateByAppCode(appCode);
                // For a state of -1, the invalid_card text is appended to the name in parentheses.
                if(state == -1){ //作废状态
                    ((TextView)holder.findView(R.id.item_dialog_name)).setText(name + " (" + getMContext().getString(R.string.invalid_card) + ") "
                    );
                } else {
                    ((TextView)holder.findView(R.id.item_dialog_name)).setText(name);
                }

            }

            // Access cards never show a balance.
            holder.findView(R.id.item_dialog_balance).setVisibility(View.GONE);

            if(aid.equals(mDefaultAid) && aid.equals(Constants.INSTANCE.getDefaultCard())) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }
    }
}
