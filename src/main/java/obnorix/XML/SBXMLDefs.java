/*
 * Holds the shared vocabulary of the XML security code: namespace and algorithm URIs, element
 * prefixes, integer error codes with a few message format strings, and small short-valued
 * enumerations. Almost every member is a compile-time constant, which Java copies into each class
 * that reads it, so a changed value only reaches classes that are recompiled. The mutable
 * TElVersionURI fields are built once, when the class loads, by the static initializer calling
 * internalInitialize. Each one is built from a first URI, the matching _Latest URI and an array of
 * dated URIs. internalFinalize releases them through SBUtils.freeAndNil in exactly the reverse
 * order of creation.
 */
package obnorix.XML;

import obnorix.Base.SBUtils;

public final class SBXMLDefs {
  /**
   * This field and the other dated version URIs down to the SOAP envelope ones have no access
   * modifier, so only classes in obnorix.XML can name them. This _Latest value is the same string
   * passed as the second constructor argument of xmlXPathFilter2 in internalInitialize.
   */
  static final String xmlXPathFilter2_Latest = "http://www.w3.org/TR/xmldsig-filter2";
  
  /**
   * The five TR-dated Filter2 URIs, from this one down to the 20020425 draft, open the array
   * handed to xmlXPathFilter2, in the same newest-first order as their declarations here.
   */
  static final String xmlXPathFilter2_20021108 = "http://www.w3.org/TR/2002/REC-xmldsig-filter2-20021108";
  
  static final String xmlXPathFilter2_20020827 = "http://www.w3.org/TR/2002/PR-xmldsig-filter2-20020827";
  
  static final String xmlXPathFilter2_20020718 = "http://www.w3.org/TR/2002/CR-xmldsig-filter2-20020718";
  
  static final String xmlXPathFilter2_20020620 = "http://www.w3.org/TR/2002/WD-xmldsig-filter2-20020620";
  
  static final String xmlXPathFilter2_20020425 = "http://www.w3.org/TR/2002/WD-xmldsig-filter2-20020425";
  
  /**
   * Equal to xmlXPathFilter2Namespace and to the first constructor argument of xmlXPathFilter2.
   * The array also repeats it after the TR URIs. These are separate literals, so editing this
   * constant leaves the other copies unchanged.
   */
  static final String xmlXPathFilter2_200206 = "http://www.w3.org/2002/06/xmldsig-filter2";
  
  static final String xmlXPathFilter2_200204 = "http://www.w3.org/2002/04/xmldsig-filter2";
  
  /**
   * internalInitialize passes this _Latest string as the second argument of xmlEncryption by
   * repeating the literal, not by naming this field. A change here must therefore be copied into
   * the initializer by hand.
   */
  static final String xmlEncryption_Latest = "http://www.w3.org/TR/xmlenc-core/";
  
  /**
   * Serves twice in xmlEncryption: as its first constructor argument and as the first element of
   * its two-element array, ahead of the 20021003 URI.
   */
  static final String xmlEncryption_20021210 = "http://www.w3.org/TR/2002/REC-xmlenc-core-20021210/";
  
  static final String xmlEncryption_20021003 = "http://www.w3.org/TR/2002/PR-xmlenc-core-20021003/";
  
  /**
   * Second constructor argument of xmlSignature; the 20020212 URI below is both its first argument
   * and the first element of its array.
   */
  static final String xmlSignature_Latest = "http://www.w3.org/TR/xmldsig-core/";
  
  static final String xmlSignature_20020212 = "http://www.w3.org/TR/2002/REC-xmldsig-core-20020212/";
  
  static final String xmlSignature_20010820 = "http://www.w3.org/TR/2001/PR-xmldsig-core-20010820/";
  
  static final String xmlSignature_20010419 = "http://www.w3.org/TR/2001/CR-xmldsig-core-20010419/";
  
  /**
   * The two RFC URIs sit in xmlSignature's array among the W3C URIs rather than after them.
   * RFC3275 is second, after 20020212, and RFC3075 is last, after 20010419.
   */
  static final String xmlSignature_RFC3275 = "http://www.ietf.org/rfc/rfc3275.txt";
  
  static final String xmlSignature_RFC3075 = "http://www.ietf.org/rfc/rfc3075.txt";
  
  /**
   * Second constructor argument of xmlCanonicalization. The thirteen dated URIs declared below
   * fill its array in the same order, newest first, and the 20010315 entry is also the first
   * argument.
   */
  static final String xmlCanonicalization_Latest = "http://www.w3.org/TR/xml-c14n";
  
  static final String xmlCanonicalization_20010315 = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
  
  static final String xmlCanonicalization_20010119 = "http://www.w3.org/TR/2001/PR-xml-c14n-20010119";
  
  static final String xmlCanonicalization_20001212 = "http://www.w3.org/TR/2000/CR-xml-c14n-20001212";
  
  static final String xmlCanonicalization_20001026 = "http://www.w3.org/TR/2000/CR-xml-c14n-20001026";
  
  static final String xmlCanonicalization_20001011 = "http://www.w3.org/TR/2000/WD-xml-c14n-20001011";
  
  static final String xmlCanonicalization_20000907 = "http://www.w3.org/TR/2000/WD-xml-c14n-20000907";
  
  static final String xmlCanonicalization_20000710 = "http://www.w3.org/TR/2000/WD-xml-c14n-20000710";
  
  static final String xmlCanonicalization_20000613 = "http://www.w3.org/TR/2000/WD-xml-c14n-20000613";
  
  static final String xmlCanonicalization_20000601 = "http://www.w3.org/TR/2000/WD-xml-c14n-20000601";
  
  static final String xmlCanonicalization_20000119 = "http://www.w3.org/TR/2000/WD-xml-c14n-20000119";
  
  static final String xmlCanonicalization_19991115 = "http://www.w3.org/TR/1999/WD-xml-c14n-19991115";
  
  static final String xmlCanonicalization_19991109 = "http://www.w3.org/TR/1999/WD-xml-c14n-19991109";
  
  /**
   * Last element of xmlCanonicalization's array. Unlike the other dated c14n URIs, its path has no
   * /TR/ segment, so a match on this value needs the exact /1999/07/ path.
   */
  static final String xmlCanonicalization_19990729 = "http://www.w3.org/1999/07/WD-xml-c14n-19990729";
  
  /**
   * This anchor, the one declared after it and the v1_1 anchor all hold the same text,
   * "#WithComments". internalInitialize passes that literal straight to the derived TElVersionURI
   * constructor, so editing one of these fields does not change those objects.
   */
  static final String xmlCanonicalizationWithComments_Anchor = "#WithComments";
  
  static final String xmlCanonicalizationExclWithComments_Anchor = "#WithComments";
  
  /**
   * Second constructor argument of xmlCanonicalizationExcl. Its array starts with the REC 20020718
   * URI, then lists the PR, CR and WD forms in declaration order.
   */
  static final String xmlCanonicalizationExcl_Latest = "http://www.w3.org/TR/xml-exc-c14n/";
  
  static final String xmlCanonicalizationExcl_20020718 = "http://www.w3.org/TR/2002/REC-xml-exc-c14n-20020718/";
  
  static final String xmlCanonicalizationExcl_20020524 = "http://www.w3.org/TR/2002/PR-xml-exc-c14n-20020524/";
  
  static final String xmlCanonicalizationExcl_20020212 = "http://www.w3.org/TR/2002/CR-xml-exc-c14n-20020212";
  
  static final String xmlCanonicalizationExcl_20011120 = "http://www.w3.org/TR/2001/WD-xml-exc-c14n-20011120";
  
  /**
   * Two spellings exist for the 2001/10 exclusive namespace, with and without a trailing '#'.
   * String comparison tells them apart, so both are listed in xmlCanonicalizationExcl's array.
   */
  static final String xmlCanonicalizationExcl_200110 = "http://www.w3.org/2001/10/xml-exc-c14n";
  
  /**
   * The '#' form is the first constructor argument of xmlCanonicalizationExcl and the same text as
   * xmlExclCanonicalizationNamespace further down, kept as a separate literal.
   */
  static final String xmlCanonicalizationExcl_200110_Def = "http://www.w3.org/2001/10/xml-exc-c14n#";
  
  /**
   * Second constructor argument of xmlXSLT. The seven dated URIs below form its array newest
   * first, and 19991116 is also the first argument.
   */
  static final String xmlXSLT_Latest = "http://www.w3.org/TR/xslt";
  
  static final String xmlXSLT_19991116 = "http://www.w3.org/TR/1999/REC-xslt-19991116";
  
  static final String xmlXSLT_19991008 = "http://www.w3.org/TR/1999/PR-xslt-19991008";
  
  static final String xmlXSLT_19990813 = "http://www.w3.org/1999/08/WD-xslt-19990813";
  
  static final String xmlXSLT_19990709 = "http://www.w3.org/1999/07/WD-xslt-19990709";
  
  static final String xmlXSLT_19990421 = "http://www.w3.org/TR/1999/WD-xslt-19990421";
  
  /**
   * The two 1998 drafts use "xsl" rather than "xslt" in the path. They still sit at the end of
   * xmlXSLT's array, so code that only looks for "xslt" in the text would miss them.
   */
  static final String xmlXSLT_19981216 = "http://www.w3.org/TR/1998/WD-xsl-19981216";
  
  static final String xmlXSLT_19980818 = "http://www.w3.org/TR/1998/WD-xsl-19980818";
  
  /**
   * Second constructor argument of xmlXPath. The dated URIs below fill its array, with 19991116
   * also serving as the first argument.
   */
  static final String xmlXPath_Latest = "http://www.w3.org/TR/xpath";
  
  static final String xmlXPath_19991116 = "http://www.w3.org/TR/1999/REC-xpath-19991116";
  
  static final String xmlXPath_19991008 = "http://www.w3.org/TR/1999/PR-xpath-19991008";
  
  static final String xmlXPath_19990813 = "http://www.w3.org/1999/08/WD-xpath-19990813";
  
