/*
 * Holds one service-information record: two strings (type identifier and status), a status
 * starting time, and six owned child nodes for names, digital identities, two URI lists, supply
 * points and extensions. loadFromXML fills each field from the like-named child element found in
 * the namespace picked by the version, and saveToXML writes them back in a fixed order. It always
 * emits the type identifier, name, digital identity, status and starting time, but the last four
 * children only when they are not empty. Before a child node is appended it receives this node's
 * FTSLVersion, so all nested output uses one version; assign deep-copies a same-typed node, clear
 * resets every field, and Destroy frees the children.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElTSLTSPServiceInformation  extends TElTSLNode
{
	/**
	 * Both string fields start empty and are put back through SBUtils.releaseString by clear and
	 * Destroy; isEmpty treats null the same as empty.
	 */
	protected String FServiceTypeIdentifier = SBStrUtils.EmptyString;
	protected TElTSLInternationalNames FServiceName = new TElTSLInternationalNames("ServiceName");
	protected TElTSLDigitalIdentityList FServiceDigitalIdentity = new TElTSLDigitalIdentityList();
	protected String FServiceStatus = SBStrUtils.EmptyString;
	/**
	 * Starts as SBDateUtils.emptyDateTime() and clear resets it to that; isEmpty ignores this
	 * field, so a node whose only set value is the time still reports empty.
	 */
	protected Date  FStatusStartingTime = SBDateUtils.emptyDateTime();
	protected TElTSLMultiLangURIList FSchemeServiceDefinitionURI = new TElTSLMultiLangURIList("SchemeServiceDefinitionURI");
	protected TElTSLServiceSupplyPoints FServiceSupplyPoints = new TElTSLServiceSupplyPoints();
	protected TElTSLMultiLangURIList FTSPServiceDefinitionURI = new TElTSLMultiLangURIList("TSPServiceDefinitionURI");
	protected TElTSLExtensionList FServiceInformationExtensions = new TElTSLExtensionList("ServiceInformationExtensions");

	

	@Override
	public void assign(TElTSLNode Source)
	{
		// The type is checked before super.assign runs, so a wrong source type throws EElTSLError
		// with nothing copied.
		if (! (Source instanceof  TElTSLTSPServiceInformation))
			throw new EElTSLError(741381, "Invalid type cast");
		
		super.assign(Source);

		TElTSLTSPServiceInformation src = (TElTSLTSPServiceInformation) Source;

		// Strings and the Date are copied by reference, so the Date object is shared with src;
		// each child node instead copies through its own assign, so this node keeps its own child
		// instances.
		FServiceTypeIdentifier = src.FServiceTypeIdentifier;
		FServiceName.assign(src.FServiceName);
		FServiceDigitalIdentity.assign(src.FServiceDigitalIdentity);
		FServiceStatus = src.FServiceStatus;
		FStatusStartingTime = src.FStatusStartingTime;
		FSchemeServiceDefinitionURI.assign(src.FSchemeServiceDefinitionURI);
		FServiceSupplyPoints.assign(src.FServiceSupplyPoints);
		FTSPServiceDefinitionURI.assign(src.FTSPServiceDefinitionURI);
		FServiceInformationExtensions.assign(src.FServiceInformationExtensions);
	}
	@Override
	public void clear()
	{
		super.clear();
		{
			// The one-element array lets releaseString hand back a new value, which is then stored
			// in the field; the same pattern is used for FServiceStatus below and in Destroy.
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar,0);
			tempVar[0] = FServiceTypeIdentifier;
			SBUtils.releaseString(tempVar);
			FServiceTypeIdentifier = tempVar[0];
		}


		FServiceName.clear();
		FServiceDigitalIdentity.clear();
		{
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar,0);
			tempVar[0] = FServiceStatus;
			SBUtils.releaseString(tempVar);
			FServiceStatus = tempVar[0];
		}

		FStatusStartingTime = SBDateUtils.emptyDateTime();
		FSchemeServiceDefinitionURI.clear();
		FServiceSupplyPoints.clear();
		FTSPServiceDefinitionURI.clear();
		FServiceInformationExtensions.clear();
	}

	public TElTSLTSPServiceInformation()
	{
		this("ServiceInformation");
	}

	public TElTSLTSPServiceInformation(String FXMLName)
	{
		super(FXMLName);
	}

	@Override
	public  void Destroy()
	{
		{
			// Each child is passed to SBUtils.freeAndNil in a one-element array and the field is
			// reassigned from that array, so the field ends up with whatever the helper leaves
			// there; the strings are released after the children, and super.Destroy runs last.
			Object[] tempVar = new Object[] { FServiceName};
			SBUtils.freeAndNil(tempVar);
			FServiceName = (TElTSLInternationalNames) tempVar[0];
		}
		{
			Object[] tempVar = new Object[] { FServiceDigitalIdentity};
			SBUtils.freeAndNil(tempVar);
			FServiceDigitalIdentity = (TElTSLDigitalIdentityList) tempVar[0];
		}
		{
			Object[] tempVar = new Object[] { FSchemeServiceDefinitionURI};
			SBUtils.freeAndNil(tempVar);
			FSchemeServiceDefinitionURI = (TElTSLMultiLangURIList) tempVar[0];
		}
		{
			Object[] tempVar = new Object[] { FServiceSupplyPoints};
			SBUtils.freeAndNil(tempVar);
			FServiceSupplyPoints = (TElTSLServiceSupplyPoints) tempVar[0];
		}
		{
			Object[] tempVar = new Object[] { FTSPServiceDefinitionURI};
			SBUtils.freeAndNil(tempVar);
			FTSPServiceDefinitionURI = (TElTSLMultiLangURIList) tempVar[0];
		}
		{
			Object[] tempVar = new Object[] { FServiceInformationExtensions};
			SBUtils.freeAndNil(tempVar);
			FServiceInformationExtensions = (TElTSLExtensionList) tempVar[0];
		}
		{
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar,0);
			tempVar[0] = FServiceTypeIdentifier;
			SBUtils.releaseString(tempVar);
			FServiceTypeIdentifier = tempVar[0];
		}
		{
			String[] tempVar = new String[1];
			system.fpc_initialize_array_unicodestring(tempVar,0);
			tempVar[0] = FServiceStatus;
			SBUtils.releaseString(tempVar);
			FServiceStatus = tempVar[0];
		}
		super.Destroy();
	}

	@Override
	public boolean isEmpty()
	{
		boolean result;
		// A null string counts as length 0. Example: type identifier "", status null and all six
		// child nodes empty give true; setting only the status to "granted" gives false.
		result = (((FServiceTypeIdentifier == null ? 0 : FServiceTypeIdentifier.length()) == 0 )&&
			FServiceName.isEmpty() &&
			FServiceDigitalIdentity.isEmpty() &&
			((FServiceStatus == null ? 0 : FServiceStatus.length()) == 0) &&
			FSchemeServiceDefinitionURI.isEmpty() &&
			FServiceSupplyPoints.isEmpty() &&
			FTSPServiceDefinitionURI.isEmpty() &&
			FServiceInformationExtensions.isEmpty());
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Node, short Version)
	{
		TElXMLDOMElement el;
		TElXMLDOMElement tmp_element;
		String ns;
		super.loadFromXML(Node,Version);
		// Child elements must match both this namespace and the local name; a missing element
		// leaves its field or child untouched here, so earlier values survive unless
		// super.loadFromXML resets them.
		ns = SBTrustedListCore.getTSLNamespaceURI(Version);
		tmp_element = SBXMLUtils.findChildElement(Node,"ServiceTypeIdentifier",ns);
		if (tmp_element != null )
			FServiceTypeIdentifier = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(tmp_element));
		el = SBXMLUtils.findChildElement(Node,"ServiceName",ns);
		if (el != null )
			FServiceName.loadFromXML(el,Version);
		el = SBXMLUtils.findChildElement(Node,"ServiceDigitalIdentity",ns);
		if (el != null )
			FServiceDigitalIdentity.loadFromXML(el,Version);
		el = SBXMLUtils.findChildElement(Node,"ServiceStatus",ns);
		if (el != null )
			FServiceStatus = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(el));
		el = SBXMLUtils.findChildElement(Node,"StatusStartingTime",ns);
		if (el != null )
			FStatusStartingTime = SBXMLUtils.xmlStringToDateTime(SBXMLUtils.getStrictTextFromXMLElement(el));
		el = SBXMLUtils.findChildElement(Node,"SchemeServiceDefinitionURI",ns);
		if (el != null )
			FSchemeServiceDefinitionURI.loadFromXML(el,Version);
		el = SBXMLUtils.findChildElement(Node,"ServiceSupplyPoints",ns);
		if (el != null )
			FServiceSupplyPoints.loadFromXML(el,Version);
		el = SBXMLUtils.findChildElement(Node,"TSPServiceDefinitionURI",ns);
		if (el != null )
			FTSPServiceDefinitionURI.loadFromXML(el,Version);
		el = SBXMLUtils.findChildElement(Node,"ServiceInformationExtensions",ns);
		if (el != null )
			FServiceInformationExtensions.loadFromXML(el,Version);
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement result;
		TElXMLDOMElement el1;
		String ns;
		result = super.saveToXML(Document, Formatter);
		// The namespace comes from the FTSLVersion field, not a parameter, so the version must be
		// set before saving; this method does the same for each child just before appending it.
		ns = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		el1 = Document.createElementNS(ns, "ServiceTypeIdentifier");
		// Written even when the identifier is empty, giving an element with empty text;
		// ServiceStatus and StatusStartingTime below are likewise always written.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, el1, SBXMLUtils.stringToXMLString(FServiceTypeIdentifier), (short) 0);
		FServiceName.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FServiceName, Document);
		FServiceDigitalIdentity.FTSLVersion = FTSLVersion;
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FServiceDigitalIdentity, Document);
		el1 = Document.createElementNS(ns, "ServiceStatus");
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, el1, SBXMLUtils.stringToXMLString(FServiceStatus), (short) 0);
		el1 = Document.createElementNS(ns, "StatusStartingTime");
		// The time is formatted as date and time with seconds; an unset time is still written, as
		// whatever dateTimeToXMLString makes of emptyDateTime.
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, el1, SBXMLUtils.dateTimeToXMLString(FStatusStartingTime, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds), (short) 0);
		// The four remaining children are optional: each is skipped when isEmpty is true, and
		// otherwise gets the version and is appended after the required elements.
		if (!FSchemeServiceDefinitionURI.isEmpty())
		{
			FSchemeServiceDefinitionURI.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FSchemeServiceDefinitionURI, Document);
		}
		if (!FServiceSupplyPoints.isEmpty())
		{
			FServiceSupplyPoints.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FServiceSupplyPoints, Document);
		}
		if (!FTSPServiceDefinitionURI.isEmpty())
		{
			FTSPServiceDefinitionURI.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FTSPServiceDefinitionURI, Document);
		}
		if (!FServiceInformationExtensions.isEmpty())
		{
			FServiceInformationExtensions.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, result, FServiceInformationExtensions, Document);
		}
		return result;
	}

	public static TElTSLTSPServiceInformation create(Class<? extends TElTSLNode> c, String AXMLName)
	{
		// Builds a VirtualClassMethodProcVar bound to class c and the method name
		// create__fpcvirtualclassmethod__, invokes it with AXMLName as the only argument, and
		// casts the result to this type.
		return ((new TElTSLTSPServiceInformation.VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, String.class}))).invoke( AXMLName);
	}

	/**
	 * Ignores c and returns a new TElTSLTSPServiceInformation with the given XML name.
	 */
	public static TElTSLTSPServiceInformation create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> c, String AXMLName)
	{
		return new TElTSLTSPServiceInformation(AXMLName);
	}

	static
	{
		// Runs the helper once when the class loads; the helper body is empty.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}



	/**
	 * Wrapper over FpcBaseProcVarType whose invoke packs the single name argument into an Object
	 * array for invokeObjectFunc and casts the returned object.
	 */
	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		public VirtualClassMethodProcVar()
		{
			super();
		}
		public VirtualClassMethodProcVar(Object host, String methodName, Class[] args)
		{
			super(host, methodName, args);
		}
		public VirtualClassMethodProcVar(TMethod m)
		{
			super(m);
		}
		public final TElTSLTSPServiceInformation  invoke(String AXMLName)
		{
			return (TElTSLTSPServiceInformation) this.invokeObjectFunc(new Object[] { AXMLName});
		}
	}

	public TElTSLMultiLangURIList getSchemeServiceDefinitionURI()
	{
		return FSchemeServiceDefinitionURI;
	}
	public TElTSLDigitalIdentityList getServiceDigitalIdentity()
	{
		return FServiceDigitalIdentity;
	}
	public TElTSLExtensionList getServiceInformationExtensions()
	{
		return FServiceInformationExtensions;
	}
	public TElTSLInternationalNames getServiceName()
	{
		return FServiceName;
	}
	public String getServiceStatus()
	{
		return FServiceStatus;
	}

	/**
	 * No check is made: null is accepted, and isEmpty then treats the status as empty.
	 */
	public void setServiceStatus(String Value)
	{
		FServiceStatus = Value;
	}
	public TElTSLServiceSupplyPoints getServiceSupplyPoints()
	{
		return FServiceSupplyPoints;
	}
	public String getServiceTypeIdentifier()
	{
		return FServiceTypeIdentifier;
	}

	public void setServiceTypeIdentifier(String Value)
	{
		FServiceTypeIdentifier = Value;
	}
	public Date getStatusStartingTime()
	{
		return FStatusStartingTime;
	}

	/**
	 * Stores the given Date reference as is; assign later shares that same object with copies.
	 */
	public void setStatusStartingTime(Date Value)
	{
		FStatusStartingTime = Value;
	}
	public TElTSLMultiLangURIList getTSPServiceDefinitionURI()
	{
		return FTSPServiceDefinitionURI;
	}
}
