/*
 * Keeps relay state, form template, mode, body and URL as plain values that callers set and read.
 * copyFrom copies all five from another SamlSessionInfo through the setters.
 */
package app.signing;

/**
 * Holds the settings of a SAML POST binding. The strings start empty and the mode starts at zero.
 */
public class SamlSessionInfo extends Item
{
	protected String relayState;
	protected String formTemplate;
	protected int mode;
	protected String body;
	protected String url;
	
	

	public SamlSessionInfo()
	{
			super();
			this.relayState = "";
		this.formTemplate = "";
		this.body = "";
		this.url = "";
	}

	public java.lang.String getRelayState()
	{
		return this.relayState;
	}
	
	public void setMode(int value)
	{
		this.mode = value;
		return;
	}

	@Override
	public void copyFrom(Item source)
	{
		// Rejects any other Item type, null included, because instanceof is false for null.
		if(!(source instanceof SamlSessionInfo)) {
			CoreUtils.throwInvalidObjectType();
		}
		this.setRelayState((((SamlSessionInfo)(source)).getRelayState()));
		this.setFormTemplate((((SamlSessionInfo)(source)).getFormTemplate()));
		this.setMode((((SamlSessionInfo)(source)).getMode()));
		this.setBody((((SamlSessionInfo)(source)).getBody()));
		this.setURL((((SamlSessionInfo)(source)).getURL()));
	}
	
	public void setRelayState(java.lang.String value)
	{
		this.relayState = value;
		return;
	}
	
	@Override
	public Item newInstance()
	{
		// Returns a fresh object with starting values, not a copy of this one; copyFrom fills it
		// from another instance.
		return new SamlSessionInfo();
	}
	
	public void setFormTemplate(java.lang.String value)
	{
		this.formTemplate = value;
		return;
	}
	
	public java.lang.String getFormTemplate()
	{
		return this.formTemplate;
	}
	
	public void setBody(java.lang.String value)
	{
		this.body = value;
		return;
	}
	
	public int getMode()
	{
		return this.mode;
	}
	
	public void setURL(java.lang.String value)
	{
		this.url = value;
		return;
	}
	
	public java.lang.String getBody()
	{
		return this.body;
	}
	
	public java.lang.String getURL()
	{
		return this.url;
	}
	


}

 /* SamlSessionInfo */
