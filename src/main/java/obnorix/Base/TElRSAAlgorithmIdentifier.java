/*
 * Holds an RSA algorithm identifier that also tracks an integer hash-algorithm code alongside the
 * inherited algorithm number. setAlgorithmOID lets the base class take the OID and then derives
 * FHashAlgorithm from getAlgorithm(). setHashAlgorithm works the other way: it stores the code and
 * selects the matching algorithm number through setAlgorithm, and its switch is the inverse of the
 * one in setAlgorithmOID. checkAlgorithmOID decides which OIDs this class accepts, loadParameters
 * validates the parameter fields during parsing, and assign copies the hash code from another RSA
 * identifier.
 */
package obnorix.Base;

public class TElRSAAlgorithmIdentifier extends TElAlgorithmIdentifier {
    /**
     * Hash-algorithm code kept in step with the algorithm number by setAlgorithmOID and
     * setHashAlgorithm; both store 32767 for any number or code missing from their tables.
     */
    int FHashAlgorithm;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElRSAAlgorithmIdentifier() {
        // Going through the overridden setter rather than the field means FHashAlgorithm is also
        // derived at construction, from the plain RSA encryption OID.
        setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
    }

    @Override
    public void assign(TElAlgorithmIdentifier Source) {
        // The base copy runs before the type check, so a non-RSA Source has its base state copied
        // before the exception is thrown, and FHashAlgorithm keeps its old value.
        super.assign(Source);
        if (!(Source instanceof TElRSAAlgorithmIdentifier))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
        FHashAlgorithm = ((TElRSAAlgorithmIdentifier) Source).FHashAlgorithm;
    }

    @Override
    void loadParameters(TElASN1ConstrainedTag ConstrainedTag) {
        // A tag with exactly one field is accepted as is; otherwise it passes only with at most
        // two fields and field 1 an ASN.1 NULL or INTEGER, so three fields throw, as do two fields
        // whose field 1 is a SEQUENCE.
        if (ConstrainedTag.getCount() != 1) {
            if ((ConstrainedTag.getCount() <= 2) && ((ConstrainedTag.getField(1).checkType(SBASN1Tree.SB_ASN1_NULL, false))
                    || (ConstrainedTag.getField(1).checkType(SBASN1Tree.SB_ASN1_INTEGER, false)))) {
                // a second field holding NULL or INTEGER parameters is accepted
            } else {
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            }
        }
    }

    @Override
    boolean checkAlgorithmOID(byte[] OID) {
        // True when OID matches any listed constant by content (the plain RSA encryption OID, the
        // hash-with-RSA OIDs, and the bare MD5 OID); the order only affects which comparison ends
        // the chain early.
        return SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_EA_RSA) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_MD2_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_MD5_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA1_RSA) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA224_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA256_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA384_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA512_RSAENCRYPTION) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160) ||
                SBBufferUtils.compareContent(OID, SBConstants.SB_OID_MD5);
    }

    @Override
    public void setAlgorithmOID(byte[] Value) {
        // The base call comes first so that the switch reads getAlgorithm() after the new OID has
        // been processed; each listed number maps to one code, for example 8 gives 28932, while 0
        // and every unlisted number give 32767.
        super.setAlgorithmOID(Value);
        switch (getAlgorithm()) {
            case 0:
                FHashAlgorithm = 32767;
                break;
            case 1:
                FHashAlgorithm = 28931;
                break;
            case 2:
                FHashAlgorithm = 28930;
                break;
            case 3:
                FHashAlgorithm = 28929;
                break;
            case 8:
                FHashAlgorithm = 28932;
                break;
            case 9:
                FHashAlgorithm = 28933;
                break;
            case 10:
                FHashAlgorithm = 28934;
                break;
            case 7:
                FHashAlgorithm = 28935;
                break;
            case 13:
                FHashAlgorithm = 28937;
                break;
            case 48:
                FHashAlgorithm = 28943;
                break;
            case 49:
                FHashAlgorithm = 28946;
                break;
            case 50:
                FHashAlgorithm = 28944;
                break;
            case 51:
                FHashAlgorithm = 28945;
                break;
            case 62:
                FHashAlgorithm = 28947;
                break;
            case 63:
                FHashAlgorithm = 28948;
                break;
            case 64:
                FHashAlgorithm = 28949;
                break;
            case 65:
                FHashAlgorithm = 28950;
                break;
            case 66:
                FHashAlgorithm = 28951;
                break;
            case 67:
                FHashAlgorithm = 28952;
                break;
            case 68:
                FHashAlgorithm = 28953;
                break;
            case 69:
                FHashAlgorithm = 28954;
                break;
            default:
                FHashAlgorithm = 32767;
        }
    }

    public final void setHashAlgorithm(int Value) {
        // Stores Value and then picks the algorithm number by inverting the table in
        // setAlgorithmOID: 28932 gives 8, which setAlgorithmOID would map back to 28932; any
        // unlisted code, 32767 included, resets the stored code to 32767 and the algorithm number
        // to 0.
        FHashAlgorithm = Value;
        switch (Value) {
            case 28930:
                setAlgorithm(2);
                break;
            case 28931:
                setAlgorithm(1);
                break;
            case 28937:
                setAlgorithm(13);
                break;
            case 28935:
                setAlgorithm(7);
                break;
            case 28929:
                setAlgorithm(3);
                break;
            case 28932:
                setAlgorithm(8);
                break;
            case 28933:
                setAlgorithm(9);
                break;
            case 28934:
                setAlgorithm(10);
                break;
            case 28943:
                setAlgorithm(48);
                break;
            case 28946:
                setAlgorithm(49);
                break;
            case 28944:
                setAlgorithm(50);
                break;
            case 28945:
                setAlgorithm(51);
                break;
            case 28947:
                setAlgorithm(62);
                break;
            case 28948:
                setAlgorithm(63);
                break;
            case 28949:
                setAlgorithm(64);
                break;
            case 28950:
                setAlgorithm(65);
                break;
            case 28951:
                setAlgorithm(66);
                break;
            case 28952:
                setAlgorithm(67);
                break;
            case 28953:
                setAlgorithm(68);
                break;
            case 28954:
                setAlgorithm(69);
                break;
            default:
                FHashAlgorithm = 32767;
                setAlgorithm(0);
        }
    }

    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    @Override
    public boolean getIsEncryptionAlgorithm() {
        return true;
    }

    @Override
    public boolean getIsSignatureAlgorithm() {
        return true;
    }

    @Override
    public boolean getIsPublicKeyAlgorithm() {
        // Only algorithm number 0, which setAlgorithmOID pairs with code 32767, reports true; a
        // number such as 8 returns false.
        return getAlgorithm() == 0;
    }

    @Override
    public int getSignatureHashAlgorithm() {
        // Returns the same code as getHashAlgorithm, so it follows whichever of setAlgorithmOID or
        // setHashAlgorithm ran last.
        return getHashAlgorithm();
    }

    public static void fpc_init_typed_consts_helper() {}
}
