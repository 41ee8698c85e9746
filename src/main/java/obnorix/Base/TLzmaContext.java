/*
 * Record holding the state for one compression or decompression run: the streams and progress
 * hook, size information, the output buffer, the decoder or encoder objects with their properties,
 * and header bytes. fpcDeepCopy and fpcInitializeRec are the only behaviour it has.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TLzmaContext extends FpcBaseRecordType
{
	public TElFileCompressProgress progress;
	public TElFileSeqInStream inStream;
	public TElFileOutStream outStream;
	public int level;
	public long unpackedSize;
	public boolean thereIsSize;
	public byte[] OutBuffer;
	public boolean decodeInitialized;

	public TElLzmaDec state;
	public ISzAlloc alloc;
	public Object enc;
	public TElLzmaEncProps props;
	public int headerSize;
	public byte[] header;

	/**
	 * Copies every field into the argument. The streams, state, encoder, props and both byte
	 * arrays are shared by reference, so a later write to OutBuffer or header through either
	 * record shows in both.
	 */
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TLzmaContext dst = (TLzmaContext) src;
		dst.outStream = this.outStream;
		dst.inStream = this.inStream;
		dst.progress = this.progress;
		dst.state = this.state;
		dst.unpackedSize = this.unpackedSize;
		dst.thereIsSize = this.thereIsSize;
		dst.OutBuffer = this.OutBuffer;

		dst.alloc = this.alloc;
		dst.enc = this.enc;
		dst.decodeInitialized = this.decodeInitialized;
		dst.level = this.level;

		dst.props = this.props;
		dst.headerSize = this.headerSize;
		dst.header = this.header;
	}

	/**
	 * Only the two byte arrays are reset to length zero. The object references, flags and numbers
	 * keep whatever they held.
	 */
	public final void fpcInitializeRec()
	{
		this.OutBuffer = new byte[0];
		this.header = new byte[0];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TLzmaContext.fpc_init_typed_consts_helper();
	}
}
