/*
 * Record that pairs an alias, a creation date, encoded key bytes and a certificate chain, with
 * copy and reset hooks used by its record base class.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TJKSEntry extends FpcBaseRecordType
{
	public String Alias;
	public Date CreationDate;
	public byte[] EncodedKey;
	public TElX509Certificate[] Certificate_Chain;

	/**
	 * Writes this record's fields into the argument, so the parameter is the destination. The key
	 * array and certificate chain array are shared by reference, not duplicated.
	 */
	@Override
	public final void fpcDeepCopy(FpcBaseRecordType src)
	{
		TJKSEntry dst = (TJKSEntry) src;
		dst.Alias = this.Alias;
		dst.CreationDate = this.CreationDate;
		dst.EncodedKey = this.EncodedKey;
		dst.Certificate_Chain = this.Certificate_Chain;
	}

	/**
	 * Sets an empty alias and zero-length arrays. CreationDate is not touched, so a new record
	 * keeps it null.
	 */
	public final void fpcInitializeRec()
	{
		this.Alias = "";
		this.EncodedKey = new byte[0];
		this.Certificate_Chain = new TElX509Certificate[0];
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TJKSEntry.fpc_init_typed_consts_helper();
	}
}
