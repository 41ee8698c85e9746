package obnorix;

import java.util.EventObject;

/** Fires when an element's text content is being populated by Secure Blackbox.  */
public class XmlencryptorFormatTextEvent extends EventObject {

	/** The text content of the node that will be written to the output.  */
	public String text; 
	/** The kind of text node.  */
	public int textType; 
	/** The element hierarchy level.  */
	public int level; 
	/** The element tree path.  */
	public String path; 

	/**
	 * After the handler returns, the text field is written back to the engine as the output text.
	 */
	XmlencryptorFormatTextEvent(Object source) {
		super(source);
		text = null;
		textType = 0;
		level = 0;
		path = null;
	}
}
