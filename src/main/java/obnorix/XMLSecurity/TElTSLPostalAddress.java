/*
 * Models a postal address node as six strings: a language plus street, locality, state or
 * province, postal code and country. loadFromXML reads the language from the xml:lang attribute
 * and each address part from a child element in the namespace SBTrustedListCore gives for the
 * version. saveToXML writes them back the same way, using the version stored on the node. Fields
 * start as SBStrUtils.EmptyString and can be replaced through the setters. clear and Destroy pass
 * each field through SBUtils.releaseString.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLPostalAddress extends TElTSLNode
{
	/**
	 * Read from and written to the xml:lang attribute, not a child element.
	 */
	protected String FLanguage;
	protected String FStreetAddress;
	protected String FLocality;
	protected String FStateOrProvince;
	protected String FPostalCode;
	protected String FCountryName;
	
	@Override
	public void assign(TElTSLNode source)
	{
		// Only another TElTSLPostalAddress is accepted; any other node, or null, raises
		// EElTSLError before any field changes.
		if (!(source instanceof TElTSLPostalAddress))
			throw new EElTSLError(741381, "Invalid type cast");
		
		super.assign(source);
		// Strings are immutable, so sharing references with the source is enough; a later setter
		// call on either object replaces only that object's reference.
		FLanguage = ((TElTSLPostalAddress)source).FLanguage;
		FStreetAddress = ((TElTSLPostalAddress)source).FStreetAddress;
		FLocality = ((TElTSLPostalAddress)source).FLocality;
		FStateOrProvince = ((TElTSLPostalAddress)source).FStateOrProvince;
		FPostalCode = ((TElTSLPostalAddress)source).FPostalCode;
		FCountryName = ((TElTSLPostalAddress)source).FCountryName;
	}
	
	public void clear()
	{
		super.clear();
		// Each field goes through a one-element array because releaseString takes its argument by
		// reference. The slot is then written back, so whatever releaseString leaves there becomes
		// the field's new value.
		String [] tempRef1 = new String[1];
		tempRef1[0] = FLanguage;
		SBUtils.releaseString(tempRef1);
		FLanguage = tempRef1[0];
		String [] tempRef2 = new String[1];
		tempRef2[0] = FStreetAddress;
		SBUtils.releaseString(tempRef2);
		FStreetAddress = tempRef2[0];
		String [] tempRef3 = new String[1];
		tempRef3[0] = FLocality;
		SBUtils.releaseString(tempRef3);
		FLocality = tempRef3[0];
		String [] tempRef4 = new String[1];
		tempRef4[0] = FStateOrProvince;
		SBUtils.releaseString(tempRef4);
		FStateOrProvince = tempRef4[0];
		String [] tempRef5 = new String[1];
		tempRef5[0] = FPostalCode;
		SBUtils.releaseString(tempRef5);
		FPostalCode = tempRef5[0];
		String [] tempRef6 = new String[1];
		tempRef6[0] = FCountryName;
		SBUtils.releaseString(tempRef6);
		FCountryName = tempRef6[0];
	}
	
	public TElTSLPostalAddress()
	{
		this("PostalAddress");
	}
	
	public TElTSLPostalAddress(String AName)
	{
		super(AName);
		FLanguage = SBStrUtils.EmptyString;
		FStreetAddress = SBStrUtils.EmptyString;
		FLocality = SBStrUtils.EmptyString;
		FStateOrProvince = SBStrUtils.EmptyString;
		FPostalCode = SBStrUtils.EmptyString;
		FCountryName = SBStrUtils.EmptyString;
	}
	
	public void Destroy()
	{
		// Here the fields are released before super.Destroy; clear does the reverse and calls the
		// base first.
		String [] tempRef7 = new String[1];
		tempRef7[0] = FLanguage;
		SBUtils.releaseString(tempRef7);
		FLanguage = tempRef7[0];
		String [] tempRef8 = new String[1];
		tempRef8[0] = FStreetAddress;
		SBUtils.releaseString(tempRef8);
		FStreetAddress = tempRef8[0];
		String [] tempRef9 = new String[1];
		tempRef9[0] = FLocality;
		SBUtils.releaseString(tempRef9);
		FLocality = tempRef9[0];
		String [] tempRef10 = new String[1];
		tempRef10[0] = FStateOrProvince;
		SBUtils.releaseString(tempRef10);
		FStateOrProvince = tempRef10[0];
		String [] tempRef11 = new String[1];
		tempRef11[0] = FPostalCode;
		SBUtils.releaseString(tempRef11);
		FPostalCode = tempRef11[0];
		String [] tempRef12 = new String[1];
		tempRef12[0] = FCountryName;
		SBUtils.releaseString(tempRef12);
		FCountryName = tempRef12[0];
		super.Destroy();
	}
	
	public boolean isEmpty()
	{
		// A null field counts as length 0, so the address is empty when all six fields are null or
		// zero-length; the base node's content is not checked.
		return (FLanguage == null ? 0 : FLanguage.length()) == 0 && (FStreetAddress == null ? 0 : FStreetAddress.length()) == 0 && (FLocality == null ? 0 : FLocality.length()) == 0 && (FStateOrProvince == null ? 0 : FStateOrProvince.length()) == 0 && (FPostalCode == null ? 0 : FPostalCode.length()) == 0 && (FCountryName == null ? 0 : FCountryName.length()) == 0;
	}
	
	public void loadFromXML(TElXMLDOMElement Node, short Version)
	{
		String LTSLNamespaceURI = "";
		
		super.loadFromXML(Node, Version);
		FLanguage = SBXMLUtils.xmlStringToString(Node.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
		
		// The namespace for the address parts depends on Version, so a child element in any other
		// namespace is not found by findChildElement.
		LTSLNamespaceURI = SBTrustedListCore.getTSLNamespaceURI(Version);
		TElXMLDOMElement tempVar = SBXMLUtils.findChildElement(Node, "StreetAddress", LTSLNamespaceURI);
		// Each field is overwritten only when its child element exists. When the element is
		// absent, the field keeps whatever value it had before this call.
		if (tempVar != null)
			FStreetAddress = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(tempVar));
		TElXMLDOMElement tempVar2 = SBXMLUtils.findChildElement(Node, "Locality", LTSLNamespaceURI);
		if (tempVar2 != null)
			FLocality = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(tempVar2));
		TElXMLDOMElement tempVar3 = SBXMLUtils.findChildElement(Node, "StateOrProvince", LTSLNamespaceURI);
		if (tempVar3 != null)
			FStateOrProvince = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(tempVar3));
		TElXMLDOMElement tempVar4 = SBXMLUtils.findChildElement(Node, "PostalCode", LTSLNamespaceURI);
		if (tempVar4 != null)
			FPostalCode = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(tempVar4));
		TElXMLDOMElement tempVar5 = SBXMLUtils.findChildElement(Node, "CountryName", LTSLNamespaceURI);
		if (tempVar5 != null)
			FCountryName = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(tempVar5));
	}
	
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		TElXMLDOMElement LAddress = null;
		String LTSLNamespaceURI = "";
		
		result = super.saveToXML(Doc, formatter);
		// The language attribute is written on every save, whether or not FLanguage has content.
		result.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", SBXMLUtils.stringToXMLString(FLanguage));
		
		// Uses the FTSLVersion held on this node rather than a parameter, so the namespace follows
		// whatever version was last set on it, as TElTSLPolicyOrLegalNotice.saveToXML does for its
		// children.
		LTSLNamespaceURI = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		// StreetAddress, Locality and CountryName are always written, even when empty; they are
		// appended in the order street, locality, state, postal code, country.
		LAddress = Doc.createElementNS(LTSLNamespaceURI, "StreetAddress");
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, LAddress, SBXMLUtils.stringToXMLString(FStreetAddress), (short) 0);
		LAddress = Doc.createElementNS(LTSLNamespaceURI, "Locality");
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, LAddress, SBXMLUtils.stringToXMLString(FLocality), (short) 0);
		// StateOrProvince and PostalCode are written only when longer than 0. For example, with
		// PostalCode null and StateOrProvince empty, the element gets three children.
		if ((FStateOrProvince == null ? 0 : FStateOrProvince.length()) > 0)
		{
			LAddress = Doc.createElementNS(LTSLNamespaceURI, "StateOrProvince");
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, LAddress, SBXMLUtils.stringToXMLString(FStateOrProvince), (short) 0);
		}
		if ((FPostalCode == null ? 0 : FPostalCode.length()) > 0)
		{
			LAddress = Doc.createElementNS(LTSLNamespaceURI, "PostalCode");
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, LAddress, SBXMLUtils.stringToXMLString(FPostalCode), (short) 0);
		}
		LAddress = Doc.createElementNS(LTSLNamespaceURI, "CountryName");
		TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, LAddress, SBXMLUtils.stringToXMLString(FCountryName), (short) 0);
		return result;
	}
	
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar(Object aSelf, String aProcName, Class[] parameterTypes)
		{
			super(aSelf, aProcName, parameterTypes);
		}

		public CreateProcVar(TMethod AStaticMethod)
		{
			super(AStaticMethod);
		}

		public CreateProcVar()
		{
		}

		public final TElTSLPostalAddress invoke(String AXMLName)
		{
			return (TElTSLPostalAddress)invokeObjectFunc(new Object[]{AXMLName});
		}
	}

	/**
	 * Invokes create__fpcvirtualclassmethod__ through a procedure wrapper built from clsType, so
	 * the class passed in selects what is constructed; for this class the result is a new
	 * TElTSLPostalAddress named AXMLName.
	 */
	public static TElTSLPostalAddress create(Class<? extends TElTSLNode> clsType, String AXMLName)
	{
		CreateProcVar tmpProc = new CreateProcVar();
		//Creating instance of static methods class encapsulating
		//necessary virtual static method call
		new CreateProcVar(clsType,"create__fpcvirtualclassmethod__",new Class[]{Class.class, String.class}).fpcDeepCopy(tmpProc);
		return tmpProc.invoke(AXMLName);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static TElTSLPostalAddress create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> clsType, String AXMLName)
	{
		return new TElTSLPostalAddress(AXMLName);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getCountryName()
	{
		return FCountryName;
	}

	public String getLanguage()
	{
		return FLanguage;
	}

	public String getLocality()
	{
		return FLocality;
	}

	public String getPostalCode()
	{
		return FPostalCode;
	}

	public String getStateOrProvince()
	{
		return FStateOrProvince;
	}

	public String getStreetAddress()
	{
		return FStreetAddress;
	}

	/**
	 * Setters store the value as given, including null; isEmpty and the optional-part checks in
	 * saveToXML treat null as length 0.
	 */
	public void setCountryName(String Value)
	{
		FCountryName = Value;
	}

	public void setLanguage(String Value)
	{
		FLanguage = Value;
	}

	public void setLocality(String Value)
	{
		FLocality = Value;
	}

	public void setPostalCode(String Value)
	{
		FPostalCode = Value;
	}

	public void setStateOrProvince(String Value)
	{
		FStateOrProvince = Value;
	}

	public void setStreetAddress(String Value)
	{
		FStreetAddress = Value;
	}

}
