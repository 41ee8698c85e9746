/*
 * Holds the signed signature properties of an XAdES-style signature: the signing time text, the
 * signer's certificate IDs (a plain list and a V2 list), the policy identifier, the production
 * place and the signer role, with V2 variants of the last two. The constructors create the policy
 * identifier and both certificate lists up front. The role and place objects stay null until a
 * getter or loadFromXML creates them. loadFromXML fills the fields from child elements found in
 * FNamespaceURI, and saveToXML writes them back in a fixed order, skipping empty parts except
 * where version 1 forces SigningTime, SigningCertificate and SignaturePolicyIdentifier. The V2
 * elements are read and written only when FVersion is neither 1 nor 2.
 */
package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLSignedSignatureProperties extends TElXMLAdESElement
{
	/**
	 * Builds the instance through a proc var bound by name to create__fpcvirtualclassmethod__ on
	 * classType, with the four listed parameter types; invoke casts the result, so the bound
	 * method must return a TElXMLSignedSignatureProperties.
	 */
	public static TElXMLSignedSignatureProperties create(Class<? extends TElXMLAdESElement> classType, short version, String nameSpace, boolean setDefaultNS)
	{
		// The class method is resolved by name and copied into a fresh proc var before the call
		VirtualClassMethodProcVar ptr = new VirtualClassMethodProcVar();
		FpcBaseProcVarType source = new VirtualClassMethodProcVar(classType, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, short.class, java.lang.String.class, boolean.class});
		source.fpcDeepCopy(ptr);
		return ptr.invoke(version, nameSpace, setDefaultNS);
	}
	
	/**
	 * Proc var whose invoke passes version, nameSpace and setDefaultNS as an object array and
	 * casts the returned object.
	 */
	private final static class VirtualClassMethodProcVar extends FpcBaseProcVarType
	{
		public VirtualClassMethodProcVar()
		{
			super();
		}
		
		public VirtualClassMethodProcVar(Object base, String method, Class<?>[] args)
		{
			super(base, method, args);
		}
		
        public VirtualClassMethodProcVar(TMethod method)
		{
			super(method);
		}
		
		public final TElXMLSignedSignatureProperties invoke(short version, String nameSpace, boolean setDefaultNS)
		{
			return (TElXMLSignedSignatureProperties) invokeObjectFunc(new Object[]{version, nameSpace, setDefaultNS});
		}
	}

	/**
	 * Target of create; classType is ignored and the three-argument constructor is always used.
	 */
	public static TElXMLSignedSignatureProperties create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> classType, short version, String nameSpace, boolean setDefaultNS)
	{
		return new TElXMLSignedSignatureProperties(version, nameSpace, setDefaultNS);
	}
	
	/**
	 * Copying from another element is not available here: every call throws EElXMLAdESError.
	 */
	@Override
	public void assign(TElXMLAdESElement value)
	{
	    throw new EElXMLAdESError("Not implemented");
	}

	/**
	 * The policy identifier and both certificate lists are created by the constructors and stay
	 * non-null until Destroy; the four role and place fields below may be null.
	 */
	protected TElXMLSignaturePolicyIdentifier FSignaturePolicyIdentifier;
	protected TElXMLCertIDList FSigningCertificate;
	protected TElXMLCertIDListV2 FSigningCertificateV2;
	/**
	 * Raw XML text of SigningTime; getSignedTimeUTC and setSignedTimeUTC convert it through
	 * SBXMLUtils on each call.
	 */
	protected String FSignedTime;
	protected String FID;
	protected TElXMLSignerRole FSignerRole;
	protected TElXMLSignerRoleV2 FSignerRoleV2;
	protected TElXMLSignatureProductionPlace FSignatureProductionPlace;
	protected TElXMLSignatureProductionPlaceV2 FSignatureProductionPlaceV2;
	/**
	 * Lets the base class create a fresh instance with the same version.
	 */
	@Override
	protected TElXMLAdESElement createInstance(short version)
	{
	    return new TElXMLSignedSignatureProperties(version);
	}

	/**
	 * The three eager parts are cleared in place so their references stay usable, while the four
	 * optional parts are freed and nulled; the next getter call builds a new empty one.
	 */
	@Override
	public void clear()
	{
		super.clear();
		FSignaturePolicyIdentifier.clear();
		FSigningCertificate.clear();
		FSigningCertificateV2.clear();
		FSignedTime = SBXMLDefs.EmptyXMLString;
		FID = SBXMLDefs.EmptyXMLString;
		{Object[] holder = {FSignerRole};SBUtils.freeAndNil(holder);FSignerRole = (TElXMLSignerRole) holder[0];};
		{Object[] holder = {FSignerRoleV2};SBUtils.freeAndNil(holder);FSignerRoleV2 = (TElXMLSignerRoleV2) holder[0];};
		{Object[] holder = {FSignatureProductionPlace};SBUtils.freeAndNil(holder);FSignatureProductionPlace = (TElXMLSignatureProductionPlace) holder[0];};
		{Object[] holder = {FSignatureProductionPlaceV2};SBUtils.freeAndNil(holder);FSignatureProductionPlaceV2 = (TElXMLSignatureProductionPlaceV2) holder[0];};
	}

	/**
	 * The three constructors set up the fields identically and differ only in the arguments passed
	 * to the base constructor.
	 */
	public TElXMLSignedSignatureProperties(short version)
	{
		super(version, "SignedSignatureProperties", false);
		FSignaturePolicyIdentifier = new TElXMLSignaturePolicyIdentifier(version);
		FSigningCertificate = new TElXMLCertIDList();
		FSigningCertificateV2 = new TElXMLCertIDListV2(version, "SigningCertificateV2");
		FSignedTime = SBXMLDefs.EmptyXMLString;
		FID = SBXMLDefs.EmptyXMLString;
		FSignerRole = null;
		FSignerRoleV2 = null;
		FSignatureProductionPlace = null;
		FSignatureProductionPlaceV2 = null;
	}

	public TElXMLSignedSignatureProperties(short version, String nameSpace)
	{
		super(version, nameSpace, false);
		FSignaturePolicyIdentifier = new TElXMLSignaturePolicyIdentifier(version);
		FSigningCertificate = new TElXMLCertIDList();
		FSigningCertificateV2 = new TElXMLCertIDListV2(version, "SigningCertificateV2");
		FSignedTime = SBXMLDefs.EmptyXMLString;
		FID = SBXMLDefs.EmptyXMLString;
		FSignerRole = null;
		FSignerRoleV2 = null;
		FSignatureProductionPlace = null;
		FSignatureProductionPlaceV2 = null;
	}

	public TElXMLSignedSignatureProperties(short version, String nameSpace, boolean setDefaultNS)
	{
		super(version, nameSpace, setDefaultNS);
		FSignaturePolicyIdentifier = new TElXMLSignaturePolicyIdentifier(version);
		FSigningCertificate = new TElXMLCertIDList();
		FSigningCertificateV2 = new TElXMLCertIDListV2(version, "SigningCertificateV2");
		FSignedTime = SBXMLDefs.EmptyXMLString;
		FID = SBXMLDefs.EmptyXMLString;
		FSignerRole = null;
		FSignerRoleV2 = null;
		FSignatureProductionPlace = null;
		FSignatureProductionPlaceV2 = null;
	}

	/**
	 * Frees every owned child and releases both strings before the base class is destroyed.
	 */
	@Override
	public void Destroy()
	{
		{Object[] holder = {FSignaturePolicyIdentifier};SBUtils.freeAndNil(holder);FSignaturePolicyIdentifier = (TElXMLSignaturePolicyIdentifier) holder[0];};
		{Object[] holder = {FSigningCertificate};SBUtils.freeAndNil(holder);FSigningCertificate = (TElXMLCertIDList) holder[0];};
		{Object[] holder = {FSigningCertificateV2};SBUtils.freeAndNil(holder);FSigningCertificateV2 = (TElXMLCertIDListV2) holder[0];};
		{Object[] holder = {FSignerRole};SBUtils.freeAndNil(holder);FSignerRole = (TElXMLSignerRole) holder[0];};
		{Object[] holder = {FSignerRoleV2};SBUtils.freeAndNil(holder);FSignerRoleV2 = (TElXMLSignerRoleV2) holder[0];};
		{Object[] holder = {FSignatureProductionPlace};SBUtils.freeAndNil(holder);FSignatureProductionPlace = (TElXMLSignatureProductionPlace) holder[0];};
		{Object[] holder = {FSignatureProductionPlaceV2};SBUtils.freeAndNil(holder);FSignatureProductionPlaceV2 = (TElXMLSignatureProductionPlaceV2) holder[0];};
		{String[] strHolder = new String[]{FSignedTime};SBUtils.releaseString(strHolder);FSignedTime = strHolder[0];};
		{String[] strHolder = new String[]{FID};SBUtils.releaseString(strHolder);FID = strHolder[0];};
		super.Destroy();
	}

	/**
	 * Lazy getter: an object created here but never filled is still skipped by saveToXML, because
	 * it is empty.
	 */
	public final TElXMLSignatureProductionPlace getSignatureProductionPlace()
	{
		if (FSignatureProductionPlace == null)
		{
			FSignatureProductionPlace = new TElXMLSignatureProductionPlace(FVersion);
		}
		return FSignatureProductionPlace;
	}

	public final TElXMLSignatureProductionPlaceV2 getSignatureProductionPlaceV2()
	{
		if (FSignatureProductionPlaceV2 == null)
		{
			FSignatureProductionPlaceV2 = new TElXMLSignatureProductionPlaceV2(FVersion);
		}
		return FSignatureProductionPlaceV2;
	}

	public final Date getSignedTimeUTC()
	{
		return SBXMLUtils.xmlStringToDateTime(FSignedTime);
	}

	public final TElXMLSignerRole getSignerRole()
	{
		if (FSignerRole == null)
		{
			FSignerRole = new TElXMLSignerRole(FVersion);
		}
		return FSignerRole;
	}

	public final TElXMLSignerRoleV2 getSignerRoleV2()
	{
		if (FSignerRoleV2 == null)
		{
			FSignerRoleV2 = new TElXMLSignerRoleV2(FVersion);
		}
		return FSignerRoleV2;
	}

	@Override
	public boolean isEmpty()
	{
		boolean result;
		// Null or zero-length strings count as empty, and optional parts count as empty when null
		// or empty. For example, setting only FID to "S1" makes the result false.
		result = FSignaturePolicyIdentifier.isEmpty() && ((FID != null ) ? FID.length() :  (0 )) == 0 && FSigningCertificate.getCount() == 0 && FSigningCertificateV2.isEmpty() && ((FSignedTime != null ) ? FSignedTime.length() : (0 )) == 0 && (FSignerRole == null || FSignerRole.isEmpty()) && (FSignerRoleV2 == null || FSignerRoleV2.isEmpty()) && (FSignatureProductionPlace == null || FSignatureProductionPlace.isEmpty()) && (FSignatureProductionPlaceV2 == null || FSignatureProductionPlaceV2.isEmpty());
		return result;
	}

	@Override
	public void loadFromXML(TElXMLDOMElement xmlElement)
	{
		TElXMLDOMElement childElement;
		TElXMLDOMNode xmlCert;
		TElXMLCertID certID;
		
		// The base class reads its own part of the element first.
		super.loadFromXML(xmlElement);
		
		// The Id attribute is read only for versions other than 1; version 1 always ends up with
		// an empty ID.
		if (FVersion != 1)
		{
			FID = xmlElement.getAttribStrings("Id");
		}
		else
		{
			FID = "";
		}
		
		childElement = SBXMLSec.findChildElementXAdES(xmlElement, "SigningTime", FNamespaceURI);
		if (childElement != null)
		{
			// The text is trimmed. When SigningTime is absent, FSignedTime keeps whatever it held
			// before the load.
			FSignedTime = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(childElement));
		}
		
		childElement = SBXMLSec.findChildElementXAdES(xmlElement, "SigningCertificate", FNamespaceURI);
		if (childElement != null)
		{
			xmlCert = childElement.getFirstChild();
			while (xmlCert != null)
			{
				// node type 1 is an element node
				if ((xmlCert.getNodeType() == 1) &&
					(system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLowerInvariant(xmlCert.getLocalName()), "cert") == 0))
				{
					certID = new TElXMLCertID(FVersion);
					try
					{
						certID.loadFromXML((TElXMLDOMElement) xmlCert);
						FSigningCertificate.add(certID);
						// After add, the list owns certID. Setting it to null makes the finally
						// block free it only when loadFromXML or add threw.
						certID = null;
					}
					finally
					{
						{Object[] holder = {certID};SBUtils.freeAndNil(holder);certID = (TElXMLCertID) holder[0];};
					}
				}
				xmlCert = xmlCert.getNextSibling();
			}
		}
		
		childElement = SBXMLSec.findChildElementXAdES(xmlElement, "SignaturePolicyIdentifier", FNamespaceURI);
		if (childElement == null)
		{
			// A missing policy element marks the policy as not implied instead of leaving its
			// earlier setting.
			getSignaturePolicyIdentifier().setSignaturePolicyImplied(false);
		}
		else
		{
			getSignaturePolicyIdentifier().loadFromXML(childElement);
		}
		
		childElement = SBXMLSec.findChildElementXAdES(xmlElement, "SignatureProductionPlace", FNamespaceURI);
		if (childElement != null)
		{
			getSignatureProductionPlace().loadFromXML(childElement);
		}
		
		childElement = SBXMLSec.findChildElementXAdES(xmlElement, "SignerRole", FNamespaceURI);
		if (childElement != null)
		{
			getSignerRole().loadFromXML(childElement);
		}
		
		// The V2 elements are looked up only for versions other than 1 and 2.
		if (!(FVersion == 1 || FVersion == 2))
		{		
			childElement = SBXMLSec.findChildElementXAdES(xmlElement, "SigningCertificateV2", FNamespaceURI);
			if (childElement != null)
			{
				FSigningCertificateV2.loadFromXML(childElement);
			}
			
			childElement = SBXMLSec.findChildElementXAdES(xmlElement, "SignatureProductionPlaceV2", FNamespaceURI);
			if (childElement != null)
			{
				getSignatureProductionPlaceV2().loadFromXML(childElement);
			}
			
			childElement = SBXMLSec.findChildElementXAdES(xmlElement, "SignerRoleV2", FNamespaceURI);
			if (childElement != null)
			{
				getSignerRoleV2().loadFromXML(childElement);
			}
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result;
		TElXMLDOMElement certsElement;
		int i;
		
		result = super.saveToXML(doc, formatter);
		
		if (((FID != null ) ? FID.length() : (0 )) > 0)
		{
			result.setAttribStrings("Id", FID);
		}
		
		// Version 1 always writes SigningTime, even with empty text.
		if (((FSignedTime != null ) ? FSignedTime.length() :  (0 )) > 0 || FVersion == 1)
		{
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, doc.createElementNS(FNamespaceURI, "SigningTime"), FSignedTime, (short) 0);
		}
		
		if (FSigningCertificate.getCount() > 0 || FVersion == 1)
		{
			certsElement = doc.createElementNS(FNamespaceURI, "SigningCertificate");
			// The formatter push of result and the matching pop bracket the appends of the
			// individual certificates into certsElement; certsElement is attached to result only
			// after the pop.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
			{
				// Worked loop: with 2 IDs, lastIndex is 1 and i takes 0 then 1. With 0 IDs,
				// lastIndex is -1 and the body is skipped, so version 1 writes an empty
				// SigningCertificate element.
				i = -1;
				int lastIndex = FSigningCertificate.getCount() - 1;
				
				if (lastIndex >= 0)
				{
					do
					{
						i++;
						TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, certsElement, FSigningCertificate.getCertID(i), doc);
					} while (!(i == lastIndex));
				}
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, certsElement);
		}
		
		// The output order is SigningTime, SigningCertificate, SigningCertificateV2,
		// SignaturePolicyIdentifier, SignatureProductionPlace, its V2 form, then SignerRole and
		// its V2 form.
		if (!(FVersion == 1 || FVersion == 2))
		{
			if (FSigningCertificateV2 != null && !FSigningCertificateV2.isEmpty())
			{
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSigningCertificateV2, doc);
			}
		}
		
		if ((FSignaturePolicyIdentifier != null && !FSignaturePolicyIdentifier.isEmpty()) || FVersion == 1)
		{
			// The getter returns the same field object tested on the previous line.
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, getSignaturePolicyIdentifier(), doc);
		}
		
		// Optional parts that were never created or are empty produce no element.
		if (FSignatureProductionPlace != null && !FSignatureProductionPlace.isEmpty())
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignatureProductionPlace, doc);
		}
		
		if (!(FVersion == 1 || FVersion == 2))
		{
			if (FSignatureProductionPlaceV2 != null && !FSignatureProductionPlaceV2.isEmpty())
			{
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignatureProductionPlaceV2, doc);
			}
		}
		
		if (FSignerRole != null && !FSignerRole.isEmpty())
		{
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignerRole, doc);
		}
		
		if (!(FVersion == 1 || FVersion == 2))
		{
			if (FSignerRoleV2 != null && !FSignerRoleV2.isEmpty())
			{
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignerRoleV2, doc);
			}
		}
		
		return result;
	}

	/**
	 * Stores the date in its XML string form, so getSignedTime then returns that text.
	 */
	public final void setSignedTimeUTC(Date value)
	{
		FSignedTime = SBXMLUtils.dateTimeToXMLString(value);
	}

	public TElXMLSignedSignatureProperties()
	{
		super();
	}

	/**
	 * Empty initializer, run once from the static block below.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		;
	}

	/**
	 * These getters return the stored objects themselves, so changes made through them alter this
	 * element.
	 */
	public String getID()
	{
		return FID;
	}
	
	public TElXMLSignaturePolicyIdentifier getSignaturePolicyIdentifier()
	{
		return FSignaturePolicyIdentifier;
	}
	
	public String getSignedTime()
	{
		return FSignedTime;
	}
	
	public TElXMLCertIDList getSigningCertificate()
	{
		return FSigningCertificate;
	}
	
	public TElXMLCertIDListV2 getSigningCertificateV2()
	{
		return FSigningCertificateV2;
	}
	
	/**
	 * The value is stored as given; saveToXML writes the Id attribute only when it is non-empty.
	 */
	public final void setID(String value)
	{
		FID = value;
	}
	
	/**
	 * Replaces the reference without freeing the earlier object. Null is accepted, because isEmpty
	 * and saveToXML check for it and the lazy getter then builds a new empty object.
	 */
	public void setSignatureProductionPlace(TElXMLSignatureProductionPlace value)
	{
		FSignatureProductionPlace = value;
	}
	
	public void setSignatureProductionPlaceV2(TElXMLSignatureProductionPlaceV2 value)
	{
		FSignatureProductionPlaceV2 = value;
	}
	
	/**
	 * Raw text is stored without parsing; getSignedTimeUTC converts it only when called.
	 */
	public void setSignedTime(String value)
	{
		FSignedTime = value;
	}
	
	/**
	 * Like the other setters, this swaps the reference, and the new object is the one that clear
	 * and Destroy later free.
	 */
	public void setSignerRole(TElXMLSignerRole value)
	{
		FSignerRole = value;
	}
	
	public void setSignerRoleV2(TElXMLSignerRoleV2 value)
	{
		FSignerRoleV2 = value;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
