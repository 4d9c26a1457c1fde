/*
 * A bottom-sheet dialog lists the cards already installed, marks the default card through the
 * adapter, and passes the user's choice to a caller-supplied listener. Tapping a card or "add
 * card" only informs the listener and leaves the dialog open, so the caller decides when to
 * dismiss it. Cancelling, whether by the button or by the back key, goes through the cancel
 * listener, which calls cancelDialog.
 */
package cn.ixlalor.wallet.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.activity.adapter.InstalledCardListAdapter;
import cn.ixlalor.wallet.base.adapter.CommonAdapter;
import cn.ixlalor.wallet.base.adapter.ViewHolder;
import cn.ixlalor.wallet.utils.LogUtils;

import java.util.List;

public class ChangeCardDialog extends Dialog {
    private String TAG = "ChangeCardDialog";

    private List<String> mInstalledCardList;
    private String mDefaultCardAid;
    private RecyclerView mRecyclerView;
    private InstalledCardListAdapter mAdapter;
    private Button mBtnCancel;
    private LinearLayout mAddCardLayout;
    private ChangeCardDialog.IOnItemClickListener mListener;

    /**
     * 构造函数
     *
     * @param context
     * @param installedCardList 已有的卡
     * @param defaultCardAid    默认的卡
     */
    public ChangeCardDialog(Context context, List<String> installedCardList, String defaultCardAid) {
        // The DialogBottom style applies here, while size, position and animation are set later in
        // setWindow.
        super(context, R.style.DialogBottom);
        this.mInstalledCardList = installedCardList;
        this.mDefaultCardAid = defaultCardAid;
    }

    /**
     * 设置窗口属性
     */
    private void setWindow() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams params = window.getAttributes();
            window.setWindowAnimations(R.style.anim_bottom_to_top);

            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Full width, content height and bottom gravity make the dialog sit along the bottom
            // edge of the screen.
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            // The transparent window background lets the layout's own background show, including
            // any rounded corners.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.anim_bottom_to_top);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_card);
        setWindow();
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_active_cards);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mAddCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);
        // With a null list no adapter is attached and the list area stays empty; the cancel and
        // add-card controls still work.
        if (mInstalledCardList != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new InstalledCardListAdapter(getContext(), mInstalledCardList,
                    R.layout.item_dialog_installed_card, mDefaultCardAid);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ViewHolder holder, Object object, int position) {
                    // Only String items are forwarded, and the dialog stays open after a tap.
                    if (mListener != null && object instanceof String) {
                        mListener.onItemClick((String) object);
                    }
                }
            });
        }
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() is used rather than dismiss() so the OnCancelListener runs and the
                // listener gets cancelDialog. A back press takes the same path.
                cancel();
            }
        });
        mAddCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not closed here; the listener must dismiss it if needed.
                if (mListener != null) {
                    mListener.addCardListener();
                }
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtils.INSTANCE.d(TAG, "ChangeCardDialog canceled!");
                if (mListener != null) {
                    mListener.cancelDialog();
                }
            }
        });
    }

    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setDialogItemClickListener(ChangeCardDialog.IOnItemClickListener listener) {
        mListener = listener;
    }

    public interface IOnItemClickListener {
        /**
         * 切换默认卡
         * @param aid 卡id
         */
        void onItemClick(String aid);

        /**
         * 添加卡片点击
         */
        void addCardListener();

        /**
         * 取消切换卡
         */
        void cancelDialog();
    }
}
