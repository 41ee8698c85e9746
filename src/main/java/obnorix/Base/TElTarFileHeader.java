/*
 * Tar header object that owns a base header and an optional UStar header, plus the local header
 * offset, the header size (512 by default) and the file size. assign and assignTo copy one header
 * into another. calculateCheckSum sums the unsigned bytes of the serialized headers and counts the
 * checksum field, bytes 148 to 155, as spaces. Destroy frees both owned headers.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;

import obnorix.ZIP.EElTarError;

public class TElTarFileHeader extends TObject
{
    protected TElBaseTarHeader FBase;
    protected boolean FHasUStar;
    /**
     * Null until assign copies one in or setUStar sets it. calculateCheckSum dereferences it
     * whenever FHasUStar is true, so FHasUStar must be true only when this is non-null.
     */
    protected TElUStarTarHeader FUStar;
    /**
     * Neither the offset nor FLocalHeaderSize is copied by assign.
     */
    protected long FLocalHeaderOffset;
    protected long FLocalHeaderSize;
    protected long FFileSize;

    public TElTarFileHeader()
    {
        super();
        FBase = new TElBaseTarHeader();
        FHasUStar = false;
        FUStar = null;
        FLocalHeaderOffset = 0;
        FLocalHeaderSize = 512;
        FFileSize = 0;
    }

    @Override
    public void Destroy()
    {
        java.lang.Object[] tempWrapFree = {FBase};

        SBUtils.freeAndNil(tempWrapFree);
        FBase = (obnorix.Base.TElBaseTarHeader) tempWrapFree[0];
        if (FUStar != null)
        {

            java.lang.Object[] tempWrapFree_ = {FUStar};

            SBUtils.freeAndNil(tempWrapFree_);
            FUStar = (obnorix.Base.TElUStarTarHeader) tempWrapFree_[0];
        }
        super.Destroy();
    }

    public final void assign(TElTarFileHeader Source)
    {
        if (!( (Source) instanceof obnorix.Base.TElTarFileHeader))
        {
            throw new EElTarError("Invalid type cast");
        }
        TElTarFileHeader src = Source;
        FBase.assign(src.FBase);
        FHasUStar = src.FHasUStar;
        // When the source has no UStar header, any UStar header this object already has is kept
        // and not cleared.
        if (src.FUStar != null)
        {
            if (FUStar == null)
            {
                FUStar = new TElUStarTarHeader();
            }
            FUStar.assign(src.FUStar);
        }
        FFileSize = src.FFileSize;
    }

    /**
     * Delegates to Dest.assign(this). A null Dest fails the instanceof test and raises
     * EElTarError.
     */
    public final void assignTo(TElTarFileHeader Dest)
    {
        if (!( (Dest) instanceof obnorix.Base.TElTarFileHeader))
        {
            throw new EElTarError("Invalid type cast");
        }
        TElTarFileHeader dst = Dest;
        dst.assign(this);
    }

    public final long calculateCheckSum()
    {
        long valCalculateCheckSum = 0;
        byte[] p = null;
        int i = 0;
        int l = 0;

        // The loops index bytes 0 to 155 directly, so the saved base header must be at least 156
        // bytes long.
        p = FBase.saveToBuffer();
        valCalculateCheckSum = 0;
        for (int tempLcv0 = 0, tempLcv1 = 147; tempLcv0

            <= tempLcv1
                ; tempLcv0 ++)

        {
            i = tempLcv0;
            valCalculateCheckSum = valCalculateCheckSum + (p[i] & 0xFF);
        }
        /* the checksum field itself is counted as spaces */
        for (int tempLcv0 = 148, tempLcv1 = 155; tempLcv0

            <= tempLcv1
                ; tempLcv0 ++)

        {
            i = tempLcv0;
            valCalculateCheckSum = valCalculateCheckSum +
                (long)(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(" ", (short) 0))[0] & 0xFF);
        }
        for (int tempLcv0 = 156, tempLcv1 = (p == null ? 0 : p.length) - 1; tempLcv0

            <= tempLcv1
                ; tempLcv0 ++)

        {
            i = tempLcv0;
            valCalculateCheckSum = valCalculateCheckSum + (p[i] & 0xFF);
        }
        if (FHasUStar)
        {
            // The UStar buffer is summed in full, with no excluded range.
            p = FUStar.saveToBuffer();
            l = p == null ? 0 : p.length;
            
		for(int tempLcv0 = 0; tempLcv0
                <= l - 1; ++tempLcv0)

            {
                i = tempLcv0;
                valCalculateCheckSum = valCalculateCheckSum + (p[i] & 0xFF);
            }
        }
        return valCalculateCheckSum;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElBaseTarHeader getBase()
    {
        return FBase;
    }

    public long getFileSize()
    {
        return FFileSize;
    }

    public boolean getHasUStar()
    {
        return FHasUStar;
    }

    public long getLocalHeaderOffset()
    {
        return FLocalHeaderOffset;
    }

    public long getLocalHeaderSize()
    {
        return FLocalHeaderSize;
    }

    public TElUStarTarHeader getUStar()
    {
        return FUStar;
    }

    public void setBase(TElBaseTarHeader Value)
    {
        // Replaces the owned base header without freeing the previous one. Destroy frees whatever
        // FBase holds at that time.
        FBase = Value;
    }

    public void setFileSize(long Value)
    {
        FFileSize = Value;
    }

    public void setHasUStar(boolean Value)
    {
        FHasUStar = Value;
    }

    public void setLocalHeaderOffset(long Value)
    {
        FLocalHeaderOffset = Value;
    }

    public void setLocalHeaderSize(long Value)
    {
        FLocalHeaderSize = Value;
    }

    public void setUStar(TElUStarTarHeader Value)
    {
        FUStar = Value;
    }


}
