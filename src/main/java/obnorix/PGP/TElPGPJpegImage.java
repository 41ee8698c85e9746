/*
 * Keeps JPEG bytes in one of two modes: standalone in FJpegData, or backed by a user attribute
 * image subpacket whose image data every get and set goes through. Output goes through a write
 * event and input through a read event. save hands the whole image to the write handler in one
 * call, and load pulls 64 KiB chunks from the read handler. The stream helpers temporarily install
 * handlers bound to a TElPGPStreamIO and restore the previous ones in finally. The file helpers
 * wrap those stream helpers around a TElFileStream.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElPGPJpegImage extends TObject
{

    TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
    TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
    /**
     * When non-null, this is the authoritative data source and FJpegData is only a snapshot taken
     * when the source was set.
     */
    TElPGPUserAttrImageSubpacket FUserAttrSubpacket = null;
    byte[] FJpegData;

    public static void fpc_init_typed_consts_helper()
    {

    }

    final public void assign(TElPGPJpegImage value)
    {
        // A standalone source gives this object its own SBStrUtils.copy of the bytes, while a
        // subpacket-backed source shares the same subpacket object. In the shared case, a later
        // setJpegData on either image changes both.
        if (value.FUserAttrSubpacket == null)
        {
            FUserAttrSubpacket = null;
            FJpegData = SBStrUtils.copy(value.FJpegData);
        }
        else
        {
            FUserAttrSubpacket = value.FUserAttrSubpacket;
            FJpegData = value.FUserAttrSubpacket.getImageData();
        }
        // Handlers are copied in both branches, so the copy reads and writes through the same
        // callbacks as the source.
        value.FOnRead.fpcDeepCopy(FOnRead);
        value.FOnWrite.fpcDeepCopy(FOnWrite);
    }

    final public void assignTo(TElPGPJpegImage value)
    {
        value.assign(this);
    }

    final public byte[] getJpegData()
    {
        if (FUserAttrSubpacket == null)
        {
            return FJpegData;
        }
        else
        {
            return FUserAttrSubpacket.getImageData();
        }
    }

    final public void setJpegData(byte[] value)
    {
        if (FUserAttrSubpacket == null)
        {
            FJpegData = SBStrUtils.copy(value);
        }
        else
        {
            FUserAttrSubpacket.setImageData(SBStrUtils.copy(value));
        }
    }

    final public void save()
    {
        // Does nothing when no write handler is bound or the data is null or empty. Otherwise the
        // whole image is passed as one write at offset 0.
        if (FOnWrite.method.code != null && (getJpegData() != null ? getJpegData().length : 0) > 0)
        {
            FOnWrite.invoke(this, null, getJpegData(), 0, (getJpegData() != null ? getJpegData().length : 0));
        }

    }

    final public void load()
    {
        TSBBoolean abort = new TSBBoolean();
        byte[] arr = new byte[0];
        byte[] tmp = new byte[0];
        int pos = 0;
        int rd = 0;
        // abort starts false; the read handler can set it to stop the loop.
        TSBBoolean.assign(false).fpcDeepCopy(abort);
        // Without a read handler, load returns and leaves the current data unchanged.
        if (FOnRead.method.code != null)
        {
            try
            {
                // read in 64 KiB chunks until the handler signals abort or returns no data
                do
                {
                    // Each pass grows arr to pos + 65536 so that a full chunk always fits at pos.
                    arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[pos + 65536], false, true);
                    tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, new byte[65536], false, true);
                    final byte[][] tmpArr = new byte[][] { tmp };
                    final int[] rdArr = new int[] { rd };
                    // tmp and rd go in one-element arrays so the handler can replace the buffer
                    // and report the byte count.
                    FOnRead.invoke(this, null, tmpArr, 65536, rdArr, abort);
                    tmp = tmpArr[0];
                    rd = rdArr[0];
                    // Bytes are copied before the loop test, so a chunk returned together with
                    // abort is still kept.
                    SBBufferUtils.sbMove(tmp, 0, arr, pos, rd);
                    pos = pos + rd;
                }
                while (!(TSBBoolean.or(abort, rd == 0)));
                // Trims the over-allocation. For example, reads of 65536, 1000 and 0 bytes grow
                // arr to 65536, 131072 and 132072 bytes, and it is trimmed to 66536.
                arr = (byte[])system.fpc_setlength_dynarr_generic(arr, new byte[pos], false, true);
                // setJpegData stores SBStrUtils.copy of arr before the finally block releases arr;
                // in subpacket mode the data lands in the subpacket.
                setJpegData(arr);
            }
            finally
            {
                SBUtils.releaseArray(new byte[][] { arr });
                SBUtils.releaseArray(new byte[][] { tmp });
            }
        }
    }

    final public void saveToStream(TElStream stream) throws ClassNotFoundException
    {
        TSBPGPWriteEvent prevEvent = new TSBPGPWriteEvent();
        TElPGPStreamIO io = new TElPGPStreamIO(stream);
        // Saves the current handler so the caller's binding comes back after the stream write.
        getOnWrite().fpcDeepCopy(prevEvent);
        try
        {
            // The parameter class list must match the signature of io's write method for the event
            // to bind.
            setOnWrite(new TSBPGPWriteEvent(io, "write", new Class[] { TObject.class, TObject.class, byte[].class, int.class, int.class }));
            save();
        }
        finally
        {
            // Restoring in finally puts back the caller's handler even when save throws; io is
            // freed afterwards.
            prevEvent.fpcDeepCopy(FOnWrite);
            SBUtils.freeAndNil(new Object[] { io });
        }
    }

    final public void loadFromStream(TElStream stream) throws ClassNotFoundException
    {
        TSBPGPReadEvent prevEvent = new TSBPGPReadEvent();
        TElPGPStreamIO io = new TElPGPStreamIO(stream);
        getOnRead().fpcDeepCopy(prevEvent);
        try
        {
            // The class list matches the read handler shape used by load: a replaceable buffer, a
            // requested count, a returned count and an abort flag.
            setOnRead(new TSBPGPReadEvent(io, "read", new Class[] { TObject.class, TObject.class, byte[][].class, int.class, int[].class, TSBBoolean.class }));
            load();
        }
        finally
        {
            prevEvent.fpcDeepCopy(FOnRead);
            SBUtils.freeAndNil(new Object[] { io });
        }
    }

    final public void saveToFile(String fileName) throws ClassNotFoundException
    {
        // No file is opened when there is no data to write.
        if ((getJpegData() != null ? getJpegData().length : 0) != 0)
        {
            TElFileStream fileStream = new TElFileStream(fileName, "rw", false);
            try
            {
                saveToStream(fileStream);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] { fileStream });
            }
        }
    }

    final public void loadFromFile(String fileName) throws ClassNotFoundException
    {
        // Opened with mode "r" because loading only reads.
        TElFileStream fileStream = new TElFileStream(fileName, "r", false);
        try
        {
            loadFromStream(fileStream);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] { fileStream });
        }
    }

    public static TElPGPJpegImage create(Class<? extends TElPGPJpegImage> cls)
    {
        final class CreateNoArgProcVarType extends FpcBaseProcVarType
        {
            public CreateNoArgProcVarType() {}

            public CreateNoArgProcVarType(Object obj, String mtdName, Class[] prms) { super(obj, mtdName, prms); }

            public CreateNoArgProcVarType(TMethod method) { super(method); }

            final public TElPGPJpegImage invoke()
            {
                return (TElPGPJpegImage)this.invokeObjectFunc(new Object[] { });
            }
        }

        CreateNoArgProcVarType procvar = new CreateNoArgProcVarType();
        new CreateNoArgProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(procvar);
        return procvar.invoke();
    }

    public static TElPGPJpegImage create__fpcvirtualclassmethod__(Class<? extends TElPGPJpegImage> cls)
    {
        return new TElPGPJpegImage();
    }

    public static TElPGPJpegImage create(Class<? extends TElPGPJpegImage> cls, TElPGPUserAttrImageSubpacket subpacket)
    {
        final class CreateSubpacketProcVarType extends FpcBaseProcVarType
        {
            public CreateSubpacketProcVarType() {}

            public CreateSubpacketProcVarType(Object obj, String mtdName, Class[] prms) { super(obj, mtdName, prms); }

            public CreateSubpacketProcVarType(TMethod method) { super(method); }

            final public TElPGPJpegImage invoke(TElPGPUserAttrImageSubpacket subpacket)
            {
                return (TElPGPJpegImage)this.invokeObjectFunc(new Object[] { subpacket });
            }
        }

        CreateSubpacketProcVarType procvar = new CreateSubpacketProcVarType();
        // Binds to the two-parameter factory overload, so a subclass can supply its own
        // construction from a subpacket.
        new CreateSubpacketProcVarType(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElPGPUserAttrImageSubpacket.class }).fpcDeepCopy(procvar);
        return procvar.invoke(subpacket);
    }

    public static TElPGPJpegImage create__fpcvirtualclassmethod__(Class<? extends TElPGPJpegImage> cls, TElPGPUserAttrImageSubpacket subpacket)
    {
        return new TElPGPJpegImage(subpacket);
    }


    public TElPGPJpegImage()
    {
        super();
        // Resets both handler fields to unbound events, which save and load treat as no handler.
        new TSBPGPWriteEvent().fpcDeepCopy(FOnWrite);
        new TSBPGPReadEvent().fpcDeepCopy(FOnRead);
    }

    public TElPGPJpegImage(TElPGPUserAttrImageSubpacket subpacket)
    {
        super();
        // Only format 1 is accepted; the mask reads the format byte as unsigned before comparing.
        if ((subpacket.getImageFormat() & 0xFF) != 1)
        {
            throw new EElPGPInvalidDataException("Invalid parameter");
        }
        FUserAttrSubpacket = subpacket;
        // Snapshot only; getJpegData reads the subpacket while it is set.
        FJpegData = subpacket.getImageData();
    }

    public TSBPGPReadEvent getOnRead()
    {
        TSBPGPReadEvent result = new TSBPGPReadEvent();
        // Returns a separate event object with the binding copied in, so changing the result does
        // not rebind this image.
        FOnRead.fpcDeepCopy(result);
        return result;
    }

    public TSBPGPWriteEvent getOnWrite()
    {
        TSBPGPWriteEvent result = new TSBPGPWriteEvent();
        FOnWrite.fpcDeepCopy(result);
        return result;
    }

    public void setOnRead(TSBPGPReadEvent value)
    {
        // The field object is kept and the new binding is copied into it.
        value.fpcDeepCopy(FOnRead);
    }

    public void setOnWrite(TSBPGPWriteEvent value)
    {
        value.fpcDeepCopy(FOnWrite);
    }

    @Override
    public void Destroy()
    {
        // The holder array lets releaseArray replace the reference, and whatever it leaves is
        // stored back. In subpacket mode this releases only the snapshot.
        byte[][] holder = new byte[][] { FJpegData };
        SBUtils.releaseArray(holder);
        FJpegData = holder[0];
        super.Destroy();
    }

    static
    {
        TElPGPJpegImage.fpc_init_typed_consts_helper();
    }

}
