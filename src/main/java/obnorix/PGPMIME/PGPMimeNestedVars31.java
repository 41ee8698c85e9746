/*
 * Record that groups a PGP/MIME handler with a charset and a destination stream; the header
 * encoding starts as heAutoDetect until it is assigned.
 */
package obnorix.PGPMIME;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElHeaderEncoding;

// record with value semantics
final class PGPMimeNestedVars31 extends FpcBaseRecordType {
    public TElMessagePartHandlerPGPMime handler;
    public String Charset;
    public TAnsiStringMIMEStream Destination;
    public TElHeaderEncoding HeaderEncoding = TElHeaderEncoding.heAutoDetect;

    public PGPMimeNestedVars31() {
    }
}
