/*
 * Holds one TSL digital identity (raw certificate bytes, a subject name, a key value, a subject
 * key identifier and an Other extension node) and reads and writes it as XML children in the
 * namespace for the list version. The certificate bytes are the stored form. getX509Certificate
 * parses them lazily into a cached certificate object, and FX509CertificateDataUpdated marks when
 * that cache is stale, so any code that replaces the bytes sets it. isMatch and isIssued test a
 * given certificate against that parsed form. FOwnKeyValue records whether FKeyValue is freed by
 * this node on clear, Destroy or replacement.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomCertStorage;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLDigitalIdentity extends TElTSLNode
{
	/**
	 * Encoded certificate bytes; they are the source for the cached FX509Certificate and what
	 * saveToXML writes as Base64.
	 */
	protected byte[] FX509CertificateData;
	protected TElX509Certificate FX509Certificate;
	/**
	 * True when FX509CertificateData changed since FX509Certificate was last loaded from it;
	 * getX509Certificate reloads the cache and resets this flag.
	 */
	protected boolean FX509CertificateDataUpdated;
	protected String FX509SubjectName;
	protected TElXMLKeyInfoData FKeyValue;
	/**
	 * When true this node frees FKeyValue on clear, Destroy or setKeyValue; when false the object
	 * is only dropped, since it belongs elsewhere.
	 */
	protected boolean FOwnKeyValue;
	protected byte[] FX509SKI;
	protected TElTSLAnyType FOther;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public byte[] getX509CertificateData()
	{
		return FX509CertificateData;
	}
	
	public String getX509SubjectName()
	{
		return FX509SubjectName;
	}
	
	public void setX509SubjectName(String value)
	{
		FX509SubjectName = value;
	}

	 public TElXMLKeyInfoData getKeyValue() {
		  return FKeyValue;
	 }

	 public boolean getOwnKeyValue() {
		  return FOwnKeyValue;
	 }

	 public void setOwnKeyValue(boolean value) {
		  FOwnKeyValue = value;
	 }

	 public byte[] getX509SKI() {
		  return FX509SKI;
	 }

	 public void setX509SKI(byte[] value) {
		  FX509SKI = value;
	 }

	 public TElTSLAnyType getOther() {
		  return FOther;
	 }

	@Override
	public void assign(TElTSLNode source)
	{
		TElTSLDigitalIdentity src;
		if (source instanceof TElTSLDigitalIdentity)
		{
		  src = (TElTSLDigitalIdentity) (source);
		}
		else
		{
			throw new EElTSLError(741381, "Invalid type cast");
		}
		super.assign((TElTSLNode) (src));
		FX509CertificateData = SBBufferUtils.cloneArray(src.FX509CertificateData);
		// The cached certificate is not copied; setting the flag makes the next getX509Certificate
		// parse the copied bytes.
		FX509CertificateDataUpdated = true;
		FX509SubjectName = src.FX509SubjectName;
		// The key value object is shared rather than copied, so ownership stays with the source
		// and this node marks it as borrowed.
		FKeyValue = src.FKeyValue;
		FOwnKeyValue = false;
		FX509SKI = SBBufferUtils.cloneArray(src.FX509SKI);
		// FOther is assigned into this node's own instance rather than shared with the source.
		FOther.assign(src.FOther);
	}

	@Override
	public void clear()
	{
		// Each field passes through a one-element array so the release helper can replace the
		// reference, and the result is stored back in the field.
		byte[][] TempArr0 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempArr0, 0);
		TempArr0[0] = FX509CertificateData;
		SBUtils.releaseArray(TempArr0);
		FX509CertificateData = TempArr0[0];
		Object[] TempObj0 = new Object[]{FX509Certificate};
		SBUtils.freeAndNil(TempObj0);
		FX509Certificate = (TElX509Certificate) TempObj0[0];
		FX509CertificateDataUpdated = false;
		byte[][] TempArr1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempArr1, 0);
		TempArr1[0] = FX509SKI;
		SBUtils.releaseArray(TempArr1);
		FX509SKI = TempArr1[0];
		String[] TempStr2 = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr2, 0);
		TempStr2[0] = FX509SubjectName;
		SBUtils.releaseString(TempStr2);
		FX509SubjectName = TempStr2[0];
		// A borrowed key value is only dropped; an owned one is freed and the ownership flag
		// reset.
		if (!FOwnKeyValue)
		{
			FKeyValue = null;
		}
		else
		{
			Object[] TempObj3 = new Object[]{FKeyValue};
			SBUtils.freeAndNil(TempObj3);
			FKeyValue = (TElXMLKeyInfoData) TempObj3[0];
			FOwnKeyValue = false;
		}
		// FOther is emptied but kept, unlike in Destroy, so the node stays usable after clear.
		FOther.clear();
	}

	public TElTSLDigitalIdentity()
	{
		this("DigitalId");
	}

	public TElTSLDigitalIdentity(String XMLName)
	{
		super(XMLName);
		FX509CertificateData = SBUtils.emptyArray();
		FX509Certificate = null;
		FX509CertificateDataUpdated = false;
		FX509SubjectName = SBStrUtils.EmptyString;
		FKeyValue = null;
		FOwnKeyValue = false;
		FX509SKI = SBUtils.emptyArray();
		// FOther is created here and reassigned only by Destroy, which is why the methods below
		// call it without a null check.
		FOther = new TElTSLAnyType("Other");
	}

	@Override
	public void Destroy()
	{
		// Same release steps as clear, except that FOther is freed as well before the base class
		// is torn down.
		byte[][] TempArr0 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempArr0, 0);
		TempArr0[0] = FX509CertificateData;
		SBUtils.releaseArray(TempArr0);
		FX509CertificateData = TempArr0[0];
		Object[] aObjInArray = new Object[]{FX509Certificate};
		SBUtils.freeAndNil(aObjInArray);

		FX509Certificate = (TElX509Certificate) aObjInArray[0];
		byte[][] TempArr1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempArr1, 0);
		TempArr1[0] = FX509SKI;
		SBUtils.releaseArray(TempArr1);
		FX509SKI = TempArr1[0];
		String[] TempStr2 = new String[1];
		system.fpc_initialize_array_unicodestring(TempStr2, 0);
		TempStr2[0] = FX509SubjectName;
		SBUtils.releaseString(TempStr2);
		FX509SubjectName = TempStr2[0];
		if (!FOwnKeyValue)
		{
			FKeyValue = null;
		}
		else
		{
			Object[] aObjInArray1 = new Object[]{FKeyValue};
			SBUtils.freeAndNil(aObjInArray1);

			FKeyValue = (TElXMLKeyInfoData) aObjInArray1[0];
		}
		Object[] aObjInArray2 = new Object[]{FOther};
		SBUtils.freeAndNil(aObjInArray2);

		FOther = (TElTSLAnyType) aObjInArray2[0];
		super.Destroy();
	}

	private static final class DigitalIdentityCreator extends FpcBaseProcVarType
	{
		public DigitalIdentityCreator()
		{
		}

		public DigitalIdentityCreator(Object aDataObject, String aMethod, Class[] aParameterTypes)
		{
			super(aDataObject, aMethod, aParameterTypes);
		}

		public DigitalIdentityCreator(TMethod aData)
		{
			super(aData);
		}

		public final TElTSLDigitalIdentity invoke(String XMLName)
		{
			return (TElTSLDigitalIdentity) invokeObjectFunc(new Object[]{XMLName});
		}
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElTSLDigitalIdentity create(Class<? extends TElTSLNode> aClass, String XMLName)
	{
		DigitalIdentityCreator creator;
		
		// A wrapper bound to the static method create__fpcvirtualclassmethod__ on aClass, with
		// (Class, String) parameters, is deep-copied into creator, so invoke calls that class's
		// version with XMLName.
		creator = (new DigitalIdentityCreator());
		
		(new DigitalIdentityCreator(aClass, "create__fpcvirtualclassmethod__", new Class[]{
		  Class.class, String.class})).fpcDeepCopy(creator);
		return creator.invoke(XMLName);
	}

	public static TElTSLDigitalIdentity create__fpcvirtualclassmethod__(Class<? extends TElTSLNode> aClass, String XMLName)
	{
		// aClass is not used here; this version always builds a TElTSLDigitalIdentity with the
		// given name.
		return new TElTSLDigitalIdentity(XMLName);
	}

	@Override
	public boolean isEmpty()
	{
		boolean Result;
		Result = false;
		// Result is true only when the certificate bytes, SKI and subject name are all empty,
		// there is no key value, and FOther is itself empty; any one filled field gives false.
		if (!(FX509CertificateData != null && FX509CertificateData.length != 0))
		{
			if (!(FX509SKI != null && FX509SKI.length != 0))
			{
				if (FX509SubjectName != null && FX509SubjectName.length() != 0)
				{
					Result = false;
				}
				else if (FKeyValue != null)
				{
					Result = false;
				}
				else
				{
					Result = FOther.isEmpty();
				}
			}
			else
			{
				Result = false;
			}
		}
		else
		{
			Result = false;
		}
		return Result;
	}

	public final boolean isMatch(TElX509Certificate Certificate)
	{
		boolean Result;
		Result = false;
		// Without certificate bytes there is no match. With them, the parsed certificate is
		// compared by equals, and any exception from parsing or comparing yields false instead of
		// propagating.
		if (FX509CertificateData != null && FX509CertificateData.length > 0)
		{
			TElX509Certificate Digital;
			try
			{
				Digital = getX509Certificate();
				if (Digital != null && Digital.equals(Certificate))
				{
					Result = true;
				}
			}
			catch (Throwable e)
			{
			}
		}
		return Result;
	}

	public final boolean isIssued(TElX509Certificate Certificate)
	{
		boolean Result;
		Result = false;
		// True only when Certificate names the stored certificate as its issuer and also validates
		// against it; as in isMatch, any exception gives false.
		if (FX509CertificateData != null && FX509CertificateData.length > 0)
		{
			TElX509Certificate Issuer;
			try
			{
				Issuer = getX509Certificate();
				if (Issuer != null && SBCustomCertStorage.isIssuerCertificate(Certificate, Issuer, true) && Certificate.validateWithCA(Issuer))
				{
					Result = true;
				}
			}
			catch (Throwable e)
			{
			}
		}
		return Result;
	}

	public final TElX509Certificate getX509Certificate()
	{
		TElX509Certificate Result;
		Result = null;
		// Empty data returns null even if a certificate object is still cached from earlier.
		if (!(FX509CertificateData != null && FX509CertificateData.length != 0))
		{
			return Result;
		}
		// The cached object is created once and reused; it is reloaded only when the flag says the
		// bytes changed, so repeated calls parse the same bytes once.
		if (FX509Certificate == null)
		{
			FX509Certificate = new TElX509Certificate(null);
		}
		if (FX509CertificateDataUpdated)
		{
			FX509Certificate.loadFromBuffer(FX509CertificateData, 0, FX509CertificateData != null ? FX509CertificateData.length : 0);
			FX509CertificateDataUpdated = false;
		}
		Result = FX509Certificate;
		return Result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement Node, short Version)
	{
		String NamespaceURI;
		TElXMLDOMElement subNode  = null;

		super.loadFromXML(Node, Version);

		// Each element is read only if present, so fields with no matching child keep their
		// earlier values; for example, a node holding just X509SKI changes FX509SKI alone.
		NamespaceURI = SBTrustedListCore.getTSLNamespaceURI(Version);
		subNode = SBXMLUtils.findChildElement(Node, "X509Certificate", NamespaceURI);
		if (subNode != null)
		{
			FX509CertificateData = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(subNode));
			FX509CertificateDataUpdated = true;
		}
		subNode = SBXMLUtils.findChildElement(Node, "X509SubjectName", NamespaceURI);
		if (subNode != null)
		{
			FX509SubjectName = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(subNode));
		}
		// KeyValue is looked up through the signature helper rather than in the TSL namespace used
		// for the other children.
		subNode = SBXMLSec.findChildElementSig(Node, "KeyValue");
		if (subNode != null)
		{
			FKeyValue = SBXMLSec.loadKeyValueFromXML(subNode);
			// Ownership is taken only when an object is actually returned.
			if (FKeyValue != null)
			{
				FOwnKeyValue = true;
			}
		}
		subNode = SBXMLUtils.findChildElement(Node, "X509SKI", NamespaceURI);
		if (subNode != null)
		{
			FX509SKI = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(subNode));
		}
		subNode = SBXMLUtils.findChildElement(Node, "Other", NamespaceURI);
		if (subNode != null)
		{
			FOther.loadFromXML(subNode, Version);
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter Formatter)
	{
		TElXMLDOMElement Result;
		Result = super.saveToXML(doc, Formatter);
		String NamespaceURI;
		// Children are written in a fixed order (X509Certificate, X509SubjectName, KeyValue,
		// X509SKI, then Other), each only when it has content.
		NamespaceURI = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);
		if (FX509CertificateData != null && FX509CertificateData.length > 0)
		{
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, Result, doc.createElementNS(NamespaceURI, "X509Certificate"), SBXMLUtils.convertToBase64String(FX509CertificateData), (short) 1);
		}
		if (FX509SubjectName != null && FX509SubjectName.length() > 0)
		{
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, Result, doc.createElementNS(NamespaceURI, "X509SubjectName"), SBXMLUtils.stringToXMLString(FX509SubjectName), (short) 0);
		}
		if (FKeyValue != null)
		{
			TElXMLDOMNode element;
			// The formatter is pushed with Result as the current parent while the key item is
			// built, and popped before the element is attached.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, Result);
			element = SBXMLSec.saveKeyItemToXML(FKeyValue, doc, Formatter);
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
			if (!(element == null))
			{
				// Without a formatter, or for a node that is not an element, the child is appended
				// directly.
				if (Formatter == null || !(element instanceof TElXMLDOMElement))
				{
					Result.appendChild(element);
				}
				else
				{
					TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Result, (TElXMLDOMElement) element);
				}
			}
		}
		if (FX509SKI != null && FX509SKI.length > 0)
		{
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, Result, doc.createElementNS(NamespaceURI, "X509SKI"), SBXMLUtils.convertToBase64String(FX509SKI), (short) 1);
		}
		if (!FOther.isEmpty())
		{
			// FOther takes this node's version so its namespace matches the parent's.
			FOther.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, Result, FOther, doc);
		}
		return Result;
	}

	public final void setX509Certificate(TElX509Certificate Certificate)
	{
		// A given certificate is cloned into the cache and its binary copied into
		// FX509CertificateData; the flag is cleared because cache and bytes now agree, so no
		// reparse follows.
		if (Certificate != null)
		{
			if (FX509Certificate == null)
			{
				FX509Certificate = new TElX509Certificate(null);
			}
			Certificate.clone(FX509Certificate, false);
			FX509CertificateData = (byte[]) system.fpc_setlength_dynarr_generic(FX509CertificateData, new byte[Certificate.getCertificateSize()], false, true);
			SBBufferUtils.sbMove(Certificate.getCertificateBinary(), 0, FX509CertificateData, 0, Certificate.getCertificateSize());
			FX509CertificateDataUpdated = false;
		}
		else
		{
			// Null frees only the cached object and keeps the bytes; setting the flag makes the
			// next getX509Certificate rebuild the cache from them.
			Object[] aObjInArray = new Object[]{FX509Certificate};
			SBUtils.freeAndNil(aObjInArray);

			FX509Certificate = (TElX509Certificate) aObjInArray[0];
			FX509CertificateDataUpdated = true;
		}
	}

	public final void setX509CertificateData(byte[] value)
	{
		// The input is copied, so later changes the caller makes to its array do not reach this
		// node; the flag forces the next read to parse it.
		FX509CertificateData = SBBufferUtils.cloneArray(value);
		FX509CertificateDataUpdated = true;
	}

	public final void setKeyValue(TElXMLKeyInfoData value)
	{
		// Setting the same object does nothing. Otherwise an owned old value is freed, and the new
		// value is stored as borrowed, since FOwnKeyValue is false afterwards until the caller
		// sets it.
		if (FKeyValue != value)
		{
			if (FOwnKeyValue)
			{
				Object[] aObjInArray;
				aObjInArray = new Object[]{FKeyValue};
				SBUtils.freeAndNil(aObjInArray);

				FKeyValue = (TElXMLKeyInfoData) aObjInArray[0];
				FOwnKeyValue = false;
			}
			FKeyValue = value;
		}
	}


    public static void fpc_init_typed_consts_helper()
    {

    };

}
