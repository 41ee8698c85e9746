/*
 * Holds six header fields (magic, user and group names, device major and minor, name prefix) as
 * separate byte arrays and converts them to and from one 243-byte block. loadFromBuffer cuts the
 * block into fixed slices, and saveToBuffer lays the fields back at the same offsets. The setters
 * and assign store the result of SBBufferUtils.cloneArray. The getters return the field arrays
 * themselves. Destroy releases all six arrays before the base destructor runs.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.ZIP.EElTarError;

public class TElUStarTarHeader extends TObject
{
	protected byte[] FMagic = new byte[0];
	protected byte[] FUName = new byte[0];
	protected byte[] FGName = new byte[0];
	protected byte[] FDevMajor = new byte[0];
	protected byte[] FDevMinor = new byte[0];
	protected byte[] FPrefix = new byte[0];
	
	public void Destroy()
	{
		{
			// releaseArray receives a one-element holder so it can replace the reference, and
			// reading arr[0] back stores whatever it left in the field.
			byte[][] arr = new byte[1][]; arr[0] = FMagic; SBUtils.releaseArray(arr); FMagic = arr[0];};
		{
			byte[][] arr = new byte[1][]; arr[0] = FUName; SBUtils.releaseArray(arr); FUName = arr[0];};
		{
			byte[][] arr = new byte[1][]; arr[0] = FGName; SBUtils.releaseArray(arr); FGName = arr[0];};
		{
			byte[][] arr = new byte[1][]; arr[0] = FDevMajor; SBUtils.releaseArray(arr); FDevMajor = arr[0];};
		{
			byte[][] arr = new byte[1][]; arr[0] = FDevMinor; SBUtils.releaseArray(arr); FDevMinor = arr[0];};
		{
			byte[][] arr = new byte[1][]; arr[0] = FPrefix; SBUtils.releaseArray(arr); FPrefix = arr[0];};
		super.Destroy();
	}
	
	public final void setMagic(byte[] value) { FMagic = SBBufferUtils.cloneArray(value); }
	
	public final void setUName(byte[] value) { FUName = SBBufferUtils.cloneArray(value); }
	
	public final void setGName(byte[] value) { FGName = SBBufferUtils.cloneArray(value); }
	
	public final void setDevMajor(byte[] value) { FDevMajor = SBBufferUtils.cloneArray(value); }
	
	public final void setDevMinor(byte[] value) { FDevMinor = SBBufferUtils.cloneArray(value); }
	
	public final void setPrefix(byte[] value) { FPrefix = SBBufferUtils.cloneArray(value); }
	
	/**
	 * A null source fails the instanceof test, so it raises EElTarError rather than a
	 * NullPointerException.
	 */
	public final void assign(TElUStarTarHeader source)
	{
		TElUStarTarHeader x;
		if (source instanceof TElUStarTarHeader) x=source; 
		else throw new obnorix.ZIP.EElTarError("Invalid type cast");
		FMagic = SBBufferUtils.cloneArray(x.FMagic);
		FUName = SBBufferUtils.cloneArray(x.FUName);
		FGName = SBBufferUtils.cloneArray(x.FGName);
		FDevMajor = SBBufferUtils.cloneArray(x.FDevMajor);
		FDevMinor = SBBufferUtils.cloneArray(x.FDevMinor);
		FPrefix = SBBufferUtils.cloneArray(x.FPrefix);
	}
	
	/**
	 * Copies this header into dest through dest.assign(this), and a null dest raises EElTarError.
	 */
	public final void assignTo(TElUStarTarHeader dest)
	{
		TElUStarTarHeader x;
		if (dest instanceof TElUStarTarHeader) x=dest; 
		else throw new obnorix.ZIP.EElTarError("Invalid type cast");
		x.assign(this);
	}
	
	/**
	 * Each field is resized to its slot width and filled from its offset: magic takes 8 bytes at
	 * 0, the user and group names take 32 at 8 and 40, the device numbers take 8 at 72 and 80, and
	 * the prefix takes 155 at 88. The last slice ends at 88+155=243, so buffer is read from 0 up
	 * to 242.
	 */
	public final void loadFromBuffer(byte[] buffer)
	{
		FMagic = (byte[])system.fpc_setlength_dynarr_generic(FMagic, new byte[8], false, true);
		SBBufferUtils.sbMove(buffer, 0, FMagic, 0, FMagic != null ? FMagic.length : 0);
		FUName = (byte[])system.fpc_setlength_dynarr_generic(FUName, new byte[32], false, true);
		SBBufferUtils.sbMove(buffer, 8, FUName, 0, FUName != null ? FUName.length : 0);
		FGName = (byte[])system.fpc_setlength_dynarr_generic(FGName, new byte[32], false, true);
		SBBufferUtils.sbMove(buffer, 40, FGName, 0, FGName != null ? FGName.length : 0);
		FDevMajor = (byte[])system.fpc_setlength_dynarr_generic(FDevMajor, new byte[8], false, true);
		SBBufferUtils.sbMove(buffer, 72, FDevMajor, 0, FDevMajor != null ? FDevMajor.length : 0);
		FDevMinor = (byte[])system.fpc_setlength_dynarr_generic(FDevMinor, new byte[8], false, true);
		SBBufferUtils.sbMove(buffer, 80, FDevMinor, 0, FDevMinor != null ? FDevMinor.length : 0);
		FPrefix = (byte[])system.fpc_setlength_dynarr_generic(FPrefix, new byte[155], false, true);
		SBBufferUtils.sbMove(buffer, 88, FPrefix, 0, FPrefix != null ? FPrefix.length : 0);
	}
	
	/**
	 * The result is sized to 243, the end of the prefix slot, and each field goes to the same
	 * offset loadFromBuffer reads it from.
	 */
	public final byte[] saveToBuffer()
	{
		byte[] result = new byte[0];
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[243], false, true);
		SBBufferUtils.sbMove(FMagic, 0, result, 0, FMagic != null ? FMagic.length : 0);
		SBBufferUtils.sbMove(FUName, 0, result, 8, FUName != null ? FUName.length : 0);
		SBBufferUtils.sbMove(FGName, 0, result, 40, FGName != null ? FGName.length : 0);
		SBBufferUtils.sbMove(FDevMajor, 0, result, 72, FDevMajor != null ? FDevMajor.length : 0);
		SBBufferUtils.sbMove(FDevMinor, 0, result, 80, FDevMinor != null ? FDevMinor.length : 0);
		SBBufferUtils.sbMove(FPrefix, 0, result, 88, FPrefix != null ? FPrefix.length : 0);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper() {};
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The stored array is returned without copying, so a caller that changes it alters this
	 * header.
	 */
	public byte[] getDevMajor()
	{
		return FDevMajor;
	}
	
	public byte[] getDevMinor()
	{
		return FDevMinor;
	}
	
	public byte[] getGName()
	{
		return FGName;
	}
	
	public byte[] getMagic()
	{
		return FMagic;
	}
	
	public byte[] getPrefix()
	{
		return FPrefix;
	}
	
	public byte[] getUName()
	{
		return FUName;
	}
}
