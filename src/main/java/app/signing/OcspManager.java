/*
 * Keeps a certificate, its CA certificate, one OCSP response and a list of per-certificate status
 * entries derived from that response, and moves them between the network, binary responses and an
 * XML entry list. fetchOcspResponse needs both certificates set, asks the HTTP or HTTPS OCSP
 * responders named in the certificate's authority information access extension, and stores the
 * first successful reply, throwing if that request fails. loadResponse reads a binary reply or
 * falls back to the XML entry list. Whenever a response is stored, refreshEntries rebuilds entries
 * from it. TLS and error callbacks from the base class are passed to the listener when one was
 * given.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAccessDescription;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPServerResultWithReply;
import obnorix.Base.TElOCSPSingleResponse;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBErrorEvent;
import obnorix.HTTPClient.TElHTTPOCSPClient;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Owns its certificate wrappers and response: the setters free the replaced object and store a
 * copy of the new one, so the objects passed in stay with the caller.
 */
public class OcspManager extends DtlsBase implements TSBErrorEvent.Callback {
   /**
    * Set only when the logger listener passed to the constructor is a TLSOnlyListener; every
    * forwarding method does nothing while it is null.
    */
   protected TLSOnlyListener listener;

   protected CertificateWrapper caCertificate;
   protected CertificateWrapper certificate;
   protected OcspResponse response;
   /**
    * entries is the list this object fills and owns; activeEntries points at it, or is null after
    * setEntries(null), and only the constructor and setEntries assign it.
    */
   protected OcspStatusList entries;
   protected OcspStatusList activeEntries;

   @Override
   public final void tsbErrorEventCallback(TObject sender, int errorCode, boolean fatal, boolean remote) {
      TLSOnlyListener l = this.listener;
      if(l != null) {
         l.fireError(errorCode, "");
      }
   }

   /**
    * Rebuilds entries from the current response, one status per single response; with no response
    * the list is simply left empty.
    */
   protected void refreshEntries() {
      this.entries.clear();

      if((this.response != null) ? false : true) {
         return;
      }

      int I = 0;

      // The do-while with I++ != UpperVal visits 0 through UpperVal inclusive, e.g. three single
      // responses give UpperVal 2 and indices 0, 1, 2; a count of 0 skips the loop.
      int UpperVal = this.response.getResponse().getResponseCount() - 1;
      if(UpperVal >= 0) {

         do {
            TElOCSPSingleResponse SResp = this.response.getResponse().getResponse(I);
            OcspCertStatus OCStatus = new OcspCertStatus();
            try {
               OCStatus.setSerialNumber(ByteArrays.copyOrEmpty(SResp.getSerialNumber()));

               OCStatus.setStatus(HashAlgorithms.toOneBasedCode(SResp.getCertStatus()));

               // An empty date from the library becomes an empty string, so a status without a
               // next update or revocation time carries "" in that field.
               if(!SBDateUtils.isEmptyDateTime(SResp.getThisUpdate())) {
                  OCStatus.setThisUpdate(CoreUtils.dateToString(SResp.getThisUpdate()));
               } else {
                  OCStatus.setThisUpdate("");
               }

               if(!SBDateUtils.isEmptyDateTime(SResp.getNextUpdate())) {
                  OCStatus.setNextUpdate(CoreUtils.dateToString(SResp.getNextUpdate()));
               } else {
                  OCStatus.setNextUpdate("");
               }

               if(!SBDateUtils.isEmptyDateTime(SResp.getRevocationTime())) {
                  OCStatus.setRevocationDate(CoreUtils.dateToString(SResp.getRevocationTime()));
               } else {
                  OCStatus.setRevocationDate("");
               }

               OCStatus.setRevocationReason( HashAlgorithms.remapFlagsBack(SResp.getRevocationReasons()));
            } catch(Throwable e) {
               // Frees the half-filled status before rethrowing; statuses added for earlier single
               // responses stay in the list.
               CoreUtils.free(OCStatus);
               throw e;
            }

            this.entries.addAndIndex(OCStatus);
         } while(I++ != UpperVal);
      }
   }

