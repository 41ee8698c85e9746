/*
 * Mutable record whose only field links to an enclosing GZipWriterFrame.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class GZipNestedFrame extends FpcBaseRecordType
{
    public GZipWriterFrame parentFrame;

    public GZipNestedFrame(){
    }
}
