/*
 * Resizes a list to a given count by removing entries from the end or appending null entries, and
 * leaves it unchanged when the count is negative.
 */
package obnorix.Base;

public final class SBLists 
{

public static final void setArrayListSize(ArrayList list, final int Size) 
{
	if (Size < 0) {
		return;
	}
	else if (list.getCount() > Size) {
		while (list.getCount() > Size) {
			list.remove(list.getCount() - 1);
		}
	}
	else {
		int i = list.getCount();
		int last = Size - 1;
		if (last >= i) {
			i --;
			do {
				i ++;
				list.add((byte[]) null);
			}
			while (!(last <= i));
		}
	}
}

}
