/*
 * Holds HMAC key material for an XML key-info entry and adds one TElHMACKeyMaterial field to the
 * TElXMLKeyInfoData base. The two argument constructors each create that key, and the second
 * passes the crypto provider manager and provider to both the base and the key. Destroy releases
 * the key before the base cleanup. The static create overloads send construction through a proc
 * var built from the class argument. For this class that ends in one of the two
 * create__fpcvirtualclassmethod__ methods, which call the matching constructor.
 */
package obnorix.XMLSecurity;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHMACKeyMaterial;

public class TElXMLKeyInfoHMACData extends TElXMLKeyInfoData
{
    /**
     * setKey stores the reference as given, and Destroy frees whatever FKey holds at that point.
     */
    protected TElHMACKeyMaterial FKey;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElHMACKeyMaterial getKey() { return FKey; }
    public void setKey(TElHMACKeyMaterial value)  { FKey = value; }

    public TElXMLKeyInfoHMACData(boolean AOwnNode)
    {
        super(AOwnNode);
        // Uses the one-argument key constructor with null, unlike the provider overload below,
        // which passes the manager and provider.
        FKey = new TElHMACKeyMaterial(null);
    }
    
    public TElXMLKeyInfoHMACData(boolean AOwnNode, TElCustomCryptoProviderManager ACryptoProviderManager, TElCustomCryptoProvider ACryptoProvider)
    {
        super(AOwnNode, ACryptoProviderManager, ACryptoProvider);
        FKey = new TElHMACKeyMaterial(ACryptoProviderManager, ACryptoProvider);
    }
    
    public void Destroy()
    {
        // Wraps the field in a one-element array so freeAndNil can replace the reference, then
        // copies the element back into FKey.
        Object[] tempObject2 = { FKey };
        SBUtils.freeAndNil(tempObject2);
        FKey = (TElHMACKeyMaterial)tempObject2[0];
        // Base cleanup runs only after the key has been released.
        super.Destroy();
    }
      
    /**
     * Leaves FKey at Java's default of null, so getKey returns null until setKey is called.
     */
    public TElXMLKeyInfoHMACData() {
        super();
    }
    
    private static final class CreateNoProviderProcVar extends org.freepascal.rtl.FpcBaseProcVarType {
        public CreateNoProviderProcVar() {        }
    
        public CreateNoProviderProcVar(Object AObject, String AName, Class[] ParamTypes) {
            super(AObject, AName, ParamTypes);
        }
    
        public CreateNoProviderProcVar(org.freepascal.rtl.TMethod AMethod) {
            super(AMethod);
        }
        
        public final TElXMLKeyInfoHMACData invoke(boolean AOwnNode)
        {
            // Boxes AOwnNode into the argument array and casts the result, so a factory that
            // returns another type raises ClassCastException here.
            return (TElXMLKeyInfoHMACData)invokeObjectFunc(new Object[]{ AOwnNode });
        }
    }
    
    private static final class CreateWithProviderProcVar extends org.freepascal.rtl.FpcBaseProcVarType {
        public CreateWithProviderProcVar() {        }
    
        public CreateWithProviderProcVar(Object AObject, String AName, Class[] ParamTypes) {
            super(AObject, AName, ParamTypes);
        }
    
        public CreateWithProviderProcVar(org.freepascal.rtl.TMethod AMethod) {
            super(AMethod);
        }
        
        public final TElXMLKeyInfoHMACData invoke(boolean AOwnNode, obnorix.Base.TElCustomCryptoProviderManager ACryptoProviderManager, obnorix.Base.TElCustomCryptoProvider ACryptoProvider)
        {
            return (TElXMLKeyInfoHMACData)invokeObjectFunc(new Object[]{ AOwnNode, ACryptoProviderManager, ACryptoProvider });
        }
    }
    
    // dispatches to the create__fpcvirtualclassmethod__ of the given class
    public static TElXMLKeyInfoHMACData create(Class<? extends TElXMLKeyInfoData> cls__, boolean AOwnNode)
    {
        CreateNoProviderProcVar create = new CreateNoProviderProcVar();
        // Builds a proc var from cls__, the method name and the parameter types (Class, boolean),
        // deep-copies it into the local create, then invokes it.
        new CreateNoProviderProcVar(cls__, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, boolean.class }).fpcDeepCopy(create);
        return create.invoke(AOwnNode);
    }
    
    public static TElXMLKeyInfoHMACData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls__, boolean AOwnNode)
    {
        // cls__ is not read, so this version always returns a new TElXMLKeyInfoHMACData whose key
        // is built without a provider.
        return new TElXMLKeyInfoHMACData(AOwnNode);
    }

    public static TElXMLKeyInfoHMACData create(Class<? extends TElXMLKeyInfoData> cls__, boolean AOwnNode, obnorix.Base.TElCustomCryptoProviderManager ACryptoProviderManager, obnorix.Base.TElCustomCryptoProvider ACryptoProvider)
    {
        CreateWithProviderProcVar createWithProvider = new CreateWithProviderProcVar();
        // Follows the same pattern as the no-provider create, with the manager and provider types
        // added to the parameter list so that the four-argument factory is the one named.
        new CreateWithProviderProcVar(cls__, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, boolean.class, obnorix.Base.TElCustomCryptoProviderManager.class, obnorix.Base.TElCustomCryptoProvider.class }).fpcDeepCopy(createWithProvider);
        return createWithProvider.invoke(AOwnNode, ACryptoProviderManager, ACryptoProvider);
    }
    
    public static TElXMLKeyInfoHMACData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls__, boolean AOwnNode, obnorix.Base.TElCustomCryptoProviderManager ACryptoProviderManager, obnorix.Base.TElCustomCryptoProvider ACryptoProvider)
    {
        return new TElXMLKeyInfoHMACData(AOwnNode, ACryptoProviderManager, ACryptoProvider);
    }
    
    public static void fpc_init_typed_consts_helper() {
    }


}
