/*
 * Declares string hashing with MD5 and SHA-256, each returning the digest as a string.
 */
package com.soldevan.sdk.union.iapi;

public interface IHash {

    //MD5加密
    String md5(String string);
    //SHA256加密
    String sha256(String text);
}
