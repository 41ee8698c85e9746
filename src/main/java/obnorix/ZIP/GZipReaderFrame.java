/*
 * Mutable record whose only content is a public GZip reader reference.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class GZipReaderFrame extends FpcBaseRecordType
{
    public TElGZipReader reader;

    public GZipReaderFrame(){
    }
}
