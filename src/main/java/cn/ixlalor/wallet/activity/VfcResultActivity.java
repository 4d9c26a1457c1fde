/*
 * Reads a card operation's outcome from the launching intent, then shows a success or failure
 * screen and, on success, updates cached card state and posts RxBus events so other screens
 * refresh. initData must run before initView, because initView branches on the success flag,
 * action type, card instance id and message that initData stores in fields. On failure, the tips
 * text is chosen by the message's prefix. start wires the back button, which posts a list or
 * detail refresh event chosen by action type and then closes the activity.
 */
package cn.ixlalor.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlalor.wallet.Constants;
import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.activity.common.ResTool;
import cn.ixlalor.wallet.base.BaseActivity;
import cn.ixlalor.wallet.base.RxBus;
import cn.ixlalor.wallet.utils.CmSpUtils;

public class VfcResultActivity extends BaseActivity {
    private TextView tvDescription;
    private ImageView ivState;
    private Button btnSuccess;

    /**
     * Stays false only when there is no intent; with an intent, a missing "success" extra reads as
     * true.
     */
    private boolean isSuccess = false;
    private TextView tvTips;
    /**
     * Drives both initView and the click handler; the values handled are topup, issueTopup,
     * deleteapp, refund, topupgoon and personalized.
     */
    private String actionType;
    /**
     * The "msg" extra when the intent carries one, else "", so it is never null and the
     * startsWith and endsWith checks below need no null guard.
     */
    private String msg = "";
    /**
     * Card instance id used as the key for every cache and default-card update below.
     */
    private String instanceId;

    @Override
    public void initData() {
        Intent intent = getIntent();
        if(intent != null){
            isSuccess = intent.getBooleanExtra("success", true);
            actionType = intent.getStringExtra("actionType");
            instanceId = intent.getStringExtra("instanceId");
            if (intent.getStringExtra("msg") != null) {
                msg = intent.getStringExtra("msg");
            }
        }
    }

    @Override
    public CharSequence initTitle() {
        return null;
    }

    @Override
    public int layoutId() {
        return R.layout.activity_vfc_result;
    }