   /**
    * Copies the given list's contents into the owned entries list instead of keeping the
    * reference; passing the active or owned list itself does nothing, and null clears entries and
    * leaves activeEntries null.
    */
   public void setEntries(OcspStatusList value) {
      if(value != this.activeEntries && value != this.entries) {
         if(value != null) {
            this.entries.copyFrom(value);
            this.activeEntries = this.entries;
         } else {
            this.entries.clear();
            this.activeEntries = null;
         }
      }
   }

   public void setCaCertificate(CertificateWrapper value) {
      CertificateWrapper old = this.caCertificate;
      if(value != old) {
         // The finally nulls the field even if freeing the old wrapper fails, so it never points
         // at a freed object; a copy of value is then stored, leaving the caller's wrapper
         // untouched.
         if(old != null) {
            try {
               CoreUtils.free(old);
            } finally {
               this.caCertificate = null;
            }
         }

         if(value != null) {
            this.caCertificate = new CertificateWrapper();
            this.caCertificate.copyFrom(value);
         }
      }
   }

   /**
    * Replaces the response with a copy of value and rebuilds entries from it; passing null drops
    * the response but leaves entries as they were.
    */
   public void setResponse(OcspResponse value) {
      OcspResponse old = this.response;
      if(value != old) {
         if(old != null) {
            try {
               CoreUtils.free(old);
            } finally {
               this.response = null;
            }
         }

         if(value != null) {
            this.response = new OcspResponse();
            this.response.copyFrom(value);
            this.refreshEntries(); 
         }
      }
   }

   /**
    * Replaces entries with the statuses in an XML document whose root must be OCSPEntries;
    * non-element children such as whitespace, and elements with other names, are skipped. If an
    * Entry fails to parse, the error propagates and the entries read before it remain.
    */
   protected void readEntries(InputStream stream) {
      try {
         this.entries.clear();

         TElXMLDOMDocument doc = new TElXMLDOMDocument();
         try {
            TElStream doccs = new TElMemoryStream(stream, null);
            try {
               doc.loadFromStream(doccs);

            } finally {
               doccs.close();
            }

            TElXMLDOMElement root = doc.getDocumentElement();
            if(!SBStrUtils.stringEquals(root.getNodeName(), "OCSPEntries"))
               CoreUtils.throwIntError(28311575, "Wrong OCSP list structure");

            int I = 0;

            int UpperVal = root.getChildNodes().getLength() - 1;
            if(UpperVal >= 0) {

               do {
                  // node type 1 is an element node
                  if(root.getChildNodes().getItem(I).getNodeType() == 1 && SBStrUtils.stringEquals(root.getChildNodes().getItem(I).getNodeName(), "Entry")) {
                     TElXMLDOMNode entry = root.getChildNodes().getItem(I);
                     TElXMLDOMElement eel = (entry instanceof TElXMLDOMElement) ? (TElXMLDOMElement)entry : null;

                     OcspCertStatus OCStatus = new OcspCertStatus();
                     try {
                        OCStatus.readXml(eel);
                     } catch(Throwable e) {
                        CoreUtils.free(OCStatus);
                        throw e;
                     }
                     this.entries.addAndIndex(OCStatus);
                  }
               } while(I++ != UpperVal);
            }
         } finally {
            CoreUtils.free(doc);
         }
      } catch(Throwable undeclared) {
         // rethrow lets checked exceptions from the XML and stream calls leave this method without
         // being declared or wrapped.
         throw rethrow(undeclared);
      }

   }

