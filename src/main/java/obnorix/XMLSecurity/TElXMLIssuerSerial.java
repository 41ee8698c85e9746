/*
 * Holds an issuer distinguished name and a serial-number byte array, and converts them to and from
 * an XML element with X509IssuerName and X509SerialNumber children. loadFromXML empties the state,
 * checks the element against the configured name, namespace and prefix, then fills the serial and
 * RDN from whichever children are present. saveToXML builds a new element and appends both
 * children through the formatter. Both record their element in FXMLElement, and the hex flag
 * affects saving only.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLIssuerSerial extends TElXMLCustomElement {
	/**
	 * Created by the constructors, emptied in place by clear and released by Destroy.
	 */
	protected TElRelativeDistinguishedName FIssuerRDN;

	protected String FName;
	protected String FNamespaceURI;
	protected String FPrefix;
	protected byte[] FSerialNumber;
	protected boolean FHexSerialNumber;

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void clear() {
		super.clear();
		// The same RDN instance is kept, so a reference taken from getIssuerRDN stays valid but
		// becomes empty.
		FIssuerRDN.clear();
		FSerialNumber = new byte[0];
	}

	public TElXMLIssuerSerial() {
		FIssuerRDN = new TElRelativeDistinguishedName();
		FName = "X509IssuerSerial";
		FNamespaceURI = "http://www.w3.org/2000/09/xmldsig#";
		FPrefix = "ds";
		FSerialNumber = new byte[0];
		FHexSerialNumber = false;
	}

	/**
	 * These values control both matching on load and the outer element on save; the children are
	 * always created in the xmldsig namespace.
	 */
	public TElXMLIssuerSerial(String name, String namespaceURI, String prefix) {
		FIssuerRDN = new TElRelativeDistinguishedName();
		FName = name;
		FNamespaceURI = namespaceURI;
		FPrefix = prefix;
		FSerialNumber = new byte[0];
		FHexSerialNumber = false;
	}

	@Override
	public void Destroy() {
		// Each release helper takes a one-element array so it can replace the reference, and the
		// result is copied back into the field.
		Object[] a0 = new Object[] { FIssuerRDN };
		SBUtils.freeAndNil(a0);

		FIssuerRDN = (TElRelativeDistinguishedName) a0[0];
		byte[][] a2 = new byte[][] { FSerialNumber };
		SBUtils.releaseArray(a2);

		FSerialNumber = a2[0];
		String[] a3 = new String[] { FName };
		SBUtils.releaseString(a3);

		FName = a3[0];
		String[] a4 = new String[] { FNamespaceURI };
		SBUtils.releaseString(a4);

		FNamespaceURI = a4[0];
		String[] a5 = new String[] { FPrefix };
		SBUtils.releaseString(a5);

		FPrefix = a5[0];
		super.Destroy();
	}

	public final boolean isEmpty() {
		// A null serial counts as length 0, so null and an empty array are both empty.
		return (FIssuerRDN.getCount() == 0)
				&& ((FSerialNumber != null ? FSerialNumber.length : 0) == 0);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement element) {
		// Runs before the null check, so even a rejected call leaves the object emptied.
		clear();
		if (element == null) {
			throw new EElXMLSecurityError(725003, "No XML element available.");
		}

		// Accept the element when the local name matches and either the namespace or the prefix matches
		if (!((element instanceof TElXMLDOMElement)
				&& ((system.fpc_unicodestr_compare_equal(element.getLocalName(), FName) == 0) && ((system
						.fpc_unicodestr_compare_equal(element.getNamespaceURI(), FNamespaceURI) == 0) || (system
						.fpc_unicodestr_compare_equal(element.getPrefix(), FPrefix) == 0))))) {
			throw new EElXMLSecurityError(725009,
					"Invalid XML element: expected %s:%s element",
					FPrefix, FName);
		}

		FXMLElement = element;
		TElXMLDOMElement el = SBXMLSec.findChildElementSig(element,
				"X509SerialNumber");
		// A missing child leaves the empty serial set by clear.
		if (el != null) {
			FSerialNumber = SBXMLUtils
					.convertBigIntToBinary(SBStrUtils
							.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el)),
							true);
		}

		el = SBXMLSec.findChildElementSig(element, "X509IssuerName");
		if (el != null) {
			// Unlike the serial text, the issuer text is passed on without trimming.
			SBXMLSec.extractRDN(SBXMLUtils.getStrictTextFromXMLElement(el),
					FIssuerRDN);
		}
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document,
			TElXMLCustomFormatter formatter) {
		String t;
		TElXMLDOMElement e;
		TElXMLDOMElement serialElement;

		// Initialised so the finally block has a value to release if an exception occurs before
		// conversion.
		t = "";
		if (document == null) {
			throw new EElXMLError(725002, "No XML document available.");
		}

		e = document.createElementNS(FNamespaceURI, FName);
		FXMLElement = e;
		try {
			// The issuer child is appended first, which fixes the child order in the output.
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e,
					document.createElementNS("http://www.w3.org/2000/09/xmldsig#",
							"X509IssuerName"),
					SBXMLSec.formatRDN(FIssuerRDN), (short) 0);
			serialElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"X509SerialNumber");
			// With the flag false the bytes go through convertBinaryToBigInt; with it true,
			// binaryToString covers the whole array.
			if (!getHexSerialNumber()) {
				t = SBXMLUtils.convertBinaryToBigInt(FSerialNumber, true);
			} else {
				t = SBBufferUtils.binaryToString(FSerialNumber, 0,
						FSerialNumber != null ? FSerialNumber.length : 0);
			}
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e,
					serialElement, t, (short) 0);
			return e;
		} finally {
			// Runs on both return and exception; it releases only the temporary text, not the
			// returned element.
			String[] a0 = new String[] { t };
			SBUtils.releaseString(a0);
			t = a0[0];
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public boolean getHexSerialNumber() {
		return FHexSerialNumber;
	}

	public TElRelativeDistinguishedName getIssuerRDN() {
		return FIssuerRDN;
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public byte[] getSerialNumber() {
		return FSerialNumber;
	}

	public void setHexSerialNumber(boolean Value) {
		FHexSerialNumber = Value;
	}

	public void setSerialNumber(byte[] Value) {
		// Stores the caller's array reference directly, so later changes to that array show up in
		// saved output.
		FSerialNumber = Value;
	}

}
