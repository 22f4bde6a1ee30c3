package com.soldevan.sdk.union.ui.iapi;

import android.os.Bundle;

/**
 * Lets a fragment ask its host activity to show another screen, by the fragment code of
 * FragmentID, with optional extras.
 */
public interface IFragmentChange {

    /**
     * type is a FragmentID code; extra carries the new screen's arguments.
     */
    public void onFragmentChange(int type, Bundle extra);

}
