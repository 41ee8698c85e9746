/*
 * Constants for vCard and calendar text handling: numeric error codes 1 to 5, version codes,
 * BEGIN/END delimiters built by concatenation, version strings and error message texts.
 */
package obnorix.DAVCommon;

public final class SBVCard {


	public static final byte SB_VCARDCAL_ERROR_VERSION = 1;
	public static final byte SB_VCARDCAL_ERROR_FORMAT = 2;
	public static final byte SB_VCARDCAL_ERROR_INTERNAL = 3;
	public static final byte SB_VCARDCAL_ERROR_NON_EXPANDABLE = 4;
	public static final byte SB_VCARDCAL_ERROR_UNSUPPORTED_VERSION = 5;

	/**
	 * -1 stays outside the version codes 0 to 2, so it cannot collide with a known version.
	 */
	public static final byte SB_VCARDCAL_VERSION_UNKNOWN = -1;

	/**
	 * Codes 0, 1 and 2 are named after the strings "2.1", "3.0" and "4.0" declared below.
	 */
	public static final byte SB_VCARDCAL_VERSION_2_1 = 0;
	public static final byte SB_VCARDCAL_VERSION_3_0 = 1;
	public static final byte SB_VCARDCAL_VERSION_4_0 = 2;

	/**
	 * The strings from here on are package-private, visible only inside obnorix.DAVCommon.
	 */
	static final String SB_DIRINFO_BEGIN = "BEGIN";

	static final String SB_DIRINFO_END = "END";

	/**
	 * Both parts are constants, so the header is the compile-time constant "BEGIN:VCARD" and the
	 * footer "END:VCARD".
	 */
	static final String SB_VCARDCAL_HEADER = SB_DIRINFO_BEGIN + ":VCARD";
	static final String SB_VCARDCAL_FOOTER = SB_DIRINFO_END + ":VCARD";

	static final String SB_VCARDCAL_S_VERSION_2_1 = "2.1";
	static final String SB_VCARDCAL_S_VERSION_3_0 = "3.0";
	static final String SB_VCARDCAL_S_VERSION_4_0 = "4.0";

	static final String SWrongVersion = "Wrong vCard version";
	static final String SWrongFormat = "Wrong vCard format";
	static final String SUnsupportedVersion = "Unsupported version";
	static final String SInsertToEmptyListError = "Can not insert an item to empty list";
	static final String SNonExpandableComponent = "Component is not expandable";

	/**
	 * Evaluates to "BEGIN:VCALENDAR" and, for the footer, "END:VCALENDAR".
	 */
	static final String SB_VCAL_HEADER = SB_DIRINFO_BEGIN + ":VCALENDAR";
	static final String SB_VCAL_FOOTER = SB_DIRINFO_END + ":VCALENDAR";

	static final String SB_VCAL_VERSION_2_0 = "2.0";
}
