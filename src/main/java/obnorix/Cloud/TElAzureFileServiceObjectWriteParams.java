/*
 * Carries the content headers and metadata for writing an object, on top of the base account, key
 * and resource id. The getters return exactly what the constructor stored.
 */
package obnorix.Cloud;

/*
 * This class represents a set of object write parameters.
 */
class TElAzureFileServiceObjectWriteParams extends TElAzureFileServiceBaseParams
{
	protected String FContentType;
	protected String FContentEncoding;
	protected String FContentLanguage;
	protected String FContentMD5;
	protected String FContentDisposition;
	protected TElAzureFileServiceMetadata FMetadata;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public String getContentDisposition(){ return FContentDisposition; }
	public String getContentEncoding(){ return FContentEncoding; }
	public String getContentLanguage(){ return FContentLanguage; }
	public String getContentMD5(){ return FContentMD5; }
	public String getContentType(){ return FContentType; }
    public TElAzureFileServiceMetadata getMetadata(){ return FMetadata; }

	public TElAzureFileServiceObjectWriteParams() {
    }

	public TElAzureFileServiceObjectWriteParams(String account, String key, String resourceId) {
        super(account, key, resourceId);
    }

    /**
     * All strings and the metadata reference are stored as passed, with no checks or copying; the
     * shorter constructors leave them null.
     */
    public TElAzureFileServiceObjectWriteParams(String account, String key, String resourceId,
            String contentType, String contentEncoding, String contentLanguage, String contentMD5, String contentDisposition,
            TElAzureFileServiceMetadata metadata) {
        super(account, key, resourceId);

        FContentType = contentType;
        FContentEncoding = contentEncoding;
        FContentLanguage = contentLanguage;
        FContentMD5 = contentMD5;
        FContentDisposition = contentDisposition;
        FMetadata = metadata;
    }

	public static void fpc_init_typed_consts_helper() {
	}
}