  static final String xmlXPath_19990709 = "http://www.w3.org/1999/07/WD-xpath-19990709";
  
  static final String xmlXPath_19990421 = "http://www.w3.org/TR/1999/WD-xslt-19990421";
  
  /**
   * Second constructor argument of xmlCanonicalization_v1_1. Its array holds the five dated TR
   * URIs in declaration order followed by the URN.
   */
  static final String xmlCanonicalization_v1_1_Latest = "http://www.w3.org/TR/xml-c14n11";
  
  static final String xmlCanonicalization_v1_1_20080502 = "http://www.w3.org/TR/2008/REC-xml-c14n11-20080502";
  
  static final String xmlCanonicalization_v1_1_20080129 = "http://www.w3.org/TR/2008/PR-xml-c14n11-20080129";
  
  static final String xmlCanonicalization_v1_1_20070621 = "http://www.w3.org/TR/2007/CR-xml-c14n11-20070621";
  
  static final String xmlCanonicalization_v1_1_20061220 = "http://www.w3.org/TR/2006/WD-xml-c14n11-20061220";
  
  static final String xmlCanonicalization_v1_1_20060915 = "http://www.w3.org/TR/2006/WD-xml-c14n11-20060915";
  
  /**
   * The first constructor argument of xmlCanonicalization_v1_1 is this 2006/12 value, not the REC
   * date. It does not appear in that object's array.
   */
  static final String xmlCanonicalization_v1_1_Def = "http://www.w3.org/2006/12/xml-c14n11";
  
  /**
   * Last element of xmlCanonicalization_v1_1's array, the only non-http entry among its
   * alternatives.
   */
  static final String xmlCanonicalization_v1_1_URN = "urn:xml-dsig:transformation:v1.1";
  
  static final String xmlCanonicalizationWithComments_v1_1_Anchor = "#WithComments";
  
  /**
   * Used as both the first and the second constructor argument of xmlCanonicalization_v2. Its
   * array holds the three dated working drafts in declaration order.
   */
  static final String xmlCanonicalization_v2_Latest = "http://www.w3.org/TR/xml-c14n2";
  
  static final String xmlCanonicalization_v2_20100831 = "http://www.w3.org/TR/2010/WD-xml-c14n2-20100831";
  
  static final String xmlCanonicalization_v2_20100304 = "http://www.w3.org/TR/2010/WD-xml-c14n2-20100304";
  
  static final String xmlCanonicalization_v2_20091022 = "http://www.w3.org/TR/2009/WD-xml-c14n2-20091022";
  
  /**
   * Same text as the 200305 constant. xmlSOAPEnvelopeNamespace_v1_2 uses it as both constructor
   * arguments and again as the first of its six array entries.
   */
  static final String xmlSOAPEnvelopeNamespace_v1_2_Latest = "http://www.w3.org/2003/05/soap-envelope";
  
  static final String xmlSOAPEnvelopeNamespace_v1_2_200305 = "http://www.w3.org/2003/05/soap-envelope";
  
  static final String xmlSOAPEnvelopeNamespace_v1_2_200212 = "http://www.w3.org/2002/12/soap-envelope";
  
  static final String xmlSOAPEnvelopeNamespace_v1_2_200205 = "http://www.w3.org/2002/06/soap-envelope";
  
  static final String xmlSOAPEnvelopeNamespace_v1_2_200112 = "http://www.w3.org/2001/12/soap-envelope";
  
  static final String xmlSOAPEnvelopeNamespace_v1_2_200109 = "http://www.w3.org/2001/09/soap-envelope";
  
  static final String xmlSOAPEnvelopeNamespace_v1_2_200106 = "http://www.w3.org/2001/06/soap-envelope";
  
  /**
   * The XML error codes start here. Each group has its own base, and its codes are the base plus a
   * small offset. For example, INTERNAL_ERROR is 724992 + 1 = 724993.
   */
  public static final int SB_XML_ERROR_BASE = 724992;
  
  public static final int SB_XML_ERROR_INTERNAL_ERROR = 724993;
  
  public static final int SB_XML_ERROR_NOT_IMPLEMENTED = 724994;
  
  /**
   * The next group base, SB_XML_ERROR_UTILS_BASE, is 725248, 256 above this base. Every code in
   * the XML range stays below that value.
   */
  public static final int SB_XML_ERROR_INDEX_OUT_OF_BOUNDS = 724995;
  
  /**
   * Holds one %d placeholder. Formatted with String.format and the argument 7, it gives "Index out
   * of bounds (7).".
   */
  public static final String SFXMLIndexOutOfBounds = "Index out of bounds (%d).";
  
  public static final int SB_XML_ERROR_INVALID_PARAMATER = 724996;
  
  /**
   * Declaration order does not follow value order here: ELEMENT_NOT_FOUND is 725010,
   * UNEXPECTED_ELEMENT 725012 and NODE_NOT_FOUND 725011. Before adding a code, check the value
   * against every constant in the class, not only its neighbours.
   */
  public static final int SB_XML_ERROR_ELEMENT_NOT_FOUND = 725010;
  
  /**
   * One %s placeholder, filled with the element name; "Signature" gives "XML element 'Signature'
   * not found.".
   */
  public static final String SFXMLElementNotFound = "XML element '%s' not found.";
  
  public static final int SB_XML_ERROR_UNEXPECTED_ELEMENT = 725012;
  
  public static final String SFXMLUnexpectedElement = "Unexpected XML element: %s";
  
  public static final int SB_XML_ERROR_NODE_NOT_FOUND = 725011;
  
  public static final int SB_XML_ERROR_INVALID_ELEMENT = 725009;
  
  /**
   * Two %s placeholders joined by a colon. Formatted with String.format and "ds", "Signature", it
   * gives "Invalid XML element: ds:Signature".
   */
  public static final String SFXMLInvalidElementNS = "Invalid XML element: %s:%s";
  
  /**
   * Takes the same two arguments in the same order as SFXMLInvalidElementNS, but wraps them as the
   * expected element: "Invalid XML element: expected ds:Signature element".
   */
  public static final String SFXMLInvalidElementExpectedElementNS = "Invalid XML element: expected %s:%s element";
  
  public static final String SXMLInvalidElement = "Invalid XML element.";
  
  public static final int SB_XML_ERROR_NO_ELEMENT = 725006;
  
  public static final String SXMLNoElementAvailable = "No XML element available.";
  
  public static final int SB_XML_ERROR_INVALID_NODE = 725008;
  
  public static final String SXMLInvalidNode = "Invalid XML node.";
  
  public static final int SB_XML_ERROR_NO_NODE = 725007;
  
  public static final String SXMLNoNodeAvailable = "No XML node available.";
  
  /**
   * These parameter-related codes, 725002 through 725005, are interleaved with the NO_ELEMENT and
   * NO_NODE codes, which use 725006 and 725007.
   */
  public static final int SB_XML_ERROR_NO_ELEMENT_PARAMETER = 725003;
  
  public static final int SB_XML_ERROR_NO_NODE_PARAMETER = 725004;
  
  public static final int SB_XML_ERROR_NO_NODE_LIST_PARAMETER = 725005;
  
  public static final String SXMLNoNodeListAvailable = "No XML node list available.";
  
  public static final int SB_XML_ERROR_NO_DOCUMENT_PARAMETER = 725002;
  
  public static final String SXMLNoDocumentAvailable = "No XML document available.";
  
  /**
   * 725248 is 256 above SB_XML_ERROR_BASE. The five utils codes that follow are this base plus 1
   * through 5.
   */
  public static final int SB_XML_ERROR_UTILS_BASE = 725248;
  
  public static final int SB_XML_ERROR_BASE64_ENCODING_FAILED = 725249;
  
  public static final int SB_XML_ERROR_BASE64_DECODING_FAILED = 725250;
  
  public static final int SB_XML_ERROR_ID_EXTRACT_FAILED = 725251;
  
  public static final int SB_XML_ERROR_DATETIME_PARSE_FAILED = 725252;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_DATETIME_FORMAT = 725253;
  
  /**
   * Declared after the utils group, but 725054 lies 62 above SB_XML_ERROR_BASE, inside the XML
   * range. The same holds for the node, parse, encoding, canonicalization and XPath codes down to
   * SB_XML_ERROR_INVALID_XPATH_VARIABLE_VALUE.
   */
  public static final int SB_XML_ERROR_INVALID_PARAMETER_OFFSET = 725054;
  
  public static final int SB_XML_ERROR_NODE_EMPTY_NAME = 725045;
  
  public static final int SB_XML_ERROR_NODE_INVALID_NODE_TYPE = 725050;
  
  public static final int SB_XML_ERROR_NODE_WRONG_DOCUMENT = 725049;
  
  public static final int SB_XML_ERROR_NODE_HAS_PARENT = 725051;
  
  public static final int SB_XML_ERROR_NODE_PARENT_EQUAL_SELF = 725052;
  
  public static final int SB_XML_ERROR_NODE_DATA_RELOAD_FAILED = 725046;
  
  public static final int SB_XML_ERROR_NODE_NO_CHILD_NODES = 725048;
  
  public static final int SB_XML_ERROR_NODE_INVALID_QUOTE = 725053;
  
  public static final int SB_XML_ERROR_DOCUMENT_ELEMENT_EMPTY_NAME = 725043;
  
  public static final int SB_XML_ERROR_ELEMENT_EMPTY_NAME = 725044;
  
  /**
   * The parse and encoding codes from here to SB_XML_ERROR_INVALID_ENCODING fill 725022 to 725027
   * and 725042 to 725055 in the XML range. They are listed in no numeric order.
   */
  public static final int SB_XML_ERROR_PARSE_FAILED_AT_POSITION = 725042;
  
  public static final int SB_XML_ERROR_INVALID_CHAR = 725027;
  
  public static final int SB_XML_ERROR_INVALID_SEQUENCE = 725026;
  
  public static final int SB_XML_ERROR_MALFORMED_SEQUENCE = 725025;
  
