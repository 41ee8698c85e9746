/*
 * Models an xenc11 DerivedKey element, which holds symmetric key material, a key derivation method
 * (ConcatKDF or PBKDF2), derived and master key names, and Id, Type and Recipient attributes.
 * loadFromXML checks the element and fills these fields from its attributes and xenc11 children.
 * saveToXML writes them back, always emitting the derivation method and emitting the other parts
 * only when they are non-empty. derive runs the current derivation method on a secret and stores
 * the output in FKey, and generateIV delegates to that same key material. Destroy releases the
 * owned objects and strings, then calls the inherited teardown.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoDerivedKeyData extends TElXMLKeyInfoData 
{
    /**
     * Receives the output of derive; setKey only swaps this reference.
     */
    protected TElSymmetricKeyMaterial FKey;
    /**
     * Both constructors set ConcatKDF. loadFromXML replaces it according to the Algorithm
     * attribute, and saveToXML always serializes it, so it must be non-null when saving.
     */
    protected TElXMLKeyInfoKeyDerivationMethod FKeyDerivationMethod;
    protected String FDerivedKeyName;
    protected String FMasterKeyName;
    protected String FRecipient;
    protected String FId;
    /**
     * Exposed through getAType and setAType.
     */
    protected String FType;

    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElXMLKeyInfoDerivedKeyData(boolean AOwnResources) 
    {
        
        super(AOwnResources);
        FKey = new TElSymmetricKeyMaterial(null);
        FKeyDerivationMethod = new TElXMLKeyInfoConcatKDFDerivationMethod();
        FDerivedKeyName = SBXMLDefs.EmptyXMLString;
        FMasterKeyName = SBXMLDefs.EmptyXMLString;
        FRecipient = SBXMLDefs.EmptyXMLString;
        FId = SBXMLDefs.EmptyXMLString;
        FType = SBXMLDefs.EmptyXMLString;
    }
    
    public TElXMLKeyInfoDerivedKeyData(boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider) 
    {
        
        super(AOwnResources, ACryptoProviderManager, ACryptoProvider);
        // The key material gets both the manager and the provider, whereas the base class keeps
        // only the manager.
        FKey = new TElSymmetricKeyMaterial(ACryptoProviderManager, ACryptoProvider);
        FKeyDerivationMethod = new TElXMLKeyInfoConcatKDFDerivationMethod();
        FDerivedKeyName = SBXMLDefs.EmptyXMLString;
        FMasterKeyName = SBXMLDefs.EmptyXMLString;
        FRecipient = SBXMLDefs.EmptyXMLString;
        FId = SBXMLDefs.EmptyXMLString;
        FType = SBXMLDefs.EmptyXMLString;
    }
    
    @Override
    public void Destroy() 
    {
        // Each owned object goes into a one-slot array so that whatever freeAndNil leaves in the
        // slot is copied back into the field.
        Object[] tempVar = new Object[] { FKey };
        SBUtils.freeAndNil(tempVar);
        FKey = (TElSymmetricKeyMaterial)tempVar[0];
        Object[] tempVar2 = new Object[] { FKeyDerivationMethod };
        SBUtils.freeAndNil(tempVar2);
        FKeyDerivationMethod = (TElXMLKeyInfoKeyDerivationMethod)tempVar2[0];
        // Strings follow the same pattern: the slot is initialized, filled with the field, passed
        // to releaseString, and the slot's result is written back.
        String[] tempVar3 = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar3, 0);
        tempVar3[0] = FDerivedKeyName;
        SBUtils.releaseString(tempVar3);
        FDerivedKeyName = tempVar3[0];
        String[] tempVar4 = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar4, 0);
        tempVar4[0] = FMasterKeyName;
        SBUtils.releaseString(tempVar4);
        FMasterKeyName = tempVar4[0];
        String[] tempVar5 = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar5, 0);
        tempVar5[0] = FRecipient;
        SBUtils.releaseString(tempVar5);
        FRecipient = tempVar5[0];
        String[] tempVar6 = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar6, 0);
        tempVar6[0] = FId;
        SBUtils.releaseString(tempVar6);
        FId = tempVar6[0];
        String[] tempVar7 = new String[1];
        system.fpc_initialize_array_unicodestring(tempVar7, 0);
        tempVar7[0] = FType;
        SBUtils.releaseString(tempVar7);
        FType = tempVar7[0];
        // The inherited teardown runs last, after this class has released its own fields.
        super.Destroy();
    }
    
    public final void setKeyDerivationMethod(TElXMLKeyInfoKeyDerivationMethod value)
    {
        // Only a present method is released; when the field is null, value is stored directly.
        if (FKeyDerivationMethod != null)
        {
            Object[] tempVar = new Object[] { FKeyDerivationMethod };
            SBUtils.freeAndNil(tempVar);
            FKeyDerivationMethod = (TElXMLKeyInfoKeyDerivationMethod)tempVar[0];
        }

        FKeyDerivationMethod = value;
    }
    
    public final void derive(byte[] Secret, int SecretLen)
    {
        // The check uses instanceof, so subclasses of either supported method also pass. Any other
        // object, and null, raises 726042 before the key is touched.
        if (!(FKeyDerivationMethod instanceof TElXMLKeyInfoConcatKDFDerivationMethod) && !(FKeyDerivationMethod instanceof obnorix.XMLSecurity.TElXMLKeyInfoPBKDF2DerivationMethod))
            throw new EElXMLError(726042, "Specified key derivation method is not supported");
        // The derivation output becomes the key bytes; SecretLen is forwarded unchanged.
        FKey.setKey(FKeyDerivationMethod.derive(Secret,SecretLen));
    }
    
    public final void generateIV(int len)
    {
        // The IV length is passed to the key material as given.
        FKey.generateIV(len);
    }
    
    @Override
    protected void loadFromXML(TElXMLDOMNode Element) 
    {
        
        
        TElXMLDOMNode Child;
        String SASNamespace;
        // A null element is rejected with 725003 before any field changes.
        if (Element == null)
            throw new EElXMLError(725003, "No XML element available.");
        // The element must be a DerivedKey element whose namespace is the xenc11 URI or whose
        // prefix is xenc11. For example, a DerivedKey with prefix xenc11 but a different namespace
        // URI is accepted, while one with another prefix and namespace raises 725009.
        if (!(Element instanceof TElXMLDOMElement) || (system.fpc_unicodestr_compare_equal(Element.getLocalName(), "DerivedKey") != 0) || ((system.fpc_unicodestr_compare_equal(Element.getNamespaceURI(), "http://www.w3.org/2009/xmlenc11#") != 0) && (system.fpc_unicodestr_compare_equal(Element.getPrefix(), "xenc11") != 0)))
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "DerivedKey");
        // The attributes are read before the children, so they are already replaced if a child
        // later raises an error.
        FId = ((TElXMLDOMElement)Element).getAttribStrings("Id");
        FType = ((TElXMLDOMElement)Element).getAttribStrings("Type");
        FRecipient = ((TElXMLDOMElement)Element).getAttribStrings("Recipient");
        for (Child = Element.getFirstChild();Child!=null;Child = Child.getNextSibling()){
            // only xenc11 elements are processed, everything else is skipped
            if (Child.getNodeType() != 1) continue;
            // This is the same namespace-or-prefix test used for the outer element.
            if ((system.fpc_unicodestr_compare_equal(Child.getNamespaceURI(), "http://www.w3.org/2009/xmlenc11#") != 0) && (system.fpc_unicodestr_compare_equal(Child.getPrefix(), "xenc11") != 0))
            continue;
            // Each recognized child overwrites the previous value, so when names are duplicated
            // the last child wins.
            if (system.fpc_unicodestr_compare_equal(Child.getLocalName(), "KeyDerivationMethod") == 0)
            {
                SASNamespace = ((TElXMLDOMElement)Child).getAttribStrings("Algorithm");
                // The Algorithm value is compared as a whole string. For example, the ConcatKDF
                // URI selects ConcatKDF, the pbkdf2 URI selects PBKDF2, and any other value or a
                // missing value raises 725009.
                if (SBStrUtils.stringEquals(SASNamespace,"http://www.w3.org/2009/xmlenc11#ConcatKDF"))
                {
                    FKeyDerivationMethod = new TElXMLKeyInfoConcatKDFDerivationMethod();
                }
                else
                {
                    if (SBStrUtils.stringEquals(SASNamespace,"http://www.w3.org/2009/xmlenc11#pbkdf2"))
                    {
                        FKeyDerivationMethod = new TElXMLKeyInfoPBKDF2DerivationMethod();
                    }
                    else
                        throw new EElXMLError(725009, "Invalid XML element.");
                }

                // The newly created method object parses the rest of the KeyDerivationMethod child
                // itself.
                FKeyDerivationMethod.loadFromXML((TElXMLDOMElement)Child);
            }
            else
            {
                if (system.fpc_unicodestr_compare_equal(Child.getLocalName(), "DerivedKeyName") == 0)
                {
                    FDerivedKeyName = ((TElXMLDOMElement)Child).getTextContent();
                }
                else
                {
                    // Any other xenc11 child name stops the load with 725009, and fields set by
                    // earlier children stay changed.
                    if (system.fpc_unicodestr_compare_equal(Child.getLocalName(), "MasterKeyName") == 0)
                    {
                        FMasterKeyName = ((TElXMLDOMElement)Child).getTextContent();
                    }
                    else
                        throw new EElXMLError(725009, "Invalid XML element.");
                }

            }

        }
    }
    
    @Override
    protected TElXMLDOMNode saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) 
    {
        TElXMLDOMNode result = null;
        
        TElXMLDOMElement Child;
        // A null document is rejected with 725002 before any element is created.
        if (Document == null)
            throw new EElXMLError(725002, "No XML document available.");
        result = Document.createElementNS("http://www.w3.org/2009/xmlenc11#", "DerivedKey");
        
        // The xenc11 prefix is attached to the new element so that its children serialize under
        // that prefix.
        SBXMLUtils.addPrefixes((TElXMLDOMElement)result, "xenc11", "http://www.w3.org/2009/xmlenc11#");
        // A null or zero-length string omits the attribute, so an unset Id, Type or Recipient is
        // not written.
        if (((FId == null)?0:FId.length()) > 0)
            ((TElXMLDOMElement)result).setAttribute("Id", FId);
        if (((FType == null)?0:FType.length()) > 0)
            ((TElXMLDOMElement)result).setAttribute("Type", FType);
        if (((FRecipient == null)?0:FRecipient.length()) > 0)
            ((TElXMLDOMElement)result).setAttribute("Recipient", FRecipient);
        // The children are written in a fixed order: the derivation method, then DerivedKeyName,
        // then MasterKeyName.
        result.appendChild(FKeyDerivationMethod.saveToXML(Document, Formatter));
        // Empty names are skipped, so loading the saved output leaves such a name at whatever
        // value it had before.
        if (!SBStrUtils.stringIsEmpty(FDerivedKeyName))
        {
            Child = Document.createElementNS("http://www.w3.org/2009/xmlenc11#", "DerivedKeyName");
            Child.setTextContent(FDerivedKeyName);
            result.appendChild(Child);
        }
        if (!SBStrUtils.stringIsEmpty(FMasterKeyName))
        {
            Child = Document.createElementNS("http://www.w3.org/2009/xmlenc11#", "MasterKeyName");
            Child.setTextContent(FMasterKeyName);
            result.appendChild(Child);
        }

        return result;
    }
    
    
    /**
     * Leaves every field null. derive then raises 726042, because null fails both instanceof
     * tests, and saveToXML fails when it reaches the derivation method.
     */
    public TElXMLKeyInfoDerivedKeyData()
    {
    }
    
    /**
     * Mirrors the base create, but the typed wrapper casts the result to
     * TElXMLKeyInfoDerivedKeyData.
     */
    public static TElXMLKeyInfoDerivedKeyData create(Class<? extends TElXMLKeyInfoData> cls, boolean AOwnResources)
    {
        VirtualClassMethodProcVar378 Func = new VirtualClassMethodProcVar378();
        // resolve the virtual class constructor of the given class and copy it into Func
        new VirtualClassMethodProcVar378(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(Func);
        return Func.invoke(AOwnResources);
    }

    public static TElXMLKeyInfoDerivedKeyData create(Class<? extends TElXMLKeyInfoData> cls, boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        VirtualClassMethodProcVar388 Func = new VirtualClassMethodProcVar388();
        new VirtualClassMethodProcVar388(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(Func);
        return Func.invoke(AOwnResources, ACryptoProviderManager, ACryptoProvider);
    }

    /**
     * Self is not consulted, so this version always builds a TElXMLKeyInfoDerivedKeyData.
     */
    public static TElXMLKeyInfoDerivedKeyData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> Self, boolean AOwnResources)
    {
        return new TElXMLKeyInfoDerivedKeyData(AOwnResources);
    }

    public static TElXMLKeyInfoDerivedKeyData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> Self, boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        return new TElXMLKeyInfoDerivedKeyData(AOwnResources, ACryptoProviderManager, ACryptoProvider);
    }

    public String getAType()
    {
        return FType;
    }

    public String getDerivedKeyName()
    {
        return FDerivedKeyName;
    }

    public String getId()
    {
        return FId;
    }

    public TElSymmetricKeyMaterial getKey()
    {
        return FKey;
    }

    public TElXMLKeyInfoKeyDerivationMethod getKeyDerivationMethod()
    {
        return FKeyDerivationMethod;
    }

    public String getMasterKeyName()
    {
        return FMasterKeyName;
    }

    public String getRecipient()
    {
        return FRecipient;
    }

    public void setAType(String value)
    {
        FType = value;
    }

    public void setDerivedKeyName(String value)
    {
        FDerivedKeyName = value;
    }

    public void setId(String value)
    {
        FId = value;
    }

    /**
     * This replaces only the reference; the object previously held is not passed to freeAndNil.
     */
    public void setKey(TElSymmetricKeyMaterial value)
    {
        FKey = value;
    }

    public void setMasterKeyName(String value)
    {
        FMasterKeyName = value;
    }

    public void setRecipient(String value)
    {
        FRecipient = value;
    }

