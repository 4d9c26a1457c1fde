/*
 * Callback that receives a command's success flag and error code.
 */
package cn.ixlalor.wallet.activity.common;

public interface CommandResultListener {
    void onCommandResult(boolean isSuccess,int errorCode);
}
