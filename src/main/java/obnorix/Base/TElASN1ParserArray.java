/*
 * Serves reads and skips for a child parser from a parent tag's content that is already in memory,
 * moving the parent's FCurrBufferIndex as bytes are taken. The bytes come from the parent's own
 * FBuffer, or from the root tag's buffer when FReadFromRoot is set. In single-load mode, once the
 * parent's data is processed, reads and skips also count down the parent's FSizeLeft and return
 * zero once it reaches zero.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElASN1ParserArray extends TElASN1ParserBase
{
    /**
     * Chooses the source of onRead: false reads the parent's FBuffer, true delegates to
     * onReadFromRoot.
     */
    protected boolean FReadFromRoot;
    static
    {
        fpc_init_typed_consts_helper();
    }
    /**
     * size[0] holds the requested byte count on entry and the number copied on return; buffer[0]
     * receives the bytes at index zero.
     */
    @Override
    public void onRead(TObject sender, byte[][] buffer, int[] size )
    {
        if (!FReadFromRoot)
        {
            if ((!FParent.FSingleLoad) || 
                (!FParent.FDataProcessed) || 
                (FParent.FSizeLeft > 0))
            {
                long sizeToCopy = (((FParent.FBuffer != null) ? FParent.FBuffer.length : 0)) - FParent.FCurrBufferIndex;
                // The request is cut to what is left: with FBuffer of 100 bytes and the index at
                // 90, a request of 16 copies 10 bytes and moves the index to 100.
                if (size[0] >= sizeToCopy)
                {
                    size[0] = (int)(((FParent.FBuffer != null) ? FParent.FBuffer.length : 0) - FParent.FCurrBufferIndex);
                    SBBufferUtils.sbMove(FParent.FBuffer, (int)FParent.FCurrBufferIndex, buffer[0], 0, size[0]);
                    FParent.FCurrBufferIndex += size[0];
                }
                else
                {
                    SBBufferUtils.sbMove(FParent.FBuffer, (int)FParent.FCurrBufferIndex, buffer[0], 0, size[0]);
                    FParent.FCurrBufferIndex += size[0];
                }
                // FSizeLeft is only counted down in single-load mode after the data is processed,
                // matching the condition that allowed the read.
                if ((FParent.FSingleLoad) && 
                    (FParent.FDataProcessed) && 
                    (FParent.FSizeLeft > 0))
                    FParent.FSizeLeft -= size[0];
            }
            else
            {
                // No bytes are left to give, so the read reports zero.
                size[0] = 0;
            }
        }
        else
        {
            onReadFromRoot(sender, buffer, size);
        }
    }

    public final void onReadFromRoot(TObject sender, byte[][] buffer, int[] size)
    {
        if ((!FParent.FSingleLoad) || 
            (!FParent.FDataProcessed) || 
            (FParent.FSizeLeft > 0))
        {
            if (FParent.FRootTag instanceof TElASN1ConstrainedTag)
            {
                // Content left in the tag is its size minus its header minus bytes already taken:
                // tag 120, header 2 and index 100 allow 18 bytes.
                int maxReadSize = (int)(FParent.FTagSize - FParent.FTagHeaderSize - FParent.FCurrBufferIndex);
                if (size[0] > maxReadSize)
                    size[0] = maxReadSize;
                // Root buffer positions are shifted by FRootBufferOffset, because the parent's
                // content starts there and not at index zero.
                SBBufferUtils.sbMove(((TElASN1ConstrainedTag)(FParent.FRootTag)). FBuffer, (int)(FParent.FCurrBufferIndex + FParent.FRootBufferOffset), buffer[0], 0, size[0]);
                FParent.FCurrBufferIndex += size[0];
                if ((FParent.FSingleLoad) && 
                    (FParent.FDataProcessed) && 
                    (FParent.FSizeLeft > 0))
                    FParent.FSizeLeft -= size[0];
            }
            else
            {
                // Reading from the root needs a constrained tag, since only such a tag's FBuffer
                // is read here.
                throw new EElASN1Error(519, "Internal error");
            }
        }
        else
        {
            size[0] = 0;
        }
    }

    /**
     * Moves the read position forward by up to size[0] bytes without copying, and returns the
     * distance actually skipped in size[0].
     */
    @Override
    public void onSkip(TObject sender, long[] size )
    {
        if ((!FParent.FSingleLoad) || 
            (!FParent.FDataProcessed) || 
            (FParent.FSizeLeft > 0))
        {
            if (!FParent.FCopyBuffers)
            {
                // Without copied buffers the limit comes from the root buffer, minus both the
                // index and the root offset.
                byte[] rootBuffer = ((TElASN1ConstrainedTag)(FParent.FRootTag)).FBuffer;
                size[0] = SBUtils.min(((rootBuffer != null) ? rootBuffer.length : 0) - FParent.FCurrBufferIndex
                    - FParent.FRootBufferOffset, size[0]);
            }
            else
            {
                size[0] = SBUtils.min(((FParent.FBuffer != null) ? FParent.FBuffer.length : 0) - FParent.FCurrBufferIndex,
                    size[0]);
            }
            FParent.FCurrBufferIndex += size[0];
            if ((FParent.FSingleLoad) && 
                (FParent.FDataProcessed) && 
                (FParent.FSizeLeft > 0))
                FParent.FSizeLeft -= size[0];
        }
        else
        {
            size[0] = 0;
        }
    }

    public TElASN1ParserArray(TElASN1ConstrainedTag parent )
    {
        super(parent);
    }

    public TElASN1ParserArray()
    {
        super();
    }

    public static TElASN1Parser createInstance(Class<? extends TElASN1Parser> c )
    {
        return TElASN1ParserBase.createInstance(c);
    }
    /**
     * Ignores c and always builds a TElASN1ParserArray.
     */
    public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class<? extends TElASN1Parser> c )
    {
        return new TElASN1ParserArray();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }
}
