package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientListEntryEvent extends EventObject {

	/**
	 * Returns the name (basename) of the file or folder.
	 */

	public String filename;


	/**
	 * filename stays null until the component fills it in.
	 */
	WebdavclientListEntryEvent(Object source) {
		super(source);

		filename = null;
	}
}
