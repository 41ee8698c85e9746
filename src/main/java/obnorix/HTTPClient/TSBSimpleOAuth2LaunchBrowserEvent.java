/*
 * Wraps a handler that receives a sender and an authorization URL as a string, and invoke forwards
 * both values unchanged.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSimpleOAuth2LaunchBrowserEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbSimpleOAuth2LaunchBrowserEventCallback(TObject Sender, String AuthorizationURL);
    }

    public TSBSimpleOAuth2LaunchBrowserEvent()
    {
    }

    public TSBSimpleOAuth2LaunchBrowserEvent(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSBSimpleOAuth2LaunchBrowserEvent(TMethod pm)
    {
        super(pm);
    }

    public TSBSimpleOAuth2LaunchBrowserEvent(Callback callback)
    {
        // The binding goes by the method name in this string. Renaming the Callback method without
        // changing the string breaks it.
        FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tsbSimpleOAuth2LaunchBrowserEventCallback",
                new Class[]{TObject.class, String.class});
        pv.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String AuthorizationURL)
    {
        invokeObjectFunc(new Object[]{Sender, AuthorizationURL});
    }

}
