/*
 * Record with a single public tar writer field and an empty constructor.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class TarWriterFrame4 extends FpcBaseRecordType
{
    public TElTarWriter self;

    public TarWriterFrame4(){
    }
}
