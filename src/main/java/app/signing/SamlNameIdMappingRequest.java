/*
 * Holds a name ID mapping request, made of the name ID to map plus the requested policy's format,
 * SP name qualifier and allow-create settings. It moves these to and from the library's request
 * element. loadFrom reads the policy values from the source's NameIDPolicy, and saveTo builds new
 * NameID and NameIDPolicy elements on each call.
 */
package app.signing;

public class SamlNameIdMappingRequest extends Item
{
	protected SamlIdentifier nameId;
	protected String format;
	protected String spNameQualifier;
	/**
	 * useAllowCreate and allowCreate travel as a pair. Both start false and are read from and
	 * written to the policy element together.
	 */
	protected boolean useAllowCreate;
	protected boolean allowCreate;
	
	

	public SamlNameIdMappingRequest()
	{
			super();
			this.nameId = new SamlIdentifier();
		this.format = "";
		this.spNameQualifier = "";
		this.useAllowCreate = false;
		this.allowCreate = false;
	}

	public java.lang.String getFormat()
	{
		return this.format;
	}

	@Override
	public void copyFrom(Item source)
	{
		if(!(source instanceof SamlNameIdMappingRequest)) {
			CoreUtils.throwInvalidObjectType();
		}
		this.nameId.copyFrom(((SamlNameIdMappingRequest)(source)).nameId);
		this.setFormat((((SamlNameIdMappingRequest)(source)).getFormat()));
		this.setSpNameQualifier((((SamlNameIdMappingRequest)(source)).getSpNameQualifier()));
		this.setUseAllowCreate((((SamlNameIdMappingRequest)(source)).isUseAllowCreate()));
		this.setAllowCreate((((SamlNameIdMappingRequest)(source)).isAllowCreate()));
	}
	
	public void setFormat(java.lang.String value)
	{
		this.format = value;
		return;
	}
	
	public void loadFrom(obnorix.SAMLCommon.TElSAMLNameIDMappingRequestElement src, obnorix.SAMLCommon.TElSAMLSecurityHandler _secHandler)
	{
		if(!(src instanceof obnorix.SAMLCommon.TElSAMLNameIDMappingRequestElement)) {
			CoreUtils.throwInvalidObjectType();
		}

		this.nameId.loadFrom(src.getNameID(), _secHandler);
		// The four policy values come from src's NameIDPolicy element. The name ID is loaded first
		// through SamlIdentifier.loadFrom, which decrypts an encrypted ID with the handler.
		this.setFormat((src.getNameIDPolicy().getFormat()));
		this.setAllowCreate((src.getNameIDPolicy().getAllowCreate()));
		this.setUseAllowCreate(src.getNameIDPolicy().getUseAllowCreate());
		this.setSpNameQualifier((src.getNameIDPolicy().getSPNameQualifier()));
		return;
	}
	
	public void setUseAllowCreate(boolean value)
	{
		this.useAllowCreate = value;
		return;
	}
	
	@Override
	public Item newInstance()
	{
		return new SamlNameIdMappingRequest();
	}
	
	public void setNameIdFromString(java.lang.String value)
	{
		SamlNameIdParser.NameIdCodec.INSTANCE.parseInto(value, this.nameId);
		return;
	}
	
	public void saveTo(obnorix.SAMLCommon.TElSAMLNameIDMappingRequestElement dst, obnorix.SAMLCommon.TElSAMLSecurityHandler _secHandler)
	{
		// Both child elements are created anew, replacing any NameID or NameIDPolicy already on
		// dst.
		dst.setNameID(new obnorix.SAMLCommon.TElSAMLNameIDElement());
		this.nameId.saveTo(dst.getNameID(), _secHandler);
		dst.setNameIDPolicy(new obnorix.SAMLCommon.TElSAMLNameIDPolicyElement());
		dst.getNameIDPolicy().setFormat(this.getFormat());
		dst.getNameIDPolicy().setAllowCreate(this.isAllowCreate());
		dst.getNameIDPolicy().setUseAllowCreate(this.isUseAllowCreate());
		dst.getNameIDPolicy().setSPNameQualifier(this.getSpNameQualifier());
		return;
	}
	
	public void setAllowCreate(boolean value)
	{
		this.allowCreate = value;
		return;
	}
	
	/**
	 * Returns the nested identifier's Key=value text, for example Value=alice;Format=F.
	 */
	public java.lang.String getNameIdText()
	{
		return this.nameId.toString();
	}
	
	public void setSpNameQualifier(java.lang.String value)
	{
		this.spNameQualifier = value;
		return;
	}
	
	public java.lang.String getSpNameQualifier()
	{
		return this.spNameQualifier;
	}
	
	public boolean isUseAllowCreate()
	{
		return this.useAllowCreate;
	}
	
	public boolean isAllowCreate()
	{
		return this.allowCreate;
	}
	


}

 /* SamlNameIdMappingRequest */
