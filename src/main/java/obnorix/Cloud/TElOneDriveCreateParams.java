/*
 * Carries the parameters of a OneDrive create operation: the IDs passed to the base class, the
 * name to create, and whether an object is expected back. It also has a slot where the created
 * TElOneDriveFile can be stored. create builds an instance through a procedure variable bound to
 * the class passed in.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;

class TElOneDriveCreateParams extends TElOneDriveOperationParams {

    String FName;
    boolean FObjectExpected;
    TElOneDriveFile FCreatedObject;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The created object starts null and is set only through setCreatedObject.
     */
    public TElOneDriveCreateParams(String sourceID, String destinationID, String name, boolean objectExpected) {
        super(sourceID, destinationID);
        FCreatedObject = null;
        FName = name;
        FObjectExpected = objectExpected;
    }

    /**
     * The created object is only dropped here, not freed.
     */
    @Override
    public void Destroy() {
        String nameRef[] = {FName};
        SBUtils.releaseString(nameRef);
        FName = nameRef[0];
        FCreatedObject = null;
        super.Destroy();
    }

    public TElOneDriveCreateParams() {}

    /**
     * Leaves FName null and FObjectExpected false, the Java defaults.
     */
    public TElOneDriveCreateParams(String sourceID, String destinationID) {
        super(sourceID, destinationID);
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElOneDriveCreateParams create(Class<? extends TElOneDriveOperationParams> this_, String sourceID, String destinationID) {
        // Deep-copies a binding of this_ and the factory name into invoker, calls it with the two
        // IDs and casts the result to TElOneDriveCreateParams.
        VirtualCreateMethod invoker = new VirtualCreateMethod();
        FpcBaseProcVarType method = new VirtualCreateMethod(this_, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class, String.class});
        method.fpcDeepCopy(invoker);
        TElOneDriveCreateParams result = invoker.invoke(sourceID, destinationID);
        return result;
    }

    /**
     * Ignores this_ and uses the two-ID constructor, so the result has a null name and expects no
     * object.
     */
    public static TElOneDriveCreateParams create__fpcvirtualclassmethod__(Class<? extends TElOneDriveOperationParams> this_, String sourceID, String destinationID) {
        return new TElOneDriveCreateParams(sourceID, destinationID);
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElOneDriveFile getCreatedObject() {
        return FCreatedObject;
    }

    public void setCreatedObject(TElOneDriveFile value) {
        FCreatedObject = value;
    }

    public String getName() {
        return FName;
    }

    public boolean getObjectExpected() {
        return FObjectExpected;
    }

    private static final class VirtualCreateMethod extends FpcBaseProcVarType {
        public VirtualCreateMethod() {}

        public VirtualCreateMethod(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public VirtualCreateMethod(TMethod method) {
            super(method);
        }

        public final TElOneDriveCreateParams invoke(String sourceID, String destinationID) {
            return (TElOneDriveCreateParams) invokeObjectFunc(new Object[]{sourceID, destinationID});
        }
    }

}
