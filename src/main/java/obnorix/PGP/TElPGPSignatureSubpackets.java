/*
 * A list of signature subpackets that owns its items: clear and removeSubpacketByIndex call Free
 * on each item they drop, and finalize clears the list. Lookups skip null slots, compare
 * getSubpacketType as an unsigned byte and use num to pick the n-th match, counting from zero.
 */
package obnorix.PGP;

import java.util.Collection;

import obnorix.Base.ArrayList;

public class TElPGPSignatureSubpackets extends ArrayList
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	 public TElPGPSignatureSubpackets()
	    {
	       super();
	    }
	    
    @Override
    public void finalize()  
    {
	// Runs clear, so the items are freed along with the list.
	clear();
    }

     public int add(TElPGPSignatureSubpacket item)
    {
	return super.add_2(item);
    }
    
     @Override
     public void clear()
    {
	 // Each item is freed before the list is emptied, so a caller must not keep using an item
	 // after clear.
	 for (int i = 0,job1 = getCount() - 1; i <= job1; i++) 
	    {
	       ((TElPGPSignatureSubpacket)(getItem(i))).Free();
	    }
	super.clear();
    }
    /**
     * Example: with types [2, 16, 2], getSubpacket(2, 1) returns the third item and
     * getSubpacket(2, 2) returns null; a negative num never matches.
     */
    public final TElPGPSignatureSubpacket getSubpacket(byte typeId, int num)
    {
		int ftypeId = typeId & 0xff;
		for (int i = 0,job1 = getCount() - 1; i <= job1; i++) 
		{
			if (getItem(i) != null)
			{
				if ((((TElPGPSignatureSubpacket)(getItem(i))).getSubpacketType() & 0xff) == ftypeId)
				{
					if (num == 0)
					{
						return (TElPGPSignatureSubpacket)(getItem(i));
					}
					else
					{
						num--;
					}
				}
			}
		}
		return null;
    }   
    /**
     * Counts only non-null items whose unsigned type equals typeId.
     */
    public final int getSubpacketCount(byte typeId)
    {

		int ftypeId = typeId & 0xff;
		int result = 0;
		for (int i = 0,job1 = getCount() - 1; i <= job1; i++) 
		{
			if (getItem(i) != null)
			{
				if ((((TElPGPSignatureSubpacket)(getItem( i))).getSubpacketType() & 0xff) == ftypeId)
				{
					result++;
				}
			}
		}
		return result;
    }   
    public final boolean removeSubpacket(byte typeId, int num)
    {

		int ftypeId = typeId & 0xff;
		for (int i = 0,job1 = getCount() - 1; i <= job1; i++) 
		{
			if (getItem(i) != null)
			{
				if ((((TElPGPSignatureSubpacket)(getItem( i))).getSubpacketType() & 0xff) == ftypeId)
				{
					// Unlike getSubpacket, a negative num here removes the first match.
					if (num <= 0)
					{
						return removeSubpacketByIndex(i);
					}
					else
					{
						num--;
					}
				}
			}
		}
		return false;
    } 
    public final boolean removeSubpacketByIndex(int index)
    {
				 
		boolean result = false;
		// An index out of range or a null slot returns false and removes nothing.
		if (index >= 0 && getCount() > index)
		{
			if (getItem( index) != null)
			{
				((TElPGPSignatureSubpacket)(getItem( index))).Free();
				// The item is freed first and then its slot is removed, so later items shift down
				// by one.
				removeAt(index);
				result = true;
			}
		}
		return result;
    } 
    public TElPGPSignatureSubpackets(int initialCapacity)
        { 
              super(initialCapacity);
        }
		
        public TElPGPSignatureSubpackets(Collection<?> c)
        { 
              super(c);
        }
	 public static void fpc_init_typed_consts_helper(){
	        
	    }

}
