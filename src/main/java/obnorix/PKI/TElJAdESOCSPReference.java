/*
 * Ties an OCSP response to a digest of its encoded form, together with the response's identifier,
 * and reads and writes this as JSON with the keys "ocspId", "digAlg" and "digVal". setOCSPResponse
 * encodes a response, stores its digest, algorithm id, producedAt time and possibly its responder
 * key hash. isMatch later encodes another response, hashes it with the stored algorithm and
 * compares the result byte by byte with the stored digest. Both methods encode in two passes,
 * first getting the size and then filling a buffer of that size. The nested OCSPId is owned here
 * and reset in place by clear.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBInteger;

public class TElJAdESOCSPReference extends TElJAdESBaseObject {
    /* TElJAdESOCSPReference - A base class for JSON-based OCSP references. */

    byte[] FDigestValue;
    int FDigestAlgorithm;
    TElJAdESOCSPId FOCSPId;
    public TElJAdESOCSPReference() {
        super();
        FDigestValue = obnorix.Base.SBUtils.emptyArray();
        // The constructor and clear both set this same default algorithm id, so a cleared
        // reference hashes the same way as a new one.
        FDigestAlgorithm = 28932;
        FOCSPId = new TElJAdESOCSPId();
    }

    @Override
    public void clear() {
        FDigestValue = SBUtils.emptyArray();
        FDigestAlgorithm = 28932;
        FOCSPId.clear();
    }

    @Override
    public void Destroy() {
        byte[][] tempObj1 = new byte[1][];
        system.fpc_initialize_array_dynarr(tempObj1, 0);
        tempObj1[0] = FDigestValue;
        SBUtils.releaseArray(tempObj1);
        FDigestValue = tempObj1[0];
        Object[] tempObj2 = new Object[1];
        tempObj2[0] = FOCSPId;
        SBUtils.freeAndNil(tempObj2);
        FOCSPId = (TElJAdESOCSPId) tempObj2[0];
        super.Destroy();
    }

    @Override
    public boolean isEmpty() {
        // The algorithm id is ignored, so a reference that holds only a non-default algorithm
        // still counts as empty.
        return ((((FDigestValue != null) ? FDigestValue.length : 0) == 0) && (FOCSPId.isEmpty()));
    }

    public final boolean isMatch(TElOCSPResponse aResponse) {
        boolean result;
        TSBInteger dataLen;
        byte[] data;
        result = false;
        data = new byte[0];
        // A null response gives false rather than an error.
        if (aResponse == null) return result;
        dataLen = new TSBInteger();
        try {
            TSBInteger.assign(0).fpcDeepCopy(dataLen);
            // first call only queries the required size
            aResponse.save(data, 0, dataLen);
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[TSBInteger.assign(dataLen)], false, true);
            aResponse.save(data, 0, dataLen);
            // The buffer is cut back to the length the second save reported, so the hash covers
            // only the bytes actually written. For example, a 120-byte response gives a 120-byte
            // buffer that is filled and then hashed.
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[TSBInteger.assign(dataLen)], false, true);
            data = TElHashFunction.hash(TElHashFunction.class, getDigestAlgorithm(), data);
            // The result is true only when the fresh digest and the stored FDigestValue have the
            // same bytes.
            result = SBBufferUtils.compareMem(FDigestValue, data);
        } finally {
            byte[][] tempObj2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempObj2, 0);
            tempObj2[0] = data;
            SBUtils.releaseArray(tempObj2);
        }
        return result;
    }

    @Override
    public void loadFromJSON(TElJsonObject jsonObject, short stdNo) {
        TElJsonObject tempJsonObject;

        clear();

        if (jsonObject == null)
            throw new EElJAdESError(738565, "No JSON object available.");

        tempJsonObject = jsonObject.getObjectIfExists("ocspId");
        if (tempJsonObject != null)
            FOCSPId.loadFromJSON(tempJsonObject, stdNo);

        // The algorithm name is mapped to the numeric id that isMatch and saveToJSON use, and
        // digVal is read as a byte array from its URL-safe encoding.
        FDigestAlgorithm = SBJAdESCore.jAdESStringToHashAlgorithm(SBJWCrypto.getJSONValueIfExists(jsonObject, "digAlg", obnorix.Base.SBStrUtils.EmptyString));

        FDigestValue = SBJWCrypto.getJSONByteArrayUrl(jsonObject, "digVal", false);

    }

    @Override
    public TElJsonObject saveToJSON(short stdNo) {
        TElJsonObject result;

        result = new TElJsonObject();

        if (!FOCSPId.isEmpty())
            result.setValue("ocspId", FOCSPId.saveToJSON(stdNo));

        // Both digest fields are written on every save, but ocspId only when it is non-empty.
        SBJWCrypto.saveStringToJSON(result, "digAlg", SBJAdESCore.jAdESHashAlgorithmToString(FDigestAlgorithm));

        SBJWCrypto.saveByteArrayUrlToJSON(result, "digVal", FDigestValue);

        return result;
    }

    /**
     * Unlike loadFromJSON, this method does not clear the object first, so fields it does not set,
     * such as the URI, keep their previous values.
     */
    public final void setOCSPResponse(TElOCSPResponse aResponse, boolean useKeyID, int Algorithm, TElHashFunction DigestCalculator) {
        TSBInteger dataLen;
        byte[] data;

        data = new byte[0];
        if (aResponse == null) return;

        dataLen = new TSBInteger();
        try {
            TSBInteger.assign(0).fpcDeepCopy(dataLen);
            // first call only queries the required size
            aResponse.save(data, 0, dataLen);
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[TSBInteger.assign(dataLen)], false, true);
            aResponse.save(data, 0, dataLen);
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[TSBInteger.assign(dataLen)], false, true);

            // The id is only recorded here, and the digest itself comes from DigestCalculator. For
            // isMatch to succeed later, the calculator must use the algorithm named by this id,
            // because isMatch rehashes with the stored id.
            FDigestAlgorithm = Algorithm;

            DigestCalculator.reset();
            DigestCalculator.update(data, 0, TSBInteger.assign(dataLen));
            FDigestValue = DigestCalculator.finish();

            // Only producedAt is copied into the identifier here; the URI is never taken from the
            // response.
            getOCSPId().setProducedAt(aResponse.getProducedAt());

            // The responder is set by key only when the response has a non-empty SHA-1 key hash
            // and either useKeyID is true or the responder name has no entries; otherwise the
            // existing responder id is left as it is.
            if (((aResponse.getResponderID().getSHA1KeyHash() != null) ? aResponse.getResponderID().getSHA1KeyHash().length : 0) > 0 && ((useKeyID) || (aResponse.getResponderID().getName().getCount() == 0)))
                getOCSPId().getResponderId().setByKey(SBBufferUtils.cloneArray(aResponse.getResponderID().getSHA1KeyHash()));

        } finally {
            byte[][] tempObj3 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempObj3, 0);
            tempObj3[0] = data;
            SBUtils.releaseArray(tempObj3);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    //initialization
    static {
        fpc_init_typed_consts_helper();
    }

    public int getDigestAlgorithm() {
        return FDigestAlgorithm;
    }

    public byte[] getDigestValue() {
        return FDigestValue;
    }

    public TElJAdESOCSPId getOCSPId() {
        return FOCSPId;
    }

    public void setDigestAlgorithm(int FDigestAlgorithm) {
        this.FDigestAlgorithm = FDigestAlgorithm;
    }

    /**
     * The array is stored as given, without a copy.
     */
    public void setDigestValue(byte[] value) {
        FDigestValue = value;
    }
}
