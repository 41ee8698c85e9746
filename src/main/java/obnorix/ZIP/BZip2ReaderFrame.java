/*
 * Mutable record whose only content is a public BZip2 reader reference.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class BZip2ReaderFrame extends FpcBaseRecordType
{
    public TElBZip2Reader reader;

    public BZip2ReaderFrame(){
    }
}
