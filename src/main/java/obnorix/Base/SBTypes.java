/*
 * Treats TElSet.fValue as a bit mask: includeElement sets the element's bits, excludeElement
 * clears them, and elementInSet is true only when all of them are set.
 */
package obnorix.Base;

public final class SBTypes
{

public final static int MaxArrSize = 805306367;

public final static boolean elementInSet(int element, TElSet set)
{
	TElSet _set = new TElSet();
	set.fpcDeepCopy(_set);
	return (_set.fValue & element) == element;
}
public final static void includeElement(TElSet set, int element)
{
	set.fValue = element | set.fValue;
}

public final static void excludeElement(TElSet set, int element)
{
	set.fValue = ~element & set.fValue;
}

} // SBTypes
