/*
 * Fills a list with one row per transfer entry, each showing a type icon, the file name,
 * "done/total" sizes, a percentage and a matching progress bar. The adapter keeps the caller's
 * list itself, so rows show whatever that list holds when the view is redrawn. getView reads each
 * SummaryFile and formats both byte counts through humanReadableByteCount in SI units.
 */
package com.SyleNex.shareit;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class SummaryFileListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<SummaryFile> files;
    public Context context;

    public SummaryFileListAdapter(Context context, ArrayList<SummaryFile> files) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.files = new ArrayList<>();
        this.files = files;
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
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.listitem_share_summary, null);
        ImageView fileIcon = (ImageView)view.findViewById(R.id.fileIcon);

        // A type outside these strings leaves the icon as inflated, and a null type throws from
        // the string switch; "subtitle" runs on into the "text" case, which sets the same article
        // icon.
        switch (files.get(position).type) {
            case "video":
                fileIcon.setImageResource(R.drawable.b2b_video);
                break;
            case "audio":
                fileIcon.setImageResource(R.drawable.b2b_audio);
                break;
            case "lesson":
                fileIcon.setImageResource(R.drawable.b2b_lesson);
                break;
            case "subtitle":
                fileIcon.setImageResource(R.drawable.b2b_article);
            case "text":
                fileIcon.setImageResource(R.drawable.b2b_article);
        }


        TextView fileName = (TextView)view.findViewById(R.id.fileName);
        fileName.setText(files.get(position).filename);
        TextView fileSize = (TextView)view.findViewById(R.id.fileTransfered);
        fileSize.setText(humanReadableByteCount(files.get(position).completed, true) + "/" + humanReadableByteCount(files.get(position).totalsize, true));
        TextView percen = (TextView) view.findViewById(R.id.percentageCompleted1);
        Log.d("FileName,size", files.get(position).filename + " | " + files.get(position).totalsize);
        try {
            // Integer division truncates, e.g. 512 done of 2048 gives 51200 / 2048 = 25%. A
            // totalsize of 0 throws ArithmeticException, which the catch turns into "NaN%".
            percen.setText((int)(files.get(position).completed * 100 / files.get(position).totalsize) + "%");
        } catch (Exception e) {
            percen.setText("NaN%");
        }
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        try {
            // Same percentage as the label; a zero total lands in the catch and empties the bar.
            progressBar.setProgress((int)(files.get(position).completed * 100 / files.get(position).totalsize));
        } catch (Exception e) {
            progressBar.setProgress(0);
        }
        return view;
    }

    /**
     * exp picks the largest power of the unit not above bytes. For example, 1536000 with si gives
     * exp 2, prefix "M" and 1.536, shown as "1.5 MB". Values below the unit, negatives included,
     * print as plain bytes, and with si false the prefix gets an "i", as in "KiB".
     */
    public String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "KMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * One transfer entry, where completed and totalsize are byte counts feeding the size text and
     * the percentage.
     */
    public static class SummaryFile {
        public String filename;
        public String type; // File type is "video" or "audio" etc
        public String path;
        public long completed;
        public long totalsize;

        public SummaryFile(String filename, String type, String path, long completed, long totalsize) {
            this.filename = filename;
            this.type = type;
            this.path = path;
            this.completed = completed;
            this.totalsize = totalsize;
        }
    }
}
