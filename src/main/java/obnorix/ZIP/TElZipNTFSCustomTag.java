/*
 * Keeps an NTFS extra-field tag as raw bytes when its type has no dedicated class. The base
 * class's createByType produces it for every type other than 1 and sets its type. Loading copies
 * the body in, saving writes it back unchanged, and the body size is the byte count.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

public class TElZipNTFSCustomTag extends TElZipNTFSTag {
    protected byte[] FTagData;

    public int getBodySize() {
        // A null array counts as an empty body.
        return (FTagData != null) ? FTagData.length : 0;
    }

    public byte[] getTagData() {
        return FTagData;
    }

    public void setTagType(int value) {
        FTagType = value;
    }

    public void setTagData(byte[] value) {
        FTagData = value;
    }

    public TElZipNTFSCustomTag() {
        super();
        FTagType = 0;
        // Starting with an empty array makes the body size 0, so saving writes nothing until data
        // is loaded or set.
        FTagData = new byte[0];
    }

    @Override
    public void Destroy() {
        // releaseArray takes the array through a one-slot holder, and the field is then set from
        // whatever the holder holds afterwards.
        byte[][] data = new byte[1][];
        data[0] = FTagData;
        obnorix.Base.SBUtils.releaseArray(data);
        FTagData = data[0];
        super.Destroy();
    }

    @Override
    public void assign(TElZipNTFSTag source) {
        obnorix.ZIP.TElZipNTFSCustomTag casted;
        super.assign(source);
        if (!(source instanceof TElZipNTFSCustomTag)) {
            throw new EElZipError("Invalid type cast");
        }

        casted = (obnorix.ZIP.TElZipNTFSCustomTag) (source);
        FTagType = casted.getTagType();
        // Cloning keeps the two tags from sharing one byte array.
        FTagData = obnorix.Base.SBBufferUtils.cloneArray(casted.getTagData());
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int offset, int size) {
        // Resizes the body to exactly size bytes, then copies size bytes from buffer at offset; a
        // size of 0 gives an empty body.
        FTagData = (byte[]) system.fpc_setlength_dynarr_generic(FTagData, new byte[size], false, true);
        obnorix.Base.SBBufferUtils.sbMove(buffer, offset, FTagData, 0, size);
    }

    @Override
    public boolean saveToBuffer(byte[][] buffer, int offset, int[] size) {
        int bodySize;
        boolean result;
        bodySize = getBodySize();
        // size[0] holds the caller's capacity on entry; on return it always holds the body size,
        // e.g. capacity 4 with a 10-byte body returns false and size[0] = 10.
        if (size[0] >= bodySize) {
            result = true;
            size[0] = bodySize;
            obnorix.Base.SBBufferUtils.sbMove(FTagData, 0, buffer[0], offset, bodySize);
        } else {
            result = false;
            size[0] = bodySize;
        }
        return result;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
