/*
 * Lets the user pick a door card cover from two grids of drawables, previews the choice on a card
 * view and, on save, hands the chosen cover number back to the caller. initData copies the two
 * drawable arrays into lists and reads the cover number, name and appCode from the launching
 * intent; initView then reads those values to fill the header, preview and grids, so initData has
 * to run first. Taps on a grid item only change the pending cover number and the preview. The save
 * menu item copies that pending number into mCoverNo, sets the result and finishes.
 */
package cn.ixlalor.wallet.activity.mifarecard;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlalor.wallet.Constants;
import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.activity.adapter.DoorBackgroundAdapter;
import cn.ixlalor.wallet.activity.common.ResTool;
import cn.ixlalor.wallet.activity.mifarecard.db.DoorControlManager;
import cn.ixlalor.wallet.base.BaseActivity;
import cn.ixlalor.wallet.base.adapter.CommonAdapter;
import cn.ixlalor.wallet.base.adapter.ViewHolder;
import cn.ixlalor.wallet.utils.CommonConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编辑Door卡背景
 */
public class EditBackgroundActivity extends BaseActivity {
    private static final String TAG = "EditBackgroundActivity";
    private TextView mTvCardName;
    private TextView mTvCardTips;
    private String mAppCode;
    private CardView mCardView;
    private RecyclerView mRvAccessBg1;
    private RecyclerView mRvAccessBg2;
    private DoorBackgroundAdapter mDoorBackgroundAdapter1;
    private DoorBackgroundAdapter mDoorBackgroundAdapter2;
    /**
     * 默认图片的编号
     */
    private int mCoverNo = Constants.INSTANCE.getDefaultCoverNo();
    /**
     * 临时变量，用户保存时才生效
     */
    private int mTmpCoverNo = -2;
    private String mCardName = "";
    /**
     * Drawable ids of the first grid, in display order; initData copies them into mAccessBg1List,
     * which is what the adapter shows.
     */
    private Integer[] mAccessBg1 = {
              R.mipmap.ic_access_card_1,
              R.mipmap.ic_access_card_2, R.mipmap.ic_access_card_3,
              R.mipmap.ic_access_card_4, R.mipmap.ic_access_card_5,
              R.mipmap.ic_access_card_6, R.mipmap.ic_access_card_7,
              R.mipmap.ic_access_card_8, R.mipmap.ic_access_card_9,
              R.mipmap.ic_access_card_default,
    };
    private List<Integer> mAccessBg1List;

    /**
     * Drawable ids of the second grid; like the first, each entry is turned back into a cover
     * number through ResTool when tapped.
     */
    private Integer[] mAccessBg2 = {
              R.mipmap.img_card_gray, R.mipmap.img_card_oneplus,
              R.mipmap.img_card_blue, R.mipmap.img_card_green,
              R.mipmap.img_card_yellow, R.mipmap.img_card_light_blue,
              R.mipmap.img_card_light_green, R.mipmap.img_card_light_yellow,
              R.mipmap.img_card_dark_yellow, R.mipmap.img_card_red,
              R.mipmap.img_card_purple, R.mipmap.img_card_pink,
              R.mipmap.img_card_black_1, R.mipmap.img_card_black_2,
    };

    private List<Integer> mAccessBg2List;

    @Override
    public int layoutId() {
        return R.layout.activity_background;
    }

    @Override
    public CharSequence initTitle() {
        return getString(R.string.select_cover);
    }

    @Override
    public void handlerRxEvent(Object event) {

    }

