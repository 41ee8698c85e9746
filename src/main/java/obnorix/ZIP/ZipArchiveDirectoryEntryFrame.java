/*
 * Mutable record whose only content is a public reference to a zip archive directory entry.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseRecordType;

final class ZipArchiveDirectoryEntryFrame extends FpcBaseRecordType
{
    public TElZipArchiveDirectoryEntry self;

    public ZipArchiveDirectoryEntryFrame(){
    }
}
