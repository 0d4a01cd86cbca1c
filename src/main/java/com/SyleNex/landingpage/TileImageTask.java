/*
 * An AsyncTask that loads one tile image and hands it to the UI in stages. doInBackground takes
 * the last path segment of imageUrl as the file name, looks for it under the files directory plus
 * folderPath, and falls back to downloading imageUrl. The result, null or not, goes 1500 ms later
 * to TileImageDelayedRunnable, which sizes the view and then applies scaleType, alpha and the
 * bitmap. An empty URL clears the view instead.
 */
package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.SyleNex.common.CAUtility;

public class TileImageTask extends AsyncTask<Void, Void, Void> {
    public final HomeWork homeWork;
    public final ImageView imageView;
    public final String folderPath;
    public final String imageUrl;
    public final String scaleType;
    public final String alpha;

    public TileImageTask(HomeWork homeWork, ImageView imageView, String folderPath, String imageUrl, String scaleType, String alpha) {
        this.homeWork = homeWork;
        this.imageView = imageView;
        this.folderPath = folderPath;
        this.imageUrl = imageUrl;
        this.scaleType = scaleType;
        this.alpha = alpha;
    }

    @Override
    public Void doInBackground(Void... params) {
        Log.d("MIMOKNew", "inside thread tileImage is " + imageView + " ; " + folderPath);
        if (!homeWork.isAdded()) return null;
        // A null or empty URL clears the tile rather than loading anything.
        if (TextUtils.isEmpty(imageUrl)) {
            if (!homeWork.isAdded()) return null;
            homeWork.getActivity().runOnUiThread(new TileImageClearRunnable(this));
            return null;
        }
        String[] urlSplit = String.valueOf(imageUrl).split("[/]+");
        String imageName = urlSplit[urlSplit.length - 1];
        Log.d("MIMOKNew", "imageName is " + imageName);
        // folderPath is joined directly to the files directory, so it needs slashes on both ends,
        // e.g. "/tiles/" gives <files>/tiles/tile.png.
        String tileImagePath = homeWork.getActivity().getFilesDir() + folderPath + imageName;
        Bitmap hwImageBi = CAUtility.downloadIconFromFiles(tileImagePath, HomeWork.getScreenWidth(homeWork),  HomeWork.getDensity(homeWork));
        Log.d("MIMOKNew", "image is " + hwImageBi);
        if (hwImageBi == null) {
            Log.d("MIMOKNew", "downlaodeing image  is " + imageUrl + " ; " + tileImagePath);
            hwImageBi = CAUtility.downloadIconFromServer(imageUrl, tileImagePath, HomeWork.getScreenWidth(homeWork), HomeWork.getDensity(homeWork));
        }

        Log.d("MIMOKNew", "hwImageBi is " + hwImageBi);
        if (!homeWork.isAdded()) return null;
        // Posted with a delay on the main looper instead of runOnUiThread; the parent's height is
        // read when it runs.
        new Handler(homeWork.getActivity().getMainLooper()).postDelayed(new TileImageDelayedRunnable(this, hwImageBi), 1500);
        return null;
    }
}
