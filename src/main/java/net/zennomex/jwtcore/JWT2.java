/*
 * Builds a signed JWT string from the claims collected with addClaim plus two device MAC address
 * claims, signed with an HMAC secret. get copies every claim into a claims set, picks the HMAC
 * variant from the secret's length and serializes the signed result.
 */
package net.zennomex.jwtcore;

import android.content.Context;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.util.ByteUtils;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.zennomex.core.Helpers.HardwareHelper;

public class JWT2 {
    protected Context mContext;
    protected HashMap<String, Object> mClaims;
    protected String mSerect;
    public JWT2(Context context) {
        mContext = context;
        mClaims = new HashMap<>();
    }
    public JWT2(Context context, String serect) {
        this(context);
        this.mSerect = serect;
    }
    public JWT2 addClaim(String key, String value) {
        this.mClaims.put(key, value);
        return this;
    }
    public HashMap<String, Object> getClaims() {
        return this.mClaims;
    }
    public String get() {
        // These are put on every call, so they overwrite any earlier value under the same keys,
        // including one set through addClaim.
        addClaim("_ma", HardwareHelper.getWifiMacAddress(mContext));
        addClaim("_ME", HardwareHelper.getEthernetMacAddress());
        // This stays empty if any step below throws, so the caller gets an empty string rather
        // than an exception.
        String token = "";
        try {
            MACSigner signer = new MACSigner(this.mSerect);
            JWSAlgorithm alg = determineOptimalAlgorithm(mSerect);
            JWTClaimsSet.Builder builderClaimsSet = new JWTClaimsSet.Builder();
            Iterator i = JWT2.this.getClaims().entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, Object> pair = (Map.Entry) i.next();
                builderClaimsSet.claim(pair.getKey(), pair.getValue());
            }
            JWSObject jwtObject = new SignedJWT(new JWSHeader(alg), builderClaimsSet.build());
            jwtObject.sign(signer);
            token = jwtObject.serialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }
    public JWSAlgorithm determineOptimalAlgorithm(String string) {
        // getBytes uses the platform default charset, so the byte count can differ from the
        // character count.
        return determineOptimalAlgorithm(string.getBytes());
    }
    /**
     * Picks the strongest HMAC the key length allows: 64 or more bytes (512 bits) gives HS512, 48
     * to 63 bytes gives HS384, and anything shorter gives HS256. For example, a 40-byte secret is
     * 320 bits and only fits HS256.
     */
    public JWSAlgorithm determineOptimalAlgorithm(byte[] byteArray) {
        Set<JWSAlgorithm> algs = MACSigner.getCompatibleAlgorithms(ByteUtils.bitLength(byteArray));
        if (algs.contains(JWSAlgorithm.HS512)) {
            return JWSAlgorithm.HS512;
        }
        if (algs.contains(JWSAlgorithm.HS384)) {
            return JWSAlgorithm.HS384;
        }
        return JWSAlgorithm.HS256;
    }
}
