package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Resource record with DNS start of authority information.
 * 
 * This resource record contains basic parameters of a DNS authority, such as
 * server's host name and time to expiration.
 * 
 */
public class TElDNSStartOfAuthorityRecord extends TElDNSResourceRecord {
	protected int FExpire;
	protected int FMinimumTTL;
	protected String FPerson;
	protected int FRefresh;
	protected int FRefreshRetry;
	protected int FSerial;
	protected String FServer;

	/**
	 * Authority's DNS records' time to live.
	 * 
	 * This property holds the time interval (in seconds) in which a record
	 * set shall not be renewed.
	 * 
	 * @return Returns the authority's DNS records' time to live.
	 */
	public int getExpire() {
		return FExpire;
	}

	/**
	 * Authority's minimal allowed time to live interval.
	 * 
	 * This property holds the minimal value of the TTL interval allowed by the
	 * authority.
	 * 
	 * @return Returns the authority's minimal allowed time to live interval.
	 */
	public int getMinimumTTL() {
		return FMinimumTTL;
	}

	/**
	 * Person in charge of the domain.
	 * 
	 * @return The person in charge of the domain.
	 */
	public String getPerson() {
		return FPerson;
	}

	/**
	 * Authority's renewal time interval.
	 * 
	 * This property contains the time interval that shall elapse in order for a
	 * record set to become to be reloaded.
	 * 
	 * @return Returns the authority's renewal time interval.
	 */
	public int getRefresh() {
		return FRefresh;
	}

	/**
	 * Authority's renewal time interval in event of an error.
	 * 
	 * This property contains the time interval that shall elapse before a
	 * failed record set becomes due to be reloaded.
	 * 
	 * @return Returns the authority's renewal time interval in event of an
	 *         error.
	 */
	public int getRefreshRetry() {
		return FRefreshRetry;
	}

	/**
	 * Authority domain records' serial.
	 * 
	 * This property contains the serial number that identifies the current
	 * authority's domain record set.
	 * 
	 * @return Returns the authority domain records' serial.
	 */
	public int getSerial() {
		return FSerial;
	}

	/**
	 * Authority's DNS server name.
	 * 
	 * This property holds the name of the DNS server that is responsible for
	 * the domain.
	 * 
	 * @return Returns the authority's DNS server name.
	 */
	public String getServer() {
		return FServer;
	}

	/**
	 * Sets authority's DNS records' time to live.
	 * 
	 * This property holds the time interval (in seconds) in which a record
	 * set shall not be renewed.
	 * 
	 * @param newExpire
	 *            New value of the authority's DNS records' time to live.
	 */
	public void setExpire(int newExpire) {
		FExpire = newExpire;
	}

	/**
	 * Sets authority's minimal allowed time to live interval.
	 * 
	 * This property holds the minimal value of the TTL interval allowed by the
	 * authority.
	 * 
	 * @param newMinimumTTL
	 *            New value of the authority's minimal allowed time to live
	 *            interval.
	 */
	public void setMinimumTTL(int newMinimumTTL) {
		FMinimumTTL = newMinimumTTL;
	}

	/**
	 * Person in charge of the domain.
	 * 
	 * @param newPerson
	 *            New value of the person in charge of the domain.
	 */
	public void setPerson(String newPerson) {
		FPerson = newPerson;
	}

	/**
	 * Sets authority's renewal time interval.
	 * 
	 * This property contains the time interval that shall elapse in order for a
	 * record set to become to be reloaded.
	 * 
	 * @param newRefresh
	 *            New value of the authority's renewal time interval.
	 */
	public void setRefresh(int newRefresh) {
		FRefresh = newRefresh;
	}

	/**
	 * Sets authority's renewal time interval in event of an error.
	 * 
	 * This property contains the time interval that shall elapse before a
	 * failed record set becomes due to be reloaded.
	 * 
	 * @param newRefreshRetry
	 *            New value of the authority's renewal time interval in event of
	 *            an error.
	 */
	public void setRefreshRetry(int newRefreshRetry) {
		FRefreshRetry = newRefreshRetry;
	}

	/**
	 * Sets authority domain records' serial.
	 * 
	 * This property contains the serial number that identifies the current
	 * authority's domain record set.
	 * 
	 * @param newSerial
	 *            New value of the authority domain records' serial.
	 */
	public void setSerial(int newSerial) {
		FSerial = newSerial;
	}

	/**
	 * Sets authority's DNS server name.
	 * 
	 * This property holds the name of the DNS server that is responsible for
	 * the domain.
	 * 
	 * @param newServer
	 *            New value of the authority's DNS server name.
	 */
	public void setServer(String newServer) {
		FServer = newServer;
	}

	@Override
	public void assign(TElDNSResourceRecord source) {
		super.assign(source);
		// Fields are copied only when the source is also an SOA record. Otherwise only the base
		// fields from super.assign change.
		if (source instanceof TElDNSStartOfAuthorityRecord) {
			TElDNSStartOfAuthorityRecord rec = (TElDNSStartOfAuthorityRecord) source;
			FExpire = rec.FExpire;
			FMinimumTTL = rec.FMinimumTTL;
			FRefresh = rec.FRefresh;
			FRefreshRetry = rec.FRefreshRetry;
			FPerson = rec.FPerson;
			FSerial = rec.FSerial;
			FServer = rec.FServer;
		}
	}