  public static final int SB_XML_ERROR_NO_ENCODING = 725024;
  
  public static final int SB_XML_ERROR_INVALID_CHARACTER_AT_POSITION = 725022;
  
  public static final int SB_XML_ERROR_UNEXPECTED_END_OF_FILE = 725023;
  
  public static final int SB_XML_ERROR_RAW_DATA_LOAD_FAILED = 725047;
  
  public static final int SB_XML_ERROR_INVALID_ENCODING = 725055;
  
  public static final int SB_XML_ERROR_DEFAULT_PREFIX_OVERRIDE = 725056;
  
  public static final int SB_XML_ERROR_INVALID_C14N_METHOD = 725057;
  
  /**
   * Plain message with no placeholders, so it can be used as it stands.
   */
  public static final String SXMLNoInclusiveNamespacesPrefixList = "Canonicalization method doesn't support InclusiveNamespaces PrefixList.";
  
  public static final int SB_XML_ERROR_NO_C14N_METHOD = 725058;
  
  public static final int SB_XML_ERROR_INVALID_XPATH_NODE_TYPE = 725082;
  
  public static final int SB_XML_ERROR_INVALID_XPATH_VARIABLE_VALUE = 725083;
  
  /**
   * 725760 is 512 above the utils base and 256 above the transform base declared further down. The
   * security codes that follow use offsets 1 to 6 and 10 to 31 from it.
   */
  public static final int SB_XML_ERROR_SECURITY_BASE = 725760;
  
  public static final String SXMLNoKeyDataAvailable = "No key data available.";
  
  public static final int SB_XML_ERROR_NO_KEY_DATA = 725770;
  
  public static final int SB_XML_ERROR_NO_DSA_KEY_DATA = 725772;
  
  public static final int SB_XML_ERROR_NO_RSA_KEY_DATA = 725773;
  
  public static final int SB_XML_ERROR_NO_ECDSA_KEY_DATA = 725774;
  
  public static final int SB_XML_ERROR_NO_GOST94_KEY_DATA = 725775;
  
  public static final int SB_XML_ERROR_NO_GOST2001_KEY_DATA = 725776;
  
  /**
   * The no-key-data codes run from 725770 (generic) through 725776. HMAC takes 725771, one above
   * the generic code, although it is declared after the GOST codes.
   */
  public static final int SB_XML_ERROR_NO_HMAC_KEY_DATA = 725771;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_HMAC_METHOD = 725778;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_SIGNATURE_METHOD = 725779;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_SIGNATURE_ALGORITHM = 725780;
  
  public static final int SB_XML_ERROR_BAD_ASYNC_STATE = 725781;
  
  public static final int SB_XML_ERROR_NO_ASYNC_SIGNATURE = 725782;
  
  public static final int SB_XML_ERROR_ASYNC_MODE_NOT_SUPPORTED = 725783;
  
  public static final int SB_XML_ERROR_TIMESTAMP_FAILED = 725784;
  
  public static final int SB_XML_ERROR_SIGNATURE_NOT_LOADED = 725785;
  
  public static final int SB_XML_ERROR_NO_RSA_PSS_PARAMETERS = 725786;
  
  public static final int SB_XML_ERROR_TOO_MANY_QUALIFYING_PROPERTIES = 725787;
  
  public static final int SB_XML_ERROR_TOO_MANY_SIGNATURE_PROPERTIES = 725788;
  
  public static final int SB_XML_ERROR_NO_SIGNATURE_PROPERTIES = 725789;
  
  public static final int SB_XML_ERROR_ASYNC_STATE_CERTIFICATE_LOAD_FAILED = 725790;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_CERTIFICATE_PUBLIC_KEY_ALGORITHM = 725791;
  
  /**
   * One %d placeholder; formatting with 3 yields "Failed to load certificate from async state: 3".
   */
  public static final String SFXMLCertificateLoadFailedFromAsyncState = "Failed to load certificate from async state: %d";
  
  /**
   * 725777 fills the slot between the GOST2001 code (725776) and UNSUPPORTED_HMAC_METHOD (725778),
   * although it is declared after the async codes.
   */
  public static final int SB_XML_ERROR_INVALID_KEY_DATA = 725777;
  
  public static final int SB_XML_ERROR_INVALID_PUBLIC_KEY = 725761;
  
  public static final int SB_XML_ERROR_NO_SIGNING_CERTIFICATE = 725762;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_DIGEST_ALGORITHM = 725763;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_EC_FIELD_TYPE = 725764;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_MASK_GENERATION_FUNCTION = 725765;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_EC_PRIME_NUMBER_TYPE = 725766;
  
  /**
   * 725504 sits 256 above the utils base and 256 below the security base. The transform codes use
   * offsets 1 through 13.
   */
  public static final int SB_XML_ERROR_TRANSFORM_BASE = 725504;
  
  public static final int SB_XML_ERROR_REFERENCE_NO_CONTEXT = 725505;
  
  public static final int SB_XML_ERROR_TRANSFORM_CHAIN_NO_DATA = 725506;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_TRANSFORM = 725507;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_TRANSFORM_ALGORITHM = 725508;
  
  public static final int SB_XML_ERROR_TRANSFORM_ALREADY_REGISTERED = 725509;
  
  public static final int SB_XML_ERROR_INVALID_TRANSFORM_ORDER = 725510;
  
  public static final int SB_XML_ERROR_BASE64_TRANSFORM_FAILED = 725511;
  
  public static final int SB_XML_ERROR_XPATH_TRANSFORM_NO_CONTEXT = 725512;
  
  public static final int SB_XML_ERROR_XPATH_FILTER2_TRANSFORM_NO_CONTEXT = 725513;
  
  public static final int SB_XML_ERROR_BINARY_DATA_TRANSFORM_FAILED = 725514;
  
  public static final int SB_XML_ERROR_DECRYPTION_TRANSFORM_FAILED = 725515;
  
  public static final int SB_XML_ERROR_BINARY_DECRYPTION_TRANSFORM_FAILED = 725516;
  
  public static final int SB_XML_ERROR_INVALID_DECRYPTION_TRANSFORM_RESULT = 725517;
  
  /**
   * 726016 is 256 above the security base. The encryption codes run consecutively from 726017 to
   * 726042.
   */
  public static final int SB_XML_ERROR_ENCRYPTION_BASE = 726016;
  
  public static final int SB_XML_ERROR_INVALID_AES_KEY_LENGTH = 726017;
  
  public static final int SB_XML_ERROR_INVALID_CAMELLIA_KEY_LENGTH = 726018;
  
  public static final int SB_XML_ERROR_INVALID_AES_WRAPPED_KEY_LENGTH = 726019;
  
  public static final int SB_XML_ERROR_INVALID_EXTERNAL_MODE_FOR_NODE_ENCRYPTION = 726020;
  
  public static final int SB_XML_ERROR_INVALID_EXTERNAL_MODE_FOR_NODE_LIST_ENCRYPTION = 726021;
  
  public static final int SB_XML_ERROR_INVALID_ELEMENT_MODE_FOR_NODE_LIST_ENCRYPTION = 726022;
  
  public static final int SB_XML_ERROR_INVALID_ELEMENT_MODE_FOR_BINARY_ENCRYPTION = 726023;
  
  public static final int SB_XML_ERROR_INVALID_CONTENT_MODE_FOR_BINARY_ENCRYPTION = 726024;
  
  public static final int SB_XML_ERROR_ENCRYPTED_DATA_NOT_LOADED = 726025;
  
  public static final int SB_XML_ERROR_NO_KEY_ENCRYPTION_KEY_DATA = 726026;
  
  public static final int SB_XML_ERROR_INVALID_KEY_ENCRYPTION_KEY_DATA = 726027;
  
  public static final int SB_XML_ERROR_INVALID_KEY_WRAP_METHOD = 726028;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_ENCRYPTION_METHOD = 726029;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_ENCRYPTION_ALGORITHM = 726030;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_KEY_ENCRYPTION_KEY_METHOD = 726031;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_KEY_ENCRYPTION_TYPE = 726032;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_KEY_WRAP_METHOD = 726033;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_KEY_TRANSPORT_METHOD = 726034;
  
  public static final int SB_XML_ERROR_INVALID_TRIPLE_DES_WRAPPED_KEY_LENGTH = 726035;
  
  public static final int SB_XML_ERROR_INVALID_AES_ENCRYPTED_WRAPPED_KEY_LENGTH = 726036;
  
  public static final int SB_XML_ERROR_INVALID_ENCRYPTED_WRAPPED_KEY = 726037;
  
  public static final int SB_XML_ERROR_INVALID_ENCRYPTED_DATA = 726038;
  
  public static final int SB_XML_ERROR_INVALID_TRIPLE_DES_ENCRYPTED_WRAPPED_KEY_LENGTH = 726039;
  
  public static final int SB_XML_ERROR_CANT_ENCRYPT_ATTRIBUTE_NODE = 726040;
  
  public static final int SB_XML_ERROR_NO_CIPHER_VALUE = 726041;
  
  public static final int SB_XML_ERROR_KEY_DERIVATION_METHOD_NOT_SUPPORTED = 726042;
  
  /**
   * Plain message text paired with SB_XML_ERROR_KEY_DERIVATION_METHOD_NOT_SUPPORTED (726042) above
   * it.
   */
  public static final String SXMLKeyDerivationMethodNotSupported = "Specified key derivation method is not supported";
  
  /**
   * 726272 is 256 above the encryption base. The XAdES codes that follow are consecutive, 726273
   * to 726295.
   */
  public static final int SB_XML_ERROR_XADES_BASE = 726272;
  
  public static final int SB_XML_ERROR_INVALID_XADES_VERSION = 726273;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_XADES_VERSION = 726274;
  
  public static final int SB_XML_ERROR_INVALID_OBJECT_TYPE_PARAMETER = 726275;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_QUALIFIER_TYPE = 726276;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_PKI_DATA_ENCODING_METHOD = 726277;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_XADES_V111_PROPERTY = 726278;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_XADES_V111_V122_PROPERTY = 726279;
  
