package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPKCS7Attributes;

/**
 * Hidden fields mirror the enclosing routine's hash functions and attributes; the buggy hash is
 * kept only when CalcBuggyValue is set.
 */
final class CMSVars876  extends  FpcBaseRecordType
{
	public  TElHashFunction hiddenBuggyFunc;
	public  TElHashFunction hiddenFunc;
	public  TElPKCS7Attributes hiddenTmpAttrs;
	public  TElCMSSignature owner;
	public  TElHashFunction BuggyFunc;
	public  boolean CalcBuggyValue;
	public  TElHashFunction Func;
	public  int HashAlgorithm;
	public  TElPKCS7Attributes TmpAttrs;
	
	public  CMSVars876()
	{
		super();
	}
}
