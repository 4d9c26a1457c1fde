/*
 * Binds a list of drawable resource ids to items, drawing each id as the foreground of the item's
 * card view, so every element must be a valid drawable id.
 */
package cn.ixlalor.wallet.activity.adapter;

import android.content.Context;
import android.view.View;

import cn.ixlalor.wallet.R;
import cn.ixlalor.wallet.base.adapter.CommonAdapter;
import cn.ixlalor.wallet.base.adapter.ViewHolder;

import java.util.List;

public class DoorBackgroundAdapter extends CommonAdapter<Integer> {
    public DoorBackgroundAdapter(Context context, List<Integer> source, int layoutId) {
        super(context, source, layoutId);
    }

    @Override
    protected void bindData(ViewHolder holder, Integer id, int position) {
        View view = holder.findView(R.id.item_cv_door_background);
        view.setForeground(getMContext().getDrawable(id));
    }
}
