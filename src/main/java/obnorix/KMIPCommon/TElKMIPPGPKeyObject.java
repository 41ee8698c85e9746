/*
 * Wraps a PGP key for KMIP as a key version plus a key block, and turns it into a tagged node tree
 * and back. saveToNode refuses to write until both parts are set. loadFromNode resets the object,
 * reads the matching children and then applies the same check, so neither path lets a half-filled
 * object through. The key block is created once in the constructor and reused, and Destroy
 * releases it, so no other method may be called afterwards.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPGPKeyObject extends TElKMIPObject {
	// === static constructor
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Tracks whether a version was given separately from its value, so a version of 0 still counts
	 * as set.
	 */
	protected boolean FIsSetKeyVersion;
	protected int FKeyVersion;

	/**
	 * "PGP Key block".
	 */
	protected TElKMIPKeyBlock FKeyBlock;

	protected final void clear()
	{
		FIsSetKeyVersion = false;
		FKeyBlock.clear();
	}

	public TElKMIPPGPKeyObject()
	{
		FKeyBlock = new TElKMIPKeyBlock();
		
		clear();
	}
	
	public TElKMIPPGPKeyObject(int keyVersion, int keyFormatType)
	{
		// this() creates the key block and clears it before the version and format type are
		// applied.
		this();
		
		this.setKeyVersion(keyVersion);
		FKeyBlock.setKeyFormatType(keyFormatType);
	}
	
	@Override
	public void Destroy()
	{
		Object[] p1 = new Object[] {FKeyBlock};
		SBUtils.freeAndNil(p1);
		FKeyBlock = (TElKMIPKeyBlock)p1[0];

		super.Destroy();
	}

	@Override
	public boolean isSet()
	{
		return FIsSetKeyVersion && FKeyBlock.isSet();
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Object");

		node.setTagName(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY));
		node.setTagType((byte)1);

		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY_VERSION), (byte)2, FKeyVersion, null));

		// The index returned by addChildNode(null) picks the newly appended child, which the key
		// block then fills as the second child after the version.
		FKeyBlock.saveToNode(node.getChildNode(node.addChildNode(null)));
	}

	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY))
			throw new EElKMIPError("Wrong Tag Name");

		clear();

		int i1, i2;
		
		// Visits every child once: with three children i1 is 2 and i2 runs 0, 1, 2, and an empty
		// node skips the loop. Unknown tags are ignored, and a repeated tag overwrites the earlier
		// value.
		if ((i1 = node.getChildNodesCount() - 1) >= 0)
		{
			i2 = -1;
			do
			{
				i2++;

				boolean b1 = SBBufferUtils.compareContent(node.getChildNode(i2).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY_VERSION);
				if (b1)
					setKeyVersion(node.getChildNode(i2).getValueAsInteger());

				boolean b2 = SBBufferUtils.compareContent(node.getChildNode(i2).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK);
				if (b2)
					FKeyBlock.loadFromNode(node.getChildNode(i2));
			}
			while (i1 > i2);
		}

		if (!isSet())
			throw new EElKMIPError("Invalid Object");
	}

	@Override
	public void assign(TElKMIPObject _source)
	{
		if (!(_source instanceof TElKMIPPGPKeyObject))
			throw new EElKMIPError("Invalid type cast");

		FKeyBlock.assign(((TElKMIPPGPKeyObject)_source).getKeyBlock());
		FKeyVersion = ((TElKMIPPGPKeyObject)_source).getKeyVersion();
		// Copies the flag as well, so an unset source leaves this object unset even though its
		// stored version is copied.
		FIsSetKeyVersion = ((TElKMIPPGPKeyObject)_source).getIsSetKeyVersion();
	}

	/**
	 * "PGP Key block".
	 */
	public TElKMIPKeyBlock getKeyBlock()
	{
	    return FKeyBlock;
	}

	/**
	 * "PGP Key version".
	 */
	public int getKeyVersion()
	{
	    return FKeyVersion;
	}

	/**
	 * "PGP Key version".
	 */
	public final void setKeyVersion(int Value)
	{
		FKeyVersion = Value;
		FIsSetKeyVersion = true;
	}

	public boolean getIsSetKeyVersion()
	{
	    return FIsSetKeyVersion;
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
