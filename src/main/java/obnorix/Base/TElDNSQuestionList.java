/*
 * Keeps an ordered list of question objects that it creates and frees. add and insert build the
 * entry and free it again if the list rejects it. clear, delete and Destroy free entries, while
 * remove only takes an entry out and leaves it to the caller. assign rebuilds the list from copies
 * of another list's entries.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSQuestionList extends TSBBaseObject {
	ArrayList FList = new ArrayList();

	public final TElDNSQuestion add() {
		TElDNSQuestion result = null;
		result = new TElDNSQuestion();
		try {
			FList.add_2(result);
		} catch (Throwable _ex) {
			Object[] temp = new Object[] { result };
			SBUtils.freeAndNil(temp); result = (TElDNSQuestion)temp[0];
			throw _ex;
		}
		return result;
	}

	public void assign(TElDNSQuestionList source) {
		// Each source entry is copied field by field into a new question, so the lists share no
		// entries. Assigning a list to itself empties it, since clear runs before the count is
		// read.
		this.clear();
		int v = source.getCount();
		for (int i = 0; i <= v - 1; i++) 
			this.add().assign(source.getItem(i));
	}

	public final void clear() {
		if (FList.getCount() > 0) 
			{
				// Walks from the end, nulling each slot before freeing its entry, then empties the
				// list; null slots are skipped.
				for (int i = FList.getCount(); i-- > 0; ) 
				if (FList.getItem(i) != null) 
					{
						TElDNSQuestion temp = (TElDNSQuestion)FList.getItem(i);
						FList.setItem(i, null);
						Object[] temp1 = new Object[] { temp };
			SBUtils.freeAndNil(temp1); temp = (TElDNSQuestion)temp1[0];
					}

				FList.clear();
			}
	}

	public final void delete(int Index) {
		TElDNSQuestion temp = (TElDNSQuestion)FList.getItem(Index);
		// The entry leaves the list before it is freed, so the list never holds a freed entry.
		FList.removeAt(Index);
		Object[] temp1 = new Object[] { temp };
		SBUtils.freeAndNil(temp1); temp = (TElDNSQuestion)temp1[0];
	}

	@Override
	public void Destroy() {
		this.clear();
		// FList is freed only after clear has released its entries.
		Object[] temp = new Object[] { FList };
			SBUtils.freeAndNil(temp); FList = (ArrayList)temp[0];
		super.Destroy();
	}

	public final int getCount() {
		return FList.getCount();
	}

	public final TElDNSQuestion getItem(int Index) {
		return (TElDNSQuestion)FList.getItem(Index);
	}

	public final int indexOf(TElDNSQuestion Item) {
		return FList.indexOf(Item);
	}

	public final TElDNSQuestion insert(int Index) {
		TElDNSQuestion result = null;
		result = new TElDNSQuestion();
		try {
			FList.insert(Index, result);
		} catch (Throwable _ex) {
			Object[] temp = new Object[] { result };
			SBUtils.freeAndNil(temp); result = (TElDNSQuestion)temp[0];
			throw _ex;
		}
		return result;
	}

	/**
	 * Returns the item's former index, or the negative indexOf result when absent; the entry is
	 * not freed, so the caller owns it afterwards.
	 */
	public final int remove(TElDNSQuestion Item) {
		int result;
		result = FList.indexOf(Item);
		if (result >= 0) 
			FList.removeAt(result);

		return result;
	}

	public static void fpc_init_typed_consts_helper() {
		
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/* thunk */
	public static TElDNSQuestionList create(Class<? extends TElDNSQuestionList> ArgType0) {
		VirtualClassMethodProcVar p = new VirtualClassMethodProcVar();
		new VirtualClassMethodProcVar(ArgType0, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(p);
		return p.invoke();
	}

	/* standard virtual constructor impl */
	public static TElDNSQuestionList create__fpcvirtualclassmethod__(Class<? extends TElDNSQuestionList> of) {
		return new TElDNSQuestionList();
	}

	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
		public VirtualClassMethodProcVar() {}

		public VirtualClassMethodProcVar(Object o, String s, Class[] a) {
			super(o, s, a);
		}

		public VirtualClassMethodProcVar(TMethod method) {
			super(method);
		}

		public final TElDNSQuestionList invoke() {
			return (TElDNSQuestionList)invokeObjectFunc(new Object[] { });
		}
	}

}
