/*
 * Maps a GOST 2001 public key between its XML Signature form, a ds:KeyValue holding a
 * cpxmlsec:GOSTKeyValue with a base64 PublicKey and optional PublicKeyParameters, and a
 * TElGOST2001KeyMaterial object. loadFromXML parses the element into the four cached fields and
 * then pushes them into the key material. update runs the other way, rebuilding the cached fields
 * from the key material. saveToXML writes only the cached fields, so update must run after the key
 * material changes, or the output reflects the last load or update. Destroy releases the key
 * material and the cached values before the base class.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoGOST2001Data extends TElXMLKeyInfoAsymmetricData
{
    
    /**
     * Owned by this object and created in both argument-taking constructors; loadFromXML writes
     * into it and update reads from it.
     */
    protected TElGOST2001KeyMaterial FGOST2001KeyMaterial;
    /**
     * Raw public key bytes, written as base64 in PublicKey; an empty array means no key was loaded
     * or computed.
     */
    protected byte[] FPublicKey;
    /**
     * Param set URN text exactly as read or as built by update; an empty string means the element
     * is omitted on save and the key material's value is left untouched on load.
     */
    protected String FPublicKeyParamSet;
    protected String FDigestParamSet;
    protected String FEncryptionParamSet;
    
    public TElXMLKeyInfoGOST2001Data(boolean AIsEmpty)
    {
        
        // Both argument-taking constructors start every cached field empty rather than null, so
        // saveToXML on a fresh object writes an empty PublicKey and no PublicKeyParameters.
        super(AIsEmpty);
        FGOST2001KeyMaterial = new TElGOST2001KeyMaterial();
        FPublicKey = new byte[0];
        FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
        FDigestParamSet = SBXMLDefs.EmptyXMLString;
        FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
        
    }
    
    public TElXMLKeyInfoGOST2001Data(boolean AIsEmpty, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        
        super(AIsEmpty, ACryptoProviderManager, ACryptoProvider);
        // Passes the provider manager and provider through so key operations use them rather than
        // the defaults the other constructor gets.
        FGOST2001KeyMaterial = new TElGOST2001KeyMaterial(ACryptoProviderManager, ACryptoProvider);
        FPublicKey = new byte[0];
        FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
        FDigestParamSet = SBXMLDefs.EmptyXMLString;
        FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
        
    }
    
    @Override
    public void Destroy()
    {
        
        // Each release helper receives a one-element holder array so it can replace the reference,
        // and the field then takes whatever the helper left in slot 0.
        Object[] temp = {FGOST2001KeyMaterial};
        SBUtils.freeAndNil(temp);
        FGOST2001KeyMaterial = (TElGOST2001KeyMaterial)(temp[0]);
        byte[][] tempPublicKey = new byte[1][];
        system.fpc_initialize_array_dynarr(tempPublicKey, 0);
        tempPublicKey[0] = FPublicKey;
        SBUtils.releaseArray(tempPublicKey);
        FPublicKey = tempPublicKey[0];
        String[] tempPublicKeyParamSet = new String[1];
        system.fpc_initialize_array_unicodestring(tempPublicKeyParamSet, 0);
        tempPublicKeyParamSet[0] = FPublicKeyParamSet;
        SBUtils.releaseString(tempPublicKeyParamSet);
        FPublicKeyParamSet = tempPublicKeyParamSet[0];
        String[] tempDigestParamSet = new String[1];
        system.fpc_initialize_array_unicodestring(tempDigestParamSet, 0);
        tempDigestParamSet[0] = FDigestParamSet;
        SBUtils.releaseString(tempDigestParamSet);
        FDigestParamSet = tempDigestParamSet[0];
        String[] tempEncryptionParamSet = new String[1];
        system.fpc_initialize_array_unicodestring(tempEncryptionParamSet, 0);
        tempEncryptionParamSet[0] = FEncryptionParamSet;
        SBUtils.releaseString(tempEncryptionParamSet);
        FEncryptionParamSet = tempEncryptionParamSet[0];
        
        // The base class is torn down last, after this class's own references are released.
        super.Destroy();
    }
    
    @Override
    protected void loadFromXML(TElXMLDOMNode AXMLNode)
    {
        
        TElXMLDOMNode value;
        TElXMLDOMNode node;
        TElXMLDOMNode childNode;
        
        // Cached values are reset before any checks, so nothing from an earlier load survives even
        // if this call throws part-way.
        FPublicKey = new byte[0];
        FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
        FDigestParamSet = SBXMLDefs.EmptyXMLString;
        FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
        
        if (AXMLNode == null)
        {
            throw new EElXMLError(725003, "No XML element available.");
        }
        // The element must be named KeyValue and either carry the XML Signature namespace or the
        // ds prefix; a matching prefix alone is accepted even with another namespace URI.
        if (!((AXMLNode instanceof TElXMLDOMElement) && (system.fpc_unicodestr_compare_equal(AXMLNode.getLocalName(), "KeyValue") == 0) && ((system.fpc_unicodestr_compare_equal(AXMLNode.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0 || system.fpc_unicodestr_compare_equal(AXMLNode.getPrefix(), "ds") == 0))))
        {
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
        }
        value = SBXMLUtils.findChildElement(((TElXMLDOMElement)(AXMLNode)), "GOSTKeyValue", "urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec");
        if (value == null)
        {
            throw new EElXMLError(725010, "XML element '%s' not found.", "GOSTKeyValue");
        }
        
        // Walks the direct children of GOSTKeyValue; if PublicKey or a param set element appears
        // twice, the later one overwrites the earlier one.
        node = value.getFirstChild();
        while ((node != null))
        {
            // Node types follow the DOM numbering: 1 is an element, 3 is text and 8 is a comment,
            // so whitespace between elements passes while elements from other namespaces or any
            // other node kind cause a failure.
            if (!(node.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "urn:ietf:params:xml:ns:cpxmlsec") == 0))
            {
                // text and comment nodes are skipped, anything else is rejected
                if (node.getNodeType() != 3 && node.getNodeType() != 8)
                {
                    throw new EElXMLError(725008, "Invalid XML node.");
                }
            }
            else if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "PublicKey") == 0)
            {
                FPublicKey = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(((TElXMLDOMElement)(node))));
            }
            else if (system.fpc_unicodestr_compare_equal(node.getLocalName(), "PublicKeyParameters") == 0)
            {
                childNode = node.getFirstChild();
                while ((childNode != null))
                {
                    if (!(childNode.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(childNode.getNamespaceURI(), "urn:ietf:params:xml:ns:cpxmlsec") == 0))
                    {
                        // text and comment nodes are skipped, anything else is rejected
                        if (childNode.getNodeType() != 3 && childNode.getNodeType() != 8)
                        {
                            throw new EElXMLError(725008, "Invalid XML node.");
                        }
                    }
                    else if (system.fpc_unicodestr_compare_equal(childNode.getLocalName(), "publicKeyParamSet") == 0)
                    {
                        // Param set values are trimmed, so surrounding whitespace in the XML does
                        // not reach the OID conversion.
                        FPublicKeyParamSet = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(((TElXMLDOMElement)(childNode))));
                    }
                    else if (system.fpc_unicodestr_compare_equal(childNode.getLocalName(), "digestParamSet") == 0)
                    {
                        FDigestParamSet = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(((TElXMLDOMElement)(childNode))));
                    }
                    else if (system.fpc_unicodestr_compare_equal(childNode.getLocalName(), "encryptionParamSet") == 0)
                    {
                        FEncryptionParamSet = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(((TElXMLDOMElement)(childNode))));
                    }
                    else
                    {
                        // Any unknown cpxmlsec element inside PublicKeyParameters is an error
                        // rather than being skipped.
                        throw new EElXMLError(725012, "Unexpected XML element: %s", childNode.getNodeName());
                    }
                    childNode = childNode.getNextSibling();
                }
            }
            else
            {
                throw new EElXMLError(725012, "Unexpected XML element: %s", node.getNodeName());
            }
            node = node.getNextSibling();
        }
        // A missing PublicKey element and one whose base64 text decodes to zero bytes are both
        // rejected here, since both leave the array empty.
        if ((FPublicKey != null? FPublicKey.length : 0) <= 0)
        {
            throw new EElXMLError(725009, "Invalid XML element.");
        }
        
        // The public key is loaded first and the param sets are applied afterwards, each one only
        // when the XML supplied it; absent ones leave whatever the key material already holds.
        FGOST2001KeyMaterial.loadPublic(FPublicKey, 0, FPublicKey != null? FPublicKey.length : 0);
        if ((FPublicKeyParamSet == null? 0 : FPublicKeyParamSet.length()) > 0)
        {
            // Each URN string is turned into OID bytes by SBXMLSec.urnStrToOID before it is handed
            // to the key material.
            FGOST2001KeyMaterial.setParamSet(SBXMLSec.urnStrToOID(FPublicKeyParamSet));
        }
        if ((FDigestParamSet == null? 0 : FDigestParamSet.length()) > 0)
        {
            FGOST2001KeyMaterial.setDigestParamSet(SBXMLSec.urnStrToOID(FDigestParamSet));
        }
        if ((FEncryptionParamSet == null? 0 : FEncryptionParamSet.length()) > 0)
        {
            FGOST2001KeyMaterial.setEncryptionParamSet(SBXMLSec.urnStrToOID(FEncryptionParamSet));
        }
    }
    
    @Override
    protected TElXMLDOMNode saveToXML(TElXMLDOMDocument AOwnerDocument, TElXMLCustomFormatter Formatter)
    {
        TElXMLDOMNode result;
        
        TElXMLDOMElement keyValueEl;
        TElXMLDOMElement kvElement;
        TElXMLDOMElement publicKeyEl;
        
        if (AOwnerDocument == null)
        {
            throw new EElXMLError(725002, "No XML document available.");
        }
        // The outer KeyValue element is returned to the caller, who attaches it, while
        // GOSTKeyValue and its children are built beneath it.
        result = AOwnerDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
        keyValueEl = AOwnerDocument.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:GOSTKeyValue");
        kvElement = ((TElXMLDOMElement)(result));
        // Formatter pushes and pops are paired to track nesting: one push for KeyValue here,
        // matched by the pop near the end, and one inner pair around PublicKeyParameters.
        TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, kvElement);
        // PublicKey is always written, even when the key is empty, in which case its text is the
        // base64 of zero bytes.
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, keyValueEl, AOwnerDocument.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:PublicKey"), SBXMLUtils.convertToBase64String(FPublicKey), (short) 1);
        // PublicKeyParameters is written only when at least one of the three param set strings is
        // non-empty, and inside it only the non-empty ones appear.
        if ((((FPublicKeyParamSet == null? 0 : FPublicKeyParamSet.length()) <= 0) && (FDigestParamSet == null? 0 : FDigestParamSet.length()) <= 0) && (FEncryptionParamSet == null? 0 : FEncryptionParamSet.length()) <= 0)
        {
        }
        else
        {
            publicKeyEl = AOwnerDocument.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:PublicKeyParameters");
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, Formatter, publicKeyEl);
            if ((FPublicKeyParamSet == null? 0 : FPublicKeyParamSet.length()) > 0)
            {
                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, publicKeyEl, AOwnerDocument.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:publicKeyParamSet"), FPublicKeyParamSet, (short) 0);
            }
            if ((FDigestParamSet == null? 0 : FDigestParamSet.length()) > 0)
            {
                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, publicKeyEl, AOwnerDocument.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:digestParamSet"), FDigestParamSet, (short) 0);
            }
            if ((FEncryptionParamSet == null? 0 : FEncryptionParamSet.length()) > 0)
            {
                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, publicKeyEl, AOwnerDocument.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:encryptionParamSet"), FEncryptionParamSet, (short) 0);
            }
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
            // The parameters element is attached to GOSTKeyValue only after its children are added
            // and its formatter level is popped.
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, keyValueEl, publicKeyEl);
        }
        TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, Formatter);
        // GOSTKeyValue goes into KeyValue last, after all its own children are in place.
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, kvElement, keyValueEl);
        
        return result;
    }
    
    public final void update()
    {
        
        try
        {
            // The cached key becomes a copy of the key material's Q value, so later changes to
            // this array do not reach the key material.
            FPublicKey = SBBufferUtils.cloneArray(FGOST2001KeyMaterial.getQ());
            FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
            FDigestParamSet = SBXMLDefs.EmptyXMLString;
            FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
            // Param sets are written only when at least one of the three differs from its default
            // constant; when all three match SB_OID_EC_GOST_CP_A, SB_OID_GOST_R3411_1994_PARAM_CP
            // and SB_OID_GOST_28147_1989_PARAM_CP_A, all strings stay empty and saveToXML omits
            // PublicKeyParameters.
            if (!SBBufferUtils.compareContent(FGOST2001KeyMaterial.getParamSet(), SBConstants.SB_OID_EC_GOST_CP_A) || !SBBufferUtils.compareContent(FGOST2001KeyMaterial.getDigestParamSet(), SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP) || !SBBufferUtils.compareContent(FGOST2001KeyMaterial.getEncryptionParamSet(), SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A))
            {
                String[] tempPublicKeyParamSet = new String[1];
                system.fpc_initialize_array_unicodestring(tempPublicKeyParamSet, 0);
                tempPublicKeyParamSet[0] = FPublicKeyParamSet;
                // The public key and digest param sets are both written whenever the outer test
                // passes. For example, if only the digest set is non-default, publicKeyParamSet is
                // still written, with the default curve OID, as "urn:oid:" followed by the text
                // form from SBStrUtils.oidToStr.
                system.fpc_unicodestr_concat(tempPublicKeyParamSet, "urn:oid:", SBStrUtils.oidToStr(FGOST2001KeyMaterial.getParamSet()));
                FPublicKeyParamSet = tempPublicKeyParamSet[0];
                String[] tempDigestParamSet = new String[1];
                system.fpc_initialize_array_unicodestring(tempDigestParamSet, 0);
                tempDigestParamSet[0] = FDigestParamSet;
                system.fpc_unicodestr_concat(tempDigestParamSet, "urn:oid:", SBStrUtils.oidToStr(FGOST2001KeyMaterial.getDigestParamSet()));
                FDigestParamSet = tempDigestParamSet[0];
                // The encryption param set has its own test, so it is written only when it alone
                // differs from its default.
                if (!SBBufferUtils.compareContent(FGOST2001KeyMaterial.getEncryptionParamSet(), SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A))
                {
                    String[] tempEncryptionParamSet = new String[1];
                    system.fpc_initialize_array_unicodestring(tempEncryptionParamSet, 0);
                    tempEncryptionParamSet[0] = FEncryptionParamSet;
                    system.fpc_unicodestr_concat(tempEncryptionParamSet, "urn:oid:", SBStrUtils.oidToStr(FGOST2001KeyMaterial.getEncryptionParamSet()));
                    FEncryptionParamSet = tempEncryptionParamSet[0];
                }
            }
        }
        catch (Throwable e)
        {
            // On any failure all four cached values are cleared before rethrowing, so a partial
            // update never leaves a new key paired with stale parameters.
            FPublicKey = new byte[0];
            FPublicKeyParamSet = SBXMLDefs.EmptyXMLString;
            FDigestParamSet = SBXMLDefs.EmptyXMLString;
            FEncryptionParamSet = SBXMLDefs.EmptyXMLString;
            throw e;
        }
    }
    
    /**
     * This constructor leaves every field at its Java default of null; the null-tolerant length
     * checks elsewhere treat null strings and arrays as empty.
     */
    public TElXMLKeyInfoGOST2001Data()
    {
        super();
    }
    
    /**
     * Binds a callable to the method named create__fpcvirtualclassmethod__ with a class and
     * boolean signature on cls, copies it into ref and invokes it with AIsEmpty, so the class
     * passed in selects the target of the lookup.
     */
    public static TElXMLKeyInfoGOST2001Data create(Class<? extends TElXMLKeyInfoData> cls, boolean AIsEmpty)
    {
       class CreateRef extends FpcBaseProcVarType 
       {
           public CreateRef()
           {
               super();
           }
           public CreateRef(Object instance, String procCode, Class[] params)
           {
               super(instance, procCode, params);
           }
           public CreateRef(TMethod method)
           {
               super(method);
           }
           final public TElXMLKeyInfoGOST2001Data invoke(boolean AIsEmpty)
           {
               return (TElXMLKeyInfoGOST2001Data) invokeObjectFunc(new Object[]{AIsEmpty});
           }
       };
       
       CreateRef ref = new CreateRef();
       (new CreateRef(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class})).fpcDeepCopy(ref);
       return ref.invoke(AIsEmpty);
    
    }
    
    /**
     * Same lookup-and-invoke path as the one-argument factory, but the signature also includes the
     * provider manager and provider types, and both values are forwarded.
     */
    public static TElXMLKeyInfoGOST2001Data create(Class<? extends TElXMLKeyInfoData> cls, boolean AIsEmpty, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
       class CreateRef extends FpcBaseProcVarType 
       {
           public CreateRef()
           {
               super();
           }
           public CreateRef(Object instance, String procCode, Class[] params)
           {
               super(instance, procCode, params);
           }
           public CreateRef(TMethod method)
           {
               super(method);
           }
           final public TElXMLKeyInfoGOST2001Data invoke(boolean AIsEmpty, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
           {
               return (TElXMLKeyInfoGOST2001Data) invokeObjectFunc(new Object[]{AIsEmpty, ACryptoProviderManager, ACryptoProvider});
           }
       };
       
       CreateRef ref = new CreateRef();
       (new CreateRef(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(ref);
       return ref.invoke(AIsEmpty, ACryptoProviderManager, ACryptoProvider);
    
    }
    
    /**
     * The class argument is ignored here; this implementation always builds this class through the
     * matching constructor.
     */
    public static TElXMLKeyInfoGOST2001Data create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls, boolean AIsEmpty)
    {
        return new TElXMLKeyInfoGOST2001Data(AIsEmpty);
    }
    
    public static TElXMLKeyInfoGOST2001Data create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls, boolean AIsEmpty, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        return new TElXMLKeyInfoGOST2001Data(AIsEmpty, ACryptoProviderManager, ACryptoProvider);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
        
    }
    /**
     * Runs the typed-constant helper once when the class loads; the helper is currently empty.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }
    public String getDigestParamSet()
    {
        return FDigestParamSet;
    }
    public String getEncryptionParamSet()
    {
        return FEncryptionParamSet;
    }
    public TElGOST2001KeyMaterial getGOST2001KeyMaterial()
    {
        return FGOST2001KeyMaterial;
    }
    /**
     * Returns the internal array itself, not a copy, so changes by the caller alter what saveToXML
     * writes.
     */
    public byte[] getPublicKey()
    {
        return FPublicKey;
    }
    public String getPublicKeyParamSet()
    {
        return FPublicKeyParamSet;
    }
}
