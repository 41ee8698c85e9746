/*
 * Holds one ASN.1 tag's place and shape in the input as a reusable pooled record: tag id,
 * constructed flag, start offset, sizes, depth, sibling index, parent link and a user data slot.
 * reset returns every field except FBusy to its empty state so the factory can hand the instance
 * out again, while FBusy shows whether the pool has it out. saveToString and saveToStringFullPath
 * render a tag, or the chain of tags above it, as text.
 */
package obnorix.Base;

public class TElASN1TagInfo extends TSBBaseObject
{
    public boolean getConstrained()
    {
        return FConstrained;
    }

    /**
     * Content begins right after the header; offset 100 with a 2-byte header gives 102.
     */
    public final long getContentOffset()
    {
        return FOffset + FHeaderSize;
    }

    public long getContentSize()
    {
        return FContentSize;
    }

    /**
     * Hands back a copy, and setData copies into the stored slot, so changes to the returned
     * object are not kept.
     */
    public TSBObject getData()
    {
        TSBObject aStub = new TSBObject();
        FData.fpcDeepCopy(aStub);
        return aStub;
    }

    public void setData(TSBObject value)
    {
        value.fpcDeepCopy(FData);
    }

    public int getDepth()
    {
        return FDepth;
    }

    public int getHeaderSize()
    {
        return FHeaderSize;
    }

    public int getIndex()
    {
        return FIndex;
    }

    public long getOffset()
    {
        return FOffset;
    }

    public TElASN1TagInfo getParent()
    {
        return FParent;
    }

    public long getSize()
    {
        return FSize;
    }

    public int getTagID()
    {
        return FTagID;
    }

    public boolean getUndefSize()
    {
        return FUndefSize;
    }

    protected int FTagID;
    protected boolean FConstrained;
    protected long FOffset;
    protected long FSize;
    protected int FHeaderSize;
    protected long FContentSize;
    protected boolean FUndefSize;
    protected TElASN1TagInfo FParent;
    protected int FDepth;
    protected int FIndex;
    protected TSBObject FData;
    /**
     * When set, this tag's children get no begin or end events from the stream processor.
     */
    protected boolean FSkipContent;
    /**
     * Set by the factory while the record is handed out; reset leaves it untouched.
     */
    protected boolean FBusy;
    protected boolean FVirtualRoot;
    /**
     * Index the next child opened under this tag will receive.
     */
    protected int FNextChildIndex;

    public final void reset()
    {
        FTagID = 0;
        FConstrained = false;
        FOffset = 0;
        FSize = 0;
        FHeaderSize = 0;
        FContentSize = 0;
        FUndefSize = false;
        FParent = null;
        FDepth = 0;
        FIndex = 0;
        TSBObject.assign((Object) null).fpcDeepCopy(FData);
        FSkipContent = false;
        FVirtualRoot = false;
        FNextChildIndex = 0;
    }

    /**
     * Gives the name, constructed flag, offset, size ("inf" for an indefinite length), depth and
     * index, separated by commas; the virtual root prints as <ROOT>.
     */
    public final String saveToString()
    {
        String result;
        String aSizeStr;
        if (!FVirtualRoot)
        {
            if (!FUndefSize)
                aSizeStr = SBStrUtils.intToStr(FSize);
            else
                aSizeStr = "inf";
            result = "" + "" +
                SBASN1Tree.getTagDisplayName(FTagID) + "" + "," + SBUtils.sbBoolToStr(FConstrained) + "" + "," + SBStrUtils.intToStr(FOffset) + "" + "," +
                aSizeStr + "" + "," + SBStrUtils.intToStr(FDepth) + "" + "," + SBStrUtils.intToStr(FIndex);
        }
        else
            result = "<ROOT>";
        return result;
    }

    /**
     * Walks parent links upward and puts each tag in front, with a colon before any tag that has a
     * parent. Tags A under B under the root therefore give <ROOT>:B:A, where A and B are their
     * saveToString texts.
     */
    public final String saveToStringFullPath()
    {
        String result;
        TElASN1TagInfo aCurrent;
        result = "";
        aCurrent = this;
        while (aCurrent != null)
        {
            result = aCurrent.saveToString() + "" + result;
            if (aCurrent.getParent() != null)
                result = "" + ":" + result;
            aCurrent = aCurrent.getParent();
        }
        return result;
    }

    public TElASN1TagInfo()
    {
        // Created before reset, because reset copies a null value into it.
        FData = new TSBObject();

        reset();
        FBusy = false;
    }

    @Override
    public void Destroy()
    {
        reset();
        super.Destroy();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
