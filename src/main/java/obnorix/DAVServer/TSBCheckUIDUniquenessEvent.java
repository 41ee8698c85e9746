package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.DAVCommon.TElDirInfoPropertiesList;

/* 
        @param Sender [in] This parameter provides the reference to the object which fired this event.
        @param UID [in] This parameter provides the uid to be checked.
        @param Principal [in] This parameter provides the reference to the Principal object.
        @param Properties [in] This parameter provides a reference to the properties of the 
                              collection object (calendar or addressbook).
        @param Valid [out] This parameter reports whether the uid is unique.
        
        This event is fired by WebDAVServer when it needs to check whether the provided uid is globally unique.*/
public final class TSBCheckUIDUniquenessEvent extends FpcBaseProcVarType {
    
    /**
     * Implement this to receive the event; valid is a boxed boolean so the handler can write the
     * result back.
     */
    public interface Callback {
        public abstract void tsbCheckUIDUniquenessEventCallback(TObject sender, String uid, TElWebDAVPrincipal principal, TElDirInfoPropertiesList properties, TSBBoolean varValid);
    }

    public  TSBCheckUIDUniquenessEvent() {
        super();
    }

    public  TSBCheckUIDUniquenessEvent(Object target, String m, Class[] args) {
        super(target, m, args);
    }

    public  TSBCheckUIDUniquenessEvent(TMethod method) {
        super(method);
    }

    /**
     * Wraps the callback by reflective lookup of its method name and parameter types, then
     * deep-copies into this instance's method; the Class array must match the Callback signature
     * exactly or the lookup fails.
     */
    public  TSBCheckUIDUniquenessEvent(Callback callback) {
        super();
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbCheckUIDUniquenessEventCallback", new Class[] {TObject.class, String.class, TElWebDAVPrincipal.class, TElDirInfoPropertiesList.class, TSBBoolean.class});
        type.method.fpcDeepCopy(method);
    }

    /**
     * Arguments are passed in the same order as the Callback parameters.
     */
    public final void invoke(TObject Sender, String uid, TElWebDAVPrincipal principal, TElDirInfoPropertiesList properties, TSBBoolean varValid) {
        invokeObjectFunc(new Object[] {Sender, uid, principal, properties, varValid});
    }

}
