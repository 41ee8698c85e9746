/*
 * Holds SAML 2.0 protocol constants and two package-private helpers. The constants are numeric
 * codes for consent, comparison and authentication-context reference kinds, plus URNs for status,
 * confirmation method, logout reason, context class, name-ID format and consent. consentToStr
 * turns a numeric consent code into its consent URN. substituteID reads the identifier attribute
 * of an element and reports which attribute it found through a one-slot array. Neither helper
 * keeps state, so they can be called in any order.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBStrUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBXMLSAMLProtocol 
{
	/**
	 * Consent codes 0 to 6. consentToStr maps each code to the consent URN of the same name
	 * further down, for example sctImplicit (3) to the current-implicit URN.
	 */
	public static final byte sctUnspecified = 0;
	public static final byte sctObtained = 1;
	public static final byte sctPrior = 2;
	public static final byte sctImplicit = 3;
	public static final byte sctExplicit = 4;
	public static final byte sctUnavailable = 5;
	public static final byte sctInapplicable = 6;
	public static final byte spoUseIssuer = 1;
	/**
	 * Kinds of authentication-context reference: unknown, a class reference or a declaration
	 * reference.
	 */
	public static final byte acrtUnknown = 0;
	public static final byte acrtClass = 1;
	public static final byte acrtDecl = 2;
	/**
	 * Comparison modes, with acctNone as 0 for no comparison. The lowercase strings SBetter,
	 * SMaximum, SMinimum and SExact are the SAML Comparison attribute spellings of the other four
	 * modes.
	 */
	public static final byte acctNone = 0;
	public static final byte acctExact = 1;
	public static final byte acctMinimum = 2;
	public static final byte acctMaximum = 3;
	public static final byte acctBetter = 4;
  /**
   * Status value in the SAML 1.x form, a prefixed name rather than a URN; the SAML 2.0 status URNs
   * start further down.
   */
  public static final String xmlSAMLStatusSuccess10 = "samlp:Success";
  public static final String xmlSAMLConfirmationHolderOfKey = "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key";
  public static final String xmlSAMLConfirmationMethodSenderVouches = "urn:oasis:names:tc:SAML:2.0:cm:sender-vouches";
  public static final String xmlSAMLConfirmationMethodBearer = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
  public static final String xmlSAMLLogoutReasonUser = "urn:oasis:names:tc:SAML:2.0:logout:user";
  public static final String xmlSAMLLogoutReasonAdmin = "urn:oasis:names:tc:SAML:2.0:logout:admin";
  public static final String xmlSAMLAuthnContextClassUnspecified = "urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified";
  public static final String xmlSAMLAuthnContextClassInternetProtocol = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol";
  public static final String xmlSAMLAuthnContextClassInternetProtocolPassword = "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword";
  public static final String xmlSAMLAuthnContextClassPassword = "urn:oasis:names:tc:SAML:2.0:ac:classes:Password";
  public static final String xmlSAMLAuthnContextClassPasswordProtectedTransport = "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport";
  public static final String xmlSAMLAuthnContextClassTLSClient = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
  public static final String SBetter = "better";
  public static final String SMaximum = "maximum";
  public static final String SMinimum = "minimum";
  public static final String SExact = "exact";
  public static final String SWrongRequestType = "Wrong request type";
  public static final String SUnknownRequestType = "Unknown request type";
  public static final String SWrongResponseName = "Wrong response name";
  public static final String SUnknownResponseType = "Unknown response type";
  /**
   * SAML 2.0 status code URNs. Success, Requester, Responder and VersionMismatch are the top-level
   * codes and the rest are second-level codes.
   */
  public static final String xmlSAMLStatusSuccess = "urn:oasis:names:tc:SAML:2.0:status:Success";
  public static final String xmlSAMLStatusRequester = "urn:oasis:names:tc:SAML:2.0:status:Requester";
  public static final String xmlSAMLStatusResponder = "urn:oasis:names:tc:SAML:2.0:status:Responder";
  public static final String xmlSAMLStatusVersionMismatch = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";
  public static final String xmlSAMLStatusAuthnFailed = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
  public static final String xmlSAMLStatusInvalidAttrNameOrValue = "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue";
  public static final String xmlSAMLStatusInvalidNameIDPolicy = "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy";
  public static final String xmlSAMLStatusNoAuthnContext = "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext";
  public static final String xmlSAMLStatusNoAvailableIDP = "urn:oasis:names:tc:SAML:2.0:status:NoAvailableIDP";
  public static final String xmlSAMLStatusNoPassive = "urn:oasis:names:tc:SAML:2.0:status:NoPassive";
  public static final String xmlSAMLStatusNoSupportedIDP = "urn:oasis:names:tc:SAML:2.0:status:NoSupportedIDP";
  public static final String xmlSAMLStatusPartialLogout = "urn:oasis:names:tc:SAML:2.0:status:PartialLogout";
  public static final String xmlSAMLStatusProxyCountExceeded = "urn:oasis:names:tc:SAML:2.0:status:ProxyCountExceeded";
  public static final String xmlSAMLStatusRequestDenied = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
  public static final String xmlSAMLStatusRequestUnsupported = "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported";
  public static final String xmlSAMLStatusRequestVersionDeprecated = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionDeprecated";
  public static final String xmlSAMLStatusRequestVersionTooHigh = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooHigh";
  public static final String xmlSAMLStatusRequestVersionTooLow = "urn:oasis:names:tc:SAML:2.0:status:RequestVersionTooLow";
  public static final String xmlSAMLStatusResourceNotRecognized = "urn:oasis:names:tc:SAML:2.0:status:ResourceNotRecognized";
  public static final String xmlSAMLStatusTooManyResponses = "urn:oasis:names:tc:SAML:2.0:status:TooManyResponses";
  public static final String xmlSAMLStatusUnknownAttrProfile = "urn:oasis:names:tc:SAML:2.0:status:UnknownAttrProfile";
  public static final String xmlSAMLStatusUnknownPrincipal = "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal";
  public static final String xmlSAMLStatusUnsupportedBinding = "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding";
  /**
   * Unlike its neighbours, this format URN sits under the SAML 1.1 namespace, which is the
   * identifier SAML 2.0 uses for the unspecified name-ID format.
   */
  public static final String xmlSAMLNameIDPolicyFormatUnspecified = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
  public static final String xmlSAMLNameIDPolicyFormatEncrypted = "urn:oasis:names:tc:SAML:2.0:nameid-format:encrypted";
  /**
   * Consent URNs in the same order as the sct codes 0 to 6. The implicit and explicit codes map to
   * the current-implicit and current-explicit forms.
   */
  public static final String xmlSAMLConsentUnspecified = "urn:oasis:names:tc:SAML:2.0:consent:unspecified";
  public static final String xmlSAMLConsentObtained = "urn:oasis:names:tc:SAML:2.0:consent:obtained";
  public static final String xmlSAMLConsentPrior = "urn:oasis:names:tc:SAML:2.0:consent:prior";
  public static final String xmlSAMLConsentImplicit = "urn:oasis:names:tc:SAML:2.0:consent:current-implicit";
  public static final String xmlSAMLConsentExplicit = "urn:oasis:names:tc:SAML:2.0:consent:current-explicit";
  public static final String xmlSAMLConsentUnavailable = "urn:oasis:names:tc:SAML:2.0:consent:unavailable";
  public static final String xmlSAMLConsentInapplicable = "urn:oasis:names:tc:SAML:2.0:consent:inapplicable";

	/**
	 * Takes a short and switches on it against the byte constants, which widen to match in the
	 * case labels. The result is the matching consent URN, or the empty string for any code
	 * outside 0 to 6.
	 */
	static final String consentToStr(short Consent)
	{
		String result = SBStrUtils.EmptyString;
		// Negative codes return the empty string at once. Values above 6 reach the same result by
		// matching no case below.
		if (Consent < 0)
			return result;
    switch (Consent) 
		{
    	case sctUnspecified: result = xmlSAMLConsentUnspecified; break;
    	case sctObtained: result = xmlSAMLConsentObtained; break;
    	case sctPrior: result = xmlSAMLConsentPrior; break;
    	case sctImplicit: result = xmlSAMLConsentImplicit; break;
    	case sctExplicit: result = xmlSAMLConsentExplicit; break;
    	case sctUnavailable: result = xmlSAMLConsentUnavailable; break;
    	case sctInapplicable: result = xmlSAMLConsentInapplicable; break;
		}
    return result;
	}
	
	/**
	 * Returns the value of the element's identifier attribute and writes that attribute's local
	 * name into prefix[0], so the one-slot array works as an out parameter. Both come back as
	 * empty strings when el is null or has none of the three attributes.
	 */
	static final String substituteID(TElXMLDOMElement el, String[] prefix)
	{
		String result = "";
		// Reset first, so a caller that reuses the array never sees a name left over from an
		// earlier call.
		prefix[0] = "";
		if (el != null)
		{
			// The lookup order sets the priority. With both RequestID="r1" and AssertionID="a1"
			// present, RequestID wins: prefix[0] becomes "RequestID" and "r1" is returned.
			TElXMLDOMNode attr = el.getAttributes().getNamedItem("ResponseID");
			if (attr == null)
				attr = el.getAttributes().getNamedItem("RequestID");
			if (attr == null)
				attr = el.getAttributes().getNamedItem("AssertionID");
			if (attr != null)
			{
				prefix[0] = ((TElXMLDOMAttr) attr).getLocalName();
				result = ((TElXMLDOMAttr) attr).getValue();
			}
		}
		return result;
	}

}
