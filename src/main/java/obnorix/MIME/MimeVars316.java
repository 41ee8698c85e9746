/*
 * Record holding one public TElMessage reference in owner, which is null until assigned.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseRecordType;

@SuppressWarnings("unused")
final class MimeVars316 extends FpcBaseRecordType {
   
   public TElMessage owner;
   
   public MimeVars316() {
   }

}
