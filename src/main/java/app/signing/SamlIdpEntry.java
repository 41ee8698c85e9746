/*
 * Holds an identity provider entry's provider ID, location and name as strings and copies them to
 * and from the library's IDP entry element.
 */
package app.signing;

// Identity provider
public class SamlIdpEntry extends Item
{
	/**
	 * Each field starts as an empty string literal, so the getters return non-null values until a
	 * setter is given null.
	 */
	protected String providerId = "";
	protected String loc = "";
	protected String name = "";
	
	

	public String getProviderId()
	{
		return this.providerId;
	}

	@Override
	public void copyFrom(Item source)
	{
		if(!(source instanceof SamlIdpEntry)) {
			CoreUtils.throwInvalidObjectType();
		}
		this.setProviderId((((SamlIdpEntry)(source)).getProviderId()));
		this.setLoc((((SamlIdpEntry)(source)).getLoc()));
		this.setName((((SamlIdpEntry)(source)).getName()));
	}
	
	public void setProviderId(java.lang.String value)
	{
		this.providerId = value;
		return;
	}
	
	public void loadFrom(obnorix.SAMLCommon.TElSAMLIDPEntryElement src)
	{
		// Rejects only a null src, since the parameter already has this element type. All three
		// fields are then overwritten without a reset.
		if(!(src instanceof obnorix.SAMLCommon.TElSAMLIDPEntryElement)) {
			CoreUtils.throwInvalidObjectType();
		}

		this.setProviderId(src.getProviderID());
		this.setLoc(src.getLoc());
		this.setName(src.getName());
		return;
	}
	
	@Override
	public Item newInstance()
	{
		return new SamlIdpEntry();
	}
	
	public void setLoc(java.lang.String value)
	{
		this.loc = value;
		return;
	}
	
	public void saveTo(obnorix.SAMLCommon.TElSAMLIDPEntryElement dst)
	{
		dst.setProviderID(this.getProviderId());
		dst.setLoc(this.getLoc());
		dst.setName(this.getName());
		return;
	}
	
	public java.lang.String getLoc()
	{
		return this.loc;
	}
	
	public void setName(java.lang.String value)
	{
		this.name = value;
		return;
	}
	
	public java.lang.String getName()
	{
		return this.name;
	}
	


}

 /* SamlIdpEntry */
