/*
 * Hands the request to Picasso's shared instance, which loads the image asynchronously and shows
 * the placeholder resource in the view until the image is set.
 */
package com.ha.wb.dialog;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader {

    /**
     * Loads the image at url into the view, showing placeholder until it arrives.
     */
    public static void load(Context context, String url, ImageView view, int placeholder) {
        Picasso.with(context).load(url).placeholder(placeholder).into(view);
    }
}
