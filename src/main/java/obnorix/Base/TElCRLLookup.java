/*
 * Carries the criteria for a CRL search: key identifier, CRL numbers, distribution point, issuer
 * RDN, options, reasons and a criteria value. It also keeps a search position, FLastIndex, which
 * starts at -1. findNext here returns -1 without consulting the storage.
 */
package obnorix.Base;

public class TElCRLLookup extends TSBBaseObject
{
	protected byte[] FAuthorityKeyIdentifier;
	protected byte[] FBaseCRLNumber;
	protected int FCriteria;
	protected TElGeneralName FDistributionPoint;
	protected byte[] FNumber;
	protected short FOptions;
	protected int FReasons;
	/**
	 * Search position; -1 is both its initial value and the value setCriteria restores.
	 */
	protected int FLastIndex = -1;
	protected TElRelativeDistinguishedName FIssuerRDN = new TElRelativeDistinguishedName();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCRLLookup(TSBBaseObject AOwner)
	{

	}

	public TElCRLLookup()
	{
		super();		
	}

	@Override
	public void Destroy()
	{
		Object[] refIssuerRDN = {FIssuerRDN};
		SBUtils.freeAndNil(refIssuerRDN);
		FIssuerRDN = (TElRelativeDistinguishedName)refIssuerRDN[0];
		super.Destroy();
	}

	protected int findNext(TElCustomCRLStorage storage)
	{
		return -1;
	}

	public byte[] getAuthorityKeyIdentifier() {
		return FAuthorityKeyIdentifier;
	}

	public byte[] getBaseCRLNumber() {
		return FBaseCRLNumber;
	}

	public int getCriteria() {
		return FCriteria;
	}

	public TElGeneralName getDistributionPoint() {
		return FDistributionPoint;
	}

	public TElRelativeDistinguishedName getIssuerRDN() {
		return FIssuerRDN;
	}

	public byte[] getNumber() {
		return FNumber;
	}

	public short getOptions() {
		return FOptions;
	}

	public int getReasons() {
		return FReasons;
	}

	public final void setAuthorityKeyIdentifier(byte[] value)
	{
		// Byte-array criteria are stored through cloneArray, while the getters return the stored
		// field directly.
		FAuthorityKeyIdentifier = SBBufferUtils.cloneArray(value);
	}

	public final void setBaseCRLNumber(byte[] value)
	{
		FBaseCRLNumber = SBBufferUtils.cloneArray(value);
	}

	public final void setCriteria(int value)
	{
		FCriteria = value;
		// Changing the criteria puts the position back to -1; the other setters leave it
		// unchanged.
		FLastIndex = -1;
	}

	public void setOptions(short value) {
		FOptions = value;
	}

	public void setReasons(int value) {
		FReasons = value;
	}

	public final void setNumber(byte[] value)
	{
		FNumber = SBBufferUtils.cloneArray(value);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

}
