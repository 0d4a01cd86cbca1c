/*
 * Extracts a zip archive into outputDir, reading it from a file path or from a given stream,
 * through four methods that share the same entry loop and the path check in entryFile and
 * isInsideOutputDir. unzipFile and unzipLessons write every entry to disk, and unzipLessons also
 * reports per-file progress to a ProgressListener. unzip and unzipCustomAvatar instead hand
 * Sangria and Taco JSON entries to applyJsonEntry for database updates, keyed by a number taken
 * from the zip's parent folder name. When zipPath is set it takes precedence over inputStream.
 * Failures on single entries are printed in debug mode and skipped, and only unzip reports an
 * overall result.
 */
package com.SyleNex.common.unzip;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/*
  Helper class to unzip an input zip file.
  Given an input path for a zip file, it creates the folder structure for
  the whole archive and decompresses the contents into the output dir location.
 */
public class FileUnzipper {
    public String zipPath;
    public String outputDir;
    public InputStream inputStream;
    public ProgressListener progressListener;
    /**
     * Counts unzipCustomAvatar's recursive retries and is never reset, so a second call on the
     * same object starts from the earlier count.
     */
    public int tryCount =0;

    public void setOnProgressListener(ProgressListener listener){
        progressListener = listener;
    }

    /**
     * With this constructor zipPath stays null, so each method reads from the stream. The stream
     * can be consumed only once and is closed together with its ZipInputStream.
     */
    public FileUnzipper(InputStream inputStream, String to, boolean dummy){
        this.inputStream    = inputStream;
        this.outputDir = to;
    }

    public FileUnzipper( String from, String to ){
        this.zipPath = from;
        this.outputDir = to;
    }

    public FileUnzipper( String from, String to, boolean dummy ){
        this.zipPath = from;
        this.outputDir = to;
    }

    public final void makeDirectory(String dir){

        File f = new File( outputDir+dir );

        // Directories resolving outside outputDir are skipped without notice. Passing "" creates
        // outputDir itself.
        if(!isInsideOutputDir(f)) {
            return;
        }

        if(!f.isDirectory()) {
            f.mkdirs();
        }

    }

    /**
     * A name such as "../f.txt" makes this throw IOException. Each caller catches that per entry,
     * so only that entry is lost.
     */
    private File entryFile(String name) throws IOException {
        File target = new File(outputDir + name);
        if (!isInsideOutputDir(target)) {
            throw new IOException("Entry is outside the output directory: " + name);
        }
        return target;
    }

