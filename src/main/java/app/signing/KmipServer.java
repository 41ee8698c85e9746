/*
 * Runs a KMIP key-management server on top of the library's simple KMIP server and passes its
 * events to a host listener. The constructor registers this object as the handler for every server
 * event and sets defaults. Setters and applySetting change state that start() then pushes into the
 * server (encoder, CA certificate, certificate storage, algorithms, dual stack, protocol version,
 * port) before it begins listening. While the server runs, the callbacks turn library objects into
 * CertificateWrapper and CertRequest values keyed by connection id in certTable and requestTable,
 * fire the listener, and, for certificates, copy the listener's edits back into the template.
 * loadCertificate, saveCertificate and loadRequest read and write those per-connection entries.
 */
package app.signing;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.KMIPCommon.TElKMIPCredentialList;
import obnorix.KMIPCommon.TElKMIPEncoder;
import obnorix.KMIPCommon.TElKMIPJSONEncoder;
import obnorix.KMIPCommon.TElKMIPPasswordCredential;
import obnorix.KMIPCommon.TElKMIPTTLVEncoder;
import obnorix.KMIPCommon.TElKMIPXMLEncoder;
import obnorix.KMIPServer.TElKMIPSimpleServer;
import obnorix.KMIPServer.TSBKMIPBuiltInAfterGenerateCertificateEvent;
import obnorix.KMIPServer.TSBKMIPBuiltInAfterGenerateKeyEvent;
import obnorix.KMIPServer.TSBKMIPBuiltInAuthenticationValidateEvent;
import obnorix.KMIPServer.TSBKMIPBuiltInBeforeGenerateCertificateEvent;
import obnorix.KMIPServer.TSBKMIPBuiltInBeforeGenerateKeyEvent;
import obnorix.KMIPServer.TSBKMIPBuiltInDestroyActionEvent;
import obnorix.KMIPServer.TSBKMIPBuiltInRequestEvent;
import obnorix.KMIPServer.TSBKMIPErrorEvent;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;

