/*
 * Screen that shows a short toast naming the "from" query parameter of the URI it was opened with;
 * the other hooks it overrides do nothing.
 */
package cn.ixlalor.wallet.activity;

import android.net.Uri;
import android.widget.Toast;

import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.base.BaseActivity;

public class AllCardsActivity extends BaseActivity {

    private static final String TAG = "AllCardsActivity";

    @Override
    public CharSequence initTitle() {
        return "";
    }

    @Override
    public int layoutId() {
        return R.layout.activity_all_cards;
    }

    @Override
    public void start() {
    }

    @Override
    public void handlerRxEvent(Object value) {

    }

    @Override
    public void initData() {
        // Only a launch that carries data gets a toast; if the URI has no "from" parameter,
        // getQueryParameter gives null and the text reads "from :null".
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String info = "from :" + uri.getQueryParameter("from");
                Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void initView() {

    }

}
