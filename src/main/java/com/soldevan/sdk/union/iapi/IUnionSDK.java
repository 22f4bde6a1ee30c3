/*
 * Declares access to the channel identifier string the SDK reports.
 */
package com.soldevan.sdk.union.iapi;

public interface IUnionSDK {

    String getChannelId();
}
