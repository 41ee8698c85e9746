/*
 * Keeps an ordered list of TElTSLAnyType items in an ArrayList and owns them. clearItems, delete
 * and Destroy free each item they drop. The parameterless add appends a new empty item, while
 * add(value) stores the given instance and returns -1 for null without storing anything. assign
 * rebuilds the list from fresh copies of the source's items, so the two lists never share an item.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLAnyTypeList extends TElTSLNode 
{
	protected ArrayList FItems = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final int add()
	{
		// Appends a new empty TElTSLAnyType and returns add_2's result.
		return FItems.add_2(new TElTSLAnyType());
	}

	public final int add(TElTSLAnyType value)
	{
		int result;
		if (value != null)
		{
			result = FItems.add_2(value);
		}
		else
		{
			// A null value is rejected, and -1 tells the caller that nothing was stored.
			result = -1;
		}

		return result;
	}

	public void assign(TElTSLNode source)
	{
		int I;
		int stop;
		TElTSLAnyType A;
		if (!(source instanceof TElTSLAnyTypeList))
		{
			throw new EElTSLError(741381, "Invalid type cast");
		}

		super.assign (source);
		clearItems();
		// The count is read once, before the loop starts.
		for (I = 0, stop = ((TElTSLAnyTypeList)source).getCount(); I < stop; I++)
		{
			// Each item is copied into a new instance, so freeing either list later leaves the
			// other untouched.
			A = new TElTSLAnyType();
			A.assign(((TElTSLAnyTypeList)source).getItem(I));
			FItems.add_2(A);
		}
	}

	protected final void clearItems()
	{
		int I;
		int stop;
		for (I = 0, stop = FItems.getCount(); I < stop; I++)
		{
			((TElTSLAnyType)FItems.getItem(I)).Free()			;
			// The slot is nulled after its item is freed, and the whole list is then emptied, so
			// no freed item stays reachable through FItems.
			FItems.setItem(I, null);
		}

		FItems.clear()					;
	}

	public void clear()
	{
		super.clear();
		clearItems();
	}

	public TElTSLAnyTypeList()
	{
		super();
	}

	public TElTSLAnyTypeList(String defNamespace)
	{
		super(defNamespace);
	}

	public void Destroy()
	{
		// Items are freed first, while FItems still holds them, and only then is the list itself
		// released.
		clearItems();
		{
			Object[] stackTemp = {FItems};
			SBUtils.freeAndNil(stackTemp);
			FItems = (ArrayList) stackTemp[0];
		}

		super.Destroy();
	}

	public static TElTSLAnyTypeList create(Class<? extends TElTSLNode> Self, String defNamespace)
	{
		CreateProcVar procVar = new CreateProcVar();
		// bind the virtual class method of the given class and copy it into procVar
		new CreateProcVar(Self, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}).fpcDeepCopy(procVar);
		return procVar.invoke(defNamespace);
	}

	public static TElTSLAnyTypeList create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> Self, String defNamespace)
	{
		return new TElTSLAnyTypeList(defNamespace);
	}

	public final void delete(int index)
	{
		// Valid indexes run from 0 to getCount()-1; with 3 items, index 3 or -1 throws.
		if ((index < 0) ||(getCount() <= index))
		{
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);
		}

		((TElTSLAnyType)FItems.getItem(index)).Free()					;
		// The item is freed before its slot is removed, because the list owns it.
		FItems.removeAt(index);
	}

	public final int getCount()
	{
		return FItems.getCount();
	}

	public final TElTSLAnyType getItem(int index)
	{
		TElTSLAnyType result;
		// Uses the same bounds check as delete.
		if ((index < 0) ||(getCount() <= index))
		{
			throw new EElTSLError(741379, "Index out of bounds (%d).", index);
		}

		result = (TElTSLAnyType)FItems.getItem(index);
		return result;
	}

	public final void insert(int index, TElTSLAnyType value)
	{
		FItems.insert(index, value);
	}

	public boolean isEmpty()
	{
		// True when the list holds no items.
		return FItems.getCount() == 0;
	}

	public void loadFromXML(TElXMLDOMElement elem, short state)
	{
		throw new EElTSLError(741378, "Not implemented");
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		throw new EElTSLError(741378, "Not implemented");
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}

	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateProcVar(TMethod method)
		{
			super(method);
		}

		public final TElTSLAnyTypeList invoke(String defNamespace)
		{
			return (TElTSLAnyTypeList) invokeObjectFunc(new Object[] {defNamespace});
		}
	}

}
