package obnorix;

/**
 * Gives the read-only About text that every component returns from getAbout.
 */
public class AboutPropertyEditor {
	/**
	 * The same constant text for every component, with no instance data.
	 */
	static final String ABOUT_TEXT = "obnorix components library";

	public static String getAboutText() {
		return ABOUT_TEXT;
	}
}
