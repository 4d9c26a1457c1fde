/*
 * Builds a signed recharge request for an existing card, with the order and card numbers, the OS
 * type and release, and a fixed pay type, and sends it synchronously.
 */
package cn.ixlalor.wallet.activity.common;

import android.app.Activity;
import android.os.Build;

import cn.ixlalor.wallet.activity.model.RechargeRequest;
import cn.ixlalor.wallet.api.ApiService;
import cn.ixlalor.wallet.utils.CommonUtils;

import java.io.IOException;

public class RechargeRunnable extends SPCommonRunnable {
    private String orderNo;
    private String cardNo;
    private String instanceid;

    /**
     * The arguments come in this order: order number, card number, then instance id. Swapping the
     * first two would put each value in the wrong field without any error, since all three are
     * strings.
     */
    public RechargeRunnable(Activity hostActivity,String orderno,String cardNo ,String instanceid) {
        super(hostActivity,instanceid);
        this.orderNo = orderno;
        this.cardNo = cardNo;
        this.instanceid = instanceid;
    }


    @Override
    CommonResponse sendCommandRequestToSP(ApiService apiService) throws IOException {
        String cplc = ConfigTool.INSTANCE.getCplc();
        RechargeRequest rechargeRequest = new RechargeRequest();
        rechargeRequest.setCommand(CommonUtils.CMD_RECHARGE);
        rechargeRequest.setCaller(CommonUtils.DEFAULT_CALLER);
        rechargeRequest.setSpid(CommonUtils.DEFAULT_SPID);
        String issuerid = ResTool.INSTANCE.getIssuerid(instanceid);
        rechargeRequest.setIssuerid(issuerid);
        rechargeRequest.setCplc(cplc);
        rechargeRequest.setCardNo(cardNo);
        rechargeRequest.setOrderNo(orderNo);
        rechargeRequest.setSystemType(CommonUtils.SYSTEMTYPE);
        // The OS version comes from the running device's Build.VERSION.RELEASE rather than from a
        // constant.
        rechargeRequest.setSystemVersion(Build.VERSION.RELEASE);
        rechargeRequest.setDeviceModel(ResTool.INSTANCE.getVFCMobileVersion());
        rechargeRequest.setPayType(CommonUtils.PAYTYPE);
        rechargeRequest.setFlag("0");
        rechargeRequest.setAppletAid(instanceid);

        // Unlike the other requests, this one sets no SSD AID or SSD type; only the chip maker
        // derived from the CPLC is added.
        String seChipManuFacturer = CommonUtils.getSETypeByCPLC(cplc);
        rechargeRequest.setSeChipManuFacturer(seChipManuFacturer);

        rechargeRequest.setSign(CommonUtils.getSignedString(

                "YOUR_MOBILE_SIGN_PRIVATE_KEY",
                rechargeRequest
        ));
        rechargeRequest.setSignType(CommonUtils.DEFAULT_SIGN_TYPE);
        return  apiService.recharge(rechargeRequest).execute().body();

    }
}
