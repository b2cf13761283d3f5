/* Stand-in for the TouchGallery library's file-name generator (not served by any registry): the MD5 of the address. */
package ru.truba.touchgallery.b;

import java.math.BigInteger;
import java.security.MessageDigest;

public class d implements c {
    @Override
    public String az(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
