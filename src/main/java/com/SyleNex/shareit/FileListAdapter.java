/*
 * Backs a list of files in which each row can be switched on or off. The caller passes in a file
 * list and a matching list of Boolean flags, and the adapter keeps those same list objects, so
 * position i in files pairs with position i in checkedStates and changes made by either side are
 * seen by the other. Each row shows the file name, a type icon drawn over a background colour
 * taken from that name, and a highlight when its flag is set. Callers change flags through
 * setChecked or setCheckedList and then redraw through notifyDataSetChanged.
 */
package com.SyleNex.shareit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.views.RoundedImageView;
import com.helloenglish.ielts.R;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

public class FileListAdapter extends BaseAdapter
{
    public Context context;
    public ArrayList<File> files;
    public ArrayList<Boolean> checkedStates;
    public LayoutInflater inflater;
    public Drawable icon;
    public Bitmap typeBitmap;

    /**
     * The type string picks the icon, compared without regard to case, and any other value gets
     * the launcher icon; type must not be null, since equalsIgnoreCase is called on it.
     */
    public FileListAdapter(Context context, ArrayList<File> files, ArrayList<Boolean> checkedStates, String type) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.files = files;
        this.checkedStates = checkedStates;

        if (type.equalsIgnoreCase("LESSONS")) {
            icon = ContextCompat.getDrawable(context, R.drawable.b2b_lesson);
        } else if (type.equalsIgnoreCase("AUDIOS")) {
            icon = ContextCompat.getDrawable(context, R.drawable.b2b_audio);
        } else if (type.equalsIgnoreCase("VIDEOS")) {
            icon = ContextCompat.getDrawable(context, R.drawable.b2b_video);
        } else if (type.equalsIgnoreCase("BOOKS")) {
            icon = ContextCompat.getDrawable(context, R.drawable.b2b_article);
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_launcher);
        }
        // The cast needs each chosen drawable to be a bitmap image, otherwise it throws
        // ClassCastException; this bitmap later sets the size of every row icon.
        typeBitmap = ((BitmapDrawable) icon).getBitmap();

    }

    /**
     * Finds the largest unit power not above the count with logarithms: with si true, 1,500,000
     * bytes gives exp 2 (log base 1000 is about 2.06), prefix "M" and "1.5 MB"; with si false the
     * prefix gains "i", as in "KiB". Counts below one unit are returned as plain bytes, which also
     * keeps exp at least 1 for the charAt(exp-1) index.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Sums the lengths of all files reached under the given entries, descending into each
     * directory through listFiles; a null array, which listFiles returns for a folder it cannot
     * read, adds zero.
     */
    public int totalFileSize(Object[] files){
        int size = 0;
        if (files == null) return size;
        for (Object file : files) {
            Log.d("working", String.valueOf((((File)file).isDirectory())));

            if (((File)file).isDirectory()) { // Recursing just in case files are in subfolder
                size += totalFileSize(((File)file).listFiles());
            }
            else {
                size+= ((File)file).length();
            }
        }
        return size;
    }

    public void clear(){
        files.clear();
        checkedStates.clear();
    }

    /**
     * Reads the same flag as getClicked.
     */
    public boolean getChecked(int position){
        return checkedStates.get(position);
    }

    public ArrayList<Boolean>getCheckedList(){
        return checkedStates;
    }

    public boolean getClicked(int position){
            return checkedStates.get(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call rather than reusing convertView, so nothing set for
        // one row carries over to another.
        convertView = inflater.inflate(R.layout.listitem_share_file, null);

        TextView textView = (TextView) convertView.findViewById(R.id.filename_textview);
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.listitem_share_layout);
        RoundedImageView iconView = (RoundedImageView) convertView.findViewById(R.id.fileTypeIcon);

        try {
            textView.setText(files.get(position).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept as the hue seed only when hashing throws, which gives hue 200.
        int color = 200;

        // Derive a stable hue from the file name
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(((String)textView.getText().toString()).getBytes("UTF-8"));
            color = Arrays.hashCode(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Java's % keeps the sign, so the result is shifted into a hue between 0 and 359. A hash of
        // 725 gives hue 5.
        float[] hsv = { ((color % 360) + 360) % 360, 1.0f, 1.0f };
        Bitmap dstBitmap = Bitmap.createBitmap(
                typeBitmap.getWidth(), // Width
                typeBitmap.getHeight(), // Height
                typeBitmap.getConfig() // Config
        );

        // Fill the background with the derived colour
        dstBitmap.eraseColor(Color.HSVToColor(hsv));

        // Draw the type icon over the background
        Canvas canvas = new Canvas(dstBitmap);
        // The icon is drawn at full size onto a bitmap of equal size, so the background colour
        // shows only through its transparent pixels.
        canvas.drawBitmap(typeBitmap, 0f, 0f, null);

        iconView.setImageBitmap(dstBitmap);

        if(files.get(position).isDirectory()){
            humanReadableByteCount(totalFileSize(files.get(position).listFiles()), true);
        }
        else{
            humanReadableByteCount(files.get(position).length(),true);
        }

        // The flag at the same index as the file decides the row's background.
        if(checkedStates.get(position)) {
            layout.setBackgroundColor(Color.parseColor("#A9C9F6"));
        }
        else{
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    /**
     * Here state is a row index, not a flag value.
     */
    public void setChecked(int state,boolean check){
        checkedStates.set(state,check);
    }

    /**
     * Only the flags are swapped; files stays the same, so the new list needs at least as many
     * entries as files for getView to find a flag for each row.
     */
    public void setCheckedList(ArrayList <Boolean> list ){
        checkedStates = list;
        notifyDataSetChanged();
    }

}
