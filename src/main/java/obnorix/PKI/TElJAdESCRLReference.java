/*
 * Refers to a CRL by a digest of its encoding, the digest algorithm and a TElJAdESCRLId, mapped to
 * and from a JSON object with keys digAlg, digVal and crlId. setCRL fills the reference from a CRL
 * using a hash object supplied by the caller, and isMatch hashes a given CRL with the stored
 * algorithm and compares the result with the stored digest. The nested id is created with the
 * reference, reset by clear, freed by Destroy and written only when not empty.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonObject;

public class TElJAdESCRLReference extends TElJAdESBaseObject  {

    TElJAdESCRLId FCRLId = new TElJAdESCRLId();
    byte[] FDigestValue = SBUtils.emptyArray();
    /**
     * Default algorithm code, restored again by clear.
     */
    int FDigestAlgorithm = 28932;

    @Override
    public void clear() {
        FCRLId.clear();
        FDigestValue = SBUtils.emptyArray();
        FDigestAlgorithm = 28932;
    }

    @Override
    public void Destroy() {
        byte[][] b$ref$0 = new byte[1][];
        system.fpc_initialize_array_dynarr(b$ref$0, 0);
        b$ref$0[0] = FDigestValue;
        SBUtils.releaseArray(b$ref$0);
        FDigestValue = b$ref$0[0];
        Object[] t$ref$1 = null;
        t$ref$1 = new Object[]{FCRLId};
        SBUtils.freeAndNil(t$ref$1);
        FCRLId = (TElJAdESCRLId) t$ref$1[0];
        super.Destroy();
    }

    @Override
    public boolean isEmpty() {
        // Depends only on the digest; the contents of the CRL id are ignored.
        return (FDigestValue != null ? FDigestValue.length : 0) == 0;
    }

    /**
     * Returns false for a null CRL; otherwise serializes it, hashes the bytes with the stored
     * algorithm and compares them byte for byte with FDigestValue.
     */
    public final boolean isMatch(TElAbstractCRL crl) {
        boolean result = false;
        byte[] buf = new byte[0];
        if (crl != null) {
            try {
                // first call only reports the required size
                int[] l = new int[]{0};
                crl.saveToBuffer(buf, l);
                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[(l[0])], false, true);
                crl.saveToBuffer(buf, l);
                // Trims buf to the length reported by the second call, so the hash covers exactly
                // the written bytes.
                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[(l[0])], false, true);

                buf = TElHashFunction.hash(TElHashFunction.class, getDigestAlgorithm(),
                                buf);
                result = SBBufferUtils.compareMem(FDigestValue, buf);
            } finally {
                byte[][] b$ref$0 = new byte[1][];
                system.fpc_initialize_array_dynarr(b$ref$0, 0);
                b$ref$0[0] = buf;
                SBUtils.releaseArray(b$ref$0);
                buf = b$ref$0[0];
            }
        }
        return result;
    }

    @Override
    public void loadFromJSON(TElJsonObject object, short options) {
        // Clearing runs before the null check, so a null object still resets every field.
        clear();
        if (object == null) {
            throw new EElJAdESError(738565, "No JSON object available.");
        }
        TElJsonObject o = null;
        o = object.getObjectIfExists("crlId");

        // crlId is optional; without it the id stays cleared.
        if (o != null) {
            FCRLId.loadFromJSON(o, options);
        }

        // The digAlg string is mapped to an algorithm code by SBJAdESCore; an absent key passes
        // the empty string.
        FDigestAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(object, "digAlg", SBStrUtils.EmptyString));
        FDigestValue = SBJWCrypto.getJSONByteArrayUrl(object, "digVal", false);
    }

    @Override
    public TElJsonObject saveToJSON(short options) {
        TElJsonObject result = null;
        result = new TElJsonObject();

        SBJWCrypto.saveStringToJSON(result, "digAlg",
                        SBJAdESCore.jAdESHashAlgorithmToString(FDigestAlgorithm));
        // Written with the Url byte-array helper, pairing with getJSONByteArrayUrl in
        // loadFromJSON.
        SBJWCrypto.saveByteArrayUrlToJSON(result, "digVal", FDigestValue);

        if (!FCRLId.isEmpty()) {
            result.setValue("crlId", FCRLId.saveToJSON(options));
        }

        return result;
    }

    /**
     * Does nothing for a null CRL; hash must be non-null. The digest comes from hash, not from
     * digestAlgorithm, so the two must agree or isMatch, which hashes with the stored code, will
     * later fail.
     */
    public final void setCRL(TElAbstractCRL crl, int digestAlgorithm, TElHashFunction hash) {
        byte[] buf = new byte[0];
        if (crl != null) {
            try {
                // first call only reports the required size
                int[] l = new int[]{0};
                crl.saveToBuffer(buf, l);
                buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[(l[0])], false, true);
                crl.saveToBuffer(buf, l);

                FDigestAlgorithm = digestAlgorithm;

                hash.reset();
                // Hashes l[0] bytes, the length reported by the second save call, rather than the
                // length of buf.
                hash.update(buf, 0, l[0]);
                FDigestValue = hash.finish();

                // Issue time comes from thisUpdate and the number from the CRL-number extension;
                // issuer and URI are left unchanged.
                getCRLId().setIssueTime(crl.getThisUpdate());
                getCRLId().setNumber(crl.getExtensions().getCRLNumber().getNumber());
            } finally {
                byte[][] b$ref$0 = new byte[1][];
                system.fpc_initialize_array_dynarr(b$ref$0, 0);
                b$ref$0[0] = buf;
                SBUtils.releaseArray(b$ref$0);
                buf = b$ref$0[0];
            }
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns the owned id object, so callers edit it in place.
     */
    public TElJAdESCRLId getCRLId() {
        return FCRLId;
    }

    public int getDigestAlgorithm() {
        return FDigestAlgorithm;
    }

    public byte[] getDigestValue() {
        return FDigestValue;
    }

    public void setDigestAlgorithm(int value) {
        FDigestAlgorithm = value;
    }

    public void setDigestValue(byte[] value) {
        FDigestValue = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
