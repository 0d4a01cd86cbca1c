package com.SyleNex.course.advanced.list;

import android.os.Bundle;

/** A tile of the student-plans pager: a premium product ("studentObject") shown as ProFragment shows one. */
public class StudentFragment extends ProFragment {

    @Override
    public void setArguments(Bundle args) {
        args.putParcelable("proObject", args.getParcelable("studentObject"));
        super.setArguments(args);
    }
}
