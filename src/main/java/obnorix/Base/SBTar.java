/*
 * Converts tar header records between byte buffers and per-field byte arrays, and sizes those
 * arrays. The base header fields sit at fixed offsets in a 257-byte block, and the UStar fields
 * sit at fixed offsets in an 88-byte block. Every copy takes its length from a field array, so
 * fillItem should size an entry first, and a null array copies nothing.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBTar
{
/**
 * Matches the UStar layout: DevMinor starts at 80 and is 8 bytes long, so the block ends at 88.
 */
public final static byte UStarSize = 88;
/**
 * Matches the base layout: LinkName starts at 157 and is 100 bytes long, so the block ends at 257.
 */
public final static short BaseSize = 257;
/**
 * Eight characters long, the same length as the Magic array that fillItem sets.
 */
public final static String TarMagic = "ustar   ";
final static short TAR_BUFFER_SIZE = 10240;

static {
	// internalInitialize is empty, so loading the class does no other work.
	internalInitialize();
}

/**
 * Copies from buffer at fixed offsets into the header's existing arrays. Each copy length is the
 * target array's length, or 0 for null, so with fillItem sizes the buffer is read from offset 0
 * through 256.
 */
final static void byteToBaseHeader(byte[] buffer, TElBaseTarHeaderLow header)
{
	SBBufferUtils.sbMove(buffer, 0, header.Name, 0, (header.Name != null ?  header.Name.length : 0));
	SBBufferUtils.sbMove(buffer, 100, header.Mode, 0, (header.Mode != null ?  header.Mode.length : 0));
	SBBufferUtils.sbMove(buffer, 108, header.UID, 0, (header.UID != null ?  header.UID.length : 0));
	SBBufferUtils.sbMove(buffer, 116, header.GID, 0, (header.GID != null ?  header.GID.length : 0));
	SBBufferUtils.sbMove(buffer, 124, header.Size, 0, (header.Size != null ?  header.Size.length : 0));
	SBBufferUtils.sbMove(buffer, 136, header.MTime, 0, (header.MTime != null ?  header.MTime.length : 0));
	SBBufferUtils.sbMove(buffer, 148, header.CheckSum, 0, (header.CheckSum != null ?  header.CheckSum.length : 0));
	SBBufferUtils.sbMove(buffer, 156, header.Link, 0, (header.Link != null ?  header.Link.length : 0));
	SBBufferUtils.sbMove(buffer, 157, header.LinkName, 0, (header.LinkName != null ?  header.LinkName.length : 0));
}

/**
 * Builds a BaseSize-byte block and writes each field at the offset where byteToBaseHeader reads
 * it, so the two methods round-trip. With fillItem sizes, Name covers 0-99, Mode 100-107, UID
 * 108-115, GID 116-123, Size 124-135, MTime 136-147, CheckSum 148-155, Link 156 and LinkName
 * 157-256.
 */
final static byte[] baseHeaderToByte(TElBaseTarHeaderLow header)
{
	TElBaseTarHeaderLow hdr = new TElBaseTarHeaderLow();
	header.fpcDeepCopy(hdr);
	byte[] result = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[BaseSize], false, true);
	SBBufferUtils.sbMove(hdr.Name, 0, result, 0, (hdr.Name != null ?  hdr.Name.length : 0));
	SBBufferUtils.sbMove(hdr.Mode, 0, result, 100, (hdr.Mode != null ?  hdr.Mode.length : 0));
	SBBufferUtils.sbMove(hdr.UID, 0, result, 108, (hdr.UID != null ?  hdr.UID.length : 0));
	SBBufferUtils.sbMove(hdr.GID, 0, result, 116, (hdr.GID != null ?  hdr.GID.length : 0));
	SBBufferUtils.sbMove(hdr.Size, 0, result, 124, (hdr.Size != null ?  hdr.Size.length : 0));
	SBBufferUtils.sbMove(hdr.MTime, 0, result, 136, (hdr.MTime != null ?  hdr.MTime.length : 0));
	SBBufferUtils.sbMove(hdr.CheckSum, 0, result, 148, (hdr.CheckSum != null ?  hdr.CheckSum.length : 0));
	SBBufferUtils.sbMove(hdr.Link, 0, result, 156, (hdr.Link != null ?  hdr.Link.length : 0));
	SBBufferUtils.sbMove(hdr.LinkName, 0, result, 157, (hdr.LinkName != null ?  hdr.LinkName.length : 0));
	return result;
} // baseHeaderToByte

