/*
 * Keeps an ordered list of digital identity lists, the ServiceDigitalIdentity children of a TSL
 * node, and moves them to and from XML. loadFromXML appends one list for each matching child
 * element. saveToXML appends every held list, in order, under the element built by the base class,
 * after giving each list this node's TSL version. clearServiceDigitalIdentities, delete and
 * Destroy call Free on the items they drop, and assign deep-copies the source's items rather than
 * sharing them. Indexed access throws EElTSLError outside 0..getCount()-1.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLServiceDigitalIdentityList extends TElTSLNode
{
	/**
	 * Items are held in order; clear, delete and Destroy free the items they drop.
	 */
	protected ArrayList FIdLists = new ArrayList();
	/**
	 * Appends a fresh, empty identity list and returns the index reported by add_2; the new item
	 * keeps its default element name.
	 */
	public final int add()
	{
		int result = 0;
		result = FIdLists.add_2(new TElTSLDigitalIdentityList());
		return result;
	}

	/**
	 * The element name is set to ServiceDigitalIdentity, the name loadFromXML matches, before the
	 * item is added; a null argument adds nothing and returns -1.
	 */
	public final int add(TElTSLDigitalIdentityList aIdList)
	{
		int result = 0;
		if (aIdList != null)
		{
			aIdList.FXMLName = "ServiceDigitalIdentity";
			result = FIdLists.add_2(aIdList);
		}
		else
			result = -1;
		return result;
	}

	@Override
	public void assign(TElTSLNode source)
	{
		// The type is checked before anything changes, so a wrong source leaves this node as it
		// was.
		if (!(source instanceof TElTSLServiceDigitalIdentityList))
			throw new EElTSLError(741381, "Invalid type cast");

		super.assign(source);
		// Current items are freed first; each source item is then copied into a new list, so the
		// two nodes never share item objects.
		clearServiceDigitalIdentities();
		TElTSLServiceDigitalIdentityList aSource = (TElTSLServiceDigitalIdentityList)source;
		int count = aSource.getCount();
		for (int i = 0; i < count; i++)
		{
			TElTSLDigitalIdentityList aIdList = null;
			aIdList = new TElTSLDigitalIdentityList();
			aIdList.assign(aSource.getServiceDigitalIdentity(i));
			FIdLists.add_2(aIdList);
		}
	}

	protected final void clearServiceDigitalIdentities()
	{
		// Each slot is nulled after Free and before the clear, so no freed item stays reachable
		// through FIdLists.
		int count = FIdLists.getCount();
		for (int i = 0; i < count; i++)
		{
			((TElTSLDigitalIdentityList)(FIdLists.getItem(i))).Free();
			FIdLists.setItem(i, null);
		}
		FIdLists.clear();
	}

	@Override
	public void clear()
	{
		// Base state is reset before the held items are freed.
		super.clear();
		clearServiceDigitalIdentities();
	}

	public TElTSLServiceDigitalIdentityList(String name)
	{
		super(name);
	}

	public TElTSLServiceDigitalIdentityList()
	{
		super("ServiceDigitalIdentities");
	}

	@Override
	public void Destroy()
	{
		// Items are freed before their container; the one-slot array is read back so the field
		// takes what freeAndNil left there.
		clearServiceDigitalIdentities();
		java.lang.Object[] os = {FIdLists};
		SBUtils.freeAndNil(os);
		FIdLists = (ArrayList)os[0];
		super.Destroy();
	}

	public final void delete(int Index)
	{
		// Valid indexes run from 0 to getCount()-1; with 3 items, delete(3) throws and delete(2)
		// frees and removes the last one.
		if ((Index < 0) || (getCount() <= Index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", Index);

		((TElTSLDigitalIdentityList)(FIdLists.getItem(Index))).Free();
		FIdLists.removeAt(Index);
	}

	public final int getCount()
	{
		int result = 0;
		result =  FIdLists.getCount();
		return result;
	}

	public final TElTSLDigitalIdentityList getServiceDigitalIdentity(int Index)
	{
		TElTSLDigitalIdentityList result = null;
		if ((Index < 0) || (getCount() <= Index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", Index);

		// Returns the stored object itself, which stays owned by this list.
		result = (TElTSLDigitalIdentityList)FIdLists.getItem(Index);
		return result;
	}

	public final void insert(int Index, TElTSLDigitalIdentityList aIdList)
	{
		// Index goes straight to the underlying list; the item's element name is left as it is.
		FIdLists.insert(Index, aIdList);
	}

	@Override
	public boolean isEmpty()
	{
		boolean result = false;
		// Only the item count decides emptiness; base-class state is not consulted.
		result = FIdLists.getCount() == 0;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement e, short TSLVersion)
	{
		// Existing items are not cleared, so loading appends to them; children are scanned in
		// document order, and other elements and non-element nodes are skipped.
		super.loadFromXML(e, TSLVersion);
		TElXMLDOMNode ee = e.getFirstChild();
		while ((ee != null))
		{
			// node type 1 is an element node
			if ((ee.getNodeType() == 1)
					&& (system.fpc_unicodestr_compare_equal(ee.getLocalName(), "ServiceDigitalIdentity") == 0))
			{
				TElTSLDigitalIdentityList aIdList = null;
				aIdList = new TElTSLDigitalIdentityList();
				try
				{
					// If a child fails to load, its half-built list is freed and the error
					// rethrown; items loaded earlier stay in the list.
					aIdList.loadFromXML((TElXMLDOMElement)ee, TSLVersion);
					FIdLists.add_2(aIdList);
				}
				catch (java.lang.Throwable e1)
				{
					java.lang.Object[] os = {aIdList};
					SBUtils.freeAndNil(os);
					throw e1;
				}
			}
			ee = ee.getNextSibling();
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDoc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result = null;

		result = super.saveToXML(aDoc, Formatter);
		int count = FIdLists.getCount();
		for (int i = 0; i < count; i++)
		{
			TElTSLDigitalIdentityList ad = null;
			ad = (TElTSLDigitalIdentityList)(FIdLists.getItem(i));
			// Each item takes this node's version so it saves under the same TSL version, and
			// items are appended in list order.
			ad.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, ad, aDoc);
		}
		return result;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}



	/**
	 * objectType is not used; an instance of this class named aName is always built.
	 */
	public static TElTSLServiceDigitalIdentityList create__fpcvirtualclassmethod__(java.lang.Class<? extends TElTSLNode> objectType, String aName)
	{
		return new TElTSLServiceDigitalIdentityList(aName);
	}

	// Resolves the virtual constructor of the given class by name and invokes it
	public static TElTSLServiceDigitalIdentityList create(java.lang.Class<? extends TElTSLNode> clazz, String Name)
	{
		TElTSLServiceDigitalIdentityList._CreateRef cRefInstance = new _CreateRef();
		TElTSLServiceDigitalIdentityList._CreateRef createMethod = new _CreateRef(clazz, "create__fpcvirtualclassmethod__",
				new java.lang.Class[]{java.lang.Class.class, String.class});
		createMethod.fpcDeepCopy(cRefInstance);
		return cRefInstance.invoke(Name);
	}


	/**
	 * Method-reference wrapper used by create; invoke passes one String and casts the result.
	 */
	private static final class _CreateRef extends FpcBaseProcVarType
	{
		public _CreateRef()
		{
			super();
		}

		public _CreateRef(java.lang.Object instance, java.lang.String methodName, java.lang.Class[] argsClasses)
		{
			super(instance, methodName, argsClasses);
		}

		public _CreateRef(TMethod method)
		{
			super(method);
		}

		public final TElTSLServiceDigitalIdentityList invoke(String p1)
		{
			return (TElTSLServiceDigitalIdentityList)super.invokeObjectFunc(new java.lang.Object[]{p1});
		}
	};
};
