package obnorix.PGP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * Packet entity of type 17 (user attribute). Its body is a list of subpackets, each a new-format
 * length (covering the type octet), a type octet and the data; type 1 is an image.
 */
public class TElPGPUserAttrEntity extends TElPGPEntity
{
	/**
	 * The entity owns its subpackets. clearSubpackets frees every item, so an item must not also
	 * sit in another list.
	 */
	protected ArrayList FSubpackets;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElPGPUserAttrEntity()
	{
		super();
		FPacketType = 17;
		FSubpackets = new ArrayList();
	}

	public void Destroy()
	{
		// Items are freed before the list itself is released.
		clearSubpackets();
		Object[] subpacketsRef = { FSubpackets };
		SBUtils.freeAndNil(subpacketsRef);
		FSubpackets = (ArrayList) subpacketsRef[0];
		super.Destroy();
	}

	protected final void clearSubpackets()
	{
		for (int i = 0, stop = FSubpackets.getCount() - 1; i <= stop; i++)
			((TElPGPUserAttrSubpacket) FSubpackets.getItem(i)).Free();
		FSubpackets.clear();
	}

	public void assign(TObject source)
	{
		super.assign(source);
		if (!(source instanceof TElPGPUserAttrEntity))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		clearSubpackets();
		// Each subpacket is copied into a new one of the same class.
		ArrayList src = ((TElPGPUserAttrEntity) source).FSubpackets;
		for (int i = 0, stop = src.getCount() - 1; i <= stop; i++)
		{
			TElPGPUserAttrSubpacket sp = (TElPGPUserAttrSubpacket) src.getItem(i);
			TElPGPUserAttrSubpacket copy = (sp instanceof TElPGPUserAttrImageSubpacket) ? new TElPGPUserAttrImageSubpacket() : new TElPGPUserAttrSubpacket();
			copy.assign(sp);
			FSubpackets.add_2(copy);
		}
	}

	public void assignTo(TObject dest)
	{
		if (!(dest instanceof TElPGPUserAttrEntity))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		((TElPGPUserAttrEntity) dest).assign(this);
	}

	protected void bodyLoaded()
	{
		int len = (null == FBuffer) ? 0 : FBuffer.length;
		int index = 0;
		int size;
		byte lengthType;
		clearSubpackets();
		while (index < len)
		{
			int b = FBuffer[index] & 0xff;
			if (b < 192)
			{
				size = b;
				lengthType = 1;
				index++;
			}
			else if (b < 255)
			{
				// The second length octet must lie inside the buffer.
				if (index + 1 >= len)
					throw new EElPGPInvalidPacketException("Invalid PGP packet");
				// Two-octet length: the octets 0xC5 0x10 give (5 << 8) + 16 + 192 = 1488. The
				// range is 192 to 16319.
				size = ((b - 192) << 8) + (FBuffer[index + 1] & 0xff) + 192;
				lengthType = 2;
				index += 2;
			}
			else
			{
				if (index + 4 >= len)
					throw new EElPGPInvalidPacketException("Invalid PGP packet");
				// Four-octet big-endian length. A value of 2^31 or more turns negative and fails
				// the check below.
				size = ((FBuffer[index + 1] & 0xff) << 24) | ((FBuffer[index + 2] & 0xff) << 16) | ((FBuffer[index + 3] & 0xff) << 8) | (FBuffer[index + 4] & 0xff);
				lengthType = 5;
				index += 5;
			}
			// The size includes the type octet, so zero is rejected. The subpacket must also end
			// within the buffer.
			if (size < 1 || size > len - index)
				throw new EElPGPInvalidPacketException("Invalid PGP packet");
			byte type = FBuffer[index];
			TElPGPUserAttrSubpacket sp = ((type & 0xff) == 1) ? new TElPGPUserAttrImageSubpacket() : new TElPGPUserAttrSubpacket();
			sp.FSubpacketType = type;
			// Kept so that saving never picks a shorter length form than the one that was read.
			sp.FLengthType = lengthType;
			byte[] data = new byte[size - 1];
			SBBufferUtils.sbMove(FBuffer, index + 1, data, 0, size - 1);
			try
			{
				sp.loadFromBuffer(data, size - 1);
			}
			catch (RuntimeException e)
			{
				// A subpacket that failed to load is not yet in the list, so it is freed here.
				// Subpackets already added stay in the list.
				sp.Free();
				throw e;
			}
			FSubpackets.add_2(sp);
			index += size;
		}
	}

	protected void beforeSave()
	{
		// With no subpackets the saved body is empty.
		byte[] result = new byte[0];
		for (int i = 0, stop = FSubpackets.getCount() - 1; i <= stop; i++)
		{
			TElPGPUserAttrSubpacket sp = (TElPGPUserAttrSubpacket) FSubpackets.getItem(i);
			// The first call reports the size, the second one fills the buffer.
			byte[][] buf = { new byte[0] };
			int[] size = { 0 };
			sp.saveToBuffer(buf, size);
			buf[0] = new byte[size[0]];
			sp.saveToBuffer(buf, size);
			int total = size[0] + 1;
			byte[] hdr;
			// The total counts the type octet. Two octets reach 8383, and 1000 encodes as 195, 40.
			if (total < 192 && (sp.FLengthType & 0xff) <= 1)
				hdr = new byte[] { (byte) total };
			else if (total < 8384 && (sp.FLengthType & 0xff) <= 2)
				hdr = new byte[] { (byte) (((total - 192) >> 8) + 192), (byte) ((total - 192) & 0xff) };
			else
				hdr = new byte[] { (byte) 255, (byte) (total >>> 24), (byte) (total >>> 16), (byte) (total >>> 8), (byte) total };
			int offset = result.length;
			result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[offset + hdr.length + total], false, true);
			SBBufferUtils.sbMove(hdr, 0, result, offset, hdr.length);
			result[offset + hdr.length] = sp.FSubpacketType;
			SBBufferUtils.sbMove(buf[0], 0, result, offset + hdr.length + 1, size[0]);
		}
		FInternalBuffer = result;
	}

	/**
	 * Returns the owned list itself, whose items this entity frees.
	 */
	public final ArrayList getSubpackets()
	{
		return FSubpackets;
	}

	protected boolean isValidType(byte packetType)
	{
		return packetType == 17;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
