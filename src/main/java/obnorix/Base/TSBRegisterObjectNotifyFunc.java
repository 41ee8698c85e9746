/*
 * Holds a procedure value that takes an int class ID and an object. It has no Callback interface,
 * so it is built from a TMethod or from an object, a method name and parameter types.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBRegisterObjectNotifyFunc extends FpcBaseProcVarType {

    public TSBRegisterObjectNotifyFunc() {
    }

    public TSBRegisterObjectNotifyFunc(TMethod method) {
        super(method);
    }

    public TSBRegisterObjectNotifyFunc(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(int classID, Object classObj) {
        this.invokeObjectFunc(new Object[] {classID, classObj});
    }
}
