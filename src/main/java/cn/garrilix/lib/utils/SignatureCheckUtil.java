/*
 * Maps the app's signing certificate to a short tag and caches it in settings. getSignatureTag
 * first returns any tag SettingUtil already holds. Otherwise it takes the first signature from
 * PackageManager, hashes it with getMD5Checksum, and compares the result with four known
 * checksums, each paired with a tag constant. Any other checksum yields its first five characters
 * as the tag. The tag is saved only when a checksum could be computed, so a failed lookup returns
 * null and is tried again on the next call.
 */
package cn.garrilix.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.garrilix.lib.SettingUtil;

import java.math.BigInteger;
import java.security.MessageDigest;

import app.editor.Logger;

public class SignatureCheckUtil {
    private static final String TAG = "SignatureCheckUtil";
    
    
    /**
     * Known base-36 checksums. getSignatureTag matches each one to the tag constant below that has
     * the same suffix.
     */
    public static final String SIGNATURE_CHECKSUM_OPDAD = "4xdm7oblwioop9e9sihzdiceo";
    public static final String SIGNATURE_CHECKSUM_OPDAR = "686xlnriyrf594cl10d02p6vs";
    
    public static final String SIGNATURE_CHECKSUM_DXD = "6q2f72pbvsundumlbh8qo54ta";
    public static final String SIGNATURE_CHECKSUM_DXR = "3ya3kmvchr0sy572vwothpb3c";
    
    
    public static final String SIGNATURE_TAG_OPDAD = "d1";
    public static final String SIGNATURE_TAG_OPDAR = "r1";
    
    public static final String SIGNATURE_TAG_DXD = "d2";
    public static final String SIGNATURE_TAG_DXR = "r2";
    
    /**
     * MD5消息摘要算法签名
     */
    private static String getMD5Checksum(byte[] signature) {
        // The 16-byte digest is read as a signed two's-complement number, so abs is needed before
        // toString(36) to avoid a leading minus sign. The result is a base-36 string with no fixed
        // length.
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(signature);
            BigInteger bigInt = new BigInteger(digester.digest());
            return bigInt.abs().toString(36);
        } catch (Exception e) {
            // MD5 must be available on Java platforms, so this branch only logs. Returning null
            // tells the caller that no tag can be built.
            Logger.logError(TAG, "Should never happen! Exception: " + e);
            return null;
        }
    }
    
  //填充，检查签名
    public static String getSignatureTag(Context context) {
        String signatureTag = SettingUtil.getSignatureTag();
        if (signatureTag != null) {
            return signatureTag;
        } else {
            Logger.debug(TAG, "Not signature found in global config. try to get a new one");
        }
        
        Signature[] signatures = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            
            signatures = info.signatures;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Only the first entry is used, so an app signed with several certificates is tagged by
        // whichever one the package manager lists first. With no signatures the method returns
        // null and stores nothing.
        if (signatures != null && signatures.length > 0) {
            String signatureCheckcum = getMD5Checksum(signatures[0].toByteArray());
            
            if (signatureCheckcum != null) {
                Logger.debug(TAG, "signature checksum: " + signatureCheckcum);
                if (SIGNATURE_CHECKSUM_OPDAR.equals(signatureCheckcum)) {
                    signatureTag = SIGNATURE_TAG_OPDAR;
                } else if (SIGNATURE_CHECKSUM_DXR.equals(signatureCheckcum)) {
                    signatureTag = SIGNATURE_TAG_DXR;
                } else if (SIGNATURE_CHECKSUM_OPDAD.equals(signatureCheckcum)) {
                    signatureTag = SIGNATURE_TAG_OPDAD;
                } else if (SIGNATURE_CHECKSUM_DXD.equals(signatureCheckcum)) {
                    signatureTag = SIGNATURE_TAG_DXD;
                } else {
                    // Unknown certificates still get a stable tag: the first five characters of
                    // their checksum.
                    signatureTag = signatureCheckcum.substring(0, 5);
                }
                
                // Once the tag is stored, later calls return at the top without asking the package
                // manager again.
                SettingUtil.setSignatureTag(signatureTag);
            }
        }
        return signatureTag;
    }
}
