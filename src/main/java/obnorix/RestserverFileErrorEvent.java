package obnorix;

import java.util.EventObject;

/**
 * Reports a file error on a client connection, with the file name and error code.
 */
public class RestserverFileErrorEvent extends EventObject {
    RestserverFileErrorEvent(Object s) {
        super(s);
    }

	/**
         *  Contains the ID of the client connection that the file error has occurred for. 
         *
	 */
	public long connectionID = 0l;
	/**
         *  Contains the name of the file that the error has occured with.  
         *
	 */
	public String fileName = null;
	/**
         *  The error code. 
         *
	 */
	public int errorCode = 0;
}
