/*
 * Collects records from other record sets. For each one it makes a fresh record of the same
 * resource type and copies its fields with assign, so the cache holds its own record objects
 * rather than the sender's.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSKeysCache extends TElDNSResourceRecordSet {
	public final void add(TElDNSResourceRecordSet Sender) {
		TElDNSResourceRecord Rec;
		int i;
		// the upper bound is taken once, before any record is added
		int Last = Sender.getCount() - 1;
		// An empty Sender gives Last = -1, so nothing is added.
		for (i = 0; i <= Last; i++) {
			// createResourceByType picks the concrete record class for the type, so the assign
			// below finds a matching type and copies the type-specific fields too.
			Rec = createResourceByType(Sender.getItem(i).getResourceType());
			Rec.assign(Sender.getItem(i));
			FList.add_2(Rec);
		}
	}
	
	// --- static part ---
	
	public static TElDNSKeysCache create(Class<? extends TElDNSResourceRecordSet> AClass) {
		VirtualClassMethodProc m = new VirtualClassMethodProc();
		new VirtualClassMethodProc(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
		return m.invoke();
	}
	
	public static TElDNSKeysCache create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecordSet> AClass) {
		return new TElDNSKeysCache();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	private static final class VirtualClassMethodProc extends FpcBaseProcVarType {
		public VirtualClassMethodProc() {
			super();
		}
		
		public VirtualClassMethodProc(Object object, String method, Class[] args) {
			super(object, method, args);
		}
		
		public VirtualClassMethodProc(TMethod tMethod) {
			super(tMethod);
		}
		
		public final TElDNSKeysCache invoke() {
			return (TElDNSKeysCache) invokeObjectFunc(new Object[] {});
		}
	}
}
