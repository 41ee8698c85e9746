/*
 * Reads and writes the base64 text and the ValueType and EncodingType attributes of a
 * BinarySecurityToken XML element, and converts that payload to and from X.509 certificates.
 * getTokenType classifies the element by comparing both attributes against fixed URIs. The extract
 * methods check that type, decode the base64 text, and parse it as one DER certificate, a PKCS#7
 * signed-data message, or an ASN.1 sequence of certificates, adding each result to a caller's
 * certificate storage. The set methods work the other way: they serialize, write the base64 text,
 * then set the two attributes so getTokenType reports the matching type. Every accessor needs
 * FXMLElement loaded and otherwise throws EElXMLWSSError.
 */
package obnorix.XMLSecurity;

import java.util.Arrays;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBPKCS7ContentType;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLWSSEBinarySecurityToken extends TElXMLWSSEBaseToken {
	/**
	 * Throws unless the token classifies as wttX509v3, then loads the decoded bytes into the
	 * caller's certificate object; empty data leaves that object untouched.
	 */
	protected final void extractCertificate(TElX509Certificate  mthCert) {
		if (getTokenType() !=  TSBXMLWSSETokenType.wttX509v3) {
			throw new EElXMLWSSError(729352,  "Invalid value type");
		}
		
		byte[]  bytes = obnorix.XML.SBXMLUtils.convertFromBase64String(getData());
		if ((bytes != null ? bytes.length : 0) > 0) {
			try {
				mthCert.loadFromBuffer(bytes, 0, bytes != null ? bytes.length : 0);
			}
			finally {
				// The release helper takes a one-element array so it can replace the reference,
				// and the local is read back from it; the finally block runs even if loading
				// throws.
				byte[][] bytesRef = new byte[][]{bytes};
				SBUtils.releaseArray(bytesRef);
				bytes = bytesRef[0];			}
		}
	}
	
	/**
	 * Requires wttPKCS7; empty decoded data returns before any message object is created, so
	 * nothing is added.
	 */
	protected final void extractCertificatesFromPKCS7(TElCustomCertStorage  mthCerts) {
		if (getTokenType() !=  TSBXMLWSSETokenType.wttPKCS7) {
			throw new EElXMLWSSError(729352,  "Invalid value type");
		}
		
		byte[]  bytes = obnorix.XML.SBXMLUtils.convertFromBase64String(getData());
		
		if ((bytes != null ? bytes.length : 0) == 0) {
			return;
		}
		
		TElPKCS7Message  message = new TElPKCS7Message();
		try {
			// A load result of 0 is treated as success; data that fails to parse, or parses as
			// anything but signed-data, is ignored without error and adds nothing.
			if ((message.loadFromBuffer(bytes) == 0) && (message.getContentType() ==  TSBPKCS7ContentType.ctSignedData)) {
				message.getSignedData().getCertificates().exportTo(mthCerts);
			}
		}
		finally {
			{
				Object[] messageRef = new Object[]{message};
				SBUtils.freeAndNil(messageRef);
				message = (TElPKCS7Message) messageRef[0];
			}
			byte[][] bytesRef = new byte[][]{bytes};
			SBUtils.releaseArray(bytesRef);
			bytes = bytesRef[0];		}
	}
	
	/**
	 * Requires wttX509PKIPathv1 and expects the decoded data to be one ASN.1 SEQUENCE whose
	 * elements are DER certificates.
	 */
	protected final void extractCertificatesFromPKIPath(TElCustomCertStorage  mthCerts) {
		if (getTokenType() !=  TSBXMLWSSETokenType.wttX509PKIPathv1) {
			throw new EElXMLWSSError(729352,  "Invalid value type");
		}
		
		byte[]  bytes = obnorix.XML.SBXMLUtils.convertFromBase64String(getData());
		
		if ((bytes != null ? bytes.length : 0) == 0) {
			return;
		}
		
		// One certificate object is reloaded for every element and passed to add with true each
		// time, then freed once in the finally block.
		TElX509Certificate  cert = new TElX509Certificate(null);
		TElASN1ConstrainedTag  rootTag = TElASN1ConstrainedTag.createInstance();
		try {
			// Data is used only if it parses, has exactly one top-level element, and that element
			// passes the type check for tag 0x30; otherwise nothing is added and no error is
			// raised.
			if ((rootTag.loadFromBufferSingle(bytes) != -1) && (rootTag.getCount() == 1) && (rootTag.getField(0).checkType((byte) (0x30), true))) {
				TElASN1ConstrainedTag  certsTag = (TElASN1ConstrainedTag)(rootTag.getField(0));
				for (int i = 0, stop = certsTag.getCount() - 1; i <= stop; i++) {
					try {
						// Resets the buffer so the first saveToBuffer call starts from an empty
						// array and only reports the length it needs.
						bytes = new byte[0];
						TElASN1CustomTag  tag = certsTag.getField(i);
						// first call only queries the required size
						byte[][] bytesRef = new byte[][]{bytes};
						int[] lenRef = {0};
						tag.saveToBuffer(bytesRef, lenRef);
						bytes = bytesRef[0];
						// The second pass writes into an array of exactly the length the first
						// pass reported.
						bytes = new byte[lenRef[0]];
						bytesRef = new byte[][]{bytes};
						tag.saveToBuffer(bytesRef, lenRef);
						bytes = bytesRef[0];
						cert.loadFromBuffer(bytes);
						mthCerts.add(cert, true);
					}
					catch (Exception e) {
						// A failure on one element goes to the default handler and is rethrown
						// only if that returns true; otherwise the loop goes on to the next
						// element, so a single bad certificate does not stop the others.
						if (SBBaseClasses.defaultExceptionHandler(e, "")) throw rethrowUnchecked(e);
					}
				}
			}
		}
		finally {
			{
				Object[] rootTagRef = new Object[]{rootTag};
				SBUtils.freeAndNil(rootTagRef);
				rootTag = (TElASN1ConstrainedTag) rootTagRef[0];
			}
			{
				Object[] certRef = new Object[]{cert};
				SBUtils.freeAndNil(certRef);
				cert = (TElX509Certificate) certRef[0];
			}
			byte[][] bytesRef = new byte[][]{bytes};
			SBUtils.releaseArray(bytesRef);
			bytes = bytesRef[0];		}
	}
	
	/**
	 * Dispatches on getTokenType; wttUnknown matches no branch, so nothing is added and no error
	 * is raised.
	 */
	public final void extractCertificates(TElCustomCertStorage  mthCerts) {
		TSBXMLWSSETokenType  tt = TSBXMLWSSETokenType.wttX509v3;
		
		tt = getTokenType();
		if (tt == TSBXMLWSSETokenType.wttX509v3) {
			// The single-certificate path uses a temporary certificate that is freed even if
			// extraction or add throws.
			TElX509Certificate  cert = new TElX509Certificate(null);
			try {
				extractCertificate(cert);
				mthCerts.add(cert, true);
			}
			finally {
				{
					Object[] certRef = new Object[]{cert};
					SBUtils.freeAndNil(certRef);
					cert = (TElX509Certificate) certRef[0];
				}
			}
		}
		else if (tt == TSBXMLWSSETokenType.wttPKCS7) {
			extractCertificatesFromPKCS7(mthCerts);
		}
		else if (tt == TSBXMLWSSETokenType.wttX509PKIPathv1) {
			extractCertificatesFromPKIPath(mthCerts);
		}
	}
	
	/**
	 * The element's text content is the base64 payload that the extract methods decode.
	 */
	public final String getData() {
		if (FXMLElement == null) {
			throw new EElXMLWSSError(729347,  "Element is not loaded");
		}
		return obnorix.XML.SBXMLUtils.getTextFromXMLElement(FXMLElement);
	}
	
	public final String getEncodingType() {
		if (FXMLElement == null) {
			throw new EElXMLWSSError(729348,  "BinarySecurityToken is not loaded");
		}
		return FXMLElement.getAttribStrings("EncodingType");
	}
	
	public final String getValueType() {
		if (FXMLElement == null) {
			throw new EElXMLWSSError(729348,  "BinarySecurityToken is not loaded");
		}
		return FXMLElement.getAttribStrings("ValueType");
	}
	
	/**
	 * Both attributes are read before any comparison, so a missing element throws here, before
	 * classification.
	 */
	public final TSBXMLWSSETokenType getTokenType() {
		TSBXMLWSSETokenType result = TSBXMLWSSETokenType.wttX509v3;
		
		String  strValueType = getValueType();
		String  strEncodingType = getEncodingType();
		try {
			// A nonzero compare result means the strings differ. wttX509v3 is chosen when
			// ValueType is either the X509v1 or the X509v3 URI and EncodingType is Base64Binary.
			// For example, ValueType ending in #PKCS7 with Base64Binary fails this test, passes
			// the next and yields wttPKCS7, while any ValueType with another EncodingType falls
			// through every test to wttUnknown.
			if (((system.fpc_unicodestr_compare_equal(strValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v1") != 0)) && ((system.fpc_unicodestr_compare_equal(strValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3") != 0)) || (system.fpc_unicodestr_compare_equal(strEncodingType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary") != 0)) {
				if (((system.fpc_unicodestr_compare_equal(strValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7") != 0)) || (system.fpc_unicodestr_compare_equal(strEncodingType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary") != 0)) {
					if (((system.fpc_unicodestr_compare_equal(strValueType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1") != 0)) || (system.fpc_unicodestr_compare_equal(strEncodingType, "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary") != 0)) {
						result =  TSBXMLWSSETokenType.wttUnknown;
					}
					else {
						result =  TSBXMLWSSETokenType.wttX509PKIPathv1;
					}
				}
				else {
					result =  TSBXMLWSSETokenType.wttPKCS7;
				}
			}
			else {
				result =  TSBXMLWSSETokenType.wttX509v3;
			}
		}
		finally {
			{
				// Both attribute strings are released in the finally block, after the result is
				// chosen.
				String[] strRef = new String[]{strValueType};
				SBUtils.releaseString(strRef);
				strValueType = strRef[0];
			}
			{
				String[] strRef = new String[]{strEncodingType};
				SBUtils.releaseString(strRef);
				strEncodingType = strRef[0];
			}
		}
		return result;
	}
	

	
	/**
	 * Copies getCertificateSize bytes of the certificate's binary form into a new array and stores
	 * them as base64 text. The data is written before the attributes, so on an unloaded element
	 * setData throws before either attribute is touched.
	 */
	public final void setCertificate(TElX509Certificate  mthCert) {
		byte[]  bytes = null;
		bytes = new byte[mthCert.getCertificateSize()];
		SBBufferUtils.sbMove(mthCert.getCertificateBinary(), 0, bytes, 0, mthCert.getCertificateSize());
		setData(obnorix.XML.SBXMLUtils.convertToBase64String(bytes));
		
		byte[][] bytesRef = new byte[][]{bytes};
		SBUtils.releaseArray(bytesRef);
		bytes = bytesRef[0];
		
		setValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3");
		setEncodingType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
	}
	
	/**
	 * Builds a PKCS#7 signed-data message holding every certificate from the storage, with the
	 * data OID as its inner content type, then stores it base64-encoded with the PKCS7 ValueType.
	 */
	public final void setCertificates(TElCustomCertStorage  mthCerts) {
		byte[]  bytes = new byte[0];
		TElPKCS7Message  message = new TElPKCS7Message();
		try {
			message.setContentType( TSBPKCS7ContentType.ctSignedData);
			mthCerts.exportTo(message.getSignedData().getCertificates());
			message.getSignedData().setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
			// first call only queries the required size
			byte[][] bytesRef = new byte[][]{bytes};
			int[] lenRef = {0};
			// Called first with an empty buffer to learn the encoded length, then again with an
			// array of that length.
			message.saveToBuffer(bytesRef, lenRef);
			bytes = bytesRef[0];
			bytes = new byte[lenRef[0]];
			bytesRef = new byte[][]{bytes};
			message.saveToBuffer(bytesRef, lenRef);
			bytes = bytesRef[0];
			// Trims the array to the length reported by the second pass before encoding it.
			bytes = Arrays.copyOf(bytes, lenRef[0]);
			setData(obnorix.XML.SBXMLUtils.convertToBase64String(bytes));
			
			setValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#PKCS7");
			setEncodingType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
		}
		finally {
			{
				Object[] messageRef = new Object[]{message};
				SBUtils.freeAndNil(messageRef);
				message = (TElPKCS7Message) messageRef[0];
			}
			byte[][] bytesRef = new byte[][]{bytes};
			SBUtils.releaseArray(bytesRef);
			bytes = bytesRef[0];		}
	}
	
	/**
	 * Each certificate becomes a child tag with header writing turned off, so its content, the
	 * complete DER certificate, is written as it is inside the 0x30 sequence. An empty storage
	 * produces a sequence with no children.
	 */
	protected final void setCertificatesToPKIPath(TElCustomCertStorage  mthCerts) {
		byte[]  bytes = new byte[0];
		TElASN1ConstrainedTag  rootTag = TElASN1ConstrainedTag.createInstance();
		try {
			rootTag.setTagId((byte) (0x30));
			TElASN1SimpleTag  tag = null;
			for (int i = 0, stop = mthCerts.getCount() - 1; i <= stop; i++) {
				tag = (TElASN1SimpleTag)(rootTag.getField(rootTag.addField(false)));
				tag.setWriteHeader(false);
				
				bytes = new byte[mthCerts.getCertificate(i).getCertificateSize()];
				SBBufferUtils.sbMove(mthCerts.getCertificate(i).getCertificateBinary(), 0, bytes, 0, bytes.length);
				// Each tag gets its own clone because the same buffer variable is replaced on the
				// next pass and released at the end.
				tag.setContent(SBBufferUtils.cloneArray(bytes));
			}
			
			// first call only queries the required size
			byte[][] bytesRef = new byte[][]{bytes};
			int[] lenRef = {0};
			rootTag.saveToBuffer(bytesRef, lenRef);
			bytes = bytesRef[0];
			bytes = new byte[lenRef[0]];
			bytesRef = new byte[][]{bytes};
			rootTag.saveToBuffer(bytesRef, lenRef);
			bytes = bytesRef[0];
			bytes = Arrays.copyOf(bytes, lenRef[0]);
			setData(obnorix.XML.SBXMLUtils.convertToBase64String(bytes));
			
			setValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509PKIPathv1");
			setEncodingType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
		}
		finally {
			{
				Object[] rootTagRef = new Object[]{rootTag};
				SBUtils.freeAndNil(rootTagRef);
				rootTag = (TElASN1ConstrainedTag) rootTagRef[0];
			}
			byte[][] bytesRef = new byte[][]{bytes};
			SBUtils.releaseArray(bytesRef);
			bytes = bytesRef[0];		}
	}

	public TElXMLWSSEBinarySecurityToken() {
		super("BinarySecurityToken");
	}

	public TElXMLWSSEBinarySecurityToken(String wsseNamespace) {
		super(wsseNamespace);
	}
	
	/**
	 * Any valueType other than wttPKCS7 or wttX509PKIPathv1, including wttUnknown, takes the
	 * single-certificate path. The other two wrap the certificate in a temporary memory storage
	 * that is freed afterwards.
	 */
	public final void setCertificate(TElX509Certificate  mthCert, TSBXMLWSSETokenType  valueType) {
		if (valueType != TSBXMLWSSETokenType.wttPKCS7 && valueType != TSBXMLWSSETokenType.wttX509PKIPathv1) {
			setCertificate(mthCert);
		}
		else {
			TElMemoryCertStorage  certs = new TElMemoryCertStorage(null);
			try {
				certs.add(mthCert, false);
				if (valueType == TSBXMLWSSETokenType.wttPKCS7) {
					setCertificates(certs);
				}
				else {
					setCertificatesToPKIPath(certs);
				}
			}
			finally {
				{
					Object[] certsRef = new Object[]{certs};
					SBUtils.freeAndNil(certsRef);
					certs = (TElMemoryCertStorage) certsRef[0];
				}
			}
		}
	}
	
	/**
	 * wttX509PKIPathv1 writes a sequence, and any other type except wttX509v3, including
	 * wttUnknown, writes PKCS#7. wttX509v3 writes only the first certificate, and an empty storage
	 * leaves the element as it was.
	 */
	public final void setCertificates(TElCustomCertStorage  mthCerts, TSBXMLWSSETokenType  valueType) {
		if (valueType == TSBXMLWSSETokenType.wttX509PKIPathv1) {
			setCertificatesToPKIPath(mthCerts);
		}
		else if (valueType != TSBXMLWSSETokenType.wttX509v3) {
			setCertificates(mthCerts);
		}
		else if (mthCerts.getCount() > 0) {
			setCertificate(mthCerts.getCertificate(0));
		}
	}
	
	/**
	 * Replaces the whole text content of the element with the given string.
	 */
	public final void setData(String  mthData) {
		if (FXMLElement == null) {
			throw new EElXMLWSSError(729347,  "Element is not loaded");
		}
		FXMLElement.setTextContent(mthData);
	}
	
	public final void setEncodingType(String  mthEncodingType) {
		if (FXMLElement == null) {
			throw new EElXMLWSSError(729348,  "BinarySecurityToken is not loaded");
		}
		FXMLElement.setAttribStrings("EncodingType", mthEncodingType);
	}
	
	public final void setValueType(String  mthValueType) {
		if (FXMLElement == null) {
			throw new EElXMLWSSError(729348,  "BinarySecurityToken is not loaded");
		}
		FXMLElement.setAttribStrings("ValueType", mthValueType);
	}

	public TElXMLWSSEBinarySecurityToken(TElXMLDOMElement  elem) {
		super(elem, "BinarySecurityToken");
	}

	public TElXMLWSSEBinarySecurityToken(TElXMLDOMElement  elem, String wsseNamespace) {
		super(elem, wsseNamespace);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement  elem) {
		super.loadFromXML(elem);
	}

	@Override
	public void clear() {
		super.clear();
	}

	/**
	 * Wraps a call to a method found by name, which invokeObjectFunc runs with the namespace as
	 * its argument; the result is cast to this class.
	 */
	private static final class CreateStringProcVar extends FpcBaseProcVarType {
		public CreateStringProcVar() {}
		public CreateStringProcVar(Object aHelper, String aName, Class[] aParams) {
			super(aHelper, aName, aParams);
		}
		public CreateStringProcVar(TMethod method) {
			super(method);
		}
		public final TElXMLWSSEBinarySecurityToken invoke(String wsseNamespace) {
			return (TElXMLWSSEBinarySecurityToken) invokeObjectFunc(new Object[]{wsseNamespace});
		}
	}

	/**
	 * Same pattern as above, but the looked-up method takes an element and a namespace.
	 */
	private static final class CreateElementProcVar extends FpcBaseProcVarType {
		public CreateElementProcVar() {}
		public CreateElementProcVar(Object aHelper, String aName, Class[] aParams) {
			super(aHelper, aName, aParams);
		}
		public CreateElementProcVar(TMethod method) {
			super(method);
		}
		public final TElXMLWSSEBinarySecurityToken invoke(TElXMLDOMElement  elem, String wsseNamespace) {
			return (TElXMLWSSEBinarySecurityToken) invokeObjectFunc(new Object[]{elem, wsseNamespace});
		}
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ with parameter types Class and String on the class
	 * passed in, so the class given decides which such method builds the object.
	 */
	public static TElXMLWSSEBinarySecurityToken create(final Class<? extends TElXMLWSSEElement> fpcSelfClass, String wsseNamespace) {
		return new CreateStringProcVar(fpcSelfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).invoke(wsseNamespace);
	}
	
	/**
	 * The lookup here uses parameter types Class, TElXMLDOMElement and String, matching the
	 * element-taking overload.
	 */
	public static TElXMLWSSEBinarySecurityToken create(final Class<? extends TElXMLWSSEElement> fpcSelfClass, TElXMLDOMElement  elem, String wsseNamespace) {
		return new CreateElementProcVar(fpcSelfClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElXMLDOMElement.class, String.class}).invoke(elem, wsseNamespace);
	}

	/**
	 * The class argument is ignored; this always builds an instance of this class from the
	 * namespace.
	 */
	public static TElXMLWSSEBinarySecurityToken create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> clazz, String wsseNamespace) {
		 return new TElXMLWSSEBinarySecurityToken(wsseNamespace);
	}
	
	/**
	 * The class argument is ignored here as well; this builds an instance from the element and
	 * namespace.
	 */
	public static TElXMLWSSEBinarySecurityToken create__fpcvirtualclassmethod__(Class<? extends TElXMLWSSEElement> clazz, TElXMLDOMElement  elem, String wsseNamespace) {
		 return new TElXMLWSSEBinarySecurityToken(elem, wsseNamespace);
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	static {
		// Runs the typed-constant helper once when the class is loaded; its body is empty here.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to the type parameter T is unchecked, so a checked exception passes through
		// without being declared; the RuntimeException return type lets callers write throw in
		// front of the call.
		throw (T) thrown;
	}

}
