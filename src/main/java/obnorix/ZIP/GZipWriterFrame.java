/*
 * Mutable record whose only content is a public GZip writer reference.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class GZipWriterFrame extends FpcBaseRecordType
{
    public TElGZipWriter writer;

    public GZipWriterFrame(){
    }
}
