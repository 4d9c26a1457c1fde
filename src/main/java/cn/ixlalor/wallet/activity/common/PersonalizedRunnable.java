/*
 * Builds a signed personalization request that ties an order number to one applet instance, sends
 * it synchronously, and returns the reply body.
 */
package cn.ixlalor.wallet.activity.common;

import android.app.Activity;

import cn.ixlalor.wallet.activity.model.PersonalizedRequest;
import cn.ixlalor.wallet.api.ApiService;
import cn.ixlalor.wallet.utils.CommonUtils;

import java.io.IOException;

public class PersonalizedRunnable extends SPCommonRunnable {
    private String orderNo;
    private String instanceid;

    /**
     * The order number comes before the instance id here, and only the instance id is passed on to
     * the superclass.
     */
    public PersonalizedRunnable(Activity hostActivity,String orderno,String instanceid) {
        super(hostActivity,instanceid);
        this.orderNo = orderno;
        this.instanceid = instanceid;
    }

    @Override
    CommonResponse sendCommandRequestToSP(ApiService apiService) throws IOException {

        String cplc = ConfigTool.INSTANCE.getCplc();
        PersonalizedRequest personalizedRequest = new PersonalizedRequest();
        personalizedRequest.setCommand(CommonUtils.CMD_PERSONALIZED);
        personalizedRequest.setCaller(CommonUtils.DEFAULT_CALLER);
        personalizedRequest.setSpid(CommonUtils.DEFAULT_SPID);
        personalizedRequest.setOrderNo(orderNo);
        String issuerid = ResTool.INSTANCE.getIssuerid(instanceid);
        personalizedRequest.setIssuerid(issuerid);
        personalizedRequest.setCplc(cplc);
        personalizedRequest.setSsdAid(CommonUtils.OPPO_AMSD_AID);
        personalizedRequest.setDeviceModel(ResTool.INSTANCE.getVFCMobileVersion());
        // The personalization mode is a fixed constant, not chosen by the caller.
        personalizedRequest.setPersoMode(CommonUtils.PERSON_MODE);
        personalizedRequest.setAppletAid(instanceid);

        String seChipManuFacturer = CommonUtils.getSETypeByCPLC(cplc);
        personalizedRequest.setSeChipManuFacturer(seChipManuFacturer);
        personalizedRequest.setSsdType(CommonUtils.DEFAULT_SSD_TYPE);

        // The signature covers the fields set so far; signType is set afterwards and so is left
        // out, as checkSign also expects.
        personalizedRequest.setSign(CommonUtils.getSignedString(

                "YOUR_MOBILE_SIGN_PRIVATE_KEY",
                personalizedRequest
        ));
        personalizedRequest.setSignType(CommonUtils.DEFAULT_SIGN_TYPE);
        // execute() runs the call synchronously on the current thread, so a network failure
        // propagates to the caller as an IOException.
        return  apiService.personalized(personalizedRequest).execute().body();

    }
}
