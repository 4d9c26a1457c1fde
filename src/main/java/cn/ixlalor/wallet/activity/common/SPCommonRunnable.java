/*
 * Runs one exchange with a service-provider server: it sends a first request defined by a
 * subclass, then repeatedly runs the APDUs the server returns against the secure element and posts
 * their responses back under the same transaction id. The loop continues until the server stops
 * sending APDUs, returns nothing, or a response fails its signature check. The chosen channel in
 * currentChannel is kept across rounds so later commands reuse it. The outcome and a code are
 * delivered to mResultListener on the UI thread after the channel is closed.
 */
package cn.ixlalor.wallet.activity.common;

import android.app.Activity;

import cn.ixlalor.wallet.activity.model.APDU;
import cn.ixlalor.wallet.activity.model.SPGetAPDURequest;
import cn.ixlalor.wallet.api.ApiService;
import cn.ixlalor.wallet.api.net.RetrofitManager;
import cn.ixlalor.wallet.omapi.SeConstants;
import cn.ixlalor.wallet.omapi.base.INfcChannel;
import cn.ixlalor.wallet.omapi.base.LocalService;
import cn.ixlalor.wallet.omapi.operations.ApduExecutor;
import cn.ixlalor.wallet.utils.CmSpUtils;
import cn.ixlalor.wallet.utils.CommonUtils;
import cn.ixlalor.wallet.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses only supply the first request; the APDU loop, the signing of follow-up requests and
 * the result callback are shared here.
 */
public abstract class SPCommonRunnable extends BaseRunnable {

    /**
     * Set to null when run finds the activity already destroyed.
     */
    Activity mHostActivity;

    /**
     * Used only to look up the issuer id placed in each follow-up request.
     */
    private String instanceid;
    ApduExecutor apduExecutor = new ApduExecutor(null);

    /**
     * Stays open across rounds of the loop and is replaced whenever a select-by-AID command is
     * met; it is closed on the UI thread when run ends.
     */
    private INfcChannel currentChannel = null;
    private String aid = null;

    SPCommonRunnable(Activity hostActivity, String instanceid) {
        super(hostActivity);
        this.mHostActivity = hostActivity;
        this.instanceid = instanceid;
    }

