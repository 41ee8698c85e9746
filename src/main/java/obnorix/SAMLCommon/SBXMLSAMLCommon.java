/*
 * Holds the shared message strings, the SAML profile codes and the session-state codes, plus three
 * static helpers. xmlDocToStr turns a document into text, calculateSourceID hashes a location
 * string, and setCertificate replaces the certificate held in a one-element array slot.
 */
package obnorix.SAMLCommon;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;

public final class SBXMLSAMLCommon {
	public static final String SWrongEntityID = "Wrong entityID attribute: ";

	public static final String SMetadataExpired = "Matadata expired";

	static final String SCredentialsURLNotSet = "TargetURL parameter of OnSAMLCredentialsChallenge event handler should be set to IDP URL that accepts login credentials";



	static final String SOnSAMLCredentialsChallengeRequired = "OnSAMLCredentialsChallenge event handler is required";


	static final String SUnsupportedFunction = "Unsupported";
	// SAML profile
	public static final byte scpWebSSO = (byte)1;
	public static final byte scpECP = (byte)2;

	// SAML session state
	public static final byte scsStart = (byte)1;
	public static final byte scsSAMLRequestRecv = (byte)2;
	public static final byte scsSAMLRequestSent = (byte)3;
	public static final byte scsIdentRecv = (byte)4;
	public static final byte scsIdentSent = (byte)5;
	public static final byte scsResponseRecv = (byte)6;
	public static final byte scsResponseSent = (byte)7;

	public static final String SWrongKeyDescriptor = "Metadata: wrong KeyDescriptor element";
	public static final String SFailedToDownloadMetadata = "Failed to download metadata: ";
	public static final String SMetadataIncomplete = "Metadata is incomplete";
	public static final String SMetadataMultipleDescriptorsAvailable = "Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.";
	public static final String SFeatureNotAvailable = "The feature is not available on this platform";

	public static final String SDecryptionError = "Failed to decrypt encrypted XML element";

	static final String SCommonServerName = "ObnoRix SAML Server";

/**
 * Returns only the root element's outer XML, so nodes outside the root element are left out; the
 * document must have a root element.
 */
public static final String xmlDocToStr(TElXMLDOMDocument doc) {
    String Result = "";
    
    Result = doc.getDocumentElement().getOuterXML();
    return Result;
}

/**
 * Encodes loc as UTF-8 and hashes the whole byte array with the hash algorithm chosen by the
 * numeric identifier, then releases the temporary buffer; if the encoding is null, zero bytes are
 * hashed.
 */
public static final byte[] calculateSourceID(String loc) {
    byte[] Result = new byte[0];
    byte[] data = new byte[0];
    data = SBStrUtils.strToUTF8(loc);
    int len = data != null ? data.length : 0;
    Result = TElHashFunction.hash(TElHashFunction.class, 28929, data, 0, len);
    // The one-element array lets releaseArray clear the buffer as a by-reference argument, and
    // data is read back from it afterwards.
    byte[][] dataRef = new byte[][] { data };
    SBUtils.releaseArray(dataRef);
    data = dataRef[0];
    
    return Result;
}

/**
 * cert is a one-element holder that acts as an in/out reference. Any certificate already in the
 * slot is freed first. The slot then gets null, or a new certificate that value is cloned into, so
 * the slot never holds the caller's own object.
 */
public static final void setCertificate(TElX509Certificate[] cert, TElX509Certificate value) {
    if (cert[0] != null)
    	{
    		Object[] certRef = new Object[] { cert[0] };
    		SBUtils.freeAndNil(certRef);
    		cert[0] = (TElX509Certificate) certRef[0];
    	}

    if (value == null)
    		cert[0] = null;
    else
    	{
    		cert[0] = new TElX509Certificate();
    		value.clone(cert[0], true);
    	}
    
}


}