    @Override
    public void initView() {
        tvDescription = findViewById(R.id.tv_state_des);
        ivState = findViewById(R.id.iv_state);
        tvTips = findViewById(R.id.tv_state_tips);
        btnSuccess = findViewById(R.id.btn_back);

        if(isSuccess) {
            switch (actionType) {
                case "topup":
                    tvDescription.setText(R.string.recharge_success);
                    if(getSupportActionBar() != null){
                        getSupportActionBar().setTitle(R.string.recharge_success);
                    }
                    // A successful top-up only hands the instance id to
                    // ConfigTool.cacheNewIssueCard and posts no event.
                    ConfigTool.INSTANCE.cacheNewIssueCard(instanceId);
                    break;
                case "issueTopup":
                    tvDescription.setText(R.string.open_success);
                    if(getSupportActionBar() != null){
                        getSupportActionBar().setTitle(R.string.open_success);
                    }
                    // Marks the card with true in the installed and opened card store, then tells
                    // listeners that opening succeeded and records changed.
                    CmSpUtils.getInstance().updateInstalledAllCards(instanceId, true); //更新安装过的、已开卡的键值队
                    RxBus.INSTANCE.post("openSuccess");
                    RxBus.INSTANCE.post("updateRecord");
                    break;
                case "deleteapp":  //删除卡相关操作
                    // If the deleted card was the default, both the default card and the default
                    // bus card are cleared so no default points at a removed card.
                    if(instanceId.equals(Constants.INSTANCE.getDefaultCard())){
                        Constants.INSTANCE.setDefaultCard("");
                        Constants.INSTANCE.setDefaultBusCard("");
                    }
                    tvDescription.setText(R.string.delete_success);
                    if(getSupportActionBar() != null) {
                        getSupportActionBar().setTitle(R.string.delete_success);
                    }
                    CmSpUtils.getInstance().updateInstalledAllCards(instanceId, false); //更新安装过的、已开卡的卡片键值队
                    // Blanks the cached balance, drops the card's cached info and stores the
                    // status string "-1" for it.
                    ConfigTool.INSTANCE.setCacheBalance("", instanceId);
                    ConfigTool.INSTANCE.deleteCardCache(instanceId);   //删除对该卡信息的相关缓存
                    ConfigTool.INSTANCE.setCacheCardStatus(instanceId, "-1");   //更新该卡片的状态
                    RxBus.INSTANCE.post("deleteSuccess");
                    break;
                case "refund":
                    getSupportActionBar().setTitle(R.string.trade_detail_1008);
                    tvDescription.setText(R.string.trade_detail_1008);

                    RxBus.INSTANCE.post("updateRecord");
                    break;
                //圈存环节
                case "topupgoon":
                    RxBus.INSTANCE.post("updateRecord");
                    break;
                case "personalized": //个性化环节
                    RxBus.INSTANCE.post("updateRecord");
                    break;
                default:
                    break;
            }
            // The success icon is set for every action type, including unlisted ones.
            ivState.setImageResource(R.drawable.ic_state_success);
        } else {
            // The raw message set here is always replaced by one of the three branches below.
            tvTips.setText(msg);
            // Stays empty for action types other than issueTopup and topup, so the tips then start
            // directly with "失败".
            String operation = "";
            if(actionType.equals("issueTopup")){
                tvDescription.setText(R.string.open_error);
                if(getSupportActionBar() != null){
                    getSupportActionBar().setTitle(R.string.open_error);
                }
                operation = (String) getText(R.string.open_card);
            }else if(actionType.equals("topup")){
                tvDescription.setText(R.string.recharge_error);
                if(getSupportActionBar() != null){
                    getSupportActionBar().setTitle(R.string.recharge_error);
                }
                operation = (String) getText(R.string.topup);
            }
            // A message starting with "01" is mapped through ResTool.getBJErrorCode, one starting
            // with "02" is shown as it is, and any other message gives the generic retry text.
            if (msg.startsWith("01")){
                tvTips.setText(operation + "失败(" + ResTool.INSTANCE.getBJErrorCode(instanceId, msg) + "),请联系客服处理");
            }else if (msg.startsWith("02")){
                tvTips.setText(operation + "失败" + msg + ",请联系客服处理");
            }else {
                tvTips.setText(operation + "失败,请重试或联系客服处理");
            }
            ivState.setImageResource(R.drawable.ic_state_fail);
        }
    }

    @Override
    public void start() {
        btnSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A message ending in "2677" clears this card's stored failed order and shows the
                // expiry toast, whatever the success flag or action type.
                if (msg.endsWith("2677")){
                    ConfigTool.INSTANCE.setFailOrder("", instanceId);    // 清除失败订单
                    Toast.makeText(VfcResultActivity.this, getString(R.string.tip_order_expire), Toast.LENGTH_SHORT).show();
                }
                // Maps the action to a refresh event: issueTopup and deleteapp post "updateList",
                // topup and refund post "updateDetail", and any other type maps to -1 and posts
                // nothing.
                int type = 0;
                switch (actionType) {       //对于个性化和圈存的失败不做处理，直接退出
                    case "issueTopup":
                        type = 0; //开卡
                        break;
                    case "topup":
                        type = 2;  //充值
                        break;
                    case "deleteapp":
                        type = 1;   //删卡
                        break;
                    case "refund":
                        type = 3;   //退货
                        break;
                    default:
                        type = -1;
                        break;
                }
                switch (type) {
                    case 0:  //开卡
                        RxBus.INSTANCE.post("updateList");
                        break;
                    case 1:
                        RxBus.INSTANCE.post("updateList");
                        break;
                    case 2:   //充值
                        RxBus.INSTANCE.post("updateDetail");
                        break;
                    case 3:    //退货
                        RxBus.INSTANCE.post("updateDetail");
                        break;
                    default:
                        break;
                }
                // Runs on every click, after any event has been posted.
                finish();
            }
        });

    }

    /**
     * Ignores all RxBus events delivered to this screen.
     */
    @Override
    public void handlerRxEvent(Object o) {

    }
}
