/*
 * Keeps an ordered list of extension objects for one ZIP entity and converts the whole list to and
 * from a packed byte block. loadFromBuffer walks records made of a 2-byte type, a size field and a
 * body, creating or reusing one object per type through addExtension and the factory. Saving asks
 * getBodySize for the total and then writes each record's header followed by its body. The
 * collection owns its elements: every removal path frees them, and so do clear and Destroy.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElZipEntityExtensions extends TObject
{
	protected TElZipEntity FOwner;
	protected ArrayList FExtensions;
	/**
	 * Selects the width of the size field read by loadFromBuffer: false means 2 bytes, so a header
	 * takes 4 bytes; true means 4 bytes, so a header takes 6.
	 */
	protected boolean FSize32Bit;
	
	/**
	 * Replaces the list with the records parsed from bodySize bytes starting at bufferOffset.
	 * Parsing stops at the first header that does not fit or whose body would run past the end.
	 */
	public final void loadFromBuffer(byte[] buffer, int bufferOffset, int bodySize)
	{
		int fieldName = 0;
		int fieldSize = 0;
		clearExtensions();
		if (!FSize32Bit)
		{
			while (bodySize >= 4)
			{
				fieldName = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
				fieldSize = SBZipUtils.bufferToUINT16(buffer, bufferOffset + 2);
				// Example: with 10 bytes left and a declared size of 3, the record takes 4+3=7
				// bytes, leaving 3. That is below the 4-byte header, so the loop ends. A declared
				// size of 7 would fail here at once, because 10-4=6 is less than 7.
				if (bodySize - 4 < fieldSize)
				{
					break;
				}
				// addExtension returns an existing entry of the same type, so a repeated type code
				// loads into that same object and does not add a second entry.
				getExtensions(addExtension(fieldName)).loadFromBuffer(buffer, bufferOffset + 4, fieldSize);
				int i = 4 + fieldSize;
				bufferOffset += i;
				bodySize -= i;
			}
		}
		else
		{
			while (bodySize >= 6)
			{
				fieldName = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
				// Since bodySize is at least 6, bodySize-6 is non-negative. A size with its top
				// bit set reads as a negative int, and the unsigned compare treats it as larger
				// than any remaining body, so parsing stops.
				fieldSize = SBZipUtils.bufferToUINT32(buffer, bufferOffset + 2);
				// field size is an unsigned 32-bit value
				if (Integer.compareUnsigned(bodySize - 6, fieldSize) < 0)
				{
					break;
				}
				getExtensions(addExtension(fieldName)).loadFromBuffer(buffer, bufferOffset + 6, fieldSize);
				int i = 6 + fieldSize;
				bufferOffset += i;
				bodySize -= i;
			}    
		}
	}
	
	/**
	 * Acts as a size query: if bufferSize[0] is smaller than getBodySize, nothing is written,
	 * false is returned and bufferSize[0] receives the required size. On success bufferSize[0]
	 * receives the same total.
	 */
	public final boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] bufferSize)
	{
		boolean result = false;
		int total = getBodySize();
		if (bufferSize[0] >= total)
		{
			int sz = 0;
			for (int i = 0; i < getExtensionCount(); i++)
			{
				int[] fieldSize = new int[1]; 
				sz = getExtensions(i).getBodySize();
				SBZipUtils.uint16ToBuffer(buffer, bufferOffset, getExtensions(i).getExtensionType());
				// The header size is always written as a 16-bit value, whichever width FSize32Bit
				// selects for loading.
				SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 2, sz);
				fieldSize[0] = sz;
				if (!getExtensions(i).saveToBuffer(buffer, bufferOffset + 4, fieldSize))
				{
					throw new EElZipError("Internal error");
				}
			
				// The offset advances by the size the element reports back, not by the size
				// written in the header.
				sz = fieldSize[0];
				int i1 = 4 + sz;
				bufferOffset += i1;
			}
			result = true;
			bufferSize[0] = total;
		}
		else
		{
			result = false;
			bufferSize[0] = total;
		}
		
		return result;
	}
		
	/**
	 * Allocates exactly getBodySize bytes and serialises into them. Because the sizes match, the
	 * capacity check in saveToBuffer passes.
	 */
	public final byte[] save()
	{
		byte[] result = new byte[0];
		int[] resultSize = new int[1];
		resultSize[0] = getBodySize();
		byte[] bresult = new byte[resultSize[0]];
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, bresult, false, true);
		byte[][] refResult = new byte[1][];
		system.fpc_initialize_array_dynarr(refResult, 0);
		refResult[0] = result;
		if (!saveToBuffer(refResult, 0, resultSize))
		{
			throw new EElZipFatalError("Internal error");
		}
	
		// Returns whatever array the call left in the reference slot.
		result = refResult[0];
		return result;
	}

	/* public methods */
	
	public TElZipEntityExtensions()
	{
		super();
		FOwner = null;
		FExtensions = new ArrayList();
		FSize32Bit = false;
	}
	
	public void Destroy()
	{
		// The elements must be freed before the list holding them is released.
		clearExtensions();
		Object[] refExtensions = {FExtensions};
		SBUtils.freeAndNil(refExtensions);
		FExtensions = (ArrayList) refExtensions[0];
		FOwner = null;
		super.Destroy();
	}
	
	public void assign(TElZipEntityExtensions source)
	{
		if (!(source instanceof TElZipEntityExtensions))
		{
			throw new EElZipError("Invalid type cast");
		}
		
		TElZipEntityExtensions src = source;
		// Each source entry is reproduced by creating an entry of the same type and letting that
		// element's assign copy its fields. Duplicate source types therefore collapse into one
		// entry here.
		clearExtensions();
		for (int i = 0; i < src.getExtensionCount(); i++)
		{
			getExtensions(addExtension(src.getExtensions(i).getExtensionType())).assign(src.getExtensions(i));
		}
		
		FSize32Bit = src.getSize32Bit();
	}
	
	public void assignTo(TElZipEntityExtensions dest)
	{
		dest.assign(this);
	}

	/**
	 * Each element adds its body plus a 4-byte header. Example: bodies of 5 and 0 bytes give
	 * 5+4+0+4=13.
	 */
	public final int getBodySize()
	{
		int result = 0;
		for (int i = 0; i < getExtensionCount(); i++)
		{
			result = result + getExtensions(i).getBodySize() + 4;
		}
		
		return result;
	}

	public final int getExtensionCount()
	{
		return FExtensions.getCount();
	}
	
	public final TElZipEntityExtension getExtensions(int index)
	{
		// Returns null for an out-of-range index instead of failing.
		return (index < 0 || FExtensions.getCount() <= index ? null : (TElZipEntityExtension)(FExtensions.getItem(index)));
	}
	
	public final TElZipEntityZip64InfoExtension getZip64Info()
	{
		return (TElZipEntityZip64InfoExtension)(extensionByType(1, 0));
	}
	
	public final TElZipEntityStrongEncryptionExtension getStrongEncryptionHeader()
	{
		return (TElZipEntityStrongEncryptionExtension)(extensionByType(23, 0));
	}
	
	public final TElZipEntityWinZipAESExtension getWinZipAesInfo()
	{
		return (TElZipEntityWinZipAESExtension)(extensionByType(39169, 0));
	}
	
	public final TElZipEntityCertificateStoreExtension getCertificateStore()
	{
		return (TElZipEntityCertificateStoreExtension)(extensionByType(20, 0));
	}
	
	public final TElZipEntityCentralDirSignatureExtension getCentralDirectorySignature()
	{
		return (TElZipEntityCentralDirSignatureExtension)(extensionByType(22, 0));
	}
	
	public final TElZipEntityExtendedTimestampExtension getExtendedTimestamp()
	{
		return (TElZipEntityExtendedTimestampExtension)(extensionByType(21589, 0));
	}
	
	public final TElZipEntityUIDAndGIDExtension getUIDAndGID()
	{
		return (TElZipEntityUIDAndGIDExtension)(extensionByType(30837, 0));
	}
	
	public final TElZipEntityUnix1Extension getUnix1()
	{
		return (TElZipEntityUnix1Extension)(extensionByType(22613, 0));
	}
	
	public final TElZipEntityUnix2Extension getUnix2()
	{
		return (TElZipEntityUnix2Extension)(extensionByType(30805, 0));
	}
	
	public final TElZipEntityNTFSExtension getNTFS()
	{
		return (TElZipEntityNTFSExtension)(extensionByType(10, 0));
	}
	
	public final int getSignatureCount()
	{
		int result = 0;
		for (int i = 0; i < FExtensions.getCount(); i++)
		{
			if (getExtensions(i).getExtensionType() == 21)
			{
				result++;
			}
		}
		
		return result;
	}
	
	public final TElZipEntitySignatureExtension getSignatures(int index)
	{
		return (TElZipEntitySignatureExtension)(extensionByType(21, index));
	}

	/**
	 * Returns the index of an existing entry of this type if one exists. Otherwise it appends a
	 * new factory-built element whose owner is this collection.
	 */
	public final int addExtension(int extensionType)
	{
		for (int i = 0; i < getExtensionCount(); i++)
		{
			if (getExtensions(i).getExtensionType() == extensionType)
			{
				return i;
			}
		}
		
		TElZipEntityExtension item = TElZipEntityExtension.createByType(TElZipEntityExtension.class, extensionType);
		item.setOwner(this);
		return FExtensions.add_2(item);
	}
	
	/**
	 * occurence is zero-based among entries of the same type. The result is null when fewer
	 * matches exist. The typed getters above all ask for the first match.
	 */
	public final TElZipEntityExtension extensionByType(int extensionType, int occurence)
	{
		TElZipEntityExtension result = null;
		for (int i = 0; i < getExtensionCount(); i++)
		{
			if (getExtensions(i).getExtensionType() == extensionType)
			{
				if (occurence == 0)
				{
					return getExtensions(i);
				}
				
				occurence--;
			}
		}
		
		return result;
	}
	
	public final void removeExtension(int index)
	{
		// Frees the element and then removes its slot, so the caller must not keep using that
		// element afterwards.
		Object[] refItem = {(TElZipEntityExtension)(FExtensions.getItem(index))};
		SBUtils.freeAndNil(refItem);
		FExtensions.removeAt(index);
	}
	
	// occurence -1 removes every extension of the given type
	public final void removeExtensionByType(int extensionType, int occurence)
	{
		int i = 0;
		while (i < getExtensionCount())
		{
			if (getExtensions(i).getExtensionType() == extensionType)
			{
				if ((occurence == 0) || (occurence == -1))
				{
					removeExtension(i);
					if (occurence == 0)
					{
						break;
					}
					continue;
				}
				else
				{
					occurence--;
				}
			}
			i++;
		}
	}
	
	public final void clearExtensions()
	{
		// Frees every element before emptying the list. loadFromBuffer and assign rely on this to
		// start from an empty list.
		for (int i = 0; i < getExtensionCount(); i++)
		{
			TElZipEntityExtension etext = ((TElZipEntityExtension)(FExtensions.getItem(i)));
			etext.Free();
		}
		
		FExtensions.clear();
	}

	public TElZipEntity getOwner()
	{
		return FOwner;
	}

	public void setOwner(TElZipEntity value)
	{
		FOwner = value;
	}

	public boolean getSize32Bit()
	{
		return FSize32Bit;
	}

	public void setSize32Bit(boolean value)
	{
		FSize32Bit = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
