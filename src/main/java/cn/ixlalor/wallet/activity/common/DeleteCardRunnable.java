/*
 * Builds a signed card-deletion request for one applet instance and card number, sends it
 * synchronously, and returns the parsed reply body.
 */
package cn.ixlalor.wallet.activity.common;

import android.app.Activity;

import cn.ixlalor.wallet.activity.model.DeleteCardRequest;
import cn.ixlalor.wallet.api.ApiService;
import cn.ixlalor.wallet.utils.CommonUtils;

import java.io.IOException;

public class DeleteCardRunnable extends SPCommonRunnable {
    private String instanceid;
    private String cardNo;

    /**
     * instanceid goes both to the superclass and to a local field, where it serves as the applet
     * AID and as the key for the issuer lookup.
     */
    public DeleteCardRunnable(Activity hostActivity,String instanceid,String cardNo) {
        super(hostActivity,instanceid);
        this.instanceid = instanceid;
        this.cardNo = cardNo;
    }

    @Override
    CommonResponse sendCommandRequestToSP(ApiService apiService) throws IOException {

        // The CPLC read here fills the request's cplc field and also yields the SE chip maker
        // derived from it below.
        String cplc = ConfigTool.INSTANCE.getCplc();
        DeleteCardRequest deleteCardRequest = new DeleteCardRequest();
        deleteCardRequest.setCommand(CommonUtils.CMD_DELETE_CARD);
        deleteCardRequest.setCaller(CommonUtils.DEFAULT_CALLER);
        deleteCardRequest.setSpid(CommonUtils.DEFAULT_SPID);
        String issuerid = ResTool.INSTANCE.getIssuerid(instanceid);
        deleteCardRequest.setIssuerid(issuerid);
        deleteCardRequest.setCplc(cplc);
        deleteCardRequest.setCardNo(cardNo);
        deleteCardRequest.setSsdAid(CommonUtils.OPPO_AMSD_AID);
        deleteCardRequest.setDeviceModel(ResTool.INSTANCE.getVFCMobileVersion());
        deleteCardRequest.setReason("1");
        deleteCardRequest.setAppletAid(instanceid);

        String seChipManuFacturer = CommonUtils.getSETypeByCPLC(cplc);
        deleteCardRequest.setSeChipManuFacturer(seChipManuFacturer);
        deleteCardRequest.setSsdType(CommonUtils.DEFAULT_SSD_TYPE);

        // Every other field must be set before signing; signType is set only afterwards, so it
        // stays out of the signed data, matching checkSign, which clears it too.
        deleteCardRequest.setSign(CommonUtils.getSignedString(

                "YOUR_MOBILE_SIGN_PRIVATE_KEY",
                deleteCardRequest
        ));
        deleteCardRequest.setSignType(CommonUtils.DEFAULT_SIGN_TYPE);
        return  apiService.deleteCard(deleteCardRequest).execute().body();

    }
}
