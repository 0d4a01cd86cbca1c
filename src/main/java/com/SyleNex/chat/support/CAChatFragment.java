package com.SyleNex.chat.support;

import androidx.fragment.app.Fragment;

/**
 * A page of the chat window's pager (CAChatWithSupport): told when its tab is selected or left,
 * and asked to clear a copied-text highlight.
 */
public abstract class CAChatFragment extends Fragment {

    public abstract void onVisible();

    public abstract void onInvisible();

    public abstract void resetCopiedText();
}
