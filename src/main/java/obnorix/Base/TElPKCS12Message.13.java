package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/*
 * This file shows part of the class TElPKCS12Message. It holds the DSA private key
 * composition routine and the accessors and mutators for the message settings.
 */
public class TElPKCS12Message extends TObject {
    int FIterations;
    String FPassword;
    TElMemoryCertStorage FCertificates;
    TElMemoryCRLStorage FCRLs;

    /**
     * Stored and returned without change here. Nothing in this part of the class reads it.
     */
    boolean FUseEmptyPasswordWorkaround;

    int FCertEncryptionAlgorithm;
    int FCRLEncryptionAlgorithm;
    int FKeyEncryptionAlgorithm;
    int FPBES2EncryptionAlgorithm;
    TElCustomCryptoProviderManager FCryptoProviderManager;
    boolean FCheckFormatOnly;

    /**
     * Builds a DER SEQUENCE of INTEGERs in the order 0, p, q, g, y, x. The domain parameters and y
     * come from aCertificate, and x comes from data. It only works when the certificate's public
     * key algorithm is 4 (DSA); otherwise it returns false. dataOutput and dataLength are
     * one-element holders. They are passed through to saveToBuffer and updated from it, and the
     * result of saveToBuffer is returned.
     */
    protected final boolean composeDSAPrivateKey(byte[] data, TElX509Certificate aCertificate, byte[][] dataOutput, int[] dataLength) {
        byte[] p = new byte[0], q = new byte[0], g = new byte[0], y = new byte[0], x = new byte[0];
        boolean ones;

        boolean result = false;
    
        /* algorithm 4 is DSA */
        if (aCertificate.getPublicKeyAlgorithm() == 4) {
            /* we need either p, q and g to pass as dsa parameters
                   y to pass as a public key and x to pass as a private key */

            ones = false; /* set once the source key is a single INTEGER */

            try {
                do {
                    /*get x from the source key*/
                    TElASN1ConstrainedTag keyTag = TElASN1ConstrainedTag.createInstance();
                    try {
                        keyTag.loadFromBuffer(data);
                        // Only a key that is exactly one primitive INTEGER (tag 2) is taken as the
                        // private value x. Any other shape leaves ones false, and the method
                        // returns false without reading the certificate.
                        if ((keyTag.getCount() == 1) && (!keyTag.getField(0).getIsConstrained()) && ((keyTag.getField(0).getTagId() & 0xFF) == 2)) {
                            // The content is cloned because keyTag is freed in the finally block
                            // right after this.
                            x = SBBufferUtils.cloneArray(   ((TElASN1SimpleTag)(keyTag.getField(0))).getContent());
                            ones = true;
                            // The break leaves the single-pass do/while, and the finally block
                            // still frees keyTag.
                            break;
                        }
                    }
                    finally {
                        // freeAndNil takes an Object array, so the tag is wrapped in one. The
                        // possibly nulled value is then read back into keyTag.
                        Object[] keyTagRef = {keyTag};
                        SBUtils.freeAndNil(keyTagRef);
                        keyTag = (TElASN1ConstrainedTag) (keyTagRef[0]);
                    }
                } while (false);
                if (ones) {
                    do {
                        /*get DSS params from source certificate*/
                        p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[0], false, true);
                        q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[0], false, true);
                        g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[0], false, true);
                        y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[0], false, true);
                        int plen = 0, qlen = 0, glen = 0, ylen = 0;
                        byte[][] pRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(pRef, 0);
                        pRef[0] = p;
                        int[] plenRef = {plen};
                        byte[][] qRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(qRef, 0);
                        qRef[0] = q;
                        int[] qlenRef = {qlen};
                        byte[][] gRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(gRef, 0);
                        gRef[0] = g;
                        int[] glenRef = {glen};
                        byte[][] yRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(yRef, 0);
                        yRef[0] = y;
                        int[] ylenRef = {ylen};
                        aCertificate.getDSSParams(pRef, plenRef, qRef, qlenRef, gRef, glenRef, yRef, ylenRef);
                        p = pRef[0];
                        plen = plenRef[0];
                        q = qRef[0];
                        qlen = qlenRef[0];
                        g = gRef[0];
                        glen = glenRef[0];
                        y = yRef[0];
                        ylen = ylenRef[0];
                        // If any component reports no bytes, the method leaves with result still
                        // false. This check also keeps the later p[0], q[0], g[0] and y[0] reads
                        // off empty arrays.
                        if ((plen <= 0) || (qlen <= 0) || (glen <= 0) || (ylen <= 0)) {
                            break;
                        }

                        p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[plen], false, true);
                        q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[qlen], false, true);
                        g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[glen], false, true);
                        y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[ylen], false, true);
                        byte[][] pRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(pRef2, 0);
                        pRef2[0] = p;
                        int[] plenRef2 = {plen};
                        byte[][] qRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(qRef2, 0);
                        qRef2[0] = q;
                        int[] qlenRef2 = {qlen};
                        byte[][] gRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(gRef2, 0);
                        gRef2[0] = g;
                        int[] glenRef2 = {glen};
                        byte[][] yRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(yRef2, 0);
                        yRef2[0] = y;
                        int[] ylenRef2 = {ylen};
                        aCertificate.getDSSParams(pRef2, plenRef2, qRef2, qlenRef2, gRef2, glenRef2, yRef2, ylenRef2);
                        p = pRef2[0];
                        plen = plenRef2[0];
                        q = qRef2[0];
                        qlen = qlenRef2[0];
                        g = gRef2[0];
                        glen = glenRef2[0];
                        y = yRef2[0];
                        ylen = ylenRef2[0];
                        // The arrays are resized to the lengths from the second call, so each one
                        // holds exactly the bytes that call reported.
                        p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[plen], false, true);
                        q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[qlen], false, true);
                        g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[glen], false, true);
                        y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[ylen], false, true);
                        /*prepare data: SEQUENCE (48) of INTEGERs (2): 0, p, q, g, y, x*/
                        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
                        // Tag 48 is a constructed SEQUENCE. Fields are added in order, and that
                        // order sets the layout of the encoded key.
                        tag.setTagId((byte) 48);
                        int i = tag.addField(false);
                        TElASN1SimpleTag stag = (TElASN1SimpleTag)(tag.getField(i));
                        stag.setTagId((byte) 2);
                        // The first INTEGER is the constant 0, written as one zero byte.
                        stag.setContent(SBBufferUtils.getByteArrayFromByte((byte) 0x00));
                        /*test if p < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        // A DER INTEGER is read as two's complement, so a first byte of 0x80 or
                        // more would make a positive value look negative. One zero byte is put in
                        // front to keep it positive: 80 11 becomes 00 80 11. The same rule is
                        // applied to q, g, y and x below.
                        if ((p[0] & 0xFF) >= 0x80) {
                            p = (byte[]) system.fpc_setlength_dynarr_generic(p, new byte[(p != null ? p.length : 0) + 1], false, true);
                            // After growing the array by one, the old bytes are shifted right by
                            // one so that index 0 is free for the zero byte. The count is length
                            // minus one because the length already includes the new slot.
                            SBBufferUtils.sbMove(p, 0, p, 1, (p != null ? p.length : 0) - 1);
                            p[0] = 0;
                        }
                        stag.setContent( SBBufferUtils.cloneArray( p));
                        /*test if q < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        if ((q[0] & 0xFF) >= 0x80) {
                            q = (byte[]) system.fpc_setlength_dynarr_generic(q, new byte[(q != null ? q.length : 0) + 1], false, true);
                            SBBufferUtils.sbMove(q, 0, q, 1, (q != null ? q.length : 0) - 1);
                            q[0] = 0;
                        }
                        stag.setContent(SBBufferUtils.cloneArray(q));
                        /*test if g < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        if ((g[0] & 0xFF) >= 0x80) {
                            g = (byte[]) system.fpc_setlength_dynarr_generic(g, new byte[(g != null ? g.length : 0) + 1], false, true);
                            SBBufferUtils.sbMove(g, 0, g, 1, (g != null ? g.length : 0) - 1);
                            g[0] = 0;
                        }
                        stag.setContent(SBBufferUtils.cloneArray(g));
                        /*test if y < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        if ((y[0] & 0xFF) >= 0x80) {
                            y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[(y != null ? y.length : 0) + 1], false, true);
                            SBBufferUtils.sbMove(y, 0, y, 1, (y != null ? y.length : 0) - 1);
                            y[0] = 0;
                        }
                        stag.setContent(SBBufferUtils.cloneArray(y));
                        /*test if x < 0*/
                        i = tag.addField(false);
                        stag = (TElASN1SimpleTag) (tag.getField(i));
                        stag.setTagId((byte) 2);
                        if ((x[0] & 0xFF) >= 0x80) {
                            x = (byte[]) system.fpc_setlength_dynarr_generic(x, new byte[(x != null ? x.length : 0) + 1], false, true);
                            SBBufferUtils.sbMove(x, 0, x, 1, (x != null ? x.length : 0) - 1);
                            x[0] = 0;
                        }
                        stag.setContent(SBBufferUtils.cloneArray(x));
                        byte[][] dataOutputRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(dataOutputRef, 0);
                        // The caller's current buffer and length are handed to saveToBuffer, and
                        // whatever it writes back is copied to the caller's holders.
                        dataOutputRef[0] = dataOutput[0];
                        int[] dataLengthRef = {dataLength[0]};
                        result = tag.saveToBuffer(dataOutputRef, dataLengthRef);
                        dataOutput[0] = dataOutputRef[0];
                        dataLength[0] = dataLengthRef[0];
                        Object[] tagRef = {tag};
                        SBUtils.freeAndNil(tagRef);
                        tag = (TElASN1ConstrainedTag) (tagRef[0]);
                    } while (false);
                } else {
                    result = false;
                }
            }
            finally {
                // This runs on every path out of the try, including the early breaks and the path
                // where ones is false, so p, q, g, y and x are always passed to releaseArrays.
                byte[][] pRef = new byte[1][];
                system.fpc_initialize_array_dynarr(pRef, 0);
                pRef[0] = p;
                byte[][] qRef = new byte[1][];
                system.fpc_initialize_array_dynarr(qRef, 0);
                qRef[0] = q;
                byte[][] gRef = new byte[1][];
                system.fpc_initialize_array_dynarr(gRef, 0);
                gRef[0] = g;
                byte[][] yRef = new byte[1][];
                system.fpc_initialize_array_dynarr(yRef, 0);
                yRef[0] = y;
                byte[][] xRef = new byte[1][];
                system.fpc_initialize_array_dynarr(xRef, 0);
                xRef[0] = x;
                SBUtils.releaseArrays(pRef, qRef, gRef, yRef, xRef);
                p = pRef[0];
                q = qRef[0];
                g = gRef[0];
                y = yRef[0];
                x = xRef[0];
            }
        } else {
            result = false;
        }
    
        return result;
    }

    /**
     * Empty, so there are no typed constants to set up here.
     */
    public static void fpc_init_typed_consts_helper() {
        	
    }

    public int getCRLEncryptionAlgorithm() {
        return FCRLEncryptionAlgorithm;
    }

    public TElMemoryCRLStorage getCRLs() {
        return FCRLs;
    }

    public int getCertEncryptionAlgorithm() {
        return FCertEncryptionAlgorithm;
    }

    public TElMemoryCertStorage getCertificates() {
        return FCertificates;
    }

    public boolean getCheckFormatOnly() {
        return FCheckFormatOnly;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    public int getIterations() {
        return FIterations;
    }

    public int getKeyEncryptionAlgorithm() {
        return FKeyEncryptionAlgorithm;
    }

    public int getPBES2EncryptionAlgorithm() {
        return FPBES2EncryptionAlgorithm;
    }

    public final String getPassword() {
        return FPassword;
    }

    public boolean getUseEmptyPasswordWorkaround() {
        return FUseEmptyPasswordWorkaround;
    }

    public void setCRLEncryptionAlgorithm(int Value) {
        FCRLEncryptionAlgorithm = Value;
    }

    public void setCertEncryptionAlgorithm(int Value) {
        FCertEncryptionAlgorithm = Value;
    }

    public void setCheckFormatOnly(boolean Value) {
        FCheckFormatOnly = Value;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FCryptoProviderManager = Value;
    }

    public void setIterations(int Value) {
        FIterations = Value;
    }

    public void setKeyEncryptionAlgorithm(int Value) {
        FKeyEncryptionAlgorithm = Value;
    }

    public void setPBES2EncryptionAlgorithm(int Value) {
        FPBES2EncryptionAlgorithm = Value;
    }

    public final void setPassword(String Value) {
        FPassword = Value;
    }

    public void setUseEmptyPasswordWorkaround(boolean Value) {
        FUseEmptyPasswordWorkaround = Value;
    }

}
