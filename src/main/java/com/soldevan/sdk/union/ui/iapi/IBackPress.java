package com.soldevan.sdk.union.ui.iapi;

/**
 * Lets a fragment ask its host activity to handle the back key.
 */
public interface IBackPress {

    /**
     * The host runs its own back handling for the fragment.
     */
    public void onBackPress();

}
