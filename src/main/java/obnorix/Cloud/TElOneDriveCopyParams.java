/*
 * Carries the parameters of a OneDrive copy operation: the source and destination IDs passed to
 * the base class, plus a new name that stays empty unless one is given. create builds an instance
 * through a procedure variable, so the class passed in decides which static factory runs.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

class TElOneDriveCopyParams extends TElOneDriveOperationParams {

    String FNewName;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElOneDriveCopyParams(String sourceID, String destinationID) {
        super(sourceID, destinationID);
        FNewName = SBStrUtils.EmptyString;
    }

    public TElOneDriveCopyParams(String sourceID, String destinationID, String newName) {
        super(sourceID, destinationID);
        FNewName = newName;
    }

    /**
     * Releases the new name through a one-element array slot, writes it back to the field, then
     * runs the base destructor.
     */
    @Override
    public void Destroy() {
        String newNameRef[] = {FNewName};
        SBUtils.releaseString(newNameRef);
        FNewName = newNameRef[0];
        super.Destroy();
    }

    public TElOneDriveCopyParams() {}

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElOneDriveCopyParams create(Class<? extends TElOneDriveOperationParams> this_, String sourceID, String destinationID) {
        // Binds this_ and the method name with parameter types (Class, String, String), and
        // deep-copies that binding into invoker. It then calls invoker with the two IDs and casts
        // the result to TElOneDriveCopyParams.
        VirtualCreateMethod invoker = new VirtualCreateMethod();
        FpcBaseProcVarType method = new VirtualCreateMethod(this_, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class, String.class});
        method.fpcDeepCopy(invoker);
        TElOneDriveCopyParams result = invoker.invoke(sourceID, destinationID);
        return result;
    }

    /**
     * Ignores this_ and uses the two-ID constructor, so the new name is always empty.
     */
    public static TElOneDriveCopyParams create__fpcvirtualclassmethod__(Class<? extends TElOneDriveOperationParams> this_, String sourceID, String destinationID) {
        return new TElOneDriveCopyParams(sourceID, destinationID);
    }

    public static void fpc_init_typed_consts_helper() {}

    public String getNewName() {
        return FNewName;
    }

    private static final class VirtualCreateMethod extends FpcBaseProcVarType {
        public VirtualCreateMethod() {}

        public VirtualCreateMethod(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public VirtualCreateMethod(TMethod method) {
            super(method);
        }

        public final TElOneDriveCopyParams invoke(String sourceID, String destinationID) {
            return (TElOneDriveCopyParams) invokeObjectFunc(new Object[]{sourceID, destinationID});
        }
    }

}
