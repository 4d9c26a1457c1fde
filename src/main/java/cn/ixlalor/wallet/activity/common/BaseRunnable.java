/*
 * Base for background commands tied to a host activity: subclasses fill in run(), report through
 * an optional result listener, and call checkSign to verify a response's signature before using
 * it.
 */
package cn.ixlalor.wallet.activity.common;

import android.app.Activity;

import cn.ixlalor.wallet.utils.CommonUtils;
import cn.ixlalor.wallet.utils.LogUtils;

public class BaseRunnable implements Runnable {

    Activity mHostActivity;
    CommandResultListener mResultListener;

    BaseRunnable(Activity activity) {
        mHostActivity = activity;
    }

    public void setCommandResultListener(CommandResultListener listener) {
        mResultListener = listener;
    }

    @Override
    public void run() {

    }

    /**
     * Returns false for a null response; otherwise it verifies the sign field against the other
     * fields. The check runs on a clone with sign and signType cleared, so the signed string
     * leaves both out while the original response still supplies the signature passed below.
     */
    boolean checkSign(CommonResponse response) throws CloneNotSupportedException {
        LogUtils.INSTANCE.d("CheckSign---Start");
        if(response==null) {
            LogUtils.INSTANCE.d("CheckSign---Start--false");
            return false;
        }
        LogUtils.INSTANCE.d("CheckSign---Start--true");
        CommonResponse unsigned = response.clone();
        unsigned.setSignType(null);
        unsigned.setSign(null);
        String pairstring = CommonUtils.getSortedKeyValuePair(unsigned);
        return CommonUtils.checkSign(
                pairstring,
                response.getSign(),
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmgD4AoTKiMo5ogw4WtWAaTCbPZY2ZattH+CRRXIXJfh8VyRzR8S8a7VKL7f84mw/KLeW1bm7ZvDUc/kdVBg2dBoXiM6c6ThsqozKlNPcoTmWm/Oc0wEJBx0+H3Yj4kL+IUHzH4o6zUmi0V4HtTvJLII/NghC1kAD8W1IfeslYqbGSZw3ccDHQnsPygk7czst9GY0qRdqdI0fhbWbk2wzjCpFameFQFecFY91qPmx7UU82VA+XV1puw/8i5kiHQ5uWp24hXZ7CYw2fh6PeouiweKFk/jU5xJ2kADzm5KxSN/avlJs3L/mZLKoedggchLa+9H4/U7xE9COHk/1LDVnTQIDAQAB"
        );
    }

}
