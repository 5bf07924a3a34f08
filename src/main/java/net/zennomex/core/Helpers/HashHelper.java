/*
 * MD5 of a string as 32 lowercase hex digits; null input or a digest failure gives an empty
 * string.
 */
package net.zennomex.core.Helpers;

import java.math.BigInteger;
import java.security.MessageDigest;

public class HashHelper {
    public static final String md5(final String s) {
        String str = "";
        if(s != null){
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                byte messageDigest[] = digest.digest();

                // Signum 1 keeps the value positive; leading zero bytes vanish in toString, so the
                // loop left-pads back to 32 digits.
                BigInteger number = new BigInteger(1,messageDigest);
                str = number.toString(16);
                while (str.length() < 32)
                    str = "0" + str;
            } catch (Exception e) {}
        }

        return str;
    }

}