/**
 * Reads the UStar fields at offsets 0, 8, 40, 72 and 80; with fillItem sizes this covers bytes 0
 * to 87, the 88 bytes of UStarSize.
 */
final static void byteToUStarHeader(byte[] buffer, TElUStarTarHeaderLow header)
{
	SBBufferUtils.sbMove(buffer, 0, header.Magic, 0, (header.Magic != null ?  header.Magic.length : 0));
	SBBufferUtils.sbMove(buffer, 8, header.UName, 0, (header.UName != null ?  header.UName.length : 0));
	SBBufferUtils.sbMove(buffer, 40, header.GName, 0, (header.GName != null ?  header.GName.length : 0));
	SBBufferUtils.sbMove(buffer, 72, header.DevMajor, 0, (header.DevMajor != null ?  header.DevMajor.length : 0));
	SBBufferUtils.sbMove(buffer, 80, header.DevMinor, 0, (header.DevMinor != null ?  header.DevMinor.length : 0));
}

/**
 * Mirror of byteToUStarHeader: it writes each field at the offset that method reads from, into a
 * result of UStarSize bytes.
 */
final static byte[] uStarHeaderToByte(TElUStarTarHeaderLow header)
{
	TElUStarTarHeaderLow hdr = new TElUStarTarHeaderLow();
	header.fpcDeepCopy(hdr);
	byte[] result = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[UStarSize], false, true);
	SBBufferUtils.sbMove(hdr.Magic, 0, result, 0, (hdr.Magic != null ?  hdr.Magic.length : 0));
	SBBufferUtils.sbMove(hdr.UName, 0, result, 8, (hdr.UName != null ?  hdr.UName.length : 0));
	SBBufferUtils.sbMove(hdr.GName, 0, result, 40, (hdr.GName != null ?  hdr.GName.length : 0));
	SBBufferUtils.sbMove(hdr.DevMajor, 0, result, 72, (hdr.DevMajor != null ?  hdr.DevMajor.length : 0));
	SBBufferUtils.sbMove(hdr.DevMinor, 0, result, 80, (hdr.DevMinor != null ?  hdr.DevMinor.length : 0));
	return result;
} // uStarHeaderToByte


/**
 * Sets every base and UStar array to the length the conversion offsets assume; for example, Size
 * is 12 bytes, so MTime starts at 124 + 12 = 136. Run it before the byte-to-header methods, which
 * copy only as many bytes as each array holds.
 */
final static void fillItem(TElTarEntryLow entry)
{
	entry.Base.Name = (byte[])system.fpc_setlength_dynarr_generic(entry.Base.Name, new byte[100], false, true);
	entry.Base.Mode = (byte[])system.fpc_setlength_dynarr_generic(entry.Base.Mode, new byte[8], false, true);
	entry.Base.UID = (byte[])system.fpc_setlength_dynarr_generic(entry.Base.UID, new byte[8], false, true);
	entry.Base.GID = (byte[])system.fpc_setlength_dynarr_generic(entry.Base.GID, new byte[8], false, true);
	entry.Base.Size = (byte[])system.fpc_setlength_dynarr_generic(entry.Base.Size, new byte[12], false, true);
	entry.Base.MTime = (byte[])system.fpc_setlength_dynarr_generic(entry.Base.MTime, new byte[12], false, true);
	entry.Base.CheckSum = (byte[])system.fpc_setlength_dynarr_generic(entry.Base.CheckSum, new byte[8], false, true);
	entry.Base.Link = (byte[])system.fpc_setlength_dynarr_generic(entry.Base.Link, new byte[1], false, true);
	entry.Base.LinkName = (byte[])system.fpc_setlength_dynarr_generic(entry.Base.LinkName, new byte[100], false, true);
	entry.UStar.Magic = (byte[])system.fpc_setlength_dynarr_generic(entry.UStar.Magic, new byte[8], false, true);
	entry.UStar.UName = (byte[])system.fpc_setlength_dynarr_generic(entry.UStar.UName, new byte[32], false, true);
	entry.UStar.GName = (byte[])system.fpc_setlength_dynarr_generic(entry.UStar.GName, new byte[32], false, true);
	entry.UStar.DevMajor = (byte[])system.fpc_setlength_dynarr_generic(entry.UStar.DevMajor, new byte[8], false, true);
	entry.UStar.DevMinor = (byte[])system.fpc_setlength_dynarr_generic(entry.UStar.DevMinor, new byte[8], false, true);
}

/**
 * Does nothing, although the static initializer calls it.
 */
final static void internalInitialize()
{
}

final static void internalFinalize()
{
}

} // SBTar
