/*
 * Holds a call target taking a sender, a Name string, an int Port, a TSBString Banner and a byte
 * array Banner_a, and fires it through invoke in that argument order. Targets come from a TMethod,
 * a named context method, or a Callback.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public final class TSSHAuthBannerEvent extends FpcBaseProcVarType
{
    public TSSHAuthBannerEvent()
    {
        super();
    }
    
    public TSSHAuthBannerEvent(Object context, String name, Class[] argumentsDeclaredTypes)
    {
        super(context, name, argumentsDeclaredTypes);
    }
    
    public TSSHAuthBannerEvent(TMethod aMethod)
    {
        super(aMethod);
    }
    
    /**
     * This constructor declares ClassNotFoundException because Class.forName is a checked call, so
     * callers must catch or declare it. "[B" is the JVM name of byte[], matching the Banner_a
     * parameter.
     */
    public TSSHAuthBannerEvent(TSSHAuthBannerEvent.Callback cb) throws ClassNotFoundException
    {
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(cb,  "tsshAuthBannerEventCallback", new Class[]
            {
                TObject.class, 
                String.class, 
                int.class, 
                TSBString.class, 
                Class.forName("[B"), 
            });
        // copy the wrapped callback method into this procvar
        wrapper.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject Sender, String Name, int Port, TSBString Banner, byte[] Banner_a)
    {
        invokeObjectFunc(new Object[] {Sender, Name, Port, Banner, Banner_a});
    }
    
    public interface Callback 
    {
        void tsshAuthBannerEventCallback(TObject Sender, String Name, int Port, TSBString Banner, byte[] Banner_a);
    }
}