  public static final int SB_XML_ERROR_UNSUPPORTED_XADES_FORM = 726280;
  
  public static final int SB_XML_ERROR_INCLUCE_NO_CONTEXT = 726281;
  
  public static final int SB_XML_ERROR_INCLUDE_INVALID_CONTEXT = 726282;
  
  public static final int SB_XML_ERROR_NO_TSP_CLIENT = 726283;
  
  public static final int SB_XML_ERROR_SIGNING_CERTIFICATE_NOT_FOUND = 726284;
  
  public static final int SB_XML_ERROR_QUALIFYING_PROPERTIES_NOT_FOUND = 726285;
  
  public static final int SB_XML_ERROR_VALIDATION_INFORMATION_INCOMPLETE = 726286;
  
  public static final int SB_XML_ERROR_SIGNER_PROCESSOR_EXPECTED = 726287;
  
  public static final int SB_XML_ERROR_RETRIEVED_CERTIFICATE_NOT_MATCH = 726288;
  
  public static final int SB_XML_ERROR_RETRIEVED_CRL_NOT_MATCH = 726289;
  
  public static final int SB_XML_ERROR_RETRIEVED_OCSP_RESPONSE_NOT_MATCH = 726290;
  
  public static final int SB_XML_ERROR_UNSIGNED_SIGNATURE_PROPERTY_ADD_FAILED = 726291;
  
  public static final int SB_XML_ERROR_UNSIGNED_SIGNATURE_PROPERTY_ALREADY_EXISTS = 726292;
  
  public static final int SB_XML_ERROR_DOCUMENT_SIGNED_CANT_ADD_ALL_DATA_OBJECTS_TIMESTAMP = 726293;
  
  public static final int SB_XML_ERROR_CANT_ADD_ARCHIVE_TIMESTAMP = 726294;
  
  public static final int SB_XML_ERROR_VERIFIER_PROCESSOR_EXPECTED = 726295;
  
  /**
   * The SOAP codes start at 729088, well above the last XML group, so the two families cannot
   * collide. Offsets 4 and 5 and 7 through 10 from this base are unused by any constant here.
   */
  public static final int SB_SOAP_ERROR_BASE = 729088;
  
  public static final int SB_SOAP_ERROR_INTERNAL_ERROR = 729089;
  
  public static final int SB_SOAP_ERROR_NOT_IMPLEMENTED = 729090;
  
  public static final int SB_SOAP_ERROR_UNSUPPORTED_OPERATION = 729093;
  
  public static final int SB_SOAP_ERROR_DOCUMENT_ELEMENT_EXISTS = 729099;
  
  public static final int SB_SOAP_ERROR_ENVELOPE_BODY_ELEMENT_EXISTS = 729100;
  
  public static final int SB_SOAP_ERROR_ENVELOPE_HEADER_ELEMENT_EXISTS = 729101;
  
  public static final int SB_SOAP_ERROR_BODY_ELEMENT_NOT_LOADED = 729102;
  
  public static final int SB_SOAP_ERROR_HEADER_ELEMENT_NOT_LOADED = 729103;
  
  public static final int SB_SOAP_ERROR_HEADER_BLOCK_NOT_LOADED = 729104;
  
  public static final int SB_SOAP_ERROR_MESSAGE_NOT_LOADED = 729105;
  
  /**
   * Declared before SB_SOAP_ERROR_WSS_BASE, yet 729600 is 256 above it, so WSS codes lie
   * numerically between the SOAP base group and this security group.
   */
  public static final int SB_SOAP_ERROR_SECURITY_BASE = 729600;
  
  public static final int SB_SOAP_ERROR_SECURITY_HANDLER_ALREADY_REGISTERED = 729601;
  
  public static final int SB_SOAP_ERROR_SIGNATURE_HANDLER_NOT_ATTACHED = 729602;
  
  public static final int SB_SOAP_ERROR_SIGNATURE_CALCULATED_CANT_SIGN = 729603;
  
  public static final int SB_SOAP_ERROR_SIGNATURE_NOT_CALCULATED_CANT_VALIDATE = 729604;
  
  public static final int SB_SOAP_ERROR_NO_SIGNATURE_CANT_COMPLETE_ASYNC_SIGN = 729605;
  
  public static final int SB_SOAP_ERROR_TARGET_ELEMENT_HAS_NO_ID = 729606;
  
  public static final int SB_SOAP_ERROR_NOTHING_TO_SIGN = 729607;
  
  public static final int SB_SOAP_ERROR_NO_CERTIFICATE = 729608;
  
  public static final int SB_SOAP_ERROR_NO_KEY_DATA = 729609;
  
  /**
   * The security group skips 729610: values go from 729609 to 729611.
   */
  public static final int SB_SOAP_ERROR_SIGNATURE_ELEMENT_MODIFICATION_FAILED = 729611;
  
  public static final int SB_SOAP_ERROR_INVALID_PARAMETERS_COMBINATION = 729612;
  
  public static final int SB_SOAP_ERROR_SIGNATURE_CALCULATED_CANT_CHANGE_SECURITY_HEADER_BLOCK = 729613;
  
  /**
   * 729344 is 256 above SB_SOAP_ERROR_BASE. The WSS codes use offsets 1 through 15.
   */
  public static final int SB_SOAP_ERROR_WSS_BASE = 729344;
  
  public static final int SB_SOAP_ERROR_WSSE_NO_HEADER_BLOCK = 729345;
  
  public static final int SB_SOAP_ERROR_WSSE_TOKEN_NOT_LOADED = 729346;
  
  public static final int SB_SOAP_ERROR_WSSE_ELEMENT_NOT_LOADED = 729347;
  
  public static final int SB_SOAP_ERROR_WSSE_BINARY_SECURITY_TOKEN_NOT_LOADED = 729348;
  
  public static final int SB_SOAP_ERROR_WSSE_PASSWORD_NOT_LOADED = 729349;
  
  public static final int SB_SOAP_ERROR_WSSE_NONCE_NOT_LOADED = 729350;
  
  public static final int SB_SOAP_ERROR_WSSE_ADD_TOKEN_FAILED = 729351;
  
  public static final int SB_SOAP_ERROR_WSSE_USERNAME_TOKEN_NONCE_ELEMENT_EXISTS = 729353;
  
  public static final int SB_SOAP_ERROR_WSSE_USERNAME_TOKEN_PASSWORD_ELEMENT_EXISTS = 729354;
  
  public static final int SB_SOAP_ERROR_WSSE_USERNAME_TOKEN_USERNAME_ELEMENT_EXISTS = 729355;
  
  public static final int SB_SOAP_ERROR_WSU_DATETIME_NOT_LOADED = 729356;
  
  public static final int SB_SOAP_ERROR_WSU_TIMESTAMP_CREATED_ELEMENT_EXISTS = 729357;
  
  public static final int SB_SOAP_ERROR_WSU_TIMESTAMP_EXPIRES_ELEMENT_EXISTS = 729358;
  
  public static final int SB_SOAP_ERROR_WSSE_USERNAME_TOKEN_CREATED_ELEMENT_EXISTS = 729359;
  
  /**
   * Declared last in its group, but 729352 fills the gap between ADD_TOKEN_FAILED (729351) and
   * USERNAME_TOKEN_NONCE_ELEMENT_EXISTS (729353).
   */
  public static final int SB_SOAP_ERROR_WSSE_INVALID_BINARY_SECURITY_TOKEN_VALUE_TYPE = 729352;
  
  /**
   * 729856 is 256 above the SOAP security base. In this group NO_HTTP_CLIENT (729858) is declared
   * before UNEXPECTED_HTTP_STATUS_CODE (729857), and INVALID_BASE64_VALUE (729863) before the
   * boolean, number and date-time codes.
   */
  public static final int SB_SOAP_ERROR_CLIENT_BASE = 729856;
  
  public static final int SB_SOAP_ERROR_NO_HTTP_CLIENT = 729858;
  
  public static final int SB_SOAP_ERROR_UNEXPECTED_HTTP_STATUS_CODE = 729857;
  
  public static final int SB_SOAP_ERROR_INVALID_PARTS_LIST_PARAMETER = 729859;
  
  public static final int SB_SOAP_ERROR_INVALID_BASE64_VALUE = 729863;
  
  public static final int SB_SOAP_ERROR_INVALID_BOOLEAN_VALUE = 729860;
  
  public static final int SB_SOAP_ERROR_INVALID_NUMBER_VALUE = 729861;
  
  public static final int SB_SOAP_ERROR_INVALID_DATETIME_VALUE = 729862;
  
  public static final int SB_SOAP_ERROR_INVALID_PARAMETER_NAME = 729864;
  
  /**
   * A two-value short code set, 0 and 1, separate from the xcm values declared further down even
   * though both start at 0.
   */
  public static final short ttNormal = 0;
  
  public static final short ttBase64 = 1;
  
  /**
   * Declared before the static block, unlike the other TElVersionURI fields. It has no
   * initializer, so nothing resets the value internalInitialize assigns.
   */
  public static TElVersionURI xmlEncryption;
  
  static {
    // Static initializers run in source order. This block therefore runs before the later
    // declarations, and only the non-constant fields with an initializer are assigned after it.
    // The TElVersionURI fields further down have no initializer, so their values survive. Adding
    // "= null" to any of them would overwrite what internalInitialize set.
    internalInitialize();
  }
  
  /**
   * The three GCM methods share the xmlenc11 namespace held in xmlEncryptionNamespace_v1_1,
   * followed by "#aes128-gcm", "#aes192-gcm" or "#aes256-gcm".
   */
  public static final String xmlEncryptionMethodAES128_GCM = "http://www.w3.org/2009/xmlenc11#aes128-gcm";
  
  public static final String xmlEncryptionMethodAES192_GCM = "http://www.w3.org/2009/xmlenc11#aes192-gcm";
  
