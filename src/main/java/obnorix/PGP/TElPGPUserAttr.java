/*
 * Represents a user attribute whose subpackets live in FPacket, with FJpegImages kept alongside as
 * one TElPGPJpegImage wrapper per JPEG image subpacket. addImage and removeImage change both lists
 * together, linking each wrapper to its subpacket through FUserAttrSubpacket. synchronizeImages
 * rebuilds the wrappers from FPacket after assign replaces its contents. compare matches users by
 * their subpackets regardless of order, and Destroy frees the wrappers before releasing both owned
 * objects.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElPGPUserAttr extends TElPGPCustomUser
{
    protected TElPGPUserAttrEntity FPacket;

    /**
     * Wrappers are indexed by image number. An index here is not the index of the matching
     * subpacket in FPacket, which may also hold other subpackets.
     */
    protected ArrayList FJpegImages;

    public TElPGPUserAttr()
    {
        super();
        FPacket = new TElPGPUserAttrEntity();
        FJpegImages = new ArrayList();
    }

    @Override
    public void Destroy()
    {
        // Wrappers are freed while the list still exists. freeAndNil then receives each field
        // through a one-element array, and the field is set back from that slot.
        clearJpegImages();
        Object[] tempObjectEvalArray;
        tempObjectEvalArray = new Object[]{FPacket};
        SBUtils.freeAndNil(tempObjectEvalArray);
        FPacket = (TElPGPUserAttrEntity) tempObjectEvalArray[0];
        tempObjectEvalArray = new Object[]{FJpegImages};
        SBUtils.freeAndNil(tempObjectEvalArray);
        FJpegImages = (ArrayList) tempObjectEvalArray[0];
        super.Destroy();
    }

    @Override
    protected boolean compare(TElPGPCustomUser user)
    {
        // Anything other than a TElPGPUserAttr compares false.
        boolean result = false;
        if (user instanceof TElPGPUserAttr)
        {
            // Counts must match first. Then each of our subpackets must equal some subpacket of
            // the other user, found by linear search, so order does not matter. Matching is not
            // one-to-one: ours [A, A] against theirs [A, B] passes, because both A find the same
            // partner.
            if (((TElPGPUserAttr) user).FPacket.getSubpackets().getCount() != FPacket.getSubpackets().getCount())
                return result;

            for (int i = 0, stop_ = FPacket.getSubpackets().getCount() - 1; i <= stop_; i++)
            {
                boolean found = false;
                for (int j = 0, stop__ = ((TElPGPUserAttr) user).FPacket.getSubpackets().getCount() - 1; j <= stop__; j++)
                {
                    if (((TElPGPUserAttrSubpacket) FPacket.getSubpackets().getItem(i)).compare((TElPGPUserAttrSubpacket) ((TElPGPUserAttr) user).FPacket.getSubpackets().getItem(j)))
                    {
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    return result;
                }
            }

            result = true;
        }

        return result;
    }

    @Override
    public void assign(TElPGPCustomUser source)
    {
        super.assign(source);
        if (!(source instanceof TElPGPUserAttr))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        FPacket.assign(((TElPGPUserAttr) source).FPacket);
        // Rebuilds the wrappers so they refer to the subpackets FPacket holds after the copy.
        synchronizeImages();
    }

    @Override
    public void assignTo(TElPGPCustomUser dest)
    {
        // The inherited assignTo runs before the type check. The copy itself goes through
        // dest.assign, which then runs synchronizeImages on dest.
        super.assignTo(dest);
        if (!(dest instanceof TElPGPUserAttr))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPUserAttr) dest).assign(this);
    }

    protected final void clearJpegImages()
    {
        // Each slot is freed and nulled before the list is emptied, so no entry is left pointing
        // at a freed wrapper.
        for (int i = 0, stop_ = FJpegImages.getCount() - 1; i <= stop_; i++)
        {
            if (FJpegImages.getItem(i) != null)
            {
                ((TElPGPJpegImage) FJpegImages.getItem(i)).Free();
                FJpegImages.setItem(i, null);
            }
        }

        FJpegImages.clear();
    }

    protected final void synchronizeImages()
    {
        clearJpegImages();
        for (int i = 0, stop_ = FPacket.getSubpackets().getCount() - 1; i <= stop_; i++)
        {
            // Only subpackets of the image class with subpacket type 1 and image format 1 get a
            // wrapper. So FJpegImages index i is the i-th such subpacket in FPacket order.
            if (FPacket.getSubpackets().getItem(i) instanceof TElPGPUserAttrImageSubpacket && (((TElPGPUserAttrImageSubpacket) FPacket.getSubpackets().getItem(i)).getSubpacketType() & 0xff) == 1 && (((TElPGPUserAttrImageSubpacket) FPacket.getSubpackets().getItem(i)).getImageFormat() & 0xff) == 1)
                FJpegImages.add_2(new TElPGPJpegImage((TElPGPUserAttrImageSubpacket) FPacket.getSubpackets().getItem(i)));
        }
    }

    public final TElPGPJpegImage getImage(int index)
    {
        // Out-of-range indexes, negative or past the end, give null instead of throwing.
        return (index >= 0) && (FJpegImages.getCount() > index) ? (TElPGPJpegImage) FJpegImages.getItem(index) : null;
    }

    public final void setImage(int index, TElPGPJpegImage value)
    {
        // Out-of-range indexes are ignored. Otherwise value is copied into the existing wrapper,
        // which keeps its identity and its link to the subpacket.
        if ((index >= 0) && (FJpegImages.getCount() > index))
            ((TElPGPJpegImage) FJpegImages.getItem(index)).assign(value);
    }

    public final int addImage(TElPGPJpegImage image)
    {
        int result;
        TElPGPUserAttrImageSubpacket subpacket;
        // The caller's image is copied into a new wrapper, so the object passed in is not stored
        // in FJpegImages.
        TElPGPJpegImage intImage = new TElPGPJpegImage();
        intImage.assign(image);
        subpacket = new TElPGPUserAttrImageSubpacket();
        subpacket.setHeaderVersion((byte) 1);
        subpacket.setSubpacketType((byte) 1); //image subpacket

        subpacket.setImageFormat((byte) 1); //Jpeg image
        // The subpacket takes the copy's JPEG bytes. The back link set next lets removeImage find
        // this subpacket later.
        subpacket.setImageData(intImage.FJpegData);
        intImage.FUserAttrSubpacket = subpacket;
        // The returned index is the position in FJpegImages, while the subpacket is appended to
        // the end of FPacket's list.
        result = FJpegImages.add_2(intImage);
        FPacket.getSubpackets().add_2(subpacket);
        return result;
    }

    public final boolean removeImage(int index)
    {
        boolean result = false;
        if ((index < 0) || (FJpegImages.getCount() <= index))
        {
            return result;
        }

        // The subpacket is looked up through the wrapper's link. If it is no longer in FPacket,
        // false is returned and neither list changes.
        int subIndex = FPacket.getSubpackets().indexOf(getImage(index).FUserAttrSubpacket);
        if (subIndex < 0)
        {
            return result;
        }
        ((TElPGPUserAttrSubpacket) FPacket.getSubpackets().getItem(subIndex)).Free();
        FPacket.getSubpackets().removeAt(subIndex);
        getImage(index).Free();
        FJpegImages.removeAt(index);
        result = true;
        return result;
    }

    public final void clearImages()
    {
        // Always removes index 0, so each pass shifts the remaining images down and also frees
        // their linked subpacket.
        while (imageCount() > 0)
        {
            removeImage(0);
        }
    }

    public final int imageCount()
    {
        return FJpegImages.getCount();
    }

    public static TElPGPUserAttr create(Class<? extends TElPGPCustomUser> selfType)
    {
        return new VirtualClassCreate(selfType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
    }

    public static TElPGPUserAttr create__fpcvirtualclassmethod__(Class<? extends TElPGPCustomUser> selfType)
    {
        return new TElPGPUserAttr();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElPGPTrust getTrust()
    {
        return FTrust;
    }

    @Override
    protected boolean isValidSignature(TElPGPSignature signature)
    {
        // Any signature is accepted for a user attribute.
        return true;
    }

    private static final class VirtualClassCreate extends FpcBaseProcVarType
    {
        public VirtualClassCreate()
        {
        }

        public VirtualClassCreate(Object target, String methodName, Class[] methodArgs)
        {
            super(target, methodName, methodArgs);
        }

        public VirtualClassCreate(TMethod source)
        {
            super(source);
        }

        public final TElPGPUserAttr invoke()
        {
            return (TElPGPUserAttr) invokeObjectFunc(new Object[]{});
        }
    }
}
