/*
 * Forwards a sender, a string handle, a context object, an integer state and a string reason to a
 * handler. The handler is bound by target and method name, by a TMethod or by a Callback, and is
 * invoked through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerFindNextResultEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerFindNextResultEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerFindNextResultEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerFindNextResultEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerFindNextResultEvent(Callback callback)
    {
        // Five classes matching the Callback method. This is the find-next request list without
        // the TElSftpFileInfo entry, so the two lists must not be mixed up when editing.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerFindNextResultEventCallback", new Class[]{TObject.class,String.class,TObject.class,TSBInteger.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String handle, TObject context, TSBInteger state, TSBString reason) 
    {
        // The argument order here must match the class list above.
        invokeObjectFunc(new Object[]{sender,handle,context,state,reason});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerFindNextResultEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerFindNextResultEventCallback(TObject sender, String handle, TObject context, TSBInteger state, TSBString reason);      
    }
    
}
