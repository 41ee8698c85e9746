/*
 * Models a trusted-list address node made of a postal-address list and an electronic address. Both
 * constructors create the two children, so the fields are non-null until Destroy. loadFromXML
 * fills each child from its named element in the version's namespace. saveToXML always emits both
 * children after stamping them with this node's version.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLAddress extends TElTSLNode
{
	protected TElTSLPostalAddressList FPostalAddresses;
	protected TElTSLElectronicAddress FElectronicAddress;
	
	public TElTSLAddress(String FXMLName)
	{
		super(FXMLName);
		FPostalAddresses = new TElTSLPostalAddressList();
		FElectronicAddress = new TElTSLElectronicAddress();
	}
	
	public TElTSLAddress()
	{
		super();
		FPostalAddresses = new TElTSLPostalAddressList();
		FElectronicAddress = new TElTSLElectronicAddress();
	}
	
	/**
	 * A mismatched source throws EElTSLError before any field changes. Both children are then
	 * copied through their own assign methods.
	 */
	public void assign(TElTSLNode Source)
	{
		if (!(Source instanceof TElTSLAddress))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(Source);
		FPostalAddresses.assign(((TElTSLAddress) Source).FPostalAddresses);
		FElectronicAddress.assign(((TElTSLAddress) Source).FElectronicAddress);
	}
	
	public void clear()
	{
		super.clear();
		FPostalAddresses.clear();
		FElectronicAddress.clear();
	}
	
	/**
	 * Both fields are left null after freeing, so this node cannot be used once destroyed.
	 */
	public void Destroy()
	{
		{ Object[] __o = { FPostalAddresses }; SBUtils.freeAndNil(__o); FPostalAddresses = (TElTSLPostalAddressList) __o[0]; }
		{ Object[] __o = { FElectronicAddress }; SBUtils.freeAndNil(__o); FElectronicAddress = (TElTSLElectronicAddress) __o[0]; }
		super.Destroy();
	}
	
	/**
	 * The node is empty only when both children report empty. Base-node content is not consulted.
	 */
	public boolean isEmpty()
	{
		return FPostalAddresses.isEmpty() && FElectronicAddress.isEmpty();
	}
	
	/**
	 * Missing PostalAddresses or ElectronicAddress elements leave the matching child unchanged
	 * rather than cleared.
	 */
	public void loadFromXML(TElXMLDOMElement elem, short version)
	{
		TElXMLDOMElement n = null;
	
		super.loadFromXML(elem, version);
		String tsns = SBTrustedListCore.getTSLNamespaceURI(version);
		n = SBXMLUtils.findChildElement(elem, "PostalAddresses", tsns);
		if (n != null)
		{
			FPostalAddresses.loadFromXML(n, version);
		}
	
		n = SBXMLUtils.findChildElement(elem, "ElectronicAddress", tsns);
		if (n != null)
		{
			FElectronicAddress.loadFromXML(n, version);
		}
	
	}
	
	/**
	 * Both children are appended unconditionally, even when empty. Each gets this node's
	 * FTSLVersion first, so it serializes for the parent's version.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter writer)
	{
		TElXMLDOMElement result = super.saveToXML(doc, writer);
		SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		FPostalAddresses.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, writer, result, FPostalAddresses, doc);
		FElectronicAddress.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, writer, result, FElectronicAddress, doc);
		return result;
	}
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() { super(); }
	
		public CreateProcVar(Object object, String methodName, Class[] methodParams) { super(object, methodName, methodParams); }
	
		public CreateProcVar(TMethod tm) { super(tm); }
	
		public final TElTSLAddress invoke(String AXMLName)
		{
			return (TElTSLAddress) invokeObjectFunc(new Object[] { AXMLName });
		}
	}
	
	/**
	 * Calls the create__fpcvirtualclassmethod__ that cls names, through a procedure variable,
	 * passing AXMLName. The base version ignores cls and returns a TElTSLAddress.
	 */
	public static TElTSLAddress create(Class<? extends TElTSLNode> cls, String AXMLName)
	{
		CreateProcVar var = new CreateProcVar();
		new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(var);
	
		return var.invoke(AXMLName);
	}
	
	public static TElTSLAddress create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> cls, String AXMLName)
	{
		return new TElTSLAddress(AXMLName);
	}
	
	public TElTSLElectronicAddress getElectronicAddress() { return FElectronicAddress; }
	
	public TElTSLPostalAddressList getPostalAddresses() { return FPostalAddresses; }
	
	public static void fpc_init_typed_consts_helper() { }
	static { fpc_init_typed_consts_helper(); }
}
