/*
 * A dialog offers a fixed list of two payment methods and reports the id of the one tapped to a
 * listener. The dialog closes after any item tap or the cancel button. The list is rebuilt each
 * time onCreate runs, so the ids the listener sees are always 1 or 2.
 */
package cn.ixlalor.wallet.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.activity.adapter.PaymentListAdapter;
import cn.ixlalor.wallet.activity.bean.PaymentInfo;
import cn.ixlalor.wallet.base.adapter.CommonAdapter;
import cn.ixlalor.wallet.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectPaymentDialog extends Dialog {

    private static final String TAG = "SelectPaymentDialog";

    private List<PaymentInfo> mList;
    private RecyclerView mRecyclerView;
    private PaymentListAdapter mAdapter;
    private Button mBtnCancel;

    private SelectPaymentDialog.IOnItemClickListener mListener;

    /**
     * The window is set up here in the constructor, before onCreate, so touching outside is
     * already disabled when the dialog first shows.
     */
    public SelectPaymentDialog(Context context) {
        super(context, R.style.mdialog);
        setWindow();
    }

    /**
     * 设置窗口属性
     */
    private void setWindow() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The back key can still cancel, since only touches outside the dialog are blocked.
            setCanceledOnTouchOutside(false);//对话框以外不可取消
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_payment);
        initData();
        initView();
    }

    /**
     * The list is cleared and refilled rather than replaced, so the adapter built in initView
     * holds this same list object.
     */
    private void initData() {
        if (null == mList) {
            mList = new ArrayList<>();
        } else {
            mList.clear();
        }

        mList.add(new PaymentInfo(1, R.mipmap.ic_alipay, getContext().getString(R.string.alipay)));
        mList.add(new PaymentInfo(2, R.mipmap.ic_wechat, getContext().getString(R.string.wechat)));
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.payment_recyclerview);
        mBtnCancel = (Button) findViewById(R.id.payment_btn_cancel);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new PaymentListAdapter(getContext(), mList, R.layout.item_dialog_select_payment);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, Object object, int position) {
                // The adapter is told the tapped position before the listener runs.
                mAdapter.notifyData(position);

                if (mListener != null && object instanceof PaymentInfo) {
                    mListener.onItemClick(((PaymentInfo) object).getId());
                }
                // The dialog closes on every tap, even when no listener is set or the item is not
                // a PaymentInfo.
                cancel();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setDialogItemClickListener(SelectPaymentDialog.IOnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * onItemClick receives the PaymentInfo id: 1 for the first entry added in initData and 2 for
     * the second.
     */
    public interface IOnItemClickListener {
        void onItemClick(int id);
    }
}
