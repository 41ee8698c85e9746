/*
 * Holds one DNS A record as dotted-decimal text. read parses the 4-byte record data that the base
 * class leaves in FData into FAddress. saveRData writes FAddress back out through SBDNSSECUtils,
 * and calcRData reports the fixed 4-byte size. assign copies the address between instances, and
 * create builds an instance through a factory method looked up by name on the given class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

//*  TElDNSIPv4AddressRecord class implements reading and writing A resource
//*  records of DNS protocol.
public class TElDNSIPv4AddressRecord extends TElDNSResourceRecord {
	/**
	 * Dotted-decimal address; it is empty until read or setAddress sets it.
	 */
	protected String
			FAddress;
	
	public void assign(TElDNSResourceRecord ASrc) {
		super.assign(ASrc);
		
		// Only a source of this same type supplies an address; for any other record type FAddress
		// keeps its current value.
		if (ASrc instanceof TElDNSIPv4AddressRecord)
			FAddress = ((TElDNSIPv4AddressRecord) ASrc).FAddress;
	}
	
	public TElDNSIPv4AddressRecord() {
		FAddress = SBStrUtils.EmptyString;
		setResourceType(TSBDNSResourceType.dnsIPv4Address);
	}
	
	public void read(byte[] Buffer, short[] Offset) {
		super.read(Buffer, Offset);
		
		// Any size other than 4 is rejected, and so is missing data, which is reported as size 0.
		if (FData == null || (FData.length != 4 /* IPv4 */)) {
			throw new EElDNSSECError(42806, "Invalid IPv4 (A) record data size: %d (expected 4 bytes)",
					(FData != null) ? FData.length : 0);
		}
		
		// Each byte is masked with 0xFF so it prints as 0..255: signed byte -64 becomes 192, so
		// data C0 A8 00 01 gives 192.168.0.1.
		FAddress = SBStrUtils.format("%d.%d.%d.%d", new Object[]{
				((int) FData[0]) & 0xFF,
				((int) FData[1]) & 0xFF,
				((int) FData[2]) & 0xFF,
				((int) FData[3]) & 0xFF});
	}
	
	protected int calcRData() {
		int ret = 4 /* IPv4 */;
		
		return ret;
	}
	
	protected void saveRData(byte[][] Buffer, int[] Offset) {
		SBDNSSECUtils.writeIPv4Address(FAddress, Buffer, Offset);
	}
	
	//*  Retrieves parsed IPv4 address value.
	public String getAddress() {
		return FAddress;
	}
	
	//*  Sets IPv4 address value.
	public void setAddress(String value) {
		FAddress = value;
	}
	
	// --- static part ---
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static TElDNSIPv4AddressRecord create(Class<? extends TElDNSResourceRecord> AClass) {
		VirtualClassMethodProc m = new VirtualClassMethodProc();
		new VirtualClassMethodProc(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
		return m.invoke();
	}
	
	public static TElDNSIPv4AddressRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> AClass) {
		return new TElDNSIPv4AddressRecord();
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
		
		public final TElDNSIPv4AddressRecord invoke() {
			return (TElDNSIPv4AddressRecord) invokeObjectFunc(new Object[] {});
		}
	}
}
