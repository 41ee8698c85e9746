/*
 * Record that groups a PGP/MIME handler with option flags, body and header charsets and three
 * boolean switches, all starting at Java defaults.
 */
package obnorix.PGPMIME;

import org.freepascal.rtl.FpcBaseRecordType;

// record with value semantics
final class PGPMimeNestedVars34 extends FpcBaseRecordType {
    public TElMessagePartHandlerPGPMime handler;
    public short AOptions;
    public String BodyCharset;
    public String HeaderCharset;
    public boolean IgnoreBodyNativeCharset;
    public boolean IgnoreHeaderNativeCharset;
    public boolean bActivatePartHandlers;

    public PGPMimeNestedVars34() {
    }
}
