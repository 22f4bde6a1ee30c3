package com.soldevan.sdk.union.ui.iapi;

/**
 * Lets a fragment ask its host activity to show the float widget.
 */
public interface IShowFloatWidget {

    /**
     * The host shows the float widget when a fragment asks.
     */
    public void onShowFloatWidget();

}
