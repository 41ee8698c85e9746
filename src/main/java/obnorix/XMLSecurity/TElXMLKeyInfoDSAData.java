/*
 * Holds the DSA public key parameters of an XML-DSig KeyValue element as raw byte arrays and keeps
 * them in step with a DSA key material object. loadFromXML parses a ds:KeyValue/DSAKeyValue
 * element into the P, Q, G, Y, J, Seed and PgenCounter fields, and imports P, Q, G and Y into the
 * key material when all four are present. saveToXML writes the non-empty fields back out as base64
 * child elements. update copies the parameters from the key material into the fields, so it has to
 * run after the key material changes and before saving, or saveToXML writes stale values. Destroy
 * frees the key material and releases the arrays.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoDSAData extends TElXMLKeyInfoAsymmetricData 
{
	/**
	 * Owned by this instance and freed in Destroy; loadFromXML writes to it only when P, Q and G
	 * are all present, and update reads from it.
	 */
	protected TElDSAKeyMaterial FDSAKeyMaterial;
	/**
	 * Parameter bytes as decoded from or written to XML; an empty array means the parameter is
	 * absent, and saveToXML then emits no element for it.
	 */
	protected byte[] FP;
	protected byte[] FQ;
	protected byte[] FG;
	protected byte[] FY;
	/**
	 * J, Seed and PgenCounter are only carried from XML to XML: they never reach the key material,
	 * and update clears them.
	 */
	protected byte[] FJ;
	protected byte[] FSeed;
	protected byte[] FPgenCounter;
	
	static { fpc_init_typed_consts_helper(); }
	

	/**
	 * Every parameter array starts empty, so the getters of a fresh instance return empty arrays
	 * rather than null.
	 */
	public TElXMLKeyInfoDSAData(boolean ACreateInside) 
	{
		super(ACreateInside);
		FDSAKeyMaterial = new TElDSAKeyMaterial();
		FP = new byte[0];
		FQ = new byte[0];
		FG = new byte[0];
		FY = new byte[0];
		FJ = new byte[0];
		FSeed = new byte[0];
		FPgenCounter = new byte[0];
	}

	/**
	 * Same as the other constructor, but the key material is bound to the given provider manager
	 * and provider.
	 */
	public TElXMLKeyInfoDSAData(boolean ACreateInside, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider) 
	{
		super(ACreateInside, AProviderManager, AProvider);
		FDSAKeyMaterial = new TElDSAKeyMaterial(AProviderManager, AProvider);
		FP = new byte[0];
		FQ = new byte[0];
		FG = new byte[0];
		FY = new byte[0];
		FJ = new byte[0];
		FSeed = new byte[0];
		FPgenCounter = new byte[0];
	}

	@Override
	public void Destroy() 
	{
            // The one-element holder lets freeAndNil replace the reference it is given; the result
            // is written back so the field holds whatever the helper left there. The same pattern
            // is used for each array below.
            Object[] oDSAMaterial = new Object[]{FDSAKeyMaterial};
            SBUtils.freeAndNil(oDSAMaterial);
            FDSAKeyMaterial = (TElDSAKeyMaterial) oDSAMaterial[0];
			{
				byte tmpP[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpP, 0);
				tmpP[0] = FP;
				SBUtils.releaseArray(tmpP);
				FP = tmpP[0];
			}
			{
				byte tmpQ[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpQ, 0);
				tmpQ[0] = FQ;
				SBUtils.releaseArray(tmpQ);
				FQ = tmpQ[0];
			}
			{
				byte tmpG[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpG, 0);
				tmpG[0] = FG;
				SBUtils.releaseArray(tmpG);
				FG = tmpG[0];
			}
			{
				byte tmpY[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpY, 0);
				tmpY[0] = FY;
				SBUtils.releaseArray(tmpY);
				FY = tmpY[0];
			}
			{
				byte tmpJ[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpJ, 0);
				tmpJ[0] = FJ;
				SBUtils.releaseArray(tmpJ);
				FJ = tmpJ[0];
			}
			{
				byte tmpSeed[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpSeed, 0);
				tmpSeed[0] = FSeed;
				SBUtils.releaseArray(tmpSeed);
				FSeed = tmpSeed[0];
			}
			{
				byte tmpPgenCounter[][] = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpPgenCounter, 0);
				tmpPgenCounter[0] = FPgenCounter;
				SBUtils.releaseArray(tmpPgenCounter);
				FPgenCounter = tmpPgenCounter[0];
			}
			// The base class is torn down only after this class has released its own resources.
			super.Destroy();
	}

	@Override
	protected void loadFromXML(TElXMLDOMNode ANode)
	{
		byte[] XML = null;
		// Every field is reset before parsing, so a parameter left out of this element cannot keep
		// a value from an earlier load.
		XML = new byte[0]; FP = new byte[0]; FQ = new byte[0]; FG = new byte[0]; FY = new byte[0]; FJ = new byte[0]; FSeed = new byte[0]; FPgenCounter = new byte[0];
		TElXMLDOMNode DSANode;
		if (ANode == null)
			throw new EElXMLError(725003, "No XML element available.");
		else
			if ((!(ANode instanceof TElXMLDOMElement)) || ((system.fpc_unicodestr_compare_equal(ANode.getLocalName(), "KeyValue") != 0) 
				|| ((system.fpc_unicodestr_compare_equal(ANode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") != 0) && (system.fpc_unicodestr_compare_equal(ANode.getPrefix(), "ds") != 0))))
				throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
		// Only reached when ANode is an element named KeyValue that has either the xmldsig
		// namespace or the "ds" prefix; anything else raised 725009 above.
		DSANode = SBXMLSec.findChildElementSig((TElXMLDOMElement)(ANode), "DSAKeyValue");
		if (DSANode == null)
			throw new EElXMLError(725010, "XML element '%s' not found.", "DSAKeyValue");

		try
		{
			TElXMLDOMNode el;
			el = DSANode.getFirstChild();
			while (el != null)
			{
				// Elements count only if they are in the xmldsig namespace or carry the "ds"
				// prefix. Text (3) and comment (8) nodes are skipped; any other node, including an
				// element in a foreign namespace, raises 725008.
				if ((el.getNodeType() == 1) && ((system.fpc_unicodestr_compare_equal(el.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0) 
					|| (system.fpc_unicodestr_compare_equal(el.getPrefix(), "ds") == 0)))
				{
					// The text is base64-decoded before the name is checked, so an unknown element
					// name is decoded first and then raises 725012. If a name repeats, e.g. two P
					// children, the last one wins.
					XML = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)(el)));
					if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "P") != 0)
					{
						if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "Q") != 0)
						{
							if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "G") != 0)
							{
								if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "Y") != 0)
								{
									if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "J") != 0)
									{
										if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "Seed") != 0)
										{
											if (system.fpc_unicodestr_compare_equal(el.getLocalName(), "PgenCounter") != 0)
												throw new EElXMLError(725012, "Unexpected XML element: %s", el.getNodeName());
											else
												FPgenCounter = XML;
										}
										else
											FSeed = XML;
									}
									else
										FJ = XML;
								}
								else
									FY = XML;
							}
							else
								FG = XML;
						}
						else
							FQ = XML;
					}
					else
						FP = XML;
				}
				else
					if ((el.getNodeType() != 3) && (el.getNodeType() != 8))
						throw new EElXMLError(725008, "Invalid XML node.");
				el = el.getNextSibling();
			}

		}
		finally
		{
			// Runs on every exit, including when a parse error is thrown part way through the
			// children.
			byte tmpXML[][] = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpXML, 0);
			tmpXML[0] = XML;
			SBUtils.releaseArray(tmpXML);
			XML = tmpXML[0];
		}

		// Y is the only mandatory parameter: an element with P, Q and G but no Y raises 725009.
		if (((FY != null) ? FY.length : 0) <= 0)
        	throw new EElXMLError(725009, "Invalid XML element: %s:%s", "ds", "Y");

		// The key material is touched only when P, Q and G are all non-empty. For example, a
		// DSAKeyValue with only Y loads, FY is set, and the key material keeps its previous state.
		if (((FP != null) ? FP.length : 0) > 0 && (((FQ != null) ? FQ.length : 0)  > 0) && (((FG != null) ? FG.length : 0) > 0))
			FDSAKeyMaterial.importPublicKey(FP, 0, (FP != null) ? FP.length : 0, FQ, 0, (FQ != null) ? FQ.length : 0, FG, 0, (FG != null) ? FG.length : 0, FY, 0, (FY != null) ? FY.length : 0);
	}

	@Override
	protected TElXMLDOMNode saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
	{
		if (ADocument == null)
			throw new EElXMLError(725002, "No XML document available.");

		// The strings start empty so the finally block can release all seven even if a conversion
		// throws part way.
		String P = "";
		String Q = "";
		String G = "";
		String Y = "";
		String J = "";
		String Seed = "";
		String PgenCounter = "";

		TElXMLDOMElement result;
		result = null;
		try
		{
		// Each parameter goes through toCryptoBinary before base64 encoding.
		P = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FP));
		Q = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FQ));
		G = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FG));
		Y = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FY));
		J = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FJ));
		Seed = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FSeed));
		PgenCounter = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FPgenCounter));

		// Builds a KeyValue wrapper with a DSAKeyValue child; the method does not insert either
		// into ADocument, and the caller receives the wrapper.
		result = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
		TElXMLDOMElement el = ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DSAKeyValue");
		// The formatter is pushed with the wrapper before the parameter children are appended and
		// popped after, so the child formatting calls run inside that bracket.
		TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, AFormatter, result);

		// An empty encoded string produces no element. Children are written in the fixed order P,
		// Q, G, Y, J, Seed, PgenCounter.
		if ((P == null ? 0 : P.length()) > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, el, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "P"), 
				P, (short) 1);

		if ((Q == null ? 0 : Q.length()) > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, el, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Q"), 
				Q, (short) 1);

		if ((G == null ? 0 : G.length()) > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, el, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "G"), 
				G, (short) 1);

		if ((Y == null ? 0 : Y.length()) > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, el, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Y"), 
				Y, (short) 1);

		if ((J == null ? 0 : J.length()) > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, el, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "J"), 
				J, (short) 1);

		if ((Seed == null ? 0 : Seed.length()) > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, el, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Seed"), 
				Seed, (short) 1);

		if ((PgenCounter == null ? 0 : PgenCounter.length()) > 0)
			TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, AFormatter, el, ADocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "PgenCounter"), 
				PgenCounter, (short) 1);

		TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, AFormatter);
		// DSAKeyValue is attached to KeyValue only after all its children have been added.
		TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, result, el);
		}
		finally
		{
			{
				// Each encoded string is released on every exit path, including when encoding or
				// element creation throws.
				String tmpP[] = new String[1];
				system.fpc_initialize_array_unicodestring(tmpP, 0);
				tmpP[0] = P;
				SBUtils.releaseString(tmpP);
				P = tmpP[0];
			}
			{
				String tmpQ[] = new String[1];
				system.fpc_initialize_array_unicodestring(tmpQ, 0);
				tmpQ[0] = Q;
				SBUtils.releaseString(tmpQ);
				Q = tmpQ[0];
			}
			{
				String tmpG[] = new String[1];
				system.fpc_initialize_array_unicodestring(tmpG, 0);
				tmpG[0] = G;
				SBUtils.releaseString(tmpG);
				G = tmpG[0];
			}
			{
				String tmpY[] = new String[1];
				system.fpc_initialize_array_unicodestring(tmpY, 0);
				tmpY[0] = Y;
				SBUtils.releaseString(tmpY);
				Y = tmpY[0];
			}
			{
				String tmpJ[] = new String[1];
				system.fpc_initialize_array_unicodestring(tmpJ, 0);
				tmpJ[0] = J;
				SBUtils.releaseString(tmpJ);
				J = tmpJ[0];
			}
			{
				String tmpSeed[] = new String[1];
				system.fpc_initialize_array_unicodestring(tmpSeed, 0);
				tmpSeed[0] = Seed;
				SBUtils.releaseString(tmpSeed);
				Seed = tmpSeed[0];
			}
			{
				String tmpPgenCounter[] = new String[1];
				system.fpc_initialize_array_unicodestring(tmpPgenCounter, 0);
				tmpPgenCounter[0] = PgenCounter;
				SBUtils.releaseString(tmpPgenCounter);
				PgenCounter = tmpPgenCounter[0];
			}
        }

		return result;
	}

	public final void update()
	{
		// The optional parameters are cleared first, because the key material supplies only P, Q,
		// G and Y.
		FJ = new byte[0]; FSeed = new byte[0]; FPgenCounter = new byte[0];
		try
		{
		// Each parameter is read from the key material through cloneArray.
		FP = SBBufferUtils.cloneArray(FDSAKeyMaterial.getP());
		FQ = SBBufferUtils.cloneArray(FDSAKeyMaterial.getQ());
		FG = SBBufferUtils.cloneArray(FDSAKeyMaterial.getG());
		FY = SBBufferUtils.cloneArray(FDSAKeyMaterial.getY());
		}
		catch (Throwable E)
		{
			// On any failure all four are reset to empty before rethrowing, so a partial update
			// cannot leave a mix of old and new values.
			FP = new byte[0]; FQ = new byte[0]; FG = new byte[0]; FY = new byte[0];
            throw E;
		}
	}

    /**
     * Unlike the other constructors, this one leaves every field null, so the getters return null
     * until the fields are assigned.
     */
    public TElXMLKeyInfoDSAData() {  }

    // Dispatches to the virtual class constructor of the given class
    public static TElXMLKeyInfoDSAData create(final Class<? extends TElXMLKeyInfoData> AClass, boolean ACreateInside) { CreateProcVarOne procVar = new CreateProcVarOne(); (new CreateProcVarOne(AClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(procVar); return procVar.invoke(ACreateInside); }

    /**
     * Looks up create__fpcvirtualclassmethod__ on AClass by reflection with the provider parameter
     * types, then invokes it, so a subclass passed as AClass can supply its own instance.
     */
    public static TElXMLKeyInfoDSAData create(final Class<? extends TElXMLKeyInfoData> AClass, boolean ACreateInside, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider) { CreateProcVarTwo procVar = new CreateProcVarTwo(); (new CreateProcVarTwo(AClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(procVar); return procVar.invoke(ACreateInside, AProviderManager, AProvider); }

    /**
     * Target of the reflective dispatch in create. Self is ignored, and this always builds a
     * TElXMLKeyInfoDSAData.
     */
    public static TElXMLKeyInfoDSAData create__fpcvirtualclassmethod__(final Class<? extends TElXMLKeyInfoData> Self, boolean ACreateInside) { return new TElXMLKeyInfoDSAData(ACreateInside); }

    public static TElXMLKeyInfoDSAData create__fpcvirtualclassmethod__(final Class<? extends TElXMLKeyInfoData> Self, boolean ACreateInside, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider) { return new TElXMLKeyInfoDSAData(ACreateInside, AProviderManager, AProvider); }

    /**
     * Empty; the static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns the owned instance itself, which Destroy frees.
     */
    public TElDSAKeyMaterial getDSAKeyMaterial() {
        return FDSAKeyMaterial;
    }

    /**
     * The getters return the field arrays themselves, so a caller that writes into one changes
     * what saveToXML emits.
     */
    public byte[] getG() {
        return FG;
    }

    public byte[] getJ() {
        return FJ;
    }

    public byte[] getP() {
        return FP;
    }

    public byte[] getPgenCounter() {
        return FPgenCounter;
    }

    public byte[] getQ() {
        return FQ;
    }

    public byte[] getSeed() {
        return FSeed;
    }

    public byte[] getY() {
        return FY;
    }

    /**
     * Wraps a reflective method reference; invoke packs the argument into an array and casts the
     * returned object.
     */
    private static final class CreateProcVarOne extends FpcBaseProcVarType 
    {
        public CreateProcVarOne() { }

        public CreateProcVarOne(Object target, String methodName, Class[] paramTypes) { super(target, methodName, paramTypes); }
        public CreateProcVarOne(TMethod method) { super(method); }

        public final TElXMLKeyInfoDSAData invoke(boolean ACreateInside) { return (TElXMLKeyInfoDSAData)invokeObjectFunc(new Object[] {ACreateInside}); }
    }

    /**
     * Same as CreateProcVarOne, but for the three-argument constructor path that takes a provider
     * manager and provider.
     */
    private static final class CreateProcVarTwo extends FpcBaseProcVarType 
    {
        public CreateProcVarTwo() { }

        public CreateProcVarTwo(Object target, String methodName, Class[] paramTypes) { super(target, methodName, paramTypes); }
        public CreateProcVarTwo(TMethod method) { super(method); }

        public final TElXMLKeyInfoDSAData invoke(boolean ACreateInside, TElCustomCryptoProviderManager AProviderManager, TElCustomCryptoProvider AProvider) { return (TElXMLKeyInfoDSAData)invokeObjectFunc(new Object[] {ACreateInside, AProviderManager, AProvider}); }
    }

}
