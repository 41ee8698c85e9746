/*
 * Mutable record whose only content is a public BZip2 writer reference.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class BZip2WriterFrame extends FpcBaseRecordType
{
    public TElBZip2Writer self;

    public BZip2WriterFrame(){
    }
}
