package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

//*  TElDNSMailInfoRecord class implements reading and writing MINFO resource
//*  records of DNS protocol.
//*  <p>
//*  MINFO records are used to specify information about mail list or mail box.
public class TElDNSMailInfoRecord extends TElDNSResourceRecord {
	protected String
			FMailboxForErrors,
			FResponsibleMailbox;
	
	/**
	 * Copies both mailbox names only when the source is also a mail info record.
	 */
	public void assign(TElDNSResourceRecord ASrc) {
		super.assign(ASrc);
		
		if (ASrc instanceof TElDNSMailInfoRecord) {
			FMailboxForErrors = ((TElDNSMailInfoRecord) ASrc).FMailboxForErrors;
			FResponsibleMailbox = ((TElDNSMailInfoRecord) ASrc).FResponsibleMailbox;
		}
	}
	
	/**
	 * Estimates RDATA as both names' character counts plus four extra bytes for their encodings;
	 * null names count as zero.
	 */
	protected int calcRData() {
		int ret;
		ret = (((FResponsibleMailbox == null) ? 0 : FResponsibleMailbox.length()))
				+ (((FMailboxForErrors == null) ? 0 : FMailboxForErrors.length()))
				+ 4;
		
		return ret;
	}
	
	public TElDNSMailInfoRecord() {
		FMailboxForErrors = SBStrUtils.EmptyString;
		FResponsibleMailbox = SBStrUtils.EmptyString;
		setResourceType(TSBDNSResourceType.dnsMailInfo);
	}
	
	/**
	 * StartOffs keeps the record's start before the base read; adding two moves past a two-byte
	 * field to where the names begin.
	 */
	public void read(byte[] Buffer, short[] Offset) {
		short StartOffs;
		int TempOffs;
		StartOffs = Offset[0];
		super.read(Buffer, Offset);
		StartOffs += 2;
		
		// Data len
		if (((FData == null) ? 0 : FData.length) > 0) {
			// Read Mailbox for errors name
			short[] refTempOffs = new short[1];
			refTempOffs[0] = StartOffs;
			// The first name on the wire is stored as the errors mailbox and the second as the
			// responsible mailbox; the second read starts where the first ended.
			FMailboxForErrors = SBDNSSECUtils.readDomainName(Buffer, refTempOffs);
			TempOffs = (int) refTempOffs[0];
			
			// Read responsible name
			refTempOffs[0] = (short) TempOffs;
			FResponsibleMailbox = SBDNSSECUtils.readDomainName(Buffer, refTempOffs);
			StartOffs = refTempOffs[0];
		}
	}
	
	/**
	 * Writes the errors mailbox and then the responsible mailbox, the same order read uses, so a
	 * saved record parses back into the same fields.
	 */
	protected void saveRData(byte[][] Buffer, int[] Offset) {
		{
			String __tmp_2_psv = FMailboxForErrors;
			int[] refTempOffs = new int[1];
			refTempOffs[0] = Offset[0];
			SBDNSSECUtils.writeDomainName(__tmp_2_psv, Buffer, refTempOffs);
			Offset[0] = refTempOffs[0];
		}
		{
			String __tmp_2_psv = FResponsibleMailbox;
			int[] refTempOffs = new int[1];
			refTempOffs[0] = Offset[0];
			SBDNSSECUtils.writeDomainName(__tmp_2_psv, Buffer, refTempOffs);
			Offset[0] = refTempOffs[0];
		}
	}
	
	//*  Retrieves the mail address for error messages regarding the mailing list.
	public String getMailboxForErrors() {
		return FMailboxForErrors;
	}
	
	//*  Retrieve the address of the mailbox responsible for the mailing list.
	public String getResponsibleMailbox() {
		return FResponsibleMailbox;
	}
	
	//*  Sets the mail address for error messages regarding the mailing list.
	public void setMailboxForErrors(String value) {
		FMailboxForErrors = value;
	}
	
	//*  Sets the address of the mailbox responsible for the mailing list.
	public void setResponsibleMailbox(String value) {
		FResponsibleMailbox = value;
	}
	
	// --- static part ---
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Dispatches to the create__fpcvirtualclassmethod__ of the given class.
	 */
	public static TElDNSMailInfoRecord create(Class<? extends TElDNSResourceRecord> AClass) {
		VirtualClassMethodProc m = new VirtualClassMethodProc();
		new VirtualClassMethodProc(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
		return m.invoke();
	}
	
	public static TElDNSMailInfoRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> AClass) {
		return new TElDNSMailInfoRecord();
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
		
		public final TElDNSMailInfoRecord invoke() {
			return (TElDNSMailInfoRecord) invokeObjectFunc(new Object[] {});
		}
	}
}
