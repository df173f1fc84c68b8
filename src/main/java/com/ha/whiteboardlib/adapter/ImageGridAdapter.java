/*
 * Backs a grid of selectable images, optionally preceded by a camera tile at position 0 that
 * shifts every image one position down. The selected list holds chosen ImageItems; toggleSelection
 * and selectPaths change it and setImages empties it, and each bind checks membership to draw the
 * checkmark and mask. Thumbnails load through Picasso at a square size derived from the screen
 * width.
 */
package com.ha.whiteboardlib.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ha.whiteboardlib.R;
import com.ha.whiteboardlib.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private boolean showCheckbox = true;
    private boolean showCamera = true;
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Membership is tested with contains, so it relies on ImageItem's equality.
     */
    private List<ImageItem> selected = new ArrayList<>();
    /**
     * Square thumbnail edge in pixels: screen width divided by the column count, so 1080 pixels
     * over 3 columns gives 360; integer division drops any remainder.
     */
    final int itemSize;
    private final int columnWidth;

    public ImageGridAdapter(Context context, boolean showCamera, int colNum, int columnWidth) {
        this.context = context;
        this.columnWidth = columnWidth;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize exists from API 13; older devices fall back to the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            itemSize = size.x / colNum;
        } else {
            itemSize = wm.getDefaultDisplay().getWidth() / colNum;
        }

    }

    /**
     * Linear search matching paths case-insensitively, returning the first match or null.
     */
    private ImageItem findImage(String path) {
        if (images != null && images.size() > 0) {
            for (ImageItem image : images) {
                if (image.path.equalsIgnoreCase(path)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Position 0 is the camera tile when shown, so it returns null there and later positions read
     * index position minus one.
     */
    public ImageItem getImageItem(int position) {
        if (showCamera) {
            if (position == 0) {
                return null;
            }

            return images.get(position - 1);
        } else {
            return images.get(position);
        }
    }

    /**
     * Adds the item if absent and removes it if present, then redraws so checkmarks follow.
     */
    public void toggleSelection(ImageItem image) {
        if (selected.contains(image)) {
            selected.remove(image);
        } else {
            selected.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * 初始化图片选择
     *
     * @param resultList
     */
    public void selectPaths(ArrayList<String> resultList) {
        // Paths with no loaded image are skipped, so this has effect only after setImages has
        // supplied the images.
        for (String path : resultList) {
            ImageItem image = findImage(path);
            if (image != null) {
                selected.add(image);
            }
        }
        if (selected.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 设置图片适配器
     *
     * @param images
     */
    public void setImages(List<ImageItem> images) {
        // Selection is emptied first, so no selection carries over from the previous image list.
        selected.clear();
        if (images != null && images.size() > 0) {
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so only rows bound after this call reflect the new
     * value.
     */
    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean b) {
        if (showCamera == b) {
            return;
        }

        showCamera = b;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int i) {
        return getImageItem(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The camera tile gets its own view type 0 and images type 1, matching the count of 2 below,
     * so a recycled camera row is not handed back as an image row.
     */
    @Override
    public int getItemViewType(int position) {
        return (showCamera && position == 0) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The camera tile is inflated fresh on every call and has no holder.
        if (isShowCamera() && position == 0) {
            convertView = inflater.inflate(R.layout.list_item_camera, parent, false);
            return convertView;
        }

        ImageViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_image, parent, false);
            holder = new ImageViewHolder(convertView);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        if (holder != null) {
            holder.bind(getImageItem(position));
        }
        return convertView;
    }

    class ImageViewHolder {
        ImageView image;
        ImageView checkmark;
        View mask;

        ImageViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            checkmark = (ImageView) view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bind(final ImageItem item) {
            if (null != item) {
                if (showCheckbox) {
                    checkmark.setVisibility(View.VISIBLE);
                    if (selected.contains(item)) {
                        checkmark.setImageResource(R.drawable.btn_selected);
                        mask.setVisibility(View.VISIBLE);
                    } else {
                        checkmark.setImageResource(R.drawable.btn_unselected);
                        mask.setVisibility(View.GONE);
                    }
                } else {
                    checkmark.setVisibility(View.GONE);
                }

                // An item whose source contains "assets" is loaded from the app assets by its
                // relative path; any other item loads from disk only when the file exists.
                if (!item.source.contains("assets")) {
                    File imageFile = new File(item.path);
                    if (imageFile.exists()) {
                        // Tagging the requests lets Picasso pause, resume or cancel this grid's
                        // loads as a group.
                        Picasso.with(context)
                                .load(imageFile)
                                .placeholder(R.drawable.default_error)
                                .tag("MultiImageSelectorFragment")
                                .resize(itemSize, itemSize)
                                .centerCrop()
                                .into(image);
                    }
                } else {
                    Picasso.with(context)
                            .load("file:///android_asset/" + item.path)
                            .placeholder(R.drawable.default_error)
                            .tag("MultiImageSelectorFragment")
                            .resize(itemSize, itemSize)
                            .centerCrop()
                            .into(image);
                }

            }

        }
    }


}
