/*
 * Keeps the certificate entries of one vault in FList, keyed by name, and imports new ones.
 * importEC and importRSA both build a JSON request with the base64 certificate data, an optional
 * "pwd" and a "policy" with "key_props" and a PKCS#12 "secret_props" content type. internalImport
 * posts that request through the owning vault to the entry's import address. It then reloads an
 * existing entry of that name or adds a new one. prepareUrls must set FListUrl before imports,
 * because the import address is built from it. remove also drops same-named entries from the
 * owner's keys and secrets lists.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElKeyVaultCertificates extends TElKeyVaultObjects  {
  static {
     fpc_init_typed_consts_helper();
  }

  public TElKeyVaultCertificates() {
  }
  
  /**
   * Passes owner and listUrl to the base constructor, which keeps them.
   */
  public TElKeyVaultCertificates(TElKeyVault owner, String listUrl) {
     super(owner, listUrl);
  }
  
  /**
   * Dispatches through CreateProcVar to create__fpcvirtualclassmethod__ on selfclass, passing
   * owner and listUrl.
   */
  public static TElKeyVaultCertificates create(Class<? extends TElKeyVaultObjects> selfclass, TElKeyVault owner, String listUrl) {
    CreateProcVar pv = new CreateProcVar(selfclass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TElKeyVault.class, String.class });
    return pv.invoke(owner, listUrl);
  }
  
  private final static class CreateProcVar extends FpcBaseProcVarType {
    public TElKeyVaultCertificates invoke(TElKeyVault owner, String listUrl) {
      return (TElKeyVaultCertificates)invokeObjectFunc(new Object[]{ owner, listUrl });
    }
    
    public CreateProcVar() {
    }
    
    public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
    super(target, methodName, paramTypes);
    }
    
    public CreateProcVar(TMethod method) {
      super(method);
    }
    
  }
  
  public static TElKeyVaultCertificates create__fpcvirtualclassmethod__(Class<? extends TElKeyVaultObjects> selfclass, TElKeyVault owner, String listUrl) {
    return new TElKeyVaultCertificates(owner, listUrl);
  }
  
  public static void fpc_init_typed_consts_helper() {
  }
  
  /**
   * Each object the base list creates is a TElKeyVaultCertificate owned by this list.
   */
  protected TElKeyVaultObject createObject() {
     TElKeyVaultObject result = null;
    result = new TElKeyVaultCertificate(this);
    return result;
  }
  
  /**
   * Looks the name up in FList, which returns a negative index when absent, and yields null then
   * rather than throwing.
   */
  public final TElKeyVaultCertificate getByName(String name) {
     TElKeyVaultCertificate result = null;
     int i = 0;
    i = FList.indexOf(name);

    if (i >= 0) {
      result = (TElKeyVaultCertificate)FList.getObject(i);
    }
    else {
      result = null;
    }

    return result;
  }
  
  /**
   * No range check is done here, so an invalid index is handled by FList and the cast assumes a
   * certificate is stored there.
   */
  public final TElKeyVaultCertificate getItem(int index) {
    return (TElKeyVaultCertificate)FList.getObject(index);
  }
  
  protected String getObjectId(TElJsonObject source) {
     String result = SBStrUtils.EmptyString;
    result = source.getStringValue("id", SBStrUtils.EmptyString);
    return result;
  }
  
  /**
   * An empty curve omits "crv" and an empty password omits "pwd". "reuse_key" is always sent as
   * false. The request is freed in the finally block even when checkNameValid has passed but
   * internalImport throws.
   */
  public final TElKeyVaultCertificate importEC(String name, String curve, byte[] certificateData, String password, boolean exportable) {
     TElKeyVaultCertificate result = null;
     TElJsonObject request = null;
     TElJsonObject policy = null;
     TElJsonObject keyProps = null;
     TElJsonObject secretProps = null;
    checkNameValid(name);
    request = new TElJsonObject();
    try {
      request.setStringValue("value", SBEncoding.base64EncodeArray(certificateData, false));
      if (!SBStrUtils.stringIsEmpty(password)) {
        request.setStringValue("pwd", password);
      }

      policy = new TElJsonObject();
      request.setValue("policy", policy);
      keyProps = new TElJsonObject();
      policy.setValue("key_props", keyProps);
      keyProps.setBooleanValue("exportable", exportable);
      keyProps.setStringValue("kty", "EC");
      keyProps.setBooleanValue("reuse_key", false);
      if (!SBStrUtils.stringIsEmpty(curve)) {
        keyProps.setStringValue("crv", curve);
      }

      secretProps = new TElJsonObject();
      policy.setValue("secret_props", secretProps);
      // Declares the uploaded certificate bytes as PKCS#12 content.
      secretProps.setStringValue("contentType", "application/x-pkcs12");
      result = internalImport(name, request);
    }
    finally {
       Object[] requestRef = new Object[1];
      requestRef[0] = request;
       SBUtils.freeAndNil(requestRef);
      request = (TElJsonObject)requestRef[0];
    }

    return result;
  }
  
  /**
   * Same request as importEC, except "kty" is "RSA", "key_size" is always sent from keyBits and no
   * "crv" is set.
   */
  public final TElKeyVaultCertificate importRSA(String name, int keyBits, byte[] certificateData, String password, boolean exportable) {
     TElKeyVaultCertificate result = null;
     TElJsonObject request = null;
     TElJsonObject policy = null;
     TElJsonObject keyProps = null;
     TElJsonObject secretProps = null;
    checkNameValid(name);
    request = new TElJsonObject();
    try {
      request.setStringValue("value", SBEncoding.base64EncodeArray(certificateData, false));
      if (!SBStrUtils.stringIsEmpty(password)) {
        request.setStringValue("pwd", password);
      }

      policy = new TElJsonObject();
      request.setValue("policy", policy);
      keyProps = new TElJsonObject();
      policy.setValue("key_props", keyProps);
      keyProps.setBooleanValue("exportable", exportable);
      keyProps.setStringValue("kty", "RSA");
      keyProps.setIntegerValue("key_size", keyBits);
      keyProps.setBooleanValue("reuse_key", false);
      secretProps = new TElJsonObject();
      policy.setValue("secret_props", secretProps);
      secretProps.setStringValue("contentType", "application/x-pkcs12");
      result = internalImport(name, request);
    }
    finally {
       Object[] requestRef = new Object[1];
      requestRef[0] = request;
       SBUtils.freeAndNil(requestRef);
      request = (TElJsonObject)requestRef[0];
    }

    return result;
  }
  
  /**
   * With name "mycert", the address is FListUrl + "/mycert/import?api-version=7.1". The response
   * body is loaded into the entry, and the response and URL string are released in the finally
   * block on both success and failure.
   */
  protected final TElKeyVaultCertificate internalImport(String name, TElJsonObject request) {
     TElKeyVaultCertificate result = null;
     String requestUrl = SBStrUtils.EmptyString;
     TElKeyVaultResponse response = null;
     String[] urlRef = new String[1];
     system.fpc_initialize_array_unicodestring(urlRef, 0);
    urlRef[0] = "";
     String[] urlParts = new String[5];
     system.fpc_initialize_array_unicodestring(urlParts, 0);
    urlParts[0] = this.FListUrl;
    urlParts[1] = "/";
    urlParts[2] = name;
    urlParts[3] = "/import";
    urlParts[4] = "?api-version=7.1";
     system.fpc_unicodestr_concat_multi(urlRef, urlParts);
    requestUrl = urlRef[0];
    response = FOwner.performPost(requestUrl, request, 200, false, true, false);
    try {
      result = getByName(name);
      // A new entry is stored under the name read back from the response body, not the name
      // argument, so later getByName calls match only if the two agree.
      if (result == null) {
        result = new TElKeyVaultCertificate(this);
        try {
          result.loadData(((TElJsonObject)response.getBody()));
          FList.addObject(result.getName(), result);
        }
        catch (Throwable e) {
           Object[] resultRef = new Object[1];
          resultRef[0] = result;
           SBUtils.freeAndNil(resultRef);
          result = (TElKeyVaultCertificate)resultRef[0];
          throw e;
        }

      }
      else {
        // An existing entry is reloaded in place, so references that callers already hold stay
        // valid.
        result.loadData(((TElJsonObject)response.getBody()));
      }

    }
    finally {
       Object[] responseRef = new Object[1];
      responseRef[0] = response;
       SBUtils.freeAndNil(responseRef);
      response = (TElKeyVaultResponse)responseRef[0];
       String[] requestUrlRef = new String[1];
       system.fpc_initialize_array_unicodestring(requestUrlRef, 0);
      requestUrlRef[0] = requestUrl;
       SBUtils.releaseString(requestUrlRef);
      requestUrl = requestUrlRef[0];
    }

    return result;
  }
  
  /**
   * Replaces FListUrl with vaultBaseUrl + "/certificates"; a base of "V" gives "V/certificates".
   */
  protected void prepareUrls(String vaultBaseUrl) {
     String[] listUrlRef = new String[1];
     system.fpc_initialize_array_unicodestring(listUrlRef, 0);
    listUrlRef[0] = this.FListUrl;
     system.fpc_unicodestr_concat(listUrlRef, vaultBaseUrl, "/certificates");
    FListUrl = listUrlRef[0];
  }
  
  /**
   * The name is read before super.remove, because the index no longer refers to it afterwards.
   * Keys and secrets with the same name are removed only when found, since indexOf returns a
   * negative index otherwise.
   */
  protected void remove(int index) {
     int i = 0;
     String name = SBStrUtils.EmptyString;
    name = FList.getString(index);
    super.remove(index);
    i = FOwner.getKeys().indexOf(name);
    if (i >= 0) {
      FOwner.getKeys().remove(i);
    }

    i = FOwner.getSecrets().indexOf(name);
    if (i >= 0) {
      FOwner.getSecrets().remove(i);
    }

  }
  
}
