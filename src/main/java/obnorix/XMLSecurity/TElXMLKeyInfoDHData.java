/*
 * Holds the six byte values of a DHKeyValue element and converts them to and from XML. loadFromXML
 * expects a ds:KeyValue element, finds its DHKeyValue child and base64-decodes each
 * xenc-namespaced child into the matching field. saveToXML does the reverse, base64-encoding each
 * field and building a new KeyValue/DHKeyValue tree. The six arrays are the only state; both
 * constructors that take arguments, and each load, reset them to empty arrays, and Destroy
 * releases them. The static create methods build instances through the procedure-variable wrappers
 * declared at the end of the class.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoDHData extends TElXMLKeyInfoAsymmetricData
{
	/**
	 * Raw decoded bytes, one field per DHKeyValue child element; an empty array means the element
	 * was absent or never set.
	 */
	protected byte[] FP;
	protected byte[] FQ;
	protected byte[] FGenerator;
	protected byte[] FPublicKey;
	protected byte[] FSeed;
	protected byte[] FPgenCounter;
	
	static
	{
		// fpc_init_typed_consts_helper has an empty body, so this block has no effect beyond
		// calling it.
		fpc_init_typed_consts_helper();
	}
	
	@Override
	protected void loadFromXML(TElXMLDOMNode XMLElement)
	{
		// All fields are cleared first, so values left over from an earlier load never survive
		// into a document that omits that element.
		FP = new byte[0];
		FQ = new byte[0];
		FGenerator = new byte[0];
		FPublicKey = new byte[0];
		FSeed = new byte[0];
		FPgenCounter = new byte[0];
		TElXMLDOMNode DHKeyValue = null;
		if (XMLElement == null)
			throw new EElXMLError(725003,"No XML element available.");
		
		// The element is accepted if it is a DOM element named KeyValue and either its namespace
		// is the XML Signature one or its prefix is "ds". For example, a KeyValue in some other
		// namespace but still prefixed "ds" passes this check.
		if ((!(XMLElement instanceof TElXMLDOMElement)) || (!
				(system.fpc_unicodestr_compare_equal(XMLElement.getLocalName(),"KeyValue")==0) || 
				!((system.fpc_unicodestr_compare_equal(XMLElement.getNamespaceURI(),"http://www.w3.org/2000/09/xmldsig#")==0) || 
				  (system.fpc_unicodestr_compare_equal(XMLElement.getPrefix(),"ds")==0))))
			throw new EElXMLError(725009,"Invalid XML element: expected %s:%s element","ds","KeyValue");
			
		DHKeyValue = SBXMLSec.findChildElementEnc((TElXMLDOMElement)XMLElement,"DHKeyValue");
		if (DHKeyValue == null)
			throw new EElXMLError(725010,"XML element '%s' not found.","DHKeyValue");
			
		byte[] value = new byte[0];
		try
		{
			TElXMLDOMNode child = DHKeyValue.getFirstChild();
			while (child != null)
			{
				// Node type 1 is a DOM element; it is handled here only when it is in the xenc
				// namespace or uses the "xenc" prefix. An element in any other namespace falls to
				// the else branch and, being neither text nor comment, raises error 725008.
				if ((child.getNodeType() == 1) && 
						((system.fpc_unicodestr_compare_equal(child.getNamespaceURI(),"http://www.w3.org/2001/04/xmlenc#")==0) || 
						  (system.fpc_unicodestr_compare_equal(child.getPrefix(),"xenc")==0)))
				{					
					// Each recognised child's strict text is base64-decoded before its local name
					// is examined. If a name appears twice, the later element overwrites the
					// earlier value, and an xenc element with an unknown local name raises 725009.
					value = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)child));
				    if (system.fpc_unicodestr_compare_equal(child.getLocalName(),"P")==0)
				    	FP = value;
					else
						if (system.fpc_unicodestr_compare_equal(child.getLocalName(),"Q")==0)
							FQ = value;
					else
						if (system.fpc_unicodestr_compare_equal(child.getLocalName(),"Generator")==0)
							FGenerator = value;
					else
						if (system.fpc_unicodestr_compare_equal(child.getLocalName(),"Public")==0)
							FPublicKey = value;
					else
						if (system.fpc_unicodestr_compare_equal(child.getLocalName(),"Seed")==0)
							FSeed = value;
					else
						if (system.fpc_unicodestr_compare_equal(child.getLocalName(),"PgenCounter")==0)
							FPgenCounter = value;
					else
						throw new EElXMLError(725009,"Invalid XML element.");
				}
				else
					if ((child.getNodeType() == 3) || (child.getNodeType() == 8))
					{
						// Child text or other irrelevant info
					} 
					else
						throw new EElXMLError(725008,"Invalid XML node.");
				// Text (type 3) and comment (type 8) nodes are skipped. Any other node type, such
				// as a processing instruction, has already thrown before reaching this line.
				child = child.getNextSibling();
			}
		}
		finally
		{
			byte[][] valueRef = new byte[][]{value};
			SBUtils.releaseArray(valueRef);
			value = valueRef[0];
		}
		
		// ensure necessary elements are present
		if ((FPublicKey != null ? FPublicKey.length : 0) <= 0)
			throw new EElXMLError(725009,"Invalid XML element.");
	}
	
	@Override
	protected TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter Formatter)
	{
		String p = "";
		String q = "";
		String generator = "";
		String pub = "";
		String seed = "";
		String pgenCounter = "";
		
		TElXMLDOMElement dhKeyValue = null;
		TElXMLDOMElement result = null;
		TElXMLDOMElement elem;
		if (document == null)
			throw new EElXMLError(725002,"No XML document available.");
				 
		try
		{
			// Each field is passed through toCryptoBinary and then base64-encoded. An empty result
			// string means the matching child element is left out of the output below.
			p = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FP));
			q = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FQ));
			generator = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FGenerator));
			pub = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FPublicKey));
			seed = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FSeed));
			pgenCounter = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FPgenCounter));
			
			// The outer element goes in the XML Signature namespace and the inner one in the xenc
			// namespace, mirroring what loadFromXML checks for.
			result = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
			dhKeyValue = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "DHKeyValue");
			// result stays pushed on the formatter while the children are appended to dhKeyValue,
			// and is popped before dhKeyValue itself is attached to result. The push and pop calls
			// must stay paired.
			TElXMLCustomFormatter.push(TElXMLCustomFormatter.class,Formatter, result);
			// Children are written in the fixed order P, Q, Generator, Public, Seed, PgenCounter.
			// Unlike loading, saving does not require Public to be present.
			if ((p!=null?p.length():0) > 0)
			{
				elem = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "P");
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,Formatter, dhKeyValue, elem, p, (short)1);
			}
				
			if ((q!=null?q.length():0) > 0)
			{
				elem = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Q");
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,Formatter, dhKeyValue, elem, q, (short)1);
			}
				
			if ((generator!=null?generator.length():0) > 0)
			{
				elem = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Generator");
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,Formatter, dhKeyValue, elem, generator, (short)1);
			}
				
			if ((pub!=null?pub.length():0) > 0)
			{
				elem = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Public");
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,Formatter, dhKeyValue, elem, pub, (short)1);
			}
			
			if ((seed!=null?seed.length():0) > 0)
			{
				elem = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "Seed");
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,Formatter, dhKeyValue, elem, seed, (short)1);
			}
				
			if ((pgenCounter!=null?pgenCounter.length():0) > 0)
			{
				elem = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "PgenCounter");
				TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,Formatter, dhKeyValue, elem, pgenCounter, (short)1);
			}
			TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class,Formatter);
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,Formatter, result, dhKeyValue);
		}
		finally
		{
			// Each encoded string goes through SBUtils.releaseString, wrapped in a one-element
			// array so the helper can replace the reference. The local is then updated from that
			// array.
			String[] pRef = new String[]{p};
			SBUtils.releaseString(pRef);
			p = pRef[0];
			String[] qRef = new String[]{q};
			SBUtils.releaseString(qRef);
			q = qRef[0];
			String[] generatorRef = new String[]{generator};
			SBUtils.releaseString(generatorRef);
			generator = generatorRef[0];
			String[] pubRef = new String[]{pub};
			SBUtils.releaseString(pubRef);
			pub = pubRef[0];
			String[] seedRef = new String[]{seed};
			SBUtils.releaseString(seedRef);
			seed = seedRef[0];
			String[] pgenCounterRef = new String[]{pgenCounter};
			SBUtils.releaseString(pgenCounterRef);
			pgenCounter = pgenCounterRef[0];
		}
		return result;
	}
	
	/**
	 * Starts the six fields as empty arrays, so the getters return empty rather than null values
	 * before any load.
	 */
	public TElXMLKeyInfoDHData(boolean DefaultPublic)
	{
		super(DefaultPublic);
		
		FP = new byte[0];
		FQ = new byte[0];
		FGenerator = new byte[0];
		FPublicKey = new byte[0];
		FSeed = new byte[0];
		FPgenCounter = new byte[0];
	}
	
	public TElXMLKeyInfoDHData(boolean DefaultPublic, TElCustomCryptoProviderManager FCryptoProviderManager, TElCustomCryptoProvider FCryptoProvider)
	{
		super(DefaultPublic, FCryptoProviderManager, FCryptoProvider);
		
		FP = new byte[0];
		FQ = new byte[0];
		FGenerator = new byte[0];
		FPublicKey = new byte[0];
		FSeed = new byte[0];
		FPgenCounter = new byte[0];
	}
	
	/**
	 * Does not assign the six arrays itself, so they keep Java's default null until loadFromXML or
	 * another assignment sets them.
	 */
	public TElXMLKeyInfoDHData()
	{
	}
	
	/**
	 * Returns the stored array itself, so changes a caller makes to its contents change this
	 * object's value.
	 */
	public byte[] getGenerator() 
	{ 
		return FGenerator; 
	}
	
	public byte[] getP() 
	{ 
		return FP; 
	}
	
	public byte[] getPgenCounter() 
	{ 
		return FPgenCounter; 
	}
	
	public byte[] getPublicKey() 
	{ 
		return FPublicKey;
	}
	
	public byte[] getQ() 
	{ 
		return FQ; 
	}
		
	public byte[] getSeed() 
	{ 
		return FSeed; 
	}
	
	/**
	 * Each field is released through a one-element array so SBUtils.releaseArray can replace the
	 * reference. The local fields are all handled before super.Destroy runs.
	 */
	@Override
	public void Destroy()
	{
		byte[][] pRef = new byte[][]{FP};
		SBUtils.releaseArray(pRef);
		FP = pRef[0];
		byte[][] qRef = new byte[][]{FQ};
		SBUtils.releaseArray(qRef);
		FQ = qRef[0];
		byte[][] generatorRef = new byte[][]{FGenerator};
		SBUtils.releaseArray(generatorRef);
		FGenerator = generatorRef[0];
		byte[][] publicKeyRef = new byte[][]{FPublicKey};
		SBUtils.releaseArray(publicKeyRef);
		FPublicKey = publicKeyRef[0];
		byte[][] seedRef = new byte[][]{FSeed};
		SBUtils.releaseArray(seedRef);
		FSeed = seedRef[0];
		byte[][] pgenCounterRef = new byte[][]{FPgenCounter};
		SBUtils.releaseArray(pgenCounterRef);
		FPgenCounter = pgenCounterRef[0];
		
		super.Destroy();
	}
	
	/**
	 * Wraps a bound method; invoke packs the three arguments into an Object array and casts the
	 * returned object to this class.
	 */
	private static final class CreateWithProviderProcVar extends FpcBaseProcVarType {
	  public CreateWithProviderProcVar() {}
	  public CreateWithProviderProcVar(Object aobject, String anActualMethodName, Class<?>[] aparameterTypes) {
	    super(aobject, anActualMethodName, aparameterTypes);
	  }
	  public CreateWithProviderProcVar(TMethod tmethod) {
	    super(tmethod);
	  }
	  public final TElXMLKeyInfoDHData invoke(boolean _DefaultPublic, TElCustomCryptoProviderManager _CryptoProviderManager, TElCustomCryptoProvider _CryptoProvider) {
	    return (TElXMLKeyInfoDHData)invokeObjectFunc(new Object[]{_DefaultPublic, _CryptoProviderManager, _CryptoProvider});
	  }
	}
	
	// Dispatches to the class's create__fpcvirtualclassmethod__ by reflection
	public static TElXMLKeyInfoDHData create(Class<? extends TElXMLKeyInfoData> InstanceClass, boolean _DefaultPublic, TElCustomCryptoProviderManager _CryptoProviderManager, TElCustomCryptoProvider _CryptoProvider) {
	  // procVar starts unbound and gets its binding only through the fpcDeepCopy call from target,
	  // so invoke must come after that copy.
	  CreateWithProviderProcVar procVar = new CreateWithProviderProcVar();
	  FpcBaseProcVarType target = new CreateWithProviderProcVar(InstanceClass, "create__fpcvirtualclassmethod__",
	      new Class<?>[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
	  target.fpcDeepCopy(procVar);
	  return procVar.invoke(_DefaultPublic, _CryptoProviderManager, _CryptoProvider);
	}
	
	/**
	 * InstanceClass is not used; this always builds a TElXMLKeyInfoDHData with the given provider
	 * settings.
	 */
	public static TElXMLKeyInfoDHData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> InstanceClass, boolean _DefaultPublic, TElCustomCryptoProviderManager _CryptoProviderManager, TElCustomCryptoProvider _CryptoProvider) {
	  return new TElXMLKeyInfoDHData(_DefaultPublic, _CryptoProviderManager, _CryptoProvider);
	}


	/**
	 * Single-argument counterpart of CreateWithProviderProcVar, passing only the DefaultPublic
	 * flag.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType {
	  public CreateProcVar() {}
	  public CreateProcVar(Object aobject, String anActualMethodName, Class<?>[] aparameterTypes) {
	    super(aobject, anActualMethodName, aparameterTypes);
	  }
	  public CreateProcVar(TMethod tmethod) {
	    super(tmethod);
	  }
	  public final TElXMLKeyInfoDHData invoke(boolean _DefaultPublic) {
	    return (TElXMLKeyInfoDHData)invokeObjectFunc(new Object[]{_DefaultPublic});
	  }
	}

	// Dispatches to the class's create__fpcvirtualclassmethod__ by reflection
	public static TElXMLKeyInfoDHData create(Class<? extends TElXMLKeyInfoData> InstanceClass, boolean _DefaultPublic) {
	  // Follows the same steps as the provider overload: an empty procVar, a target bound by name
	  // and parameter types, a copy from target into procVar, then the call.
	  CreateProcVar procVar = new CreateProcVar();
	  FpcBaseProcVarType target = new CreateProcVar(InstanceClass, "create__fpcvirtualclassmethod__",
	      new Class<?>[]{Class.class, boolean.class});
	  target.fpcDeepCopy(procVar);
	  return procVar.invoke(_DefaultPublic);
	}

	/**
	 * Ignores InstanceClass and uses the one-argument constructor, so the six fields start as
	 * empty arrays.
	 */
	public static TElXMLKeyInfoDHData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> InstanceClass, boolean _DefaultPublic) {
	  return new TElXMLKeyInfoDHData(_DefaultPublic);
	}

	/**
	 * Empty. The static initializer calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {		
	}
}
