/*
 * Decodes and encodes the certificate policy constraints extension, keeping its two optional
 * integers. setValue parses the DER value into the fields and getValue builds DER from them; clear
 * resets both to zero.
 */
package obnorix.Base;

public class TElPolicyConstraintsExtension extends 
	TElCustomExtension 
{
	protected int FInhibitPolicyMapping;
	protected int FRequireExplicitPolicy;

	public int getInhibitPolicyMapping() 
	{
		return FInhibitPolicyMapping;
	}
	public int getRequireExplicitPolicy() 
	{
		return FRequireExplicitPolicy;
	}
	public void setInhibitPolicyMapping(int lValue) 
	{
		FInhibitPolicyMapping = lValue;
	}
	public void setOID(byte[] lValue) 
	{
		// do nothing
	}
	public void setRequireExplicitPolicy(int lValue) 
	{
		FRequireExplicitPolicy = lValue;
	}
	@Override
	protected void clear() 
	{
		FRequireExplicitPolicy = 0;
		FInhibitPolicyMapping  = 0;
	}
	public byte[] getOID() 
	{
		// Returns the fixed identifier passed through cloneArray; setOID ignores its argument, so
		// the identifier cannot be changed.
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_POLICY_CONSTRAINTS);
	}

	@Override
	public void setValue(byte[] lValue)
	{
		super.setValue(lValue);
		int i;
		TElASN1ConstrainedTag Tag, Tag1;
		boolean ret;
		Tag = TElASN1ConstrainedTag.createInstance();
		// The value must parse and hold exactly one constructed SEQUENCE (0x30), or the
		// invalid-extension error is raised; the finally block frees the parsed tree either way.
		try	
		{
			ret = Tag.loadFromBuffer(lValue);
			if (!ret)			
				raiseInvalidExtensionError();			
			else			
				if ((Tag.getCount() != 1) || !Tag.getField(0).checkType((byte)0x30, true))							
					raiseInvalidExtensionError();					
				else					
				{
					Tag1  = (TElASN1ConstrainedTag)Tag.getField(0);
					// i tracks the next unread field, so [1] is found at index 0 when [0] is
					// absent: a sequence holding only [1] with 3 leaves i at 0 and sets
					// FInhibitPolicyMapping to 3. An absent field leaves its previous value in
					// place.
					i = 0;
					// [0] requireExplicitPolicy, [1] inhibitPolicyMapping (both optional)
					if ((Tag1.getCount() > 0) && Tag1.getField(0).checkType((byte)0x80, false))
					{
						FRequireExplicitPolicy = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Tag1.getField(0));
						i++;
					}
					if ((Tag1.getCount() > i) && Tag1.getField(i).checkType((byte)0x81, false))
						FInhibitPolicyMapping = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)Tag1.getField(i));
				}
		} finally {
			Object[] tagRef = { Tag };
			SBUtils.freeAndNil(tagRef);
		}
	}

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		// Both tagged integers are always written, including fields that are zero.
		return SBASN1.writeArraySequence(new byte[][] { SBASN1.writeInteger(FRequireExplicitPolicy, (byte)0x80), SBASN1.writeInteger(FInhibitPolicyMapping, (byte)0x81) });
	}
}
