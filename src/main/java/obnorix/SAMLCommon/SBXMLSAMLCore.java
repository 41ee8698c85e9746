/*
 * Provides core SAML helpers: namespace URIs, prefixes, name-ID formats and error strings; random
 * ID generation; date formatting controlled by the static TimeZoneOffset; and readers that drain a
 * TElStream in BUF_SZ chunks. Element creation goes through appendPrefix, which looks up the
 * namespace in the shared map returned by getSAMLNSMap. That map is built on first use, mapping
 * the saml, samlp, md and ds prefixes, even if initialize was never called. setSAMLNSMap replaces
 * the map for every later lookup. TimeZoneOffset is static state shared by dateTimeToString and
 * currentDateTime.
 */
package obnorix.SAMLCommon;

import java.util.Arrays;
import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TSBXMLDateTimeFormat;

public final class SBXMLSAMLCore {
//------------------------------------------------
	public static final String SEncryptionError = "Encryption error";

	public static final String SInvalidSignatureRefs = "Element signature references validation failed";

	public static final String SInvalidSignatureCert = "Element signature certificate validation failed";

	public static final String SInvalidSignature = "Element signature is invalid";

	public static final String SDeny = "Deny";

	public static final String SPermit = "Permit";

	public static final String SIndeterminate = "Indeterminate";

	public static final String SMissingElement = "Missing required element";

	public static final String SInvalidTypeCast = "Invalid type cast";

	public static final String SMissingAttribute = "Missing required attribute";

	public static final String SInvalidAttributeValue = "Invalid attribute value";

	public static final String SDecryptionError = "Decryption error %d";


	public static final String xmlSAMLAssertionNamespace = "urn:oasis:names:tc:SAML:2.0:assertion";

	public static final String xmlSAMLPrefix = "saml";

	public static final String xmlSAMLProtocolNamespace = "urn:oasis:names:tc:SAML:2.0:protocol";

	public static final String xmlSAMLProtocolPrefix = "samlp";

	public static final String xmlSAMLAssertionNamespace10 = "urn:oasis:names:tc:SAML:1.0:assertion";

	public static final String xmlSAMLProtocolNamespace10 = "urn:oasis:names:tc:SAML:1.0:protocol";

	public static final String xmlSAMLProtocolNamespace11 = "urn:oasis:names:tc:SAML:1.1:protocol";

	public static final String xmlSAMLMDPrefix = "md";

	public static final String xmlSAMLMetadataNamespace = "urn:oasis:names:tc:SAML:2.0:metadata";

	public static final String xmlSAMLMetadataNamespace11 = "urn:oasis:names:tc:SAML:1.1:metadata";

	public static final String xmlSAMLNameIDFormatPersistent = "urn:oasis:names:tc:SAML:2.0:nameid-format:persistent";

	public static final String xmlSAMLNameIDFormatTransient = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";

	public static final String xmlSAMLNameIDFormatEmailAddress = "urn:oasis:names:tc:SAML:2.0:nameid-format:email";

	public static final String xmlSAMLNameIDFormatEntity = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";

	public static final String xmlSAMLNameIDFormatKerberos = "urn:oasis:names:tc:SAML:2.0:nameid-format:kerberos";

	public static final String xmlSAMLNameIDFormatUnspecified = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";

	public static final String xmlSAMLNameIDFormatEmailAddress11 = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";

	public static final String xmlSAMLNameIDFormatX509SubjectName = "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName";

	public static final String xmlSAMLNameIDFormatWindowsDomainQualifiedName = "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName";

	public static final String xmlSAMLKeyInfoConfirmationDataType = "saml:KeyInfoConfirmationDataType";

	public static final String SAMLVersion = "2.0";

	/**
	 * Chunk size in bytes that each of the three stream readers asks for on every read.
	 */
	public static final int BUF_SZ = 102400;

	// timezone offset actions:
	public static final byte SB_SAML_TIMEZONE_LOCAL = -1;

	/**
	 * With the LOCAL value (-1), currentDateTime reads local time, and any other value reads UTC;
	 * dateTimeToString passes TimeZoneOffset to the formatter only when it is positive.
	 */
	public static final byte SB_SAML_TIMEZONE_UTC = 0;

	/**
	 * xmlStrToBool accepts STrue1 or "1" and SFalse1 or "0", while boolToXMLStr always writes the
	 * word form.
	 */
	public static final String STrue1 = "true";

	public static final byte STrue2 = (byte)49;

	public static final String SFalse1 = "false";

	public static final byte SFalse2 = (byte)48;


	/**
	 * Shared namespace map; internalInitialize builds it lazily, and setSAMLNSMap can replace it.
	 */
	public static TElXMLNamespaceMap G_SamlNSMap = null;

	/**
	 * Only records that initialize has run; getSAMLNSMap checks the map itself for null, not this
	 * flag.
	 */
	static boolean Inited = false;

