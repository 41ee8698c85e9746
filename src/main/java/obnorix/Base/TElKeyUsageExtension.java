package obnorix.Base;

/**
 * A class for holding the Key Usage certificate extension.
 * Key Usage extension is a bit-mask that specifies what operations the                   
 * public key should or should not be used for. 
 * 
 * Read the boolean properties below to check if a particular Key            
 * Usage bit is set, e.g. To check if the certificate could be used for             
 * digital signing, read the DigitalSignature property. 
 */
public class TElKeyUsageExtension extends TElCustomExtension
{
	protected boolean FCRLSign;
	protected boolean FDataEncipherment;
	protected boolean FDecipherOnly;
	protected boolean FDigitalSignature;
	protected boolean FEncipherOnly;
	protected boolean FKeyAgreement;
	protected boolean FKeyCertSign;
	protected boolean FKeyEncipherment;

	/**
	 * Checks the "Certificate Revocation List Sign" usage flag.
	 */
	public boolean getCRLSign()
	{
		boolean Result = false;
		Result = FCRLSign;
		return Result;
	}

	/**
	 * Checks the Data Encipherment usage flag.
	 */
	public boolean getDataEncipherment()
	{
		boolean Result = false;
		Result = FDataEncipherment;
		return Result;
	}

	/**
	 * Checks the "Decipher Only" flag of the Key Usage extension.
	 */
	public boolean getDecipherOnly()
	{
		boolean Result = false;
		Result = FDecipherOnly;
		return Result;
	}

	/**
	 * Checks the "Digital Signature" usage flag.
	 */
	public boolean getDigitalSignature()
	{
		boolean Result = false;
		Result = FDigitalSignature;
		return Result;
	}

	/**
	 * Checks the "Encipher Only" flag of the Key Usage extension.
	 */
	public boolean getEncipherOnly()
	{
		boolean Result = false;
		Result = FEncipherOnly;
		return Result;
	}

	/**
	 * Checks the "Key Agreement" usage flag.
	 */
	public boolean getKeyAgreement()
	{
		boolean Result = false;
		Result = FKeyAgreement;
		return Result;
	}

	/**
	 * Checks the "Key Certificate Sign" usage flag.
	 */
	public boolean getKeyCertSign()
	{
		boolean Result = false;
		Result = FKeyCertSign;
		return Result;
	}

	/**
	 * Checks the "Key Encipherment" usage flag.
	 */
	public boolean getKeyEncipherment()
	{
		boolean Result = false;
		Result = FKeyEncipherment;
		return Result;
	}

	protected boolean FNonRepudiation;
	/**
	 * Checks the "Non Repudiation" usage flag.
	 */
	public boolean getNonRepudiation()
	{
		boolean Result = false;
		Result = FNonRepudiation;
		return Result;
	}



	/**
	 * Returns the buffer containing the extension's OID in binary form.
	 */
	public byte[] getOID()
	{
		byte[] Result = null;
		// Returns a copy, so callers cannot alter the shared OID constant.
		Result = SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_KEY_USAGE);
		return Result;
	}


	public void setCRLSign(boolean Value)
	{
		FCRLSign = Value;
	}

	public void setDataEncipherment(boolean Value)
	{
		FDataEncipherment = Value;
	}

	public void setDecipherOnly(boolean Value)
	{
		FDecipherOnly = Value;
	}

	public void setDigitalSignature(boolean Value)
	{
		FDigitalSignature = Value;
	}

	/**
	 * Resets all nine usage flags.
	 */
	protected void clear()
	{
		FDigitalSignature = false;
		FNonRepudiation = false;
		FKeyEncipherment = false;
		FDataEncipherment = false;
		FKeyAgreement = false;
		FKeyCertSign = false;
		FCRLSign = false;
		FEncipherOnly = false;
		FDecipherOnly = false;
	}

	public void setEncipherOnly(boolean Value)
	{
		FEncipherOnly = Value;
	}

	public void setKeyAgreement(boolean Value)
	{
		FKeyAgreement = Value;
	}

	public void setKeyCertSign(boolean Value)
	{
		FKeyCertSign = Value;
	}

	public void setKeyEncipherment(boolean Value)
	{
		FKeyEncipherment = Value;
	}

	public void setNonRepudiation(boolean Value)
	{
		FNonRepudiation = Value;
	}



	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The OID is fixed for this extension, so this setter ignores its input.
	 */
	public void setOID(byte[] Value)
	{
	}

	/**
	 * Expects exactly one BIT STRING, tag 3. Content byte 0 is the unused-bits count, so the flags
	 * start at byte 1, most significant bit first. For example, content 07 80 sets only
	 * DigitalSignature. Flags are not cleared first, so flags in absent bytes keep their old
	 * values.
	 */
	public void setValue(byte[] Value)
	{
		byte b;
		
			super.setValue(Value);
			TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			try {
			if (!tag.loadFromBuffer(Value))
				raiseInvalidExtensionError();
			else
				if ((tag.getCount() != 1) || !tag.getField(0).checkType((byte) 3 , false))
				raiseInvalidExtensionError();
			else
			{
				int Len = 0;
				byte[] KUsage = ((TElASN1SimpleTag)tag.getField(0)).getContent();
				Len = (KUsage!= null ? KUsage.length : 0);
				if (Len >= 2)
				{
					b = KUsage[ 1];
					
					if ((b & 128) != 128)
						FDigitalSignature = false;
					else
						FDigitalSignature = true;
					
					if ((short)((short)(b & 255) & 64) != 64)
						FNonRepudiation = false;
					else
						FNonRepudiation = true;
					
					if ((short)((short)(b & 255) & 32) != 32)
						FKeyEncipherment = false;
					else
						FKeyEncipherment = true;
					
					if ((short)((short)(b & 255) & 16) != 16)
						FDataEncipherment = false;
					else
						FDataEncipherment = true;
					
					if ((short)((short)(b & 255) & 8) != 8)
						FKeyAgreement = false;
					else
						FKeyAgreement = true;
					
					if ((short)((short)(b & 255) & 4) != 4)
						FKeyCertSign = false;
					else
						FKeyCertSign = true;
					
					if ((short)((short)(b & 255) & 2) != 2)
						FCRLSign = false;
					else
						FCRLSign = true;
					
					if ((short)((short)(b & 255) & 1) != 1)
						FEncipherOnly = false;
					else
						FEncipherOnly = true;
					
				}
				// DecipherOnly is the ninth bit, so it sits in the top bit of the next byte.
				if (Len >= 3)
				{
					b = KUsage[ 2];
					
					if ((b & 128) != 128)
						FDecipherOnly = false;
					else
						FDecipherOnly = true;
					
				}
			} } finally { Object[] TagRef = { tag }; SBUtils.freeAndNil (TagRef); tag = (TElASN1ConstrainedTag)TagRef[0]; }
			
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
		int b = (FDigitalSignature ? 128 : 0) | (FNonRepudiation ? 64 : 0) | (FKeyEncipherment ? 32 : 0) | (FDataEncipherment ? 16 : 0)
			| (FKeyAgreement ? 8 : 0) | (FKeyCertSign ? 4 : 0) | (FCRLSign ? 2 : 0) | (FEncipherOnly ? 1 : 0);
		return SBASN1.writeBitString(FDecipherOnly ? new byte[] { (byte)b, (byte)128 } : new byte[] { (byte)b });
	}
}
