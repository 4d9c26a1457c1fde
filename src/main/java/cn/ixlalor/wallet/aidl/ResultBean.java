package cn.ixlalor.wallet.aidl;

/**
 * Result returned to AIDL callers as JSON: resultCode, resultMsg and an optional data payload.
 */
public class ResultBean {
    private int resultCode;
    private String resultMsg;
    private Object data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
