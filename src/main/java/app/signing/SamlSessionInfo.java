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

	public java.lang.String getPrimary()
	{
		return this.primary;
	}
	
	public void setIndex(int value)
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
		this.setPrimary((((SamlSessionInfo)(source)).getPrimary()));
		this.setSecondary((((SamlSessionInfo)(source)).getSecondary()));
		this.setIndex((((SamlSessionInfo)(source)).getIndex()));
		this.setTertiary((((SamlSessionInfo)(source)).getTertiary()));
		this.setQuaternary((((SamlSessionInfo)(source)).getQuaternary()));
	}
	
	public void setPrimary(java.lang.String value)
	{
		this.primary = value;
		return;
	}
	
	@Override
	public Item newInstance()
	{
		return new SamlSessionInfo();
	}
	
	public void setSecondary(java.lang.String value)
	{
		this.secondary = value;
		return;
	}
	
	public java.lang.String getSecondary()
	{
		return this.secondary;
	}
	
	public void setTertiary(java.lang.String value)
	{
		this.tertiary = value;
		return;
	}
	
	public int getIndex()
	{
		return this.index;
	}
	
	public void setQuaternary(java.lang.String value)
	{
		this.quaternary = value;
		return;
	}
	
	public java.lang.String getTertiary()
	{
		return this.tertiary;
	}
	
	public java.lang.String getQuaternary()
	{
		return this.quaternary;
	}
	


}

 /* SamlSessionInfo */
