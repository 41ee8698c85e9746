/*
 * Holds the settings of a password-based key encryptor and moves them between fields and XML.
 * These settings are the hash and cipher parameters, the salt, and three encrypted byte blobs.
 * loadFromXML clears the fields first. It then checks that the element is keyEncryptor with a uri
 * attribute equal to FURI, and reads every value from the attributes of its encryptedKey child.
 * saveToXML writes the same attributes back, with numbers as decimal text and byte arrays as
 * base64. The constructor and clear set identical defaults, with empty arrays, empty strings, zero
 * sizes and a spin count of -1.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeXMLPasswordKeyEncryptor extends TElOfficeXMLKeyEncryptor
{
	/**
	 * The four byte arrays hold base64-decoded attribute content. They start as empty arrays
	 * rather than null, both in the constructor and in clear.
	 */
	byte[] FSaltValue;
	byte[] FEncryptedVerifierHashInput;
	byte[] FEncryptedVerifierHashValue;
	byte[] FEncryptedKeyValue;
	int FHashSize;
	int FKeyBits;
	int FSaltSize;
	int FBlockSize;
	/**
	 * -1 marks a spin count that was never set or could not be parsed, so it stays distinct from
	 * an explicit 0. saveToXML writes it out as "-1".
	 */
	int FSpinCount;
	String FHashAlgorithm;
	String FCipherAlgorithm;
	String FCipherChaining;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void clear()
	{
		// These must stay in step with the constructor's defaults, because loadFromXML relies on
		// clear to reset every field before it parses.
		super.clear();
		this.FSaltValue = new byte[0];
		this.FEncryptedVerifierHashInput = new byte[0];
		this.FEncryptedVerifierHashValue = new byte[0];
		this.FEncryptedKeyValue = new byte[0];
		this.FHashSize = 0;
		this.FKeyBits = 0;
		this.FSaltSize = 0;
		this.FBlockSize = 0;
		this.FSpinCount = -1;
		this.FHashAlgorithm = SBXMLDefs.EmptyXMLString;
		this.FCipherAlgorithm = SBXMLDefs.EmptyXMLString;
		this.FCipherChaining = SBXMLDefs.EmptyXMLString;
	}

	public TElOfficeXMLPasswordKeyEncryptor()
	{
		super();
		// loadFromXML rejects any keyEncryptor whose uri attribute differs from this value, and
		// saveToXML writes this value as the uri.
		FURI = "http://schemas.microsoft.com/office/2006/keyEncryptor/password";
		this.FSaltValue = new byte[0];
		this.FEncryptedVerifierHashInput = new byte[0];
		this.FEncryptedVerifierHashValue = new byte[0];
		this.FEncryptedKeyValue = new byte[0];
		this.FHashSize = 0;
		this.FKeyBits = 0;
		this.FSaltSize = 0;
		this.FBlockSize = 0;
		this.FSpinCount = -1;
		this.FHashAlgorithm = SBXMLDefs.EmptyXMLString;
		this.FCipherAlgorithm = SBXMLDefs.EmptyXMLString;
		this.FCipherChaining = SBXMLDefs.EmptyXMLString;
	}

	@Override
	public void Destroy()
	{
		// Each field goes through a one-element holder so that SBUtils.releaseArray can replace
		// the reference. Whatever the call leaves in the slot is written back before super.Destroy
		// runs.
		byte[][] saltValueRef = new byte[1][];
		system.fpc_initialize_array_dynarr(saltValueRef, 0);
		saltValueRef[0] = this.FSaltValue;
		SBUtils.releaseArray(saltValueRef);
		this.FSaltValue = saltValueRef[0];
		byte[][] hashInputRef = new byte[1][];
		system.fpc_initialize_array_dynarr(hashInputRef, 0);
		hashInputRef[0] = this.FEncryptedVerifierHashInput;
		SBUtils.releaseArray(hashInputRef);
		this.FEncryptedVerifierHashInput = hashInputRef[0];
		byte[][] hashValueRef = new byte[1][];
		system.fpc_initialize_array_dynarr(hashValueRef, 0);
		hashValueRef[0] = this.FEncryptedVerifierHashValue;
		SBUtils.releaseArray(hashValueRef);
		this.FEncryptedVerifierHashValue = hashValueRef[0];
		byte[][] keyValueRef = new byte[1][];
		system.fpc_initialize_array_dynarr(keyValueRef, 0);
		keyValueRef[0] = this.FEncryptedKeyValue;
		SBUtils.releaseArray(keyValueRef);
		this.FEncryptedKeyValue = keyValueRef[0];
		String[] hashAlgorithmRef = new String[1];
		system.fpc_initialize_array_unicodestring(hashAlgorithmRef, 0);
		hashAlgorithmRef[0] = this.FHashAlgorithm;
		SBUtils.releaseString(hashAlgorithmRef);
		this.FHashAlgorithm = hashAlgorithmRef[0];
		String[] cipherAlgorithmRef = new String[1];
		system.fpc_initialize_array_unicodestring(cipherAlgorithmRef, 0);
		cipherAlgorithmRef[0] = this.FCipherAlgorithm;
		SBUtils.releaseString(cipherAlgorithmRef);
		this.FCipherAlgorithm = cipherAlgorithmRef[0];
		String[] cipherChainingRef = new String[1];
		system.fpc_initialize_array_unicodestring(cipherChainingRef, 0);
		cipherChainingRef[0] = this.FCipherChaining;
		SBUtils.releaseString(cipherChainingRef);
		this.FCipherChaining = cipherChainingRef[0];
		super.Destroy();
	}

	@Override
	public void loadFromXML(TElXMLDOMElement node)
	{
		TElXMLDOMElement KeyEncryption = null;
		// clear runs before any validation. A call that throws therefore leaves the defaults
		// behind, not the values from an earlier load.
		clear();
		if (node == null)
			throw new EElOfficeXMLParseError(734211, "No XML element available");
		// The element must have local name keyEncryptor and the encryption namespace exactly.
		// fpc_unicodestr_compare_equal returns 0 only on a match.
		if (!(node instanceof TElXMLDOMElement)
				|| system.fpc_unicodestr_compare_equal( node.getLocalName(), "keyEncryptor") != 0
				|| system.fpc_unicodestr_compare_equal( node.getNamespaceURI(), "http://schemas.microsoft.com/office/2006/encryption") != 0)
			throw new EElOfficeXMLParseError(734210, "Invalid XML element");
		if (system.fpc_unicodestr_compare_equal( node.getAttribStrings("uri"), FURI) != 0)
			throw new EElOfficeXMLParseError(734213, "Invalid key encryptor XML element");
		// FXMLElement is set before the encryptedKey lookup, so it still refers to this node if
		// that lookup then throws.
		FXMLElement = node;
		// If the encryptedKey child is missing, the element is rejected with a parse error
		// before any attribute is read.
		KeyEncryption = SBXMLUtils.findChildElement( node, "encryptedKey", "http://schemas.microsoft.com/office/2006/keyEncryptor/password", "p");
		if (KeyEncryption == null)
			throw new EElOfficeXMLParseError(734213, "Invalid key encryptor XML element");
		// A missing or non-numeric attribute falls back to the default given here. For example,
		// hashSize="64" yields 64, while an absent hashSize yields 0.
		FHashSize = SBStrUtils.strToIntDef( KeyEncryption.getAttribStrings("hashSize"), 0);
		FKeyBits = SBStrUtils.strToIntDef( KeyEncryption.getAttribStrings("keyBits"), 0);
		FSaltSize = SBStrUtils.strToIntDef( KeyEncryption.getAttribStrings("saltSize"), 0);
		FBlockSize = SBStrUtils.strToIntDef( KeyEncryption.getAttribStrings("blockSize"), 0);
		// The fallback here is -1 rather than 0, which matches the default set in clear.
		FSpinCount = SBStrUtils.strToIntDef( KeyEncryption.getAttribStrings("spinCount"), -1);
		// String attributes are stored as read, with no check against any list of known
		// algorithms.
		FHashAlgorithm = KeyEncryption.getAttribStrings("hashAlgorithm");
		FCipherAlgorithm = KeyEncryption.getAttribStrings("cipherAlgorithm");
		FCipherChaining = KeyEncryption.getAttribStrings("cipherChaining");
		// Each byte attribute is base64-decoded into a new array that replaces the cleared one.
		FSaltValue = SBXMLUtils.convertFromBase64String( KeyEncryption.getAttribStrings("saltValue"));
		FEncryptedVerifierHashInput = SBXMLUtils.convertFromBase64String( KeyEncryption.getAttribStrings("encryptedVerifierHashInput"));
		FEncryptedVerifierHashValue = SBXMLUtils.convertFromBase64String( KeyEncryption.getAttribStrings("encryptedVerifierHashValue"));
		FEncryptedKeyValue = SBXMLUtils.convertFromBase64String( KeyEncryption.getAttribStrings("encryptedKeyValue"));
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement KeyEncryption = null;
		TElXMLDOMElement result = null;
		// A null document raises EElOfficeXMLError, not the parse-error type that loadFromXML
		// uses.
		if (doc == null)
			throw new EElOfficeXMLError(734212, "No XML document available");
		// The outer keyEncryptor element is the return value and becomes FXMLElement. Only the uri
		// attribute goes on it.
		KeyEncryption = doc.createElementNS( "http://schemas.microsoft.com/office/2006/encryption", "keyEncryptor");
		result = KeyEncryption;
		FXMLElement = result;
		KeyEncryption.setAttribStrings( "uri", FURI);
		// The variable is reused for the inner encryptedKey element in the password namespace.
		// result still refers to the outer element.
		KeyEncryption = doc.createElementNS( "http://schemas.microsoft.com/office/2006/keyEncryptor/password", "encryptedKey");
		KeyEncryption.setAttribStrings( "hashSize", SBStrUtils.intToStr( FHashSize));
		KeyEncryption.setAttribStrings( "keyBits", SBStrUtils.intToStr( FKeyBits));
		KeyEncryption.setAttribStrings( "saltSize", SBStrUtils.intToStr( FSaltSize));
		KeyEncryption.setAttribStrings( "blockSize", SBStrUtils.intToStr( FBlockSize));
		// The spin count is written even when it is -1, so a default instance saves
		// spinCount="-1".
		KeyEncryption.setAttribStrings( "spinCount", SBStrUtils.intToStr( FSpinCount));
		KeyEncryption.setAttribStrings( "hashAlgorithm", FHashAlgorithm);
		KeyEncryption.setAttribStrings( "cipherAlgorithm", FCipherAlgorithm);
		KeyEncryption.setAttribStrings( "cipherChaining", FCipherChaining);
		KeyEncryption.setAttribStrings( "saltValue", SBXMLUtils.convertToBase64String( FSaltValue));
		KeyEncryption.setAttribStrings( "encryptedVerifierHashInput", SBXMLUtils.convertToBase64String( FEncryptedVerifierHashInput));
		KeyEncryption.setAttribStrings( "encryptedVerifierHashValue", SBXMLUtils.convertToBase64String( FEncryptedVerifierHashValue));
		KeyEncryption.setAttribStrings( "encryptedKeyValue", SBXMLUtils.convertToBase64String( FEncryptedKeyValue));
		// The inner element is attached only after all of its attributes are set, and the
		// formatter decides how it is laid out.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, KeyEncryption);
		return result;
	}

	public final void setSaltValue(byte[] newValue)
	{
		// Unlike the int and string setters, the byte setters pass the value through
		// SBBufferUtils.cloneArray before storing it.
		this.FSaltValue = SBBufferUtils.cloneArray(newValue);
	}

	public final void setEncryptedVerifierHashInput(byte[] newValue)
	{
		this.FEncryptedVerifierHashInput = SBBufferUtils.cloneArray(newValue);
	}

	public final void setEncryptedVerifierHashValue(byte[] newValue)
	{
		this.FEncryptedVerifierHashValue = SBBufferUtils.cloneArray(newValue);
	}

	public final void setEncryptedKeyValue(byte[] newValue)
	{
		this.FEncryptedKeyValue = SBBufferUtils.cloneArray(newValue);
	}

	/**
	 * The static initializer calls this helper, which has an empty body.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	// getters
	public int getBlockSize() { return FBlockSize; }
	public String getCipherAlgorithm() { return FCipherAlgorithm; }
	public String getCipherChaining() { return FCipherChaining; }
	/**
	 * The byte getters return the field reference itself, so a change a caller makes to the
	 * returned array reaches the stored value.
	 */
	public byte[] getEncryptedKeyValue() { return FEncryptedKeyValue; }
	public byte[] getEncryptedVerifierHashInput() { return FEncryptedVerifierHashInput; }
	public byte[] getEncryptedVerifierHashValue() { return FEncryptedVerifierHashValue; }
	public String getHashAlgorithm() { return FHashAlgorithm; }
	public int getHashSize() { return FHashSize; }
	public int getKeyBits() { return FKeyBits; }
	public int getSaltSize() { return FSaltSize; }
	public byte[] getSaltValue() { return FSaltValue; }
	public int getSpinCount() { return FSpinCount; }

	// setters
	public void setBlockSize(int newValue) { FBlockSize = newValue; }
	public void setCipherAlgorithm(String newValue) { FCipherAlgorithm = newValue; }
	public void setCipherChaining(String newValue) { FCipherChaining = newValue; }
	public void setHashAlgorithm(String newValue) { FHashAlgorithm = newValue; }
	public void setHashSize(int newValue) { FHashSize = newValue; }
	public void setKeyBits(int newValue) { FKeyBits = newValue; }
	public void setSaltSize(int newValue) { FSaltSize = newValue; }
	public void setSpinCount(int newValue) { FSpinCount = newValue; }
}
