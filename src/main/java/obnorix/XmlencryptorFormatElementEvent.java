package obnorix;

import java.util.EventObject;

/** Fires when an element tag is being populated by Secure Blackbox.  */
public class XmlencryptorFormatElementEvent extends EventObject {

	/** Leading whitespace of the start tag.  */
	public String startTagWhitespace; 
	/** Leading whitespace of the end tag.  */
	public String endTagWhitespace; 
	/** The element hierarchy level.  */
	public int level; 
	/** The element tree path.  */
	public String path; 
	/** true if this element has any child elements.  */
	public boolean hasChildElements; 

	/**
	 * Fields are filled in by the firing code; the two whitespace values are written back to the
	 * engine after the handler returns.
	 */
	XmlencryptorFormatElementEvent(Object source) {
		super(source);
		startTagWhitespace = null;
		endTagWhitespace = null;
		level = 0;
		path = null;
		hasChildElements = false;
	}
}
