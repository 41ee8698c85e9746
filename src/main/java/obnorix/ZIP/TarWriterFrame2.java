/*
 * Mutable record holding one public tar writer reference and nothing else.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class TarWriterFrame2 extends FpcBaseRecordType
{
    public TElTarWriter self;

    public TarWriterFrame2(){
    }
}
