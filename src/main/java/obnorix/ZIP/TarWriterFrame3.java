/*
 * Record with a single public tar writer field and no behaviour.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class TarWriterFrame3 extends FpcBaseRecordType
{
    public TElTarWriter self;

    public TarWriterFrame3(){
    }
}
