/*
 * Holds the parameters of an elliptic-curve public-key algorithm identifier and converts them to
 * and from an ASN.1 tag tree. loadParameters reads the second field of the identifier sequence
 * into the fields, and saveParameters builds that field back from them. The parameters take one of
 * three forms: a named-curve OID, an explicit curve description, or a NULL for an implicit curve.
 * Two flags, FImplicitCurve and FSpecifiedCurve, together with the length of FCurve, choose which
 * form is written. estimateOutputSize makes the same choice to give a rough buffer size before
 * encoding.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Byte-array state is set through cloneArray in setters, assign and part of loadParameters, and is
 * released in Destroy; scalar state is plain field assignment.
 */
public class TElECAlgorithmIdentifier extends TElAlgorithmIdentifier
{

    /**
     * The helper called here is empty, so class loading does no other work.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * loadParameters accepts only versions 1 to 3 from explicit parameters.
     */
    int FVersion = 1;
    byte[] FCurve = SBUtils.emptyArray();
    byte[] FFieldID = SBUtils.emptyArray();
    /**
     * Only 0x6001 (prime-field OID) and 0x6002 (binary-field OID) make saveParameters write a
     * complete explicit curve; this default is neither.
     */
    int FFieldType = 0x6000;
    byte[] FBasis = SBUtils.emptyArray();
    /**
     * FM and FK1 to FK4 are filled only from the binary-field branch of loadParameters; FK4 is
     * always zeroed there and never written.
     */
    int FM = 0;
    int FK1 = 0;
    int FK2 = 0;
    int FK3 = 0;
    int FK4 = 0;
    /**
     * saveParameters writes a hash-algorithm sequence for any value other than 32767, so this
     * default is always written unless changed.
     */
    int FHashAlgorithm = 0x7101;
    /**
     * FImplicitCurve outranks FSpecifiedCurve in saveParameters and estimateOutputSize; a false
     * FSpecifiedCurve still gives explicit output when FCurve is empty.
     */
    boolean FSpecifiedCurve = false;
    boolean FCompressPoints = false;
    boolean FHybridPoints = false;
    boolean FImplicitCurve = false;
    byte[] FSeed = SBUtils.emptyArray();
    byte[] FP = SBUtils.emptyArray();
    byte[] FN = SBUtils.emptyArray();
    int FH = 0;
    byte[] FA = SBUtils.emptyArray();
    byte[] FB = SBUtils.emptyArray();
    byte[] FX = SBUtils.emptyArray();
    byte[] FY = SBUtils.emptyArray();
    byte[] FBase = SBUtils.emptyArray();

