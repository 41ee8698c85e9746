/*
 * Holds one service history entry of a trust service list: a type identifier and a status as
 * strings, a status starting time, and three owned child nodes for names, digital identities and
 * information extensions. The constructor creates the children, clear resets every field in place,
 * and Destroy frees the children before the base node, so Destroy must come last. loadFromXML
 * reads each known child element from the namespace of the given version and leaves a field
 * untouched when its element is absent. saveToXML writes the fields back in a fixed order, first
 * copying its own FTSLVersion into each child node so they write in the same namespace.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLServiceHistoryInstance extends TElTSLNode
{
	protected String FServiceTypeIdentifier;
	protected TElTSLInternationalNames FServiceName;
	protected TElTSLDigitalIdentityList FServiceDigitalIdentity;
	protected String FServiceStatus;
	protected Date FStatusStartingTime;
	protected TElTSLExtensionList FServiceInformationExtensions;
	public void assign(TElTSLNode source)
	{
		// Any source that is not this class is rejected with error 741381 before the base state is
		// copied.
		if (!(source instanceof TElTSLServiceHistoryInstance))
			throw new EElTSLError(741381, "Invalid type cast");
		super.assign(source);
		FServiceTypeIdentifier = ((TElTSLServiceHistoryInstance)(source)).FServiceTypeIdentifier;
		// Child nodes are filled through their own assign, so this instance keeps its own child
		// objects; the Date is shared by reference with the source.
		FServiceName.assign(((TElTSLServiceHistoryInstance)(source)).FServiceName);
		FServiceDigitalIdentity.assign(((TElTSLServiceHistoryInstance)(source)).FServiceDigitalIdentity);
		FServiceStatus = ((TElTSLServiceHistoryInstance)(source)).FServiceStatus;
		FStatusStartingTime = ((TElTSLServiceHistoryInstance)(source)).FStatusStartingTime;
		FServiceInformationExtensions.assign(((TElTSLServiceHistoryInstance)(source)).FServiceInformationExtensions);
	}
	
	public void clear()
	{
		super.clear();
		{
			// The field is written back from slot 0 after the call, so whatever releaseString
			// leaves there becomes the new value.
			String[] tmpStr = new String[] { FServiceTypeIdentifier };
			SBUtils.releaseString(tmpStr);
			FServiceTypeIdentifier = tmpStr[0];
		}
		FServiceName.clear();
		FServiceDigitalIdentity.clear();
		{
			String[] tmpStr = new String[] { FServiceStatus };
			SBUtils.releaseString(tmpStr);
			FServiceStatus = tmpStr[0];
		}
		// The time goes back to emptyDateTime rather than null, the same value the constructor
		// sets.
		FStatusStartingTime = SBDateUtils.emptyDateTime();
		FServiceInformationExtensions.clear();
	}
	
	/**
	 * The three child nodes created here are owned by this instance and are released only in
	 * Destroy.
	 */
	public TElTSLServiceHistoryInstance(final String ANodeName)
	{
		super(ANodeName);
		FServiceTypeIdentifier = SBStrUtils.EmptyString;
		FServiceName = new TElTSLInternationalNames("ServiceName");
		FServiceDigitalIdentity = new TElTSLDigitalIdentityList();
		FServiceStatus = SBStrUtils.EmptyString;
		FStatusStartingTime = SBDateUtils.emptyDateTime();
		FServiceInformationExtensions = new TElTSLExtensionList("ServiceInformationExtensions");
	}
	
	public void Destroy()
	{
		{
			// Each owned child passes through freeAndNil, and the field takes back whatever is
			// left in slot 0.
			Object[] tempObject = { FServiceName }; SBUtils.freeAndNil(tempObject); FServiceName = (TElTSLInternationalNames) tempObject[0]; }
		{
			Object[] tempObject = { FServiceDigitalIdentity }; SBUtils.freeAndNil(tempObject); FServiceDigitalIdentity = (TElTSLDigitalIdentityList) tempObject[0]; }
		{
			Object[] tempObject = { FServiceInformationExtensions }; SBUtils.freeAndNil(tempObject); FServiceInformationExtensions = (TElTSLExtensionList) tempObject[0]; }
		{
			String[] tmpStr = new String[] { FServiceTypeIdentifier };
			SBUtils.releaseString(tmpStr);
			FServiceTypeIdentifier = tmpStr[0];
		}
		{
			String[] tmpStr = new String[] { FServiceStatus };
			SBUtils.releaseString(tmpStr);
			FServiceStatus = tmpStr[0];
		}
		// The base Destroy runs only after this node's own children and strings are released.
		super.Destroy();
	}
	
	public boolean isEmpty()
	{
		// Strings are checked null-safely, and the status starting time is not checked, so an
		// entry that holds only a time still counts as empty.
		return ((FServiceTypeIdentifier == null ? 0 : FServiceTypeIdentifier.length()) == 0) && (FServiceName.isEmpty()) && (FServiceDigitalIdentity.isEmpty()) && ((FServiceStatus == null ? 0 : FServiceStatus.length()) == 0) && (FServiceInformationExtensions.isEmpty());
	}
	
	public void loadFromXML(TElXMLDOMElement Element, short version)
	{
		TElXMLDOMElement el;
		super.loadFromXML(Element, version);
		// Elements are looked up only in the namespace for the version argument. Loading does not
		// clear first, so fields whose elements are missing keep their earlier values.
		final String NS = obnorix.XMLSecurity.SBTrustedListCore.getTSLNamespaceURI(version);
		el = obnorix.XML.SBXMLUtils.findChildElement(Element, "ServiceTypeIdentifier", NS);
		if (el != null)
		{
			// The strict text of the element is converted with xmlStringToString before it is
			// stored.
			FServiceTypeIdentifier = obnorix.XML.SBXMLUtils.xmlStringToString(obnorix.XML.SBXMLUtils.getStrictTextFromXMLElement(el));
		}
		el = obnorix.XML.SBXMLUtils.findChildElement(Element, "ServiceName", NS);
		if (el != null)
		{
			FServiceName.loadFromXML(el, version);
		}
		el = obnorix.XML.SBXMLUtils.findChildElement(Element, "ServiceDigitalIdentity", NS);
		if (el != null)
		{
			FServiceDigitalIdentity.loadFromXML(el, version);
		}
		el = obnorix.XML.SBXMLUtils.findChildElement(Element, "ServiceStatus", NS);
		if (el != null)
		{
			FServiceStatus = obnorix.XML.SBXMLUtils.xmlStringToString(obnorix.XML.SBXMLUtils.getStrictTextFromXMLElement(el));
		}
		el = obnorix.XML.SBXMLUtils.findChildElement(Element, "StatusStartingTime", NS);
		if (el != null)
		{
			FStatusStartingTime = obnorix.XML.SBXMLUtils.xmlStringToDateTime(obnorix.XML.SBXMLUtils.getStrictTextFromXMLElement(el));
		}
		el = obnorix.XML.SBXMLUtils.findChildElement(Element, "ServiceInformationExtensions", NS);
		if (el != null)
		{
			FServiceInformationExtensions.loadFromXML(el, version);
		}
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement el;
		
		TElXMLDOMElement result = super.saveToXML(doc, formatter);
		// The namespace comes from the FTSLVersion field, not from a parameter, so that field must
		// be set before saving.
		final String NS = obnorix.XMLSecurity.SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		el = doc.createElementNS(NS, "ServiceTypeIdentifier");
		// The type identifier, status and starting time are always written, even when empty; only
		// the extensions are skipped when empty.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, el, obnorix.XML.SBXMLUtils.stringToXMLString(FServiceTypeIdentifier), (short) 0);
		FServiceName.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FServiceName, doc);
		FServiceDigitalIdentity.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FServiceDigitalIdentity, doc);
		el = doc.createElementNS(NS, "ServiceStatus");
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, el, obnorix.XML.SBXMLUtils.stringToXMLString(FServiceStatus), (short) 0);
		el = doc.createElementNS(NS, "StatusStartingTime");
		// The starting time is written in the date-time-with-seconds format.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, el, obnorix.XML.SBXMLUtils.dateTimeToXMLString(FStatusStartingTime, obnorix.XML.TSBXMLDateTimeFormat.xdfDateTimeWithSeconds), (short) 0);
		if (!FServiceInformationExtensions.isEmpty())
		{
			FServiceInformationExtensions.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FServiceInformationExtensions, doc);
		}
		return result;
	}
	
	// Dispatches to the virtual class constructor of the given class
	public static TElTSLServiceHistoryInstance create(Class<? extends TElTSLNode> cls, final String ANodeName)
	{
		// A procedure variable is bound to create__fpcvirtualclassmethod__ of cls with signature
		// (Class, String), copied into procVar, and then called with the node name. The result is
		// cast to this class.
		CreateProcVar procVar = new CreateProcVar();
		new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class }).fpcDeepCopy(procVar);
		return procVar.invoke(ANodeName);
	}
	
	public static TElTSLServiceHistoryInstance create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> cls, final String ANodeName)
	{
		// The cls argument is ignored; this always builds this class.
		return new TElTSLServiceHistoryInstance(ANodeName);
	}
	
	/**
	 * Uses the default node name "ServiceHistoryInstance".
	 */
	public TElTSLServiceHistoryInstance() { this("ServiceHistoryInstance"); }
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() { }
		public CreateProcVar(Object aself, String aprocname, Class[] aprocsig) { super(aself, aprocname, aprocsig); }
		public CreateProcVar(TMethod method) { super(method); }
		public final TElTSLServiceHistoryInstance invoke(final String ANodeName)
		{
			return (TElTSLServiceHistoryInstance) invokeObjectFunc(new Object[] { ANodeName });
		}
	}
	
	static { fpc_init_typed_consts_helper(); }
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * These getters return the owned child objects themselves, so changes made through them change
	 * this node.
	 */
	public TElTSLDigitalIdentityList getServiceDigitalIdentity() { return FServiceDigitalIdentity; }
	public TElTSLExtensionList getServiceInformationExtensions() { return FServiceInformationExtensions; }
	public TElTSLInternationalNames getServiceName() { return FServiceName; }
	public String getServiceStatus() { return FServiceStatus; }
	public String getServiceTypeIdentifier() { return FServiceTypeIdentifier; }
	public Date getStatusStartingTime() { return FStatusStartingTime; }
	/**
	 * Setters store the value as given, including null; isEmpty treats a null string as empty.
	 */
	public void setServiceStatus(final String Value) { FServiceStatus = Value; }
	public void setServiceTypeIdentifier(final String Value) { FServiceTypeIdentifier = Value; }
	public void setStatusStartingTime(final Date Value) { FStatusStartingTime = Value; }
}
