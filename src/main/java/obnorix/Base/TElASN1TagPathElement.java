/*
 * Describes one level of a tag path: an allowed tag ID, where -1 accepts any tag, a required
 * constrained flag, and an inclusive range of positions. An element is read from and written to a
 * four-field comma-separated form. reset restores the defaults, which accept any tag at any
 * position from 0 up with the flag false.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElASN1TagPathElement extends TSBBaseObject
{
	protected int FMinIndex = 0;
	protected int FMaxIndex = Integer.MAX_VALUE;
	protected int FTagID = -1;
	protected boolean FTagConstrained = false;
	
	public TElASN1TagPathElement()
	{
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	public int getMinIndex()
	{
		return FMinIndex;
	}
	
	public void setMinIndex(int value)
	{
		FMinIndex = value;
	}
	
	public int getMaxIndex()
	{
		return FMaxIndex;
	}
	
	public void setMaxIndex(int value)
	{
		FMaxIndex = value;
	}
	
	public int getTagID()
	{
		return FTagID;
	}
	
	public boolean getTagConstrained()
	{
		return FTagConstrained;
	}
	
	public final boolean equals(int tagID, boolean constrainedMatch, int minIndex, int maxIndex)
	{
		return FTagID == tagID && FTagConstrained == constrainedMatch && FMinIndex == minIndex && FMaxIndex == maxIndex;
	}
	
	public final void assign(TElASN1TagPathElement o)
	{
		reset();
		FMinIndex = o.getMinIndex();
		FMaxIndex = o.getMaxIndex();
		FTagID = o.FTagID;
		FTagConstrained = o.FTagConstrained;
	}
	
	public final void reset()
	{
		FMinIndex = 0;
		FMaxIndex = Integer.MAX_VALUE;
		FTagID = -1;
		FTagConstrained = false;
	}
	
	public final boolean tagMatches(TElASN1TagInfo tagInfo)
	{
		boolean result = false;
		// Matches when the tag's index lies in FMinIndex..FMaxIndex inclusive, its ID equals
		// FTagID or FTagID is -1, and its constrained flag equals FTagConstrained exactly; with
		// the defaults, an unconstrained tag at any non-negative index matches.
		if ((tagInfo.getIndex() >= FMinIndex) && (tagInfo.getIndex() <= FMaxIndex) && ((tagInfo.getTagID() == getTagID()) || (getTagID() == -1)) && (tagInfo.getConstrained() == getTagConstrained())) 
		{
			result = true;
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	public final void initFromString(String source)
	{
		String[] Pieces = new String[0];
		Pieces = SBStrUtils.stringSplit(source, ',');
		// Exactly four fields are required, for example "*, false, 0, 5"; any other count throws
		// before the element changes.
		if ((Pieces == null) || (Pieces != null ? Pieces.length : 0) != 4) 
			throw new EElASN1PathError(524, "Unsupported path format");
		
		{
			int __ = (Pieces != null ? Pieces.length : 0) - 1;
			int i = 0;
			if (i <= __)
			{
				int i__ = i;
				do
				{
					Pieces[i__] = SBStrUtils.stringTrim(Pieces[i__]);
					if (i__ == __)
						break;
					i__++;
				} while (true);
			}
		}
		
		// A "*" sets the wildcard ID; anything else is read as a number first and then as a
		// display name, and it throws if neither yields an ID.
		if (system.fpc_unicodestr_compare_equal(Pieces[0], "*") != 0) 
		{
			FTagID = SBStrUtils.strToIntDef(Pieces[0], -1);
			if (FTagID == -1) 
				FTagID = SBASN1Tree.getTagByDisplayName(Pieces[0]);
			
			if (FTagID == -1) 
				throw new EElASN1PathError(524, "Unsupported path format");
			
		}
		else
		{
			FTagID = -1;
		}
		
		// The flag is compared in lower case, so "TRUE" and "True" are accepted; any other word
		// throws, after the tag ID has already been set.
		if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(Pieces[1]), "false")) 
		{
			FTagConstrained = false;
		}
		else if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(Pieces[1]), "true")) 
		{
			FTagConstrained = true;
		}
		else
		{
			throw new EElASN1PathError(524, "Unsupported path format");
		}
		
		// Non-numeric index fields become 0, so a non-numeric last field with min 0 limits matches
		// to index 0.
		FMinIndex = SBStrUtils.strToIntDef(Pieces[2], 0);
		FMaxIndex = SBStrUtils.strToIntDef(Pieces[3], 0);
	}
	
	public final String saveToString()
	{
		String result = "";
		{
			String[] __a2 = new String[1];
			__a2[0] = result;
			system.fpc_unicodestr_concat_multi(__a2, new String[] { SBASN1Tree.getTagDisplayName(getTagID()), ",", SBUtils.sbBoolToStr(getTagConstrained()), ",", SBStrUtils.intToStr(FMinIndex), ",", SBStrUtils.intToStr(FMaxIndex) });
			result =  __a2[0];
		}
		
		return result;
	}
}
