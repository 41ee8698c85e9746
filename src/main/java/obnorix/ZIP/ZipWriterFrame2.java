/*
 * Mutable record holding one public zip writer reference and nothing else.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ZipWriterFrame2 extends FpcBaseRecordType
{
    public TElZipWriter self;

    public ZipWriterFrame2(){
    }
}
