/*
 * Decodes and encodes a certificate-type extension held as one ASN.1 bit string. setValue requires
 * exactly one field of tag 3 and maps flags from the second content byte onto FCertType bits.
 * getValue reverses that mapping, and clear resets the flags to zero.
 */
package obnorix.Base;

public class TElNetscapeCertTypeExtension extends TElCustomExtension 
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
    
	protected int FCertType;
	
	
	
    public int getCertType() 
    {
        return FCertType;
    }


	
	
	@Override
	public void setValue(byte[] Value) 
	{
		super.setValue(Value);
		
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			// A parse failure, a field count other than one, or a non-bit-string field all go to
			// raiseInvalidExtensionError.
			if (!tag.loadFromBuffer(Value)) {
				raiseInvalidExtensionError();
			} else if (tag.getCount() != 1 || !tag.getField(0).checkType((byte)3, false)) {
				raiseInvalidExtensionError();
			} else {
				int cType = 0;
				
				// Content byte 0 of a bit string is its unused-bit count, so the flags start at
				// byte 1. Content shorter than two bytes leaves cType at 0.
				if (((TElASN1SimpleTag)tag.getField(0)).getContent() != null && ((TElASN1SimpleTag)tag.getField(0)).getContent().length > 1) {
					cType = ((TElASN1SimpleTag)tag.getField(0)).getContent()[1] & 0xff;
				}
				
				// map the bit string flags onto the certificate type bits
				if ((cType & 0x80) == 0x80) setCertType(getCertType() | 0x1);
				// For example, byte 0xA0 sets 0x80 and 0x20, giving cert type 0x1 | 0x4 = 0x5.
				// Byte bit 0x8 is never mapped.
				if ((cType & 0x40) == 0x40) setCertType(getCertType() | 0x2);
				if ((cType & 0x20) == 0x20) setCertType(getCertType() | 0x4);
				if ((cType & 0x10) == 0x10) setCertType(getCertType() | 0x8);
				if ((cType & 0x4) == 0x4) setCertType(getCertType() | 0x10);
				if ((cType & 0x2) == 0x2) setCertType(getCertType() | 0x20);
				if ((cType & 0x1) == 0x1) setCertType(getCertType() | 0x40);
			}
		}
		finally 
		{
			// freeAndNil takes an array so it can clear the reference, which is then read back
			// into tag.
			Object [] tempVar = new Object []{tag};
			SBUtils.freeAndNil(tempVar);
			tag = (TElASN1ConstrainedTag)tempVar[0];
		}
	}


	@Override
	protected void clear() 
	{
		super.clear();
		FCertType = 0;
	}


	
	

    public void setCertType(int value) 
    {
        this.FCertType = value;
    }
    
    

    public static void fpc_init_typed_consts_helper() {

    }

	/**
	 * The value is written from the fields, in the form setValue reads.
	 */
	@Override
	public byte[] getValue()
	{
		int t = FCertType;
		// FCertType 0x5 yields byte 0x80 | 0x20 = 0xA0, which setValue maps back to 0x5.
		return SBASN1.writeBitString(new byte[] { (byte)(((t & 0x1) != 0 ? 0x80 : 0) | ((t & 0x2) != 0 ? 0x40 : 0) | ((t & 0x4) != 0 ? 0x20 : 0)
			| ((t & 0x8) != 0 ? 0x10 : 0) | ((t & 0x10) != 0 ? 0x4 : 0) | ((t & 0x20) != 0 ? 0x2 : 0) | ((t & 0x40) != 0 ? 0x1 : 0)) });
	}
}
