/*
 * Fills a grid of swatches from a list of resource ids, treating each id as a color resource or as
 * a drawable resource depending on the mode string given at construction. getView recycles rows
 * through a view holder stored in the row's tag, then paints the swatch frame's background.
 */
package com.ha.whiteboardlib.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ha.whiteboardlib.R;

import java.util.List;

public class BackgroundAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> colors;

    // 用作两种适配器  一个是颜色，一个是图片
    private String mode = "";

    public BackgroundAdapter(Context context, List<Integer> colors, String mode) {
        this.context = context;
        this.colors = colors;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id, not a resolved color or drawable.
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BackgroundViewHolder holder = null;
        if (convertView == null) {
            holder = new BackgroundViewHolder();
            convertView = View.inflate(context, R.layout.background_layout_item, null);
            holder.background = (FrameLayout) convertView.findViewById(R.id.fl_bg_item);
            holder.checkmark = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (BackgroundViewHolder) convertView.getTag();
        }
        if ("color".equals(mode)) {
            // The list entry is a color resource id, so it must be resolved to an ARGB value
            // before use.
            int color = context.getResources().getColor(colors.get(position));
            holder.background.setBackgroundColor(color);
        } else if ("img".equals(mode)) {
            Drawable drawable = context.getResources().getDrawable(colors.get(position));
            holder.background.setBackground(drawable);
        }


        return convertView;
    }

    class BackgroundViewHolder {
        private FrameLayout background;
        private ImageView checkmark;
    }

}
