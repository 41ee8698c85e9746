/*
 * Asymmetric-key variant of TElXMLKeyInfoData that adds only constructors and static factories.
 * Each create overload wraps a call to create__fpcvirtualclassmethod__ on the class given as cls
 * in a procedure-variable object, copies it into a typed wrapper and invokes it, so the object
 * built depends on cls. The create__fpcvirtualclassmethod__ overloads here simply call the
 * matching constructor. The two nested wrappers differ only in the argument list their invoke
 * passes on.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;

public class TElXMLKeyInfoAsymmetricData extends TElXMLKeyInfoData {

    static {
        fpc_init_typed_consts_helper();
    }

    public TElXMLKeyInfoAsymmetricData() {
	super();
    }

    public TElXMLKeyInfoAsymmetricData(boolean MemOnly) {
	super(MemOnly);
    }

    public TElXMLKeyInfoAsymmetricData(boolean MemOnly, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {
	super(MemOnly, CryptoProviderManager, CryptoProvider);
    }

    /**
     * Builds an untyped binding from cls, the method name and the parameter types Class and
     * boolean, deep-copies it into the typed wrapper o and calls it with MemOnly. Whatever the
     * bound method returns must be a TElXMLKeyInfoAsymmetricData, or the cast in invoke throws
     * ClassCastException.
     */
    public static TElXMLKeyInfoAsymmetricData create(Class<? extends TElXMLKeyInfoData> cls, boolean MemOnly) {
        TElXMLKeyInfoAsymmetricData.CreateWithFlag o = new TElXMLKeyInfoAsymmetricData.CreateWithFlag();
        ((FpcBaseProcVarType) new TElXMLKeyInfoAsymmetricData.CreateWithFlag(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Boolean.TYPE})).fpcDeepCopy(o);
        return o.invoke(MemOnly);
    }

    public static TElXMLKeyInfoAsymmetricData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls, boolean MemOnly) {
    	return new TElXMLKeyInfoAsymmetricData(MemOnly);
    }

    /**
     * Same path as the one-flag create, with the provider manager and provider added to both the
     * parameter type list and the arguments.
     */
    public static TElXMLKeyInfoAsymmetricData create(Class<? extends TElXMLKeyInfoData> cls, boolean MemOnly, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {
        TElXMLKeyInfoAsymmetricData.CreateWithProvider o = new TElXMLKeyInfoAsymmetricData.CreateWithProvider();
        ((FpcBaseProcVarType) new TElXMLKeyInfoAsymmetricData.CreateWithProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Boolean.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).fpcDeepCopy(o);
        return o.invoke(MemOnly, CryptoProviderManager, CryptoProvider);
    }

    public static TElXMLKeyInfoAsymmetricData create__fpcvirtualclassmethod__(Class<? extends TElXMLKeyInfoData> cls, boolean MemOnly, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {
    	return new TElXMLKeyInfoAsymmetricData(MemOnly, CryptoProviderManager, CryptoProvider);
    }

    public static void fpc_init_typed_consts_helper() {;}
    
    /**
     * Typed wrapper for the one-flag factory; invoke boxes MemOnly into the argument array and
     * casts the result.
     */
    private final static class CreateWithFlag extends FpcBaseProcVarType {
        public CreateWithFlag(){ super();}

        public CreateWithFlag(Object Self,String ProcName,Class[] ParamTypes){ super(Self,ProcName,ParamTypes);}

        public CreateWithFlag(TMethod method){ super(method);}

        public final TElXMLKeyInfoAsymmetricData invoke(boolean MemOnly) {
            return (TElXMLKeyInfoAsymmetricData) invokeObjectFunc(new Object[] { MemOnly});
        }
    }

    /**
     * Typed wrapper for the three-argument factory; invoke passes the arguments in the order of
     * the parameter types given in create.
     */
    private final static class CreateWithProvider extends FpcBaseProcVarType {
        public CreateWithProvider(){ super();}

        public CreateWithProvider(Object Self, String ProcName, Class[] ParamTypes){ super(Self,ProcName,ParamTypes);}

        public CreateWithProvider(TMethod method){ super(method);}
        
        public final TElXMLKeyInfoAsymmetricData invoke(boolean MemOnly, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider) {
            return (TElXMLKeyInfoAsymmetricData) invokeObjectFunc(new Object[] { MemOnly, CryptoProviderManager, CryptoProvider});
        }
    }
}
