/*
 * Reads and writes the value of the X.509 basic constraints extension: a DER SEQUENCE holding an
 * optional BOOLEAN for the CA flag, then an optional INTEGER for the path length. setValue parses
 * the bytes with TElASN1ConstrainedTag into FCA and FPathLenConstraint. getValue rebuilds the
 * bytes from those two fields, and setCA and setPathLenConstraint change the fields directly.
 */
package obnorix.Base;

public class TElBasicConstraintsExtension extends TElCustomExtension 
{
	protected boolean FCA;
	protected int FPathLenConstraint;

	protected void clear()
	{
		this.FCA = false;
		this.FPathLenConstraint = 0;
	}

	public byte[] getOID()
	{
		return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS);
	}

	/**
	 * Empty, so getOID keeps returning the basic constraints OID whatever is passed here.
	 */
	public void setOID(byte[] Value)
	{
	
	}

	public void setValue(byte[] Value)
	{
		Object constructed = null;
		int intCA;
		int j;
		int tmp;
		super.setValue(Value);
		SBUtils.emptyArray();
		// Both fields are reset first, so a parse that stops early leaves CA false and the path
		// length at 0.
		this.FCA = false;
		this.FPathLenConstraint = 0;
		constructed = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!((TElASN1ConstrainedTag)constructed).loadFromBuffer(Value))
				raiseInvalidExtensionError();
			else
			{
				// Exactly one top-level element is accepted, and it must carry tag 0x30
				// (SEQUENCE).
				if ((((TElASN1ConstrainedTag)constructed).getCount() == 1) && (((TElASN1ConstrainedTag)constructed).getField(0).checkType((byte)(0x30), true)))
				{
					// intCA is the index where the INTEGER is looked for: 0 when there is no
					// leading BOOLEAN, and 1 after one.
					intCA = 0;
					if ((((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)constructed).getField(0)).getCount() > 0) && (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)constructed).getField(0)).getField(0).checkType((byte)(0x01), false)))
					{
						intCA = 1;
						tmp = 0;
						byte[] boolArr = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)constructed).getField(0)).getField(0))).getContent();
						// Only a first content byte of 0xFF counts as true; 0x01 or empty content
						// gives false.
						if (((boolArr != null ? boolArr.length : 0) > 0) && ((boolArr[tmp] & 0xFF) == 0xFF))
						{
							this.FCA = true;
						}
						else 
						{
							this.FCA = false;
						}
					}
					else
						this.FCA = false;
					// When no element follows the BOOLEAN, or the next element does not carry tag
					// 0x02, the path length becomes 0xFFFFFFFF, which is -1 as an int.
					if (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)constructed).getField(0)).getCount() > intCA)
						if (((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)constructed).getField(0)).getField(intCA).checkType((byte)(0x02), false))
						{
							byte[] vBA = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)constructed).getField(0)).getField(intCA))).getContent();
							this.FPathLenConstraint = 0;
							tmp = (vBA != null ? vBA.length : 0);
							// For content 01 02, the loop takes 0x02 at shift 0 and then 0x01 at
							// shift 8, giving 258; content of five bytes loses its first byte.
							j = 0;
							// big-endian integer, at most the last four bytes are used
							while ((tmp > 0) && (j < 4))
							{
								tmp--;
								this.FPathLenConstraint |= (vBA[tmp] & 0xFF) << (j << 3);
								j++;
							}
						}
						else
							this.FPathLenConstraint = 0xFFFFFFFF;
					else
						this.FPathLenConstraint = 0xFFFFFFFF;
				}
				else
					raiseInvalidExtensionError();
			}
		}
		finally
		{
			// Runs on every exit, including one that raises during parsing, so the parsed tag
			// always reaches SBUtils.freeAndNil.
			java.lang.Object refs[] = new java.lang.Object[] { constructed };
			SBUtils.freeAndNil(refs);
			constructed = refs[0];
		}
	}

	public boolean getCA()
	{
		return FCA;
	}

	public int getPathLenConstraint()
	{
		return FPathLenConstraint;
	}

	public void setCA(boolean Value)
	{
		this.FCA = Value;
	}

	public void setPathLenConstraint(int Value)
	{
		this.FPathLenConstraint = Value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		// A false CA writes no BOOLEAN at all, and setValue reads a missing BOOLEAN back as false.
		TElByteArrayList fields = new TElByteArrayList();
		if (FCA)
			fields.add(SBASN1.writeBoolean(true));
		// 0xFFFFFFFF is the path length setValue gives when none is written.
		if (FPathLenConstraint != 0xFFFFFFFF)
			fields.add(SBASN1.writeInteger(FPathLenConstraint, (byte)0x02));
		return SBASN1.writeListSequence(fields);
	}
}
