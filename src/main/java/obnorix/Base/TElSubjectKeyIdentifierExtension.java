/*
 * Stores a key identifier as a byte array and converts it to and from its encoded extension value.
 * setValue parses and checks the encoding, getValue writes it back, and the OID is fixed.
 */
package obnorix.Base;

public class TElSubjectKeyIdentifierExtension extends TElCustomExtension
{
    protected byte[] FKeyIdentifier;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Stores a copy, so later changes to the caller's array do not affect this extension.
     */
    public final void setKeyIdentifier(byte[] value)
    {
        FKeyIdentifier = SBBufferUtils.cloneArray(value);
    }

    @Override
    public byte[] getOID()
    {
        return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_SUBJECT_KEY_IDENTIFIER);
    }

    @Override
    public void setOID(byte[] oid)
    {
    }

    @Override
    public void setValue(byte[] value)
    {
        TElASN1ConstrainedTag tg;
        super.setValue(value);
        tg = TElASN1ConstrainedTag.createInstance();
        try
        {
            // The input must parse to exactly one primitive type 4 tag. Anything else calls
            // raiseInvalidExtensionError and leaves FKeyIdentifier as it was.
            if (!tg.loadFromBuffer(value))
                raiseInvalidExtensionError();
            else
                if ((tg.getCount() != 1) || !tg.getField(0).checkType((byte)4, false))
                    raiseInvalidExtensionError();
                else
                    FKeyIdentifier = ((TElASN1SimpleTag)tg.getField(0)).getContent();
        }
        finally
        {
            {
                Object[] stmp1 = new Object[]{tg};
                SBUtils.freeAndNil(stmp1);
                tg = (TElASN1ConstrainedTag)stmp1[0];
            }
        }
    }

    @Override
    protected void clear()
    {
        // Uses an empty array rather than null, so getValue still has bytes to encode.
        FKeyIdentifier = new byte[0];
    }

    /**
     * The key identifier encoded as the one OCTET STRING that setValue reads.
     */
    @Override
    public byte[] getValue()
    {
        return SBASN1.writeOctetString(FKeyIdentifier);
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getKeyIdentifier()
    {
        return FKeyIdentifier;
    }
}
