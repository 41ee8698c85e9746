/*
 * Algorithm identifier for the combined GOST 34.11 hash with GOST 34.10 signature. It has no
 * parameters of its own: load accepts only absent or NULL parameters, and save writes nothing, so
 * the output holds just the OID. It reports itself as a signature algorithm with a fixed
 * hash-algorithm code.
 */
package obnorix.Base;

public class TElGOST3411WithGOST3410AlgorithmIdentifier extends TElAlgorithmIdentifier {

    public TElGOST3411WithGOST3410AlgorithmIdentifier() {
        FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994);
        FAlgorithm = 25;
    }

    @Override
    public void assign(TElAlgorithmIdentifier Source) {
        super.assign(Source);
    }
    
    /**
     * A count of 1 means only the OID is present, and a count of 2 is allowed only when field 1 is
     * NULL. Anything else throws, including a parameters SEQUENCE.
     */
    @Override
    void loadParameters(TElASN1ConstrainedTag AParameters) {
        // not present = default
        if ((AParameters.getCount() == 1) || ((AParameters.getCount() == 2) && AParameters.getField(1).checkType((byte)5, false))) {
        } else
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    }

    @Override
    void saveParameters(TElASN1ConstrainedTag AParameters) {
        // nothing
    }

    /**
     * Accepts both the 1994 and the 2001 combined OIDs, while the constructor sets only the 1994
     * one.
     */
    @Override
    boolean checkAlgorithmOID(byte[] AlgorithmOID) {
        return SBBufferUtils.compareContent(AlgorithmOID, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994)
                || SBBufferUtils.compareContent(AlgorithmOID, SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001);
    }

    public static void fpc_init_typed_consts_helper() {

    }
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public boolean getIsSignatureAlgorithm() {
        return true;
    }

    /**
     * Returns the same fixed code whichever of the two accepted OIDs is set.
     */
    @Override
    public int getSignatureHashAlgorithm() {
        return 28940;
    }
}
