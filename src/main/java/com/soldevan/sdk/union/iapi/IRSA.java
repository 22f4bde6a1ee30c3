/*
 * Declares RSA operations: loading a public key from a string, then encrypting or signing text
 * with that key into raw bytes.
 */
package com.soldevan.sdk.union.iapi;

import java.security.PublicKey;

public interface IRSA {

    String ALGORITHM = "RSA";

    //使用公钥对类型为String的data进行加密
    byte[] encrypt(String data, PublicKey publicKey);
    byte[] sign(String sign, PublicKey publicKey);
    //通过公钥字符串加载公钥
    PublicKey loadPublicKey(String publicKeyStr);
}
