/*
 * Holds a manage name ID request, made of the current name ID plus a new ID, a new encrypted ID or
 * a terminate value. It moves these to and from the library's request element. saveTo writes only
 * one of the three change values, chosen by priority, and throws when all three are empty.
 */
package app.signing;

public class SamlManageNameIdRequest extends Item
{
	protected SamlIdentifier nameId;
	protected String newId;
	protected String newEncryptedId;
	protected String terminate;
	
	

	public SamlManageNameIdRequest()
	{
			super();
			this.nameId = new SamlIdentifier();
		this.newId = "";
		this.newEncryptedId = "";
		this.terminate = "";
	}

	public java.lang.String getNewId()
	{
		return this.newId;
	}

	@Override
	public void copyFrom(Item source)
	{
		if(!(source instanceof SamlManageNameIdRequest)) {
			CoreUtils.throwInvalidObjectType();
		}
		this.nameId.copyFrom(((SamlManageNameIdRequest)(source)).nameId);
		this.setNewId((((SamlManageNameIdRequest)(source)).getNewId()));
		this.setNewEncryptedId((((SamlManageNameIdRequest)(source)).getNewEncryptedId()));
		this.setTerminate((((SamlManageNameIdRequest)(source)).getTerminate()));
	}
	
	public void setNewId(java.lang.String value)
	{
		this.newId = value;
		return;
	}
	
	public void loadFrom(obnorix.SAMLCommon.TElSAMLManageNameIDRequestElement src, obnorix.SAMLCommon.TElSAMLSecurityHandler _secHandler)
	{
		if(!(src instanceof obnorix.SAMLCommon.TElSAMLManageNameIDRequestElement)) {
			CoreUtils.throwInvalidObjectType();
		}

		this.nameId.loadFrom(src.getNameID(), _secHandler);
		this.setNewId(src.getNewID());
		// The encrypted ID and terminate fields are set only when their elements exist. When an
		// element is absent, the field keeps whatever value it had before loading.
		if(src.getNewEncryptedID()!=null) this.setNewEncryptedId(src.getNewEncryptedID().getTextValue());
		if(src.getTerminate()!=null) this.setTerminate(src.getTerminate().getTextValue());
		return;
	}
	
	@Override
	public Item newInstance()
	{
		return new SamlManageNameIdRequest();
	}
	
	public void setNameIdFromString(java.lang.String value)
	{
		// Hands the text and the nested identifier to the shared name ID codec's parseInto, as
		// SamlLogoutRequest.setNameId does.
		SamlNameIdParser.NameIdCodec.INSTANCE.parseInto(value, this.nameId);
		return;
	}
	
	public void saveTo(obnorix.SAMLCommon.TElSAMLManageNameIDRequestElement dst, obnorix.SAMLCommon.TElSAMLSecurityHandler _secHandler) throws Throwable
	{
		// A fresh NameID element always replaces any NameID that dst had, even when the identifier
		// is empty.
		dst.setNameID(new obnorix.SAMLCommon.TElSAMLNameIDElement());
		this.nameId.saveTo(dst.getNameID(), _secHandler);
		// Priority is new ID, then new encrypted ID, then terminate. For example, an empty new ID
		// and an empty encrypted ID with terminate set to x write only a Terminate element with
		// text x. When all three are empty, an XmlSecurityException with the message Invalid value
		// is thrown.
		if((this.getNewId()!=null ? this.getNewId().length() : 0) > 0) {
			dst.setNewID(this.getNewId());
		}

		else
		if((this.getNewEncryptedId()!=null ? this.getNewEncryptedId().length() : 0) > 0) {
			dst.setNewEncryptedID(new obnorix.SAMLCommon.TElSAMLEncryptedElement());
			dst.getNewEncryptedID().setTextValue(this.getNewEncryptedId());
		}

		else
		if((this.getTerminate()!=null ? this.getTerminate().length() : 0) > 0) {
			dst.setTerminate(new obnorix.SAMLCommon.TElSAMLElement());
			dst.getTerminate().setTextValue(this.getTerminate());
		}

		else
		throw new XmlSecurityException(0x100004, "Invalid value");
		return;
	}
	
	public java.lang.String getNameIdText()
	{
		return this.nameId.toString();
	}
	
	public void setNewEncryptedId(java.lang.String value)
	{
		this.newEncryptedId = value;
		return;
	}
	
	public java.lang.String getNewEncryptedId()
	{
		return this.newEncryptedId;
	}
	
	public void setTerminate(java.lang.String value)
	{
		this.terminate = value;
		return;
	}
	
	public java.lang.String getTerminate()
	{
		return this.terminate;
	}
	


}

 /* SamlManageNameIdRequest */
