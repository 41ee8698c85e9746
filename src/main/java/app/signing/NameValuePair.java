/*
 * Holds one mutable name and value string, both empty by default; the two-argument constructor and
 * the setters store values as given, null included, and copyFrom copies both.
 */
package app.signing;

public class NameValuePair extends Item
{
	public String name;
	public String value;

	public NameValuePair()
	{
		this.name = "";
		this.value = "";
	}

	public NameValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return this.name;
	}

	@Override
	public void copyFrom(Item source)
	{
		// Other source types are passed to CoreUtils.throwInvalidObjectType first.
		if (!(source instanceof NameValuePair))
			CoreUtils.throwInvalidObjectType();
		setName((!(source instanceof NameValuePair) ? null : (NameValuePair)source).getName());
		setValue((source instanceof NameValuePair ? (NameValuePair)source : null).getValue());
	}

	public void setName(String newValue)
	{
		this.name = newValue;
	}

	@Override
	public Item newInstance()
	{
		return new NameValuePair();
	}

	public void setValue(String newValue)
	{
		this.value = newValue;
	}

	public String getValue()
	{
		return this.value;
	}


}