public static void fpc_init_typed_consts_helper()
{
}

/**
 * Typed wrapper for the one-flag creation method; its invoke boxes the flag and casts the result.
 */
private static final class VirtualClassMethodProcVar378 extends FpcBaseProcVarType
{
    public VirtualClassMethodProcVar378(){}

    public VirtualClassMethodProcVar378(Object obj, String methodname, Class[] ptypes)
    {
        super(obj, methodname, ptypes);
    }

    public VirtualClassMethodProcVar378(TMethod m)
    {
        super(m);
    }

    public final TElXMLKeyInfoDerivedKeyData invoke(boolean AOwnResources)
    {
        return (TElXMLKeyInfoDerivedKeyData) invokeObjectFunc(new Object[]{ Boolean.valueOf(AOwnResources)});
    }

}

/**
 * Same as the wrapper above, but it carries the manager and provider as well.
 */
private static final class VirtualClassMethodProcVar388 extends FpcBaseProcVarType
{
    public VirtualClassMethodProcVar388(){}

    public VirtualClassMethodProcVar388(Object obj, String methodname, Class[] ptypes)
    {
        super(obj, methodname, ptypes);
    }

    public VirtualClassMethodProcVar388(TMethod m)
    {
        super(m);
    }

    public final TElXMLKeyInfoDerivedKeyData invoke(boolean AOwnResources, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        return (TElXMLKeyInfoDerivedKeyData) invokeObjectFunc(new Object[]{ Boolean.valueOf(AOwnResources), ACryptoProviderManager, ACryptoProvider});
    }

}

}
