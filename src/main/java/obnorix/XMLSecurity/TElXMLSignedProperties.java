/*
 * Models a signed-properties element: an optional Id plus two optional child groups, signed
 * signature properties and signed data object properties, each created with this element's
 * version. loadFromXML lets the base class read the element, then reads Id and loads each child
 * group found in FNamespaceURI. saveToXML lets the base create the element, then adds Id and
 * appends each non-empty group, signature properties first. Child groups are created on first
 * access and disposed of by clear and Destroy.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignedProperties extends TElXMLAdESElement
{
	protected String FID;
	protected TElXMLSignedSignatureProperties FSignedSignatureProperties;
	protected TElXMLSignedDataObjectProperties FSignedDataObjectProperties;

	/**
	 * Leaves every field at its Java default, so FID is null here rather than the empty XML
	 * string.
	 */
	public TElXMLSignedProperties()
	{
	}
	
	/**
	 * Uses the default local name SignedProperties and passes ByRef as false.
	 */
	public TElXMLSignedProperties(short Version)
	{
		this(Version, "SignedProperties");
	}
	
	public TElXMLSignedProperties(short Version, String LocalName)
	{
		this(Version, LocalName, false);
	}
	
	public TElXMLSignedProperties(short Version, String LocalName, boolean ByRef)
	{
		super(Version, LocalName, ByRef);
		
		FID 
			= SBXMLDefs.EmptyXMLString;
		FSignedSignatureProperties 
			= (obnorix.XMLSecurity.TElXMLSignedSignatureProperties)null;
		FSignedDataObjectProperties 
			= (obnorix.XMLSecurity.TElXMLSignedDataObjectProperties)null;
	}
	
	/**
	 * Makes a new instance for the given version with the default local name and ByRef false.
	 */
	protected TElXMLAdESElement createInstance(short version)
	{
		return new TElXMLSignedProperties(version);
	}
	
	/**
	 * Always throws, so this type cannot be copied from another element.
	 */
	public void assign(TElXMLAdESElement value)
	{
		throw new EElXMLAdESError("Not implemented");
	}
	
	/**
	 * Clears the base state first, then empties Id and disposes of both child groups; the next
	 * getter call recreates each group empty.
	 */
	public void clear()
	{
		super.clear();
		FID = SBXMLDefs.EmptyXMLString;
		Object[] signaturePropertiesHolder = {FSignedSignatureProperties};
		SBUtils.freeAndNil(signaturePropertiesHolder);
		FSignedSignatureProperties = (obnorix.XMLSecurity.TElXMLSignedSignatureProperties)signaturePropertiesHolder[0];
		Object[] dataObjectPropertiesHolder = {FSignedDataObjectProperties};
		SBUtils.freeAndNil(dataObjectPropertiesHolder);
		FSignedDataObjectProperties = (obnorix.XMLSecurity.TElXMLSignedDataObjectProperties)dataObjectPropertiesHolder[0];
	}

	public void Destroy()
	{
		Object[] signaturePropertiesHolder = {FSignedSignatureProperties};
		SBUtils.freeAndNil(signaturePropertiesHolder);
		FSignedSignatureProperties = (obnorix.XMLSecurity.TElXMLSignedSignatureProperties)signaturePropertiesHolder[0];
		Object[] dataObjectPropertiesHolder = {FSignedDataObjectProperties};
		SBUtils.freeAndNil(dataObjectPropertiesHolder);
		FSignedDataObjectProperties = (obnorix.XMLSecurity.TElXMLSignedDataObjectProperties)dataObjectPropertiesHolder[0];
		String[] idHolder = {FID};
		SBUtils.releaseString(idHolder);
		FID = idHolder[0];
		super.Destroy();
	}
	
	public final TElXMLSignedDataObjectProperties getSignedDataObjectProperties() /* property  */ 
	{
		if (FSignedDataObjectProperties == null) 
		{
			// The group is created with this element's FVersion, so it matches the version given
			// at construction.
			FSignedDataObjectProperties = new TElXMLSignedDataObjectProperties(FVersion);
		}
		
		return FSignedDataObjectProperties;
	}

	public final TElXMLSignedSignatureProperties getSignedSignatureProperties() /* property  */ 
	{
		if (FSignedSignatureProperties == null) 
		{
			FSignedSignatureProperties = new TElXMLSignedSignatureProperties(FVersion);
		}
		
		return FSignedSignatureProperties;
	}

	/**
	 * Returns true only when Id is empty and each child group is absent or itself empty.
	 */
	public boolean isEmpty()
	{
		boolean result;
		result = ((FID == null) ? 0 : FID.length()) == 0;
		if (!result) 
		{
			return result;
		}
		
		result = (FSignedSignatureProperties == null) || FSignedSignatureProperties.isEmpty();
		if (!result) 
		{
			return result;
		}
		
		result = (FSignedDataObjectProperties == null) || FSignedDataObjectProperties.isEmpty();
		if (!result) 
		{
			return result;
		}
		
		return result;
	}

	public void loadFromXML(TElXMLDOMElement element)
	{
		TElXMLDOMElement SubElement = null;
		// The base load runs first. The children are then looked up in FNamespaceURI, and a
		// missing child leaves its group null.
		super.loadFromXML(element);
		FID = element.getAttribStrings("Id");
		SubElement = SBXMLSec.findChildElementXAdES(element, "SignedSignatureProperties", FNamespaceURI);
		if (SubElement != null) 
		{
			getSignedSignatureProperties().loadFromXML(SubElement);
		}
		
		SubElement = SBXMLSec.findChildElementXAdES(element, "SignedDataObjectProperties", FNamespaceURI);
		if (SubElement != null) 
		{
			getSignedDataObjectProperties().loadFromXML(SubElement);
		}
		
	}

	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		// The base creates the element, and Id and the groups are added to it afterwards, so a
		// failure here leaves a partly built element.
		result = super.saveToXML(document, formatter);
		if (((FID == null) ? 0 : FID.length()) > 0) 
		{
			result.setAttribStrings("Id", FID);
		}
		
		if (FSignedSignatureProperties != null && !FSignedSignatureProperties.isEmpty()) 
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignedSignatureProperties, document);
		}
		
		if (FSignedDataObjectProperties != null && !FSignedDataObjectProperties.isEmpty()) 
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignedDataObjectProperties, document);
		}
		
		return result;
	}

	/**
	 * Dispatches creation through a procedure-variable object bound to cls and to the method named
	 * create__fpcvirtualclassmethod__. It passes the version, local name and flag, then casts the
	 * result to this type.
	 */
	public static TElXMLSignedProperties create(Class<? extends TElXMLAdESElement> cls, short version, String localName, boolean loadFromXML)
	{
		return new __fpc_virtualclassmethod_pv_t2016(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}).invoke(version, localName, loadFromXML);
	}

	private static final class __fpc_virtualclassmethod_pv_t2016 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t2016()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t2016(Object aobjInstance, String astrMethodName, Class[] aarrParameterTypes)
		{
			super(aobjInstance, astrMethodName, aarrParameterTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t2016(TMethod aobjTMethod)
		{
			super(aobjTMethod);
		}
		
		public final TElXMLSignedProperties invoke(short version, String localName, boolean loadFromXML)
		{
			// Casts whatever the bound method returns to this type; a result of any other type
			// throws ClassCastException.
			return (TElXMLSignedProperties)invokeObjectFunc(new Object[]{version, localName, loadFromXML});
		}
	}
	
	/**
	 * The loadFromXML flag is passed on as the constructor's ByRef argument, and cls is not used.
	 */
	public static TElXMLSignedProperties create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short version, String localName, boolean loadFromXML)
	{
		return new TElXMLSignedProperties(version, localName, loadFromXML);
	}
	
	public /* property  */ String getID()
	{
		return FID;
	}
	
	public /* property  */ void setID(final String value)
	{
		FID = value;
	}
	
	public /* property  */ void setSignedDataObjectProperties(obnorix.XMLSecurity.TElXMLSignedDataObjectProperties value)
	{
		FSignedDataObjectProperties = value;
	}
	
	public /* property  */ void setSignedSignatureProperties(obnorix.XMLSecurity.TElXMLSignedSignatureProperties value)
	{
		FSignedSignatureProperties = value;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

}
