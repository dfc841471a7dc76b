package com.gallery.views;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the gallery library's picker view, which no registry serves: a grid of the
 * device's images, newest first. In single-pick mode a tap hands the image to the context, when
 * it is a ThumbPhotoAdapter.IItemsListener. The library's native ads are not rebuilt.
 */
public class CustomPickPhotoView extends GridView implements AdapterView.OnItemClickListener {

    public enum TYPE {
        GALLERY_WITH_IMAGES
    }

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private final ThumbPhotoAdapter adapter;
    private ThumbPhotoAdapter.IItemsListener listener;
    private IProgressSetter progressSetter;
    private LoadTask loadTask;
    private int mode;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof ThumbPhotoAdapter.IItemsListener) {
            listener = (ThumbPhotoAdapter.IItemsListener) context;
        }
        adapter = new ThumbPhotoAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * Starts loading the images into columns columns; the other settings are the library's and
     * have no use here.
     */
    public void setup(TYPE type, Object resources, int resourcesCount, int columns, int mode, int limit,
                      boolean showFrame, int frameColor, int frameWidth, int nativeStart, int nativeStep, int nativeCount) {
        this.mode = mode;
        setNumColumns(columns);
        loadTask = new LoadTask(getResources().getDisplayMetrics().widthPixels / columns);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
    }

    public void refreshNativeAds(boolean show, Object ads) {
    }

    public void stop() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mode == PickConfig.MODE_SINGLE_PICK && listener != null) {
            listener.itemSingleClicked(adapter.getItem(position));
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, List<Photo>> {

        private final int thumbSize;

        LoadTask(int thumbSize) {
            this.thumbSize = thumbSize;
        }

        @Override
        protected void onPreExecute() {
            if (progressSetter != null) {
                progressSetter.startProgressBar();
            }
        }

        @Override
        protected List<Photo> doInBackground(Void... voids) {
            List<Photo> photos = new ArrayList<>();
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try (Cursor cursor = getContext().getContentResolver().query(images,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC")) {
                while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                    photos.add(new Photo(ContentUris.withAppendedId(images, cursor.getLong(0)), cursor.getString(1)));
                }
            }
            return photos;
        }

        @Override
        protected void onPostExecute(List<Photo> photos) {
            adapter.setPhotos(photos, thumbSize);
            if (progressSetter != null) {
                progressSetter.stopProgressBar();
            }
            if (listener != null) {
                listener.dataReady();
            }
        }
    }
}
