/*
 * Converts compound-file directory entries to and from 128-byte records, using the inherited
 * stream read and write so that the records pass through the directory's virtual stream.
 */
package obnorix.Office;

import obnorix.Base.SBUtils;

public class TElCompoundFileDirectoryStream extends TElCompoundFileVirtualStream
{
    static 
    {
        fpc_init_typed_consts_helper();
    }

    public TElCompoundFileDirectoryStream() 
    {
        super();
    }

    public TElCompoundFileDirectoryStream(TElCompoundFileStorage storage) 
    {
        super(storage);
    }

    public TElCompoundFileDirectoryStream(TElCompoundFileStorage storage, 
        TElCompoundFileStreamEntry entry) 
    {
        super(storage, entry);
    }

    public final int read(TSBCompoundFileDirectoryEntry dirEntry) 
    {
        // 128 bytes is the fixed size of one directory record.
        byte[] buffer = new byte[128];
        int result = read(buffer, 0, buffer.length);
        // The record is decoded only after a full 128 bytes were read. On a short read, dirEntry
        // is left unchanged, and the caller must check that the result is below 128.
        if (buffer.length == result) 
        {
            SBCompoundFileBase.getCompoundFileDirectoryEntryFromByteArray(buffer, 0, dirEntry);
        }
        byte[][] arr = new byte[1][];
        arr[0] = buffer;
        SBUtils.releaseArray(arr);
        buffer = arr[0];
        return result;
    }

    public final int write(TSBCompoundFileDirectoryEntry dirEntry) 
    {
        byte[] buffer = new byte[128];
        byte[][] arr = new byte[1][];
        arr[0] = buffer;
        // The buffer is passed through a one-element array, so the helper can fill or replace it,
        // and the result is read back from the array.
        SBCompoundFileBase.getByteArrayFromCompoundFileDirectoryEntry(dirEntry, arr, 0);
        buffer = arr[0];
        // The method returns whatever the inner write reports. It does not check that all 128
        // bytes were written.
        int result = write(buffer, buffer.length);
        arr = new byte[1][];
        arr[0] = buffer;
        SBUtils.releaseArray(arr);
        buffer = arr[0];
        return result;
    }

    public static void fpc_init_typed_consts_helper() {}
}
