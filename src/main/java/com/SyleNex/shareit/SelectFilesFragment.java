/*
 * Shows downloaded lesson files of one kind from the app's internal files directory as a
 * multi-select list with a select-all control. The "type" argument picks a subfolder inside a
 * folder named by the organization id from Defaults, refreshFileList fills fileList and
 * checkedList in step, and a FileListAdapter built on those same lists draws them. Row taps and
 * the select-all control both change flags and report the change in selected count to the hosting
 * ShareContentSelectFiles activity. The host can later replace the flags through setCheckedList.
 */
package com.SyleNex.shareit;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;

public class SelectFilesFragment extends CAFragment {

    public ListView listView;
    public TextView selectAllView;
    public ViewGroup rootView;
    public File assetsDir;
    public String filePath;
    public String fileType;
    public Boolean selectAll;
    public ArrayList<File> fileList;
    public ArrayList<Boolean> checkedList;
    public FileListAdapter adapter;

    public SelectFilesFragment() {
        // Only stored here; the files shown come from filePath, set in onCreateView.
        assetsDir = new File(Environment.getExternalStorageDirectory()+"/HelloEnglishAssets");
    }

    /**
     * Deletes depth first, emptying each directory before deleting it, because File.delete removes
     * a directory only when it has no entries.
     */
    public void deleteRecursive(Object[] files){

        for (Object file : files) {

            if (((File)file).isDirectory()) { // Recursing just in case files are in subfolder
                deleteRecursive(((File)file).listFiles());
            }

            ((File)file).delete();
        }
    }

    public ArrayList<Boolean> getCheckedList() {
        Log.d("SendAll", "inside getCheckList()" + checkedList);
        return this.checkedList;
    }

    public ArrayList<File> getFileList() {
        return this.fileList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("SendLoc", "onCreateView of the fragment");
        // Tracks the last select-all action rather than the flags; it starts false each time the
        // view is built, so the first tap selects every row.
        selectAll = false;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_select_files, container, false);
        selectAllView = (TextView) rootView.findViewById(R.id.select_all_textView);


        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAll = !selectAll;
                // Counts only rows whose flag differs from the new value, so rows already in that
                // state are not counted again: with three rows and one already checked, selecting
                // all flips two and the host gets +2.
                int changed = 0;
                for (int i = 0; i < checkedList.size(); i++) {
                    if (!selectAll.equals(checkedList.get(i))) {
                        changed++;
                    }
                    checkedList.set(i,selectAll);
                }
                adapter.notifyDataSetChanged();
                // The host's count changes by the number of rows whose state flipped.
                if(selectAll){
                    ((ShareContentSelectFiles)getActivity()).incrementSelected(changed);
                }
                else{
                    ((ShareContentSelectFiles)getActivity()).incrementSelected(-1*changed);

                }
            }
        });
        fileType = getArguments().getString("type");
        Log.d("filesType: ",fileType);

        // Only these four type values, matched without regard to case, set filePath, each ending
        // in a slash under the organization's folder.
        if(fileType.equalsIgnoreCase("audios")){
            filePath =  getActivity().getFilesDir()+"/Downloadable Lessons/"+ Defaults.getInstance(getActivity()).organizationId+"/Audio/";

        }
        else if(fileType.equalsIgnoreCase("videos")){
            filePath =  getActivity().getFilesDir()+"/Downloadable Lessons/"+ Defaults.getInstance(getActivity()).organizationId+"/Videos/";
        }
        else if(fileType.equalsIgnoreCase("conversations")){
            filePath =  getActivity().getFilesDir()+"/Downloadable Lessons/"+ Defaults.getInstance(getActivity()).organizationId+"/Conversation/";

        }
        else if(fileType.equalsIgnoreCase("pronunciation")){
            filePath = getActivity().getFilesDir()+"/Downloadable Lessons/"+ Defaults.getInstance(getActivity()).organizationId+"/Pronunciation/";
            Log.d("devShare","pronnciation filePath is "+filePath);
        }

        Log.d("filesPath: ",filePath);
        File folder = new File(filePath);
        if(!folder.exists()){
            // mkdir makes only the last folder, so this succeeds only when the folders above it
            // already exist.
            folder.mkdir();
        }




        fileList = new ArrayList<>();
        checkedList = new ArrayList<>();
        refreshFileList();
        // The adapter gets the same list objects, so flags set by the select-all handler, the row
        // handler or the adapter are seen by all three.
        adapter = new FileListAdapter(getActivity(),fileList,checkedList,fileType);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setChoiceMode(listView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The flag and the host's count move together, one step per tap.
                if(adapter.getChecked(position)){
                    adapter.setChecked(position,false);
                    ((ShareContentSelectFiles)getActivity()).incrementSelected(-1);

                }
                else{
                    adapter.setChecked(position, true);
                    ((ShareContentSelectFiles)getActivity()).incrementSelected(1);
                }

                adapter.notifyDataSetChanged();
            }

        });
        adapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * Appends to the current lists without clearing them, with a false flag per entry; when
     * listFiles returns null nothing is added.
     */
    public void refreshFileList() {
        File fileFolder = new File(filePath);
        File[] f = fileFolder.listFiles();
        if(f != null)
        {
            for (File file : f) {
                fileList.add(file);
                checkedList.add(false);
                Log.d("Filename", file.getName());
            }
        }
    }



    /**
     * Points both the fragment and the adapter at the new list so they share it again; adapter is
     * only set in onCreateView, so this must come after it, and the host's selected count is not
     * changed here.
     */
    public void setCheckedList(ArrayList<Boolean> checkedList) {
        for (Boolean fi : checkedList) {
            Log.d("SetCheckedList",String.valueOf(fi));
        }

        this.checkedList = checkedList;
        adapter.setCheckedList(checkedList);
    }

    /**
     * Only the fragment's reference changes; the adapter keeps showing the list it was built with.
     */
    public void setFileList(ArrayList<File> fileList) {
        this.fileList = fileList;
    }

    @Override
    public void setVisibility(boolean visible) {

    }


    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("sendLoc2", "onDestroy");
    }
}
