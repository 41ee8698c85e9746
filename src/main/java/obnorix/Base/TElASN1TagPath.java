/*
 * Holds an ordered list of path elements and matches it against a tag and its chain of parents,
 * one element per level. A path is built element by element, copied from another path, or read
 * from and written to a colon-separated string, where each element reads and writes its own piece.
 * The path owns its elements: reset, clear, removeElement and Destroy free them.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElASN1TagPath extends TSBBaseObject
{
	protected TSBASN1TagPathHandler FHandler = new TSBASN1TagPathHandler();
	protected ArrayList FElements = new ArrayList();
	protected boolean FOwned = false;
	
	public TElASN1TagPath()
	{
		// Start with an empty handler
		new TSBASN1TagPathHandler().fpcDeepCopy(FHandler);
		
	}
	
	public void Destroy()
	{
		reset();
		{
			Object[] __o1 = new Object[1];
			__o1[0] = FElements;
			SBUtils.freeAndNil(__o1);
			FElements = (ArrayList)__o1[0];
		}
		
		super.Destroy();
	}
	
	protected final TElASN1TagPathElement getElement(int index)
	{
		return (TElASN1TagPathElement) FElements.getItem(index);
	}
	
	public final boolean tagMatches(TElASN1TagInfo tagInfo)
	{
		boolean result = false;
		// A path only matches a tag at exactly its own depth.
		if (getElementCount() != tagInfo.getDepth()) 
			return false;
		
		result = true;
		{
			int __ = getElementCount() - 1;
			int i = 0;
			if (i <= __)
			{
				int i__ = i;
				do
				{
					// The last element is checked against the tag and each earlier one against the
					// next parent up; with three elements, element 2 checks the tag, element 1 its
					// parent and element 0 the grandparent.
					if (!(getElements(getElementCount() - i__ - 1).tagMatches(tagInfo)))
					{
						return false;
					}
					
					tagInfo = tagInfo.getParent();
					if (i__ == __)
						break;
					i__++;
				} while (true);
			}
		}
		
		return result;
	}
	
	public final void initFromString(String source)
	{
		String[] Pieces = new String[0];
		Pieces = SBStrUtils.stringSplit(source, ':');
		{
			int __ = (Pieces != null ? Pieces.length : 0) - 1;
			int i = 0;
			if (i <= __)
			{
				int i__ = i;
				do
				{
					TElASN1TagPathElement tmpElem = new TElASN1TagPathElement();
					// A piece whose parse throws is freed and skipped without the error reaching
					// the caller, so three pieces with a bad middle one yield two elements.
					try
					{
						tmpElem.initFromString(Pieces[i__]);
						FElements.add_2(tmpElem);
					}
					catch (Throwable e)
					{
						{
							Object[] __o2 = new Object[1];
							__o2[0] = tmpElem;
							SBUtils.freeAndNil(__o2);
							tmpElem = (TElASN1TagPathElement)__o2[0];
						}
						
					}
					if (i__ == __)
						break;
					i__++;
				} while (true);
			}
		}
		
	}
	
	public final void reset()
	{
		clear();
	}
	
	public final void assign(TElASN1TagPath o)
	{
		// Existing elements are freed first, and each of o's elements is copied into a new one, so
		// the two paths share no element objects.
		reset();
		{
			int __ = o.FElements.getCount() - 1;
			int i = 0;
			if (i <= __)
			{
				int i__ = i;
				do
				{
					TElASN1TagPathElement tmpElem = new TElASN1TagPathElement();
					tmpElem.assign(o.getElements(i__));
					FElements.add_2(tmpElem);
					if (i__ == __)
						break;
					i__++;
				} while (true);
			}
		}
		
	}
	
	public final int addElement()
	{
		int result = 0;
		result = FElements.add_2(new TElASN1TagPathElement());
		return result;
	}
	
	public final int addElement(int tagID, boolean constrainedMatch, int minIndex, int maxIndex)
	{
		int result = 0;
		// The return value is the new element's index, which is used to set its fields directly
		// after it is added.
		result = FElements.add_2(new TElASN1TagPathElement());
		((TElASN1TagPathElement) FElements.getItem(result)).FMinIndex = minIndex;
		((TElASN1TagPathElement) FElements.getItem(result)).FMaxIndex = maxIndex;
		((TElASN1TagPathElement) FElements.getItem(result)).FTagID = tagID;
		((TElASN1TagPathElement) FElements.getItem(result)).FTagConstrained = constrainedMatch;
		return result;
	}
	
	public final void removeElement(int index)
	{
		Object[] __o1 = new Object[1];
		__o1[0] = (TElASN1TagPathElement) FElements.getItem(index);
		SBUtils.freeAndNil(__o1);
		TElASN1TagPathElement arrT1 =  (TElASN1TagPathElement) __o1[0];
		FElements.removeAt(index);
	}
	
	public final void clear()
	{
		{
			int __ = FElements.getCount() - 1;
			int i = 0;
			if (i <= __)
			{
				int i__ = i;
				do
				{
					Object[] __o2 = new Object[1];
					__o2[0] = (TElASN1TagPathElement) FElements.getItem(i__);
					SBUtils.freeAndNil(__o2);
					TElASN1TagPathElement arrT1 =  (TElASN1TagPathElement) __o2[0];
					if (i__ == __)
						break;
					i__++;
				} while (true);
			}
		}
		
		// The list is emptied only after the loop, because the loop needs it to reach each element
		// by index.
		FElements.clear();
	}
	
	public final int getElementCount()
	{
		int result = 0;
		result = FElements.getCount();
		return result;
	}
	
	public final String saveToString()
	{
		String result = "";
		if (getElementCount() == 0) 
			return result;
		
		{
			// Each element but the last gets a trailing colon and the last is appended bare, so
			// three elements give "e0:e1:e2" and one element gives just its own string.
			int __ = getElementCount() - 2;
			int i = 0;
			if (i <= __)
			{
				int i__ = i;
				do
				{
					String[] __a6 = new String[1];
					__a6[0] = result;
					system.fpc_unicodestr_concat_multi(__a6, new String[] { result, getElements(i__).saveToString(), ":" });
					result =  __a6[0];
					if (i__ == __)
						break;
					i__++;
				} while (true);
			}
		}
		
		{
			String[] __a7 = new String[1];
			__a7[0] = result;
			system.fpc_unicodestr_concat(__a7, result, getElements(getElementCount() - 1).saveToString());
			result =  __a7[0];
		}
		
		return result;
	}
	
	public final TElASN1TagPathElement getElements(int index)
	{
		return getElement(index);
	}
}
