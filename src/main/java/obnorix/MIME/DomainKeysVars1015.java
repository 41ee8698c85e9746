/*
 * Record type with no fields of its own, built only by its no-argument constructor.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseRecordType;

@SuppressWarnings("unused")
final class DomainKeysVars1015 extends FpcBaseRecordType {
   
   public DomainKeysVars1015() {
   }

}
