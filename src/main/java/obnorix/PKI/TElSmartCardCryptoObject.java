/*
 * Abstract base for objects held on a smart card, carrying a handle and a key ID for subclasses.
 * The constructor and clear both call reset. The owning container attaches and detaches itself
 * through setKeyContainer. create builds instances through a by-name class-method call.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;

public abstract class TElSmartCardCryptoObject extends TElCustomCryptoObject {
    protected long FHandle;
    protected byte[] FKeyID;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElSmartCardCryptoObject(TElCustomCryptoProvider ACryptoProvider) {
        super(ACryptoProvider);
        reset();
    }

    /**
     * The container's releaseObject calls this with null to detach the object before the provider
     * releases it.
     */
    protected final void setKeyContainer(TElCustomCryptoKeyContainer AKeyContainer) {
        FKeyContainer = AKeyContainer;
    }

    @Override
    public void clear() {
        reset();
    }

    public TElSmartCardCryptoObject() {
    }

    public static TElSmartCardCryptoObject create(Class<? extends TElCustomCryptoObject> cls, TElCustomCryptoProvider ACryptoProvider) {
        class CreateFuncType extends FpcBaseProcVarType {
            public CreateFuncType() {
            }

            public CreateFuncType(Object target, String methodName, Class[] argClasses) {
                super(target, methodName, argClasses);
            }

            public CreateFuncType(TMethod other) {
                super(other);
            }

            public final TElSmartCardCryptoObject invoke(TElCustomCryptoProvider provider) {
                return (TElSmartCardCryptoObject) invokeObjectFunc(new Object[]{provider});
            }
        }
        CreateFuncType f = new CreateFuncType();
        ((FpcBaseProcVarType) new CreateFuncType(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class})).fpcDeepCopy(f);
        return f.invoke(ACryptoProvider);
    }

    /**
     * Returns null here; create reaches this method by name.
     */
    public static TElSmartCardCryptoObject create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoObject> cls, TElCustomCryptoProvider ACryptoProvider) {
        return null;
    }

    protected abstract void dropObject();

    public static void fpc_init_typed_consts_helper() {
    }
}
