/*
 * Holds one set of signer values as public fields, with defaults from reset, which the constructor
 * calls. copyFrom copies every field from another instance of this class after a type check. The
 * getters return fields as they are, except getPayloadText and getMaxItemsText, which derive text
 * from payload and maxItems. SettingsFactory creates these as its list items.
 */
package app.signing;

public class SignerSettings extends Item {
	public int maxItems;
	public String label;
	public boolean quiet;
	public boolean strict;
	public boolean enabled;
	public String userName;
	public String note;
	/**
	 * Calls reset so that a new instance starts with the default values rather than Java's zero
	 * defaults; serverUrl is the one field declared here that reset does not touch, so it starts
	 * null.
	 */
	public SignerSettings(){
		super();
		this.reset();
	}
	/**
	 * Restores the defaults. Strings become empty, except label, which becomes "Unknown". Byte
	 * arrays come from emptyBytes, and indexes becomes a zero-length int array. The booleans
	 * become false, and version 1, precision 3 and maxItems 32767 are the only non-zero numbers.
	 * serverUrl keeps its current value, so calling reset on a used instance leaves the old URL in
	 * place.
	 */
	public void reset(){
		this.maxItems = 32767;
		this.label = "Unknown";
		this.quiet = false;
		this.strict = false;
		this.enabled = false;
		this.userName = "";
		this.note = "";
		this.version = 1;
		this.resultCode = 0;
		this.status = 0;
		this.title = "";
		this.suffix = "";
		this.payload = app.signing.CoreUtils.emptyBytes();
		this.prefix = "";
		this.separator = "";
		this.comment = "";
		this.indexes = new int[0];
		this.encoding = "";
		this.retryCount = 0;
		this.requestData = app.signing.CoreUtils.emptyBytes();
		this.hashName = "";
		this.responseData = app.signing.CoreUtils.emptyBytes();
		this.signatureData = app.signing.CoreUtils.emptyBytes();
		this.precision = 3;
		this.offset = 0;
		this.policyId = "";
		this.password = "";
		this.realm = "";
	}
	public int retryCount;
	public int getRetryCount(){
		return this.retryCount;
	}
	public int version;
	public java.lang.String policyId;
	public String serverUrl;
	public String title;
	public String password;
	public String suffix;
	public String separator;
	public int status;
	public String comment;
	public byte[] payload;
	public String hashName;
	public int[] indexes;
	public String encoding;
	public String prefix;
	public String realm;
	public int precision;
	public int offset;
	public int resultCode;
	@Override
	public void copyFrom(app.signing.Item other){
		boolean sameType = other instanceof app.signing.SignerSettings;
		if (!sameType)
		{
			app.signing.CoreUtils.throwInvalidObjectType();
		}
		this.maxItems = (!sameType ? null : (app.signing.SignerSettings) other).maxItems;
		this.label = (!sameType ? null : (app.signing.SignerSettings) other).label;
		this.quiet = (!sameType ? null : (app.signing.SignerSettings) other).quiet;
		this.strict = (!sameType ? null : (app.signing.SignerSettings) other).strict;
		this.enabled = (!sameType ? null : (app.signing.SignerSettings) other).enabled;
		this.userName = (!sameType ? null : (app.signing.SignerSettings) other).userName;
		this.note = (!sameType ? null : (app.signing.SignerSettings) other).note;
		this.version = (!sameType ? null : (app.signing.SignerSettings) other).version;
		this.resultCode = (!sameType ? null : (app.signing.SignerSettings) other).resultCode;
		this.status = (!sameType ? null : (app.signing.SignerSettings) other).status;
		this.title = (!sameType ? null : (app.signing.SignerSettings) other).title;
		this.suffix = (!sameType ? null : (app.signing.SignerSettings) other).suffix;
		this.payload = (!sameType ? null : (app.signing.SignerSettings) other).payload;
		this.prefix = (!sameType ? null : (app.signing.SignerSettings) other).prefix;
		this.separator = (!sameType ? null : (app.signing.SignerSettings) other).separator;
		this.comment = (!sameType ? null : (app.signing.SignerSettings) other).comment;
		this.indexes = (!sameType ? null : (app.signing.SignerSettings) other).indexes;
		this.encoding = (!sameType ? null : (app.signing.SignerSettings) other).encoding;
		this.retryCount = (!sameType ? null : (app.signing.SignerSettings) other).retryCount;
		this.requestData = (!sameType ? null : (app.signing.SignerSettings) other).requestData;
		this.hashName = (!sameType ? null : (app.signing.SignerSettings) other).hashName;
		this.responseData = (!sameType ? null : (app.signing.SignerSettings) other).responseData;
		this.signatureData = (!sameType ? null : (app.signing.SignerSettings) other).signatureData;
		this.precision = (!sameType ? null : (app.signing.SignerSettings) other).precision;
		this.offset = (!sameType ? null : (app.signing.SignerSettings) other).offset;
		this.policyId = (!sameType ? null : (app.signing.SignerSettings) other).policyId;
		this.password = (!sameType ? null : (app.signing.SignerSettings) other).password;
		this.realm = (!sameType ? null : (app.signing.SignerSettings) other).realm;
		this.serverUrl = (!sameType ? null : (app.signing.SignerSettings) other).serverUrl;
	}
	@Override
	public app.signing.Item newInstance(){
		return new app.signing.SignerSettings();
	}
	public byte[] requestData;
	public byte[] signatureData;
	public byte[] responseData;
	public byte[] getRequestData(){
		return this.requestData;
	}
	public java.lang.String getHashName(){
		return this.hashName;
	}
	public byte[] getResponseData(){
		return this.responseData;
	}
	public byte[] getSignatureData(){
		return this.signatureData;
	}
	public int getOffset(){
		return this.offset;
	}
	public int getPrecision(){
		return this.precision;
	}
	public int getVersion(){
		return this.version;
	}
	public java.lang.String getPolicyId(){
		return this.policyId;
	}
	public java.lang.String getUserName(){
		return this.userName;
	}
	public java.lang.String getPassword(){
		return this.password;
	}
	public java.lang.String getLabel(){
		return this.label;
	}
	/**
	 * Hex text of the whole payload; a null payload is passed with length 0 instead of failing on
	 * payload.length.
	 */
	public java.lang.String getPayloadText(){
		return app.signing.CoreUtils.bytesToHex(this.payload, 0, (this.payload != null ? this.payload.length : 0));
	}
	public java.lang.String getPrefix(){
		return this.prefix;
	}
	public java.lang.String getSuffix(){
		return this.suffix;
	}
	public java.lang.String getSeparator(){
		return this.separator;
	}
	public int getStatus(){
		return this.status;
	}
	public java.lang.String getServerUrl(){
		return this.serverUrl;
	}
	public boolean isStrict(){
		return this.strict;
	}
	public boolean isQuiet(){
		return this.quiet;
	}
	public java.lang.String getTitle(){
		return this.title;
	}
	public int getResultCode(){
		return this.resultCode;
	}
	public java.lang.String getRealm(){
		return this.realm;
	}
	public java.lang.String getNote(){
		return this.note;
	}
	/**
	 * maxItems is resolved through nameFromTableCode rather than printed as a number.
	 */
	public java.lang.String getMaxItemsText(){
		return app.signing.HashAlgorithms.nameFromTableCode(this.maxItems);
	}
}
