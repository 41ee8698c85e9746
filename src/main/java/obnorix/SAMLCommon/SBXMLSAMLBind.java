/*
 * Gathers constants and helpers for SAML HTTP bindings: binding URNs, bit flags for binding kinds,
 * error messages, an auto-posting HTML form template, and byte patterns for finding form tags and
 * SAML parameters in raw data. The static initializer creates the eight pattern holders and then
 * fills them through internalInitialize, and internalFinalize empties them again. The helpers
 * split a query string into separate entries, Base64-encode one stream into another in chunks,
 * decode a parameter value, and scan for a zero byte.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBase64Context;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBEOLMarker;
import obnorix.XML.SBXMLUtils;

public final class SBXMLSAMLBind {
	/**
	 * These are single-bit masks for a GZIP header flag byte, and RESERVED is -32, the signed-byte
	 * form of 0xE0, which covers the top three bits.
	 */
	static final byte HEAD_CRC = 2;
	static final byte EXTRA_FIELD = 4;
	static final byte ORIG_NAME = 8;
	static final byte COMMENT = 16;
	static final byte RESERVED = -32;
	
	static final String SAssignSignerHandler = "You should assign OnRedirectBinderSign event handler";
	static final String SRelayStateLenExceeded = "Relay state must not exceed 80 bytes";
	/**
	 * The leading =" and the trailing quote make this pattern match an HTML attribute value such
	 * as name="SAMLRequest", unlike the query-style forms ending in '=' further down.
	 */
	static final String SB_SAML_REQ_STR = "=\"SAMLRequest\"";
	static final String SB_SAML_RESP_STR = "=\"SAMLResponse\"";
	static final String SUnknownSignAlg = "Unknown signing algorithm";
	static final String SNoKeyMaterial = "No key material set for signing procedure";
	static final String SWrongRedirectSignature = "Wrong redirect signature";
	static final String SArtifactPartLenExceeded = "Artifact part must be 20 bytes long";
	static final String SOnParseFormHandlerMissing = "OnParseForm event handler missing";
	static final String SWrongForm = "Wrong HTML form format";
	static final String SWrongRedirectFormat = "Wrong redirect data format";
	static final String SWrongArtifactFormat = "Wrong artifact format";
	static final String SB_SAML_RESP_P_STR = "SAMLResponse=";
	static final String SB_SAML_REQ_P_STR = "SAMLRequest=";
	
	public static final String SCannotInflateCompressedData = "Cannot inflate compressed data.";
	public static final String SCannotParseGZHeader = "Invalid GZIP header.";
	
	/**
	 * On load the page submits the form with id sbb by applying the form submit method to it, and
	 * a Continue button remains for manual posting. %URL%, %RelayState%, %SAMLType% and %SAML% are
	 * literal markers in the text, and %SAMLType% names the hidden field that carries %SAML%.
	 */
	static final String SFormTemplate = "<html><head></head><body onload=\"document.createElement('form').submit.call(document.getElementById('sbb'))\"><form id=\"sbb\" name=\"sbb\" action=\"%URL%\" method=\"post\"><input type=\"hidden\" name=\"RelayState\" value=\"%RelayState%\"/><input type=\"hidden\" name=\"%SAMLType%\" value=\"%SAML%\"/><input type=\"submit\" value=\"Continue\"/></form></body></html>";
	/**
	 * Only the all-lowercase and all-uppercase spellings are given, so a tag written as <Form has
	 * no matching pattern.
	 */
	static final String SB_FORM_START_L_STR = "<form ";
	static final String SB_FORM_START_H_STR = "<FORM ";
	static final String SB_FORM_END_L_STR = "</form>";
	static final String SB_FORM_END_H_STR = "</FORM>";
	
	public static final String samlBindingPAOS = "urn:oasis:names:tc:SAML:2.0:bindings:PAOS";
	public static final String samlBindingPAOS11 = "urn:oasis:names:tc:SAML:1.1:bindings:PAOS";
	public static final String samlBindingRedirect11 = "urn:oasis:names:tc:SAML:1.1:bindings:HTTP-Redirect";
	public static final String samlBindingPOST = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
	public static final String samlBindingPOST11 = "urn:oasis:names:tc:SAML:1.1:bindings:HTTP-POST";
	public static final String samlBindingHTTPArtifact = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact";
	public static final String samlBindingSOAP = "urn:oasis:names:tc:SAML:2.0:bindings:SOAP";
	public static final String samlBindingSOAP11 = "urn:oasis:names:tc:SAML:1.1:bindings:SOAP";
	public static final String samlBindingRedirect = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect";
	
	/**
	 * Each value is a distinct power of two, so binding kinds combine with OR: sbtPOST |
	 * sbtArtifact is 48, and 48 & sbtPOST gives 16, which is non-zero. sbtNone is 1 rather than 0,
	 * so it is a flag of its own.
	 */
	public static final short sbtNone = 1,
							sbtSOAP = 2,
							sbtPAOS = 4,
							sbtRedirect = 8,
							sbtPOST = 16,
							sbtArtifact = 32;
	
	public static final String samlRedirectBindingEncodingDeflate = "urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE";
	
	/**
	 * These are the byte forms of the tag and parameter strings above, and the static block
	 * creates the objects before internalInitialize copies content into them.
	 */
	static TByteArrayConst SB_FORM_START_L;
	static TByteArrayConst SB_FORM_START_H;
	static TByteArrayConst SB_FORM_END_L;
	static TByteArrayConst SB_FORM_END_H;
	static TByteArrayConst SB_SAML_RESP;
	static TByteArrayConst SB_SAML_REQ;
	static TByteArrayConst SB_SAML_RESP_P;
	static TByteArrayConst SB_SAML_REQ_P;
	
	static{
		SB_FORM_START_L = new TByteArrayConst();
		SB_FORM_START_H = new TByteArrayConst();
		SB_FORM_END_L = new TByteArrayConst();
		SB_FORM_END_H = new TByteArrayConst();
		SB_SAML_RESP = new TByteArrayConst();
		SB_SAML_REQ = new TByteArrayConst();
		SB_SAML_RESP_P = new TByteArrayConst();
		SB_SAML_REQ_P = new TByteArrayConst();
		// This call must follow the eight constructions, because internalInitialize copies into
		// the existing objects instead of assigning new ones.
		internalInitialize();
	}
	
    /**
     * Appends one entry to parameters for each '&'-separated piece of source, keeping any entries
     * already there and doing no URL decoding, so "a=1&b=2" adds "a=1" and then "b=2".
     */
    public static void parseHTTPParameters(String source, TElStringList parameters) {
    	TElDumper dumper = SBDumper.Dumper;
    	// Logging runs only when a dumper is set and its level ordinal is non-zero, and a null
    	// source is logged as empty text.
    	if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
  	   dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLBind", 
				    "", "ParseHTTPParameters", ("S: "  + (source == null ? "" : source)));
        // strip a leading '?' of a query string
        if ((source == null ? 0 : source.length()) > 0 && source.charAt(0) == '?')
			source = SBStrUtils.stringSubstring(source, 2);
		TElStringTokenizer tok = new TElStringTokenizer();
		try {
			tok.setDelimiters("&");
			tok.setSourceString(source);
			String next = "";
			while (true) {
				// getNext reports the token through this one-element array, which acts as an out
				// parameter, and returns false once nothing is left, which ends the loop.
				String[] holder = new String[]{next};
				boolean found = tok.getNext(holder);
				next = holder[0];
				if (!found)
					break;
				parameters.add(next);
			}
		}
		finally {
		// This runs in finally so that the tokenizer is released even when parameters.add throws.
		SBUtils.freeAndNil(new Object[]{tok});
		
		}
    } 
    
    /**
     * Reads inp in chunks of up to 102400 bytes, Base64-encodes each chunk through one shared
     * context and writes the text to outp, then flushes the bytes the context still holds. Reading
     * stops when read returns 0.
     */
    static void base64EncodeStream(TElStream inp, TElStream outp) {
    	final int buf_size = 100*1024;
    			
    	byte[] buffer = {};
    	byte[] encodedBuffer = {};
    	
    	TSBBase64Context b64ctx = new TSBBase64Context();
    
    	
    	// The context is set up once before the loop because the same context must see every chunk
    	// in order and is finalised after the loop.
    	SBEncoding.b64InitializeEncoding(b64ctx, 0, TSBEOLMarker.emNone, false);
    	buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[buf_size], false, true);
    	int readed = -1;
    	while (readed != 0) {
    		readed = inp.read(buffer, 0, buffer == null ? 0 : buffer.length);
    		if (readed > 0) {
    			int[] outSize = new int[1];
    			// calculating buffer size for encoded data
    			outSize[0] = SBEncoding.b64EstimateEncodedSize(b64ctx, readed);
    			encodedBuffer = (byte[])system.fpc_setlength_dynarr_generic(encodedBuffer, 
    					new byte[outSize[0]], false, true);
    			byte[][] encodedHolder = new byte[][]{encodedBuffer};
    			SBEncoding.b64Encode(b64ctx, buffer, 0, readed, encodedHolder, 0, outSize);
    			encodedBuffer = encodedHolder[0];
    			outp.write(encodedBuffer, 0, outSize[0]);
    			byte[][] releaseHolder = new byte[][]{encodedBuffer};
    			// The encoded buffer is released after each write and sized again on the next pass
    			// from that chunk's own estimate.
    			SBUtils.releaseArray(releaseHolder);
    			encodedBuffer = releaseHolder[0];
    		}
    	}
    	int[] outSize = new int[1];
		// querying buffer size for the final block
		byte[][] sizeHolder = new byte[][]{new byte[0]};
		int[] finalSize = {0};
		// The first call passes an empty buffer only to learn how many bytes the final block
		// needs, and the second call below writes those bytes into a buffer of that size.
		SBEncoding.b64FinalizeEncoding(b64ctx, sizeHolder, 0, finalSize);
		outSize[0] = finalSize[0];
		encodedBuffer = (byte[])system.fpc_setlength_dynarr_generic(sizeHolder[0], 
				new byte[outSize[0]], false, true);
		byte[][] finalHolder = new byte[][]{encodedBuffer};
		SBEncoding.b64FinalizeEncoding(b64ctx, finalHolder, 0, outSize);
		encodedBuffer = finalHolder[0];
		// Nothing is written when the final block is empty.
		if (outSize[0] > 0) 
			outp.write(encodedBuffer, 0, outSize[0]);
		SBUtils.releaseArray(new byte[][]{encodedBuffer});
    	
    }
    
    
    /**
     * URL-decodes param, and if that changes nothing, treats the value as XML text and decodes its
     * entities instead. So "a%3Db" becomes "a=b", while "a&amp;b" passes URL decoding unchanged
     * and becomes "a&b". A value that needs both decodings only gets the URL one.
     */
    static String decodeParam(String param) {
    	String s = SBEncoding.urlDecode(param, false);
    	if (SBStrUtils.stringEquals(param, s))
    		return (SBXMLUtils.decodeXMLEntities(param));
    	else
    		return s;
    }
    
    /**
     * Returns the index of the first zero byte at or after offset, or data.length when none
     * follows, so with {65, 0, 66} offset 0 gives 1 and offset 2 gives 3. A null array, or an
     * offset at or past the end, returns offset unchanged.
     */
    static int findZero(byte[] data, int offset) {
    	while ((data == null?0:data.length) > offset && (data[offset]&0xff) != 0)
    		offset += 1;
    	return offset;
    }
    /**
     * Fills each pattern from its ASCII text by deep-copying into the object created in the static
     * block, writing into that object rather than replacing it.
     */
    static void internalInitialize() {
    	TByteArrayConst.assign(
    			SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("<form ", (short)0))).fpcDeepCopy(SB_FORM_START_L);
    	TByteArrayConst.assign(
    			SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("<FORM ", (short)0))).fpcDeepCopy(SB_FORM_START_H);
    	TByteArrayConst.assign(
    			SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("</form>", (short)0))).fpcDeepCopy(SB_FORM_END_L);
    	TByteArrayConst.assign(
    			SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("</FORM>", (short)0))).fpcDeepCopy(SB_FORM_END_H);
    	TByteArrayConst.assign(
    			SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_SAML_RESP_STR, (short)0))).fpcDeepCopy(SB_SAML_RESP);
    	TByteArrayConst.assign(
    			SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_SAML_REQ_STR, (short)0))).fpcDeepCopy(SB_SAML_REQ);
    	TByteArrayConst.assign(
    			SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_SAML_RESP_P_STR, (short)0))).fpcDeepCopy(SB_SAML_RESP_P);
    	TByteArrayConst.assign(
    			SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes(SB_SAML_REQ_P_STR, (short)0))).fpcDeepCopy(SB_SAML_REQ_P);
}
    /**
     * Empties every pattern by copying a null array into it, while the field objects themselves
     * stay in place until internalInitialize fills them again.
     */
    static void internalFinalize() {
    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_FORM_START_L);
    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_FORM_START_H);
    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_FORM_END_L);
    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_FORM_END_H);
    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_SAML_RESP);
    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_SAML_REQ);
    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_SAML_RESP_P);
    	TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_SAML_REQ_P);
    }
}
