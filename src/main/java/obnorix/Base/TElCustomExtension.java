package obnorix.Base;

/**
 * A certificate or CRL extension: its OID, the critical flag and the encoded value (the contents
 * of extnValue). Subclasses for known extensions decode the value in setValue and encode their
 * fields in getValue; this class keeps the value as given.
 */
public class TElCustomExtension extends TSBBaseObject
{
	protected boolean FCritical;
	protected byte[] FOID = new byte[0];
	protected byte[] FValue = new byte[0];
	/**
	 * False by default, so a non-critical extension leaves out the critical field.
	 */
	protected boolean FSaveDefaultASN1Tags;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElCustomExtension()
	{
		super();
	}

	protected void clear()
	{
		FCritical = false;
		FOID = new byte[0];
		FValue = new byte[0];
	}

	protected void raiseInvalidExtensionError()
	{
		// This always throws; it never returns.
		throw new EElCertificateError("Invalid extension");
	}

	public boolean getCritical()
	{
		return FCritical;
	}

	public void setCritical(boolean Value)
	{
		FCritical = Value;
	}

	public byte[] getOID()
	{
		return SBBufferUtils.cloneArray(FOID);
	}

	public void setOID(byte[] Value)
	{
		FOID = SBBufferUtils.cloneArray(Value);
	}

	public final void setOID2(byte[] Buffer, int Offset, int Size)
	{
		// The range is copied and passed through setOID, so subclass overrides of setOID apply.
		setOID(SBBufferUtils.cloneArray(Buffer, Offset, Size));
	}

	public byte[] getValue()
	{
		return SBBufferUtils.cloneArray(FValue);
	}

	public void setValue(byte[] Value)
	{
		FValue = SBBufferUtils.cloneArray(Value);
	}

	/**
	 * One GeneralName in DER, for the subclasses that write names into their values.
	 */
	protected static byte[] writeGeneralName(TElGeneralName Name)
	{
		TElASN1ConstrainedTag holder = TElASN1ConstrainedTag.createInstance();
		Name.saveToTag((TElASN1SimpleTag)holder.getField(holder.addField(false)));
		return TElExtensionWriter.tagToBuffer(holder.getField(0));
	}

	public final boolean getSaveDefaultASN1Tags()
	{
		return FSaveDefaultASN1Tags;
	}

	/**
	 * With SaveDefaultASN1Tags a critical flag of FALSE is written too; otherwise only TRUE is.
	 */
	public final void setSaveDefaultASN1Tags(boolean Value)
	{
		FSaveDefaultASN1Tags = Value;
	}

	/**
	 * Writes Extension ::= SEQUENCE { extnID OBJECT IDENTIFIER, critical BOOLEAN DEFAULT FALSE,
	 * extnValue OCTET STRING } into Tag.
	 */
	public void saveToTag(TElASN1ConstrainedTag Tag)
	{
		Tag.setTagId((byte)0x30);
		TElASN1SimpleTag oidTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		oidTag.setTagId((byte)0x06);
		oidTag.setContent(getOID());
		// DER leaves out a value equal to its DEFAULT, so FALSE is written only when
		// SaveDefaultASN1Tags asks for it.
		if (FCritical || FSaveDefaultASN1Tags)
		{
			TElASN1SimpleTag boolTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asn1WriteBoolean(boolTag, FCritical);
		}
		TElASN1SimpleTag valueTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		valueTag.setTagId((byte)0x04);
		// getOID and getValue are virtual, so a subclass writes its fixed OID and freshly encoded
		// fields.
		valueTag.setContent(getValue());
	}
}