  public static final String xmlEncryptionMethodAES256_GCM = "http://www.w3.org/2009/xmlenc11#aes256-gcm";
  
  /**
   * Both key derivation URIs also use the xmlenc11 namespace. Only the fragment after '#'
   * separates PBKDF2 from ConcatKDF, and its case matters for string comparison.
   */
  public static final String xmlDeriveMethodPBKDF2 = "http://www.w3.org/2009/xmlenc11#pbkdf2";
  
  public static final String xmlDeriveMethodConcatKDF = "http://www.w3.org/2009/xmlenc11#ConcatKDF";
  
  /**
   * The CBC block cipher methods come from two namespaces. 3DES, AES and DES use xmlenc#, Camellia
   * and RC4 use 2001/04 xmldsig-more#, and SEED uses 2007/05 xmldsig-more#.
   */
  public static final String xmlEncryptionMethod3DES = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
  
  public static final String xmlEncryptionMethodAES128 = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
  
  public static final String xmlEncryptionMethodAES192 = "http://www.w3.org/2001/04/xmlenc#aes192-cbc";
  
  public static final String xmlEncryptionMethodAES256 = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
  
  public static final String xmlEncryptionMethodDES = "http://www.w3.org/2001/04/xmlenc#des-cbc";
  
  public static final String xmlEncryptionMethodCamellia128 = "http://www.w3.org/2001/04/xmldsig-more#camellia128-cbc";
  
  public static final String xmlEncryptionMethodCamellia192 = "http://www.w3.org/2001/04/xmldsig-more#camellia192-cbc";
  
  public static final String xmlEncryptionMethodCamellia256 = "http://www.w3.org/2001/04/xmldsig-more#camellia256-cbc";
  
  public static final String xmlEncryptionMethodRC4 = "http://www.w3.org/2001/04/xmldsig-more#arcfour";
  
  public static final String xmlEncryptionMethodSEED = "http://www.w3.org/2007/05/xmldsig-more#seed128-cbc";
  
  /**
   * Each namespace is paired with a prefix: xenc for the 2001/04 namespace and xenc11 for the 2009
   * one.
   */
  public static final String xmlEncryptionNamespace = "http://www.w3.org/2001/04/xmlenc#";
  
  public static final String xmlEncryptionNamespace_v1_1 = "http://www.w3.org/2009/xmlenc11#";
  
  public static final String xmlEncryptionPrefix = "xenc";
  
  public static final String xmlEncryptionPrefix_v1_1 = "xenc11";
  
  /**
   * Both data type URIs are xmlEncryptionNamespace with "Element" or "Content" appended after the
   * '#'.
   */
  public static final String xmlEncryptedDataTypeElement = "http://www.w3.org/2001/04/xmlenc#Element";
  
  public static final String xmlEncryptedDataTypeContent = "http://www.w3.org/2001/04/xmlenc#Content";
  
  public static final String xmlEncryptedKeyType = "http://www.w3.org/2001/04/xmlenc#EncryptedKey";
  
  /**
   * The RSA key transport URIs are in the xmlenc# namespace: PKCS #1 v1.5 and OAEP with MGF1.
   */
  public static final String xmlKeyTransportMethodRSA15 = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
  
  public static final String xmlKeyTransportMethodRSAOAEP = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";
  
  /**
   * Key wrap URIs follow the CBC pattern: 3DES and AES under xmlenc#, Camellia under 2001/04
   * xmldsig-more#, SEED under 2007/05 xmldsig-more#.
   */
  public static final String xmlKeyWrapMethod3DES = "http://www.w3.org/2001/04/xmlenc#kw-tripledes";
  
  public static final String xmlKeyWrapMethodAES128 = "http://www.w3.org/2001/04/xmlenc#kw-aes128";
  
  public static final String xmlKeyWrapMethodAES192 = "http://www.w3.org/2001/04/xmlenc#kw-aes192";
  
  public static final String xmlKeyWrapMethodAES256 = "http://www.w3.org/2001/04/xmlenc#kw-aes256";
  
  public static final String xmlKeyWrapMethodCamellia128 = "http://www.w3.org/2001/04/xmldsig-more#kw-camellia128";
  
  public static final String xmlKeyWrapMethodCamellia192 = "http://www.w3.org/2001/04/xmldsig-more#kw-camellia192";
  
  public static final String xmlKeyWrapMethodCamellia256 = "http://www.w3.org/2001/04/xmldsig-more#kw-camellia256";
  
  public static final String xmlKeyWrapMethodSEED = "http://www.w3.org/2007/05/xmldsig-more#kw-seed128";
  
  /**
   * Declared after the static block, but internalInitialize sets it during that block. It has no
   * initializer of its own, so that value stays in place.
   */
  public static TElVersionURI xmlSignature;
  
  public static final String xmlDigestMethodMD5 = "http://www.w3.org/2001/04/xmldsig-more#md5";
  
  public static final String xmlDigestMethodSHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";
  
  public static final String xmlDigestMethodSHA224 = "http://www.w3.org/2001/04/xmldsig-more#sha224";
  
  /**
   * Two different URIs are kept for SHA-256, one under xmlenc# and one under xmldsig#. They are
   * unequal strings, so code matching one will not match the other.
   */
  public static final String xmlDigestMethodSHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
  
  public static final String xmlDigestMethodSHA256_DSig = "http://www.w3.org/2000/09/xmldsig#sha256";
  
  public static final String xmlDigestMethodSHA384 = "http://www.w3.org/2001/04/xmldsig-more#sha384";
  
  /**
   * SHA-512 is under xmlenc#, like SHA-256, while SHA-224 and SHA-384 are under 2001/04
   * xmldsig-more#.
   */
  public static final String xmlDigestMethodSHA512 = "http://www.w3.org/2001/04/xmlenc#sha512";
  
  /**
   * The SHA-3 and Whirlpool digests all use the 2007/05 xmldsig-more# namespace.
   */
  public static final String xmlDigestMethodSHA3_224 = "http://www.w3.org/2007/05/xmldsig-more#sha3-224";
  
  public static final String xmlDigestMethodSHA3_256 = "http://www.w3.org/2007/05/xmldsig-more#sha3-256";
  
  public static final String xmlDigestMethodSHA3_384 = "http://www.w3.org/2007/05/xmldsig-more#sha3-384";
  
  public static final String xmlDigestMethodSHA3_512 = "http://www.w3.org/2007/05/xmldsig-more#sha3-512";
  
  public static final String xmlDigestMethodWhirlpool = "http://www.w3.org/2007/05/xmldsig-more#whirlpool";
  
  public static final String xmlDigestMethodRIPEMD160 = "http://www.w3.org/2001/04/xmlenc#ripemd160";
  
  /**
   * Four spellings of the GOST R 34.11 digest. Draft0, Draft1 and Draft2 form the array of
   * xmlDigestMethodGOSTR3411, and the URN spelling is both of its constructor arguments.
   */
  public static final String xmlDigestMethodGOSTR3411_Draft0 = "http://www.w3.org/2001/04/xmldsig-more#gostr3411";
  
  public static final String xmlDigestMethodGOSTR3411_Draft1 = "http://www.w3.org/2006/10/xmldsig-gost#gostr3411";
  
  public static final String xmlDigestMethodGOSTR3411_Draft2 = "urn:ietf:params:xml:ns:xmlsec-gost:algorithms:gostr3411";
  
  public static final String xmlDigestMethodGOSTR3411_URN = "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr3411";
  
  /**
   * The HMAC methods use the 2001/04 xmldsig-more# namespace, except SHA-1, which uses the 2000/09
   * xmldsig# namespace.
   */
  public static final String xmlSignatureHMACMD5 = "http://www.w3.org/2001/04/xmldsig-more#hmac-md5";
  
  public static final String xmlSignatureHMACRIPEMD160 = "http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160";
  
  public static final String xmlSignatureHMACSHA1 = "http://www.w3.org/2000/09/xmldsig#hmac-sha1";
  
  public static final String xmlSignatureHMACSHA224 = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha224";
  
  public static final String xmlSignatureHMACSHA256 = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256";
  
  public static final String xmlSignatureHMACSHA384 = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384";
  
  public static final String xmlSignatureHMACSHA512 = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512";
  
  /**
   * The generic RSA-PSS URI carries no digest name. The MGF1 URIs below name the digest in the
   * fragment instead, e.g. "#sha256-rsa-MGF1".
   */
  public static final String xmlSignatureAlgorithmRSAPSS = "http://www.w3.org/2007/05/xmldsig-more#rsa-pss";
  
  public static final String xmlSignatureAlgorithmRSARIPEMD160 = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";
  
  public static final String xmlSignatureAlgorithmRSASHA1 = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
  
  public static final String xmlSignatureAlgorithmRSASHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
  
  public static final String xmlSignatureAlgorithmRSASHA384 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
  
  public static final String xmlSignatureAlgorithmRSASHA512 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
  
  /**
   * Differs from xmlSignatureAlgorithmRSARIPEMD160 only by a '/' in place of the '#' before
   * "rsa-ripemd160".
   */
  public static final String xmlSignatureAlgorithmRSARIPEMD160Typo = "http://www.w3.org/2001/04/xmldsig-more/rsa-ripemd160";
  
  /**
   * RSA with SHA-224 and Whirlpool use the 2007/05 namespace, while SHA-256/384/512, RIPEMD-160
   * and MD5 use 2001/04.
   */
  public static final String xmlSignatureAlgorithmRSASHA224 = "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224";
  
  public static final String xmlSignatureAlgorithmRSAWhirlpool = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
  
  public static final String xmlSignatureAlgorithmRSAMD5 = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5";
  
  /**
   * The PSS-with-MGF1 series uses the fragment pattern "<digest>-rsa-MGF1" under 2007/05
   * xmldsig-more#, for RIPEMD-160, SHA-224/256/384/512, Whirlpool, MD5 and SHA-1.
   */
  public static final String xmlSignatureAlgorithmRSAPSS_RIPEMD160_MGF1 = "http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1";
  
