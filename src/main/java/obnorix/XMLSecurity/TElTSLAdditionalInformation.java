/*
 * Models a trusted-list node that holds two ordered lists: multilingual textual entries and
 * arbitrary XML "other information" entries. loadFromXML appends children to the lists by local
 * name, and saveToXML writes them back under the parent element. The two lookup methods scan the
 * other-information XML for a specific child element. assign, clear and Destroy keep both lists in
 * step with the base node state.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLAdditionalInformation extends TElTSLNode
{
	protected TElTSLMultiLangStringList FTextualInformation;
	protected TElTSLAnyTypeList FOtherInformation;
	
	public TElTSLAdditionalInformation(String FXMLName)
	{
		super(FXMLName);
		FTextualInformation = new TElTSLMultiLangStringList();
		FOtherInformation = new TElTSLAnyTypeList();
	}
	
	public TElTSLAdditionalInformation() { this("AdditionalInformation"); }
	
	/**
	 * The type check runs before any state is touched, so a mismatched source raises EElTSLError
	 * and leaves this node unchanged. Both lists are then replaced through their own assign
	 * methods.
	 */
	public void assign(TElTSLNode Source)
	{
		if (!(Source instanceof TElTSLAdditionalInformation))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(Source);
		FTextualInformation.assign(((TElTSLAdditionalInformation) Source).FTextualInformation);
		FOtherInformation.assign(((TElTSLAdditionalInformation) Source).FOtherInformation);
	}
	
	public void clear()
	{
		super.clear();
		FTextualInformation.clear();
		FOtherInformation.clear();
	}
	
	/**
	 * freeAndNil works on a holder array, and the write-back leaves each field null. Any later
	 * call on this object that touches the lists will therefore fail.
	 */
	public void Destroy()
	{
		{ Object[] __o = { FTextualInformation }; SBUtils.freeAndNil(__o); FTextualInformation = (TElTSLMultiLangStringList) __o[0]; }
		{ Object[] __o = { FOtherInformation }; SBUtils.freeAndNil(__o); FOtherInformation = (TElTSLAnyTypeList) __o[0]; }
		super.Destroy();
	}
	
	/**
	 * Returns the text of the first element child named SchemeTerritory whose namespace is the TSL
	 * namespace for this node's FTSLVersion. It checks only the direct children of each item's XML
	 * value, visiting items in list order. With 3 items, i_high is 2 and the do-while runs for i =
	 * 0, 1, 2. With an empty list, i_high is -1, the loop is skipped, and "" is returned.
	 */
	public final String getSchemeTerritory()
	{
		int i = 0;
		TElTSLAnyType t = null;
		TElXMLDOMNode n = null;
	
		i = 0 - 1;
		int i_high = getOtherInformation().getCount() - 1;
		if (i_high >= 0)
		{
			do
			{
				i++;
				t = getOtherInformation().getItem(i);
				// Items that carry no XML value are skipped rather than treated as a failed
				// lookup.
				if (t.getXMLValue() != null)
				{
					n = t.getXMLValue().getFirstChild();
					while (n != null)
					{
						if (n.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(n.getLocalName(), "SchemeTerritory") == 0 && system.fpc_unicodestr_compare_equal(n.getNamespaceURI(), SBTrustedListCore.getTSLNamespaceURI(FTSLVersion)) == 0)
						{
							return ((TElXMLDOMElement) n).getTextContent();
						}
						
						n = n.getNextSibling();
					}
				}
				
			}
			while (!(i_high == i));
		}
	
		return "";
	}
	
	/**
	 * Works the same way as getSchemeTerritory, but matches MimeType in a fixed namespace literal
	 * instead of the version-dependent TSL namespace. The result therefore does not change with
	 * FTSLVersion. It returns "" when nothing matches.
	 */
	public final String getMimeType()
	{
		int i = 0;
		TElTSLAnyType t = null;
		TElXMLDOMNode n = null;
	
		i = 0 - 1;
		int i_high = getOtherInformation().getCount() - 1;
		if (i_high >= 0)
		{
			do
			{
				i++;
				t = getOtherInformation().getItem(i);
				if (t.getXMLValue() != null)
				{
					n = t.getXMLValue().getFirstChild();
					while (n != null)
					{
						if (n.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(n.getLocalName(), "MimeType") == 0 && system.fpc_unicodestr_compare_equal(n.getNamespaceURI(), "http://uri.etsi.org/02231/v2/additionaltypes#") == 0)
						{
							return ((TElXMLDOMElement) n).getTextContent();
						}
						
						n = n.getNextSibling();
					}
				}
				
			}
			while (!(i_high == i));
		}
	
		return "";
	}
	
	/**
	 * Only the two list counts are checked. Any content held by the base node does not count.
	 */
	public boolean isEmpty()
	{
		return FTextualInformation.getCount() == 0 && FOtherInformation.getCount() == 0;
	}
	
	/**
	 * Children are matched by local name only, with no namespace check, and are appended to the
	 * existing lists. This method does not clear the lists itself. Children that are not elements,
	 * and elements with other names, are ignored.
	 */
	public void loadFromXML(TElXMLDOMElement elem, short version)
	{
		TElXMLDOMNode n = null;
		TElTSLMultiLangString mls = null;
		TElTSLAnyType at = null;
	
		super.loadFromXML(elem, version);
		n = elem.getFirstChild();
		while (n != null)
		{
			if (n.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(n.getLocalName(), "TextualInformation") == 0)
			{
				mls = new TElTSLMultiLangString("TextualInformation");
				try
				{
					mls.loadFromXML((TElXMLDOMElement) n, version);
					FTextualInformation.add(mls);
				}
				catch (Throwable e)
				{
					{ Object[] __o = { mls }; SBUtils.freeAndNil(__o); mls = (TElTSLMultiLangString) __o[0]; }
					throw e;
				}
			}
			else if (n.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(n.getLocalName(), "OtherInformation") == 0)
			{
				at = new TElTSLAnyType("OtherInformation");
				try
				{
					at.loadFromXML((TElXMLDOMElement) n, version);
					FOtherInformation.add(at);
				}
				catch (Throwable e)
				{
					{ Object[] __o = { at }; SBUtils.freeAndNil(__o); at = (TElTSLAnyType) __o[0]; }
					throw e;
				}
			}
			
			n = n.getNextSibling();
		}
	}
	
	/**
	 * Textual entries are written first, then other entries, each in list order.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter writer)
	{
		int i = 0;
		TElTSLNode node = null;
	
		TElXMLDOMElement result = super.saveToXML(doc, writer);
	
		i = 0 - 1;
		int i_high = FTextualInformation.getCount() - 1;
		if (i_high >= 0)
		{
			do
			{
				i++;
				node = FTextualInformation.getString(i);
				// Each item is renamed and given this node's version before it is appended. This
				// mutates the stored items, so the output element names are fixed whatever name
				// the items were loaded or assigned with.
				node.FXMLName = "TextualInformation";
				node.FTSLVersion = FTSLVersion;
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, writer, result, node, doc);
			}
			while (!(i_high == i));
		}
	
		i = 0 - 1;
		int i_high0 = FOtherInformation.getCount() - 1;
		if (i_high0 >= 0)
		{
			do
			{
				i++;
				node = FOtherInformation.getItem(i);
				node.FXMLName = "OtherInformation";
				node.FTSLVersion = FTSLVersion;
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, writer, result, node, doc);
			}
			while (!(i_high0 == i));
		}
	
		return result;
	}
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() { super(); }
	
		public CreateProcVar(Object object, String methodName, Class[] methodParams) { super(object, methodName, methodParams); }
	
		public CreateProcVar(TMethod tm) { super(tm); }
	
		public final TElTSLAdditionalInformation invoke(String AXMLName)
		{
			return (TElTSLAdditionalInformation) invokeObjectFunc(new Object[] { AXMLName });
		}
	}
	
	/**
	 * Builds a procedure variable bound to the create__fpcvirtualclassmethod__ named on cls,
	 * taking a Class and a String. It copies that variable into var and invokes it with AXMLName,
	 * which lets the class token choose the factory. The version in this class ignores cls and
	 * always builds this type.
	 */
	public static TElTSLAdditionalInformation create(Class<? extends TElTSLNode> cls, String AXMLName)
	{
		CreateProcVar var = new CreateProcVar();
		new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(var);
	
		return var.invoke(AXMLName);
	}
	
	public static TElTSLAdditionalInformation create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> cls, String AXMLName)
	{
		return new TElTSLAdditionalInformation(AXMLName);
	}
	
	public TElTSLAnyTypeList getOtherInformation() { return FOtherInformation; }
	
	public TElTSLMultiLangStringList getTextualInformation() { return FTextualInformation; }
	
	public static void fpc_init_typed_consts_helper() { }
	static { fpc_init_typed_consts_helper(); }
}
