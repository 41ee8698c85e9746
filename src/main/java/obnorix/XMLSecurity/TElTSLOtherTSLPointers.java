/*
 * Collection node for OtherTSLPointer entries, kept in an ArrayList that it owns along with every
 * entry. add forces each entry's XML name to OtherTSLPointer, and delete, clear and Destroy free
 * entries. Load walks the direct children and builds an entry from each element named
 * OtherTSLPointer, freeing an entry whose own load throws. Save gives each entry this node's
 * version and appends the entries in list order. assign deep-copies the source by building new
 * entries.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

@SuppressWarnings("unchecked")
public class TElTSLOtherTSLPointers extends obnorix.XMLSecurity.TElTSLNode 
{
	static { fpc_init_typed_consts_helper();
	 }


/**
 * Holds TElTSLOtherTSLPointer objects owned by this collection; clearPointers and delete free
 * them.
 */
protected ArrayList FPointers;
public final int add()
{
	int result = 0;
	result = add(new TElTSLOtherTSLPointer());
	return result;
}
/**
 * Returns the list index from add_2, or -1 for a null pointer. The XML name is overwritten so the
 * entry saves as OtherTSLPointer whatever name it was built with.
 */
public final int add(TElTSLOtherTSLPointer pointer)
{
	int result = 0;
	if (pointer != null) 
	{
		pointer.FXMLName = "OtherTSLPointer";
		result = FPointers.add_2(pointer);
	}
	else 
		result = -1;
	return result;
}
public void assign(TElTSLNode node)
{
	if (!(node instanceof obnorix.XMLSecurity.TElTSLOtherTSLPointers))
		throw new EElTSLError(741381, "Invalid type cast");
	super.assign(node);
	// Existing entries are freed first, then fresh pointers are filled through their own assign,
	// so the two collections share no entries.
	clearPointers();
	int t = ((TElTSLOtherTSLPointers)node).getCount();
	if (t > 0) 
		for (int i = 0; i < t; i++) 
		{
			TElTSLOtherTSLPointer ptt = new TElTSLOtherTSLPointer();
			ptt.assign(((TElTSLOtherTSLPointers)node).getOtherTSLPointer(i));
			// Uses the list's add directly, so each copy keeps the XML name its assign copied from
			// the source entry.
			FPointers.add(ptt);
		}
}
protected final void clearPointers()
{
	int t = FPointers.getCount();
	if (t > 0) 
	{
		for (int i = 0; i < t; i++) 
		{
			((TElTSLOtherTSLPointer)FPointers.getItem(i)).Free();
			// Each slot is nulled after its entry is freed, before the list itself is emptied.
			FPointers.setItem(i, null);
		}
	}
	FPointers.clear();
}
public void clear()
{
	super.clear();
	clearPointers();
}
public TElTSLOtherTSLPointers()
{
	super("PointersToOtherTSL");
	FPointers = new ArrayList();
}
public TElTSLOtherTSLPointers(String name)
{
	super(name);
	FPointers = new ArrayList();
}
public void Destroy()
{
	clearPointers();
	Object[] ref = { FPointers };
	SBUtils.freeAndNil(ref);
	FPointers = (ArrayList) ref[0];
	super.Destroy();
}
public final void delete(int index)
{
	// Valid indices run from 0 to getCount()-1; with 3 entries, delete(3) throws.
	if ((index < 0) || (getCount() <= index)) 
		throw new EElTSLError(741379, "Index out of bounds (%d).", index);
	((TElTSLOtherTSLPointer)FPointers.getItem(index)).Free();
	FPointers.removeAt(index);
}
public final int getCount()
{
	return FPointers.getCount();
}
public final TElTSLOtherTSLPointer getOtherTSLPointer(int index)
{
	TElTSLOtherTSLPointer result = null;
	if ((index < 0) || (getCount() <= index)) 
		throw new EElTSLError(741379, "Index out of bounds (%d).", index);
	result = ((TElTSLOtherTSLPointer)FPointers.getItem(index));
	return result;
}
public final void insert(int index, TElTSLOtherTSLPointer pointer)
{
	// Passes the pointer and index straight to the list, without the name rewrite or null handling
	// that add does.
	FPointers.insert(index, pointer);
}
public boolean isEmpty()
{
	boolean result = false;
	result = FPointers.getCount() == 0;
	return result;
}
public void  loadFromXML(obnorix.XML.TElXMLDOMElement element, short version)
{
	TElTSLOtherTSLPointer ptt = null;
	super.loadFromXML(element, version);
	// Only direct children are visited; non-element nodes and elements with other local names are
	// skipped.
	TElXMLDOMNode n = element.getFirstChild();
	while (n != null) 
	{
		// node type 1 is an element node
		if ((n.getNodeType() == 1) && (system.fpc_unicodestr_compare_equal(n.getLocalName(), "OtherTSLPointer") == 0)) 
		{
			ptt = new TElTSLOtherTSLPointer();
			try 
			{
				// If this load throws, the new pointer is not yet in the list, so it is freed here
				// and the error is rethrown. Entries loaded earlier stay in the list.
				ptt.loadFromXML((TElXMLDOMElement)n, version);
				FPointers.add(ptt);
			}
			catch (Throwable e)
			{
				Object[] ref = { ptt };
				SBUtils.freeAndNil(ref);
				ptt = (TElTSLOtherTSLPointer) ref[0];
				throw e;
			}
		}
		n = n.getNextSibling();
	}
}
public TElXMLDOMElement  saveToXML(obnorix.XML.TElXMLDOMDocument document, obnorix.XML.TElXMLCustomFormatter formatter)
{
	int t = 0;
	TElXMLDOMElement result = super.saveToXML(document, formatter);
	// t is the last index, so an empty list gives -1 and skips the loop.
	t = FPointers.getCount() - 1;
	if (t >= 0) 
		for (int i = 0; i <= t; i++) 
		{
			((TElTSLNode)FPointers.getItem(i)).FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, (TElXMLCustomElement)FPointers.getItem(i), document);
		}
	return result;
}
public static TElTSLOtherTSLPointers create(Class<? extends TElTSLNode> cls, String name)
{
	class ClassMethodProcVar extends FpcBaseProcVarType
	{
		public ClassMethodProcVar() {}
		public ClassMethodProcVar(Object self, String methodName, Class<?>[] methodParams)
		{
			super(self,  methodName,  methodParams);
		}
		public ClassMethodProcVar(TMethod m) {
			super(m);
		}
		public final TElTSLOtherTSLPointers invoke(String name) {
			return (TElTSLOtherTSLPointers)invokeObjectFunc(new Object[] { name });
		}
	};
	ClassMethodProcVar procVar =
		new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, String.class });
	return procVar.invoke(name);
}
/**
 * Ignores cls and builds a collection with the given XML name; create dispatches here.
 */
public static TElTSLOtherTSLPointers create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> cls, String name)
{
	return new TElTSLOtherTSLPointers(name);
}
public static void fpc_init_typed_consts_helper()
{
}
}
