/*
 * Holds the five parts of a signature production place (street address, city, state or province,
 * postal code, country name) as strings and moves them between three forms: XAdES child elements,
 * a distinguished-name string, and plain getters and setters. loadFromXML and saveToXML map each
 * part to a same-named child in FNamespaceURI. loadFromDNString and saveToDNString go through a
 * relative distinguished name whose entries are keyed by OID. Every path treats a null or
 * zero-length part as absent, so such a part is never written out. assign, clear and Destroy
 * update all five fields alongside the base class state.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLSignatureProductionPlaceV2 extends TElXMLAdESElement {

	/**
	 * Builds through the class passed in by binding the method named
	 * create__fpcvirtualclassmethod__ to classvar, so a subclass that declares its own version of
	 * that static method gets its own type built. The call object is deep-copied into a fresh
	 * VirtualCreateProcVar, and invoke runs on that copy.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static TElXMLSignatureProductionPlaceV2 create(Class<? extends TElXMLAdESElement> classvar, short model, String encoding, boolean ownsDom)  {
		FpcBaseProcVarType m;
		(m = new VirtualCreateProcVar(classvar, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Short.TYPE, String.class, Boolean.TYPE })).fpcDeepCopy(m = new VirtualCreateProcVar());
		return ((VirtualCreateProcVar)m).invoke(model, encoding, ownsDom);
	}

	/**
	 * Typed wrapper whose invoke packs model, encoding and ownsDom into an argument array and
	 * casts the returned object to this class.
	 */
	private static final class VirtualCreateProcVar extends FpcBaseProcVarType {private VirtualCreateProcVar() {}private VirtualCreateProcVar(Object instance, String methodName, Class[] params) {super(instance, methodName, params);}@SuppressWarnings("unused") private VirtualCreateProcVar(TMethod method) {super(method);}public TElXMLSignatureProductionPlaceV2 invoke(short model, String encoding, boolean ownsDom) {return (TElXMLSignatureProductionPlaceV2) invokeObjectFunc(new Object[]{ model, encoding, ownsDom });}}
	/**
	 * Default target of create: it ignores classvar and always builds this exact class with the
	 * three-argument constructor.
	 */
	public static TElXMLSignatureProductionPlaceV2 create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> classvar, short model, String encoding, boolean ownsDom) {
		return new TElXMLSignatureProductionPlaceV2(model, encoding, ownsDom);
	}

	/**
	 * Every constructor except the no-argument one starts the five parts as
	 * SBXMLDefs.EmptyXMLString; the no-argument one leaves them null, and every reader here maps
	 * null to length 0, so both count as empty.
	 */
	protected String FStreetAddress;
	protected String FCity;
	protected String FStateOrProvince;
	protected String FPostalCode;
	protected String FCountryName;
	
	public TElXMLSignatureProductionPlaceV2() {
		super();
	}

	/**
	 * Passes the fixed text SignatureProductionPlaceV2 in the position where the other
	 * constructors pass encoding, and never owns the DOM; createInstance uses this form.
	 */
	public TElXMLSignatureProductionPlaceV2(short model) {
		super(model, "SignatureProductionPlaceV2", false);
		FStreetAddress = SBXMLDefs.EmptyXMLString;
		FCity = SBXMLDefs.EmptyXMLString;
		FStateOrProvince = SBXMLDefs.EmptyXMLString;
		FPostalCode = SBXMLDefs.EmptyXMLString;
		FCountryName = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLSignatureProductionPlaceV2(short model, String encoding) {
		super(model, encoding, false);
		FStreetAddress = SBXMLDefs.EmptyXMLString;
		FCity = SBXMLDefs.EmptyXMLString;
		FStateOrProvince = SBXMLDefs.EmptyXMLString;
		FPostalCode = SBXMLDefs.EmptyXMLString;
		FCountryName = SBXMLDefs.EmptyXMLString;
	}

	public TElXMLSignatureProductionPlaceV2(short model, String encoding, boolean ownsDom) {
		super(model, encoding, ownsDom);
		FStreetAddress = SBXMLDefs.EmptyXMLString;
		FCity = SBXMLDefs.EmptyXMLString;
		FStateOrProvince = SBXMLDefs.EmptyXMLString;
		FPostalCode = SBXMLDefs.EmptyXMLString;
		FCountryName = SBXMLDefs.EmptyXMLString;
	}
	
	/**
	 * Builds a fresh instance through the single-argument constructor, so the new object gets
	 * ownsDom false whatever this one was built with.
	 */
	protected TElXMLAdESElement createInstance(short model) {
		return new TElXMLSignatureProductionPlaceV2(model);
	}
	
	/**
	 * The type check runs before super.assign, so a source of another class raises EElXMLAdESError
	 * before anything is changed. The five strings are then shared by reference, which is enough
	 * because Java strings are immutable.
	 */
	public void assign(TElXMLAdESElement src) {
		if (!(src instanceof TElXMLSignatureProductionPlaceV2))
			throw new EElXMLAdESError(726275, "Invalid type cast");
		
		super.assign(src);
		TElXMLSignatureProductionPlaceV2 elem = (TElXMLSignatureProductionPlaceV2) src;
		FStreetAddress = elem.FStreetAddress;
		FCity = elem.FCity;
		FStateOrProvince = elem.FStateOrProvince;
		FPostalCode = elem.FPostalCode;
		FCountryName = elem.FCountryName;
	}

	/**
	 * Resets the parts to the empty XML string, not null, after the base class clears its own
	 * state.
	 */
	public void clear() {
		super.clear();
		FStreetAddress = SBXMLDefs.EmptyXMLString;
		FCity = SBXMLDefs.EmptyXMLString;
		FStateOrProvince = SBXMLDefs.EmptyXMLString;
		FPostalCode = SBXMLDefs.EmptyXMLString;
		FCountryName = SBXMLDefs.EmptyXMLString;
	}

	/**
	 * Each string goes through a one-element array so SBUtils.releaseString can replace the
	 * reference, and whatever it leaves there is stored back before the base class is destroyed.
	 */
	public void Destroy() {
		String[] s = new String[1];
		s[0] = FStreetAddress;
		SBUtils.releaseString(s);
		FStreetAddress = s[0];
		s[0] = FCity;
		SBUtils.releaseString(s);
		FCity = s[0];
		s[0] = FStateOrProvince;
		SBUtils.releaseString(s);
		FStateOrProvince = s[0];
		s[0] = FPostalCode;
		SBUtils.releaseString(s);
		FPostalCode = s[0];
		s[0] = FCountryName;
		SBUtils.releaseString(s);
		FCountryName = s[0];
		super.Destroy();
	}

	/**
	 * True only when all five parts are null or zero-length; a part holding only spaces still
	 * makes the object non-empty.
	 */
	public boolean isEmpty() {
		return (FStreetAddress == null ? 0 : FStreetAddress.length()) == 0 && (FCity == null ? 0 : FCity.length()) == 0 && (FStateOrProvince == null ? 0 : FStateOrProvince.length()) == 0 && (FPostalCode == null ? 0 : FPostalCode.length()) == 0 && (FCountryName == null ? 0 : FCountryName.length()) == 0;
	}

	/**
	 * The base class reads its share of root first. A part is replaced only when a matching child
	 * exists, so a missing child leaves that field untouched here. Text is trimmed, so a City
	 * child holding "  Paris " yields "Paris".
	 */
	public void loadFromXML(TElXMLDOMElement root) {
		super.loadFromXML(root);
		FXMLElement = root;
		TElXMLDOMElement necNode = root;
		TElXMLDOMElement fieldNode;
		
		// Each part is looked up by name, so the order of the children does not matter here.
		fieldNode = SBXMLSec.findChildElementXAdES(necNode, "City", FNamespaceURI);

		if (fieldNode != null)
			FCity = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(fieldNode));

		fieldNode = SBXMLSec.findChildElementXAdES(necNode, "StreetAddress", FNamespaceURI);

		if (fieldNode != null)
			FStreetAddress = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(fieldNode));

		fieldNode = SBXMLSec.findChildElementXAdES(necNode, "StateOrProvince", FNamespaceURI);

		if (fieldNode != null)
			FStateOrProvince = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(fieldNode));

		fieldNode = SBXMLSec.findChildElementXAdES(necNode, "PostalCode", FNamespaceURI);

		if (fieldNode != null)
			FPostalCode = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(fieldNode));

		fieldNode = SBXMLSec.findChildElementXAdES(necNode, "CountryName", FNamespaceURI);

		if (fieldNode != null)
			FCountryName = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(fieldNode));
	}

	/**
	 * The base class builds the element itself; this method only appends children for non-empty
	 * parts, so with all five parts empty the element gets none of these children.
	 */
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument parentDoc, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = super.saveToXML(parentDoc, formatter);
		
		// The parts go in the schema's sequence: StreetAddress, City, StateOrProvince,
		// PostalCode, CountryName.
		if ((FStreetAddress == null? 0 : FStreetAddress.length()) > 0) {
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, parentDoc.createElementNS(FNamespaceURI, "StreetAddress"), FStreetAddress, (short) 0);
		}
		
		if ((FCity == null? 0 : FCity.length()) > 0) {
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, parentDoc.createElementNS(FNamespaceURI, "City"), FCity, (short) 0);
		}
		
		if ((FStateOrProvince == null? 0 : FStateOrProvince.length()) > 0) {
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, parentDoc.createElementNS(FNamespaceURI, "StateOrProvince"), FStateOrProvince, (short) 0);
		}
		
		if ((FPostalCode == null? 0 : FPostalCode.length()) > 0) {
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, parentDoc.createElementNS(FNamespaceURI, "PostalCode"), FPostalCode, (short) 0);
		}
		
		if ((FCountryName == null? 0 : FCountryName.length()) > 0) {
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, parentDoc.createElementNS(FNamespaceURI, "CountryName"), FCountryName, (short) 0);
		}
		
		return result;
	}

	/**
	 * Parses dn with the production-place mapper into a relative distinguished name, then copies
	 * each entry whose OID matches one of the five parts. Other OIDs are ignored, and a part
	 * absent from dn keeps its value. When an OID repeats, the later entry wins. For example, a dn
	 * with a country entry and a city entry changes only FCountryName and FCity.
	 */
	public final void loadFromDNString(String dn) {
		TElXMLDescriptorMap map = SBXMLAdES.createProductionPlaceRDNMapper();
		TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
		try {
			map.loadFromDNString(rdn, dn);
			for (int index = 0; index < rdn.getCount(); index++) {
				if (SBBufferUtils.compareContent(rdn.getOID(index), SBConstants.SB_CERT_OID_STREET_ADDRESS)) {
					this.FStreetAddress = SBRDN.getRDNStringValue(rdn, index);
				} else if (SBBufferUtils.compareContent(rdn.getOID(index), SBXMLAdES.SB_INTERNAL_OID_CITY_NAME)) {
					this.FCity = SBRDN.getRDNStringValue(rdn, index);
				} else if (SBBufferUtils.compareContent(rdn.getOID(index), SBConstants.SB_CERT_OID_STATE_OR_PROVINCE)) {
					this.FStateOrProvince = SBRDN.getRDNStringValue(rdn, index);
				} else if (SBBufferUtils.compareContent(rdn.getOID(index), SBConstants.SB_CERT_OID_POSTAL_CODE)) {
					this.FPostalCode = SBRDN.getRDNStringValue(rdn, index);
				} else if (SBBufferUtils.compareContent(rdn.getOID(index), SBConstants.SB_CERT_OID_COUNTRY)) {
					this.FCountryName = SBRDN.getRDNStringValue(rdn, index);
				}
			}
		} finally {
			// Both helpers are freed even when parsing throws; each goes through a one-element
			// array so freeAndNil can clear the reference.
			Object[] mapObj = {map};
			SBUtils.freeAndNil(mapObj);
			map = (TElXMLDescriptorMap) mapObj[0];
			
			Object[] rdnObj = {rdn};
			SBUtils.freeAndNil(rdnObj);
			rdn = (TElRelativeDistinguishedName) rdnObj[0];
		}
	}

	/**
	 * Builds a relative distinguished name from the non-empty parts, in the order street address,
	 * city, state or province, postal code, country, and lets the mapper turn it into text. Each
	 * value is UTF-8 encoded and tagged 12, the ASN.1 UTF8String type.
	 */
	public final String saveToDNString() {
		String result = "";
		TElXMLDescriptorMap map = SBXMLAdES.createProductionPlaceRDNMapper();
		TElRelativeDistinguishedName rdn = new TElRelativeDistinguishedName();
		try {
			if ((FStreetAddress == null? 0 : FStreetAddress.length()) > 0) {
				rdn.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_STREET_ADDRESS), SBStrUtils.strToUTF8(FStreetAddress), (byte) 12);
			}
			if ((FCity == null? 0 : FCity.length()) > 0) {
				rdn.add(TByteArrayConst.assign(SBXMLAdES.SB_INTERNAL_OID_CITY_NAME), SBStrUtils.strToUTF8(FCity), (byte) 12);
			}
			if ((FStateOrProvince == null? 0 : FStateOrProvince.length()) > 0) {
				rdn.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), SBStrUtils.strToUTF8(FStateOrProvince), (byte) 12);
			}
			if ((FPostalCode == null? 0 : FPostalCode.length()) > 0) {
				rdn.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_POSTAL_CODE), SBStrUtils.strToUTF8(FPostalCode), (byte) 12);
			}
			if ((FCountryName == null? 0 : FCountryName.length()) > 0) {
				rdn.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY), SBStrUtils.strToUTF8(FCountryName), (byte) 12);
			}
			result = map.saveToDNString(rdn);
		} finally {
			// The mapper and the RDN are freed whether or not saving succeeds.
			Object[] mapObj = {map};
			SBUtils.freeAndNil(mapObj);
			map = (TElXMLDescriptorMap) mapObj[0];
			
			Object[] rdnObj = {rdn};
			SBUtils.freeAndNil(rdnObj);
			rdn = (TElRelativeDistinguishedName) rdnObj[0];
		}
		return result;
	}

	public String getCity() {
		return FCity;
	}

	public String getCountryName() {
		return FCountryName;
	}

	public String getPostalCode() {
		return FPostalCode;
	}

	public String getStateOrProvince() {
		return FStateOrProvince;
	}

	public String getStreetAddress() {
		return FStreetAddress;
	}

	/**
	 * The setters store the value as given, with no trimming or checks; null is allowed and counts
	 * as empty for isEmpty and for both save methods.
	 */
	public void setCity(String value) {
		FCity = value;
	}

	public void setCountryName(String value) {
		FCountryName = value;
	}

	public void setPostalCode(String value) {
		FPostalCode = value;
	}

	public void setStateOrProvince(String value) {
		FStateOrProvince = value;
	}

	public void setStreetAddress(String value) {
		FStreetAddress = value;
	}

   // initialization / finalization
   public static void fpc_init_typed_consts_helper() {
   }
   static {fpc_init_typed_consts_helper();}
}