    /**
     * Checks canonical paths, so ".." and symbolic links are resolved first. The appended
     * separator stops "/x/out2" from passing for base "/x/out". If a canonical path cannot be
     * computed, the file is treated as outside.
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

    /**
     * Writes every entry under outputDir and creates parent folders for each file, so archives
     * without directory entries still extract. Nothing is reported back to the caller.
     */
    public void unzipFile(){
        try {
            ZipInputStream zin  = null;
            // zipPath is checked first. With neither source set, the method returns before
            // outputDir is created.
            if( zipPath!=null ) {
                zin = new ZipInputStream(new FileInputStream(zipPath));
            } else if( inputStream!=null ){
                zin = new ZipInputStream(inputStream);
            } else{
                return;
            }

            makeDirectory("");
            ZipEntry ze = null;
            try {
            while ((ze = zin.getNextEntry()) != null) {
                if(ze.isDirectory()) {
                    makeDirectory( ze.getName() );
                }
                else {

                    try{
                        File target = entryFile(ze.getName());
                        if (target.getParentFile() != null) {
                            target.getParentFile().mkdirs();
                        }
                        FileOutputStream fout = new FileOutputStream(target);
                        try {
                        byte[] buffer = new byte[ 4096 ];
                        int count;
                        // Copies in 4096-byte chunks until read signals the end of the current
                        // entry.
                        while ((count = zin.read(buffer)) > 0) {
                            fout.write(buffer, 0, count);
                        }
                        fout.flush();
                        } finally {
                        fout.close();
                        }
                    }catch( Throwable e ){
                        if(CAUtility.isDebugModeOn){

                            CAUtility.printStackTrace(e);
                        }
                    }
                    finally {
                        zin.closeEntry();
                    }
                }
            }
            } finally {
            zin.close();
            }


        } catch ( FileNotFoundException e ) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        } catch (IOException e ) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }

        }
    }

    /**
     * With zipPath set, counts the entries first, then processes entries, retrying by recursion
     * when fewer were processed than counted. Each retry reopens zipPath; with only inputStream
     * set, no count is taken and no retry is made.
     */
    public void unzipCustomAvatar(){
        try {
            ZipInputStream zin  = null;
            if( zipPath!=null ) {
                zin = new ZipInputStream(new FileInputStream(zipPath));
            } else if( inputStream!=null ){
                zin = new ZipInputStream(inputStream);
            } else{
                return;
            }

            makeDirectory("");
            ZipEntry ze = null;
            int totalFiles = 0;
            // The counting pass runs only with zipPath, because only a file can be reopened. A
            // stream source leaves totalFiles at 0, so the retry below never fires.
            if( zipPath!=null ) {
                while( (ze=zin.getNextEntry()) != null ) {
                    totalFiles++;
                }
                zin.close();
                zin = new ZipInputStream(new FileInputStream(zipPath));
            }
            int fileCount = 0;
            while ((ze = zin.getNextEntry()) != null) {
                if(ze.isDirectory()) {
                    makeDirectory( ze.getName() );
                }
                else {

                    try{
                        if(ze.getName().endsWith("Sangria.json") || ze.getName().endsWith("Taco.json")) {
                            int gameNum  =0;
                            try {
                                // The game number is the name of the folder holding the zip, e.g.
                                // 37 for ".../37/pack.zip", and a non-numeric name gives 0. With
                                // only a stream set, new File(null) throws, and the Throwable
                                // catch skips the entry.
                                gameNum = Integer.parseInt(new File(zipPath).getParentFile().getName());
                            }catch(NumberFormatException nfe) {
                                gameNum=0;
                            }
                            applyJsonEntry(ze, zin, gameNum);
                        }
                        else {
                            // Unlike unzipFile, this creates no parent folders, so a nested file
                            // needs its directory entry to come first.
                            FileOutputStream fout = new FileOutputStream(entryFile(ze.getName()));
                            byte[] buffer = new byte[4096];
                            int count;
                            while ((count = zin.read(buffer)) > 0) {
                                fout.write(buffer, 0, count);
                            }
                            fout.flush();
                            fout.close();
                        }
                    }catch( Throwable e ){
                        if(CAUtility.isDebugModeOn){

                            CAUtility.printStackTrace(e);
                        }
                    }
                    finally {
                        zin.closeEntry();
                    }
                }

                // Directory entries are counted too, matching totalFiles, which counted every
                // entry.
                fileCount++;
                if(fileCount!=totalFiles-10 || tryCount >=2) {
                    System.out.println("devlog fileCount:"+fileCount);
                } else {
                    break;
                }
            }
            zin.close();
            System.out.println("devlog totalFiles:"+totalFiles+"/"+fileCount);
            // Each retry restarts from the first entry, so files already written are rewritten and
            // JSON entries already applied are applied to the database again.
            if(fileCount<totalFiles && tryCount<3){
                System.out.println("devlog tryCount:"+tryCount);
                tryCount++;
                unzipCustomAvatar();
            }


        } catch ( FileNotFoundException e ) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        } catch (IOException e ) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }

        }
    }


    public void unzipLessons(){
        try {
            ZipInputStream zin  = null;
            if( zipPath!=null ) {
                zin = new ZipInputStream(new FileInputStream(zipPath));
            } else if( inputStream!=null ){
                zin = new ZipInputStream(inputStream);
            } else{
                return;
            }

            makeDirectory("");
            ZipEntry ze = null;
            int total = 0;
            try {
                // total comes from ZipFile.size(), which counts directory entries as well. If
                // zipPath is null or the file cannot be opened, the exception is caught, total
                // stays 0 and setMax is not called.
                ZipFile zipFile = new ZipFile(zipPath);
                total = zipFile.size();
                zipFile.close();
                if( progressListener!=null ){
                    progressListener.setMax(total);
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }

            int done = 0;
            try {
            while ((ze = zin.getNextEntry()) != null) {
                if(ze.isDirectory()) {
                    makeDirectory( ze.getName() );
                }
                else {
                    // done counts only file entries and is incremented before the entry is
                    // written, so the first file reports 1. With directory entries present it
                    // never reaches total on its own, which is why the final
                    // onProgressUpdate(total, total) call is made.
                    if( progressListener!=null ){
                        progressListener.onProgressUpdate(++done, total);
                    }

                    try{
                        File target = entryFile(ze.getName());
                        if (target.getParentFile() != null) {
                            target.getParentFile().mkdirs();
                        }
                        FileOutputStream fout = new FileOutputStream(target);
                        try {
                        byte[] buffer = new byte[ 4096 ];
                        int count;
                        while ((count = zin.read(buffer)) > 0) {
                            fout.write(buffer, 0, count);
                        }
                        fout.flush();
                        } finally {
                        fout.close();
                        }
                    }catch( Throwable e ){
                        if(CAUtility.isDebugModeOn){
                            CAUtility.printStackTrace(e);
                        }
                    }
                    finally {
                        zin.closeEntry();
                    }
                }
            }
            } finally {
            zin.close();
            }
            // onZipFinished is called here on success and also after an outer
            // FileNotFoundException or IOException, so the listener hears the end in those three
            // cases.
            if( progressListener!=null ){
                progressListener.onProgressUpdate(total, total);
                progressListener.onZipFinished();
            }
        } catch ( FileNotFoundException e ) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
            if( progressListener!=null ){
                progressListener.onZipFinished();
            }
        } catch (IOException e ) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
            if( progressListener!=null ){
                progressListener.onZipFinished();
            }

        }
    }

    /**
     * Parses the rest of the current entry, a UTF-8 JSON object with a "data" array. Each element
     * goes with contentId to SangriaContent.update or TacoContent.update, chosen by the entry's
     * name suffix, and a Taco entry is followed by one addUserWordsToDatabase(null) call. zin is
     * left open so the caller can read the next entry.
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

    /**
     * For Lesson level progress updates on unzip to show in progress bar
     */
    public interface ProgressListener {
        /**
         * Sets the file count of the ZIP file being read
         */
        void setMax(int max);

        /**
         * Updates the progress bar
         */
        void onProgressUpdate(int progress, int max);

        /**
         * Gives callback when unzip is finished
         */
        void onZipFinished();
    }

    /**
     * Returns false when no source is set, or when the archive cannot be opened or its entry
     * headers cannot be read. An entry that fails on its own is skipped and the result stays true.
     */
    public boolean unzip(){
        boolean result = true;
        try {
            ZipInputStream zin  = null;
            if( zipPath!=null ) {
                zin = new ZipInputStream(new FileInputStream(zipPath));
            } else if( inputStream!=null ){
                zin = new ZipInputStream(inputStream);
            } else{
                return false;
            }

            makeDirectory("");
            ZipEntry ze = null;
            try {
            while ((ze = zin.getNextEntry()) != null) {
                if(ze.isDirectory()) {
                    makeDirectory( ze.getName() );
                }
                else {

                    try{
                        if(ze.getName().endsWith("Sangria.json") || ze.getName().endsWith("Taco.json")) {
                            int gameNum  =0;
                            try {
                                // Unlike unzipCustomAvatar, a stream-only source or a zip path
                                // without a parent folder gives game number 0 instead of failing
                                // the entry.
                                File zipParent = zipPath == null ? null : new File(zipPath).getParentFile();
                                gameNum = zipParent == null ? 0 : Integer.parseInt(zipParent.getName());
                            }catch(NumberFormatException nfe) {
                                gameNum=0;
                            }
                            applyJsonEntry(ze, zin, gameNum);
                        }
                        else {
                            File target = entryFile(ze.getName());
                            File targetParent = target.getParentFile();
                            if (targetParent != null) {
                                targetParent.mkdirs();
                            }
                            FileOutputStream fout = new FileOutputStream(target);
                            try {
                            byte[] buffer = new byte[4096];
                            int count;
                            while ((count = zin.read(buffer)) > 0) {
                                fout.write(buffer, 0, count);
                            }
                            fout.flush();
                            } finally {
                            fout.close();
                            }
                        }
                    }catch( Throwable e ){
                        if(CAUtility.isDebugModeOn){

                            CAUtility.printStackTrace(e);
                        }
                    }
                    finally {
                        zin.closeEntry();
                    }
                }
            }
            } finally {
            // Closes zin even when reading an entry header throws, before the outer catch sets the
            // result to false.
            zin.close();
            }


        } catch ( FileNotFoundException e ) {
            result = false;
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        } catch (IOException e ) {
            result = false;
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }

        }

        return result;
    }
}
