/*
 * Mutable record whose only content is a public tar writer reference.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class TarWriterFrame1 extends FpcBaseRecordType
{
    public TElTarWriter self;

    public TarWriterFrame1(){
    }
}
