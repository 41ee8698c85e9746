/*
 * Event object holding an operation id, a string id and an arbitrary object; only code in this
 * package can construct it.
 */
package obnorix;

import java.util.EventObject;

public class CertificatevalidatorSupercoreInterceptEvent extends EventObject {

	public int opId;
	public String id;
	public Object obj;

	CertificatevalidatorSupercoreInterceptEvent(Object source) { 
		super(source);
	}
}
