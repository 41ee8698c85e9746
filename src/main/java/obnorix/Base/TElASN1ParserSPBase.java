/*
 * Turns parser callbacks into open and close calls on a stream processor that keeps a stack of
 * TElASN1TagInfo entries. onTagHeader stores the header length and indefinite flag. onTag then
 * closes entries deeper than the parser's current depth and opens the new tag at an offset
 * measured back from the current read position. For primitive tags on a non-empty in-memory buffer
 * it hands the contents to the processor's tag-data event, and onData forwards chunked data to the
 * same event.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * ASN.1 parser that reports parsed tags to its TElASN1StreamProcessor parent.
 *
 */
public class TElASN1ParserSPBase extends TElASN1Parser 
{
	protected TElASN1StreamProcessor FParent;

	@Override
	public void onTag(TObject Sender, short _class, boolean Constructed, int SBStreamTag, long size, byte[] data, int dataOffset, TSBBoolean Stop)
	{
		int tag;
		TSBBoolean Stop2 = new TSBBoolean();


		if (_class == 4) /* end-of-contents marker */
		{
			if (FParent.FStack.getCount() > 0)
			{
				// Entries deeper than the parser's depth close first, then one more for the
				// element the marker ends; a single remaining entry means single-load parsing is
				// finished.
				while (FParent.FStack.getCount()-1 > ((TElASN1Parser)Sender).getCurrDepth())
				{
					FParent.closeCurrentTag();
				}
				FParent.closeCurrentTag();
				// Check if the tree parsing is complete
				if (FParent.FStack.getCount() == 1)
				{
					if (FParent.FSingleLoad)
					{
						FParent.FDataProcessed = true;
						FParent.FSizeLeft = 0;
					}
				}
			}
			return;
		}


		if (_class == 0 && SBStreamTag == 0 && size == 0)
		{
			return;
		}

		tag = SBStreamTag | ((_class << 6) | (Constructed ? 1 : 0) << 5);
		// The stack must hold at least depth plus one entries, or error 519 is raised.
		if (FParent.FStack.getCount() - 1 < ((TElASN1Parser)Sender).getCurrDepth())
		{
			throw new EElASN1Error(519, "Internal error");
    	}
		while (FParent.FStack.getCount()-1 > ((TElASN1Parser)Sender).getCurrDepth())
		{
			FParent.closeCurrentTag();
		}
		if (FParent.FDataProcessed)
			return;
        // True for a zero-size tag with a two-byte indefinite-length header.
        boolean undefZeroLen = (size == 0 && FParent.FLastHeaderLen == 2 && FParent.FLastHeaderUndefLen);
		long offset, sz;
		if (!Constructed)
		{
			// E.g. current offset 20, header 2, size 5 gives offset 18 and size 7.
			offset = FParent.FCurrOffset - FParent.FLastHeaderLen;
			sz = size + FParent.FLastHeaderLen;
		}
		else
		{
			offset = FParent.FCurrOffset - FParent.FLastHeaderLen;
			sz = size + FParent.FLastHeaderLen;
		}
		FParent.openChildTag(tag, Constructed, offset, sz, undefZeroLen, FParent.FLastHeaderLen);
        if (!Constructed)
		{
			// Contents are reported only with a handler set, outside one-pass mode, without an
			// input stream and with a non-empty buffer; the slice starts after the header and is
			// shifted by FInputOffset.
			if (FParent.FOnTagData.method.code == null || FParent.FOnePassMode)
				return;
        	TElASN1TagInfo info = (TElASN1TagInfo) FParent.FStack.getItem(FParent.FStack.getCount()-1);
   			TSBBoolean.assign(false).fpcDeepCopy(Stop2);
    		if (FParent.FInputStream != null)
				return;

			byte[] buff = null;
        	if (FParent.FBuffer != null)
      			buff = FParent.FBuffer;
			if (((buff != null)  ? buff.length : 0)== 0)
      			return;

    		FParent.FOnTagData.invoke(this, info, FParent.FBuffer, (int) (info.FHeaderSize + FParent.FInputOffset + info.FOffset), (int) info.FContentSize, Stop2);
		}
	}
	
	/**
	 * OnTagHeader override
	 */
	@Override
	public void onTagHeader(TObject Sender, byte tag, long HeaderOffset, int HeaderSize, boolean UndefSize)
	{
		FParent.FLastHeaderLen = HeaderSize;
		FParent.FLastHeaderUndefLen = UndefSize;
	}

	/**
	 * OnData override
	 */
	@Override
	public void onData(TObject Sender, TSBObject SBStreamObj, byte[] data, int dataOffset, int size, TSBBoolean Stop)
	{
		SBStreamObj.fpcDeepCopy(new TSBObject());
		if (FParent.FOnTagData.method.code != null)
		{
			TElASN1TagInfo ti;
			TSBASN1StreamProcessorTagDataEvent T3;
			if (FParent.FStack.getCount() > 0)
				ti = (TElASN1TagInfo) FParent.FStack.getItem(FParent.FStack.getCount()-1);
			else
				ti = null;
			T3 = FParent.FOnTagData;
			T3.invoke(this, ti, data, dataOffset, size, Stop);
		}
	}
	
	/**
	 * OnDataCompleted override
	 */
	@Override
	public void onDataCompleted(TObject Sender, TSBObject SBStreamObj)
	{
		SBStreamObj.fpcDeepCopy(new TSBObject());
	}

	public TElASN1ParserSPBase()
	{
		super();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static TElASN1Parser createInstance(Class<? extends TElASN1Parser> cls)
	{
		return TElASN1Parser.createInstance(cls);
	}

	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class<? extends TElASN1Parser> cls)
	{
		return TElASN1Parser.createInstance__fpcvirtualclassmethod__(cls);
	}

}
