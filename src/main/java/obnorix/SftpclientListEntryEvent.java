/*
 * Carries one listing entry's file name, which is null until set.
 */
package obnorix;

public class SftpclientListEntryEvent extends java.util.EventObject {

	public String filename = null;

	SftpclientListEntryEvent(Object source) {
		super(source);
	}

}
