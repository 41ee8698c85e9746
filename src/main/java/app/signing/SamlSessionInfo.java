package app.signing;

/**
 * Holds four strings and an index. The strings start empty and the index starts at zero.
 */
public class SamlSessionInfo extends Item
{
	protected String primary;
	protected String secondary;
	protected int index;
	protected String tertiary;
	protected String quaternary;
	
	

	public SamlSessionInfo()
	{
			super();
			this.primary = "";
		this.secondary = "";
		this.tertiary = "";
		this.quaternary = "";
	}

	public java.lang.String getRelayState()
	{
		return this.primary;
	}
	
	public void setMode(int value)
	{
		this.index = value;
		return;
	}

	/**
	 * All five fields are copied. Other record types are rejected first.
	 */
	@Override
	public void copyFrom(Item source)
	{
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
		this.primary = value;
		return;
	}
	
	@Override
	public Item newInstance()
	{
		return new SamlSessionInfo();
	}
	
	public void setFormTemplate(java.lang.String value)
	{
		this.secondary = value;
		return;
	}
	
	public java.lang.String getFormTemplate()
	{
		return this.secondary;
	}
	
	public void setBody(java.lang.String value)
	{
		this.tertiary = value;
		return;
	}
	
	public int getMode()
	{
		return this.index;
	}
	
	public void setURL(java.lang.String value)
	{
		this.quaternary = value;
		return;
	}
	
	public java.lang.String getBody()
	{
		return this.tertiary;
	}
	
	public java.lang.String getURL()
	{
		return this.quaternary;
	}
	


}

 /* SamlSessionInfo */
