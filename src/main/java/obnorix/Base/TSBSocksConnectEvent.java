/*
 * Holds a callback that is given a sender, a remote host name, a remote port and a TSBBoolean
 * default-processing flag, and fires it through invoke in that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSocksConnectEvent extends FpcBaseProcVarType {

    public TSBSocksConnectEvent() {
    }

    public TSBSocksConnectEvent(Callback callback) {
        // Integer.TYPE stands for the primitive int port; Integer.class would describe a different
        // parameter type.
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbSocksConnectEventCallback", new Class<?>[] {TObject.class, String.class, Integer.TYPE, TSBBoolean.class});
        bt.method.fpcDeepCopy(method);
    }

    public TSBSocksConnectEvent(TMethod method) {
        super(method);
    }

    public TSBSocksConnectEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, String remoteHost, int remotePort, TSBBoolean defaultProcessing) {
        // remotePort is boxed to Integer inside the argument array.
        this.invokeObjectFunc(new Object[] {sender, remoteHost, remotePort, defaultProcessing});
    }

    public static interface Callback {

        void tsbSocksConnectEventCallback(TObject sender, String remoteHost, int remotePort, TSBBoolean defaultProcessing);
    }
}
