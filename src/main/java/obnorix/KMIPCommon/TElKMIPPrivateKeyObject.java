/*
 * Wraps a private key for KMIP as a single key block, written under a private key tag and read
 * back from one. Both directions refuse an object whose key block is not set, and loadFromNode
 * clears the block before reading. The block is created by the constructor and released by
 * Destroy, after which no other method may be called.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPrivateKeyObject extends TElKMIPObject
{
	static {
		fpc_init_typed_consts_helper();
	}

	protected final void clear()
	{
		FKeyBlock.clear();
	}

	protected TElKMIPKeyBlock FKeyBlock;

	public TElKMIPPrivateKeyObject()
	{
		super();
		FKeyBlock = new TElKMIPKeyBlock();
	}


	public TElKMIPPrivateKeyObject(int keyFormatType) 
	{
		this();
		FKeyBlock.setKeyFormatType(keyFormatType);
	}
		
 	@Override
	public void Destroy()
	{
		// The one-element array lets freeAndNil replace the reference, and the field then takes
		// whatever is left in the slot.
		Object[] p1 = new Object[] {FKeyBlock};
		SBUtils.freeAndNil(p1);
		FKeyBlock = (TElKMIPKeyBlock)p1[0];

		super.Destroy();
	}

	@Override
	public boolean isSet()
	{
		return FKeyBlock.isSet();
	}

	@Override
	public void assign(TElKMIPObject _source)
	{
		if (!(_source instanceof TElKMIPPrivateKeyObject))
			throw new EElKMIPError("Invalid type cast");

		FKeyBlock.assign(((TElKMIPPrivateKeyObject)_source).getKeyBlock());
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Object");

		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY));
		node.setTagType((byte)1);

		FKeyBlock.saveToNode(node.getChildNode(node.addChildNode(null)));
	}

	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY))
			throw new EElKMIPError("Wrong Tag Name");

		clear();

		int i1, i2;
		
		if ((i1 = node.getChildNodesCount() - 1) >= 0)
		{
			i2 = -1;
			do
			{
				i2++;

				// Only key block children are read, each one loaded into the same block, and other
				// tags are ignored.
				boolean b1 = SBBufferUtils.compareContent(node.getChildNode(i2).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK);
				if (b1)
					FKeyBlock.loadFromNode(node.getChildNode(i2));
			}
			while (i1 > i2);
		}

		if (!isSet())
			throw new EElKMIPError("Invalid Object");
	}

	public TElKMIPKeyBlock getKeyBlock()
	{
	    return FKeyBlock;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
