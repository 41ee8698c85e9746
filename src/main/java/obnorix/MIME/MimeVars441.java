/*
 * Record carrying one TElParseContext reference, which is null until a caller sets it.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseRecordType;

@SuppressWarnings("unused")
final class MimeVars441 extends FpcBaseRecordType {
   
   public TElParseContext Context;
   
   public MimeVars441() {
   }

}
