/*
 * Models a DNS resource record whose data is one domain name, FDomain, and whose resource type the
 * constructor sets to the canonical name type. read and saveRData move that name between a wire
 * buffer and the field through SBDNSSECUtils. calcRData gives the data length from it, and assign
 * copies it between records.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSCanonicalNameRecord extends TElDNSResourceRecord
{
  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Builds the record by calling the static create__fpcvirtualclassmethod__ found on the given
   * class rather than a fixed constructor.
   */
  public static TElDNSCanonicalNameRecord create(Class<? extends TElDNSResourceRecord> recordClass)
  {
    // dispatches to the create__fpcvirtualclassmethod__ of the given class
    ClassMethodProc proc = new ClassMethodProc(recordClass, "create__fpcvirtualclassmethod__",
        new Class[]{Class.class});
    return proc.invoke();
  }
  
  private static final class ClassMethodProc extends FpcBaseProcVarType {
    public ClassMethodProc() {}

    public ClassMethodProc(Object target, String methodName, Class[] paramTypes) {
      super(target, methodName, paramTypes);
    }

    public ClassMethodProc(TMethod method) {
      super(method);
    }

    public final TElDNSCanonicalNameRecord invoke() {
      return (TElDNSCanonicalNameRecord) invokeObjectFunc(new Object[0]);
    }
  }

  public static TElDNSCanonicalNameRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> recordClass) {
    return new TElDNSCanonicalNameRecord();
  }

  public static void fpc_init_typed_consts_helper() {}
  
  public void setDomain(String domain) {
    FDomain = domain;
  }
  
  public String getDomain() {
    return FDomain;
  }
    
  protected String FDomain = SBStrUtils.EmptyString;

  @Override
  public void assign(TElDNSResourceRecord source) {
    super.assign(source);
    // A source of any other record type copies only the base fields and leaves this record's
    // domain as it was.
    if (source instanceof TElDNSCanonicalNameRecord)
      FDomain = ((TElDNSCanonicalNameRecord) source).FDomain;
  }

  @Override
  protected int calcRData() {
    // A null domain counts as empty; otherwise the result is the name's character count plus 2, so
    // a 15-character name gives 17.
    if (FDomain == null)
      return 2;
    return 2 + FDomain.length();
  }

  @Override
  public void read(byte[] buffer, short[] index) {
    short oldIndex = index[0];

    super.read(buffer, index);

    // The name is read from two bytes past where the record started, treated as an unsigned 16-bit
    // offset, so a record starting at offset 40 gives 42. A separate position copy keeps the index
    // that the base read advanced unchanged.
    short domainIndex = (short)((oldIndex & 0xFFFF) + 2);

    SBDNSSECUtils.checkBufferBounds(buffer, domainIndex);

    short[] domainPos = {domainIndex};
    String r = SBDNSSECUtils.readDomainName(buffer, domainPos);

    FDomain = r;
  }

  @Override
  protected void saveRData(byte[][] buffer, int[] currentPos)
  {
    SBDNSSECUtils.writeDomainName(FDomain, buffer, currentPos);
  }

  public TElDNSCanonicalNameRecord()
  {
    super();

    this.setResourceType(TSBDNSResourceType.dnsCanonicalName);
  }
}