    @Override
    public void run() {
        // A destroyed host ends the run before any network call, and the listener is not notified
        // in this case.
        if (this.mHostActivity.isDestroyed()) {
            this.mHostActivity = null;
            return;
        }
        boolean result = false;
        int code = 0;
        try {
            // The subclass builds and sends the opening request; its transaction id is reused for
            // every later round.
            CommonResponse response = sendCommandRequestToSP(RetrofitManager.INSTANCE.getService_vfc());
            if (checkSign(response)) {
                String transactionId = response.getTransactionid();
                // The loop stops when the SP returns no more APDUs, a null body, or a response
                // whose signature check fails. The result is then taken from the last response
                // received; a null body or a failed signature check counts as failure.
                while (response != null && response.getApduCount() > 0) {
                    // Each round runs the APDUs of the latest response and sends their results
                    // back, so the server sees the outcome of every batch before it sends the
                    // next.
                    SPGetAPDURequest getAPDURequest = buildGetAPDURequest(transactionId, executeApduList(response.getApduList()));
                    response = RetrofitManager.INSTANCE.getService_vfc().getAPDU(getAPDURequest).execute().body();
                    if (response == null)
                        break;
                    LogUtils.INSTANCE.d("VFCAPDUProcess-------APDUReturn-----ReturnCode:" + response.getReturnCode() + "----ReturnDesc:" + response.getReturnDesc() + "-----Solutions:" + response.getSolutions());
                    // Code becomes -1 only for this exact return code and solutions text, and it
                    // is never reset, so a later round cannot clear it.
                    if (response.getReturnCode().equals("23008") && response.getSolutions().equals("出错 文件预留空间不足"))
                        code = -1;

                    if (!checkSign(response)) {
                        LogUtils.INSTANCE.d("Get APDU From SP, Response Check Sign Failed.");
                        response = null;
                        break;
                    }
                }
                result = CommonUtils.isSPResponseSuccess(response);
            } else {
                LogUtils.INSTANCE.d("Send Command To SP, Response Check Sign Failed.");
            }
        } catch (IOException e) {
            // Network and clone failures are only printed; result stays false, and the finally
            // block still reports to the listener.
            e.printStackTrace();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } finally {
            if (mResultListener != null) {
                final boolean finalResult = result;
                final int finalCode = code;
                // The channel is closed and the listener is called on the UI thread, in that
                // order, so the listener runs after the secure element is released.
                this.mHostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentChannel != null)
                            currentChannel.close();
                        mResultListener.onCommandResult(finalResult, finalCode);
                    }
                });
            }
        }
    }

    /**
     * 构建查询APDU的请求
     *
     * @param transactionid 交易id
     * @param apduList      需要执行的apdu指令
     * @return 构造的APDU指令请求对象
     */
    private SPGetAPDURequest buildGetAPDURequest(String transactionid, List<APDU> apduList) {
        // The CPLC is read once and used both as a field and to derive the chip manufacturer, so
        // both values agree.
        String cplc = ConfigTool.INSTANCE.getCplc();
        SPGetAPDURequest getAPDURequest = new SPGetAPDURequest();
        getAPDURequest.setCommand(CommonUtils.CMD_GET_APDU);
        getAPDURequest.setCaller(CommonUtils.DEFAULT_CALLER);
        getAPDURequest.setSpid(CommonUtils.DEFAULT_SPID);
        getAPDURequest.setIssuerid(ResTool.INSTANCE.getIssuerid(instanceid));
        getAPDURequest.setCplc(cplc);
        String aid = CmSpUtils.getInstance().getInstanceId();
        getAPDURequest.setAppletAid(aid);
        getAPDURequest.setSeChipManuFacturer(CommonUtils.getSETypeByCPLC(cplc));
        getAPDURequest.setTransactionid(transactionid);
        // The count is sent as a string and always matches the list that follows.
        getAPDURequest.setApduCount(String.valueOf(apduList.size()));
        getAPDURequest.setApduList(apduList);
        // Signing follows the fields above because the whole request object is passed to the
        // signer.
        getAPDURequest.setSign(CommonUtils.getSignedString("YOUR_RSA_PRIVATE_KEY", getAPDURequest));
        getAPDURequest.setSignType(CommonUtils.DEFAULT_SIGN_TYPE);

        return getAPDURequest;
    }

    /**
     * 通过NFC执行apdu指令和获取响应值
     *
     * @param apduList 待执行的apdu指令
     * @return 构造的APDU指令响应对象
     */
    private List<APDU> executeApduList(List<APDU> apduList) {
        // The list is new but holds the same APDU objects, so overwriting their content below also
        // changes the caller's list.
        List<APDU> arrayResponseData = new ArrayList<>();
        arrayResponseData.addAll(apduList);

        if (currentChannel == null && aid != null)
            currentChannel = LocalService.Companion.getInstance().selectChannel(aid);

        for (APDU apdu : arrayResponseData) {
            // Select commands open a fresh channel after all others are closed; the select
            // response takes the place of the command content.
            if (apdu.getApduContent().toUpperCase().startsWith(SeConstants.AID_FOR_APDULIST_PREFIX)) {
                LocalService.Companion.getInstance().closeChannelAll();
                // This skips the 8-character header plus the 2-digit length and takes as many bytes
                // as that length gives. "00A4040008" followed by 16 hex digits and a trailing Le
                // "00" yields those 16 digits.
                int aidLength = Integer.parseInt(apdu.getApduContent().substring(SeConstants.AID_FOR_APDULIST_PREFIX.length(), SeConstants.AID_FOR_APDULIST_PREFIX.length() + 2), 16) * 2;
                String selectAid = apdu.getApduContent().substring(SeConstants.AID_FOR_APDULIST_PREFIX.length() + 2, SeConstants.AID_FOR_APDULIST_PREFIX.length() + 2 + aidLength);
                currentChannel = LocalService.Companion.getInstance().selectChannel(selectAid);
                // With no channel, the fixed string "6A82" is reported in place of a real
                // response.
                String response = currentChannel == null ? "6A82" : currentChannel.getResponse();
                LogUtils.INSTANCE.d("VFCAPDUProcess-------command====>>>>>>>>>>:" + apdu.getApduContent());
                apdu.setApduContent(response);
                continue;
            }

            // All other commands go over the channel from the latest select; without one, each
            // gets "6A82".
            String response = currentChannel == null ? "6A82" : currentChannel.transmit(apdu.getApduContent(), false);
            apdu.setApduContent(response);

            LogUtils.INSTANCE.d("VFCAPDUProcess-------command:" + apdu.getApduContent() + "----------response:" + response);
        }
        return arrayResponseData;
    }

    /**
     * 不同的sp继承的方法，用来发送和SP对应的请求
     *
     * @param service 构造好的获取apdu的接口
     * @return 和SP服务器交互的请求结果
     * @throws IOException io异常
     */
    abstract CommonResponse sendCommandRequestToSP(ApiService service) throws IOException;

}