    /**
     * Fixes the algorithm OID to the EC key OID, which is also the only OID checkAlgorithmOID
     * accepts.
     */
    public TElECAlgorithmIdentifier() 
    {
        super();
        this.setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_KEY));
    }

    /**
     * Releases each byte-array field and then hands off to the base class. FFieldID, FBasis, FX
     * and FY are released here but never read or written by the ASN.1 code.
     */
    @Override
    public void Destroy() 
    {
        {
            // releaseArray takes a one-element holder so it can swap the reference; writing
            // tempVar[0] back stores whatever it left in the field.
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FCurve;
            SBUtils.releaseArray(tempVar);
            this.FCurve = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FFieldID;
            SBUtils.releaseArray(tempVar);
            this.FFieldID = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FBasis;
            SBUtils.releaseArray(tempVar);
            this.FBasis = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FSeed;
            SBUtils.releaseArray(tempVar);
            this.FSeed = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FP;
            SBUtils.releaseArray(tempVar);
            this.FP = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FN;
            SBUtils.releaseArray(tempVar);
            this.FN = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FA;
            SBUtils.releaseArray(tempVar);
            this.FA = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FB;
            SBUtils.releaseArray(tempVar);
            this.FB = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FX;
            SBUtils.releaseArray(tempVar);
            this.FX = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FY;
            SBUtils.releaseArray(tempVar);
            this.FY = tempVar[0];
        }
        {
            byte[][] tempVar = new byte[1][];
            system.fpc_initialize_array_dynarr(tempVar, 0);
            tempVar[0] = this.FBase;
            SBUtils.releaseArray(tempVar);
            this.FBase = tempVar[0];
        }
        // Runs after the arrays are released, so the base class is torn down last.
        super.Destroy();
    }

    @Override
    public void assign(TElAlgorithmIdentifier source)
    {
        // The base-class state is copied before the type check, so a wrong source type still
        // changes the inherited part before the exception is thrown.
        super.assign(source);

        if (!(source instanceof TElECAlgorithmIdentifier))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");

        TElECAlgorithmIdentifier src = (TElECAlgorithmIdentifier)source;

        this.FVersion = src.FVersion;
        // Arrays go through cloneArray, while numbers and flags are copied directly.
        this.FCurve = SBBufferUtils.cloneArray(src.FCurve);
        this.FFieldID = SBBufferUtils.cloneArray(src.FFieldID);
        this.FFieldType = src.FFieldType;
        this.FBasis = SBBufferUtils.cloneArray(src.FBasis);
        this.FM = src.FM;
        this.FK1 = src.FK1;
        this.FK2 = src.FK2;
        this.FK3 = src.FK3;
        this.FK4 = src.FK4;
        this.FHashAlgorithm = src.FHashAlgorithm;
        this.FSpecifiedCurve = src.FSpecifiedCurve;
        this.FCompressPoints = src.FCompressPoints;
        this.FHybridPoints = src.FHybridPoints;
        this.FImplicitCurve = src.FImplicitCurve;
        this.FSeed = SBBufferUtils.cloneArray(src.FSeed);
        this.FP = SBBufferUtils.cloneArray(src.FP);
        this.FN = SBBufferUtils.cloneArray(src.FN);
        this.FH = src.FH;
        this.FA = SBBufferUtils.cloneArray(src.FA);
        this.FB = SBBufferUtils.cloneArray(src.FB);
        this.FX = SBBufferUtils.cloneArray(src.FX);
        this.FY = SBBufferUtils.cloneArray(src.FY);
        this.FBase = SBBufferUtils.cloneArray(src.FBase);
    }

    /**
     * Field 1 of c is the parameters element. Its ASN.1 tag picks the form: 6 (OBJECT IDENTIFIER)
     * for a named curve, 48 (SEQUENCE) for explicit parameters, 5 (NULL) for an implicit curve.
     * Any other tag throws.
     */
    @Override
    void loadParameters(TElASN1ConstrainedTag c) 
    {
        // Fewer than two fields means there is no parameters element to read.
        if (c.getCount() < 2)
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

        if (c.getField(1).checkType((byte) 6, false))
        {
            // Only FCurve and the two flags change; explicit-curve fields keep any earlier values.
            this.FCurve = ((TElASN1SimpleTag)c.getField(1)).getContent();
            this.FSpecifiedCurve = false;
            this.FImplicitCurve = false;
        } 
        else if (c.getField(1).checkType((byte) 48, true))
        {
            // The expected layout is INTEGER version, SEQUENCE field ID, SEQUENCE curve, OCTET
            // STRING base and INTEGER order, with optional trailing elements from index 5.
            TElASN1ConstrainedTag etalon = (TElASN1ConstrainedTag)c.getField(1);
            if ((!(etalon.getCount() >= 5)) || 
                (!etalon.getField(0).checkType((byte) 2, false)) || 
                (!etalon.getField(1).checkType((byte) 48, true)) || 
                (!etalon.getField(2).checkType((byte) 48, true)) || 
                (!etalon.getField(3).checkType((byte) 4, false)) || 
                (!etalon.getField(4).checkType((byte) 2, false)))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            this.FSpecifiedCurve = true;
            this.FImplicitCurve = false;
            this.FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)etalon.getField(0));
            if ((this.FVersion < 1) || (this.FVersion > 3))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            if (!etalon.getField(1).checkType((byte) 48, true))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            etalon = (TElASN1ConstrainedTag)etalon.getField(1);

            if ((etalon.getCount() != 2) || (!etalon.getField(0).checkType((byte) 6, false)))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            // The field-type OID inside the field-ID sequence chooses between the prime and binary
            // branches; any other OID throws.
            byte[] oid = ((TElASN1SimpleTag)etalon.getField(0)).getContent();
            if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_FLD_TYPE_FP))
            {
                if (!etalon.getField(1).checkType((byte) 2, false))
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                // INTEGER content may carry a leading zero byte to stay positive. For example,
                // content 00 C1 becomes C1 after trimming, and saveParameters reformats it on
                // output.
                this.FP = SBBufferUtils.trimLeadingZeros(((TElASN1SimpleTag)etalon.getField(1)).getContent());
                this.FFieldType = 0x6001;
            } 
            else if (SBBufferUtils.compareContent(oid, SBConstants.SB_OID_FLD_TYPE_F2M))
            {
                if (!etalon.getField(1).checkType((byte) 48, true))
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                TElASN1ConstrainedTag etalon2 = (TElASN1ConstrainedTag)etalon.getField(1);
                // The binary-field sequence must hold exactly three elements: INTEGER, basis OID
                // and basis parameters.
                if ((etalon2.getCount() != 3) || (!etalon2.getField(0).checkType((byte) 2, false)) || 
                    (!etalon2.getField(1).checkType((byte) 6, false)))
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                this.FM = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)etalon2.getField(0));
                // The basis OID picks the reading: SB_OID_FLD_BASIS_N is rejected outright, T
                // reads one INTEGER, and P reads three.
                if (SBBufferUtils.compareContent(((TElASN1SimpleTag)etalon2.getField(1)).getContent(), SBConstants.SB_OID_FLD_BASIS_N))
                {
                    throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
                }
                else if (SBBufferUtils.compareContent(((TElASN1SimpleTag)etalon2.getField(1)).getContent(), SBConstants.SB_OID_FLD_BASIS_T))
                {
                    // The single INTEGER goes to FK1. Zeroing FK2 and FK3 is what makes
                    // saveParameters choose the T basis again on output.
                    if (!etalon2.getField(2).checkType((byte) 2, false))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                    this.FP = SBUtils.emptyArray();
                    this.FK1 = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)etalon2.getField(2));
                    this.FK2 = 0;
                    this.FK3 = 0;
                    this.FK4 = 0;
                    this.FFieldType = 0x6002;
                } 
                else if (SBBufferUtils.compareContent(((TElASN1SimpleTag)etalon2.getField(1)).getContent(), SBConstants.SB_OID_FLD_BASIS_P))
                {
                    if (!etalon2.getField(2).checkType((byte) 48, true))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                    TElASN1ConstrainedTag etalon3 = (TElASN1ConstrainedTag)etalon2.getField(2);
                    // Elements after the third are allowed but ignored.
                    if ((etalon3.getCount() < 3) || (!etalon3.getField(0).checkType((byte) 2, false)) || 
                        (!etalon3.getField(1).checkType((byte) 2, false)) || (!etalon3.getField(2).checkType((byte) 2, false)))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                    this.FP = SBUtils.emptyArray();
                    this.FK1 = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)etalon3.getField(0));
                    this.FK2 = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)etalon3.getField(1));
                    this.FK3 = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)etalon3.getField(2));
                    this.FK4 = 0;
                    // The three values must strictly increase from a positive start. For example,
                    // 1,2,5 passes, while 2,2,5 and 0,1,3 throw.
                    if ((this.getK1() <= 0) || (this.getK1() >= this.getK2()) || (this.getK2() >= this.getK3()))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

                    this.FFieldType = 0x6002;
                } 
                else
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            } 
            else
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            // Reopens the outer explicit sequence to reach its curve element at index 2.
            etalon = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)c.getField(1)).getField(2);
            // The curve sequence holds two OCTET STRINGs, a and b, plus an optional BIT STRING
            // (tag 3) seed.
            if ((!(etalon.getCount() >= 2 && etalon.getCount() <= 3)) || (!etalon.getField(0).checkType((byte) 4, false)) || 
                (!etalon.getField(1).checkType((byte) 4, false)))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            // A version above 1 requires the seed to be present.
            if ((this.getVersion() > 1) && (!(etalon.getCount() == 3)))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            if ((etalon.getCount() == 3) && (!etalon.getField(2).checkType((byte) 3, false)))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            this.FA = ((TElASN1SimpleTag)etalon.getField(0)).getContent();
            this.FB = ((TElASN1SimpleTag)etalon.getField(1)).getContent();
            // Without a seed element, FSeed keeps its previous value.
            if (etalon.getCount() == 3)
                this.setSeed(((TElASN1SimpleTag)etalon.getField(2)).getContent());

            etalon = (TElASN1ConstrainedTag)c.getField(1);
            // The base point is stored as raw OCTET STRING content; only the order is trimmed of
            // leading zeros.
            this.FBase = ((TElASN1SimpleTag)etalon.getField(3)).getContent();
            this.FN = SBBufferUtils.trimLeadingZeros(((TElASN1SimpleTag)etalon.getField(4)).getContent());
            // Each element from index 5 on is either an INTEGER stored in FH or a SEQUENCE whose
            // first OID sets FHashAlgorithm. Any other tag throws. A later element of the same
            // kind overwrites an earlier one, and a SEQUENCE that does not start with an OID is
            // skipped.
            int i = 5;
            for (int stop = etalon.getCount() - 1; stop >= i; i++)
            {
                if (etalon.getField(i).checkType((byte) 2, false))
                    this.FH = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)etalon.getField(i));
                else if (etalon.getField(i).checkType((byte) 48, true))
                {
                    if ((((TElASN1ConstrainedTag)etalon.getField(i)).getCount() > 0) && (((TElASN1ConstrainedTag)etalon.getField(i)).getField(0).checkType((byte) 6, false)))
                        this.FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)((TElASN1ConstrainedTag)etalon.getField(i)).getField(0)).getContent());
                }
                else
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            }
        } 
        else if (c.getField(1).checkType((byte) 5, false))
        {
            // A NULL sets only the two flags; FCurve and the explicit fields are left as they
            // were.
            this.FImplicitCurve = true;
            this.FSpecifiedCurve = false;
        } 
        else
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
    }

    /**
     * Appends the parameters as field 1 of c, so c must already hold exactly one field; each
     * getField(1) relies on that.
     */
    @Override
    void saveParameters(TElASN1ConstrainedTag c)
    {
        TElASN1ConstrainedTag etalon;
        if (this.FImplicitCurve)
        {
            c.addField(false);
            c.getField(1).setTagId((byte) 5);
        } 
        else
        {
            int dataLength = 0;
            // The named-curve form is used only when the curve is not marked as specified and
            // FCurve is non-empty. Otherwise explicit parameters are built.
            if ((!this.FSpecifiedCurve) && ((this.FCurve != null ? this.FCurve.length : 0) > 0))
            {
                c.addField(false);
                c.getField(1).setTagId((byte) 6);
                ((TElASN1SimpleTag)c.getField(1)).setContent(this.FCurve);
            } 
            else
            {
                c.addField(true);
                c.getField(1).setTagId((byte) 48);
                etalon = (TElASN1ConstrainedTag)c.getField(1);
                etalon.addField(false);
                // The version INTEGER is written as the constant 1.
                SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)etalon.getField(0), 1);
                etalon.addField(true);
                TElASN1ConstrainedTag etalon2 = (TElASN1ConstrainedTag)etalon.getField(1);
                etalon2.setTagId((byte) 48);
                etalon2.addField(false);
                ((TElASN1SimpleTag)etalon2.getField(0)).setTagId((byte) 6);
                // Field type 0x6001 writes the prime-field OID with P as an INTEGER; 0x6002 writes
                // the binary-field sequence.
                if (this.getFieldType() == 0x6001)
                {
                    ((TElASN1SimpleTag)etalon2.getField(0)).setContent(TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP));
                    etalon2.addField(false);
                    ((TElASN1SimpleTag)etalon2.getField(1)).setTagId((byte) 2);
                    ((TElASN1SimpleTag)etalon2.getField(1)).setContent(SBElgamal.formatIntegerValue(this.FP));
                } 
                else if (this.getFieldType() == 0x6002)
                {
                    ((TElASN1SimpleTag)etalon2.getField(0)).setContent(TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M));
                    etalon2.addField(true);
                    etalon2.getField(1).setTagId((byte) 48);
                    TElASN1ConstrainedTag etalon3 = (TElASN1ConstrainedTag)etalon2.getField(1);
                    etalon3.addField(false);
                    SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)etalon3.getField(0), this.FM);
                    etalon3.addField(false);
                    ((TElASN1SimpleTag)etalon3.getField(1)).setTagId((byte) 6);
                    // A zero in FK2 or FK3 selects the single-INTEGER T basis, matching how
                    // loadParameters leaves them. For example, K1=3, K2=0, K3=7 writes only K1.
                    if ((this.getK2() == 0) || (this.getK3() == 0))
                    {
                        ((TElASN1SimpleTag)etalon3.getField(1)).setContent(TByteArrayConst.assign(SBConstants.SB_OID_FLD_BASIS_T));
                        etalon3.addField(false);
                        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)etalon3.getField(2), this.FK1);
                    } 
                    else
                    {
                        ((TElASN1SimpleTag)etalon3.getField(1)).setContent(TByteArrayConst.assign(SBConstants.SB_OID_FLD_BASIS_P));
                        etalon3.addField(true);
                        etalon3.getField(2).setTagId((byte) 48);
                        TElASN1ConstrainedTag etalon4 = (TElASN1ConstrainedTag)etalon3.getField(2);
                        etalon4.addField(false);
                        etalon4.addField(false);
                        etalon4.addField(false);
                        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)etalon4.getField(0), this.FK1);
                        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)etalon4.getField(1), this.FK2);
                        SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)etalon4.getField(2), this.FK3);
                    }
                }
                else
                    return;
                // The curve sequence goes in at index 2, after the version and the field ID.
                etalon.addField(true);
                etalon.getField(2).setTagId((byte) 48);
                etalon2 = (TElASN1ConstrainedTag)etalon.getField(2);
                etalon2.addField(false);
                etalon2.getField(0).setTagId((byte) 4);
                ((TElASN1SimpleTag)etalon2.getField(0)).setContent(this.FA);
                etalon2.addField(false);
                etalon2.getField(1).setTagId((byte) 4);
                ((TElASN1SimpleTag)etalon2.getField(1)).setContent(this.FB);
                dataLength = (this.getSeed() != null ? this.getSeed().length : 0);
                // The seed BIT STRING is added only for a non-empty seed. An empty FSeed gives a
                // two-element curve sequence, which loadParameters accepts only when the read
                // version is 1.
                if (dataLength > 0)
                {
                    etalon2.addField(false);
                    etalon2.getField(2).setTagId((byte) 3);
                    ((TElASN1SimpleTag)etalon2.getField(2)).setContent(this.FSeed);
                }
                // Base and order land at indices 3 and 4, the positions loadParameters checks.
                etalon.addField(false);
                ((TElASN1SimpleTag)etalon.getField(3)).setTagId((byte) 4);
                ((TElASN1SimpleTag)etalon.getField(3)).setContent(this.FBase);
                etalon.addField(false);
                ((TElASN1SimpleTag)etalon.getField(4)).setTagId((byte) 2);
                ((TElASN1SimpleTag)etalon.getField(4)).setContent(SBElgamal.formatIntegerValue(this.FN));
                // FH is written only when positive, at index 5, so a zero or negative FH produces
                // no INTEGER element.
                if (this.getH() > 0)
                {
                    etalon.addField(false);
                    SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag)etalon.getField(5), this.FH);
                }

                if (this.FHashAlgorithm != 32767)
                {
                    // addField returns the new index, so the hash sequence follows FH when present
                    // and otherwise sits at index 5. It holds the hash OID followed by a NULL.
                    TElASN1ConstrainedTag hashTag = (TElASN1ConstrainedTag)etalon.getField(etalon.addField(true));
                    hashTag.setTagId((byte) 48);
                    hashTag.addField(false);
                    hashTag.addField(false);
                    ((TElASN1SimpleTag)hashTag.getField(0)).setTagId((byte) 6);
                    ((TElASN1SimpleTag)hashTag.getField(0)).setContent(SBConstants.getOIDByHashAlgorithm(this.FHashAlgorithm));
                    ((TElASN1SimpleTag)hashTag.getField(1)).setTagId((byte) 5);
                }

            }

        }

    }

    /**
     * Gives a rough byte count for the encoded parameters plus a fixed 64. The three cases match
     * the forms saveParameters chooses. For example, an implicit curve gives 34+64=98, and a named
     * curve with an 8-byte FCurve gives 34+8+64=106.
     */
    public final int estimateOutputSize()
    {
        int result = 34;

        int temp = 0;
        // For explicit parameters the result is a sum of array lengths plus fixed allowances; the
        // initial 34 is replaced, not added. For example, P=32, A=32, B=32, seed=20, base=65 and
        // N=32 give 90+44+36+24+69+76=339, then 403.
        if ((!this.FImplicitCurve) && (this.FSpecifiedCurve || !((this.FCurve != null ? this.FCurve.length : 0) > 0)))
        {
            if (this.getFieldType() == 0x6001)
                temp += (getP() != null ? getP().length : 0) + 58;
            else if (this.getFieldType() == 0x6002)
            {
                if ((this.getK2() == 0) || (this.getK3() == 0))
                    temp += 96;
                else
                    temp += 124;
            } 
            else
                temp += 42;
            temp += (getA() != null ? getA().length : 0) + 12;
            temp += (getB() != null ? getB().length : 0) + 4;
            temp += (getSeed() != null ? getSeed().length : 0) + 4;
            temp += (getBase() != null ? getBase().length : 0) + 4;
            temp += (getN() != null ? getN().length : 0) + 44;
            result = temp;
        } 
        else if (!this.FImplicitCurve)
            result = 34 + (this.FCurve != null ? this.FCurve.length : 0);
        // Added in every branch, including the implicit case where result is still the initial 34.
        result += 64;
        return result;
    }

    @Override
    boolean checkAlgorithmOID(byte[] oid) 
    {
        // Only the EC key OID set by the constructor matches.
        return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_EC_KEY);
    }

    /**
     * Byte-array setters store the result of cloneArray, while the getters below return the stored
     * reference itself.
     */
    public final void setCurve(byte[] value) 
    {
        this.FCurve = SBBufferUtils.cloneArray(value);
    }
    public final void setFieldID(byte[] value) 
    {
        this.FFieldID = SBBufferUtils.cloneArray(value);
    }
    public final void setBasis(byte[] value) 
    {
        this.FBasis = SBBufferUtils.cloneArray(value);
    }
    public final void setSeed(byte[] value) 
    {
        this.FSeed = SBBufferUtils.cloneArray(value);
    }
    public final void setP(byte[] value) 
    {
        this.FP = SBBufferUtils.cloneArray(value);
    }
    public final void setN(byte[] value) 
    {
        this.FN = SBBufferUtils.cloneArray(value);
    }
    public final void setA(byte[] value) 
    {
        this.FA = SBBufferUtils.cloneArray(value);
    }
    public final void setB(byte[] value) 
    {
        this.FB = SBBufferUtils.cloneArray(value);
    }
    public final void setX(byte[] value) 
    {
        this.FX = SBBufferUtils.cloneArray(value);
    }
    public final void setY(byte[] value) 
    {
        this.FY = SBBufferUtils.cloneArray(value);
    }
    public final void setBase(byte[] value) 
    {
        this.FBase = SBBufferUtils.cloneArray(value);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    public byte[] getA()
    {
        return FA;
    }
    public byte[] getB()
    {
        return FB;
    }
    public byte[] getBase()
    {
        return FBase;
    }
    public byte[] getBasis()
    {
        return FBasis;
    }
    public boolean getCompressPoints()
    {
        return FCompressPoints;
    }
    public byte[] getCurve()
    {
        return FCurve;
    }
    public byte[] getFieldID()
    {
        return FFieldID;
    }
    public int getFieldType()
    {
        return FFieldType;
    }
    public int getH()
    {
        return FH;
    }
    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }
    public boolean getHybridPoints()
    {
        return FHybridPoints;
    }
    public boolean getImplicitCurve()
    {
        return FImplicitCurve;
    }
    /**
     * The identifier reports itself as a public-key algorithm only, neither encryption nor
     * signature.
     */
    @Override
    public boolean getIsEncryptionAlgorithm()
    {
        return false;
    }
    @Override
    public boolean getIsPublicKeyAlgorithm()
    {
        return true;
    }
    @Override
    public boolean getIsSignatureAlgorithm()
    {
        return false;
    }
    public int getK1()
    {
        return FK1;
    }
    public int getK2()
    {
        return FK2;
    }
    public int getK3()
    {
        return FK3;
    }
    public int getK4()
    {
        return FK4;
    }
    public int getM()
    {
        return FM;
    }
    public byte[] getN()
    {
        return FN;
    }
    public byte[] getP()
    {
        return FP;
    }
    public byte[] getSeed()
    {
        return FSeed;
    }
    public boolean getSpecifiedCurve()
    {
        return FSpecifiedCurve;
    }
    public int getVersion()
    {
        return FVersion;
    }
    public byte[] getX()
    {
        return FX;
    }
    public byte[] getY()
    {
        return FY;
    }
    public void setCompressPoints(boolean value)
    {
        FCompressPoints = value;
    }
    /**
     * Only 0x6001 and 0x6002 lead saveParameters and estimateOutputSize into a full explicit
     * encoding.
     */
    public void setFieldType(int value)
    {
        FFieldType = value;
    }
    /**
     * saveParameters writes FH only when it is above zero.
     */
    public void setH(int value)
    {
        FH = value;
    }
    public void setHashAlgorithm(int value)
    {
        FHashAlgorithm = value;
    }
    public void setHybridPoints(boolean value)
    {
        FHybridPoints = value;
    }
    public void setImplicitCurve(boolean value)
    {
        FImplicitCurve = value;
    }
    /**
     * Scalar setters skip the checks loadParameters applies, so values such as K1 >= K2 are stored
     * and written as given.
     */
    public void setK1(int value)
    {
        FK1 = value;
    }
    public void setK2(int value)
    {
        FK2 = value;
    }
    public void setK3(int value)
    {
        FK3 = value;
    }
    public void setK4(int value)
    {
        FK4 = value;
    }
    public void setM(int value)
    {
        FM = value;
    }
    public void setSpecifiedCurve(boolean value)
    {
        FSpecifiedCurve = value;
    }
    /**
     * The stored version is not used by saveParameters, which always writes 1.
     */
    public void setVersion(int value)
    {
        FVersion = value;
    }
}
