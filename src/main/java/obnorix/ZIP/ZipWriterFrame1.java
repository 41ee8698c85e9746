/*
 * Mutable record whose only content is a public zip writer reference.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ZipWriterFrame1 extends FpcBaseRecordType
{
    public TElZipWriter self;

    public ZipWriterFrame1(){
    }
}
