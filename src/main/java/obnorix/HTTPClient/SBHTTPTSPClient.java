/*
 * Defines uppercase media-type strings for time-stamp queries and replies, JSON and octet streams;
 * the class has no methods or state.
 */
package obnorix.HTTPClient;

public final class SBHTTPTSPClient {
	static final String sTimestampQuery = "APPLICATION/TIMESTAMP-QUERY";
	static final String sTimestampReply = "APPLICATION/TIMESTAMP-REPLY";
	static final String sTimestampResponse = "APPLICATION/TIMESTAMP-RESPONSE";
	static final String sTimestampResult = "APPLICATION/TIMESTAMP-RESULT";
	static final String sApplicationJSON = "APPLICATION/JSON";
	static final String sTimestampOctetStream = "APPLICATION/OCTET-STREAM";
	static final String sTimestampBinaryOctetStream = "BINARY/OCTET-STREAM";
}
