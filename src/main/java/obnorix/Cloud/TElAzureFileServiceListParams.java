/*
 * Carries listing options (prefix, result limit and continuation marker) on top of the account,
 * key and resource id held by the base parameters.
 */
package obnorix.Cloud;

/*
 * This class is used to enumerate containers and objects.
 */
class TElAzureFileServiceListParams extends TElAzureFileServiceBaseParams
{
	protected String FPrefix;
	protected int FMaxResults;
	protected String FNextMarker;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public int getMaxResults(){ return FMaxResults; }
	public String getNextMarker(){ return FNextMarker;}
	public String getPrefix(){ return FPrefix; }
	
	public TElAzureFileServiceListParams() {
    }

    public TElAzureFileServiceListParams(String account, String key, String resourceId) {
        super(account, key, resourceId);
    }

    /**
     * Values are stored as given; the shorter constructors leave the prefix and marker null and
     * the limit 0.
     */
    public TElAzureFileServiceListParams(String account, String key, String resourceId,
            String prefix, int maxResults, String nextMarker) {
        super(account, key, resourceId);
        
        FPrefix = prefix;
        FMaxResults = maxResults;
        FNextMarker = nextMarker;
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
