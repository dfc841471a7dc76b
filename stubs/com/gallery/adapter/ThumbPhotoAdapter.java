package com.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallery.model.Photo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gallery library's grid adapter, which no registry serves: a square thumbnail
 * for each photo.
 */
public class ThumbPhotoAdapter extends BaseAdapter {

    public interface IItemsListener {
        void itemDeselected(Object item);

        void itemSingleClicked(Object item);

        void itemClick(Object item);

        void allSelected();

        void itemMaxReached(Object maxItem);

        void itemNumOverflow(Object item);

        void itemSelected(Object item);

        void allSelectedFromResources();

        void allSelectedFromGallery();

        void dataReady();
    }

    private final Context context;
    private final List<Photo> photos = new ArrayList<>();
    private int thumbSize;

    public ThumbPhotoAdapter(Context context) {
        this.context = context;
    }

    public void setPhotos(List<Photo> photos, int thumbSize) {
        this.photos.clear();
        this.photos.addAll(photos);
        this.thumbSize = thumbSize;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Photo getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
        }
        view.setImageBitmap(loadThumb(getItem(position)));
        return view;
    }

    /**
     * Decodes the image halved until its smaller side is no more than twice the thumbnail's.
     */
    private Bitmap loadThumb(Photo photo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(photo, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / options.inSampleSize > 2 * thumbSize) {
            options.inSampleSize *= 2;
        }
        return decode(photo, options);
    }

    private Bitmap decode(Photo photo, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(photo.getUri())) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.e("ThumbPhotoAdapter", "Error while loading " + photo.getUri(), e);
            return null;
        }
    }
}
