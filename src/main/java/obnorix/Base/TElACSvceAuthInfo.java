/*
 * Models service authentication info in an attribute certificate: a service name, an identity name
 * and an optional auth-info string. loadFromTag expects a SEQUENCE of two or three fields. It
 * hands the first two to TElGeneralName and, when a third is present, reads it as the string from
 * raw bytes. saveToTag mirrors this and adds the third field only for a non-empty string. Both
 * names are created in the constructor, belong to this object and are freed in Destroy.
 */
package obnorix.Base;

public class TElACSvceAuthInfo extends TSBBaseObject 
{
	protected TElGeneralName FService;
	protected TElGeneralName FIdent ;
	protected String FAuthInfo ;
	
	public TElACSvceAuthInfo() 
	{
		super();
		FService = new TElGeneralName();
		FIdent = new TElGeneralName();
		// Starts empty, so saveToTag omits the third field until a string is set or loaded.
		FAuthInfo = SBStrUtils.EmptyString;
	}
	
	public final void loadFromTag(TElASN1ConstrainedTag root) 
	{
		TElASN1ConstrainedTag constrTag;
		{
			if (!root.checkType((byte)0x30, true))
			{
			  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
			}
			if ((root.getCount() != 2) && (root.getCount() != 3))
			{
			  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
			}
				
			constrTag = (TElASN1ConstrainedTag )root.getField(0);
			// TElGeneralName.loadFromTag signals failure by returning false. Here that result is
			// turned into the format error.
			if (!FService.loadFromTag(constrTag))
			{
			  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
			}
			constrTag = (TElASN1ConstrainedTag )root.getField(1);
			if (!FIdent.loadFromTag(constrTag))
			{
			  throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
			}
			if (root.getCount() == 3)
			{
			  // With a two-field sequence, FAuthInfo keeps whatever value it had before, which is
			  // the empty string on a fresh object.
			  FAuthInfo = SBUtils.stringOfBytes(((TElASN1SimpleTag )root.getField(2)).getContent());
			}
		}
	}
	
	public final void saveToTag(TElASN1ConstrainedTag  root) 
	{
		TElASN1SimpleTag simpleTag;
		root.setTagId((byte)0x30);
		{
			simpleTag = (TElASN1SimpleTag )root.getField(root.addField(false));
			FService.saveToTag(simpleTag);
			simpleTag = (TElASN1SimpleTag )root.getField(root.addField(false));
			FIdent.saveToTag(simpleTag);
			// Null and empty both count as absent. For example, "" writes two fields and "x"
			// writes three.
			if (((FAuthInfo == null) ? 0 : FAuthInfo.length()) > 0)
			{
			  simpleTag = (TElASN1SimpleTag )root.getField(root.addField(false));
			  simpleTag.setContent(SBUtils.bytesOfString(FAuthInfo));
			}
		}
	}  
	
	/**
	 * There are no setters for the names, so callers fill in the owned instances returned here.
	 */
	public TElGeneralName getService() { return FService; }
	public TElGeneralName getIdent() { return FIdent; }
	public String getAuthInfo() { return FAuthInfo; }
	public void setAuthInfo(String value) { FAuthInfo = value; }
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	@Override
	public void Destroy() {
		// freeAndNil clears the holder slot, and copying that slot back leaves the field null
		// after release.
		Object[] serviceHolder = {FService};
		SBUtils.freeAndNil(serviceHolder);
		FService = (TElGeneralName)serviceHolder[0];
		Object[] identHolder = {FIdent};
		SBUtils.freeAndNil(identHolder);
		FIdent = (TElGeneralName)identHolder[0];
		String[] authInfoHolder = new String[1];
		authInfoHolder[0] = FAuthInfo;
		SBUtils.releaseString(authInfoHolder);
		FAuthInfo = authInfoHolder[0];
		super.Destroy();
	}	
}
