package com.SyleNex.course.advanced.list;

import android.os.Bundle;

/** A tile of the certified-tests pager: a premium product ("certifiedObject") shown as ProFragment shows one. */
public class CertificateFragment extends ProFragment {

    @Override
    public void setArguments(Bundle args) {
        args.putParcelable("proObject", args.getParcelable("certifiedObject"));
        super.setArguments(args);
    }
}
