/*
 * Error codes and message strings for state storage failures. Each code is the facility base plus
 * a step from 1 to 9: for example, file-not-found is 0x00020040 + 0x08 = 0x00020048. Each code
 * pairs with the message constant of the matching name, and messages containing {0} take one
 * formatted argument.
 */
package obnorix.DC;

/**
* Package-level constants for state storage.
*/
public final class SBDCStateStorage
{
	/**
	 * All nine codes are defined relative to this base, so changing it shifts every code together.
	 */
	public static final int ERROR_FACILITY_DC_STORAGE = 0x00020040;

	public static final int SB_DC_ERROR_STORAGE_FEATURE_NOT_IMPLEMENTED = ERROR_FACILITY_DC_STORAGE + 0x01;
	public static final int SB_DC_ERROR_STORAGE_COULD_NOT_PICK_RANDOM_NAME = ERROR_FACILITY_DC_STORAGE + 0x02;
	public static final int SB_DC_ERROR_STORAGE_COULD_NOT_CREATE_TEMP_STREAM = ERROR_FACILITY_DC_STORAGE + 0x03;
	public static final int SB_DC_ERROR_STORAGE_BAD_TEMP_STREAM = ERROR_FACILITY_DC_STORAGE + 0x04;
	public static final int SB_DC_ERROR_STORAGE_FAILED_TO_RENAME_FILE = ERROR_FACILITY_DC_STORAGE + 0x05;
	public static final int SB_DC_ERROR_STORAGE_FILE_ALREADY_EXISTS = ERROR_FACILITY_DC_STORAGE + 0x06;
	public static final int SB_DC_ERROR_STORAGE_FAILED_TO_DELETE_FILE = ERROR_FACILITY_DC_STORAGE + 0x07;
	public static final int SB_DC_ERROR_STORAGE_FILE_NOT_FOUND = ERROR_FACILITY_DC_STORAGE + 0x08;
	public static final int SB_DC_ERROR_STORAGE_COULD_NOT_OPEN_STATE_FILE = ERROR_FACILITY_DC_STORAGE + 0x09;

	static final String SFeatureNotImplemented = "Feature is not implemented";
	static final String SCouldNotPickRandomName = "Could not pick a random name for temporary file";
	static final String SCouldNotCreateTempStream = "Could not create a temporary stream: {0}";
	static final String SBadTempStream = "Bad temporary stream object";
	static final String SFailedToRenameFile = "Failed to rename file: {0}";
	static final String SFileAlreadyExists = "File already exists";
	static final String SFailedToDeleteFile = "Failed to delete file: {0}";
	static final String SFileNotFound = "File not found";
	static final String SCouldNotOpenStateFile = "Could not open state file: {0}";
}
