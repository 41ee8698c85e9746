/*
 * Parses a ds:KeyValue element that holds an RSAKeyValue into raw modulus and exponent bytes plus
 * an RSA key object, and writes those bytes back out as a new KeyValue element. loadFromXML fills
 * FModulus, FExponent and FRSAKeyMaterial together. saveToXML reads only FModulus and FExponent,
 * so after the key object changes elsewhere, update() must copy its modulus and exponent back
 * before saving. The static create methods build instances through a reflective binding on the
 * class passed in, and Destroy frees the key object and both arrays.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.EElPublicKeyCryptoError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRSA;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/** The class that implements RSAKeyValue element
 *	<p> &lt;KeyInfo&gt;                                                          <br/>
 *	          &lt;KeyValue&gt;                                                    <br/>
 *	                    &lt;RSAKeyValue&gt;                                       <br/>
 *	                              &lt;Modulus&gt;...&lt;/Modulus&gt;             <br/>
 *	                              &lt;Exponent&gt;...&lt;/Exponent&gt;           <br/>
 *	                    &lt;/RSAKeyValue&gt;                                      <br/>
 *	          &lt;/KeyValue&gt;                                                   <br/>
 *	&lt;/KeyInfo&gt;<br/>
 */
public class TElXMLKeyInfoRSAData extends 	TElXMLKeyInfoAsymmetricData
{
	static { fpc_init_typed_consts_helper(); }
	/**
	 * Empty; the static block above calls it when the class is initialized.
	 */
	public static void fpc_init_typed_consts_helper() {}
	/**
	 * Starts with empty, non-null modulus and exponent, so the length checks and the getters see
	 * zero-length arrays before any load.
	 */
	public TElXMLKeyInfoRSAData(boolean AIsPrefixCreated) {
		super(AIsPrefixCreated);	
		FRSAKeyMaterial = new TElRSAKeyMaterial();
		FModulus = new byte[0];
		FExponent = new byte[0];
	}
	
	/**
	 * Same as the boolean constructor, but the RSA key object is bound to the given provider
	 * manager and provider.
	 */
	public TElXMLKeyInfoRSAData(boolean AIsPrefixCreated, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) {
		super(AIsPrefixCreated, AManager, AProvider);			
		FRSAKeyMaterial = new TElRSAKeyMaterial(AManager, AProvider);
		FModulus = new byte[0];
		FExponent = new byte[0];

    }

	/**
	 * Leaves FRSAKeyMaterial, FModulus and FExponent null.
	 */
	public TElXMLKeyInfoRSAData() {}
    
