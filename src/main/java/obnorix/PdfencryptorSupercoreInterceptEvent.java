package obnorix;

import java.util.EventObject;

/**
 * Package-private constructor, so only obnorix package code creates it; listeners get it in
 * supercoreIntercept.
 */
public class PdfencryptorSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	PdfencryptorSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
