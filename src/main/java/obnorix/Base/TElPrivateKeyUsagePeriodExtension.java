/*
 * Reads and writes the certificate extension that holds optional notBefore and notAfter dates.
 * setValue parses a single SEQUENCE with an optional [0] and then an optional [1] field, each
 * holding GeneralizedTime text. getValue writes the same form back from the two date fields.
 */
package obnorix.Base;

import java.util.Date;

public class TElPrivateKeyUsagePeriodExtension extends TElCustomExtension 
{
	protected Date FNotBefore;
	protected Date FNotAfter;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	protected void clear() 
	{
		FNotBefore = new Date(0);
		FNotAfter = new Date(0);
	}

	@Override
	public byte[] getOID() 
	{
		// Returns a copy, so callers cannot alter the shared OID constant.
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_PRIVATE_KEY_USAGE_PERIOD);
	}

	/**
	 * The OID is fixed by getOID, so the given value is ignored.
	 */
	@Override
	public void setOID(byte[] oID) 
	{

	}

	@Override
	public void setValue(byte[] newValue) 
	{
		int i;
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag tag2;

		// The base class stores the raw bytes before they are parsed.
		super.setValue(newValue);

		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!tag.loadFromBuffer(newValue))
			{
				raiseInvalidExtensionError();
				return;
			}

			// expects a single SEQUENCE (0x30)
			if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 0x30, true)))
			{
				raiseInvalidExtensionError();
				return;
			}
			tag2 = (TElASN1ConstrainedTag)tag.getField(0);
			// The fields are all optional. The remaining ones will remain
			// set to the default (zero-ed) values.
			i = 0;
			// [0] notBefore
			if ((tag2.getCount() > i) && (tag2.getField(i).checkType((byte) 0x80, false)))
			{
				// The implicit [0] tag 0x80 holds GeneralizedTime text, turned into a Date.
				FNotBefore = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)tag2.getField(i)).getContent()));
				i++;
			}

			// [1] notAfter
			if ((tag2.getCount() > i) && (tag2.getField(i).checkType((byte) 0x81, false)))
			{
				FNotAfter = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)tag2.getField(i)).getContent()));
			}

		}
		finally
		{
			// Object freeAndNilVartag
			Object __temp0[] = new Object[1];
			// Always frees the parsed tag, including on the early returns after an
			// invalid-extension error.
			__temp0[0] = (Object)tag;
			SBUtils.freeAndNil(__temp0);
			tag = (TElASN1ConstrainedTag)__temp0[0];
		};
	}

	public Date getNotAfter()
	{
		return FNotAfter;
	}

	public Date getNotBefore()
	{
		return FNotBefore;
	}

	public void  setNotAfter(Date value)
	{
		FNotAfter = value;
	}

	public void setNotBefore(Date value)
	{
		FNotBefore = value;
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		TElByteArrayList fields = new TElByteArrayList();
		// Date(0) marks an absent field, as in clear.
		if ((FNotBefore != null) && (FNotBefore.getTime() != 0))
			fields.add(SBASN1.writePrimitive((byte)0x80, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(FNotBefore))));
		if ((FNotAfter != null) && (FNotAfter.getTime() != 0))
			fields.add(SBASN1.writePrimitive((byte)0x81, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(FNotAfter))));
		return SBASN1.writeListSequence(fields);
	}
};
