/*
 * Mutable record whose only field links to an enclosing BZip2WriterFrame.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class BZip2NestedFrame extends FpcBaseRecordType
{
    public BZip2WriterFrame parent;

    public BZip2NestedFrame(){
    }
}
