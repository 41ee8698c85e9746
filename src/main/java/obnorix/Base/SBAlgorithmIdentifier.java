package obnorix.Base;

/**
 * Helpers of the algorithm identifier classes for the INTEGER fields of their parameters (DH and
 * DSA domain values), which they keep as unsigned big-endian byte strings.
 */
public final class SBAlgorithmIdentifier
{
	/**
	 * Returns the INTEGER content without its leading zero bytes (the sign byte of a value whose
	 * top bit is set, and any padding); a zero value keeps one byte.
	 */
	public static final byte[] readASN1TagData(TElASN1SimpleTag tag)
	{
		byte[] content = tag.getContent();
		int len = content != null ? content.length : 0;
		int i = 0;
		// The loop stops one byte short of the end so that a zero value keeps a byte: 00 80 gives
		// 80, and 00 00 gives 00.
		while (i < len - 1 && content[i] == 0)
			i++;
		return SBBufferUtils.cloneArray(content, i, len - i);
	}

	/**
	 * Stores data as INTEGER content, with a zero byte in front when its top bit is set so that
	 * the value reads as non-negative; an empty value is written as zero.
	 */
	public static final void writeASN1TagData(TElASN1SimpleTag tag, byte[] data)
	{
		if (data == null || data.length == 0)
		{
			// Empty data is never passed to asymWriteInteger; the INTEGER tag id is set here
			// directly.
			tag.setTagId(SBASN1Tree.SB_ASN1_INTEGER);
			tag.setContent(new byte[] { 0 });
		}
		else
			SBASN1Tree.asymWriteInteger(tag, data);
	}
}
