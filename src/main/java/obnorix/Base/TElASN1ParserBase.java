/*
 * Builds an in-memory ASN.1 tree from parser callbacks. onTagHeader records the header length and
 * the indefinite-length flag on the owning constrained tag, and onTag then turns each reported tag
 * into a simple or constrained child. Indefinite-length tags are pushed on the owner's stack and
 * popped when an end-of-contents marker arrives, so the top of that stack is the parent of any new
 * tag. Offsets are made absolute within the root buffer. Primitive contents are either copied or
 * left to a data source that reads them later.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElASN1ParserBase extends TElASN1Parser 
{
    /**
     * Owning tag whose stack, buffer position and load settings the callbacks read and update;
     * they read it without a null check, so they need the constructor that takes an owner.
     */
    protected TElASN1ConstrainedTag FParent;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElASN1ParserBase(TElASN1ConstrainedTag Owner)
	{
		super();
		FParent = Owner;
	}
	
	public TElASN1ParserBase()
	{
		super();
		FParent = null;
	}

	@Override
	public void onTag(TObject Sender, short _class, boolean Constructed, int tag, long size, byte[] header, int headerSize, TSBBoolean Stop) {
		try {
			byte[] b = new byte[0];
			try {
				// Closing pops the innermost indefinite-length tag; if that empties the stack in
				// single-load mode, the whole element is done and no size is left to read.
				if(_class == 4) /* end-of-contents marker */
				{
					if(FParent.stackIsNotEmpty())
					{
						FParent.stackRemoveLastEntry();
						if(FParent.stackIsEmpty())
						{
							if(FParent.FSingleLoad)
							{
								FParent.FDataProcessed = true;
								FParent.FSizeLeft = 0L;
							}
						}
					}
				}
				else
				{
					TElASN1CustomTag Tag = null;
					TElASN1ConstrainedTag Parent = null;
					// With nothing open on the stack, new tags attach directly to the owner;
					// otherwise they attach to the innermost open indefinite-length tag.
					if(!FParent.stackIsNotEmpty())
						Parent = FParent;
					else
						Parent = FParent.stackGetLastEntry();
					if(!Constructed)
					{
						// Depth is checked before any child is added, so an over-deep document
						// fails with error 515 without growing the tree.
						if(FParent.FDepth >= SBASN1Tree.G_MaxASN1TreeDepth)
							throw new EElASN1RestrictionViolationError(515, "Max ASN.1 tree depth exceeded");
						
						Tag = Parent.getField(Parent.internalAddField(false));
						// The start offset subtracts the header length and, unless read-only, the
						// content size too; e.g. index 10, header 2, size 5 gives 3, or 8 when
						// read-only.
						if(!FParent.FReadOnly)
							Tag.FTagOffset = FParent.FCurrBufferIndex - FParent.FLastHeaderLen - size;
						else
							Tag.FTagOffset = FParent.FCurrBufferIndex - FParent.FLastHeaderLen;
						Tag.FTagSize = FParent.FLastHeaderLen + size;
						Tag.FDepth = (short)(FParent.FDepth + 1);
						Tag.FReadOnly = FParent.FReadOnly;
						Tag.FRootTag = FParent.FRootTag;
						/* tag 3 (BIT STRING) outside class 2 (context-specific) */
						if (tag == 3 && _class != 2)
						{
							// Widens the tag by one byte at its start; this matches the zero byte
							// prefixed to the stored contents further down.
							Tag.FTagOffset -= 1;
							Tag.FTagSize += 1;
						}
						// Without an input stream, the offset becomes absolute in the root: a
						// definite-length parent adds its offset plus its header size, and an
						// indefinite-length parent adds its offset minus its current buffer index.
						if(Parent!=null && FParent.FInputStream == null)
						{
							if(!Parent.getUndefSize())
								Tag.FTagOffset += Parent.FTagOffset + Parent.FTagHeaderSize;
							else
								Tag.FTagOffset += Parent.FTagOffset - Parent.FCurrBufferIndex;
						}
						// Identifier octet: tag number in the low bits, constructed flag as bit 5,
						// class in bits 6-7; e.g. class 2, constructed, tag 0 gives 0xA0.
						Tag.setTagId((byte) ((tag | (Constructed ? 1:0) << 5 | (_class<<6)) & 255));
						// The contents start past the header, so both the offset and the length
						// are adjusted by FLastHeaderLen.
						if(((header!=null) ? header.length : 0) == 0 && size!=0)
						{
							/* contents are not copied here; the data source reads them on demand */
							if(FParent.FInputStream == null)
							{
								if(FParent.FReadOnly)
									((TElASN1SimpleTag)Tag).getDataSource().init((TElASN1ConstrainedTag)FParent.FRootTag, Tag.FTagOffset + FParent.FLastHeaderLen, Tag.FTagSize - FParent.FLastHeaderLen);
	 						}
							else
							{
								TElASN1DataSource DS = ((TElASN1SimpleTag)Tag).FDataSource;
								DS.init(FParent.FInputStream, Tag.FTagOffset + FParent.FLastHeaderLen, Tag.FTagSize - FParent.FLastHeaderLen);
							}
						}
						else
						{
							byte[] store = SBBufferUtils.newByteArray((int)size);
							if((Tag.getTagId() &0xff) == 2)
							{ /* INTEGER contents are stored in the order they are read (big-endian) */
								if(size!=0)
								{
									for(int i=(int)(size-1); i>=0; i--)
										store[i] = (byte) (header[i] & 0xff);
								} 
								else
								{
									// A zero-length INTEGER is stored as a single zero byte.
									store = (byte[]) system.fpc_setlength_dynarr_generic(store, new byte[1], false, true);
									store[0] = 0;
								}
							}
							else
							{
								if(size >0 )
									SBBufferUtils.sbMove(header, 0, store, 0, (int)size);
							}
							// Adds the zero byte that matches the one-byte widening above.
							if(tag == 3 && _class != 2)
								store = SBBufferUtils.sbConcatArrays((byte) 0, store);
							((TElASN1SimpleTag)Tag).getDataSource().initNoCopy(store);
						}
					}
					else
					{
						if(FParent.FDepth >= SBASN1Tree.G_MaxASN1TreeDepth)
							throw new EElASN1RestrictionViolationError(515, "Max ASN.1 tree depth exceeded");
						Tag = Parent.getField(Parent.internalAddField(true));
						Tag.FDepth = (short)(FParent.FDepth + 1);
						((TElASN1ConstrainedTag)Tag).FMaxSimpleTagLength = FParent.FMaxSimpleTagLength;
						Tag.setTagId((byte) ((tag | (Constructed ? 1:0) << 5 | (_class<<6)) & 255));
						Tag.FTagOffset = FParent.FCurrBufferIndex - FParent.FLastHeaderLen;
						Tag.FTagSize = FParent.FLastHeaderLen + size;
						Tag.FTagHeaderSize = FParent.FLastHeaderLen;
						Tag.FTagContentSize = size;
						Tag.FReadOnly = FParent.FReadOnly;
						Tag.FRootTag = FParent.FRootTag;
						if (Parent!=null && FParent.FInputStream == null)
						{
							if(!Parent.getUndefSize())
								Tag.FTagOffset += Parent.FTagOffset + Parent.FTagHeaderSize;
							else
								Tag.FTagOffset += Parent.FTagOffset - Parent.FCurrBufferIndex;
						}
					
						// Zero size with an indefinite-length header marks an open tag: it is
						// pushed so later tags nest in it until end-of-contents, and
						// FCurrBufferIndex records where its header starts.
						if(size == 0 && FParent.FLastUndefLen)
						{
							Tag.FUndefSize = true;
							((TElASN1ConstrainedTag)Tag).FCurrBufferIndex = FParent.FCurrBufferIndex - FParent.FLastHeaderLen;
							FParent.stackAddEntry((TElASN1ConstrainedTag)Tag);
						}
						else
						{
							boolean ok = false;
							// Definite-length constructed tags are parsed at once, from the
							// stream, from the root buffer without copying, or from the owner's
							// buffer; a false result raises error 513.
							if(FParent.FInputStream!=null)
							{
								if(size <= 0)
									ok = true;
								else
									ok = Tag.loadFromStream(FParent.FInputStream, FParent.FReadOnly, size);
							}
							else
							{
								if (!FParent.FCopyBuffers)
									ok = ((TElASN1ConstrainedTag)Tag).loadFromRootBuffer(Tag.FTagOffset + Tag.FTagHeaderSize, size);
								else
									ok = Tag.loadFromBuffer(FParent.FBuffer, (int)FParent.FCurrBufferIndex, (int)(size), false);
							}
          
							if (!ok)
								throw new EElASN1Error(513, "Inconsistent ASN.1 structure");
							// A constructed tag that completes with nothing open ends a
							// single-load parse; FSizeLeft keeps its content size.
							if (FParent.FSingleLoad)
								if (FParent.stackIsEmpty())
								{
									FParent.FDataProcessed = true;
									FParent.FSizeLeft = size;
								}
						}
						// Stop is cleared after each constructed tag so parsing goes on.
						TSBBoolean.assign(false).fpcDeepCopy(Stop);
					}
				}				 
			}
			finally
			{
				byte[][] bRef = { b };
				SBUtils.releaseArray(bRef);
				b = bRef[0];
			}
		}
		catch(Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	@Override
	public void onTagHeader(TObject Sender, byte tag, long HeaderOffset, int HeaderSize, boolean UndefSize) {
		// Kept on the owner because onTag reads them for the tag this header belongs to.
		FParent.FLastHeaderLen = HeaderSize;
		FParent.FLastUndefLen = UndefSize;
	}

	public static TElASN1Parser createInstance(Class<? extends TElASN1Parser> cls)
	{
		return TElASN1Parser.createInstance(cls);
	}

	public static TElASN1Parser createInstance__fpcvirtualclassmethod__(Class<? extends TElASN1Parser> cls)
	{
		return TElASN1Parser.createInstance__fpcvirtualclassmethod__(cls);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/* rethrows any throwable without wrapping it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
