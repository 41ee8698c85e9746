/*
 * Mutable record holding one public zip reader reference and nothing else.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ZipReaderFrame2 extends FpcBaseRecordType
{
    public TElZipReader owner;

    public ZipReaderFrame2(){
    }
}
