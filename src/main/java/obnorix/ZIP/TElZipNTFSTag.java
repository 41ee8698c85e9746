/*
 * Base type for tags inside an NTFS extra-field extension. It holds the tag type and the owning
 * extension and defines empty body, load and save hooks for subclasses to override. createByType
 * chooses the subclass from the numeric type.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

public class TElZipNTFSTag extends TObject {
    protected int FTagType = 0;
    protected TElZipEntityNTFSExtension FOwner = null;

    public TElZipEntityNTFSExtension getOwner() {
        return FOwner;
    }

    public int getTagType() {
        return FTagType;
    }

    public static obnorix.ZIP.TElZipNTFSTag createByType(Class<? extends TElZipNTFSTag> c, int tagType) {
        obnorix.ZIP.TElZipNTFSTag result;
        result = null;
        // XOR with the sign bit makes an unsigned comparison, but with tagType == 1 required the
        // test is just tagType == 1; every other value, 0 and negatives included, gives a custom
        // tag of that type.
        if ((0x80000000 ^ tagType) >= (0x80000000 ^ (1)) && tagType == 1) {
            result = new TElZipNTFSTag1();
        } else {
            obnorix.ZIP.TElZipNTFSCustomTag tmp = new TElZipNTFSCustomTag();
            result = tmp;
            tmp.setTagType(tagType);
        }
        return result;
    }

    @Override
    public void Destroy() {
        FOwner = null;
        super.Destroy();
    }

    public int getBodySize() {
        return 0;
    }

    public void assign(TElZipNTFSTag source) {
        // In the base class only a null source fails this check and raises EElZipError.
        if (!(source instanceof TElZipNTFSTag)) {
            throw new EElZipError("Invalid type cast");
        }
    }

    public void assignTo(TElZipNTFSTag dest) {
        // The destination's class decides which fields are copied and which type check applies.
        dest.assign(this);
    }

    public void loadFromBuffer(byte[] buffer, int offset, int size) {
    }

    public boolean saveToBuffer(byte[][] buffer, int offset, int[] size) {
        // The base tag has no body: it reports size 0 and false.
        size[0] = 0;
        return false;
    }

    public void setOwner(obnorix.ZIP.TElZipEntityNTFSExtension value) {
        FOwner = value;
    }

    /**
     * Does nothing here; only the custom tag stores a new type.
     */
    public void setTagType(int value) {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