	public static int TimeZoneOffset = SB_SAML_TIMEZONE_UTC;

//------------------------------------------------
public static final String generateID(int len) {
    String Result = "";
    
    Result = "Id-" + randomString(len);
    return Result;
}
public static final String generateID() {
    String Result = "";
    
    Result = "Id-" + randomString();
    return Result;
}
/**
 * Fills len bytes from SBRandom, converts them with binaryToString, then releases the buffer; len
 * 0 gives an empty buffer, and a negative len fails when the array is allocated.
 */
public static final String randomString(int len) {
    String Result = "";
    byte[] Buf = new byte[0];
    Buf = new byte[len];
    SBRandom.sbRndGenerate(Buf, len);
    Result = SBBufferUtils.binaryToString(Buf, 0, len);
    byte[][] BufRef = new byte[][] { Buf };
    SBUtils.releaseArray(BufRef);
    Buf = BufRef[0];
    
    return Result;
}
/**
 * Same as randomString(len) with a fixed length of 16 random bytes.
 */
public static final String randomString() {
    String Result = "";
    byte[] Buf = new byte[0];
    Buf = new byte[16];
    SBRandom.sbRndGenerate(Buf, 16);
    Result = SBBufferUtils.binaryToString(Buf, 0, 16);
    byte[][] BufRef = new byte[][] { Buf };
    SBUtils.releaseArray(BufRef);
    Buf = BufRef[0];
    
    return Result;
}
/**
 * A positive TimeZoneOffset is passed to the formatter as an explicit offset. Zero, the LOCAL
 * value -1 and other negative values use the formatter's overload without an offset. For example,
 * with the default 0 the two-argument call is made.
 */
public static final String dateTimeToString(Date D) {
    String Result = "";
    
    if (TimeZoneOffset > 0)
    	{
    		Result = SBXMLUtils.dateTimeToXMLString(D, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds, TimeZoneOffset);
    	}
    else
    	{
    		Result = SBXMLUtils.dateTimeToXMLString(D, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
    	}
    ;
    return Result;
}
/**
 * Chooses UTC or local "now" from TimeZoneOffset, so it matches the time zone dateTimeToString is
 * set up for.
 */
public static final Date currentDateTime() {
    Date Result = new Date();
    
    if (TimeZoneOffset != SB_SAML_TIMEZONE_LOCAL)
    	{
    		Result = SBDateUtils.dateTimeUtcNow();
    	}
    else
    	{
    		Result = SBDateUtils.dateTimeNow();
    	}
    ;
    
    return Result;
}
/**
 * Builds a qualified name from the shared map's prefix for NS. For example, the assertion
 * namespace with the default map gives "saml:Assertion", while a namespace with no prefix, or an
 * empty one, gives the bare elemName. The looked-up prefix string is released afterwards.
 */
static final String appendPrefix(String NS, String elemName) {
    String Result = "";
    String prefix = "";
    prefix = getSAMLNSMap().findPrefix(NS);
    if ((prefix == null ? 0 : prefix.length()) > 0)
    	{
    		Result = "" + prefix + ":" + elemName;
    	}
    else
    	{
    		Result = elemName;
    	}
    ;
    String[] prefixRef = new String[] { prefix };
    SBUtils.releaseString(prefixRef);
    prefix = prefixRef[0];
    return Result;
}
/**
 * The qualified name comes from appendPrefix, so element prefixes follow whatever map getSAMLNSMap
 * currently returns.
 */
public static final TElXMLDOMElement createElementNS(TElXMLDOMDocument doc, String NS, String elemName) {
    TElXMLDOMElement Result = null;
    
    Result = doc.createElementNS(NS, appendPrefix(NS, elemName));
    return Result;
}
/**
 * Reads into a BUF_SZ buffer again and again, appending each chunk through stringOfBytes. For
 * example, a 250000-byte stream is read as 102400, 102400 and 45200 bytes, then a read of 0 ends
 * the loop.
 */
public static final String streamToStr(TElStream Data) {
    String Result = "";
    byte[] Buf = new byte[0];
    Buf = new byte[BUF_SZ];
    for (;true;) {
    	int BytesRead = Data.read(Buf, 0, Buf != null ? Buf.length : 0);
    	if (BytesRead > 0)
    		Result = Result + SBUtils.stringOfBytes(Buf, 0, BytesRead);
    	// The loop ends only when read returns 0.
    	if (BytesRead != 0)
    		;
    	else
    		break;
    }
    
    byte[][] BufRef = new byte[][] { Buf };
    SBUtils.releaseArray(BufRef);
    Buf = BufRef[0];
    
    return Result;
}
/**
 * Reads like streamToStr but decodes each chunk as UTF-8 on its own before appending it.
 */
public static final String streamToStrUTF8(TElStream Data) {
    String Result = "";
    byte[] Buf = new byte[0];
    Buf = new byte[BUF_SZ];
    for (;true;) {
    	int BytesRead = Data.read(Buf, 0, Buf != null ? Buf.length : 0);
    	if (BytesRead > 0)
    	{
    		// When a read fills the whole buffer, every byte is valid and is decoded directly; a
    		// shorter read is first copied to a buffer of exactly BytesRead bytes, so stale bytes
    		// from the previous read are not decoded.
    		if ((Buf != null ? Buf.length : 0) <= BytesRead)
    			Result = Result + SBStrUtils.utf8ToStr(Buf);
    		else
    		{
    			byte[] TmpBuf = SBStrUtils.sbCopy(Buf, 0, BytesRead);
    			Result = Result + SBStrUtils.utf8ToStr(TmpBuf);
    			byte[][] TmpBufRef = new byte[][] { TmpBuf };
    			SBUtils.releaseArray(TmpBufRef);
    			TmpBuf = TmpBufRef[0];
    		}
    	}
    	if (BytesRead != 0)
    		;
    	else
    		break;
    }
    
    byte[][] BufRef = new byte[][] { Buf };
    SBUtils.releaseArray(BufRef);
    Buf = BufRef[0];
    
    return Result;
}
/**
 * Grows the result by exactly Sz for each read and copies the chunk in at the old end. For
 * example, reads of 102400 and then 500 bytes give an array of length 102900.
 */
public static final byte[] streamToArray(TElStream Data) {
    byte[] Result = new byte[0];
    byte[] Buf = new byte[0];
    Buf = new byte[BUF_SZ];
    for (;true;) {
    	int Sz = Data.read(Buf, 0, Buf != null ? Buf.length : 0);
    	if (Sz > 0)
    	{
    		int OldSz = Result != null ? Result.length : 0;
    		Result = Arrays.copyOf(Result, OldSz + Sz);
    		SBBufferUtils.sbMove(Buf, 0, Result, OldSz, Sz);
    	}
    	if (Sz != 0)
    		;
    	else
    		break;
    }
    
    byte[][] BufRef = new byte[][] { Buf };
    SBUtils.releaseArray(BufRef);
    Buf = BufRef[0];
    
    return Result;
}
public static final TElXMLDOMElement samlFindChildElement(TElXMLDOMElement elem, String elemName, String elemNS) {
    TElXMLDOMElement Result = null;
    
    // The empty string is passed as findChildElement's fourth argument.
    Result = SBXMLUtils.findChildElement(elem, elemName, elemNS, "");
    return Result;
}
/**
 * A null list is ignored. Each item is cast to TObject and freed through freeAndNil, then the list
 * is emptied, but the list object itself is kept. An item that is not a TObject makes the cast
 * throw.
 */
public static final void freeList(ArrayList lst) {
    if (lst == null)
    	return ;
    for (int i = 0, ub = lst.getCount() - 1; i <= ub; i++) {
    	Object[] itemRef = new Object[] { (TObject) lst.getItem(i) };
    	SBUtils.freeAndNil(itemRef);
    }
    
    lst.clear();
}
/**
 * Matches exactly against the four accepted strings; any other input, including null, raises
 * EElSAMLError with SInvalidAttributeValue.
 */
public static final boolean xmlStrToBool(String s) {
    boolean Result = false;
    if ((STrue1.equals(s)) || ("1".equals(s)))
    	Result = true;
    else if ((SFalse1.equals(s)) || ("0".equals(s)))
    	Result = false;
    else
    	throw new EElSAMLError(SInvalidAttributeValue);
    
    return Result;
}
/**
 * Checks for null both before and after taking the global lock, so concurrent first callers build
 * and register only one map.
 */
static final void internalInitialize() {
    if (G_SamlNSMap == null)
    	{
    		SBUtils.acquireGlobalLock();
    		try
    		{
    			if (G_SamlNSMap == null)
    			{
    				SBUtils.registerGlobalObject(G_SamlNSMap = new TElXMLNamespaceMap());
    				G_SamlNSMap.addNamespace(xmlSAMLPrefix, xmlSAMLAssertionNamespace);
    				G_SamlNSMap.addNamespace(xmlSAMLProtocolPrefix, xmlSAMLProtocolNamespace);
    				G_SamlNSMap.addNamespace(xmlSAMLMDPrefix, xmlSAMLMetadataNamespace);
    				G_SamlNSMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
    			}
    		}
    		finally
    		{
    			SBUtils.releaseGlobalLock();
    		}
    	}
    ;
}
/**
 * Builds the default map on the first call if none has been set, so callers need no prior
 * initialize.
 */
public static final TElXMLNamespaceMap getSAMLNSMap() {
    TElXMLNamespaceMap Result = null;
    if (G_SamlNSMap == null)
    	internalInitialize();
    Result = G_SamlNSMap;
    return Result;
}
/**
 * Calls internalInitialize at most once through this method; later calls return at once.
 */
public static final void initialize() {
    if (!Inited)
    	{
    		internalInitialize();
    		Inited = true;
    	}
    ;
}
public static final String boolToXMLStr(boolean b) {
    String Result = "";
    
    if (!b)
    	Result = SFalse1;
    else
    	Result = STrue1;
    return Result;
}
static final void internalFinalize() {
    
}

/**
 * Replaces the map for all later appendPrefix and createElementNS calls. Setting null makes the
 * next getSAMLNSMap build the default map again.
 */
public static final void setSAMLNSMap(TElXMLNamespaceMap map) {
	G_SamlNSMap = map;
}

}
