/*
 * Keeps an ordered list of service history instances, the ServiceHistoryInstance children of a TSL
 * node, and moves them to and from XML. loadFromXML appends one instance for each matching child
 * element. saveToXML writes every instance, in order, under the element built by the base class,
 * after giving each instance this node's TSL version. clearInstances, delete and Destroy call Free
 * on the instances they drop, and assign copies each source instance into a new one. Indexed
 * access throws EElTSLError for indexes outside 0..getCount()-1.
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

public class TElTSLServiceHistory extends TElTSLNode
{
	/**
	 * Instances are kept in order; clear, delete and Destroy free the instances they drop.
	 */
	protected ArrayList FInstances = new ArrayList();
	/**
	 * Appends a new, empty instance and returns the index reported by add_2; its element name is
	 * left at its default.
	 */
	public final int add()
	{
		int result = 0;
		result = FInstances.add_2(new TElTSLServiceHistoryInstance());
		return result;
	}

	/**
	 * Before adding, the element name is set to ServiceHistoryInstance, the name loadFromXML
	 * matches; null adds nothing and returns -1.
	 */
	public final int add(TElTSLServiceHistoryInstance aHistInstance)
	{
		int result = 0;
		if (aHistInstance != null)
		{
			aHistInstance.FXMLName = "ServiceHistoryInstance";
			result = FInstances.add_2(aHistInstance);
		}
		else
			result = -1;
		return result;
	}

	@Override
	public void assign(TElTSLNode source)
	{
		// The source type is checked before any change, so a mismatch leaves this node intact.
		if (!(source instanceof TElTSLServiceHistory))
			throw new EElTSLError(741381, "Invalid type cast");

		super.assign(source);
		// Current instances are freed first; each source instance is then copied into a fresh one,
		// so no instance is shared between nodes.
		clearInstances();
		TElTSLServiceHistory aSource = (TElTSLServiceHistory)source;
		int count = aSource.getCount();
		for (int i = 0; i < count; i++)
		{
			TElTSLServiceHistoryInstance aHistInstance = null;
			aHistInstance = new TElTSLServiceHistoryInstance();
			aHistInstance.assign(aSource.getServiceHistoryInstance(i));
			FInstances.add_2(aHistInstance);
		}
	}

	protected final void clearInstances()
	{
		// Every slot is nulled after Free and before the clear, leaving no freed instance
		// reachable through FInstances.
		int count = FInstances.getCount();
		for (int i = 0; i < count; i++)
		{
			((TElTSLServiceHistoryInstance)(FInstances.getItem(i))).Free();
			FInstances.setItem(i, null);
		}
		FInstances.clear();
	}

	@Override
	public void clear()
	{
		// Base state is reset before the instances are freed.
		super.clear();
		clearInstances();
	}

	public TElTSLServiceHistory(String name)
	{
		super(name);
	}

	public TElTSLServiceHistory()
	{
		super("ServiceHistory");
	}

	@Override
	public void Destroy()
	{
		// Instances are freed before their container; the array slot is read back so the field
		// holds what freeAndNil left.
		clearInstances();
		java.lang.Object[] os = {FInstances};
		SBUtils.freeAndNil(os);
		FInstances = (ArrayList)os[0];
		super.Destroy();
	}

	public final void delete(int Index)
	{
		// Indexes 0 to getCount()-1 are valid; with 2 instances, delete(2) throws and delete(0)
		// frees the first and shifts the other down.
		if ((Index < 0) || (getCount() <= Index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", Index);

		((TElTSLServiceHistoryInstance)(FInstances.getItem(Index))).Free();
		FInstances.removeAt(Index);
	}

	public final int getCount()
	{
		int result = 0;
		result = FInstances.getCount();
		return result;
	}

	public final TElTSLServiceHistoryInstance getServiceHistoryInstance(int Index)
	{
		TElTSLServiceHistoryInstance result = null;
		if ((Index < 0) || (getCount() <= Index))
			throw new EElTSLError(741379, "Index out of bounds (%d).", Index);

		// The stored instance itself is returned and remains owned by this list.
		result = (TElTSLServiceHistoryInstance)(FInstances.getItem(Index));
		return result;
	}

	public final void insert(int Index, TElTSLServiceHistoryInstance aHistoryInstance)
	{
		// The element name is set before insertion so the instance saves under the name
		// loadFromXML matches.
		aHistoryInstance.FXMLName = "ServiceHistoryInstance";
		FInstances.insert(Index, aHistoryInstance);
	}

	@Override
	public boolean isEmpty()
	{
		boolean result = false;
		// Emptiness depends only on the instance count.
		result = FInstances.getCount() == 0;
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement e, short TSLVersion)
	{
		// Loading appends to the current instances rather than replacing them; child nodes are
		// scanned in document order.
		super.loadFromXML(e, TSLVersion);
		TElXMLDOMNode ee = e.getFirstChild();
		while ((ee != null))
		{
			// node type 1 is an element node
			if ((ee.getNodeType() == 1))
			{
				// Elements with any other local name are skipped.
				if (system.fpc_unicodestr_compare_equal(ee.getLocalName(), "ServiceHistoryInstance") == 0)
				{
					TElTSLServiceHistoryInstance anInstance = null;
					anInstance = new TElTSLServiceHistoryInstance();
					try
					{
						// On failure the partly loaded instance is freed and the error rethrown;
						// instances already loaded remain.
						anInstance.loadFromXML((TElXMLDOMElement)ee, TSLVersion);
						FInstances.add_2(anInstance);
					}
					catch (java.lang.Throwable e1)
					{
						java.lang.Object[] os = {anInstance};
						SBUtils.freeAndNil(os);
						throw e1;
					}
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
		int count = FInstances.getCount();
		for (int i = 0; i < count; i++)
		{
			TElTSLServiceHistoryInstance ad = null;
			ad = (TElTSLServiceHistoryInstance)(FInstances.getItem(i));
			// Each instance takes this node's version before it is appended, and instances are
			// appended in list order.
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
	public static TElTSLServiceHistory create__fpcvirtualclassmethod__(java.lang.Class<? extends TElTSLNode> objectType, String aName)
	{
		return new TElTSLServiceHistory(aName);
	}

	// Resolves the virtual constructor of the given class by name and invokes it
	public static TElTSLServiceHistory create(java.lang.Class<? extends TElTSLNode> clazz, String Name)
	{
		TElTSLServiceHistory._CreateRef cRefInstance = new _CreateRef();
		TElTSLServiceHistory._CreateRef createMethod = new _CreateRef(clazz, "create__fpcvirtualclassmethod__",
				new java.lang.Class[]{java.lang.Class.class, String.class});
		createMethod.fpcDeepCopy(cRefInstance);
		return cRefInstance.invoke(Name);
	}


	/**
	 * Method-reference wrapper used by create; invoke passes one String and casts the result to
	 * this class.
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

		public final TElTSLServiceHistory invoke(String p1)
		{
			return (TElTSLServiceHistory)super.invokeObjectFunc(new java.lang.Object[]{p1});
		}
	};
};
