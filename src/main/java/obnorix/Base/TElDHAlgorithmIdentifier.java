/*
 * Holds a Diffie-Hellman algorithm identifier and its domain parameters P, G and Q as byte arrays.
 * loadParameters reads them from field 1 of an identifier tag, a SEQUENCE of INTEGERs in the order
 * P, G, Q. saveParameters writes them in the same order, so the two methods must change together.
 * Setters and assign pass values through cloneArray, while getters return the stored arrays
 * directly.
 */
package obnorix.Base;

public class TElDHAlgorithmIdentifier extends TElAlgorithmIdentifier {
    /**
     * Parameters start as empty arrays rather than null until a load, setter or assign fills them.
     */
    byte[] FP=new byte[0];
    byte[] FQ=new byte[0];
    byte[] FG=new byte[0];

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy(){
        // releaseArray works on a by-reference holder
        byte[][] ref = new byte[][]{FP};
        SBUtils.releaseArray(ref);
        // Takes back whatever releaseArray left in the holder; without this the field would still
        // point at the array passed in.
        FP=ref[0];
        ref = new byte[][]{FQ};
        SBUtils.releaseArray(ref);
        FQ=ref[0];
        ref = new byte[][]{FG};
        SBUtils.releaseArray(ref);
        FG=ref[0];
        super.Destroy();
    }
    public TElDHAlgorithmIdentifier(){
        super();
        FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_DH);
        FAlgorithm= 6;
    }
    @Override
    public void assign(TElAlgorithmIdentifier algorithmIdentifier){
        // Base fields are copied before the type check, so for a non-DH argument they are already
        // replaced when the error is thrown.
        super.assign(algorithmIdentifier);
        if (!(algorithmIdentifier instanceof TElDHAlgorithmIdentifier))
            throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier"));
        TElDHAlgorithmIdentifier dhid = (TElDHAlgorithmIdentifier) (algorithmIdentifier);
        FP=SBBufferUtils.cloneArray(dhid.FP);
        FQ=SBBufferUtils.cloneArray(dhid.FQ);
        FG=SBBufferUtils.cloneArray(dhid.FG);
    }
    public static void fpc_init_typed_consts_helper(){
    }
    public byte[] getG(){
        return FG;
    }
    @Override
    public boolean getIsEncryptionAlgorithm(){
        return true;
    }
    @Override
    public boolean getIsPublicKeyAlgorithm(){
        return true;
    }
    @Override
    public boolean getIsSignatureAlgorithm(){
        return false;
    }
    @Override
    void loadParameters(TElASN1ConstrainedTag tag){
        // Exactly two fields are accepted, with the parameters expected in field 1.
        if (tag.getCount()!=2){
            throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters"));
        }
        // 48 = SEQUENCE, 2 = INTEGER
        if (!tag.getField(1).checkType((byte) 48,true)){
            throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters"));
        }
        TElASN1ConstrainedTag dh_params=(TElASN1ConstrainedTag)tag.getField(1);
        // Extra INTEGERs after the third are accepted and ignored; fewer than three, or a
        // non-INTEGER among the first three, is rejected.
        if ((dh_params.getCount()<3)||
                (!dh_params.getField(0).checkType((byte) 2,false))||
                (!dh_params.getField(1).checkType((byte) 2,false))||
                (!dh_params.getField(2).checkType((byte) 2,false))){
            throw(new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters"));
        }
        // Q is read from the third position, after G, matching saveParameters.
        FP=SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag)dh_params.getField(0));
        FG=SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag)dh_params.getField(1));
        FQ=SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag)dh_params.getField(2));
    }

    public byte[] getP(){
        return FP;
    }
    public byte[] getQ(){
        return FQ;
    }
    @Override
    void saveParameters(TElASN1ConstrainedTag tag){
        // Expects tag to hold one field already, so the new constrained field lands at index 1,
        // where loadParameters looks for it.
        tag.addField(true);
        TElASN1ConstrainedTag section;
        section = (TElASN1ConstrainedTag)tag.getField(1);
        section.setTagId((byte) 48);

        section.addField(false);
        section.getField(0).setTagId((byte) 2);
        section.addField(false);
        section.getField(1).setTagId((byte) 2);
        section.addField(false);
        section.getField(2).setTagId((byte) 2);
        SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag)section.getField(0),FP);
        SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag)section.getField(1),FG);
        SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag)section.getField(2),FQ);
    }
    @Override
    boolean checkAlgorithmOID(byte[] oid){
        // Matches on byte content, not array identity.
        return SBBufferUtils.compareContent(oid,SBConstants.SB_OID_DH);
    }
    public final void setP(byte[]  value){
        FP=SBBufferUtils.cloneArray( value);
    }
    public final void setQ(byte[] value ){
        FQ=SBBufferUtils.cloneArray( value);
    }
    public final void setG(byte[]  value){
        FG=SBBufferUtils.cloneArray( value);
    }
}
