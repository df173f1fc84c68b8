/*
 * Backs a folder list whose rows are either a summary "all" row or a single folder. The mode fixes
 * where the summary row sits. Mode 3 puts it at position 1 and counts only the folders. Every
 * other mode puts it at position 0 and adds one row, shifting each folder down by one. getCount,
 * getFolder and getView must agree on that layout, and the selected index only decides which row
 * shows its indicator.
 */
package com.ha.whiteboardlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ha.whiteboardlib.R;
import com.ha.whiteboardlib.model.FolderItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FolderItem> folders = new ArrayList<>();
    /**
     * Adapter position of the highlighted row, compared directly with positions in getView, so it
     * counts the summary row.
     */
    int selectedIndex = 0;
    int coverSize;

    /**
     * Selects the row layout: 3 places the summary row at position 1, any other value at position
     * 0.
     */
    private int mode;

    public FolderAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverSize = this.context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    /**
     * Sums image counts over all folders for the summary row; for folders of 3, 0 and 5 images it
     * returns 8.
     */
    private int countPhotos() {
        int photosNumber = 0;
        if (null != folders && folders.size() > 0) {
            for (FolderItem item : folders) {
                // a folder with no image list counts none, as bind shows it with "*"
                if (item.images != null) {
                    photosNumber += item.images.size();
                }
            }
        }
        return photosNumber;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Maps an adapter position to a folder, returning null at the summary position. In the default
     * layout position 3 gives folders.get(2); in mode 3 the position is used as the index
     * unchanged.
     */
    public FolderItem getFolder(int position) {
        FolderItem folderItem = null;
        if (mode == 2) {
            if (position != 0) {
                folderItem = folders.get(position - 1);
            }
        } else if (mode == 3) {
            if (position != 1) {
                folderItem = folders.get(position);
            }
        } else {
            if (position != 0) {
                folderItem = folders.get(position - 1);
            }
        }
        return folderItem;

    }

    /**
     * Keeps the passed list itself rather than copying it; a null or empty argument clears the
     * list currently held, which may be one a caller passed in earlier.
     */
    public void setFolders(List<FolderItem> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int i) {
        // Skips the redraw when the index is unchanged.
        if (selectedIndex == i) {
            return;
        }
        selectedIndex = i;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the summary in every mode except 3.
        if (mode == 2) {
            return folders.size() + 1;
        } else if (mode == 3) {
            return folders.size();
        } else {
            return folders.size() + 1;
        }

    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_folder, parent, false);
            holder = new FolderViewHolder(convertView);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        if (null != holder) {
            // Must match the summary position used by getFolder so the summary row is never handed
            // to bind.
            int summaryPosition = 0;
            if (mode == 2) {
                summaryPosition = 0;
            } else if (mode == 3) {
                summaryPosition = 1;
            } else {
                summaryPosition = 0;
            }
            if (position == summaryPosition) {
                holder.name.setText(R.string.folder_all);
                holder.path.setText("/sdcard");
                // Shows the total from countPhotos followed by the unit string, for example 8 and
                // then the unit.
                holder.size.setText(String.format("%d%s", countPhotos(),
                        context.getResources().getString(R.string.photo_unit)));
                // The summary cover borrows the first folder's cover; with no folders the cover is
                // not set here at all.
                if (folders.size() > 0) {
                    FolderItem f = folders.get(0);
                    if (null != f && null != f.cover) {
                        File coverFile = new File(f.cover.path);
                        Picasso.with(context)
                                .load(coverFile)
                                .error(R.drawable.default_error)
                                .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                                .centerCrop()
                                .into(holder.cover);
                    } else {
                        holder.cover.setImageResource(R.drawable.default_error);
                    }
                }

            } else {
                holder.bind(getFolder(position));
            }
            // INVISIBLE rather than GONE keeps the indicator's space, so rows stay aligned whether
            // selected or not.
            if (selectedIndex == position) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views and stores itself in the row's tag in its constructor, which is
     * how getView finds it on recycled rows.
     */
    class FolderViewHolder {
        ImageView cover;
        TextView name;
        TextView path;
        TextView size;
        ImageView indicator;

        FolderViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            path = (TextView) view.findViewById(R.id.path);
            size = (TextView) view.findViewById(R.id.size);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            view.setTag(this);
        }

        /**
         * A null folder leaves the row untouched. A folder without an image list shows "*" before
         * the unit instead of a count.
         */
        void bind(FolderItem folder) {
            if (folder != null) {
                name.setText(folder.name);
                path.setText(folder.path);
                if (folder.images != null) {
                    size.setText(String.format("%d%s", folder.images.size(),
                            context.getResources().getString(R.string.photo_unit)));
                } else {
                    size.setText("*" + context.getResources().getString(R.string.photo_unit));
                }

                if (folder.cover != null) {
                    if (!folder.path.contains("asset")) {
                        File f = new File(folder.cover.path);
                        if (f != null) {
                            Picasso.with(context)
                                    .load(f)
                                    .placeholder(R.drawable.default_error)
                                    .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                                    .centerCrop()
                                    .into(cover);
                        }

                    } else {

                        Picasso.with(context)
                                .load("file:///android_asset/" + folder.cover.path)
                                .placeholder(R.drawable.default_error)
                                .tag("MultiImageSelectorFragment")
                                .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                                .centerCrop()
                                .into(cover);
                    }
                } else {
                    cover.setImageResource(R.drawable.default_error);
                }


            }
        }
    }
}