public class KmipServer extends BaseSigner
   implements TSBKMIPErrorEvent.Callback,
             TSBKMIPBuiltInRequestEvent.Callback,
             TSBKMIPBuiltInDestroyActionEvent.Callback,
             TSBKMIPBuiltInAuthenticationValidateEvent.Callback,
             TSBKMIPBuiltInBeforeGenerateKeyEvent.Callback,
             TSBKMIPBuiltInBeforeGenerateCertificateEvent.Callback,
             TSBKMIPBuiltInAfterGenerateKeyEvent.Callback,
             TSBKMIPBuiltInAfterGenerateCertificateEvent.Callback,
             TSBTCPServerListeningStartedEvent.Callback,
             TSBTCPServerListeningStoppedEvent.Callback
{
   /**
    * Set only when the host application implements KeyGenerationListener; most callbacks do
    * nothing while it is null.
    */
   protected KeyGenerationListener listener;
   /**
    * certStore and pendingCertStore start as the same list. setCertStore copies into
    * pendingCertStore and points certStore at it, or clears it and sets certStore to null; start()
    * always loads pendingCertStore.
    */
   protected CertificateWrapperList certStore;
   protected CertificateWrapper caCertificate;
   protected CertificateWrapperList pendingCertStore;
   protected CertificateWrapper certificate;
   protected CertRequest request;
   /**
    * Per-connection certificate data keyed by connection id; the certificate callbacks add an
    * entry and remove it before they return.
    */
   protected DataCache certTable;
   /**
    * Per-connection certificate requests, filled and removed inside the
    * before-generate-certificate callback.
    */
   protected ValueCache requestTable;

   /**
    * Follows the same pattern as certStore: userList is the public view, and userStore is the list
    * that authentication actually searches.
    */
   protected UserList userList;
   protected UserList userStore;

   protected TElKMIPSimpleServer server;
   protected TElKMIPEncoder encoder;
   /**
    * 0 selects TTLV, 1 XML and 2 JSON; setEncoderType limits the range, and start() builds the
    * matching encoder.
    */
   protected int encoderType;
   protected String storageFilename;
   /**
    * Built fresh in each start() from pendingCertStore and freed in stop() once the server has
    * stopped.
    */
   protected TElMemoryCertStorage certStorage;
   protected int port;
   protected int majorVersion;
   protected int minorVersion;
   protected boolean dualStack;
   protected ConnectionOptions attributes;
   protected SslSettings templates;
   protected FileEntry options;

   /**
    * The constructor builds the empty lists and tables, attaches every event handler to the server
    * and sets defaults; nothing is sent to the server's network side until start().
    */
   public KmipServer(Object hostApp, Object settingsStorage)
   {
      super(hostApp, settingsStorage);
      if (hostApp instanceof KeyGenerationListener)
         this.listener = (KeyGenerationListener) hostApp;
      // Both fields refer to one list object, so later setCertStore calls copy into this instance
      // instead of replacing it.
      this.certStore = this.pendingCertStore = new CertificateWrapperList();
      this.certificate = null;
      this.request = null;
      this.caCertificate = null;
      this.certTable = new DataCache();
      this.requestTable = new ValueCache();
      this.userList = this.userStore = new UserList();

      server = new TElKMIPSimpleServer();

      // Each event object takes this instance as its callback, so the overridden methods near the
      // end of the class run whenever the server raises that event.
      server.setOnError(new TSBKMIPErrorEvent(this));

      server.setOnRequest(new TSBKMIPBuiltInRequestEvent(this));
      server.setOnDestroyAction(new TSBKMIPBuiltInDestroyActionEvent(this));
      server.setOnAuthenticationValidate(new TSBKMIPBuiltInAuthenticationValidateEvent(this));
      server.setOnBeforeGenerateKey(new TSBKMIPBuiltInBeforeGenerateKeyEvent(this));
      server.setOnBeforeGenerateCertificate(new TSBKMIPBuiltInBeforeGenerateCertificateEvent(this));
      server.setOnAfterGenerateKey(new TSBKMIPBuiltInAfterGenerateKeyEvent(this));
      server.setOnAfterGenerateCertificate(new TSBKMIPBuiltInAfterGenerateCertificateEvent(this));

      server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
      server.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));

      // 5696 is the registered KMIP port; the default protocol version is 1.3, with TTLV encoding
      // and dual stack off.
      port = 5696;
      encoderType = 0;
      storageFilename = "";
      majorVersion = 1;
      minorVersion = 3;
      dualStack = false;
      attributes = new ConnectionOptions();
      templates = new SslSettings();
      options = new FileEntry();

      Registry.getInstance().initialize();
   }

   public int getPort()
   {
      return port;
   }

   public void setPort(int value)
   {
      this.port = value;
   }

   /**
    * Assigns the table's entry for the id directly, with no copy and without freeing the previous
    * certificate, unlike setCertificate.
    */
   public void loadCertificate(long id)
   {
      this.certificate = this.certTable.getValue(id);
   }

   /**
    * Setting the same object does nothing. Otherwise the old CA certificate is released and a
    * private copy of the new value is kept; null just clears it. The field is nulled before the
    * free so it never points at a released object.
    */
   public void setCaCertificate(CertificateWrapper value)
   {
      if (value != this.caCertificate)
      {
         if (this.caCertificate != null)
         {
            CertificateWrapper certificate = this.caCertificate;
            this.caCertificate = null;
            CoreUtils.free(certificate);
         }
         if (value != null)
         {
            this.caCertificate = new CertificateWrapper();
            this.caCertificate.copyFrom(value);
         }
      }
   }

   /**
    * Never adopts the caller's list. Contents are copied into the owned pendingCertStore, so later
    * changes to the argument do not reach start(). Passing null empties that list and leaves the
    * getter returning null.
    */
   public void setCertStore(CertificateWrapperList value)
   {
      if (value != this.certStore)
      {
         if (value != null)
         {
            this.pendingCertStore.copyFrom(value);
            this.certStore = this.pendingCertStore;
         }
         else
         {
            this.pendingCertStore.clear();
            this.certStore = null;
         }
      }
   }

   /**
    * Copies users into the owned userStore in the same way as setCertStore; null empties the
    * store, so authentication then finds no user.
    */
   public void setUserList(UserList value)
   {
      if (value != this.userList)
      {
         if (value != null)
         {
            this.userStore.copyFrom(value);
            this.userList = this.userStore;
         }
         else
         {
            this.userStore.clear();
            this.userList = null;
         }
      }
   }

   public void setStorageFilename(String value)
   {
      this.storageFilename = value;
   }

   /**
    * Keys are matched without regard to case. Protocol version and DualStack are kept in fields
    * and only take effect in start(), while the auth, SSL, chunked and compression flags go
    * straight to the server. Unknown keys fall through to the base class.
    */
   @Override
   protected void applySetting(String key, String value)
   {
      if (CoreUtils.equalsIgnoreCaseNullable(key, "MajorProtocolVersion"))
      {
         this.majorVersion = Converters.instance.validateInt(value);
      }
      else if (CoreUtils.equalsIgnoreCaseNullable(key, "MinorProtocolVersion"))
      {
         this.minorVersion = Converters.instance.validateInt(value);
      }
      else if (CoreUtils.equalsIgnoreCaseNullable(key, "AuthBasic"))
      {
         server.setAuthBasic(Converters.instance.validateBoolean(value));
      }
      else if (CoreUtils.equalsIgnoreCaseNullable(key, "AuthDigest"))
      {
         server.setAuthDigest(Converters.instance.validateBoolean(value));
      }
      else if (CoreUtils.equalsIgnoreCaseNullable(key, "SSLMode"))
      {
         server.setSSLMode(Converters.instance.validateBoolean(value));
      }
      else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseChunkedTransfer"))
      {
         server.setUseChunkedTransfer(Converters.instance.validateBoolean(value));
      }
      else if (CoreUtils.equalsIgnoreCaseNullable(key, "UseCompression"))
      {
         server.setUseCompression(Converters.instance.validateBoolean(value));
      }
      else if (CoreUtils.equalsIgnoreCaseNullable(key, "DualStack"))
      {
         this.dualStack = Converters.instance.validateBoolean(value);
      }
      else
      {
         super.applySetting(key, value);
      }
   }

   public int getEncoderType()
   {
      return encoderType;
   }

   /**
    * Mirror of applySetting: server flags are read live from the server, the rest from fields, and
    * unknown keys go to the base class.
    */
   @Override
   protected String readSetting(String key)
   {
      if (CoreUtils.equalsIgnoreCaseNullable(key, "MajorProtocolVersion"))
      {
         return Converters.instance.formatInt(majorVersion);
      }
      if (CoreUtils.equalsIgnoreCaseNullable(key, "MinorProtocolVersion"))
      {
         return Converters.instance.formatInt(minorVersion);
      }
      if (CoreUtils.equalsIgnoreCaseNullable(key, "AuthBasic"))
      {
         return Converters.instance.formatBoolean(server.getAuthBasic());
      }
      if (CoreUtils.equalsIgnoreCaseNullable(key, "AuthDigest"))
      {
         return Converters.instance.formatBoolean(server.getAuthDigest());
      }
      if (CoreUtils.equalsIgnoreCaseNullable(key, "SSLMode"))
      {
         return Converters.instance.formatBoolean(server.getSSLMode());
      }
      if (CoreUtils.equalsIgnoreCaseNullable(key, "UseChunkedTransfer"))
      {
         return Converters.instance.formatBoolean(server.getUseChunkedTransfer());
      }
      if (CoreUtils.equalsIgnoreCaseNullable(key, "UseCompression"))
      {
         return Converters.instance.formatBoolean(server.getUseCompression());
      }
      if (CoreUtils.equalsIgnoreCaseNullable(key, "DualStack"))
      {
         return Converters.instance.formatBoolean(this.dualStack);
      }
      return super.readSetting(key);
   }

   /**
    * Values outside 0..2 raise error 1048580 and leave the current type unchanged; for example, 3
    * is rejected while 2 selects JSON.
    */
   public void setEncoderType(int value)
   {
      if ((value < 0) || (value > 2))
      {
         CoreUtils.throwError(1048580, "Unsupported encoder type");
      }
      else
      {
         this.encoderType = value;
      }
   }

   /**
    * Stores the current certificate reference under the id. The before-generate-certificate
    * callback reads the entry back after the listener returns, so edits saved this way reach the
    * template.
    */
   public void saveCertificate(long id)
   {
      this.certTable.putValue(id, this.certificate);
   }

   /**
    * Same ownership rule as setCaCertificate: the previous certificate is freed and a copy of the
    * new one is kept.
    */
   public void setCertificate(CertificateWrapper value)
   {
      if (value != this.certificate)
      {
         if (this.certificate != null)
         {
            CertificateWrapper obj = this.certificate;
            this.certificate = null;
            CoreUtils.free(obj);
         }
         if (value != null)
         {
            this.certificate = new CertificateWrapper();
            this.certificate.copyFrom(value);
         }
      }
   }

   public String getStorageFilename()
   {
      return storageFilename;
   }

   public void loadRequest(long id)
   {
      this.request = this.requestTable.getValue(id);
   }

   public UserList getUserList()
   {
      return userList;
   }

   public CertificateWrapper getCaCertificate()
   {
      return caCertificate;
   }

   public CertificateWrapperList getCertStore()
   {
      return certStore;
   }

   public CertificateWrapper getCertificate()
   {
      return certificate;
   }

   public CertRequest getRequest()
   {
      return request;
   }

   public boolean isActive()
   {
      return server.getActive();
   }

   public ConnectionOptions getAttributes()
   {
      return attributes;
   }

   public SslSettings getTemplates()
   {
      return templates;
   }

   public FileEntry getFileOptions()
   {
      return options;
   }

   /**
    * Preconditions: a non-empty storage filename and an inactive server; either failure raises its
    * own error code. The encoder, CA certificate, storage and algorithms must all be set before
    * initServer and start, which this order guarantees.
    */
   public void start()
   {
      if (CoreUtils.isNullOrEmpty(this.storageFilename))
      {
         CoreUtils.throwError(1048578, "The storage filename is empty");
      }
      if (server.getActive())
      {
         CoreUtils.throwError(1048579, "The server is already in active state");
      }

      // Each start builds a new encoder, so the one left over from an earlier run is released
      // first.
      if (this.encoder != null)
         CoreUtils.free(this.encoder);
      switch (this.encoderType)
      {
         case 0:
            this.encoder = new TElKMIPTTLVEncoder(); break;
         case 1:
            this.encoder = new TElKMIPXMLEncoder(); break;
         case 2:
            this.encoder = new TElKMIPJSONEncoder(); break;
         default:
            // setEncoderType rejects other values, so in practice this default only mirrors case
            // 0.
            this.encoder = new TElKMIPTTLVEncoder(); break;
      }
      server.setEncoder(this.encoder);

      // A missing CA certificate is passed as null so that a CA from an earlier run does not stay
      // on the server.
      if (this.caCertificate != null)
         server.setCACertificate(this.caCertificate.getCertificate());
      else
         server.setCACertificate(null);

      certStorage = new TElMemoryCertStorage(null);
      // After setCertStore(null) the pending list is empty, so the server gets an empty storage
      // rather than none.
      PgpStorageUtils.loadCertList(this.pendingCertStore, certStorage, true);
      server.setCertStorage(certStorage);

      KmipAlgorithms.configureServer(server, getAttributes(), getTemplates());

      server.setDualStack(this.dualStack);

      // Opens the storage file with the configured protocol version before the listener socket is
      // bound to the port.
      server.initServer(this.storageFilename, this.majorVersion, this.minorVersion, null);
      server.start(this.port);
   }

   /**
    * Does nothing when the server is inactive. Any failure, including one from freeing the
    * storage, is rethrown with a stop-specific message.
    */
   public void stop()
   {
      if (server.getActive())
      {
         try
         {
            server.stop();

            CoreUtils.free(certStorage);
         }
         catch (Exception e)
         {
            StreamUtils.throwWithMessage(e, "Failed to stop the server");
         }
      }
   }

   /**
    * Clones the generated certificate into a wrapper under connID so the listener can fetch it by
    * connection id while fireAfterGenerateCert runs. The entry is removed afterwards whether the
    * listener succeeds or throws.
    */
   @Override
   public final void tsbkmipBuiltInAfterGenerateCertificateEventCallback(TObject sender, long connID, String serial, TElX509Certificate certificate)
   {
      if (this.listener != null)
      {
         Throwable failure = null;
         if (certificate != null)
         {
            CertificateWrapper cert = new CertificateWrapper();
            try
            {
               // The second argument asks for a full clone into the wrapper's own certificate
               // object rather than sharing the caller's.
               certificate.clone(cert.getCertificate(), true);
               this.certTable.putValue(connID, cert);
            }
            catch (Throwable t)
            {
               failure = t;
            }
            finally
            {
               CoreUtils.free(cert);
            }
            // The failure is held until the finally block has run and is then rethrown unchanged,
            // checked exceptions included.
            if (failure != null)
               throw rethrowInternal(failure);
         }
         failure = null;
         try
         {
            this.listener.fireAfterGenerateCert(connID, serial);
         }
         catch (Throwable t)
         {
            failure = t;
         }
         finally
         {
            // Removal sits in finally so a throwing listener cannot leave a stale entry that a
            // later connection with the same id would see.
            this.certTable.removeValue(connID);
         }
         if (failure != null)
            throw rethrowInternal(failure);
      }
   }

   /**
    * Only the connection id and the new object's id reach the listener; the public key material is
    * not forwarded.
    */
   @Override
   public final void tsbkmipBuiltInAfterGenerateKeyEventCallback(TObject sender, long connID, String ID, TElPublicKeyMaterial publicKey)
   {
      if (this.listener != null)
      {
         this.listener.fireAfterGenerateKey(connID, ID);
      }
   }

   /**
    * Takes login and password from the first password credential; both stay empty if there is
    * none. The first user whose name matches decides the result through its account's password
    * check, and with no match the result keeps its incoming value. The listener then gets the
    * final say through a one-element array.
    */
   @Override
   public final void tsbkmipBuiltInAuthenticationValidateEventCallback(TObject sender, long connID, TElKMIPCredentialList creds, TSBBoolean result)
   {
      String login = "";
      String password = "";

      // The loop stops at the first password credential, so any later ones are ignored.
      for (int i = 0, i_to = (creds.getCount() - 1); i <= i_to; i++)
      {
         if (creds.getItem(i) instanceof TElKMIPPasswordCredential)
         {
            login = (((creds.getItem(i)) instanceof TElKMIPPasswordCredential) ? (TElKMIPPasswordCredential) creds.getItem(i) : null).getUsername();
            password = (((creds.getItem(i)) instanceof TElKMIPPasswordCredential) ? (TElKMIPPasswordCredential) creds.getItem(i) : null).getPassword();
            break;
         }
      }

      final int userListCount = this.userStore.count();

      for (int i = 0, i_to = userListCount - 1; i <= i_to; i++)
      {
         if (SBStrUtils.stringEquals(this.userStore.getUserAt(i).getUsername(), login, true))
         {
            result.value = this.userStore.getUserAt(i).getAccount().isValidPassword(password);
            break;
         }
      }

      if (this.listener != null)
      {
         // The one-element array lets the listener change the result, which is then copied back
         // into the library's boolean holder.
         boolean[] outResult = CoreUtils.singletonBooleanArray(result.value);
         this.listener.fireAuthAttempt(connID, login, password, outResult);
         result.value = CoreUtils.unpackBoolean(outResult);
      }
   }

   /**
    * Works in three phases: it snapshots the template into a wrapper and copies the request under
    * connID, fires the listener, then reads the entry back and rewrites the template from it. Both
    * table entries are removed in the final finally block even if a phase throws.
    */
   @Override
   public final void tsbkmipBuiltInBeforeGenerateCertificateEventCallback(TObject sender, long connID, TElX509CertificateEx certTemplate, TElCertificateRequest certRequest)
   {
      if (this.listener != null)
      {
         if (certTemplate != null)
         {
            CertificateWrapper cert = new CertificateWrapper();
            Throwable failure = null;
            try
            {
               cert.setSerialNumber(certTemplate.getSerialNumber());
               cert.setSubject(certTemplate.getSubjectRDN().saveToDNString());
               cert.setSubjectKeyId(certTemplate.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
               cert.setPreferredHashAlgorithm(HashAlgorithms.hashAlgorithmName(certTemplate.getPreferredHashAlgorithm()));
               cert.setIncludedFlags(HashAlgorithms.extensionsToFlags(certTemplate.getExtensions()));
               String crlUrls = "";
               // Bit 0x1000 of the included mask gates the CRL distribution points here. 0x2000
               // gates authority information access, 0x10 certificate policies and 2 the subject
               // key identifier, both when reading and when writing the template.
               if (((certTemplate.getExtensions().getIncluded()) & 0x1000) == 0x1000)
               {
                  for (int i = 0, i_to = (certTemplate.getExtensions().getCRLDistributionPoints().getCount() - 1); i <= i_to; i++)
                  {
                     for (int j = 0, j_to = (certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).getName().getCount() - 1); j <= j_to; j++)
                     {
                        String prevCrlUrls = "";
                        // Only DNS, URI and IP-address names are taken; other name types leave the
                        // string empty, and the check below skips them.
                        TSBGeneralName nameType = certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).getName().getName(j).getNameType();
                        if (nameType == TSBGeneralName.gnDNSName)
                           prevCrlUrls = certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).getName().getName(j).getDNSName();
                        else if (nameType == TSBGeneralName.gnUniformResourceIdentifier)
                           prevCrlUrls = certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).getName().getName(j).getUniformResourceIdentifier();
                        else if (nameType == TSBGeneralName.gnIPAddress)
                           prevCrlUrls = certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).getName().getName(j).getIpAddress();
                        if ((prevCrlUrls != null ? prevCrlUrls.length() : 0) > 0)
                        {
                           // Each usable name is appended followed by '|'; for example, URIs a and
                           // b build "a|b|" before the trim below.
                           crlUrls = crlUrls == null ? prevCrlUrls : (prevCrlUrls != null ? crlUrls + prevCrlUrls : null);
                           crlUrls = crlUrls == null ? "|" : (crlUrls + "|");
                        }
                     }
                  }
                  if ((crlUrls != null ? crlUrls.length() : 0) > 0)
                     crlUrls = SBStrUtils.stringSubstring(crlUrls, 1, (crlUrls != null ? crlUrls.length() : 0) - 1);
               }
               cert.setCrlDistributionPoints(crlUrls);
               String aiaUrls = "";
               if (((certTemplate.getExtensions().getIncluded()) & 0x2000) == 0x2000)
               {
                  for (int i = 0, i_to = (certTemplate.getExtensions().getAuthorityInformationAccess().getCount() - 1); i <= i_to; i++)
                  {
                     // Only access descriptions whose method is OCSP are collected; other access
                     // methods are skipped.
                     if (SBBufferUtils.compareContent(certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).getAccessMethod(), SBConstants.SB_OID_ACCESS_METHOD_OCSP.Data))
                     {
                        String prevAiaUrls = "";
                        if (certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).getAccessLocation().getNameType() == TSBGeneralName.gnDNSName)
                           prevAiaUrls = certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).getAccessLocation().getDNSName();
                        else if (certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).getAccessLocation().getNameType() == TSBGeneralName.gnUniformResourceIdentifier)
                           prevAiaUrls = certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).getAccessLocation().getUniformResourceIdentifier();
                        else if (certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).getAccessLocation().getNameType() == TSBGeneralName.gnIPAddress)
                           prevAiaUrls = certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).getAccessLocation().getIpAddress();
                        if ((prevAiaUrls != null ? prevAiaUrls.length() : 0) > 0)
                        {
                           aiaUrls = aiaUrls == null ? prevAiaUrls : (prevAiaUrls != null ? aiaUrls + prevAiaUrls : null);
                           aiaUrls = aiaUrls == null ? "|" : (aiaUrls + "|");
                        }
                     }
                  }
                  if ((aiaUrls != null ? aiaUrls.length() : 0) > 0)
                     aiaUrls = SBStrUtils.stringSubstring(aiaUrls, 1, (aiaUrls != null ? aiaUrls.length() : 0) - 1);
               }
               cert.setAuthorityInfoAccess(aiaUrls);
               String certPolicies = "";
               if (((certTemplate.getExtensions().getIncluded()) & 0x10) == 0x10)
               {
                  for (int i = 0, i_to = (certTemplate.getExtensions().getCertificatePolicies().getCount() - 1); i <= i_to; i++)
                  {
                     String prevCertPolicies = SBStrUtils.oidToStr(certTemplate.getExtensions().getCertificatePolicies().getPolicyInformation(i).getPolicyIdentifier());
                     // Unlike the URL loops, a separator is appended for every policy even when
                     // its OID text is null, so the list keeps one slot per policy.
                     certPolicies = certPolicies == null ? prevCertPolicies : (prevCertPolicies != null ? certPolicies + prevCertPolicies : certPolicies);
                     certPolicies = certPolicies == null ? "|" : (certPolicies + "|");
                  }
                  if ((certPolicies != null ? certPolicies.length() : 0) > 0)
                     certPolicies = SBStrUtils.stringSubstring(certPolicies, 1, (certPolicies != null ? certPolicies.length() : 0) - 1);
               }
               cert.setCertificatePolicies(certPolicies);
               // Validity dates are kept as strings so the listener can edit them; they are parsed
               // back after the listener returns.
               cert.setNotBefore(CoreUtils.dateToString(certTemplate.getValidFrom()));
               cert.setNotAfter(CoreUtils.dateToString(certTemplate.getValidTo()));
               this.certTable.putValue(connID, cert);
            }
            catch (Throwable t)
            {
               failure = t;
            }
            finally
            {
               CoreUtils.free(cert);
            }
            if (failure != null)
               throw rethrowInternal(failure);
         }

         if (certRequest != null)
         {
            CertRequest request = new CertRequest();
            Throwable failure = null;
            try
            {
               // The request is copied through assign so the stored value does not depend on the
               // library's request object.
               request.getRequest().assign(certRequest);
               this.requestTable.putValue(connID, request);
            }
            catch (Throwable t)
            {
               failure = t;
            }
            finally
            {
               CoreUtils.free(request);
            }
            if (failure != null)
               throw rethrowInternal(failure);
         }

         Throwable failure = null;

         try
         {
            this.listener.fireBeforeGenerateCert(connID);

            if (certTemplate != null)
            {
               // Reads whatever is stored under connID now, which may be a wrapper the listener
               // saved through saveCertificate rather than the snapshot.
               CertificateWrapper cert = this.certTable.getValue(connID);

               if (cert != null)
               {
                  certTemplate.setSerialNumber(cert.getSerialNumber());
                  certTemplate.getSubjectRDN().loadFromDNString(cert.getSubjectDn(), true);
                  // An empty or null key id clears bit 2, dropping the extension; otherwise the
                  // bit is set and a copy of the id is installed.
                  if ((cert.getSubjectKeyId() != null ? cert.getSubjectKeyId().length : 0) == 0)
                  {
                     certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() & ~2);
                  }
                  else
                  {
                     certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() | 2);
                     certTemplate.getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(ByteArrays.copyOrEmpty(cert.getSubjectKeyId()));
                  }
                  certTemplate.setPreferredHashAlgorithm(HashAlgorithms.digestAlgorithmCode(cert.getPreferredHashAlgorithm()));
                  HashAlgorithms.applyExtensionFlags(cert.getKeyUsage(), certTemplate.getExtensions());

                  // Every '|'-separated entry becomes one distribution point with a single URI
                  // name; "a|b" gives two points. Split results with no entries clear the
                  // extension.
                  String crlUrls = cert.getCrlDistributionPoints();
                  if ((crlUrls != null ? crlUrls.length() : 0) == 0)
                  {
                     certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() & ~0x1000);
                  }
                  else
                  {
                     String[] crlArr = SBStrUtils.stringSplit(crlUrls, '|', true);
                     if ((crlArr != null ? crlArr.length : 0) > 0)
                     {
                        certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() | 0x1000);
                        certTemplate.getExtensions().getCRLDistributionPoints().setCount(crlArr != null ? crlArr.length : 0);
                        for (int i = 0, i_to = (crlArr != null ? crlArr.length : 0) - 1; i <= i_to; i++)
                        {
                           certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).setIncluded((short) 1);
                           certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).getName().clear();
                           certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).getName().add();
                           certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).getName().getName(0).setNameType(TSBGeneralName.gnUniformResourceIdentifier);
                           certTemplate.getExtensions().getCRLDistributionPoints().getDistributionPoint(i).getName().getName(0).setUniformResourceIdentifier(crlArr[i]);
                        }
                     }
                     else
                     {
                        certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() & ~0x1000);
                     }
                  }

                  // Each '|'-separated OCSP URL becomes one access description with the OCSP
                  // method and a URI location.
                  String ocspUrls = cert.getOcspUrls();
                  if ((ocspUrls != null ? ocspUrls.length() : 0) == 0)
                  {
                     certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() & ~0x2000);
                  }
                  else
                  {
                     String[] ocspArr = SBStrUtils.stringSplit(ocspUrls, '|', true);
                     if ((ocspArr != null ? ocspArr.length : 0) > 0)
                     {
                        certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() | 0x2000);
                        certTemplate.getExtensions().getAuthorityInformationAccess().setCount(ocspArr != null ? ocspArr.length : 0);
                        for (int i = 0, i_to = (ocspArr != null ? ocspArr.length : 0) - 1; i <= i_to; i++)
                        {
                           certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).setAccessMethod(SBConstants.SB_OID_ACCESS_METHOD_OCSP.Data);
                           certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).getAccessLocation().setNameType(TSBGeneralName.gnUniformResourceIdentifier);
                           certTemplate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i).getAccessLocation().setUniformResourceIdentifier(ocspArr[i]);
                        }
                     }
                     else
                     {
                        certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() & ~0x2000);
                     }
                  }

                  String certPolicies = cert.getCertificatePolicies();
                  if ((certPolicies != null ? certPolicies.length() : 0) == 0)
                  {
                     certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() & ~0x10);
                  }
                  else
                  {
                     // Each entry is turned back into an OID; the count is set first so every
                     // index in the loop exists.
                     String[] oidArr = SBStrUtils.stringSplit(certPolicies, '|', true);
                     if ((oidArr != null ? oidArr.length : 0) > 0)
                     {
                        certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() | 0x10);
                        certTemplate.getExtensions().getCertificatePolicies().setCount(oidArr != null ? oidArr.length : 0);
                        for (int i = 0, i_to = (oidArr != null ? oidArr.length : 0) - 1; i <= i_to; i++)
                           certTemplate.getExtensions().getCertificatePolicies().getPolicyInformation(i).setPolicyIdentifier(SBStrUtils.strToOID(oidArr[i]));
                     }
                     else
                     {
                        certTemplate.getExtensions().setIncluded(certTemplate.getExtensions().getIncluded() & ~0x10);
                     }
                  }

                  // Parses the date strings set in the snapshot phase, or the listener's
                  // replacements.
                  certTemplate.setValidFrom(CoreUtils.parseDate(cert.getNotBefore()));
                  certTemplate.setValidTo(CoreUtils.parseDate(cert.getNotAfter()));
               }

            }
         }
         catch (Throwable t)
         {
            failure = t;
         }
         finally
         {
            // The request entry is removed only when one was added above, since requestTable holds
            // nothing for this connection otherwise.
            this.certTable.removeValue(connID);
            if (certRequest != null)
               this.requestTable.removeValue(connID);
         }
         if (failure != null)
            throw rethrowInternal(failure);
      }
   }

   /**
    * Converts the numeric key type and usage codes to names for the listener, lets it change all
    * three values, and converts the results back into the library's integer holders. For example,
    * a listener that changes the length to 4096 sets keyLength to 4096.
    */
   @Override
   public final void tsbkmipBuiltInBeforeGenerateKeyEventCallback(TObject sender, long connID, TSBInteger keyType, TSBInteger keyLength, TSBInteger keyUsage)
   {
      if (this.listener != null)
      {
         String[] outKeyType = CoreUtils.singletonStringArray(HashAlgorithms.publicKeyAlgorithmName(keyType.value));
         int[] outKeyLength = CoreUtils.singletonIntArray(keyLength.value);
         String[] outKeyUsage = CoreUtils.singletonStringArray(HashAlgorithms.nameFromAltTableCode(keyUsage.value));
         this.listener.fireBeforeGenerateKey(connID, outKeyType, outKeyLength, outKeyUsage);
         keyType.value = HashAlgorithms.keyTypeCode(CoreUtils.unpackString(outKeyType));
         keyLength.value = CoreUtils.unpackInt(outKeyLength);
         keyUsage.value = HashAlgorithms.nameToAltTableCode(CoreUtils.unpackString(outKeyUsage));
      }
   }

   /**
    * The listener can allow or refuse the destroy action by changing the one-element boolean
    * array; without a listener the result is left unchanged.
    */
   @Override
   public final void tsbkmipBuiltInDestroyActionEventCallback(TObject sender, long connID, String location, int objectType, int action, TSBBoolean result)
   {
      if (this.listener != null)
      {
         boolean[] outResult = CoreUtils.singletonBooleanArray(result.value);
         this.listener.fireDestroyAction(connID, location, objectType, action, outResult);
         result.value = CoreUtils.unpackBoolean(outResult);
      }
   }

   /**
    * Unlike authentication, creds may be null here, and then the login passed on stays empty. The
    * numeric operation is mapped to the listener's operation type before firing.
    */
   @Override
   public final void tsbkmipBuiltInRequestEventCallback(TObject sender, long connID, int operation, TElKMIPCredentialList creds, TSBBoolean result)
   {
      String login = "";
      if (creds != null)
      {
         for (int i = 0, i_to = (creds.getCount() - 1); i <= i_to; i++)
         {
            if (creds.getItem(i) instanceof TElKMIPPasswordCredential)
            {
               login = (((creds.getItem(i)) instanceof TElKMIPPasswordCredential) ? (TElKMIPPasswordCredential) creds.getItem(i) : null).getUsername();
               break;
            }
         }
      }

      if (this.listener != null)
      {
         boolean[] outResult = CoreUtils.singletonBooleanArray(result.value);
         this.listener.fireRequest(connID, KmipAlgorithms.toRequestOperation(operation), login, outResult);
         result.value = CoreUtils.unpackBoolean(outResult);
      }
   }

   @Override
   public final void tsbkmipErrorEventCallback(String text)
   {
      if (this.listener != null)
      {
         // Errors from the server carry no code of their own, so 0 is passed with the text.
         this.listener.fireError(0, text);
      }
   }

   @Override
   public final void tsbtcpServerListeningStartedEventCallback(TObject sender, String address, int port)
   {
      if (this.listener != null)
      {
         String addr = (address != null ? address + ":" : ":");
         this.listener.fireNotification("ListeningStarted", (addr == null ? CoreUtils.intToString(port) : (addr + CoreUtils.intToString(port))));
      }
   }

   @Override
   public final void tsbtcpServerListeningStoppedEventCallback(TObject sender, String address, int port)
   {
      if (this.listener != null)
      {
         // Same address formatting as the listening-started notification.
         String addr = (address != null ? address + ":" : ":");
         this.listener.fireNotification("ListeningStopped", (addr == null ? CoreUtils.intToString(port) : (addr + CoreUtils.intToString(port))));
      }
   }

   /**
    * Generic rethrow: the unchecked cast lets any Throwable, checked or not, leave a method
    * without declaring it. The RuntimeException return type is never produced and exists only so
    * callers can write throw rethrowInternal(...) and satisfy the compiler's flow analysis.
    */
   private static <T extends Throwable> RuntimeException rethrowInternal(Throwable thrown) throws T
   {
      throw (T) thrown;
   }

   // Converts setting values between their string and typed forms
   public static class Converters extends BaseSigner.ValueConverter
   {
      /**
       * Shared converter used by applySetting and readSetting. The protected constructor keeps
       * this the usual instance, while subclasses can still create their own.
       */
      public static final KmipServer.Converters instance = new KmipServer.Converters();

      protected Converters()
      {
      }
   }

}