   /**
    * Writes entries as an OCSPEntries document with one Entry child per status, the layout
    * readEntries accepts, so saved output can be read back through loadResponse's XML fallback.
    */
   public void writeEntries(OutputStream stream) {
      try {
         TElXMLDOMDocument doc = new TElXMLDOMDocument();
         try {
            TElXMLDOMElement root = doc.createElement("OCSPEntries");
            doc.appendChild(root);

            int I = 0;

            int UpperVal = this.entries.count() - 1;
            if(UpperVal >= 0) {

               do {
                  TElXMLDOMElement entry = doc.createElement("Entry");
                  root.appendChild(entry);
                  Object item = this.entries.fetch(I);
                  ((item instanceof OcspCertStatus) ? (OcspCertStatus)item : null).writeXml(doc, entry);
               } while(I++ != UpperVal);
            }

            TElStream doccs = new TElMemoryStream(null, stream);
            try {
               doc.saveToStream(doccs);

            } finally {
               doccs.close();
            }
         } finally {
            CoreUtils.free(doc);
         }
      } catch(Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   public OcspManager(Object loggerListener, Object tlsListener) {
      super(loggerListener, tlsListener);

      if(loggerListener instanceof TLSOnlyListener) {
         this.listener = (TLSOnlyListener)loggerListener;
      }

      this.caCertificate = null;
      this.certificate = null;
      this.response = null;
      // Both fields start as the same list, so activeEntries reflects every later change to
      // entries until setEntries(null) detaches it.
      this.activeEntries = this.entries = new OcspStatusList();
   }

   /**
    * Each TLS hook here forwards its arguments to the listener when one exists; the array
    * arguments let the listener set drop, allow or resume in place.
    */
   @Override
   protected void onTLSShutdown(String host) {
      TLSOnlyListener listener = this.listener;

      if(listener != null) {
         listener.fireTLSShutdown(host);
      }
   }

   @Override
   protected void onSignRequest(String keyID, String algorithm, String digestAlgorithm, String options, String[] result) {
   }

   @Override
   protected void onHandshakeDone(String protocol, String cipherSuite, String keyExchengeAlg, byte[] sessionSerial, boolean[] drop) {
      TLSOnlyListener listener = this.listener;

      if(listener != null) {
         listener.fireTLSEstablished(protocol, cipherSuite, keyExchengeAlg, sessionSerial, drop);
      }
   }

   @Override
   protected void onCertCheck(String connectionID, String sessionID, boolean[] allow) {
      TLSOnlyListener listener = this.listener;

      if(listener != null) {
         listener.fireTLSCertValidate(connectionID, sessionID, allow);
      }
   }

   @Override
   protected void onSessionInit(String sessionID, boolean[] resume) {
      TLSOnlyListener listener = this.listener;

      if(listener != null) {
         listener.fireTLSHandshake(sessionID, resume);
      }
   }

   /**
    * Feeds raw XML bytes to readEntries; loadResponse uses this when the data does not parse as a
    * binary response.
    */
   protected void readEntriesFromBytes(byte[] data) {
      ByteArrayInputStream stream = new ByteArrayInputStream(data);
      try {
         readEntries(stream);

      } finally {
         CoreUtils.free(stream);
      }
   }

   /**
    * Linear search comparing serial numbers by content; returns the index of the first match, or
    * -1 when none matches or the list is empty.
    */
   public int indexOfEntry(byte[] serialNumber) {
      int I = 0;

      int Result = -1;

      int UpperVal = this.entries.count() - 1;
      if(UpperVal >= 0) {

         do {
            Object item = this.entries.fetch(I);
            if(SBBufferUtils.compareContent(((item instanceof OcspCertStatus) ? (OcspCertStatus)item : null).getSerialNumber(), serialNumber))
               return I;
         } while(I++ != UpperVal);
      }

      return Result;
   }

   public CertificateWrapper getCaCertificate() {
      return this.caCertificate;
   }

   /**
    * Same ownership rule as setCaCertificate: the old wrapper is freed and a copy of value is
    * kept.
    */
   public void setCertificate(CertificateWrapper value) {
      CertificateWrapper old = this.certificate;
      if(value != old) {
         if(old != null) {
            try {
               CoreUtils.free(old);
            } finally {
               this.certificate = null;
            }
         }

         if(value != null) {
            this.certificate = new CertificateWrapper();
            this.certificate.copyFrom(value);
         }
      }
   }

   /**
    * Reads the whole stream and tries it first as a binary OCSP response; on success entries are
    * rebuilt from it and the AfterLoad intercept fires.
    */
   public void loadResponse(InputStream stream) {
      this.entries.clear();

      if(this.response != null) {
         CoreUtils.free(this.response);
         this.response = null;
      }

      byte[] data = SBUtils.streamToBuffer(stream, 0);

      try {
         // A null buffer from the stream read is passed with length 0.
         this.response = new OcspResponse(data, 0, (data!=null) ? data.length : 0 );
         this.refreshEntries();
         fireIntercept(0, "OCSPManager.AfterLoad.OCSPResponse", this.response.getResponse());
      } catch(Throwable e) {

         // not a binary OCSP response: fall back to the XML entry list
         if(this.response != null) {
            CoreUtils.free(this.response);
            this.response = null;
         }

         // If the XML parse fails too, entries are emptied and the XML error is the one thrown, so
         // the binary parse error is lost. A failure in refreshEntries or the intercept after a
         // good parse also lands here, and the response is then discarded.
         try {
            readEntriesFromBytes(data);
         } catch(Throwable ex) {
            this.entries.clear();
            throw ex;
         }
      }
   }

   @Override
   protected void onTLSPSK(String host, String identity) {
      TLSOnlyListener listener = this.listener;

      if(listener != null) {
         listener.fireTLSPSK(host, identity);
      }
   }

   public void loadResponseFromBytes(byte[] data) {
      InputStream stream = StreamUtils.toInputStream(data);
      try {
         this.loadResponse(stream);

      } finally {
         CoreUtils.free(stream);
      }
   }

   /**
    * The file stream is closed and freed even when writing fails.
    */
   public void writeEntriesToFile(String entriesFile) {
      try {
         OutputStream stream = CoreUtils.openOutput(entriesFile);
         try {
            this.writeEntries(stream);

         } finally {
            stream.close();
            CoreUtils.free(stream);
         }
      } catch(Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   public OcspStatusList getActiveEntries() {
      return this.activeEntries;
   }

   /**
    * Both certificates must be set. The current response and entries are discarded up front, so
    * after any exception the object holds neither.
    */
   public boolean fetchOcspResponse() {
      if(this.certificate == null)
         CoreUtils.throwIntError(1048578, "No certificate provided");

      if(this.caCertificate == null)
         CoreUtils.throwIntError(1048578, "No CA certificate provided");


      this.entries.clear();

      if(this.response != null) {
         CoreUtils.free(this.response);
         this.response = null;
      }

      boolean found = false;

      TElX509Certificate ocspTarget = this.certificate.getCertificate();
      TElX509CertificateEx ocspIssuer = this.caCertificate.getCertificate();

      // Requests are made only when the target has an authority information access extension with
      // at least one description and bit 0x2000 of its included mask is set; otherwise found stays
      // false and the method returns false with empty entries.
      if(ocspTarget.getExtensions() != null && ocspTarget.getExtensions().getAuthorityInformationAccess() != null && (ocspTarget.getExtensions().getIncluded() & 0x2000) != 0 && ocspTarget.getExtensions().getAuthorityInformationAccess().getCount() > 0) {
         int cnt = ocspTarget.getExtensions().getAuthorityInformationAccess().getCount();

         int i = 0;
         short result = 0;

         int UpperVal = cnt - 1;
         if(UpperVal >= 0) {

            do {
               TElAccessDescription ad = ocspTarget.getExtensions().getAuthorityInformationAccess().getAccessDescription(i);
               // Only descriptions whose access method is the OCSP OID are considered.
               if(SBBufferUtils.compareContent(ad.getAccessMethod(), SBConstants.SB_OID_ACCESS_METHOD_OCSP.Data)) {
                  String url = ad.getAccessLocation().getUniformResourceIdentifier();
                  // An OCSP description whose URL is neither HTTP nor HTTPS skips the request but
                  // still sets found below, so the following check throws No usable OCSP
                  // responders identified.
                  if(SBStrUtils.stringStartsWith(url, "http://", true) || SBStrUtils.stringStartsWith(url, "https://", true)) {
                     TElHTTPOCSPClient oc = new TElHTTPOCSPClient();
                     TElHTTPSClient httpc = new TElHTTPSClient();
                     try {
                        // syncStorages here and clearStorages in the finally bracket every
                        // responder request.
                        syncStorages();
                        bindHttpClient(httpc);
                        bindHttpEvents(httpc);
                        httpc.setOnError(new TSBErrorEvent(this));

                        oc.setHTTPClient(httpc);
                        oc.setURL(url);

                        TElMemoryCertStorage cs = new TElMemoryCertStorage();
                        try {
                           TElMemoryCertStorage cics = new TElMemoryCertStorage();
                           try {
                              // The certificate being checked goes in cs and its issuer in cics.
                              cs.add(ocspTarget, false);
                              cics.add(ocspIssuer, false);
                              oc.setCertStorage(cs);
                              oc.setIssuerCertStorage(cics);

                              fireIntercept(0, "OCSPManager.BeforeRequest.OCSPClient", oc);

                              // Starts nonzero so that, if performRequest does not return
                              // normally, the status check below cannot pass.
                              int requestStatus = 79878;

                              try {
                                 TElOCSPServerResultWithReply serverResult = new TElOCSPServerResultWithReply();
                                 try {
                                    requestStatus = oc.performRequest(serverResult);

                                    result = serverResult.Result;
                                    byte[] rr = serverResult.Reply;
                                 } finally {
                                    CoreUtils.free(serverResult);
                                 }
                              } catch(Exception E) {
                                 StreamUtils.raiseWithMessage(E, "Failed to retrieve an OCSP response (" + (url == null ? "" : url) + ")");
                              }

                              fireIntercept(0, "OCSPManager.AfterRequest.OCSPClient", oc);

                              // Both the request status and the server's result code must be 0;
                              // the reply is then copied into a new response tagged with its URL
                              // and the loop ends. Any other outcome throws, so later responders
                              // in the extension are not tried.
                              if(requestStatus == 0 && result == 0) {
                                 this.response = new OcspResponse();
                                 this.response.getResponse().assign(oc.getResponse());
                                 this.response.setSourceUrl(url);
                                 found = true;
                                 break;
                              } else {
                                 CoreUtils.throwIntError(28311572, "Failed to retrieve an OCSP response (" + (url == null ? "" : url) + ")");
                              }

                           } finally {
                              CoreUtils.free(cics);
                           }

                        } finally {
                           CoreUtils.free(cs);
                        }

                     } finally {
                        CoreUtils.free(oc);
                        CoreUtils.free(httpc);
                        clearStorages();
                     }

                  }
                  found = true;
               }

               if(found && (this.response == null)) {
                  CoreUtils.throwIntError(28311572, "No usable OCSP responders identified");
               }
            } while(i++ != UpperVal);
         }
      }

      // Entries are rebuilt from whatever response was stored, staying empty when none was.
      refreshEntries();

      // True only when a response was stored, since every other path that sets found ends in an
      // exception.
      return found;
   }

   /**
    * Needs a response; the CA certificate is optional and null is passed to validate when it is
    * unset. The raw validation result is mapped through cmsSignatureValidityCode before being
    * returned.
    */
   public int validateResponse() {
      if((this.response != null) ? false : true) {
         CoreUtils.throwIntError(1048578, "No OCSP response has been provided");
      }

      TElX509CertificateEx ca = null;

      if(this.caCertificate != null) {
         ca = this.caCertificate.getCertificate();
      }

      fireIntercept(0, "OCSPManager.BeforeValidate.OCSPResponse", this.response.getResponse());
      fireIntercept(0, "OCSPManager.BeforeValidate.CACertificate", ca);

      return HashAlgorithms.cmsSignatureValidityCode(this.response.getResponse().validate(ca));
   }

   /**
    * Serializes entries to XML bytes via writeEntries, the format readEntriesFromBytes expects.
    */
   public byte[] saveEntriesToBytes() {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      try {
         this.writeEntries(stream);
         return StreamUtils.toByteArray(stream);
      } finally {
         CoreUtils.free(stream);
      }
   }

   public CertificateWrapper getCertificate() {
      return this.certificate;
   }

   public OcspResponse getResponse() {
      return this.response;
   }

   // rethrows any throwable, checked ones included, without wrapping it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
