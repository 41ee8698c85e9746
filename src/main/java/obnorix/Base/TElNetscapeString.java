/*
 * Base for extensions whose value is a single ASN.1 text string, kept in FContent. setValue parses
 * the DER buffer and decodes one primitive string field of an accepted tag. getOID picks the OID
 * from the runtime subclass, so the subclasses need no code of their own.
 */
package obnorix.Base;

public class TElNetscapeString extends TElCustomExtension 
{
    static 
    {
		fpc_init_typed_consts_helper();
	}
    
    
	protected String FContent;
	
	
	
    public String getContent() 
    {
        return FContent;
    }




	public void setContent(String value) 
	{
		this.FContent = value;
	}




	@Override
	public void setValue(byte[] Value) 
	{
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			// A buffer that fails to parse goes to raiseInvalidExtensionError. A buffer that
			// parses but holds more than one field, a constrained field, or another tag leaves
			// FContent as it was, with no error.
			if (!tag.loadFromBuffer(Value)) 
			{
				raiseInvalidExtensionError();
			} 
			else if (tag.getCount() == 1 && !tag.getField(0).getIsConstrained()) 
			{
				// Masking with 0xff turns the signed byte into 0..255, so the comparisons with
				// positive tag numbers hold.
				int tid = tag.getField(0).getTagId() & 0xff;
				
				// PrintableString, IA5String or VisibleString
				if (tid == 19 || 
					tid == 22 || 
					tid == 26) 
				{
					FContent = SBASN1Tree.asn1ReadString(((TElASN1SimpleTag)tag.getField(0)).getContent(), tag.getField(0).getTagId() & 0xff);
				}
			}
		} 
		finally 
		{
			Object [] tempVar = new Object []{tag};
			SBUtils.freeAndNil(tempVar);
			tag = (TElASN1ConstrainedTag)tempVar[0];
		}
	}


	@Override
	protected void clear() 
	{
		super.clear();
		// After clear the content is an empty string, not null.
		FContent = "";
	}




	@Override
	public byte [] getOID()
	{
		// Each branch returns cloneArray of the matching constant.
		if (this instanceof TElNetscapeBaseURL) 
		{
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_BASE_URL);
		} 
		else if (this instanceof TElNetscapeRevokeURL) 
		{
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_REVOKE_URL);
		} 
		else if (this instanceof TElNetscapeCARevokeURL) 
		{
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_REVOKE_URL);
		} 
		else if (this instanceof TElNetscapeRenewalURL) 
		{
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_RENEWAL_URL);
		} 
		else if (this instanceof TElNetscapeCAPolicy) 
		{
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_CA_POLICY);
		} 
		else if (this instanceof TElNetscapeServerName) 
		{
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_SERVER_NAME);
		} 
		else if (this instanceof TElNetscapeComment) 
		{
			return SBBufferUtils.cloneArray(SBX509Ext.SB_CERT_OID_NETSCAPE_COMMENT);
		} 
		else if (this instanceof TElCommonName) 
		{
			return SBBufferUtils.cloneArray(SBConstants.SB_CERT_OID_COMMON_NAME);
		}
		else 
		{
			// Any class that matches none of the checks above gets an empty array.
			return SBUtils.emptyArray();
		}
	}

	public static void fpc_init_typed_consts_helper() {

	}


}
