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

    @Override
    CommonResponse sendCommandRequestToSP(ApiService apiService) throws IOException {

        String cplc = ConfigTool.INSTANCE.getCplc();
        LoadInstallRequest loadInstallRequest = new LoadInstallRequest();
        loadInstallRequest.setCommand("download.install.app");
        loadInstallRequest.setCaller("OnePlusWallet");
        loadInstallRequest.setSpid("00000000000000000000");
        String issuerid = ResTool.INSTANCE.getIssuerid(instanceid);
        loadInstallRequest.setIssuerid(issuerid);
        loadInstallRequest.setCplc(cplc);
        loadInstallRequest.setSsdAid("A0000001514F4E45504C5553");
        loadInstallRequest.setDeviceModel(ResTool.INSTANCE.getVFCMobileVersion());
        loadInstallRequest.setAppletAid(instanceid);

        String seChipManuFacturer = CommonUtils.getSETypeByCPLC(cplc);
        loadInstallRequest.setSeChipManuFacturer(seChipManuFacturer);
        loadInstallRequest.setSsdType("AM");

        // Signs the request as filled so far, so any new field must be set above this call.
        // signType is only added after signing.
        loadInstallRequest.setSign(CommonUtils.getSignedString(

                "YOUR_MOBILE_SIGN_PRIVATE_KEY",
                loadInstallRequest
        ));
        loadInstallRequest.setSignType("SHA256WithRSA");
        // execute() is synchronous. An unsuccessful HTTP response gives a null body, which
        // checkSign rejects.
        return  apiService.loadInstall(loadInstallRequest).execute().body();
    }


}
