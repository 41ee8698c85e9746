/*
 * Represents a public key object whose content is a single owned key block; validity, copying,
 * saving and loading all delegate to that block. The block is created with the object and freed in
 * Destroy, so getKeyBlock returns the live instance rather than a copy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPublicKeyObject extends TElKMIPObject
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	protected TElKMIPKeyBlock FKeyBlock = new TElKMIPKeyBlock();

	@Override
	public void Destroy()
	{
		Object[] tempObjectArray = {FKeyBlock};
		SBUtils.freeAndNil(tempObjectArray);
		FKeyBlock = (TElKMIPKeyBlock) tempObjectArray[0];
		super.Destroy();
	}

	protected final void clear()
	{
		FKeyBlock.clear();
	}

	@Override
	public boolean isSet()
	{
		return FKeyBlock.isSet();
	}

	@Override
	public void assign(TElKMIPObject keyObject)
	{
		// Rejects any other subclass, and null, before the cast below.
		if (!(keyObject instanceof TElKMIPPublicKeyObject))
		{
			throw new EElKMIPError("Invalid type cast");
		}

		FKeyBlock.assign(((TElKMIPPublicKeyObject)keyObject).getKeyBlock());
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Object");
		}

		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY));
		node.setTagType(1);

		// addChildNode(null) appends an empty child, and its returned index is used to fetch that
		// child, which the key block then fills with its own tag and content.
		FKeyBlock.saveToNode(node.getChildNode(node.addChildNode(null)));
	}
	
	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY))
		{
			throw new EElKMIPError("Wrong Tag Name");
		}

		clear();

		// Only children tagged as key blocks are read, each into the same FKeyBlock; other
		// children are ignored.
		for (int i = 0, stop = node.getChildNodesCount() - 1; i <= stop; i++)
		{
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))
			{
				FKeyBlock.loadFromNode(node.getChildNode(i));
			}
		}

		if (!isSet())
		{
			throw new EElKMIPError("Invalid Object");
		}
	}

	public TElKMIPKeyBlock getKeyBlock()
	{
		return FKeyBlock;
	}

	public TElKMIPPublicKeyObject(int keyFormatType)
	{
		this();

		// FKeyBlock already exists here because field initializers run before the constructor
		// body.
		FKeyBlock.setKeyFormatType(keyFormatType);
	}
	
	public TElKMIPPublicKeyObject() {}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
