/*
 * Models a CardDAV filter element: a match mode (any-of or all-of) plus an ordered list of
 * prop-filter children that this filter owns. loadFromXML checks the element name, reads the test
 * attribute and builds one TElCardDavPropFilter per child element. It stops with false at the
 * first unexpected child or failed child load. saveToXML writes the mode and has each child fill a
 * new prop-filter element. Destroy frees every child still in the list.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElCardDavFilter extends TElWebDAVFilter {
	
	static
	
	
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Match mode, any-of unless set; loadFromXML leaves it unchanged when the test attribute is
	 * absent.
	 */
	protected TSBWebDAVFilterTest FTest; 
	protected ArrayList FPropFilters;
	public TElCardDavFilter()
	
	{
		// The null cast selects the parent-taking base constructor, so a filter built this way has
		// no parent.
		super(((TElWebDAVFilter)null));
		FTest = TSBWebDAVFilterTest.wdftAnyOf;
		FPropFilters = new ArrayList();
	}
	
	@Override
	public void Destroy()
	
	{
		int lastIndex;
		// The do-while runs only when the list is non-empty; with 3 items i takes 0, 1, 2, and
		// then the list itself is freed.
		lastIndex = FPropFilters.getCount() - 1;
		if (lastIndex >= 0)
		{ int i = -1;
			do 
			{
				i++;
				((TElCardDavPropFilter)(FPropFilters.getItem(i))).Free();
			}
			while (!(i >= lastIndex));
		}
		{ Object[] os = {FPropFilters}; SBUtils.freeAndNil(os); FPropFilters = (ArrayList) os[0];}
		super.Destroy();
	}
	
	@Override
	public boolean loadFromXML(TElXMLDOMElement aElement)
	
	{
		boolean Result;
		Result = true;
		if (SBDumper.Dumper != null)
		{ if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{ SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavFilter", "LoadFromXML", "Element: " + aElement.getInnerXML());}}
		// Only the local name of the root is checked here, not its namespace, unlike the children
		// below.
		if (SBStrUtils.stringEquals(aElement.getLocalName(), "filter"))
		{ TElXMLDOMAttr alAttr;
			alAttr = aElement.getAttributeNode("test");
			if (alAttr != null)
				if (SBStrUtils.stringEquals(alAttr.getValue(), "anyof"))
				{ FTest = TSBWebDAVFilterTest.wdftAnyOf;}
				else if (SBStrUtils.stringEquals(alAttr.getValue(), "allof"))
				{ FTest = TSBWebDAVFilterTest.wdftAllOf;}
				else
					return false;
			TElXMLDOMNode alNode;
			alNode = aElement.getFirstChild();
			// Non-element children such as whitespace text are skipped, but any element other than
			// a CardDAV prop-filter fails the whole load.
			while (alNode != null)
			{ if (alNode instanceof TElXMLDOMElement)
				{ if (SBStrUtils.stringEquals(alNode.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav"))
				{ if (SBStrUtils.stringEquals(alNode.getLocalName(), "prop-filter"))
					{ TElCardDavPropFilter alPropFilter;
						alPropFilter = new TElCardDavPropFilter(this);
						if (!alPropFilter.loadFromXML(((TElXMLDOMElement)(alNode))))
						{ { Object[] os = {alPropFilter}; SBUtils.freeAndNil(os); alPropFilter = (TElCardDavPropFilter) os[0];}
							// Filters parsed before this failure stay in the list, and the list is
							// not cleared at the start, so a repeated load appends to earlier
							// content.
							return false;
						}
						FPropFilters.add_2(alPropFilter);
					}
					else
						return false;}
				else
					return false;}
				alNode = alNode.getNextSibling();
			}
		}
		else
			return false;
		return Result;
	}
	
	@Override
	public void saveToXML(TElXMLDOMElement aElement)
	
	{
		// The test attribute is written only for ordinal 1 and is otherwise left out; a fresh
		// filter reading the output then keeps its any-of default.
		if (FTest.fpcOrdinal() == 1)
		{ aElement.setAttribute("test", "allof");}
		TElXMLDOMDocument Doc;
		Doc = aElement.getOwnerDocument();
		int lastIndex;
		lastIndex = FPropFilters.getCount() - 1;
		if (lastIndex >= 0)
		{ int i = -1;
			do 
			{
				i++;
				TElXMLDOMElement filterElement;
				filterElement = Doc.createElementNS("urn:ietf:params:xml:ns:carddav", "prop-filter");
				// The child element is attached before the prop filter fills it, so element order
				// matches list order.
				aElement.appendChild(filterElement);
				((TElCardDavPropFilter)(FPropFilters.getItem(i))).saveToXML(filterElement);
			}
			while (!(i >= lastIndex));
		}
		if (SBDumper.Dumper != null)
		{ if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{ SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElCardDavFilter", "SaveToXML", "Element: " + aElement.getInnerXML());}}
	}
	
	public final int addPropFilter(TElCardDavPropFilter aFilter)
	
	{
		return FPropFilters.add_2(aFilter);
	}
	
	/**
	 * Out-of-range indexes are ignored, and no Free is called here, so a removed filter is no
	 * longer released by Destroy.
	 */
	public final void removePropFilter(int index)
	
	{
		if (index >= 0 && FPropFilters.getCount() > index)
		{ FPropFilters.removeAt(index);}
	}
	
	public final TElCardDavPropFilter getPropFilter(int index)
	
	{
		// Returns null instead of failing for an index outside 0..count-1.
		return (index < 0 || FPropFilters.getCount() <= index) ? null : (TElCardDavPropFilter)(FPropFilters.getItem(index));
	}
	
	public final int getPropFilterCount()
	
	{
		return FPropFilters.getCount();
	}
	
	/**
	 * Child filter: test defaults to any-of, and the list starts empty.
	 */
	public TElCardDavFilter(TElWebDAVFilter aParentFilter)
	
	{
		super(aParentFilter);
		FTest = TSBWebDAVFilterTest.wdftAnyOf;
		FPropFilters = new ArrayList();
	}
	
	public static TElCardDavFilter create(Class<? extends TElWebDAVFilter> c, TElWebDAVFilter aParentFilter)
	
	{
		// Binds to the static create__fpcvirtualclassmethod__ declared on class c, so a subclass
		// passed as c can supply its own construction; the bound copy in proc is then invoked with
		// the parent.
		CreateFactory proc = new CreateFactory();
		new CreateFactory(c, "create__fpcvirtualclassmethod__", new Class [] {Class.class, TElWebDAVFilter.class}).fpcDeepCopy(proc);
		return proc.invoke(aParentFilter);
	}
	
	public static TElCardDavFilter create__fpcvirtualclassmethod__(Class<? extends TElWebDAVFilter> c, TElWebDAVFilter aParentFilter)
	
	{
		return new TElCardDavFilter(aParentFilter);
	}
	
	public static void fpc_init_typed_consts_helper()
	
	{
		
	}
	
	public TSBWebDAVFilterTest getTest()
	
	{
		return FTest;
	}
	
	public void setTest(TSBWebDAVFilterTest Value)
	
	{
		FTest = Value;
	}

	private static final class CreateFactory extends FpcBaseProcVarType {
		public CreateFactory() {
			super();
		}

		public CreateFactory(Object target, String name, java.lang.Class[] paramTypes) {
			super(target, name, paramTypes);
		}

		public CreateFactory(TMethod aProcVar) {
			super(aProcVar);
		}

		public final TElCardDavFilter invoke(TElWebDAVFilter aParentFilter) {
			return (TElCardDavFilter) invokeObjectFunc(
					new Object[]{aParentFilter});
		}
	}
}
