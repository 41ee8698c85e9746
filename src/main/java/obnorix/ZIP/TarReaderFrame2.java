/*
 * Mutable record holding one public tar reader reference and nothing else.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class TarReaderFrame2 extends FpcBaseRecordType
{
    public TElTarReader owner;

    public TarReaderFrame2(){
    }
}