  public static final String xmlSignatureAlgorithmRSAPSS_SHA224_MGF1 = "http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1";
  
  public static final String xmlSignatureAlgorithmRSAPSS_SHA256_MGF1 = "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1";
  
  public static final String xmlSignatureAlgorithmRSAPSS_SHA384_MGF1 = "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1";
  
  public static final String xmlSignatureAlgorithmRSAPSS_SHA512_MGF1 = "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1";
  
  public static final String xmlSignatureAlgorithmRSAPSS_Whirlpool_MGF1 = "http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1";
  
  public static final String xmlSignatureAlgorithmRSAPSS_MD5_MGF1 = "http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1";
  
  public static final String xmlSignatureAlgorithmRSAPSS_SHA1_MGF1 = "http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1";
  
  /**
   * The mask generation function URI is in the same 2007/05 namespace as the PSS signature URIs
   * above.
   */
  public static final String xmlMaskGenerationFunctionMGF1 = "http://www.w3.org/2007/05/xmldsig-more#MGF1";
  
  /**
   * DSA with SHA-1 uses the 2000/09 xmldsig# namespace, and DSA with SHA-256 uses the 2009
   * xmldsig11# namespace held in xmlSignatureNamespace_v1_1.
   */
  public static final String xmlSignatureAlgorithmDSASHA1 = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
  
  public static final String xmlSignatureAlgorithmDSASHA256 = "http://www.w3.org/2009/xmldsig11#dsa-sha256";
  
  /**
   * The ECDSA URIs for SHA-1 and the SHA-2 digests are under 2001/04 xmldsig-more#, while
   * Whirlpool and RIPEMD-160 are under 2007/05.
   */
  public static final String xmlSignatureAlgorithmECDSASHA1 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";
  
  public static final String xmlSignatureAlgorithmECDSASHA224 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224";
  
  public static final String xmlSignatureAlgorithmECDSASHA256 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
  
  public static final String xmlSignatureAlgorithmECDSASHA384 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384";
  
  public static final String xmlSignatureAlgorithmECDSASHA512 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512";
  
  public static final String xmlSignatureAlgorithmECDSAWhirlpool = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool";
  
  public static final String xmlSignatureAlgorithmECDSARIPEMD160 = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160";
  
  /**
   * The GOST R 34.10-94 Draft1 string is both constructor arguments of
   * xmlSignatureAlgorithmGOSTR341094_GOSTR3411. Its array holds Draft0 and Draft1.
   */
  public static final String xmlSignatureAlgorithmGOSTR341094_GOSTR3411_Draft0 = "http://www.w3.org/2001/04/xmldsig-more#gostr341094-gostr3411";
  
  public static final String xmlSignatureAlgorithmGOSTR341094_GOSTR3411_Draft1 = "http://www.w3.org/2001/04/xmldsig-gost#gostr341094-gostr3411";
  
  /**
   * The GOST 2001 variants mirror the digest ones. The URN spelling is both constructor arguments
   * of xmlSignatureAlgorithmGOSTR34102001_GOSTR3411, and Draft0, Draft1 and Draft2 form its array.
   */
  public static final String xmlSignatureAlgorithmGOSTR34102001_GOSTR3411_Draft0 = "http://www.w3.org/2001/04/xmldsig-more#gostr34102001-gostr3411";
  
  public static final String xmlSignatureAlgorithmGOSTR34102001_GOSTR3411_Draft1 = "http://www.w3.org/2006/10/xmldsig-gost#gostr34102001-gostr3411";
  
  public static final String xmlSignatureAlgorithmGOSTR34102001_GOSTR3411_Draft2 = "urn:ietf:params:xml:ns:xmlsec-gost:algorithms:gostr34102001-gostr3411";
  
  public static final String xmlSignatureAlgorithmGOSTR34102001_GOSTR3411_URN = "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34102001-gostr3411";
  
  /**
   * The namespaces below end in '#', so algorithm URIs such as xmlSignatureAlgorithmRSASHA256
   * consist of one of them followed by a fragment.
   */
  public static final String xmlSignatureNamespaceMore = "http://www.w3.org/2001/04/xmldsig-more#";
  
  public static final String xmlSignatureNamespacePSS = "http://www.w3.org/2007/05/xmldsig-more#";
  
  public static final String xmlSignatureNamespace_v1_1 = "http://www.w3.org/2009/xmldsig11#";
  
  public static final String xmlSignatureNamespace_v2 = "http://www.w3.org/2010/xmldsig2#";
  
  public static final String xmlSignatureNamespace = "http://www.w3.org/2000/09/xmldsig#";
  
  /**
   * Four signature-related prefixes: "ds" and "dsig" both pair with the 2000/09 namespace by name,
   * and "dsig11" and "dsig2" with the v1_1 and v2 namespaces.
   */
  public static final String xmlSignaturePrefix = "ds";
  
  public static final String xmlDSIGPrefix = "dsig";
  
  public static final String xmlDSIGPrefix_v1_1 = "dsig11";
  
  public static final String xmlDSIGPrefix_v2 = "dsig2";
  
  public static final String xmlPSSPrefix = "pss";
  
  public static final String xmlECDSAPrefix = "ecdsa";
  
  /**
   * The transform URIs share the 2000/09 xmldsig# namespace, with fragments "enveloped-signature",
   * "base64" and "null".
   */
  public static final String xmlTransformEnvelopedSignature = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
  
  public static final String xmlTransformBase64 = "http://www.w3.org/2000/09/xmldsig#base64";
  
  public static final String xmlTransformNull = "http://www.w3.org/2000/09/xmldsig#null";
  
  /**
   * Key info type URIs: RSA, DSA, X509Data, PGP, SPKI and MgmtData use xmldsig#; EC and
   * DER-encoded values use xmldsig11#; PKCS7 variants use 2001/04 xmldsig-more#.
   */
  public static final String xmlKeyInfoRSA = "http://www.w3.org/2000/09/xmldsig#RSAKeyValue";
  
  public static final String xmlKeyInfoDSA = "http://www.w3.org/2000/09/xmldsig#DSAKeyValue";
  
  public static final String xmlKeyInfoECKeyValue = "http://www.w3.org/2009/xmldsig11#ECKeyValue";
  
  public static final String xmlKeyInfoDEREncodedKeyValue = "http://www.w3.org/2009/xmldsig11#DEREncodedKeyValue";
  
  public static final String xmlKeyInfoGOST = "http://www.w3.org/2000/09/xmldsig#KeyValue/GostKeyValue";
  
  /**
   * The GOST key value has an http form and a URN form under the cpxmlsec namespace held in
   * xmlCPXMLSpecNamespace.
   */
  public static final String xmlKeyInfoGOST_URN = "urn:ietf:params:xml:ns:cpxmlsec:GOSTKeyValue";
  
  public static final String xmlKeyInfoX509Data = "http://www.w3.org/2000/09/xmldsig#X509Data";
  
  public static final String xmlKeyInfoRawX509Certificate = "http://www.w3.org/2000/09/xmldsig#rawX509Certificate";
  
  public static final String xmlKeyInfoPKCS7signedData = "http://www.w3.org/2001/04/xmldsig-more#PKCS7signedData";
  
  public static final String xmlKeyInfoRawPKCS7signedData = "http://www.w3.org/2001/04/xmldsig-more#rawPKCS7signedData";
  
  public static final String xmlKeyInfoPGPData = "http://www.w3.org/2000/09/xmldsig#PGPData";
  
  public static final String xmlKeyInfoSPKIData = "http://www.w3.org/2000/09/xmldsig#SPKIData";
  
  public static final String xmlKeyInfoMgmtData = "http://www.w3.org/2000/09/xmldsig#MgmtData";
  
  /**
   * Reference type URIs for Manifest, SignatureProperties and Object, each xmlSignatureNamespace
   * plus the element name.
   */
  public static final String xmlReferenceManifest = "http://www.w3.org/2000/09/xmldsig#Manifest";
  
  public static final String xmlReferenceSignatureProperties = "http://www.w3.org/2000/09/xmldsig#SignatureProperties";
  
  public static final String xmlReferenceSignatureProperty = "http://www.w3.org/2000/02/xmldsig#SignatureProperty";
  
  public static final String xmlReferenceObject = "http://www.w3.org/2000/09/xmldsig#Object";
  
  /**
   * ETSI SignedProperties types: one undated and two tied to the XAdES v1.1.1 and v1.2.2
   * namespaces declared below.
   */
  public static final String xmlRefTypeSignedProperties = "http://uri.etsi.org/01903#SignedProperties";
  
  public static final String xmlRefTypeSignedProperties_v1_1_1 = "http://uri.etsi.org/01903/v1.1.1#SignedProperties";
  
  public static final String xmlRefTypeSignedProperties_v1_2_2 = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";
  
  public static final String xmlRefTypeCountersignedSignature = "http://uri.etsi.org/01903#CountersignedSignature";
  
  /**
   * The same text as xmlXPathFilter2_200206 and the first argument of xmlXPathFilter2; the 04 form
   * matches xmlXPathFilter2_200204.
   */
  public static final String xmlXPathFilter2Namespace = "http://www.w3.org/2002/06/xmldsig-filter2";
  
  public static final String xmlXPathFilter2Namespace04 = "http://www.w3.org/2002/04/xmldsig-filter2";
  
  public static final String xmlXPathFilter2Prefix = "xf";
  
  /**
   * Same string as xmlCanonicalizationExcl_200110_Def, with "ec" as its paired prefix.
   */
  public static final String xmlExclCanonicalizationNamespace = "http://www.w3.org/2001/10/xml-exc-c14n#";
  
  public static final String xmlExclCanonicalizationPrefix = "ec";
  
  public static final String xmlCanonicalizationMinimal = "http://www.w3.org/2000/09/xmldsig#minimal";
  
