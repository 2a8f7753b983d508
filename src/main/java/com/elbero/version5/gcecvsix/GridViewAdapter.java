/*
 * Binds GridItems to grid cells. getView reuses rows through ViewHolder, sets the title, and shows
 * the image from an in-memory cache keyed by URL. On a cache miss it starts an ImageLoader. The
 * loader downloads and decodes in the background, stores the bitmap in the cache, and sets it only
 * if the ImageView's tag still holds the same URL. That tag check keeps a recycled cell from
 * showing a picture that belongs to another item.
 */
package com.elbero.version5.gcecvsix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the gallery's GridItems, the list the screen passes in and fills: the title, and the image
 * loaded from its URL in the background.
 */
public class GridViewAdapter extends ArrayAdapter<GridItem> {

    private Activity mContext;
    private int layoutResourceId;
    /**
     * The same list the superclass holds; getView reads items from it by position.
     */
    private ArrayList<GridItem> mGridData;
    /**
     * Entries are only added, never removed, for the adapter's lifetime; it is touched only on the
     * main thread, in getView and onPostExecute.
     */
    private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

    public GridViewAdapter(Activity mContext, int layoutResourceId, ArrayList<GridItem> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.mContext = mContext;
        this.layoutResourceId = layoutResourceId;
        this.mGridData = mGridData;
    }

    /**
     * Caches the two child views per row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView titleTextView;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) row.findViewById(R.id.grid_item_title);
            holder.imageView = (ImageView) row.findViewById(R.id.grid_item_image);
            row.setTag(holder);
        } else {
            // A recycled row keeps the holder it got when it was inflated.
            holder = (ViewHolder) row.getTag();
        }

        GridItem item = mGridData.get(position);
        holder.titleTextView.setText(item.getTitle());

        String url = item.getImage();
        // The URL is written to the view's tag before any load, so loaders started for an earlier
        // item of this row can tell they are stale.
        holder.imageView.setTag(url);
        if (url != null && images.containsKey(url)) {
            holder.imageView.setImageBitmap(images.get(url));
        } else {
            // Clears the previous item's picture, so a recycled row stays blank until its own
            // image arrives.
            holder.imageView.setImageDrawable(null);
            if (url != null) {
                // Runs on the thread pool, so images load in parallel. A row shown again before
                // its load finishes starts another download for the same URL.
                new ImageLoader(holder.imageView, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        return row;
    }

    /**
     * Downloads and decodes one image, then sets it if the view still shows the same URL.
     */
    private class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String url;

        ImageLoader(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            HttpURLConnection connection = null;
            InputStream in = null;
            Bitmap bitmap = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", "Android/1.0/FNS+Client");
                connection.setConnectTimeout(19000);
                connection.setReadTimeout(19000);
                // Only a status below 300 is decoded; redirects and errors leave the bitmap null.
                if (connection.getResponseCode() < 300) {
                    in = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, which is treated like a
                    // failed download.
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                FNSV5Log.e(GridViewAdapter.class.getName() + "Error", e.getMessage());
            } finally {
                // Closing errors are ignored, so cleanup still reaches disconnect.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Nothing is cached on failure, so the next getView for this URL tries again.
            if (bitmap == null) {
                return;
            }
            // Cached even when the view has moved on, so the item shows at once when it scrolls
            // back.
            images.put(url, bitmap);
            // The tag now holds the URL of whatever item the view shows; the bitmap is set only if
            // that is still this loader's URL.
            if (url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
