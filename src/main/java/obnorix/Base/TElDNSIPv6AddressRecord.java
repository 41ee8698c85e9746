/*
 * Holds one DNS AAAA record as text. read requires the base-class record data in FData to be
 * exactly 16 bytes and turns it into FAddress with SBDNSSECUtils.iPv6ToString. saveRData writes
 * FAddress back through writeIPv6Address, and calcRData reports the fixed 16-byte length. assign
 * copies the address only from another instance of this type.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * TElDNSIPv6AddressRecord class implements reading and writing AAAA resource
 * records of DNS protocol.
 */
public class TElDNSIPv6AddressRecord extends TElDNSResourceRecord {
	/**
	 * Starts empty at field initialization, before the constructor body sets the resource type.
	 */
	protected String
			FAddress = SBStrUtils.EmptyString;
	
	public void assign(TElDNSResourceRecord ASrc) {
		super.assign(ASrc);
		
		if (ASrc instanceof TElDNSIPv6AddressRecord)
			FAddress = ((TElDNSIPv6AddressRecord) ASrc).FAddress;
	}
	
	public TElDNSIPv6AddressRecord() {
		setResourceType(TSBDNSResourceType.dnsIPv6Address);
	}
	
	public void read(byte[] Buffer, short[] Offset) {
		super.read(Buffer, Offset);
		
		// The size check runs before conversion, so the string helper is only reached with a
		// 16-byte array.
		if (FData == null || (FData.length != 16 /* IPv6 */)) {
			throw new EElDNSSECError(42807, "Invalid IPv6 (AAAA) record data size: %d (expected 16 bytes)",
					(FData != null) ?
							FData.length :
							0);
		}
		
		FAddress = SBDNSSECUtils.iPv6ToString(FData);
	}
	
	protected int calcRData() {
		int ret = 16 /* IPv6 */;
		
		return ret;
	}
	
	protected void saveRData(byte[][] Buffer, int[] Offset) {
		SBDNSSECUtils.writeIPv6Address(FAddress, Buffer, Offset);
	}
	
	/**
	 * Retrieves parsed IPv6 address value.
	 */
	
	public String getAddress() {
		return FAddress;
	}
	
	
	/**
	 * Sets IPv6 address value.
	 */
	public void setAddress(String value) {
		FAddress = value;
	}
	
	// --- static part ---
	
	public static TElDNSIPv6AddressRecord create(Class<? extends TElDNSResourceRecord> AClass) {
		VirtualClassMethodProc m = new VirtualClassMethodProc();
		new VirtualClassMethodProc(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
		// m receives a deep copy of a procedure value bound by name to
		// create__fpcvirtualclassmethod__ on AClass; invoke then casts its result to this type.
		return m.invoke();
	}
	
	public static TElDNSIPv6AddressRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> AClass) {
		return new TElDNSIPv6AddressRecord();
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
		
		public final TElDNSIPv6AddressRecord invoke() {
			return (TElDNSIPv6AddressRecord) invokeObjectFunc(new Object[] {});
		}
	}
}
