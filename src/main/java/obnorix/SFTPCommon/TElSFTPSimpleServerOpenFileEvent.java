/*
 * Passes a path, three int values for access, flags and create mode, an attributes object, a
 * handle object, and state, reason and message slots to a handler through invokeObjectFunc.
 * Binding is by target and name, by TMethod or by Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerOpenFileEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerOpenFileEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerOpenFileEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerOpenFileEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerOpenFileEvent(Callback callback)
    {
        // Integer.TYPE, not Integer.class, stands for each of the three primitive int parameters.
        // Using the wrapper class would describe a different signature from the Callback method.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerOpenFileEventCallback", new Class[]{TObject.class,String.class,Integer.TYPE,Integer.TYPE,Integer.TYPE,TElSftpFileAttributes.class,TSBObject.class,TSBInteger.class,TSBString.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String path, int access, int flags, int createMode, TElSftpFileAttributes attributes, TSBObject handle, TSBInteger state, TSBString reason, TSBString message) 
    {
        // The int arguments are autoboxed here, so access 3 becomes an Integer holding 3. The ten
        // entries keep the order of the class list.
        invokeObjectFunc(new Object[]{sender,path,access,flags,createMode,attributes,handle,state,reason,message});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerOpenFileEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerOpenFileEventCallback(TObject sender, String path, int access, int flags, int createMode, TElSftpFileAttributes attributes, TSBObject handle, TSBInteger state, TSBString reason, TSBString message);      
    }
    
}