	/**
	 * Frees the key object and releases both arrays. Each goes through a one-element array that
	 * freeAndNil or releaseArray can overwrite, and the slot is then copied back into the field.
	 * super.Destroy runs last, after this class's own state is released.
	 */
	public void Destroy() 
	{
		{ Object[] tempobj = { FRSAKeyMaterial }; SBUtils.freeAndNil(tempobj); FRSAKeyMaterial=(TElRSAKeyMaterial)tempobj[0]; }
		byte [][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray,0);
		tempArray[0] = FModulus;
		SBUtils.releaseArray(tempArray); 
		FModulus= tempArray[0];
		tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray,0);
		tempArray[0] = FExponent;
		SBUtils.releaseArray(tempArray);
		FExponent = tempArray[0];
		super.Destroy();
    }

	/**
	 * Checks the element before reading it and resets both arrays up front, so values from an
	 * earlier load are not kept. It then decodes the children of RSAKeyValue and only then builds
	 * the RSA key object from the decoded pair.
	 */
	protected void loadFromXML(TElXMLDOMNode element)
	{
		byte [] buff = new byte[0];
		int buffSize = 0;

		FModulus = new byte[0];
		FExponent = new byte[0];

		if (element == null) 
		{
			throw new EElXMLError(725003, "No XML element available.");
		}

		// The element passes only if it is a DOM element named KeyValue and either its namespace
		// is the XML-DSig one or its prefix is "ds". For example, a KeyValue with prefix "ds" in
		// another namespace is accepted, while one with no prefix in another namespace throws
		// 725009.
		if ( (!(element instanceof TElXMLDOMElement)) || 
			 ((0 != system.fpc_unicodestr_compare_equal(element.getLocalName(), "KeyValue")) || 
				((0 != system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#")) && 
					(0 != system.fpc_unicodestr_compare_equal(element.getPrefix(), "ds" ) )	)) )  
		{
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", 
				"ds", "KeyValue");
		}

		// The RSAKeyValue child is looked up once; if it is missing, 725010 is thrown before
		// anything is decoded.
		TElXMLDOMNode valueElement = SBXMLSec.findChildElementSig((TElXMLDOMElement)element, "RSAKeyValue");

		if (valueElement == null) 
		{
			throw new EElXMLError(725010, "XML element '%s' not found.", 
				"RSAKeyValue");
		}
			
		try {
			element = valueElement.getFirstChild();
			// Walks every child of RSAKeyValue. A Modulus or Exponent that appears twice
			// overwrites the earlier value. An element child outside the signature namespace and
			// without the "ds" prefix falls through to the 725008 branch, because its type is
			// neither 3 nor 8.
			while (element != null) 
			{
				// node types: 1 = element, 3 = text, 8 = comment
				if  ((element.getNodeType() == 1) && 
					 ((0 == system.fpc_unicodestr_compare_equal(element.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#" )) || (0 == system.fpc_unicodestr_compare_equal(element.getPrefix(), "ds" )) ) )
				{
					// The element text is base64-decoded. Any other element name in the signature
					// namespace throws 725009.
					if (0 == system.fpc_unicodestr_compare_equal(element.getLocalName(), "Modulus")) 
					{
						FModulus = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(((TElXMLDOMElement)element)));
					} 
					else 
					if (0 == system.fpc_unicodestr_compare_equal(element.getLocalName(), "Exponent")) 
					{
						FExponent = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(((TElXMLDOMElement)element)));
					} 
					else 
					{
						throw new EElXMLError(725009, "Invalid XML element.");
					}
				} 
				else 
				if ( (element.getNodeType() == 3) || 
					 (element.getNodeType() == 8) ) 
				{
					// text and comment nodes are skipped
				} 
				else 
				{
					throw new EElXMLError(725008, "Invalid XML node.");
				}
				element = element.getNextSibling();
			}			

			// Both parts must have decoded to at least one byte; an absent or empty Modulus or
			// Exponent lands in the 725009 branch below.
			if ( ((FModulus!=null?FModulus.length:0) > 0) && ((FExponent!=null?FExponent.length:0) > 0) ) 
			{
				// first call only determines the required buffer size
				byte [] oid = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
				// The one-element arrays act as out-parameters, so encodePublicKey can hand back a
				// buffer and a length.
				byte [][] tempArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray,0);
				tempArray[0] = buff;
				int [] sizeArray = { 0 };
				SBRSA.encodePublicKey(FModulus ,FExponent, oid, tempArray, sizeArray, false);
				buff = tempArray[0];
				buffSize = sizeArray[0];
				// buff is grown to the size the first call reported; for example, a reported N
				// gives an N-byte buffer. The second call encodes into it, and whatever length it
				// leaves in sizeArray[0] bounds the bytes passed to loadPublic.
				buff = (byte[])system.fpc_setlength_dynarr_generic(buff, new byte[buffSize], false, true);

				oid = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
				tempArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray,0);
				tempArray[0] = buff;
				sizeArray = new int[] { buffSize };
				boolean encoded = SBRSA.encodePublicKey(FModulus ,FExponent, oid, tempArray, sizeArray, false);
				buff = tempArray[0];
				buffSize = sizeArray[0];
				
				// Only the second call's result is checked. A false return stops the load before
				// the key object is touched.
				if (!encoded) 
					throw new EElPublicKeyCryptoError(725761, "Invalid public key");
				
				// PEM decoding is switched off so that loadPublic reads the bytes exactly as
				// encodePublicKey produced them.
				FRSAKeyMaterial.setPEMEncode(false);
				FRSAKeyMaterial.loadPublic(buff, 0, buffSize);
			} 
			else 
			{
				throw new EElXMLError(725009, "Invalid XML element.");
			}

		} finally {
			// Runs on every path, including the throws above, so the encoding buffer is released
			// either way.
			byte [][] tempArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray,0);
			tempArray[0] = buff;
			SBUtils.releaseArray(tempArray);
			buff = tempArray[0];
		}
    }
    
	/**
	 * Encodes FModulus and FExponent as base64 of their toCryptoBinary form. Returns a new
	 * KeyValue element that wraps RSAKeyValue with Modulus and Exponent children. The key object
	 * is not read, so the arrays must already be current.
	 */
	protected TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
	{
		TElXMLDOMElement result = null;
		TElXMLDOMElement e2 = null, ee1 = null;
		String s1 = "";
		String s2 = "";

		// A null document throws 725002 before any element is created.
		if (document == null) 
		{
			throw new EElXMLError(725002, "No XML document available.");
		}
		else
		{
			try 
			{
				s1 = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FModulus));
				s2 = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FExponent));

				ee1 = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
				e2 = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "RSAKeyValue");
				// The push and pop bracket the two appends into RSAKeyValue, and RSAKeyValue is
				// attached to KeyValue only after the pop.
				TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, ee1);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e2, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Modulus"), s1, (short) 1);
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, e2, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Exponent"), s2, (short) 1);
				TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
				TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, ee1, e2);
				result = ee1;

			} 
			finally
			{
				// Releases both base64 strings whether or not building the elements threw.
				String [] tempArray = new String[1];
				system.fpc_initialize_array_unicodestring(tempArray,0);
				tempArray[0] = s1;
				SBUtils.releaseString(tempArray);
				s1 = tempArray[0];
				tempArray = new String[1];
				system.fpc_initialize_array_unicodestring(tempArray,0);
				tempArray[0] = s2;
				SBUtils.releaseString(tempArray);
				s2 = tempArray[0];
			}
		}
		return result;
    }

	/**
	 * Wraps a reflective binding to a one-argument factory. invoke boxes the flag, calls the bound
	 * method and casts the result, so the bound method must return this class or a subclass.
	 */
	private static final class CreateBoolProc
		extends FpcBaseProcVarType
	{
	
		public CreateBoolProc() { super(); }
		
		public CreateBoolProc(TMethod e) { super(e); }
		
		public CreateBoolProc(Object target, String methodName, Class<?>[] parameterTypes) { super(target, methodName, parameterTypes); }
				
		public final TElXMLKeyInfoRSAData invoke(boolean AIsPrefixCreated) 
		{ 
			return (TElXMLKeyInfoRSAData)invokeObjectFunc(new Object[] { Boolean.valueOf(AIsPrefixCreated) }); 
		} 
		
	}


	/**
	 * The binding is made on the class passed as self, so the type built depends on that class's
	 * create__fpcvirtualclassmethod__, not on this one. If the returned object is of another type,
	 * the cast in invoke throws ClassCastException.
	 */
	public static TElXMLKeyInfoRSAData create(Class<? extends TElXMLKeyInfoData>self, boolean AIsPrefixCreated) 
	{
        CreateBoolProc proc = new CreateBoolProc();
        // binds the virtual constructor of the given class
        new CreateBoolProc(self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, boolean.class }).fpcDeepCopy(proc);
        return proc.invoke(AIsPrefixCreated);
	}

	/**
	 * Target of the reflective lookup in create. It ignores self and always builds this class.
	 */
	public static TElXMLKeyInfoRSAData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> self, boolean AIsPrefixCreated) 
	{
        return new TElXMLKeyInfoRSAData(AIsPrefixCreated);
    }
	
	/**
	 * Same as CreateBoolProc, for the factory that also takes a provider manager and a provider.
	 */
	private static final class CreateProviderProc
		extends FpcBaseProcVarType
	{
	
		public CreateProviderProc() { super(); }
		
		public CreateProviderProc(TMethod e) { super(e); }
		
		public CreateProviderProc(Object target, String methodName, Class<?>[] parameterTypes) { super(target, methodName, parameterTypes); }
				
		public final TElXMLKeyInfoRSAData invoke(boolean AIsPrefixCreated, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
		{ 
			return (TElXMLKeyInfoRSAData)invokeObjectFunc(new Object[] { Boolean.valueOf(AIsPrefixCreated),  AManager,  AProvider }); 
		} 
		
	}

	/**
	 * Same dispatch as the one-argument create, with the manager and provider passed through to
	 * the bound factory.
	 */
	public static TElXMLKeyInfoRSAData create(Class<? extends TElXMLKeyInfoData>self, boolean AIsPrefixCreated, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
	{
        CreateProviderProc proc = new CreateProviderProc();
        // binds the virtual constructor of the given class
        new CreateProviderProc(self, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(proc);
        return proc.invoke(AIsPrefixCreated, AManager, AProvider);
	}

	public static TElXMLKeyInfoRSAData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> self, boolean AIsPrefixCreated, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) 
	{
        return new TElXMLKeyInfoRSAData(AIsPrefixCreated, AManager, AProvider);
    }
	
    /**
     * Copies the public modulus and exponent from the key object into the arrays that saveToXML
     * reads. If either read or clone throws, both arrays are cleared and the exception is
     * rethrown, so a new modulus is never left paired with an old exponent.
     */
    public final void update() 
    { 
    	try 
    	{
			FModulus = SBBufferUtils.cloneArray(FRSAKeyMaterial.getPublicModulus());
			FExponent = SBBufferUtils.cloneArray(FRSAKeyMaterial.getPublicExponent()); 
		}
		catch (java.lang.Throwable e)
		{
			FModulus = new byte[0];
			FExponent = new byte[0];
			throw e;
		}
    }	

	/** The modulus value
	 */
	public byte[] getModulus() 
    { 
    	// Returns the field itself, not a copy, so changes made through it show up in the next
    	// saveToXML.
    	return FModulus; 
    }

	/** The exponent value
	 */
	public byte[] getExponent() 
    { 
    	return FExponent; 
    }
	
	/**
	 * Returns the key object this instance owns; Destroy frees it.
	 */
	public TElRSAKeyMaterial getRSAKeyMaterial() 
    { 
    	return FRSAKeyMaterial; 
    }

  	/**
  	 * Owned by this instance and freed in Destroy; it is assigned only in the constructors.
  	 */
  	protected TElRSAKeyMaterial FRSAKeyMaterial;
  	/**
  	 * Raw bytes decoded from the Modulus text or copied by update; an empty array until one of
  	 * these runs.
  	 */
  	protected byte[] FModulus;
  	protected byte[] FExponent;
	
}
