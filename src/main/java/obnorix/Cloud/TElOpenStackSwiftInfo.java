/*
 * Ordered name/value metadata pairs kept in two parallel string lists. Every add, remove and clear
 * changes both lists, so entry i in one always matches entry i in the other.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElOpenStackSwiftInfo extends TSBBaseObject 
{



protected TElStringList FNames = new TElStringList();

protected TElStringList FValues = new TElStringList();

protected final String getNames(int index)
{
	return FNames.getString(index);
}

protected final String getValues(int index)
{
	return FValues.getString(index);
}

public final int getCount()
{
	return FNames.getCount();
}

public final void clear()
{
	FNames.clear();
	FValues.clear();
}

/**
 * Clears first, so a null source leaves this list empty. Pairs are copied in order.
 */
public final void assign(/*const */TElOpenStackSwiftInfo info)
{
	int i;
	
	clear();
	
	if (info == null) return;
	
	for (i = 0; i <= info.getCount() - 1; i++)
	{
		FNames.add(info.getNames(i));
		FValues.add(info.getValues(i));
	}
}

public final void remove(int index)
{
	FNames.removeAt(index);
	FValues.removeAt(index);
}

/**
 * Returns the new entry's index in the names list. A duplicate name is appended, not merged.
 */
public final int add(/*const */String name, /*const */String value)
{
	int result;
	
	result = FNames.add(name);
	FValues.add(value);
	
	return result;
}

/**
 * Scans in insertion order and returns the first match, so for pairs (a,1), (b,2), (a,3) the name
 * "a" gives "1". An unknown name returns EmptyString.
 */
public final String valueByName(/*const */String name)
{
	String result;
	int i;

	result = SBStrUtils.EmptyString;
	
	for (i = 0; i <= FNames.getCount() - 1; i++)
	  if (SBStrUtils.stringEquals(FNames.getString(i), name, true))
	  {
		 result = FValues.getString(i);
		 return result;
	  }
	
	return result;
}

public final String getNameAt(int index)
{
	return getNames(index);
}

public final String getValueAt(int index)
{
	return getValues(index);
}

@Override
public void Destroy()
{
	Object[] os = {FNames};
	SBUtils.freeAndNil(os);
	FNames = (TElStringList) os[0];
	Object[] os1 = {FValues};
	SBUtils.freeAndNil(os1);
	FValues = (TElStringList) os1[0];
	super.Destroy();
}

}
