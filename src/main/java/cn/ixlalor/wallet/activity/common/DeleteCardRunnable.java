package cn.ixlalor.wallet.activity.common;

import android.app.Activity;

import cn.ixlalor.wallet.activity.model.DeleteCardRequest;
import cn.ixlalor.wallet.api.ApiService;
import cn.ixlalor.wallet.utils.CommonUtils;

import java.io.IOException;

public class DeleteCardRunnable extends SPCommonRunnable {
    private String instanceid;
    private String cardNo;

    public DeleteCardRunnable(Activity hostActivity,String instanceid,String cardNo) {
        super(hostActivity,instanceid);
        this.instanceid = instanceid;
        this.cardNo = cardNo;
    }

    @Override
    CommonResponse sendCommandRequestToSP(ApiService apiService) throws IOException {

        String cplc = ConfigTool.INSTANCE.getCplc();
        DeleteCardRequest deleteCardRequest = new DeleteCardRequest();
        deleteCardRequest.setCommand("delete.app");
        deleteCardRequest.setCaller("OnePlusWallet");
        deleteCardRequest.setSpid("00000000000000000000");
        String issuerid = ResTool.INSTANCE.getIssuerid(instanceid);
        deleteCardRequest.setIssuerid(issuerid);
        deleteCardRequest.setCplc(cplc);
        deleteCardRequest.setCardNo(cardNo);
        deleteCardRequest.setSsdAid("A0000001514F4E45504C5553");
        deleteCardRequest.setDeviceModel(ResTool.INSTANCE.getVFCMobileVersion());
        deleteCardRequest.setReason("1");
        // The applet AID is the same instanceid that is used to look up the issuer id.
        deleteCardRequest.setAppletAid(instanceid);

        String seChipManuFacturer = CommonUtils.getSETypeByCPLC(cplc);
        deleteCardRequest.setSeChipManuFacturer(seChipManuFacturer);
        deleteCardRequest.setSsdType("AM");

        // Signs the request as filled so far, so every field must be set before this call.
        // signType is set afterwards, so it is not part of the signed content.
        deleteCardRequest.setSign(CommonUtils.getSignedString(

                "YOUR_MOBILE_SIGN_PRIVATE_KEY",
                deleteCardRequest
        ));
        deleteCardRequest.setSignType("SHA256WithRSA");
        // execute() blocks the calling thread, so this must run off the UI thread. body() is null
        // for an unsuccessful HTTP response.
        return  apiService.deleteCard(deleteCardRequest).execute().body();

    }
}
