/*
 * Mutable record whose only content is a public zip reader reference.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ZipReaderFrame1 extends FpcBaseRecordType
{
    public TElZipReader owner;

    public ZipReaderFrame1(){
    }
}
