/*
 * Supplies the shared XAdES constants and stateless helpers that map namespace URIs to version
 * codes and back, convert, order and name signature forms, and load or parse timestamps. Version
 * codes run 1 to 4 and form codes 1 to 16, and the conversion and comparison methods depend on
 * those numeric ranges. loadTimestamp builds a version-specific timestamp object from an XML
 * element and hands it to a list. parseTimestampInfo and parseTimestampMessageImprint turn raw
 * timestamp bytes into a TSP info object and then into a hash algorithm and digest. The static
 * initializer fills the city OID constant at class load, before createProductionPlaceRDNMapper can
 * read it.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElClientTSPInfo;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLDOMElement;

public final class SBXMLAdES 
{
  /**
   * Raw OID bytes kept as a literal string; internalInitialize copies this same literal into
   * SB_INTERNAL_OID_CITY_NAME.
   */
  static final String SB_INTERNAL_OID_CITY_NAME_STR = "(\u00fcY\r\u0083]";
  static final String SXMLIncludeBadContext = "Include has a wrong context.";
  static final String SXMLIncludeNoContext = "Include require context.";
  static final String SXMLInvalidTypeCast = "Invalid type cast";
  static final String SXMLNoTSPClientAvailable = "No TSP Client available.";
  static final String SXMLUnsupportedEncodingMethod = "ASN.1 data encoding method not supported.";
  static final String SXMLUnsupportedProperty = "Property not supported in specified XAdES version.";
  static final String SXMLUnsupportedQualifierType = "Qualifier type not supported.";
  public static final String SXMLUnsupportedXAdESForm = "XAdES form not supported by this XAdES version.";
  static final String SXMLUnsupportedXAdESVersion = "XAdES version not supported.";
  /**
   * Standard form codes run 1 to 8 and extended forms 9 to 16; isExtendedXAdESForm and the
   * conversion switches below depend on these exact values, so renumbering any of them breaks
   * those methods.
   */
  public static final short XAdES = (short)1;
  public static final short XAdES_A = (short)8;
  public static final short XAdES_BES = (short)2;
  public static final short XAdES_C = (short)5;
  public static final short XAdES_EPES = (short)3;
  public static final short XAdES_E_A = (short)16;
  public static final short XAdES_E_BES = (short)9;
  public static final short XAdES_E_C = (short)12;
  public static final short XAdES_E_EPES = (short)10;
  public static final short XAdES_E_T = (short)11;
  public static final short XAdES_E_X = (short)13;
  public static final short XAdES_E_X_L = (short)15;
  public static final short XAdES_E_X_Long = (short)14;
  public static final short XAdES_T = (short)4;
  public static final short XAdES_X = (short)6;
  public static final short XAdES_X_L = (short)7;
  /**
   * Version codes run 1 to 4; getXAdESNamespaceURI and getXAdESReferenceType switch on the code
   * minus one, so code 2 lands in case 1.
   */
  public static final short XAdES_v1_1_1 = (short)1;
  public static final short XAdES_v1_2_2 = (short)2;
  public static final short XAdES_v1_3_2 = (short)3;
  public static final short XAdES_v1_4_1 = (short)4;
  public static final int pqtAnyType = 0;
  public static final int pqtSigPolicyURI = 1;
  public static final int pqtSigPolicyUserNotice = 2;
  public static final short xemBER = (short)3;
  public static final short xemCER = (short)2;
  public static final short xemDER = (short)1;
  public static final short xemPER = (short)4;
  public static final short xemXER = (short)5;
  public static final String xmlCTIProofOfApproval = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";
  public static final String xmlCTIProofOfCreation = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";
  public static final String xmlCTIProofOfDelivery = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";
  public static final String xmlCTIProofOfOrigin = "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";
  public static final String xmlCTIProofOfReceipt = "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";
  public static final String xmlCTIProofOfSender = "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";
  public static final String xmlPKIDataEncodingBER = "http://uri.etsi.org/01903/v1.2.2#BER";
  public static final String xmlPKIDataEncodingCER = "http://uri.etsi.org/01903/v1.2.2#CER";
  public static final String xmlPKIDataEncodingDER = "http://uri.etsi.org/01903/v1.2.2#DER";
  public static final String xmlPKIDataEncodingPER = "http://uri.etsi.org/01903/v1.2.2#PER";
  public static final String xmlPKIDataEncodingXER = "http://uri.etsi.org/01903/v1.2.2#XER";
  public static final short xqtNone = (short)1;
  public static final short xqtOIDAsURI = (short)3;
  public static final short xqtOIDAsURN = (short)2;
  public static final short xrtByKey = (short)2;
  public static final short xrtByName = (short)1;
  public static final short xrttBoth = (short)0;
  public static final short xrttNone = (short)3;
  public static final short xrttRefsOnly = (short)1;
  public static final short xrttSigAndRefs = (short)2;
  /**
   * Starts out empty and is filled by internalInitialize in the static block below.
   */
  static TByteArrayConst SB_INTERNAL_OID_CITY_NAME = new TByteArrayConst();

  static
  {
    internalInitialize();
  }

  /**
   * Matches the namespace URI exactly, trailing '#' included; any other string, including a URI
   * without the '#', falls back to version 1.1.1 rather than failing.
   */
  public static final short getXAdESVersion(String aNamespace)
  {
    if (system.fpc_unicodestr_compare_equal(aNamespace, "http://uri.etsi.org/01903/v1.1.1#") == 0) {
      return XAdES_v1_1_1;
    }
    if (system.fpc_unicodestr_compare_equal(aNamespace, "http://uri.etsi.org/01903/v1.2.2#") == 0) {
      return XAdES_v1_2_2;
    }
    if (system.fpc_unicodestr_compare_equal(aNamespace, "http://uri.etsi.org/01903/v1.3.2#") == 0) {
      return XAdES_v1_3_2;
    }
    if (system.fpc_unicodestr_compare_equal(aNamespace, "http://uri.etsi.org/01903/v1.4.1#") == 0) {
      return XAdES_v1_4_1;
    }
    return XAdES_v1_1_1;
  }
  
  /**
   * Passes true for the flag, so version code 4 resolves to the v1.4.1 namespace rather than
   * v1.3.2.
   */
  public static final String getXAdESNamespaceURI(short aXAdESVersion)
  {
    return getXAdESNamespaceURI(aXAdESVersion, true);
  }
  
  /**
   * Compares both forms in extended numbering, so standard and extended codes can be mixed; e.g. C
   * (5 to 12) is greater than T (4 to 11). Plain XAdES (1) maps to E-EPES (10) and so ranks above
   * BES (2 to 9).
   */
  public static final boolean xAdESFormGreaterThan(short A, short B)
  {
    return xAdESFormToExtendedForm(B) < xAdESFormToExtendedForm(A);
  }
  
  /**
   * The second form is lowered from E-X-L (15) to E-X-Long (14) only when it arrives as standard
   * X-L; e.g. A = E-X-Long (14) against B = X-L (7 to 15 to 14) gives 14 >= 14, true, but against
   * B = E-X-L passed directly (15 kept) gives false.
   */
  public static final boolean xAdESFormGreaterOrEqual(short A, short B)
  {
    if (B != XAdES_E_X_L)
    {
      B = xAdESFormToExtendedForm(B);
      if (B == XAdES_E_X_L) {
        B = XAdES_E_X_Long;
      }
    }
    return xAdESFormToExtendedForm(A) >= B;
  }
  
  /**
   * Unrecognised namespaces get the unversioned prefix "xades" instead of an error.
   */
  static final String getXAdESVersionedPrefix(String aNamespace)
  {
    if (system.fpc_unicodestr_compare_equal(aNamespace, "http://uri.etsi.org/01903/v1.1.1#") == 0) {
      return "xades_v111";
    }
    if (system.fpc_unicodestr_compare_equal(aNamespace, "http://uri.etsi.org/01903/v1.2.2#") == 0) {
      return "xades_v122";
    }
    if (system.fpc_unicodestr_compare_equal(aNamespace, "http://uri.etsi.org/01903/v1.3.2#") == 0) {
      return "xades_v132";
    }
    if (system.fpc_unicodestr_compare_equal(aNamespace, "http://uri.etsi.org/01903/v1.4.1#") == 0) {
      return "xades_v141";
    }
    return "xades";
  }
  
  /**
   * Each branch adds the timestamp to the list only after loadFromXML succeeds; if loading throws,
   * the half-built object is released and the exception rethrown, so the list never holds a partly
   * loaded entry.
   */
  static final void loadTimestamp(TElXMLCustomTimestampList aList, TElXMLDOMElement aParent, short aXAdESVersion, String aType)
  {
    if (aXAdESVersion == XAdES_v1_1_1)
    {
      TElXMLTimestamp tempTimestamp = new TElXMLTimestamp(aXAdESVersion, aType);
      try
      {
        tempTimestamp.loadFromXML(aParent);
        aList.add(tempTimestamp);
      }
      catch (Throwable E)
      {
        Object[] tempObjects = { tempTimestamp };
        SBUtils.freeAndNil(tempObjects);
        throw E;
      }
      return;
    }
    // Version 1.2.2 has its own timestamp class, distinct from the 1.1.1 one above.
    if (aXAdESVersion == XAdES_v1_2_2)
    {
      TElXMLTimestamp_v1_2_2 tempTimestamp = new TElXMLTimestamp_v1_2_2(aXAdESVersion, aType);
      try
      {
        tempTimestamp.loadFromXML(aParent);
        aList.add(tempTimestamp);
      }
      catch (Throwable E)
      {
        Object[] tempObjects = { tempTimestamp };
        SBUtils.freeAndNil(tempObjects);
        throw E;
      }
      return;
    }
    // Versions 1.3.2 and 1.4.1 share one generic class and differ only by the boolean passed to
    // its constructor.
    if ((aXAdESVersion == XAdES_v1_3_2) || (aXAdESVersion == XAdES_v1_4_1))
    {
      TElXMLGenericTimestamp tempTimestamp;
      // v1.4.1 archive and V2 timestamps are loaded in their extended form
      if (((system.fpc_unicodestr_compare_equal(aType, "ArchiveTimeStamp") != 0) && 
        (system.fpc_unicodestr_compare_equal(aType, "SigAndRefsTimeStampV2") != 0) && 
        (system.fpc_unicodestr_compare_equal(aType, "RefsOnlyTimeStampV2") != 0)) || 
        (system.fpc_unicodestr_compare_equal(aParent.getNamespaceURI(), "http://uri.etsi.org/01903/v1.4.1#") != 0)) {
        tempTimestamp = new TElXMLGenericTimestamp(aXAdESVersion, aType, false);
      } else {
        tempTimestamp = new TElXMLGenericTimestamp(aXAdESVersion, aType, true);
      }
      try
      {
        tempTimestamp.loadFromXML(aParent);
        aList.add(tempTimestamp);
      }
      catch (Throwable E)
      {
        Object[] tempObjects = { tempTimestamp };
        SBUtils.freeAndNil(tempObjects);
        throw E;
      }
      return;
    }
    // Reached only for version codes outside 1 to 4.
    throw new EElXMLAdESError(726274, "XAdES version not supported.");
  }
  
  /**
   * Returns a hash algorithm code obtained from the imprint's AlgorithmIdentifier OID and writes
   * the digest bytes into aDigest[0]; it returns 0 and leaves aDigest untouched whenever the DER
   * does not match the expected layout.
   */
  static final int parseTimestampMessageImprint(TElClientTSPInfo aInfo, byte[][] aDigest)
  {
    byte[] tempDER = new byte[0];
    int tempResult = 0;
    byte[] tempOID = new byte[0];
    byte[] tempParameters = new byte[0];
    TElASN1ConstrainedTag tempTag = TElASN1ConstrainedTag.createInstance();
    try
    {
      tempDER = aInfo.getMessageImprint();
      TElASN1ConstrainedTag tempSequence;
      // Requires the buffer to decode as exactly one top-level constructed SEQUENCE (tag 48).
      if ((tempTag.loadFromBuffer(tempDER) && 
        (tempTag.getCount() == 1)) && 
        (tempTag.getField(0).checkType((byte)48, true))) {
        tempSequence = (TElASN1ConstrainedTag)tempTag.getField(0);
      } else {
        return 0;
      }
      // Inside it, exactly two fields are expected: an AlgorithmIdentifier SEQUENCE and a
      // primitive OCTET STRING (tag 4) holding the digest.
      if ((tempSequence.getCount() == 2) && 
        (tempSequence.getField(0).checkType((byte)48, true)) && 
        (tempSequence.getField(1).checkType((byte)4, false))) {
        TElASN1CustomTag tempAlgorithm = tempSequence.getField(0);
        // Single-element arrays act as out-parameters so processAlgorithmIdentifier can return the
        // OID and parameters.
        byte[][] tempOIDRef = new byte[][] { tempOID };
        byte[][] tempParametersRef = new byte[][] { tempParameters };
        tempResult = SBPKCS7Utils.processAlgorithmIdentifier(tempAlgorithm, tempOIDRef, tempParametersRef, false);
        tempOID = tempOIDRef[0];
        tempParameters = tempParametersRef[0];
      } else {
        return 0;
      }
      // processAlgorithmIdentifier reports success with 0; only then is the OID turned into an
      // algorithm code and the digest copied out.
      if (tempResult == 0)
      {
        tempResult = SBConstants.getHashAlgorithmByOID(tempOID);
        aDigest[0] = ((TElASN1SimpleTag)tempSequence.getField(1)).getContent();
      }
      else
      {
        return 0;
      }
    }
    finally
    {
      // Runs on the early returns as well, so the ASN.1 tree and the temporary buffers are always
      // released.
      Object[] tempObjects = { tempTag };
      SBUtils.freeAndNil(tempObjects);
      SBUtils.releaseArray(new byte[][] { tempDER });
      SBUtils.releaseArray(new byte[][] { tempOID });
      SBUtils.releaseArray(new byte[][] { tempParameters });
    }
    return tempResult;
  }
  
  /**
   * Tries aData first as a bare timestamp token and, if that parse fails, as a full TSP reply from
   * which the token is extracted and parsed again.
   */
  static final TElClientTSPInfo parseTimestampInfo(byte[] aData)
  {
    TElClientTSPInfo tempInfo = new TElClientTSPInfo();
    int tempResult;
    // data that is not a bare timestamp token is handled as a full TSP reply
    if ((tempResult = tempInfo.parseCMS(aData)) != 0)
    {
      byte[] tempReplyData = SBUtils.emptyArray();
      // A file-based TSP client is used here only for its reply decoder; it is released right
      // after decoding, before the second parse.
      TElFileTSPClientExt tempClient = new TElFileTSPClientExt(null);
      // Starts as 2 so that, if processReplyExt throws and the exception is swallowed, the status
      // check below rejects the reply.
      int tempStatus = 2;
      try
      {
        int[] tempStatusRef = new int[1];
        int[] tempFailureInfoRef = new int[1];
        byte[][] stmp1 = new byte[1][]; system.fpc_initialize_array_dynarr(stmp1, 0);
        String[] stmp2 = new String[1]; system.fpc_initialize_array_unicodestring(stmp2, 0);
        int tempReplyResult = tempClient.processReplyExt(aData, tempStatusRef, tempFailureInfoRef, stmp1, stmp2);
        tempStatus = tempStatusRef[0];
        tempReplyData = stmp1[0];
        tempResult = tempReplyResult;
      }
      catch (Exception E)
      {
        // The exception is rethrown only when defaultExceptionHandler returns true; otherwise the
        // original non-zero parse result stays in tempResult.
        if (SBBaseClasses.defaultExceptionHandler(E, "")) {
          throw E;
        }
      }
      Object[] tempObjects = { tempClient };
      SBUtils.freeAndNil(tempObjects);
      // Only statuses 0 and 1 (granted, and granted with modifications, in RFC 3161 terms) are
      // accepted, and only then is the token extracted from the reply parsed into the info.
      if ((tempResult == 0) && ((tempStatus == 0) || (tempStatus == 1))) {
        tempResult = tempInfo.parseCMS(tempReplyData);
      }
      SBUtils.releaseArray(new byte[][] { tempReplyData });
      // On any failure the info object goes through freeAndNil, and the returned reference is read
      // back from its holder array, so callers must check the result before using it.
      if (tempResult != 0)
      {
        Object[] tempInfoRef = { tempInfo };
        SBUtils.freeAndNil(tempInfoRef);
        tempInfo = (TElClientTSPInfo)tempInfoRef[0];
      }
    }
    return tempInfo;
  }
  
  /**
   * Returns a new map that the caller owns; clearOIDs runs first so the map holds only the entries
   * added here. Country and state are each registered under two names, C/COUNTRY and ST/STATE.
   */
  static final TElXMLDescriptorMap createProductionPlaceRDNMapper()
  {
    TElXMLDescriptorMap tempMap = new TElXMLDescriptorMap();
    tempMap.clearOIDs();
    tempMap.setReverseOrder(false);
    tempMap.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY), "C");
    tempMap.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY), "COUNTRY");
    tempMap.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_POSTAL_CODE), "POSTALCODE");
    tempMap.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "ST");
    tempMap.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE), "STATE");
    // The city entry depends on SB_INTERNAL_OID_CITY_NAME having been filled by
    // internalInitialize.
    tempMap.add(TByteArrayConst.assign(SB_INTERNAL_OID_CITY_NAME), "CITY");
    tempMap.add(TByteArrayConst.assign(SBConstants.SB_CERT_OID_STREET_ADDRESS), "STREET");
    return tempMap;
  }
  
  static final void internalInitialize()
  {
    // Builds a byte constant from the same literal as SB_INTERNAL_OID_CITY_NAME_STR and
    // deep-copies it into the static field.
    TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("(\u00fcY\r\u0083]", (short)0))).fpcDeepCopy(SB_INTERNAL_OID_CITY_NAME);
  }
  
  static final void internalFinalize()
  {
    // Clears the constant by deep-copying a null array into it.
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_INTERNAL_OID_CITY_NAME);
  }
  
  private static final void SBXMLADES_$$_finalize_implicit()
  {
  }
  
  /**
   * The flag matters only for version code 4, choosing between the v1.4.1 and v1.3.2 namespaces.
   * Code 1, codes above 4 and codes below 1 all give v1.1.1.
   */
  public static final String getXAdESNamespaceURI(short aXAdESVersion, boolean aBCC150)
  {
    if (aXAdESVersion >= 1) {
      switch (aXAdESVersion - 1)
      {
      case 1: 
        return "http://uri.etsi.org/01903/v1.2.2#";
      case 2: 
        return "http://uri.etsi.org/01903/v1.3.2#";
      case 3: 
        if (aBCC150) {
          return "http://uri.etsi.org/01903/v1.4.1#";
        }
        return "http://uri.etsi.org/01903/v1.3.2#";
      default: 
        return "http://uri.etsi.org/01903/v1.1.1#";
      }
    }
    return "http://uri.etsi.org/01903/v1.1.1#";
  }
  
  /**
   * Versions 1.3.2 and 1.4.1 share one unversioned SignedProperties type URI; every other code
   * gets a versioned one, with anything unknown treated as 1.1.1.
   */
  public static final String getXAdESReferenceType(short aXAdESVersion)
  {
    if (aXAdESVersion >= 1) {
      switch (aXAdESVersion - 1)
      {
      case 1: 
        return "http://uri.etsi.org/01903/v1.2.2#SignedProperties";
      case 2: 
      case 3: 
        return "http://uri.etsi.org/01903#SignedProperties";
      default: 
        return "http://uri.etsi.org/01903/v1.1.1#SignedProperties";
      }
    }
    return "http://uri.etsi.org/01903/v1.1.1#SignedProperties";
  }
  
  public static final boolean isExtendedXAdESForm(short aXAdESForm)
  {
    // True only for codes 9 to 16; e.g. 8 fails the first test and 17 gives 17 - 9 = 8, which
    // fails the second.
    return (aXAdESForm >= XAdES_E_BES) && (aXAdESForm - XAdES_E_BES <= 7);
  }
  
  /**
   * Standard codes 1 to 8 map to their extended counterparts, with XAdES (1) and EPES (3) both
   * mapping to E-EPES; extended and unknown codes pass through unchanged.
   */
  public static final short xAdESFormToExtendedForm(short aXAdESForm)
  {
    short localResult = aXAdESForm;
    switch (aXAdESForm)
    {
    case 1: 
    case 3: 
      localResult = XAdES_E_EPES;
      break;
    case 2: 
      localResult = XAdES_E_BES;
      break;
    case 4: 
      localResult = XAdES_E_T;
      break;
    case 5: 
      localResult = XAdES_E_C;
      break;
    case 6: 
      localResult = XAdES_E_X;
      break;
    case 7: 
      localResult = XAdES_E_X_L;
      break;
    case 8: 
      localResult = XAdES_E_A;
    }
    return localResult;
  }
  
  /**
   * Reverses xAdESFormToExtendedForm, with E-X-Long (14) and E-X-L (15) both mapping to X-L; a
   * round trip therefore turns 14 into 7 and back into 15. Standard and unknown codes pass
   * through.
   */
  public static final short xAdESFormToStandardForm(short aXAdESForm)
  {
    short localResult = aXAdESForm;
    switch (aXAdESForm)
    {
    case 9: 
      localResult = XAdES_BES;
      break;
    case 10: 
      localResult = XAdES_EPES;
      break;
    case 11: 
      localResult = XAdES_T;
      break;
    case 12: 
      localResult = XAdES_C;
      break;
    case 13: 
      localResult = XAdES_X;
      break;
    case 14: 
    case 15: 
      localResult = XAdES_X_L;
      break;
    case 16: 
      localResult = XAdES_A;
    }
    return localResult;
  }
  
  /**
   * Any code outside 1 to 16 yields "Unknown".
   */
  public static final String xAdESFormToString(short aForm)
  {
    String localResult = "Unknown";
    switch (aForm)
    {
    case 2: 
      localResult = "XAdES-BES";
      break;
    case 9: 
      localResult = "XAdES-E-BES";
      break;
    case 3: 
      localResult = "XAdES-EPES";
      break;
    case 10: 
      localResult = "XAdES-E-EPES";
      break;
    case 4: 
      localResult = "XAdES-T";
      break;
    case 11: 
      localResult = "XAdES-E-T";
      break;
    case 5: 
      localResult = "XAdES-C";
      break;
    case 12: 
      localResult = "XAdES-E-C";
      break;
    case 6: 
      localResult = "XAdES-X";
      break;
    case 13: 
      localResult = "XAdES-E-X";
      break;
    case 7: 
      localResult = "XAdES-X-L";
      break;
    case 15: 
      localResult = "XAdES-E-X-L";
      break;
    case 14: 
      localResult = "XAdES-E-X-Long";
      break;
    case 1: 
      localResult = "XAdES";
      break;
    case 8: 
      localResult = "XAdES-A";
      break;
    case 16: 
      localResult = "XAdES-E-A";
    }
    return localResult;
  }
  
  /**
   * Returns the dotted version number for codes 1 to 4 and "Unknown" otherwise.
   */
  public static final String xAdESVersionToString(short aVersion)
  {
    String localResult = "Unknown";
    switch (aVersion)
    {
    case 1: 
      localResult = "1.1.1";
      break;
    case 2: 
      localResult = "1.2.2";
      break;
    case 3: 
      localResult = "1.3.2";
      break;
    case 4: 
      localResult = "1.4.1";
    }
    return localResult;
  }
}