	@Override
	protected int calcRData() {
		// 20 bytes cover the five 32-bit values, plus 2 bytes of encoding overhead per name. For
		// example, "ns.example.com" (14) and "admin.example.com" (17) give 14+17+24 = 55.
		return ((FPerson != null) ? FPerson.length() : 0)
				+ ((FServer != null) ? FServer.length() : 0) + 2 + 22;
	}

	@Override
	public void read(byte[] data, short[] offset) {
		int i;
		short buffshort1[] = new short[1];
		short buffshort2[] = new short[1];
		// the record data starts relative to the offset passed in
		i = offset[0] & 0xFFFF;
		super.read(data, offset);

		// The server name is read starting two bytes past the captured offset.
		buffshort1[0] = (short) (i + 2 & 0xFFFF);
		// Every read is preceded by a bounds check on the raw buffer, so a short record fails
		// before any out-of-range access.
		SBDNSSECUtils.checkBufferBounds(data, buffshort1[0]);
		FServer = SBDNSSECUtils.readDomainName(data, buffshort1);
		// readDomainName advanced buffshort1 past the name, so the person name starts there.
		i = buffshort1[0] & 0xFFFF;

		buffshort2[0] = (short) (i & 0xFFFF);
		SBDNSSECUtils.checkBufferBounds(data, buffshort2[0]);
		FPerson = SBDNSSECUtils.readDomainName(data, buffshort2);
		i = buffshort2[0] & 0xFFFF;

		SBDNSSECUtils.checkBufferBounds(data, (short) i);
		FSerial = SBUtils.swapUInt32(data, i);
		// The position is kept within 16 bits to match the short offsets used by the helpers, so
		// it wraps past 65535.
		i = i + 4 & 0xFFFF;

		SBDNSSECUtils.checkBufferBounds(data, (short) i);
		FRefresh = SBUtils.swapUInt32(data, i);
		i = i + 4 & 0xFFFF;

		SBDNSSECUtils.checkBufferBounds(data, (short) i);
		FRefreshRetry = SBUtils.swapUInt32(data, i);
		i = i + 4 & 0xFFFF;

		SBDNSSECUtils.checkBufferBounds(data, (short) i);
		FExpire = SBUtils.swapUInt32(data, i);
		i = i + 4 & 0xFFFF;

		SBDNSSECUtils.checkBufferBounds(data, (short) i);
		FMinimumTTL = SBUtils.swapUInt32(data, i);
	}

	@Override
	protected void saveRData(byte[][] data, int[] bpos) {
		// The write order must match read(): server, person, serial, refresh, retry, expire,
		// minimum TTL.
		SBDNSSECUtils.writeDomainName(FServer, data, bpos);
		SBDNSSECUtils.writeDomainName(FPerson, data, bpos);
		SBUtils.swapUInt32(FSerial, data, bpos);
		SBUtils.swapUInt32(FRefresh, data, bpos);
		SBUtils.swapUInt32(FRefreshRetry, data, bpos);
		SBUtils.swapUInt32(FExpire, data, bpos);
		SBUtils.swapUInt32(FMinimumTTL, data, bpos);
	}

	/**
	 * Creates new TElDNSStartOfAuthorityRecord.
	 * 
	 * This is the constructor of an instance of the start of authority (SOA)
	 * resource record class.
	 */
	public TElDNSStartOfAuthorityRecord() {
		super();
		FExpire = 0;
		FMinimumTTL = 0;
		FPerson = SBStrUtils.EmptyString;
		FRefresh = 0;
		FRefreshRetry = 0;
		FSerial = 0;
		FServer = SBStrUtils.EmptyString;
		// The resource type is fixed here, so every instance is typed as SOA.
		setResourceType(TSBDNSResourceType.dnsStartOfAuthority);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static TElDNSStartOfAuthorityRecord create__fpcvirtualclassmethod__(
			Class<? extends TElDNSResourceRecord> cls) {
		return new TElDNSStartOfAuthorityRecord();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public static TElDNSStartOfAuthorityRecord create(
			Class<? extends TElDNSResourceRecord> cls) {
		CreateProcVar create = new CreateProcVar();
		CreateProcVar casttmp = new CreateProcVar(cls,
				"create__fpcvirtualclassmethod__", new Class[] { Class.class });
		casttmp.fpcDeepCopy(create);
		return create.invoke();
	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public final TElDNSStartOfAuthorityRecord invoke() {
			return (TElDNSStartOfAuthorityRecord) invokeObjectFunc(
					new Object[] {});
		}

		public CreateProcVar() {
			super();
		}

		public CreateProcVar(Object instance,
				String methodName, Class<?>[] argTypes) {
			super(instance, methodName, argTypes);
		}

		public CreateProcVar(TMethod m) {
			super(m);
		}
	}

}