  /**
   * SOAP 1.1 has a single fixed namespace here, while SOAP 1.2 has the TElVersionURI
   * xmlSOAPEnvelopeNamespace_v1_2 that groups its dated forms.
   */
  public static final String xmlSOAPEnvelopeNamespace_v1_1 = "http://schemas.xmlsoap.org/soap/envelope/";
  
  public static final String xmlSOAPEnvelopePrefix_v1_1 = "SOAP-ENV";
  
  public static final String xmlSOAPEnvelopePrefix_v1_2 = "env";
  
  /**
   * The five X.509 token profile value types share one base URI and differ only in the fragment
   * after '#'.
   */
  public static final String xmlWSSBinaryTokenX509v3 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
  
  public static final String xmlWSSBinaryTokenX509v1 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v1";
  
  public static final String xmlWSSBinaryTokenX509SubjectKeyIdentifier = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509SubjectKeyIdentifier";
  
  public static final String xmlWSSBinaryTokenX509PKIPathv1 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1";
  
  public static final String xmlWSSBinaryTokenPKCS7 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7";
  
  public static final String xmlWSSTransformSTR = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#STR-Transform";
  
  /**
   * Two WSSE namespaces. The 1.0 form sits under the 2004/01 path with an oasis-200401 file name,
   * the 1.1 form does not, and both pair with the "wsse" prefix.
   */
  public static final String xmlWSSENamespace_v1_0 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
  
  public static final String xmlWSSENamespace_v1_1 = "http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd";
  
  public static final String xmlWSSEPrefix = "wsse";
  
  public static final String xmlWSSEncodingBase64Binary = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";
  
  public static final String xmlWSUNamespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
  
  public static final String xmlWSUPrefix = "wsu";
  
  public static final String xmlSOAPSecurityNamespace = "http://schemas.xmlsoap.org/soap/security/2000-12";
  
  public static final String xmlSOAPSecurityPrefix = "SOAP-SEC";
  
  /**
   * XAdES namespaces for four versions. "xades" is the prefix used by name for the general case,
   * and "xadesv141" is a separate prefix for the v1.4.1 namespace.
   */
  public static final String xmlXAdESNamespace_v1_1_1 = "http://uri.etsi.org/01903/v1.1.1#";
  
  public static final String xmlXAdESNamespace_v1_2_2 = "http://uri.etsi.org/01903/v1.2.2#";
  
  public static final String xmlXAdESNamespace_v1_3_2 = "http://uri.etsi.org/01903/v1.3.2#";
  
  public static final String xmlXAdESNamespace_v1_4_1 = "http://uri.etsi.org/01903/v1.4.1#";
  
  public static final String xmlXAdESPrefix = "xades";
  
  public static final String xmlXAdESPrefix_v1_4_1 = "xadesv141";
  
  public static final String xmlCPXMLSpecNamespace = "urn:ietf:params:xml:ns:cpxmlsec";
  
  public static final String xmlCPXMLSpecPrefix = "cpxmlsec";
  
  /**
   * The XKMS and decryption transform namespaces come with their own prefixes. The decrypt
   * transforms are xmlDecryptionNamespace plus "XML" or "Binary".
   */
  public static final String xmlXKMSNamespace = "http://www.w3.org/2002/03/xkms#";
  
  public static final String xmlXKMSPrefix = "xkms";
  
  public static final String xmlDecryptionNamespace = "http://www.w3.org/2002/07/decrypt#";
  
  public static final String xmlDecryptionPrefix = "dcrpt";
  
  public static final String xmlTransformDecryptXML = "http://www.w3.org/2002/07/decrypt#XML";
  
  public static final String xmlTransformDecryptBinary = "http://www.w3.org/2002/07/decrypt#Binary";
  
  /**
   * The "xml" prefix and xmlNamespace form the reserved XML namespace binding. The xs and xsi
   * prefixes pair with the schema namespaces below.
   */
  public static final String xmlPrefix = "xml";
  
  public static final String xmlSchemaPrefix = "xs";
  
  public static final String xmlSchemaInstancePrefix = "xsi";
  
  public static final String xmlNamespace = "http://www.w3.org/XML/1998/namespace";
  
  public static final String xmlSchemaNamespace = "http://www.w3.org/2001/XMLSchema";
  
  public static final String xmlSchemaInstanceNamespace = "http://www.w3.org/2001/XMLSchema-instance";
  
  /**
   * The base URN is a string prefix of H5 and H4, but not of H3, which uses an http URI. A
   * startsWith test on this base therefore matches H005 and H004 only.
   */
  public static final String xmlEBICSNamespaceBaseURN = "urn:org:ebics:";
  
  public static final String xmlEBICSNamespaceH5 = "urn:org:ebics:H005";
  
  public static final String xmlEBICSNamespaceH4 = "urn:org:ebics:H004";
  
  public static final String xmlEBICSNamespaceH3 = "http://www.ebics.org/H003";
  
  public static final String xmlMimeTypeXML = "text/xml";
  
  /**
   * Canonicalization method codes run 0 to 7 without gaps. 0 stands for none, and the
   * with-comments variants sit directly after their base method (1/2, 3/4, 6/7), with 5 for
   * minimal between them.
   */
  public static final short xcmNone = 0;
  
  public static final short xcmCanon = 1;
  
  public static final short xcmCanonComment = 2;
  
  public static final short xcmExclCanon = 3;
  
  public static final short xcmExclCanonComment = 4;
  
  public static final short xcmMinCanon = 5;
  
  public static final short xcmCanon_v1_1 = 6;
  
  public static final short xcmCanonComment_v1_1 = 7;
  
  /**
   * This field and the TElVersionURI fields down to xmlXSLT are declared after the static block
   * but assigned inside it. None has an initializer, so class loading keeps those values.
   */
  public static TElVersionURI xmlCanonicalization;
  
  public static TElVersionURI xmlCanonicalizationWithComments;
  
  public static TElVersionURI xmlCanonicalizationExcl;
  
  public static TElVersionURI xmlCanonicalizationExclWithComments;
  
  public static TElVersionURI xmlCanonicalization_v1_1;
  
  public static TElVersionURI xmlCanonicalization_v2;
  
  public static TElVersionURI xmlCanonicalizationWithComments_v1_1;
  
  public static TElVersionURI xmlDigestMethodGOSTR3411;
  
  public static TElVersionURI xmlSOAPEnvelopeNamespace_v1_2;
  
  public static TElVersionURI xmlSignatureAlgorithmGOSTR341094_GOSTR3411;
  
  public static TElVersionURI xmlSignatureAlgorithmGOSTR34102001_GOSTR3411;
  
  public static TElVersionURI xmlXPath;
  
  public static TElVersionURI xmlXPathFilter2;
  
  public static TElVersionURI xmlXSLT;
  
  /**
   * Its initializer runs after the static block. internalInitialize never reads this field, so
   * that order has no effect.
   */
  public static String EmptyXMLString = "";
  
