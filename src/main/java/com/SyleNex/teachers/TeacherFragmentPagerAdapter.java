/*
 * Feeds a view pager with one CATeacherProfileFragment per teacher, built on demand from the
 * teachers list, and remembers which fragment the pager currently shows so callers can reach it
 * through getCurrentDetailsFragment.
 */
package com.SyleNex.teachers;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TeacherFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<TeacherData> teachers;
    public int count=-1;
    public CATeacherProfileFragment currentFragment;
    public TeacherFragmentPagerAdapter(FragmentManager fm, ArrayList<TeacherData> teachers){
        super(fm);
        this.teachers=teachers;
        count=teachers.size();
    }

    /**
     * Lets the caller set the page count apart from the list size; getItem reads
     * teachers.get(position), so the count must not exceed the list size.
     */
    public TeacherFragmentPagerAdapter(FragmentManager fragmentManager,ArrayList<TeacherData> teachers,int count){
        super(fragmentManager);
        this.teachers=teachers;
        this.count=count;
    }

    @Override
    public int getCount() {
        return count;
    }

    public CATeacherProfileFragment getCurrentDetailsFragment() {
        return currentFragment;
    }

    @Override
    public Fragment getItem(int position) {
      return  CATeacherProfileFragment.newInstance(position,teachers.get(position));
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this as the shown page settles, so currentFragment tracks the visible
        // profile; it is null until the first call.
        currentFragment=(CATeacherProfileFragment) object;
    }
}
