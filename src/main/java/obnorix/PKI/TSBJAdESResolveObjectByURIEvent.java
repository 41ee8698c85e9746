package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p> The TSBJAdESResolveObjectByURIEvent is an EventType, its instances refer to callback methods which accept URIs and return the objects/data the URI points to.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> URI - the URI to resolve.
 * <p> BaseURI - the URI of the parent element to assume this URI is relative to.
 * <p> Params - additional parameters of the resolution process.
 */
public final class TSBJAdESResolveObjectByURIEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract for this event: the Callback constructor below relies on this method name
	 * and parameter list.
	 */
	public interface Callback {
		/**
		 * <p> The TSBJAdESResolveObjectByURIEvent is an EventType, its instances refer to callback methods which accept URIs and return the objects/data the URI points to.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> URI - the URI to resolve.
		 * <p> BaseURI - the URI of the parent element to assume this URI is relative to.
		 * <p> Params - additional parameters of the resolution process.
		 */
		void tsbjAdESResolveObjectByURIEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, String BaseURI, TElJAdESResolveObjectByURIEventParams Params);
	}
	
    public TSBJAdESResolveObjectByURIEvent() { }
    
    /**
     * Binds a named method on any object; argumentTypes must list the parameter classes in the
     * same order invoke passes its arguments.
     */
    public TSBJAdESResolveObjectByURIEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESResolveObjectByURIEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * The name string and the class list must stay identical to the Callback method; renaming or
     * reordering one without the other breaks the binding.
     */
    public TSBJAdESResolveObjectByURIEvent(Callback handler) {
    	super(handler, "tsbjAdESResolveObjectByURIEventCallback", TObject.class, TElJAdESSignatureInfo.class, String.class, String.class, TElJAdESResolveObjectByURIEventParams.class);
	}
    
    /**
     * Arguments are forwarded in declaration order; any result is discarded because the handler
     * returns void.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, String BaseURI, TElJAdESResolveObjectByURIEventParams Params) {
        invokeObjectFunc(Sender, SignatureInfo, URI, BaseURI, Params);
	}
}
