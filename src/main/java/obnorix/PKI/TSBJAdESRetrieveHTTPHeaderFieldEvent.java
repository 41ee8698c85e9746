package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;

/**
 * <p> Occurs when HTTP header fields for a URI are requested from the application.
 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
 * <p> URI - the URI the injected header data is associated with. For HTTP, this will be the URL of the connection.
 * <p> HeaderData - a StringList, each string of which contains a HTTP header with name:value pair.
 */
public final class TSBJAdESRetrieveHTTPHeaderFieldEvent extends FpcBaseProcVarType {
	/**
	 * Handler contract for header injection: the handler adds name:value lines to the HeaderData
	 * list passed in.
	 */
	public interface Callback {
		/**
		 * <p> Occurs when HTTP header fields for a URI are requested from the application.
		 * <p> SignatureInfo - contains the information about the signature this event is triggered on.
		 * <p> URI - the URI the injected header data is associated with. For HTTP, this will be the URL of the connection.
		 * <p> HeaderData - a StringList, each string of which contains a HTTP header with name:value pair.
		 */
		void tsbjAdESRetrieveHTTPHeaderFieldEventCallback(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, TElStringList HeaderData);
	}
	
    public TSBJAdESRetrieveHTTPHeaderFieldEvent() { }
    
    /**
     * Binds a named method reflectively; argumentTypes must match its four parameters in invoke's
     * order.
     */
    public TSBJAdESRetrieveHTTPHeaderFieldEvent(Object instance, String methodName, Class ... argumentTypes) {
    	super(instance, methodName, argumentTypes);
    }
    
	public TSBJAdESRetrieveHTTPHeaderFieldEvent(TMethod handler) {
        super(handler);
    }
        
    /**
     * Only four parameter classes are listed here because this event has no Params object. Keep
     * them aligned with the Callback signature.
     */
    public TSBJAdESRetrieveHTTPHeaderFieldEvent(Callback handler) {
    	super(handler, "tsbjAdESRetrieveHTTPHeaderFieldEventCallback", TObject.class, TElJAdESSignatureInfo.class, String.class, TElStringList.class);
	}
    
    /**
     * HeaderData is passed by reference, so entries the handler adds are visible to the caller
     * after this returns.
     */
    public final void invoke(TObject Sender, TElJAdESSignatureInfo SignatureInfo, String URI, TElStringList HeaderData) {
        invokeObjectFunc(Sender, SignatureInfo, URI, HeaderData);
	}
}
