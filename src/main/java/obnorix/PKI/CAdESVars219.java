/*
 * Record grouping a processor reference, a signature and a certificate storage with four boolean
 * flags; the references start null and the flags start false.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomCertStorage;

final class CAdESVars219  extends  FpcBaseRecordType
{
	public  TElCAdESSignatureProcessor owner;
	public  boolean BaselineProfileMode;
	public  TElCustomCertStorage CertStorage;
	public  boolean InsertReferences;
	public  boolean InsertValues;
	public  boolean LevelCompatibilityCheckValidation;
	public  TElCMSSignature Signature;
	
	public  CAdESVars219()
	{
		super();
	}
}