  /**
   * Every TElVersionURI is built from inline string literals equal to the named constants above,
   * not from the constants themselves. Editing a constant's value means editing the matching
   * literal here as well.
   */
  static final void internalInitialize() {
    // The first argument repeats the REC URI that also opens the array, while the second is the
    // _Latest URI.
    xmlEncryption = new TElVersionURI("http://www.w3.org/TR/2002/REC-xmlenc-core-20021210/", "http://www.w3.org/TR/xmlenc-core/", new String[] { "http://www.w3.org/TR/2002/REC-xmlenc-core-20021210/", "http://www.w3.org/TR/2002/PR-xmlenc-core-20021003/" });
    // The array keeps the declaration order of the constants except for the two RFC URIs, which
    // are placed second and last.
    xmlSignature = new TElVersionURI("http://www.w3.org/TR/2002/REC-xmldsig-core-20020212/", "http://www.w3.org/TR/xmldsig-core/", new String[] { "http://www.w3.org/TR/2002/REC-xmldsig-core-20020212/", "http://www.ietf.org/rfc/rfc3275.txt", "http://www.w3.org/TR/2001/PR-xmldsig-core-20010820/", "http://www.w3.org/TR/2001/CR-xmldsig-core-20010419/", "http://www.ietf.org/rfc/rfc3075.txt" });
    xmlXSLT = new TElVersionURI("http://www.w3.org/TR/1999/REC-xslt-19991116", "http://www.w3.org/TR/xslt", new String[] { "http://www.w3.org/TR/1999/REC-xslt-19991116", "http://www.w3.org/TR/1999/PR-xslt-19991008", "http://www.w3.org/1999/08/WD-xslt-19990813", "http://www.w3.org/1999/07/WD-xslt-19990709", "http://www.w3.org/TR/1999/WD-xslt-19990421", "http://www.w3.org/TR/1998/WD-xsl-19981216", "http://www.w3.org/TR/1998/WD-xsl-19980818" });
    xmlXPath = new TElVersionURI("http://www.w3.org/TR/1999/REC-xpath-19991116", "http://www.w3.org/TR/xpath", new String[] { "http://www.w3.org/TR/1999/REC-xpath-19991116", "http://www.w3.org/TR/1999/PR-xpath-19991008", "http://www.w3.org/1999/08/WD-xpath-19990813", "http://www.w3.org/1999/07/WD-xpath-19990709", "http://www.w3.org/TR/1999/WD-xslt-19990421" });
    // Here the first argument is the 2002/06 namespace form rather than the REC URI, and that form
    // also appears in the array, after the five TR URIs.
    xmlXPathFilter2 = new TElVersionURI("http://www.w3.org/2002/06/xmldsig-filter2", "http://www.w3.org/TR/xmldsig-filter2", new String[] { "http://www.w3.org/TR/2002/REC-xmldsig-filter2-20021108", "http://www.w3.org/TR/2002/PR-xmldsig-filter2-20020827", "http://www.w3.org/TR/2002/CR-xmldsig-filter2-20020718", "http://www.w3.org/TR/2002/WD-xmldsig-filter2-20020620", "http://www.w3.org/TR/2002/WD-xmldsig-filter2-20020425", "http://www.w3.org/2002/06/xmldsig-filter2", "http://www.w3.org/2002/04/xmldsig-filter2" });
    xmlCanonicalization = new TElVersionURI("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", "http://www.w3.org/TR/xml-c14n", new String[] { "http://www.w3.org/TR/2001/REC-xml-c14n-20010315", "http://www.w3.org/TR/2001/PR-xml-c14n-20010119", "http://www.w3.org/TR/2000/CR-xml-c14n-20001212", "http://www.w3.org/TR/2000/CR-xml-c14n-20001026", "http://www.w3.org/TR/2000/WD-xml-c14n-20001011", "http://www.w3.org/TR/2000/WD-xml-c14n-20000907", "http://www.w3.org/TR/2000/WD-xml-c14n-20000710", "http://www.w3.org/TR/2000/WD-xml-c14n-20000613", "http://www.w3.org/TR/2000/WD-xml-c14n-20000601", "http://www.w3.org/TR/2000/WD-xml-c14n-20000119", "http://www.w3.org/TR/1999/WD-xml-c14n-19991115", "http://www.w3.org/TR/1999/WD-xml-c14n-19991109", "http://www.w3.org/1999/07/WD-xml-c14n-19990729" });
    // Built from xmlCanonicalization, so it must come after that assignment; placed earlier, it
    // would receive null. The two other WithComments objects depend on their bases in the same
    // way.
    xmlCanonicalizationWithComments = new TElVersionURI(xmlCanonicalization, "#WithComments");
    // The first argument is the '#'-terminated 2001/10 form, which is also the last array element.
    xmlCanonicalizationExcl = new TElVersionURI("http://www.w3.org/2001/10/xml-exc-c14n#", "http://www.w3.org/TR/xml-exc-c14n/", new String[] { "http://www.w3.org/TR/2002/REC-xml-exc-c14n-20020718/", "http://www.w3.org/TR/2002/PR-xml-exc-c14n-20020524/", "http://www.w3.org/TR/2002/CR-xml-exc-c14n-20020212", "http://www.w3.org/TR/2001/WD-xml-exc-c14n-20011120", "http://www.w3.org/2001/10/xml-exc-c14n", "http://www.w3.org/2001/10/xml-exc-c14n#" });
    xmlCanonicalizationExclWithComments = new TElVersionURI(xmlCanonicalizationExcl, "#WithComments");
    xmlCanonicalization_v1_1 = new TElVersionURI("http://www.w3.org/2006/12/xml-c14n11", "http://www.w3.org/TR/xml-c14n11", new String[] { "http://www.w3.org/TR/2008/REC-xml-c14n11-20080502", "http://www.w3.org/TR/2008/PR-xml-c14n11-20080129", "http://www.w3.org/TR/2007/CR-xml-c14n11-20070621", "http://www.w3.org/TR/2006/WD-xml-c14n11-20061220", "http://www.w3.org/TR/2006/WD-xml-c14n11-20060915", "urn:xml-dsig:transformation:v1.1" });
    xmlCanonicalizationWithComments_v1_1 = new TElVersionURI(xmlCanonicalization_v1_1, "#WithComments");
    // The first and second arguments are the same _Latest URI, and the array holds only the three
    // working drafts.
    xmlCanonicalization_v2 = new TElVersionURI("http://www.w3.org/TR/xml-c14n2", "http://www.w3.org/TR/xml-c14n2", new String[] { "http://www.w3.org/TR/2010/WD-xml-c14n2-20100831", "http://www.w3.org/TR/2010/WD-xml-c14n2-20100304", "http://www.w3.org/TR/2009/WD-xml-c14n2-20091022" });
    // For this object, and for the two GOST signature objects after it, the same string is passed
    // as both first and second argument.
    xmlDigestMethodGOSTR3411 = new TElVersionURI("urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr3411", "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr3411", new String[] { "http://www.w3.org/2001/04/xmldsig-more#gostr3411", "http://www.w3.org/2006/10/xmldsig-gost#gostr3411", "urn:ietf:params:xml:ns:xmlsec-gost:algorithms:gostr3411" });
    xmlSignatureAlgorithmGOSTR341094_GOSTR3411 = new TElVersionURI("http://www.w3.org/2001/04/xmldsig-gost#gostr341094-gostr3411", "http://www.w3.org/2001/04/xmldsig-gost#gostr341094-gostr3411", new String[] { "http://www.w3.org/2001/04/xmldsig-more#gostr341094-gostr3411", "http://www.w3.org/2001/04/xmldsig-gost#gostr341094-gostr3411" });
    xmlSignatureAlgorithmGOSTR34102001_GOSTR3411 = new TElVersionURI("urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34102001-gostr3411", "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34102001-gostr3411", new String[] { "http://www.w3.org/2001/04/xmldsig-more#gostr34102001-gostr3411", "http://www.w3.org/2006/10/xmldsig-gost#gostr34102001-gostr3411", "urn:ietf:params:xml:ns:xmlsec-gost:algorithms:gostr34102001-gostr3411" });
    // The 2003/05 string is passed three times: as both arguments and as the first array element.
    xmlSOAPEnvelopeNamespace_v1_2 = new TElVersionURI("http://www.w3.org/2003/05/soap-envelope", "http://www.w3.org/2003/05/soap-envelope", new String[] { "http://www.w3.org/2003/05/soap-envelope", "http://www.w3.org/2002/12/soap-envelope", "http://www.w3.org/2002/06/soap-envelope", "http://www.w3.org/2001/12/soap-envelope", "http://www.w3.org/2001/09/soap-envelope", "http://www.w3.org/2001/06/soap-envelope" });
  }
  
  // freeAndNil takes a one-element holder and clears it in place
  static final void internalFinalize() {
    // Objects are released in exactly the reverse order of their creation in internalInitialize.
    // Each WithComments object is therefore freed before the base object it was built from.
    Object[] envelopeRef = { xmlSOAPEnvelopeNamespace_v1_2 };
    SBUtils.freeAndNil(envelopeRef);
    // Java passes the field's value, not the field, so writing the holder's element back is what
    // makes the field reflect what freeAndNil did. Without this step the field would keep the old
    // reference.
    xmlSOAPEnvelopeNamespace_v1_2 = (TElVersionURI) envelopeRef[0];
    Object[] gost2001Ref = { xmlSignatureAlgorithmGOSTR34102001_GOSTR3411 };
    SBUtils.freeAndNil(gost2001Ref);
    xmlSignatureAlgorithmGOSTR34102001_GOSTR3411 = (TElVersionURI) gost2001Ref[0];
    Object[] gost94Ref = { xmlSignatureAlgorithmGOSTR341094_GOSTR3411 };
    SBUtils.freeAndNil(gost94Ref);
    xmlSignatureAlgorithmGOSTR341094_GOSTR3411 = (TElVersionURI) gost94Ref[0];
    Object[] gostDigestRef = { xmlDigestMethodGOSTR3411 };
    SBUtils.freeAndNil(gostDigestRef);
    xmlDigestMethodGOSTR3411 = (TElVersionURI) gostDigestRef[0];
    Object[] c14nV2Ref = { xmlCanonicalization_v2 };
    SBUtils.freeAndNil(c14nV2Ref);
    xmlCanonicalization_v2 = (TElVersionURI) c14nV2Ref[0];
    Object[] c14nCommentsV11Ref = { xmlCanonicalizationWithComments_v1_1 };
    SBUtils.freeAndNil(c14nCommentsV11Ref);
    xmlCanonicalizationWithComments_v1_1 = (TElVersionURI) c14nCommentsV11Ref[0];
    // Freed right after xmlCanonicalizationWithComments_v1_1, which was built from it; the
    // exclusive and plain c14n pairs below follow the same derived-first order.
    Object[] c14nV11Ref = { xmlCanonicalization_v1_1 };
    SBUtils.freeAndNil(c14nV11Ref);
    xmlCanonicalization_v1_1 = (TElVersionURI) c14nV11Ref[0];
    Object[] exclCommentsRef = { xmlCanonicalizationExclWithComments };
    SBUtils.freeAndNil(exclCommentsRef);
    xmlCanonicalizationExclWithComments = (TElVersionURI) exclCommentsRef[0];
    Object[] exclRef = { xmlCanonicalizationExcl };
    SBUtils.freeAndNil(exclRef);
    xmlCanonicalizationExcl = (TElVersionURI) exclRef[0];
    Object[] c14nCommentsRef = { xmlCanonicalizationWithComments };
    SBUtils.freeAndNil(c14nCommentsRef);
    xmlCanonicalizationWithComments = (TElVersionURI) c14nCommentsRef[0];
    Object[] c14nRef = { xmlCanonicalization };
    SBUtils.freeAndNil(c14nRef);
    xmlCanonicalization = (TElVersionURI) c14nRef[0];
    Object[] filter2Ref = { xmlXPathFilter2 };
    SBUtils.freeAndNil(filter2Ref);
    xmlXPathFilter2 = (TElVersionURI) filter2Ref[0];
    Object[] xpathRef = { xmlXPath };
    SBUtils.freeAndNil(xpathRef);
    xmlXPath = (TElVersionURI) xpathRef[0];
    Object[] xsltRef = { xmlXSLT };
    SBUtils.freeAndNil(xsltRef);
    xmlXSLT = (TElVersionURI) xsltRef[0];
    Object[] signatureRef = { xmlSignature };
    SBUtils.freeAndNil(signatureRef);
    xmlSignature = (TElVersionURI) signatureRef[0];
    // xmlEncryption was created first, so it is released last.
    Object[] encryptionRef = { xmlEncryption };
    SBUtils.freeAndNil(encryptionRef);
    xmlEncryption = (TElVersionURI) encryptionRef[0];
  }
  
  /**
   * Does no work of its own: it runs internalFinalize and so releases the same fields in the same
   * order.
   */
  private static final void SBXMLDEFS_$$_finalize() {
    internalFinalize();
  }
}
