/*
 * Holds message texts for stream failures: truncated data, digest mismatch, unreadable stream, and
 * user cancellation.
 */
package obnorix.Cloud;

public final class SBAuthDataStream
{

	static final String SUnexpectedEndOfData = "Unexpected end of data";

	static final String SInvalidDigest = "Invalid digest";

	static final String SStreamNotReadable = "Stream is not readable";

	static final String SCancelledByUser = "Cancelled by user";
}
