/*
 * Models a TSP service node that owns two children: the service information and the service
 * history. It follows the same life cycle as the other node types: the constructor creates the
 * children, clear, assign and isEmpty pass through to both, and Destroy frees them before the base
 * node. loadFromXML reads both from namespaced child elements. saveToXML always writes the
 * information but writes the history only when it is non-empty.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLTSPService extends TElTSLNode
{
	protected TElTSLTSPServiceInformation FServiceInformation;

	protected TElTSLServiceHistory FServiceHistory;

	public TElTSLServiceHistory getServiceHistory() {
		return FServiceHistory;
	}

	public TElTSLTSPServiceInformation getServiceInformation() {
		return FServiceInformation;
	}

	/**
	 * Copies the base state and then both children into this node's existing child objects. Any
	 * other source type, or null, raises EElTSLError.
	 */
	public void assign(TElTSLNode source)
	{
		if (source instanceof TElTSLTSPService) {
			super.assign(source);
			FServiceInformation.assign(((TElTSLTSPService)source).FServiceInformation);
			FServiceHistory.assign(((TElTSLTSPService)source).FServiceHistory);
		}
		else {
			throw new EElTSLError(741381, "Invalid type cast");
		}
	}

	public void clear()
	{
		super.clear();
		FServiceInformation.clear();
		FServiceHistory.clear();
	}

	/**
	 * Uses "TSPService" as the element name when none is given.
	 */
	public TElTSLTSPService() {
		this("TSPService");
	}

	public TElTSLTSPService(String ANodeName) {
		super(ANodeName);
		// Unlike the information node's children, these are built with their no-argument
		// constructors, so their element names come from their own defaults.
		FServiceInformation = new TElTSLTSPServiceInformation();
		FServiceHistory = new TElTSLServiceHistory();
	}

	public void Destroy()
	{
		Object[] TempObj;
		// Each field is released through a one-element array slot and reassigned from it; the base
		// node is destroyed last.
		TempObj=new Object[]{FServiceInformation}; SBUtils.freeAndNil(TempObj); FServiceInformation=(TElTSLTSPServiceInformation)TempObj[0];
		TempObj=new Object[]{FServiceHistory}; SBUtils.freeAndNil(TempObj); FServiceHistory=(TElTSLServiceHistory)TempObj[0];
		super.Destroy();
	}

	public boolean isEmpty()
	{
		// Empty only when both the information and the history are empty.
		return FServiceInformation.isEmpty() && FServiceHistory.isEmpty();
	}

	public void loadFromXML(TElXMLDOMElement aNode, short aVersion)
	{
		TElXMLDOMElement elem = null;
		String namespace = "";
		super.loadFromXML(aNode, aVersion);
		namespace = SBTrustedListCore.getTSLNamespaceURI(aVersion);
		// Both lookups use the version-dependent namespace. An absent element leaves the matching
		// child as it was, so stale data survives unless clear is called first.
		elem = SBXMLUtils.findChildElement(aNode, "ServiceInformation", namespace);
		if (elem != null) {
			FServiceInformation.loadFromXML(elem, aVersion);
		}
		elem = SBXMLUtils.findChildElement(aNode, "ServiceHistory", namespace);
		if (elem != null) {
			FServiceHistory.loadFromXML(elem, aVersion);
		}
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement element = null;
		element = super.saveToXML(doc, formatter);
		SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		// Service information is always written and takes the parent's FTSLVersion; the history
		// gets the same version but is skipped when empty.
		FServiceInformation.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FServiceInformation, doc);
		if (!FServiceHistory.isEmpty()) {
			FServiceHistory.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, element, FServiceHistory, doc);
		}

		return element;
	}

	// Dispatches to the virtual class constructor of the given class by name
	public static TElTSLTSPService create(Class<? extends TElTSLNode> AClass, String ANodeName)
	{
		TElTSLTSPService.VirtualCreateProcVar procVar = new TElTSLTSPService.VirtualCreateProcVar();
		// Resolves the method named create__fpcvirtualclassmethod__ on AClass by name and
		// parameter types, copies the binding into procVar, and calls it with ANodeName.
		new TElTSLTSPService.VirtualCreateProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(procVar);
		return procVar.invoke(ANodeName);
	}

	public static TElTSLTSPService create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> self, String ANodeName) {
		return new TElTSLTSPService(ANodeName);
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
		 * Casts the dispatched result to TElTSLTSPService; a target that returns another type
		 * throws ClassCastException here.
		 */
		public final TElTSLTSPService invoke(String ANodeName)  { return (TElTSLTSPService)invokeObjectFunc(new Object[]{ANodeName}); }

	}
}
