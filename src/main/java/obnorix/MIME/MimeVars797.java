package obnorix.MIME;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record with no fields of its own; any state comes only from FpcBaseRecordType.
 */
@SuppressWarnings("unused")
final class MimeVars797 extends FpcBaseRecordType {
   
   public MimeVars797() {
   }

}
