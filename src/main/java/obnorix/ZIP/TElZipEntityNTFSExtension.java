/*
 * Handles the extension with type code 10, whose body is a 4-byte reserved block followed by tag
 * records, each a 2-byte tag type, a 2-byte size and a body. Loading skips the reserved block and
 * hands each tag body to a TElZipNTFSTag created by that class's factory. Saving and the size
 * calculation include the reserved bytes. Tags are kept one object per tag type, owned by this
 * extension and freed when removed, cleared or destroyed.
 */
package obnorix.ZIP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElZipEntityNTFSExtension extends TElZipEntityExtension
{
	/**
	 * Owned TElZipNTFSTag objects, in the order they were first added.
	 */
	protected ArrayList FTags;


	public void assign(TElZipEntityExtension source)
	{
		// A null source fails the instanceof test and raises the error. Tags are copied by
		// creating one of each source type and delegating to that tag's assign.
		if (!(source instanceof TElZipEntityNTFSExtension))
		{
			throw new EElZipError("Invalid type cast");
		}
		
		TElZipEntityNTFSExtension src = ((TElZipEntityNTFSExtension)(source));
		clearTags();
		for (int i = 0; i < src.getTagCount(); i++)
		{
			getTags(addTag(src.getTags(i).getTagType())).assign(src.getTags(i));
		}
	}

	public void loadFromBuffer(byte[] buffer, int bufferOffset, int bodySize)
	{
		clearTags();
		// The reserved block is skipped. A body shorter than 4 bytes leaves bodySize below 4, so
		// no tags are read.
		bufferOffset += 4;
		bodySize -= 4;
		while (bodySize >= 4)
		{
			int tagName = SBZipUtils.bufferToUINT16(buffer, bufferOffset);
			int tagSize = SBZipUtils.bufferToUINT16(buffer, bufferOffset + 2);
			// A tag whose declared size runs past the remaining body ends parsing. Tags read
			// before it are kept.
			if (bodySize - 4 < tagSize)
			{
				break;
			}
			// A repeated tag type loads into the existing tag object, because addTag reuses it.
			getTags(addTag(tagName)).loadFromBuffer(buffer, bufferOffset + 4, tagSize);
			int i = 4 + tagSize;
			bufferOffset += i;
			bodySize -= i;
		}
	}

	/**
	 * Follows the same size-query rule as the base: too small a buffer yields false and the
	 * required size in bufferSize[0].
	 */
	public boolean saveToBuffer(byte[][] buffer, int bufferOffset, int[] bufferSize)
	{
		boolean result = false;
		int total = getBodySize();
		if (bufferSize[0] >= total)
		{
			int sz = 0;
			// the first 4 bytes of the body are a reserved field and are skipped
			bufferOffset += 4;
			for (int i = 0; i < getTagCount(); i++)
			{
				int[] fieldSize = new int[1]; 
				sz = getTags(i).getBodySize();
				SBZipUtils.uint16ToBuffer(buffer, bufferOffset, getTags(i).getTagType());
				SBZipUtils.uint16ToBuffer(buffer, bufferOffset + 2, sz);
				fieldSize[0] = sz;
				if (!getTags(i).saveToBuffer(buffer, bufferOffset + 4, fieldSize))
				{
					throw new EElZipError("Internal error");
				}
			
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

	/* public methods */
	
	public TElZipEntityNTFSExtension()
	{
		super();
		FExtensionType = 10;
		FTags = new ArrayList();
	}
	
	public void Destroy()
	{
		clearTags();
		Object[] refTags = {FTags};
		SBUtils.freeAndNil(refTags);
		FTags = (ArrayList) refTags[0];
		FOwner = null;
		super.Destroy();
	}

	public int getBodySize()
	{
		// Starts at 4 for the reserved block. Example: a single tag with a 32-byte body gives
		// 4+32+4=40.
		int result = 4;
		for (int i = 0; i < getTagCount(); i++)
		{
			result = result + getTags(i).getBodySize() + 4;
		}
		return result;
	}
	public final int getTagCount()
	{
		return FTags.getCount();
	}
	
	public final TElZipNTFSTag getTags(int index)
	{
		return (index < 0 || FTags.getCount() <= index ? null : (TElZipNTFSTag)(FTags.getItem(index)));
	}
	
	public final TElZipNTFSTag1 getTag1()
	{
		return (TElZipNTFSTag1)(tagByType(1, 0));
	}

	/**
	 * Returns the existing index for a tag type already present. Otherwise it appends a new
	 * factory-built tag owned by this extension.
	 */
	public final int addTag(int tagType)
	{
		for (int i = 0; i < getTagCount(); i++)
		{
			if (getTags(i).getTagType() == tagType)
			{
				return i;
			}
		}
		
		TElZipNTFSTag item = TElZipNTFSTag.createByType(TElZipNTFSTag.class, tagType);
		item.setOwner(this);
		return FTags.add_2(item);
	}
	
	/**
	 * occurence counts zero-based among tags of the same type. The result is null when there are
	 * fewer matches.
	 */
	public final TElZipNTFSTag tagByType(int tagType, int occurence)
	{
		TElZipNTFSTag result = null;
		for (int i = 0; i < getTagCount(); i++)
		{
			if (getTags(i).getTagType() == tagType)
			{
				if (occurence == 0)
				{
					return getTags(i);
				}
				
				occurence--;
			}
		}
		
		return result;
	}
	
	public final void removeTag(int index)
	{
		Object[] refItem = {(TElZipNTFSTag)(FTags.getItem(index))};
		SBUtils.freeAndNil(refItem);
		FTags.removeAt(index);
	}
	
	// occurence -1 removes every tag of the given type
	public final void removeTagByType(int tagType, int occurence)
	{
		int i = 0;
		while (i < getTagCount())
		{
			// After a removal with -1, i is not incremented, because the following tag has moved
			// into slot i.
			if (getTags(i).getTagType() == tagType)
			{
				if ((occurence == 0) || (occurence == -1))
				{
					removeTag(i);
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
	
	public final void clearTags()
	{
		// Frees each tag before emptying the list, which loadFromBuffer and assign rely on.
		for (int i = 0; i < getTagCount(); i++)
		{
			getTags(i).Free();
		}
		
		FTags.clear();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
