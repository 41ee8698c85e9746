/*
 * Keeps a handler for a sender, a mask, a handle object, a file info object, an integer state and
 * two string slots, and runs it through invokeObjectFunc. The handler is bound by target and
 * method name, by a TMethod, or by a Callback object.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerFindFirstEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerFindFirstEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerFindFirstEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerFindFirstEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerFindFirstEvent(Callback callback)
    {
        // The seven classes follow the Callback parameter order exactly, with TSBObject for the
        // handle. Adding or reordering a parameter means editing this list, invoke and the
        // interface together.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerFindFirstEventCallback", new Class[]{TObject.class,String.class,TSBObject.class,TElSftpFileInfo.class,TSBInteger.class,TSBString.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String mask, TSBObject handle, TElSftpFileInfo fileInfo, TSBInteger state, TSBString reason, TSBString message) 
    {
        // Arguments are packed in declaration order. The handler gets the same references, so any
        // change it makes to the handle, state, reason or message objects is seen by the caller
        // after the call returns.
        invokeObjectFunc(new Object[]{sender,mask,handle,fileInfo,state,reason,message});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerFindFirstEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerFindFirstEventCallback(TObject sender, String mask, TSBObject handle, TElSftpFileInfo fileInfo, TSBInteger state, TSBString reason, TSBString message);      
    }
    
}