    @Override
    public void initData() {
        // The arrays are copied into ArrayLists so each adapter gets its own growable list rather
        // than a fixed-size view over the array.
        mAccessBg1List = new ArrayList<>();
        mAccessBg1List.addAll(Arrays.asList(mAccessBg1));

        mAccessBg2List = new ArrayList<>();
        mAccessBg2List.addAll(Arrays.asList(mAccessBg2));

        // When the extra is absent, coverNo falls back to the default cover number; name and
        // appCode are null when their extras are absent.
        if (getIntent() != null) {
            mCoverNo = getIntent().getIntExtra("coverNo",
                      Constants.INSTANCE.getDefaultCoverNo());
            mCardName = getIntent().getStringExtra("name");
            mAppCode = getIntent().getStringExtra("appCode");
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void initView() {

        mTvCardName = findViewById(R.id.tv_card_name);
        mTvCardName.setText(mCardName);
        mTvCardTips = findViewById(R.id.tv_card_tips);
        // State -1 shows the invalid-card tip, 0 shows the input tip, and any other value hides
        // the tips view; with no appCode the view keeps its layout visibility.
        if (mAppCode != null) {
            if (DoorControlManager.INSTANCE.queryStateByAppCode(mAppCode) == -1) {
                mTvCardTips.setVisibility(View.VISIBLE);
                mTvCardTips.setText(getString(R.string.invalid_card_tips));
            } else if (DoorControlManager.INSTANCE.queryStateByAppCode(mAppCode) == 0) {
                mTvCardTips.setText(getString(R.string.input_tips));
                mTvCardTips.setVisibility(View.VISIBLE);
            } else {
                mTvCardTips.setVisibility(View.GONE);
            }
        }

        mCardView = findViewById(R.id.cv_default_access_card);
        // mCoverNo holds a cover number, so it is converted to a drawable here. The two lists
        // below hold drawable ids directly.
        mCardView.setForeground(getDrawable(ResTool.INSTANCE.getCoverByNo(mCoverNo)));

        mRvAccessBg1 = findViewById(R.id.rv_access_bg_1);
        // Both grids use three columns, so the ten first-grid covers fill four rows with a single
        // item in the last.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 3);
        mRvAccessBg1.setLayoutManager(gridLayoutManager1);
        mDoorBackgroundAdapter1 = new DoorBackgroundAdapter(this, mAccessBg1List, R.layout.item_door_background);
        mRvAccessBg1.setAdapter(mDoorBackgroundAdapter1);

        mRvAccessBg2 = findViewById(R.id.rv_access_bg_2);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 3);
        mRvAccessBg2.setLayoutManager(gridLayoutManager2);
        mDoorBackgroundAdapter2 = new DoorBackgroundAdapter(this, mAccessBg2List, R.layout.item_door_background);
        mRvAccessBg2.setAdapter(mDoorBackgroundAdapter2);

        initListener();
    }

    private void initListener() {
        // The tapped item is a drawable id: getNoByCover turns it into a cover number kept as
        // pending, while the preview uses the id directly. Nothing is returned to the caller until
        // save.
        mDoorBackgroundAdapter1.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, Object item, int position) {
                if (item instanceof Integer) {
                    mTmpCoverNo = ResTool.INSTANCE.getNoByCover(((Integer) item));
                    mCardView.setForeground(getDrawable((Integer) item));
                }
            }
        });

        mDoorBackgroundAdapter2.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder holder, Object item, int position) {
                if (item instanceof Integer) {
                    mTmpCoverNo = ResTool.INSTANCE.getNoByCover(((Integer) item));
                    mCardView.setForeground(getDrawable((Integer) item));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_save, menu);
        menu.findItem(R.id.action_save).setOnMenuItemClickListener(
                  new MenuItem.OnMenuItemClickListener() {
                      @Override
                      public boolean onMenuItemClick(MenuItem item) {
                          // -2 means no grid item was tapped since the screen opened. In that case
                          // save just finishes, with no toast and no result. For example, opening
                          // with coverNo 3 and saving untouched leaves the caller's cover at 3.
                          // After a tap, the extra carries the tapped cover's number under the
                          // result code request_mifare_edit_background.
                          if (mTmpCoverNo != -2) {
                              mCoverNo = mTmpCoverNo;
                              Toast.makeText(EditBackgroundActivity.this,
                                        getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                              Intent intent = new Intent();
                              intent.putExtra("coverNo", mCoverNo);
                              setResult(CommonConstants.request_mifare_edit_background, intent);
                          }
                          finish();
                          return false;
                      }
                  }
        );
        return super.onCreateOptionsMenu(menu);
    }
}
