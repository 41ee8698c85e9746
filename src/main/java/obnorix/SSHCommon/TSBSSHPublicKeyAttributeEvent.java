/*
 * Wraps a callback that is told an attribute's name and whether it is mandatory, along with the
 * sender. Construct it from a Callback or a method binding, then fire it with invoke.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSSHPublicKeyAttributeEvent extends FpcBaseProcVarType
{
    public TSBSSHPublicKeyAttributeEvent()
    {
    }

    public TSBSSHPublicKeyAttributeEvent(Object holder, String clsname, Class[] mpm)
    {
        super(holder, clsname, mpm);
    }

    public TSBSSHPublicKeyAttributeEvent(TMethod m)
    {
        super(m);
    }

    public TSBSSHPublicKeyAttributeEvent(TSBSSHPublicKeyAttributeEvent.Callback meth)
    {
        // The temporary wrapper is bound to meth by the method name and the three parameter
        // classes, and its method record is then copied into this one.
        TSBSSHPublicKeyAttributeEvent proc = new TSBSSHPublicKeyAttributeEvent(meth, "tsbsshPublicKeyAttributeEventCallback", new Class[] {TObject.class, String.class, boolean.class});
        proc.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String AttributeName, boolean Mandatory)
    {
        // Mandatory travels as a boxed Boolean, in the order given by the constructor's class
        // list.
        invokeObjectFunc(new Object[] {Sender, AttributeName, Mandatory});
    }

    public static interface Callback
    {
        public void tsbsshPublicKeyAttributeEventCallback(TObject Sender, String AttributeName, boolean Mandatory);
    }
}
