/*
 * Holds an ordered, owning list of TElXMLObject instances. Null objects are ignored by add and
 * insert. delete, clear and Destroy free the objects they drop, and index access is bounds-checked
 * against the current count.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLSecurityError;

public class TElXMLObjectList extends TObject 
{
	protected ArrayList FObjects = new ArrayList();

	/**
	 * Returns the new index, or -1 when xmlObject is null and nothing is added.
	 */
	public final int add(TElXMLObject xmlObject)
	{
		int result;
		if (xmlObject != null)
			result = FObjects.add_2(xmlObject);
		else
			result = -1;
		return result;
	}

	public final void clear()
	{
		int i, stop__0;
		i = 0;
		stop__0 = FObjects.getCount() - 1;
		if (stop__0 >= i)
		do
		{
			((TElXMLObject)FObjects.getItem(i)).Free();
			FObjects.setItem(i, null);
			i++;
		} while (!(stop__0 < i));
		FObjects.clear();
	}

	public final void delete(int index)
	{
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLSecurityError(724995, "Index out of bounds (%d).", index);
		((TElXMLObject)FObjects.getItem(index)).Free();
		FObjects.removeAt(index);
	}

	@Override
	public void Destroy()
	{
		clear();
		Object[] objectsHolder = {FObjects};
		SBUtils.freeAndNil(objectsHolder);
		FObjects = (ArrayList)objectsHolder[0];
		super.Destroy();
	}

	public final int getCount()
	{
		return FObjects.getCount();
	}

	public final TElXMLObject getObject(int index)
	{
		TElXMLObject result;
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLSecurityError(724995, "Index out of bounds (%d).", index);
		result = (TElXMLObject)FObjects.getItem(index);
		return result;
	}

	public final void insert(int index, TElXMLObject xmlObject)
	{
		// Null is ignored silently, and index is passed to the list unchecked.
		if (xmlObject != null)
			FObjects.insert(index, xmlObject);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
};
