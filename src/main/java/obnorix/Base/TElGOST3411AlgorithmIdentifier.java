/*
 * Algorithm identifier for the single hash OID SB_OID_GOST_R3411_1994. setAlgorithmOID accepts
 * only that OID and derives the algorithm code from it. Parameters are read by the base class and
 * always written as NULL, and assign accepts only this class.
 */
package obnorix.Base;

public class TElGOST3411AlgorithmIdentifier extends TElAlgorithmIdentifier {
    public TElGOST3411AlgorithmIdentifier() {
        setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994));
    }

    @Override
    void loadParameters(TElASN1ConstrainedTag AParameters) {
        super.loadParameters(AParameters);
    }

    @Override
    void saveParameters(TElASN1ConstrainedTag AParameters) {
        // GOST3411 AlgorithmIdentifiers are always written with NULL parameters
        AParameters.addField(false);
        // The new field lands at index 1 only if AParameters holds just the OID beforehand.
        AParameters.getField(1).setTagId((byte)5);
    }

    boolean checkAlgorithmOID(byte[] AlgorithmOID) {
        return SBBufferUtils.compareContent(AlgorithmOID, SBConstants.SB_OID_GOST_R3411_1994);
    }

    public void setAlgorithmOID(byte[] Value) {
        // Any other OID is ignored silently, leaving the previous OID and algorithm code in place.
        // An accepted OID is copied, and its code comes from getHashAlgorithmByOID.
        if (checkAlgorithmOID(Value)) {
            int hashAlgorithm = SBConstants.getHashAlgorithmByOID(Value);

            FAlgorithmOID = SBBufferUtils.cloneArray(Value);
            FAlgorithm = hashAlgorithm;
        }
    }

    @Override
    public void assign(TElAlgorithmIdentifier Source) {
        // super.assign runs first, so the inherited fields are already copied when a source of the
        // wrong type throws.
        super.assign(Source);
        if (!(Source instanceof TElGOST3411AlgorithmIdentifier))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
    }

    public static void fpc_init_typed_consts_helper() {

    }
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public boolean getIsHashAlgorithm() {
        return true;
    }
}
