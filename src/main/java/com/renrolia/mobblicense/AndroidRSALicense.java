package com.renrolia.mobblicense;

import android.util.Base64;

/**
 * RSA license read with Android's base64 decoder.
 */
public class AndroidRSALicense extends AbstractRSALicense {

    @Override
    protected byte[] decodeKey(String pem) {
        return Base64.decode(pem, Base64.DEFAULT);
    }
}
