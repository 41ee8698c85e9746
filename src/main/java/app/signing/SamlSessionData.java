/*
 * Holds one SAML session entry as an Item: type, value, target and uri strings plus required,
 * signed and encrypted flags. Strings start empty and flags start false. copyFrom copies every
 * field from another SamlSessionData and sends any other Item type to
 * CoreUtils.throwInvalidObjectType.
 */
package app.signing;

public class SamlSessionData extends app.signing.Item
{
	
	protected String type;
	protected String value;
	protected String target;
	protected boolean required;
	protected String uri;
	protected boolean signed;
	protected boolean encrypted;
	
	public SamlSessionData()
	{
		super();
		type = "";
		value = "";
		target = "";
		required = false;
		uri = "";
		signed = false;
		encrypted = false;
	}
	
	@Override
	public void copyFrom(app.signing.Item src)
	{
		app.signing.SamlSessionData s = src instanceof app.signing.SamlSessionData ? (app.signing.SamlSessionData)src : null;
		// The empty branch leaves only the else. A wrong source type reaches
		// throwInvalidObjectType before any field here is overwritten.
		if (src instanceof app.signing.SamlSessionData)
		{
			
		}
		else
		CoreUtils.throwInvalidObjectType();
		
		type = s.getType();
		value = s.getValue();
		target = s.getTarget();
		required = s.getRequired();
		uri = s.getUri();
		signed = s.getSigned();
		encrypted = s.getEncrypted();
		
	}
	
	public String getType()
	{
		return type;
	}
	@Override
	public app.signing.Item newInstance()
	{
		// Returns a default-valued SamlSessionData, so code holding only an Item gets a new
		// instance of this concrete type.
		return new app.signing.SamlSessionData();
	}
	
	public String getValue()
	{
		return value;
	}
	
	public String getTarget()
	{
		return target;
	}
	
	public boolean getRequired()
	{
		return required;
	}
	
	public String getUri()
	{
		return uri;
	}
	
	public boolean getSigned()
	{
		return signed;
	}
	
	public boolean getEncrypted()
	{
		return encrypted;
	}
	
	public void setType(String value)
	{
		type = value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public void setTarget(String value)
	{
		target = value;
	}
	
	public void setRequired(boolean value)
	{
		required = value;
	}
	
	public void setUri(String value)
	{
		uri = value;
	}
	
	public void setSigned(boolean value)
	{
		signed = value;
	}
	
	public void setEncrypted(boolean value)
	{
		encrypted = value;
	}
	
}
