/*
 * Record pairing a TElMessageHeaderField with a TElParseContext; both fields are public and start
 * null.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseRecordType;

@SuppressWarnings("unused")
final class MimeVars440 extends FpcBaseRecordType {
   
   public TElMessageHeaderField self;
   
   public TElParseContext Context;
   
   public MimeVars440() {
   }

}
