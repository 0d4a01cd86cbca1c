/*
 * Lists the entries of one subfolder of an assets folder on external storage, chosen by the "type"
 * argument, as a multi-select list. onCreateView creates the folders when absent, fills fileList
 * and checkedList through refreshFileList and hands both lists to a FileListAdapter, which keeps
 * them. Each row tap flips that row's flag and reports +1 or -1 to the hosting activity, which
 * must be a ShareContentSelectFiles for the cast to work.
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

import androidx.annotation.Nullable;

import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;

public class LessonFilesFragment extends CAFragment
{
    public ViewGroup rootView;
    public File assetsDir;
    public String fileType;
    public ArrayList<File> fileList;
    public ArrayList<Boolean> checkedList;
    public FileListAdapter adapter;
    public ListView listView;

    public LessonFilesFragment()
    {
        // Only stored here; onCreateView and refreshFileList build the same path again themselves.
        assetsDir = new File(Environment.getExternalStorageDirectory()+"/HelloEnglishAssets");
    }

    public ArrayList<Boolean> getCheckedList() {
        return this.checkedList;
    }

    public ArrayList<File> getFileList() {
        return this.fileList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_lesson_files, container, false);
        File assetsFolder = new File(Environment.getExternalStorageDirectory()+"/HelloEnglishAssets");
        if(!assetsFolder.exists()){
            // mkdir creates only the last folder of a path, so the parent is made here before the
            // type folder below.
            assetsFolder.mkdir();
        }
        // The arguments bundle must be present and hold "type", which names both the subfolder and
        // the adapter's icon.
        fileType = getArguments().getString("type");
        File folder = new File(Environment.getExternalStorageDirectory()+"/HelloEnglishAssets/"+fileType);
        if(!folder.exists()){
            folder.mkdir();
        }
        fileList = new ArrayList<>();
        checkedList = new ArrayList<>();

        // Filled before the adapter is built, so the first draw already has every row.
        refreshFileList();
        adapter = new FileListAdapter(getActivity(),fileList,checkedList,fileType);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setChoiceMode(listView.CHOICE_MODE_MULTIPLE);
        listView.setItemsCanFocus(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The flag and the host's count move together, one step per tap, so the count
                // follows the number of set flags.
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
     * Appends to the current lists without clearing them, giving each listed entry a false flag at
     * the same index.
     */
    public void refreshFileList() {
        File fileFolder = new File(Environment.getExternalStorageDirectory()+"/HelloEnglishAssets/"+fileType);
        File[] f = fileFolder.listFiles();
        if(f != null)
        {
            for (File file : f) {
                fileList.add(file);
                checkedList.add(false);
                Log.d("Filename", file.getName());
            }
        }
        else{
            fileList.add(null);
        }
    }

    @Override
    public void setVisibility(boolean visible) {

    }

    @Override
    public void pageScrollStateChanged() {

    }
}
