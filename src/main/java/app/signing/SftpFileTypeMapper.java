/*
 * Converts in both directions between the library's TSBSftpFileType enum and int codes 0 to 8,
 * using tables that mirror each other. It also checks single-bit flag values and builds a bit mask
 * from a range of positions.
 */
package app.signing;

import obnorix.SFTPCommon.TSBSftpFileType;

public class SftpFileTypeMapper {

	/**
	 * The listed single-bit values pass through unchanged. Every other code goes to
	 * CoreUtils.throwIntError.
	 */
	public static int toFlagValue(int code) {
		int result;

		switch (code) {
		case 2:
			result = 2;
			break;

		case 4:
		{
			result = 4;
		}
		break;

		case 128:
			result = 128;
			break;

		case 8:
			result = 8;
			break;

		case 16:
			result = 16;
			break;

		case 1:
			result = 1;
			break;

		default: {
			String numInText;

			numInText = CoreUtils.intToString(code);
			CoreUtils.throwIntError(31457282, "Invalid SAML binding type: " + numInText);

			// Reached only if throwIntError returns, in which case the method yields 1.
			result = 1;
		}
		}

		return result;
	}

	public static int toFileTypeCode(TSBSftpFileType type_) {
		// Starts at the unknown code, so an enum value that matches no branch below still maps to
		// 4.
		int result = 4;

		if (type_ == null) {
			result = 4;
		} else {
			if (type_ == TSBSftpFileType.ftFile) {
				result = 0;
			} else if (type_ == TSBSftpFileType.ftDirectory) {
				result = 1;
			} else if (type_ == TSBSftpFileType.ftSymblink) {
				result = 2;
			} else if (type_ == TSBSftpFileType.ftSpecial) {
				result = 3;
			} else if (type_ == TSBSftpFileType.ftUnknown) {
				result = 4;
			} else if (type_ == TSBSftpFileType.ftSocket) {
				result = 5;
			} else if (type_ == TSBSftpFileType.ftCharDevice) {
				result = 6;
			} else if (type_ == TSBSftpFileType.ftBlockDevice) {
				result = 7;
			} else if (type_ == TSBSftpFileType.ftFIFO) {
				result = 8;
			}
		}

		return result;
	}

	/**
	 * Sets bit n for each n from 0 to 6 that lies within startValue to endValue inclusive. For
	 * example, (2, 4) gives 0x04 | 0x08 | 0x10 = 0x1C, and a start greater than the end gives 0.
	 * Positions outside 0 to 6 are ignored, so the result always fits in seven bits before the
	 * cast to short.
	 */
	public static short computeAccessMask(int startValue, int endValue) {
		int result = 0;

		if ((startValue <= 0) && (endValue >= 0))
			result |= 0x0001;
		if ((startValue <= 1) && (endValue >= 1))
			result |= 0x0002;
		if ((startValue <= 2) && (endValue >= 2))
			result |= 0x0004;
		if ((startValue <= 3) && (endValue >= 3))
			result |= 0x0008;
		if ((startValue <= 4) && (endValue >= 4))
			result |= 0x0010;
		if ((startValue <= 5) && (endValue >= 5))
			result |= 0x0020;
		if ((startValue <= 6) && (endValue >= 6))
			result |= 0x0040;

		return (short) result;
	}

	/**
	 * Reverses toFileTypeCode. A code outside 0 to 8 becomes ftUnknown instead of raising an
	 * error.
	 */
	public static TSBSftpFileType toFileType(int code) {
		TSBSftpFileType result;

		switch (code) {
		case 0:
			result = TSBSftpFileType.ftFile;
			break;

		case 1:
			result = TSBSftpFileType.ftDirectory;
			break;

		case 2:
			result = TSBSftpFileType.ftSymblink;
			break;

		case 3:
			result = TSBSftpFileType.ftSpecial;
			break;

		case 4:
			result = TSBSftpFileType.ftUnknown;
			break;

		case 5:
			result = TSBSftpFileType.ftSocket;
			break;

		case 6:
			result = TSBSftpFileType.ftCharDevice;
			break;

		case 7:
			result = TSBSftpFileType.ftBlockDevice;
			break;

		case 8:
			result = TSBSftpFileType.ftFIFO;
			break;

		default: {
			result = TSBSftpFileType.ftUnknown;
		}
		}

		return result;
	}
}
