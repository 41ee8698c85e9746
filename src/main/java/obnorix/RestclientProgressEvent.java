package obnorix;

import java.util.EventObject;

/**
 * Progress report for a REST client transfer; the handler may set cancel to abort it.
 */
public class RestclientProgressEvent extends EventObject {
    RestclientProgressEvent(Object s) {
        super(s);
    }

	/**
         *  Specifies the total size of the data that is being processed. 
         *
         * Using this parameter and current you can calculate the percentage of completed
         * download or upload operation.
	 */
	public long total = 0l;
	/**
         *  Specifies the total number of processed bytes. 
         *
         * Using this parameter and total you can calculate the percentage of completed
         * download or upload operation.
	 */
	public long current = 0l;
	/**
         *  Set this parameter to true to stop the download/upload process and return an error. 
         *
	 */
	public boolean cancel = false;
}
