/*
 * Sends a sender, a path, a context object, an attributes object, an integer state and a string
 * reason to a handler through invokeObjectFunc. The handler is bound by target and name, by
 * TMethod or by Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerRequestAttributes2Event extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerRequestAttributes2Event()
    {
        super();
    }
    public  TElSFTPSimpleServerRequestAttributes2Event(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerRequestAttributes2Event(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerRequestAttributes2Event(Callback callback)
    {
        // The six classes mirror the Callback parameters in order, with TElSftpFileAttributes in
        // fourth place. Any change to that signature has to be made here, in invoke and in the
        // interface.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerRequestAttributes2EventCallback", new Class[]{TObject.class,String.class,TObject.class,TElSftpFileAttributes.class,TSBInteger.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String path, TObject context, TElSftpFileAttributes attributes, TSBInteger state, TSBString reason) 
    {
        // The attributes object is passed as is, so the caller sees any change the handler makes
        // to it.
        invokeObjectFunc(new Object[]{sender,path,context,attributes,state,reason});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerRequestAttributes2EventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerRequestAttributes2EventCallback(TObject sender, String path, TObject context, TElSftpFileAttributes attributes, TSBInteger state, TSBString reason);      
    }
    
}
