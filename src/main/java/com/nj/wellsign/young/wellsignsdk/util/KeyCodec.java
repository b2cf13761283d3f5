package com.nj.wellsign.young.wellsignsdk.util;

import java.security.GeneralSecurityException;

/**
 * Licence codec. The key that opens a licence is the maker's and is not in this code, so there is
 * none to hand out, and decrypt refuses every licence: WellSign.initialize and
 * SignViewActivity.initializeSNKey answer -5 and grant nothing.
 */
public class KeyCodec {
    public static StringBuilder combine(String licenseId, String unlockCode) {
        return new StringBuilder(licenseId).append(unlockCode);
    }

    public static StringBuilder buildRequest(String authCode, String productId) {
        return combine(authCode, productId);
    }

    public static String getKey() {
        return null;
    }

    public static String decrypt(String licence, String key) throws GeneralSecurityException {
        throw new GeneralSecurityException("no licence key");
    }
}
