/*
 * Turns a result code, optionally with a message and a data object, into the JSON of a ResultBean
 * using Gson. The one-argument form looks up the message for a known code in ResultCodeConstant
 * and otherwise falls back to the generic failure pair. The other two forms pass the caller's code
 * and message through unchanged. Each call builds a fresh bean and a fresh Gson, so calls share no
 * state.
 */
package cn.ixlalor.wallet.aidl;

import com.google.gson.Gson;

public class ResultStringJson {

    public ResultStringJson() {
    }

    /**
     * Known codes are matched one at a time and paired with their own message. Any other value,
     * such as an unlisted 999, comes back as FAILED with FAILED_MSG rather than as the code the
     * caller passed.
     */
    public String toStringJson(int resultCode) {
        if (resultCode == ResultCodeConstant.SUCCESS) {
            return convert(resultCode, ResultCodeConstant.SUCCESS_MSG);
        } else if (resultCode == ResultCodeConstant.NETWORK_NOT_OPEN) {
            return convert(ResultCodeConstant.NETWORK_NOT_OPEN, ResultCodeConstant.NETWORK_NOT_OPEN_MSG);
        } else if (resultCode == ResultCodeConstant.NFC_NOT_OPEN) {
            return convert(ResultCodeConstant.NFC_NOT_OPEN, ResultCodeConstant.NFC_NOT_OPEN_MSG);
        } else if (resultCode == ResultCodeConstant.DEFAULT_PAYMENT_NOT_SETTING) {
            return convert(ResultCodeConstant.DEFAULT_PAYMENT_NOT_SETTING, ResultCodeConstant.DEFAULT_PAYMENT_NOT_SETTING_MSG);
        } else if (resultCode == ResultCodeConstant.GET_CPLC_FAILED) {
            return convert(ResultCodeConstant.GET_CPLC_FAILED, ResultCodeConstant.GET_CPLC_FAILED_MSG);
        } else if (resultCode == ResultCodeConstant.NOT_IN_WHITE_LIST) {
            return convert(ResultCodeConstant.NOT_IN_WHITE_LIST, ResultCodeConstant.NOT_IN_WHITE_LIST_MSG);
        } else if (resultCode == ResultCodeConstant.PARAMS_NOT_EMPTY) {
            return convert(ResultCodeConstant.PARAMS_NOT_EMPTY, ResultCodeConstant.PARAMS_NOT_EMPTY_MSG);
        } else if (resultCode == ResultCodeConstant.PARAMS_TYPE_NOT_MATCH) {
            return convert(ResultCodeConstant.PARAMS_TYPE_NOT_MATCH, ResultCodeConstant.PARAMS_TYPE_NOT_MATCH_MSG);
        } else if (resultCode == ResultCodeConstant.BUS_CARD_NOT_ISSUE) {
            return convert(ResultCodeConstant.BUS_CARD_NOT_ISSUE, ResultCodeConstant.BUS_CARD_NOT_ISSUE_MSG);
        } else if(resultCode == ResultCodeConstant.REQUEST_INTERVAL_TIME_SHORT){
            return convert(ResultCodeConstant.REQUEST_INTERVAL_TIME_SHORT, ResultCodeConstant.REQUEST_INTERVAL_TIME_SHORT_MSG);
        }
        return convert(ResultCodeConstant.FAILED, ResultCodeConstant.FAILED_MSG);
    }

    public String toStringJson(int resultCode, String resultMsg) {
        return convert(resultCode, resultMsg);
    }

    /**
     * The data field is left unset here, and Gson by default leaves out null fields, so the JSON
     * holds only the code and the message.
     */
    private String convert(int resultCode, String resultMsg) {
        ResultBean resultBean = new ResultBean();
        resultBean.setResultCode(resultCode);
        resultBean.setResultMsg(resultMsg);
        Gson gson = new Gson();
        return gson.toJson(resultBean);
    }

    public String toStringJson(int resultCode, String resultMsg, Object data) {
        return convert(resultCode, resultMsg, data);
    }

    /**
     * Gson writes data by reflection on its runtime type. A null data gives the same output as the
     * two-argument form.
     */
    private String convert(int resultCode, String resultMsg, Object data) {
        ResultBean resultBean = new ResultBean();
        resultBean.setResultCode(resultCode);
        resultBean.setResultMsg(resultMsg);
        resultBean.setData(data);
        Gson gson = new Gson();
        return gson.toJson(resultBean);
    }
}
