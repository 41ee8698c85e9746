/*
 * Record of seven string fields for the parts of a name. fpcDeepCopy assigns them into the
 * argument, and fpcInitializeRec blanks them.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TName extends FpcBaseRecordType
{
	public String Country;
	public String StateOrProvince;
	public String Locality;
	public String Organization;
	public String OrganizationUnit;
	public String CommonName;
	public String EMailAddress;

	/**
	 * Strings are immutable, so assigning references gives the argument an independent copy of
	 * every field.
	 */
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TName dst = (TName) src;
		dst.Country = this.Country;
		dst.StateOrProvince = this.StateOrProvince;
		dst.Locality = this.Locality;
		dst.Organization = this.Organization;
		dst.OrganizationUnit = this.OrganizationUnit;
		dst.CommonName = this.CommonName;
		dst.EMailAddress = this.EMailAddress;
	}

	/**
	 * Sets all seven fields to empty strings, so no field is left null after initialization.
	 */
	public final void fpcInitializeRec()
	{
		this.Country = "";
		this.StateOrProvince = "";
		this.Locality = "";
		this.Organization = "";
		this.OrganizationUnit = "";
		this.CommonName = "";
		this.EMailAddress = "";
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TName.fpc_init_typed_consts_helper();
	}
}
