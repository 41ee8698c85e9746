/*
 * Hands a handler a path, a handle object, a long file offset, a buffer with a start index and a
 * length to read, and slots for the read count, state and reason. It calls the handler via
 * invokeObjectFunc after binding by name, TMethod or Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerReadEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerReadEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerReadEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerReadEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerReadEvent(Callback callback)
    {
        // Long.TYPE and Integer.TYPE stand for the primitive offset, bufOffset and toread
        // parameters. The read count is a TSBInteger object, so the handler receives a reference
        // to it.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerReadEventCallback", new Class[]{TObject.class,String.class,TObject.class,Long.TYPE,byte[].class,Integer.TYPE,Integer.TYPE,TSBInteger.class,TSBInteger.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String path, TObject handle, long offset, byte[] buf, int bufOffset, int toread, TSBInteger read, TSBInteger state, TSBString reason) 
    {
        // For offset 4096, bufOffset 0 and toread 512, the ten-entry array holds a Long 4096, the
        // buffer, an Integer 0 and an Integer 512 in those positions.
        invokeObjectFunc(new Object[]{sender,path,handle,offset,buf,bufOffset,toread,read,state,reason});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerReadEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerReadEventCallback(TObject sender, String path, TObject handle, long offset, byte[] buf, int bufOffset, int toread, TSBInteger read, TSBInteger state, TSBString reason);      
    }
    
}
