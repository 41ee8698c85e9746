package obnorix.SFTPCommon;

/**
 * The order is the wire byte: textHintToByte and byteToTextHint use positions 0 to 3.
 */
public enum TSBSftpTextHint {
	thKnownText,
	thGuessedText,
	thKnownBinary,
	thGuessedBinary;

	public int fpcOrdinal() {
		return ordinal();
	}
}
