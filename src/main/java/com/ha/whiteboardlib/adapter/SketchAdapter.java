/*
 * Backs a grid of sketch thumbnails followed by one trailing add tile, so the count is always one
 * more than the sketch list. Each getView rebinds click handlers with the current position and
 * reports clicks to the SketchListener. Row height comes from the measured width and the screen
 * aspect ratio, reusing the last computed height while a row is still unmeasured.
 */
package com.ha.whiteboardlib.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ha.whiteboardlib.R;
import com.ha.whiteboardlib.model.SketchItem;
import com.ha.whiteboardlib.util.ScreenUtils;

import java.util.List;

public class SketchAdapter extends BaseAdapter {
    String label = "sampleUser";

    private LayoutInflater inflater;
    private Context context;
    List<SketchItem> items;
    private SketchListener listener;
    /**
     * Screen width over height; a 1080 by 1920 screen gives 0.5625.
     */
    float aspectRatio;
    /**
     * Last computed row height, reused when a row has not been measured yet; zero until the first
     * measured row.
     */
    int itemHeight;

    public SketchAdapter(Context context, List<SketchItem> sketches, SketchListener sketchListener) {
        this.context = context;
        aspectRatio = (float) ScreenUtils.getScreenSize(context).x / ScreenUtils.getScreenSize(context).y;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = sketchListener;
        this.items = sketches;
    }

    public interface SketchListener {
        void onItemClick(int position);

        void onAddClick();

        void onDeleteClick(int position);
    }

    @Override
    public int getCount() {
        // The extra position is the add tile at the end.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getSketch(position);
    }

    /**
     * Valid only for sketch positions; the add tile's position has no sketch.
     */
    public SketchItem getSketch(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.grid_item_sketch_data, null);
        }
        // A new holder is built on every call and the listeners are set again, since each captures
        // this call's position.
        SketchViewHolder holder = new SketchViewHolder();
        bindClickHandlers(convertView, holder, position);
        bindItem(holder, position);
        return convertView;
    }

    private void bindClickHandlers(View convertView, SketchViewHolder holder, final int position) {
        holder.rootView = convertView.findViewById(R.id.grid_sketch_root_view);

        holder.contentView = convertView.findViewById(R.id.grid_sketch_lay);
        holder.contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        holder.image = (ImageView) convertView.findViewById(R.id.grid_sketch);

        holder.deleteButton = (ImageView) convertView.findViewById(R.id.grid_delete);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A count above one means at least one sketch exists.
                if (getCount() > 1 && listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });

        holder.number = (TextView) convertView.findViewById(R.id.grid_number);

        holder.addButton = (ImageView) convertView.findViewById(R.id.grid_add);
        holder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A count below 11 means at most nine sketches now, so adding caps the list at
                // ten; otherwise, or with a null listener, a toast is shown instead.
                if (listener != null && getCount() < 11) {
                    listener.onAddClick();
                } else {
                    Toast.makeText(context, R.string.sketch_count_alert, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void bindItem(SketchViewHolder holder, int position) {

        // The last position shows only the add tile; other positions show a sketch.
        if (getCount() > 1 && position == getCount() - 1) {
            setButtonVisibility(holder, true);
        } else {
            setButtonVisibility(holder, false);
            // The delete button appears only when two or more sketches exist, so the last
            // remaining sketch cannot be deleted from the grid.
            if (getCount() > 2) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            if (getSketch(position) != null) {
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(),getSketch(position).thumbnail);
                holder.image.setImageDrawable(drawable);
            }
            // Numbers are shown one-based.
            holder.number.setText("" + (position + 1));
        }

        ViewGroup.LayoutParams layoutParams = holder.rootView.getLayoutParams();
        // A measured width of 360 with aspect 0.5625 gives a height of 640, which is also cached
        // for unmeasured rows.
        if (holder.rootView.getMeasuredWidth() == 0) {
            layoutParams.height = itemHeight;
        } else {
            layoutParams.height = (int) (holder.rootView.getMeasuredWidth() / aspectRatio);
            itemHeight = layoutParams.height;
        }
    }

    /**
     * true shows the add tile and hides the sketch content; false does the reverse.
     */
    void setButtonVisibility(SketchViewHolder holder, boolean visible) {
        holder.contentView.setVisibility(visible ? View.GONE : View.VISIBLE);
        holder.addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    class SketchViewHolder {
        View rootView;
        View contentView;
        ImageView image;
        ImageView deleteButton;
        TextView number;
        ImageView addButton;
    }
}
