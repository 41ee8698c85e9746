/*
 * Base for list items: duplicate and clone build a fresh object with newInstance, which a subclass
 * must override, then fill it through copyFrom.
 */
package app.signing;

public class Item extends ManagedBase
{
	public void copyFrom(Item source)
	{
	}

	public Item newInstance()
	{
		CoreUtils.throwAbstract();
		return null;
	}

	public Item duplicate()
	{
		Item result = null;
		result = newInstance();
		result.copyFrom(this);
		return result;
	}

	@Override
	public Object clone()
	{
		return duplicate();
	}
}
