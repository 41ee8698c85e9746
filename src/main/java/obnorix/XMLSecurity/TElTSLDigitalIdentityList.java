/*
 * Keeps an ordered list of digital identity nodes that it owns, and reads and writes them as
 * DigitalId children of one XML element. Items held by the list are freed by clear, assign and
 * Destroy through clearDigitalIdentities, and by delete one at a time, so callers must not free an
 * item after handing it over. isMatch and isIssued ask each identity in turn and stop at the first
 * that answers true.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLDigitalIdentityList extends TElTSLNode
{
	/**
	 * Holds TElTSLDigitalIdentity objects owned by this list.
	 */
	protected ArrayList FIdentities;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void assign(TElTSLNode source)
	{
		int I;
		TElTSLDigitalIdentityList src;
		if (source instanceof TElTSLDigitalIdentityList)
		{
		  src = (TElTSLDigitalIdentityList) (source);
		}
		else
		{
			throw new EElTSLError(741381, "Invalid type cast");
		}
		super.assign((TElTSLNode) (src));
		// Existing items are freed first, then each source item is copied into a new identity, so
		// the two lists hold no item in common.
		clearDigitalIdentities();
		for (I = 0; I <= src.getCount() - 1; I++)
		{
			TElTSLDigitalIdentity src_ = new TElTSLDigitalIdentity();
			src_.assign(src.getDigitalIdentity(I));
			FIdentities.add_2( src_);
		}
	}

	protected final void clearDigitalIdentities()
	{
		int I;
		// Each item is freed and its slot nulled before the list itself is emptied.
		for (I = 0; I <= FIdentities.getCount() - 1; I++)
		{
			((TElTSLDigitalIdentity) FIdentities.getItem(I)).Free();
			FIdentities.setItem(I, null);
		}
		FIdentities.clear();
	}

	@Override
	public void clear()
	{
		super.clear();
		clearDigitalIdentities();
	}

	public TElTSLDigitalIdentityList()
	{
		this("ServiceDigitalIdentity");
	}

	public TElTSLDigitalIdentityList(String XMLName)
	{
		super(XMLName);
		FIdentities = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		clearDigitalIdentities();
		Object[] aObjInArray = new Object[]{FIdentities};
		SBUtils.freeAndNil(aObjInArray);

		FIdentities = (ArrayList) aObjInArray[0];
		super.Destroy();
	}

	public final int getCount()
	{
		int Result;
		Result = FIdentities.getCount();
		return Result;
	}

	public final TElTSLDigitalIdentity getDigitalIdentity(int Index)
	{
		TElTSLDigitalIdentity Result;
		// Valid indices run from 0 to getCount() - 1; for example, with 3 items, index 3 or -1
		// throws.
		if (Index < 0 || getCount() <= Index)
		{
			throw new EElTSLError(741379, "Index out of bounds (%d).", Index);
		}
		Result = (TElTSLDigitalIdentity) FIdentities.getItem(Index);
		return Result;
	}

	@Override
	public boolean isEmpty()
	{
		boolean Result;
		// Only the item count matters; a list holding only empty identities is still not empty.
		Result = FIdentities.getCount() == 0;
		return Result;
	}

	public final boolean isMatch(TElX509Certificate Certificate)
	{
		boolean Result;
		int I;
		Result = false;
		for (I = 0; I <= FIdentities.getCount() - 1; I++)
		{
			if (((TElTSLDigitalIdentity) FIdentities.getItem(I)).isMatch(Certificate))
			{
				Result = true;
				return Result;
			}
		}
		return Result;
	}

	public final boolean isIssued(TElX509Certificate Certificate)
	{
		boolean Result;
		int I;
		Result = false;
		for (I = 0; I <= FIdentities.getCount() - 1; I++)
		{
			if (((TElTSLDigitalIdentity) FIdentities.getItem(I)).isIssued(Certificate))
			{
				Result = true;
				return Result;
			}
		}
		return Result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Node, short Version)
	{
		TElXMLDOMNode subNode;
		TElTSLDigitalIdentity identity;
		super.loadFromXML(Node, Version);
		// Only element children whose local name is DigitalId become identities, whatever their
		// namespace; other children are skipped, and new items are appended after any already
		// present.
		subNode = Node.getFirstChild();
		while (!(subNode == null))
		{
			if (subNode.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(subNode.getLocalName(), "DigitalId") == 0)
			{
				identity = new TElTSLDigitalIdentity();
				try
				{
					identity.loadFromXML((TElXMLDOMElement) (subNode), Version);
					FIdentities.add_2(identity);
				}
				catch (Throwable e)
				{
					// A failed load frees the partial identity before the exception is rethrown;
					// identities loaded before it stay in the list.
					Object[] aObjInArray = new Object[]{identity};
					SBUtils.freeAndNil(aObjInArray);

					identity = (TElTSLDigitalIdentity) aObjInArray[0];
					throw e;
				}
			}
			subNode = subNode.getNextSibling();
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement Result;
		int I;
		Result = super.saveToXML(doc, Formatter);
		for (I = 0; I <= FIdentities.getCount() - 1; I++)
		{
			TElTSLNode idti = (TElTSLDigitalIdentity) (FIdentities.getItem(I));
			// Each item takes the list's version before saving, so all children use the same
			// namespace.
			idti.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Result, idti, doc);
		}
		return Result;
	}


	public final void insert(int Index, TElTSLDigitalIdentity Item)
	{
		// Unlike add(value), this leaves the item's XML name unchanged; the list takes ownership
		// of Item.
		FIdentities.insert(Index, Item);
	}

	public final int add()
	{
		int Result;
		// Returns the index of a new empty identity that the list owns.
		Result = FIdentities.add_2(new TElTSLDigitalIdentity());
		return Result;
	}

	public final void delete(int Index)
	{
		if (Index < 0 || getCount() <= Index)
		{
			throw new EElTSLError(741379, "Index out of bounds (%d).", Index);
		}
		((TElTSLDigitalIdentity) FIdentities.getItem(Index)).Free();
		FIdentities.removeAt(Index);
	}


	public final int add(TElTSLDigitalIdentity value)
	{
		int Result ;
		Result = -1;
		if (value != null)
		{
			// The XML name is forced to DigitalId so the item is saved and reloaded under that
			// name; null is rejected with -1.
			value.FXMLName = "DigitalId";
			Result = FIdentities.add_2(value);
		}
		return Result;
	}
	
	private static final class DigitalIdentityListCreator extends FpcBaseProcVarType
	{
		 public DigitalIdentityListCreator()
		 {
		 }

		 public DigitalIdentityListCreator(Object aDataObject, String aMethod, Class[] aParameterTypes)
		 {
			super(aDataObject, aMethod, aParameterTypes);
		 }

		 public DigitalIdentityListCreator(TMethod aData)
		 {
			super(aData);
		 }

		 public final TElTSLDigitalIdentityList invoke(String aXMLName)
		 {
			return (TElTSLDigitalIdentityList) invokeObjectFunc(new Object[]{aXMLName});
		 }
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLDigitalIdentityList create(Class<? extends TElTSLNode> aClass, String aXMLName)
	{
		DigitalIdentityListCreator creator;
		
		creator = (new DigitalIdentityListCreator());

		(new DigitalIdentityListCreator(aClass, "create__fpcvirtualclassmethod__", new Class[]{
		  Class.class, String.class})).fpcDeepCopy(creator);
	
		// The result is cast to TElTSLDigitalIdentityList, so the method found on aClass must
		// return that type.
		return creator.invoke(aXMLName);
	}

	public static TElTSLDigitalIdentityList create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> aClass, String aXMLName)
	{
		// aClass is not used; this version always builds a TElTSLDigitalIdentityList with the
		// given name.
		return new TElTSLDigitalIdentityList(aXMLName);
	}

    public static void fpc_init_typed_consts_helper()
    {

    };

}
