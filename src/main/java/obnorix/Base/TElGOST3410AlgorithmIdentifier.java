/*
 * Holds the public-key, digest and encryption parameter-set OIDs of a GOST R 34.10 algorithm
 * identifier and moves them to and from the ASN.1 parameters field. The constructor sets defaults
 * for all three. loadParameters overwrites them only when an explicit parameter SEQUENCE is
 * present, and saveParameters writes a SEQUENCE only when the first two sets are non-empty.
 * Setters and assign store copies, while the getters return the stored arrays themselves.
 */
package obnorix.Base;

public class TElGOST3410AlgorithmIdentifier extends TElAlgorithmIdentifier {
    /**
     * These hold OID content bytes as taken from getContent, without tag or length.
     */
    byte[] FPublicKeyParamSet;
    byte[] FDigestParamSet;
    byte[] FEncryptionParamSet;

    void loadParameters(TElASN1ConstrainedTag AParameters) {
        // not present = default
        if ((AParameters.getCount() < 2) || (AParameters.getField(1).checkType((byte)5, false))) {
            // loaded parameters are default, do nothing
        } else
            if (AParameters.getField(1).checkType((byte)48, true)) {
                TElASN1ConstrainedTag parameters = (TElASN1ConstrainedTag)AParameters.getField(1);
                // The SEQUENCE must hold two or three OBJECT IDENTIFIER (tag 6) entries. For
                // example, two OIDs set the public-key and digest sets, and the encryption set is
                // reset to SB_OID_GOST_28147_1989_PARAM_CP_A below.
                if ((parameters.getCount() < 2) || (parameters.getCount() > 3) || 
                        (!parameters.getField(0).checkType((byte)6, false)) ||
                        (!parameters.getField(1).checkType((byte)6, false)))
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                if ((parameters.getCount() == 3) && (!parameters.getField(2).checkType((byte)6, false)))
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                FPublicKeyParamSet = ((TElASN1SimpleTag)parameters.getField(0)).getContent();
                FDigestParamSet = ((TElASN1SimpleTag)parameters.getField(1)).getContent();
                if (parameters.getCount() != 3) {
                    FEncryptionParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
                } else
                    FEncryptionParamSet = ((TElASN1SimpleTag)parameters.getField(2)).getContent();
            } else
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    }

    void saveParameters(TElASN1ConstrainedTag AParameters) {
        // If either the public-key set or the digest set is null or empty, nothing is written and
        // the identifier carries no parameters. Otherwise the new field is read back at index 1,
        // so AParameters must hold exactly one field before this call.
        if ((FPublicKeyParamSet == null ? 0 : FPublicKeyParamSet.length) > 0) {
            if ((FDigestParamSet == null ? 0 : FDigestParamSet.length) > 0) {
                AParameters.addField(true);
                TElASN1ConstrainedTag parameters = (TElASN1ConstrainedTag)AParameters.getField(1);
                parameters.setTagId((byte)48);
                parameters.addField(false);
                parameters.getField(0).setTagId((byte)6);
                ((TElASN1SimpleTag)parameters.getField(0)).setContent(SBBufferUtils.cloneArray(FPublicKeyParamSet));
                parameters.addField(false);
                parameters.getField(1).setTagId((byte)6);
                ((TElASN1SimpleTag)parameters.getField(1)).setContent(SBBufferUtils.cloneArray(FDigestParamSet));

                // The encryption set is optional. Leaving it out gives a two-entry SEQUENCE, which
                // loadParameters reads back with the encryption set reset to its default.
                if ((FEncryptionParamSet == null ? 0 : FEncryptionParamSet.length) > 0) {
                    parameters.addField(false);
                    parameters.getField(2).setTagId((byte)6);
                    ((TElASN1SimpleTag)parameters.getField(2)).setContent(SBBufferUtils.cloneArray(FEncryptionParamSet));
                }
            }
        }
    }

    boolean checkAlgorithmOID(byte[] AlgorithmOID) {
        // Accepts either SB_OID_GOST_R3410_1994 or SB_OID_GOST_R3410_2001, although the
        // constructor sets only the first.
        return SBBufferUtils.compareContent(AlgorithmOID, SBConstants.SB_OID_GOST_R3410_1994) || SBBufferUtils.compareContent(AlgorithmOID, SBConstants.SB_OID_GOST_R3410_2001);
    }

    @Override
    public void setAlgorithmOID(byte[] value) {
        super.setAlgorithmOID(value);
    }

    public TElGOST3410AlgorithmIdentifier() {
        FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_1994);
        FAlgorithm = 29700;
        FPublicKeyParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A);
        FDigestParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
        FEncryptionParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public void assign(TElAlgorithmIdentifier Source) {
        super.assign(Source);
        // super.assign runs before this type check, so a source of another type has its inherited
        // fields copied before the exception is thrown.
        if (Source instanceof TElGOST3410AlgorithmIdentifier) {
            TElGOST3410AlgorithmIdentifier this_ = (TElGOST3410AlgorithmIdentifier)Source;

            FPublicKeyParamSet = SBBufferUtils.cloneArray(this_.getPublicKeyParamSet());
            FDigestParamSet = SBBufferUtils.cloneArray(this_.getDigestParamSet());
            FEncryptionParamSet = SBBufferUtils.cloneArray(this_.getEncryptionParamSet());
        } else
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
    }

    public final void setPublicKeyParamSet(byte[] value) {
        FPublicKeyParamSet = SBBufferUtils.cloneArray(value);
    }

    public final void setDigestParamSet(byte[] value) {
        FDigestParamSet = SBBufferUtils.cloneArray(value);
    }

    public final void setEncryptionParamSet(byte[] value) {
        FEncryptionParamSet = SBBufferUtils.cloneArray(value);
    }

    public static void fpc_init_typed_consts_helper() {

    }
    static {
        fpc_init_typed_consts_helper();
    }

    public byte[] getDigestParamSet() {
        // Returns the stored array itself, so a caller who changes it also changes this
        // identifier.
        return FDigestParamSet;
    }

    public byte[] getEncryptionParamSet() {
        return FEncryptionParamSet;
    }

    @Override
    public boolean getIsPublicKeyAlgorithm() {
        return true;
    }

    public byte[] getPublicKeyParamSet() {
        return FPublicKeyParamSet;
    }
}
