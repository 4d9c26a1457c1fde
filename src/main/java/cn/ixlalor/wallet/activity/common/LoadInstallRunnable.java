/*
 * Builds a signed load-and-install request for one applet instance, takes the issuer, device model
 * and chip maker from the shared config and resource tools, and sends it synchronously.
 */
package cn.ixlalor.wallet.activity.common;

import android.app.Activity;

import cn.ixlalor.wallet.activity.model.LoadInstallRequest;
import cn.ixlalor.wallet.api.ApiService;
import cn.ixlalor.wallet.utils.CommonUtils;

import java.io.IOException;

public class LoadInstallRunnable extends SPCommonRunnable {
    private String instanceid;

    public LoadInstallRunnable(Activity hostActivity,String instanceid) {
        super(hostActivity,instanceid);
        this.instanceid = instanceid;
    }

    /**
     * Unlike the delete request, this one carries no card number or reason, and the applet AID is
     * the instance id itself.
     */
    @Override
    CommonResponse sendCommandRequestToSP(ApiService apiService) throws IOException {

        String cplc = ConfigTool.INSTANCE.getCplc();
        LoadInstallRequest loadInstallRequest = new LoadInstallRequest();
        loadInstallRequest.setCommand(CommonUtils.CMD_LOAD_INSTALL);
        loadInstallRequest.setCaller(CommonUtils.DEFAULT_CALLER);
        loadInstallRequest.setSpid(CommonUtils.DEFAULT_SPID);
        String issuerid = ResTool.INSTANCE.getIssuerid(instanceid);
        loadInstallRequest.setIssuerid(issuerid);
        loadInstallRequest.setCplc(cplc);
        loadInstallRequest.setSsdAid(CommonUtils.OPPO_AMSD_AID);
        loadInstallRequest.setDeviceModel(ResTool.INSTANCE.getVFCMobileVersion());
        loadInstallRequest.setAppletAid(instanceid);

        String seChipManuFacturer = CommonUtils.getSETypeByCPLC(cplc);
        loadInstallRequest.setSeChipManuFacturer(seChipManuFacturer);
        loadInstallRequest.setSsdType(CommonUtils.DEFAULT_SSD_TYPE);

        // Signing happens after every other field is filled and before signType is set, so
        // signType is not part of the signed fields.
        loadInstallRequest.setSign(CommonUtils.getSignedString(

                "YOUR_MOBILE_SIGN_PRIVATE_KEY",
                loadInstallRequest
        ));
        loadInstallRequest.setSignType(CommonUtils.DEFAULT_SIGN_TYPE);
        // execute() blocks the calling thread until the reply arrives, and network failures
        // surface as the declared IOException.
        return  apiService.loadInstall(loadInstallRequest).execute().body();
    }


}
