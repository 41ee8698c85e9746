/*
 * Models a TSP information node as five owned child nodes: international names, trade names, an
 * address, a multi-language URI list and an extension list. The constructor creates the children,
 * clear and assign pass through to each of them, and Destroy frees them before the base node.
 * loadFromXML fills each child from the matching namespaced child element. saveToXML appends the
 * children in a fixed order, leaving out the trade name and the extensions when they are empty.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLTSPInformation extends TElTSLNode
{
	/**
	 * The five child fields are created in the constructor and freed in Destroy; assign and
	 * loadFromXML write into these existing objects instead of replacing them.
	 */
	protected TElTSLInternationalNames FTSPName;

	protected TElTSLInternationalNames FTSPTradeName;

	protected TElTSLAddress FTSPAddress;

	protected TElTSLMultiLangURIList FTSPInformationURI;

	protected TElTSLExtensionList FTSPInformationExtensions;

	public TElTSLAddress getTSPAddress() {
		return FTSPAddress;
	}

	public TElTSLExtensionList getTSPInformationExtensions() {
		return FTSPInformationExtensions;
	}

	public TElTSLMultiLangURIList getTSPInformationURI() {
		return FTSPInformationURI;
	}

	public TElTSLInternationalNames getTSPName() {
		return FTSPName;
	}

	public TElTSLInternationalNames getTSPTradeName() {
		return FTSPTradeName;
	}

	/**
	 * Copies the base state first, then each child's content into this node's own child objects. A
	 * source of any other type, null included because instanceof is false for null, raises
	 * EElTSLError.
	 */
	public void assign(TElTSLNode source)
	{
		if (source instanceof TElTSLTSPInformation) {
			super.assign(source);
			TElTSLTSPInformation src = (TElTSLTSPInformation)source;
			FTSPName.assign(src.FTSPName);
			FTSPTradeName.assign(src.FTSPTradeName);
			FTSPAddress.assign(src.FTSPAddress);
			FTSPInformationURI.assign(src.FTSPInformationURI);
			FTSPInformationExtensions.assign(src.FTSPInformationExtensions);
		}
		else {
			throw new EElTSLError(741381, "Invalid type cast");
		}
	}

	public void clear()
	{
		super.clear();
		FTSPName.clear();
		FTSPTradeName.clear();
		FTSPAddress.clear();
		FTSPInformationURI.clear();
		FTSPInformationExtensions.clear();
	}

	/**
	 * Uses "TSPInformation" as the element name when the caller gives none.
	 */
	public TElTSLTSPInformation() {
		this("TSPInformation");
	}

	public TElTSLTSPInformation(String ANodeName) {
		super(ANodeName);
		// Each child's node name is the same as the element name that loadFromXML looks for, so a
		// saved node can be loaded back by the same lookups.
		FTSPName = new TElTSLInternationalNames("TSPName");
		FTSPTradeName = new TElTSLInternationalNames("TSPTradeName");
		FTSPAddress = new TElTSLAddress("TSPAddress");
		FTSPInformationURI = new TElTSLMultiLangURIList("TSPInformationURI");
		FTSPInformationExtensions = new TElTSLExtensionList("TSPInformationExtensions");
	}

	public void Destroy()
	{
		Object[] TempObj;
		// Each field goes into a one-element array so the helper can replace the reference in that
		// slot, and the field is then read back from the slot.
		TempObj=new Object[]{FTSPName}; SBUtils.freeAndNil(TempObj); FTSPName=(TElTSLInternationalNames)TempObj[0];
		TempObj=new Object[]{FTSPTradeName}; SBUtils.freeAndNil(TempObj); FTSPTradeName=(TElTSLInternationalNames)TempObj[0];
		TempObj=new Object[]{FTSPAddress}; SBUtils.freeAndNil(TempObj); FTSPAddress=(TElTSLAddress)TempObj[0];
		TempObj=new Object[]{FTSPInformationURI}; SBUtils.freeAndNil(TempObj); FTSPInformationURI=(TElTSLMultiLangURIList)TempObj[0];
		TempObj=new Object[]{FTSPInformationExtensions}; SBUtils.freeAndNil(TempObj); FTSPInformationExtensions=(TElTSLExtensionList)TempObj[0];
		// The base node is destroyed only after all the owned children are released.
		super.Destroy();
	}

	public boolean isEmpty()
	{
		// True only when all five children are empty; base-class state is not checked.
		return FTSPName.isEmpty() && FTSPTradeName.isEmpty() && FTSPAddress.isEmpty() && FTSPInformationURI.isEmpty() && FTSPInformationExtensions.isEmpty();
	}

	public void loadFromXML(TElXMLDOMElement aNode, short aVersion)
	{
		TElXMLDOMElement element = null;
		String elementNS = "";
		// The base node reads its own part of aNode before the children are looked up.
		super.loadFromXML(aNode, aVersion);
		// One namespace, chosen by aVersion, is used for all five child lookups, so children in
		// another namespace are not found.
		elementNS = SBTrustedListCore.getTSLNamespaceURI(aVersion);
		element = SBXMLUtils.findChildElement(aNode, "TSPName", elementNS);
		// A missing child element leaves that field unchanged rather than cleared, so call clear
		// before reloading an object that already holds data.
		if (element != null) {
			FTSPName.loadFromXML(element, aVersion);
		}
		element = SBXMLUtils.findChildElement(aNode, "TSPTradeName", elementNS);
		if (element != null) {
			FTSPTradeName.loadFromXML(element, aVersion);
		}
		element = SBXMLUtils.findChildElement(aNode, "TSPAddress", elementNS);
		if (element != null) {
			FTSPAddress.loadFromXML(element, aVersion);
		}
		element = SBXMLUtils.findChildElement(aNode, "TSPInformationURI", elementNS);
		if (element != null) {
			FTSPInformationURI.loadFromXML(element, aVersion);
		}
		element = SBXMLUtils.findChildElement(aNode, "TSPInformationExtensions", elementNS);
		if (element != null) {
			FTSPInformationExtensions.loadFromXML(element, aVersion);
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement element = null;
		element = super.saveToXML(doc, formatter);
		SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		// Each child is given this node's FTSLVersion just before it is appended, so children are
		// written with the same version as their parent.
		FTSPName.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FTSPName, doc);
		// The trade name and the extensions are optional and are appended only when they are
		// non-empty. The name, the address and the URI list are always appended, even when empty.
		if (!FTSPTradeName.isEmpty()) {
			FTSPTradeName.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FTSPTradeName, doc);
		}
		FTSPAddress.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FTSPAddress, doc);
		FTSPInformationURI.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FTSPInformationURI, doc);
		if (!FTSPInformationExtensions.isEmpty()) {
			FTSPInformationExtensions.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FTSPInformationExtensions, doc);
		}

		return element;
	}

	// Dispatches to the virtual class constructor of the given class by name
	public static TElTSLTSPInformation create(Class<? extends TElTSLNode> AClass, String ANodeName)
	{
		TElTSLTSPInformation.VirtualCreateProcVar procVar = new TElTSLTSPInformation.VirtualCreateProcVar();
		// Binds a proc var to the method named create__fpcvirtualclassmethod__ with parameters
		// (Class, String) on AClass and copies it into procVar. Invoking it with ANodeName then
		// runs that class's version of the method.
		new TElTSLTSPInformation.VirtualCreateProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(procVar);
		return procVar.invoke(ANodeName);
	}

	/**
	 * The dispatch target for this class; it ignores self and builds a plain instance with the
	 * given node name.
	 */
	public static TElTSLTSPInformation create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> self, String ANodeName) {
		return new TElTSLTSPInformation(ANodeName);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

	private static final class VirtualCreateProcVar extends FpcBaseProcVarType
	{
		public VirtualCreateProcVar() {}
		public VirtualCreateProcVar(Object aSelf, String aName, Class[] aParams) { super(aSelf, aName, aParams); }
		public VirtualCreateProcVar(TMethod value) { super(value); }


		/**
		 * The result is cast to TElTSLTSPInformation, so a target that returns any other type
		 * fails here with ClassCastException.
		 */
		public final TElTSLTSPInformation invoke(String ANodeName)  { return (TElTSLTSPInformation)invokeObjectFunc(new Object[]{ANodeName}); }

	}
}
