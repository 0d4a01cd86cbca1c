/*
 * Extracts a zipped content bundle from the app's assets in two passes over the same asset. The
 * first pass keeps only entries whose names start with the current language pair from Defaults or
 * with "generic". Sangria and Taco JSON entries go to applyJsonEntry, which updates database rows
 * under contentId. Other kept entries are written under outputDir, and the lesson details file is
 * also parsed to collect lesson ids. Only when those ids were found does a second pass reopen the
 * asset, make the directories and write the lesson.json files whose first path segment is one of
 * those ids.
 */
package com.SyleNex.common.unzip;

import android.content.Context;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.settings.defaults.Defaults;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentUnzipper {
    public Context context;
    public String  assetPath;
    /**
     * Entry names are joined to outputDir by plain string concatenation, so outputDir needs a
     * trailing separator. With "/x/out" and entry "a.json" the target becomes "/x/outa.json",
     * which the containment check rejects.
     */
    public String  outputDir;
    public int contentId;

    public ContentUnzipper(Context context, String assetPath, String outputDir, int contentId){
        this.context    = context;
        this.assetPath  = assetPath;
        this.outputDir  = outputDir;
        this.contentId = contentId;
    }

    public final void makeDirectory(String dir){

        File f = new File( outputDir+dir );

        // A directory that would resolve outside outputDir is skipped without notice. An empty dir
        // creates outputDir itself.
        if(!isInsideOutputDir(f)) {
            return;
        }

        if(!f.isDirectory()) {
            f.mkdirs();
        }

    }

    /**
     * Throws IOException when a name escapes outputDir, e.g. "../f.txt". Callers catch this per
     * entry, so that entry is skipped and extraction goes on.
     */
    private File entryFile(String name) throws IOException {
        File target = new File(outputDir + name);
        if (!isInsideOutputDir(target)) {
            throw new IOException("Entry is outside the output directory: " + name);
        }
        return target;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * Appending the separator to the base keeps a sibling such as "/x/out2" from matching base
     * "/x/out". An empty outputDir means the working directory, and any error while computing a
     * canonical path counts as outside.
     */
    private boolean isInsideOutputDir(File f) {
        try {
            String base = new File(outputDir.isEmpty() ? "." : outputDir).getCanonicalPath();
            String path = f.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public void unzip(){

        try {
            InputStream inputStream = context.getAssets().open(assetPath);

            ZipInputStream zin = new ZipInputStream(inputStream);
            // Stays null unless the lesson details entry is read. It then holds each lesson id as
            // a key with an empty value and decides whether the second pass runs.
            JSONObject more = null;
            Log.d("MissingTestOut", "asetPath is " + assetPath);
            makeDirectory("");
            Defaults defaults = Defaults.getInstance(context);
            String fromLanguage = defaults.fromLanguage;
            String toLanguage = defaults.toLanguage;
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                try{

                    String fileName = ze.getName();
                    Log.d("MissingTestOut", "fileName is " + fileName + " from: " + fromLanguage + " to: " + toLanguage);
                    // The pair is accepted both as stored and lower-cased with Locale.US. For
                    // example, from "Hindi" to "English" matches entries starting with
                    // "Hindi_to_English" or "hindi_to_english".
                    if (fileName.startsWith(fromLanguage + "_to_" + toLanguage) || fileName.startsWith(fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US)) || fileName.startsWith("generic")) {

                        if (fileName.endsWith("Sangria.json") || fileName.endsWith("Taco.json")) {
                            Log.d("MissingTestOut", "GAMESSS");

                            applyJsonEntry(ze, zin, contentId);
                        } else {
                            Log.d("MissingTestOut", "Else games");
                            boolean fileNameIs = false;
                            // Only the exact lower-cased name counts as the details file, e.g.
                            // "hindi_to_english_lesson_details.json". A details entry in another
                            // case is still written out but is not parsed.
                            if (ze.getName().equals(fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US) + "_lesson_details.json")) {
                                fileNameIs = true;
                                Log.d("MissingTestOut", "IsDetails is True");
                            }


                            FileOutputStream fout = new FileOutputStream(entryFile(ze.getName()));
                            Log.d("MissingTestOut", "fos conditiion " + outputDir + ze.getName());
                            byte[] buffer = new byte[4096];
                            int count;


                            // Bytes are copied here only for the details entry, so it can be
                            // parsed after the file is written without reading the entry twice.
                            ByteArrayOutputStream sb = new ByteArrayOutputStream();
                            try {
                                while ((count = zin.read(buffer)) > 0) {
                                    fout.write(buffer, 0, count);
                                    if (fileNameIs) {
                                        Log.d("MissingTestOut", "fileNameIs conditiion ");
                                        sb.write(buffer, 0, count);
                                    }
                                }
                                fout.flush();
                            } finally {
                                fout.close();
                            }

                            if (fileNameIs) {
                                Log.d("MissingTestOut", "isDetails is " + fileNameIs);
                                // The details file must be a JSON array of objects. Each object's
                                // "id", or "" when absent, becomes a key, and a later details
                                // entry replaces the earlier set.
                                JSONArray _data = new JSONArray(sb.toString("UTF-8"));
                                Log.d("MissingTestOut", _data.length() + " _data is " + _data);
                                more = new JSONObject();
                                for (int i = 0; i < _data.length(); i++) {
                                    String strLesson = _data.getJSONObject(i).optString("id");
                                    more.put(strLesson, "");
                                }
                            }

                        }

                    }
                }catch(Throwable e){
                    if(CAUtility.isDebugModeOn){

                        CAUtility.printStackTrace(e);
                    }


                }finally {
                    // Closing the entry in finally lets getNextEntry continue after a failed
                    // entry, whose error is printed only in debug mode.
                    zin.closeEntry();
                }

            }
            zin.close();
            if (null == more) {
                return;
            }

            // Second pass: extract only the lesson files listed in the lesson details
            Log.d("MissingTestOut", "sggwtydg: " + assetPath);
            inputStream = context.getAssets().open(assetPath);
            zin = new ZipInputStream(inputStream);

            while ((ze = zin.getNextEntry()) != null) {
                try{

                    String fileName = ze.getName();
                    Log.d("MissingTestOutNew", "sggwtydg fileName" + fileName);
                    // parts[0] is the entry's top-level folder, e.g. "L12" for "L12/lesson.json".
                    // It must be one of the ids in more.
                    String[] parts = fileName.split("/");

                    if (ze.isDirectory()) {
                        Log.d("MissingTestOutNew", "Isdirect");
                        if (more.has(parts[0])) {
                            makeDirectory(fileName);
                        }
                    } else {
                        if (fileName.endsWith("lesson.json") && more.has(parts[0])) {
                            // No parent folders are created here, so the file is written only if
                            // its folder already exists, from the first pass or an earlier
                            // directory entry in this pass. Otherwise the open throws and the
                            // entry is skipped.
                            FileOutputStream fout = new FileOutputStream(entryFile(fileName));
                            byte[] buffer = new byte[ 4096 ];
                            int count;
                            try {
                                while ((count = zin.read(buffer)) > 0) {
                                    fout.write(buffer, 0, count);
                                }
                                fout.flush();
                            } finally {
                                fout.close();
                            }
                        }
                    }
                }catch(Throwable e){
                    if(CAUtility.isDebugModeOn){

                        CAUtility.printStackTrace(e);
                    }


                }finally {
                    zin.closeEntry();
                }

            }
            zin.close();


        } catch ( FileNotFoundException e ) {
            Log.d("MissingTestOut", "CAtxccsm");
            if(CAUtility.isDebugModeOn){

                CAUtility.printStackTrace(e);
            }

        } catch (IOException e ) {
            Log.d("MissingTestOut", "Catvcv l;;iw7");
            if(CAUtility.isDebugModeOn){

                CAUtility.printStackTrace(e);
            }

        }
    }

    /**
     * Reads the rest of the current entry as UTF-8 text, joining lines without separators, and
     * expects an object whose "data" array holds one JSON object per row. The reader is not
     * closed, because closing it would also close zin, which the caller still reads. After the
     * Taco rows are stored, addUserWordsToDatabase(null) runs once per entry.
     */
    public static void applyJsonEntry( ZipEntry ze, ZipInputStream zin, int contentId) throws Throwable {

        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(zin, "UTF-8"));
        String line = null;
        while( (line = br.readLine()) != null ){
            sb.append(line);
        }
        JSONObject jsonObject = new JSONObject(sb.toString());
        JSONArray _data = jsonObject.getJSONArray("data");
        if(ze.getName().endsWith("Sangria.json")) {

            for (int i = 0; i < _data.length(); i++) {
                SangriaContent.update(_data.getJSONObject(i), contentId);
            }
        }
        else if(ze.getName().endsWith("Taco.json")) {
            for (int i = 0; i < _data.length(); i++) {

                TacoContent.update(_data.getJSONObject(i), contentId);
            }
            new DatabaseInterface(CAApplication.getApplication()).addUserWordsToDatabase(null);
        }
    }
}
