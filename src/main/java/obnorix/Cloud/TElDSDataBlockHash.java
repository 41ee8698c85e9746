/*
 * Records the offset of one data block together with a hash value, exposes both through getters,
 * and releases the hash when the object is destroyed.
 */
package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

class TElDSDataBlockHash extends TSBBaseObject {

	protected long FOffset;
	protected byte[] FHash;

	public TElDSDataBlockHash(long offset, byte[] hash) {
		super();
		FOffset = offset;
		FHash = obnorix.Base.SBBufferUtils.cloneArray(hash);
	}

	@Override
	public void Destroy() {
		{
			// Wrapping the field in an array lets releaseArray replace it, and the field is then
			// reassigned from the array.
			final byte[][] copy = new byte[][] { this.FHash };
			obnorix.Base.SBUtils.releaseArray(copy);
			this.FHash = copy[0];
		}
		super.Destroy();
	}

	public byte[] getHash() {
		return FHash;
	}

	public long getOffset() {
		return FOffset;
	}

	public TElDSDataBlockHash() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	};

	public static void fpc_init_typed_consts_helper() {
	}

}
