/*
 * Wraps a SamlMessageBuilder engine that builds SAML requests, responses and assertions. Getter
 * and setter pairs pass values straight to the engine, wrap returned engine objects in public
 * wrapper types and turn the engine's XmlSecurityException into ObnoRixException. The constructor
 * stores the runtime license and context, connects NeoOuterLayerEndpoint, loads the native library
 * and sets engine defaults. Each operation method first runs a one-time license check gated by
 * licenseChecked, which may show a blocking dialog, and then delegates to the engine. The engine
 * calls back through the fire methods, which forward events to the one registered listener and
 * report handler failures back to the engine.
 */
package obnorix;

import licensing.LicenseChecker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.signing.CertificateWrapper;
import app.signing.CertificateWrapperList;
import app.signing.InterceptEvents;
import app.signing.SamlArtifactData;
import app.signing.SamlAssertionIdRequestData;
import app.signing.SamlRequestData;
import app.signing.SamlAttributeItem;
import app.signing.SamlAuthnQueryData;
import app.signing.SamlAuthnRequest;
import app.signing.SamlConditionDataFactory;
import app.signing.SamlIdpEntryItem;
import app.signing.SamlLogoutRequest;
import app.signing.SamlManageNameIdRequest;
import app.signing.SamlMessageBuilder;
import app.signing.SamlNameIdMappingRequest;
import app.signing.SamlSessionInfo;
import app.signing.SamlSessionData;
import app.signing.SamlStatementItem;
import app.signing.SamlStatusResponseData;
import app.signing.SamlSubjectConfirmationSettings;
import app.signing.TimestampEvents;
import app.signing.XmlSecurityException;
import app.signing.AuthzDecisionQuery;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.TooManyListenersException;

/**
 * Holds one engine and at most one event listener. scratchString and eventListener are transient,
 * so a serialized copy keeps its settings fields but comes back with no listener attached.
 */
public class Samlwriter implements TimestampEvents, InterceptEvents,Serializable{
	// The base fields of Samlwriter
		private transient String scratchString = null;
		/**
		 * Every property and operation reads or writes through this engine. It is created once in
		 * the constructor and released by dispose.
		 */
		private SamlMessageBuilder engine = null;
		/**
		 * A fresh Object made per instance in the constructor and handed to the engine as its
		 * lock. This class does not synchronize on it itself.
		 */
		private Object lock = null;
		
		// Fields to hold events delivered by engine to base component then to user
		private transient SamlwriterEventListener eventListener = null;

		/**
		 * The about text comes from AboutPropertyEditor rather than from the engine, so it is the
		 * same for every instance.
		 */
		public String getAbout(){
			return 	AboutPropertyEditor.getAboutText();
		}
		public void setAbout(String about){
			
		}

		// Constructors
		public Samlwriter(){
			// Every constructor funnels into the two-argument one. A null context means a failed
			// license check rethrows its exception instead of showing the evaluation dialog.
			this(null, null);
		}

		public Samlwriter(Context context){
			this(context,null);
		}
		public Samlwriter(String sRtk){
			this(null,sRtk);
		}
		/**
		 * The license is stored before setRtk is called, so the endpoint receives the same value
		 * this instance will later pass to checkLicense.
		 */
		public Samlwriter(Context context, String sRtk){
			runtimeLicense = sRtk;
			this.context = context;
			NeoOuterLayerEndpoint.connectToSupercore();
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			try {
				JNIExtractor.loadLib();
			} catch (Exception e) {
				
			} 	
			try {
				lock = new Object();
				engine = new SamlMessageBuilder(this, lock);
				// constructing stays true while the default setters below run. It is cleared after
				// the try block, so it is reset even when a default setter throws.
				engine.constructing = true; 
				// Runs only while the engine class reports itself disabled, and then sets the flag
				// from whether this thread has a Looper. For example, a UI thread with a Looper
				// sets it to true, and a plain worker thread sets it to false.
				if(SamlMessageBuilder.isDisabled()) SamlMessageBuilder.setDisabled(Looper.myLooper() != null);   
				// Defaults are binding csbtNone (0), FIPS mode off, and an empty profile,
				// canonicalization, digest and signature method.
				engine.setBindingType(csbtNone);
				engine.setFIPSMode(false);
				engine.setText("");
				engine.setCanonicalizationMethod("");
				engine.setDigestMethod("");
				engine.setSignatureMethod("");
			} catch (XmlSecurityException ex) {
				
			} // do nothing
			engine.constructing = false;
		}
		

		// Properties
	
		 /* * Determines whether an XML header is added to the output.
		  */
		public boolean isAddXMLHeader() { return engine.isStreamDocument();  }
		/**
		 * Each scalar setter follows the same pattern: call the engine setter and rethrow any
		 * XmlSecurityException as ObnoRixException with the engine exception as its cause.
		 */
		public void setAddXMLHeader(boolean newValue) throws ObnoRixException{ 
			try {
				engine.setStreamDocument(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Holds the SAML Artifact data.
		  */
		public SAMLArtifact getArtifact() { SamlArtifactData artifact = engine.getArtifactResolve(); return (artifact == null)? null :new SAMLArtifact(artifact); }
		/**
		 * A null wrapper clears the engine's artifact-resolve data. Otherwise the wrapper's inner
		 * engine object is passed through. The getter above builds a new wrapper on each call.
		 */
		public void setArtifact(SAMLArtifact newValue) throws ObnoRixException{ 
			try {
				engine.setArtifactResolve((newValue == null)? null :newValue.getInner());
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Contains the SAML Artifact being resolved.
		  */
		public String getArtifactResolveQuery() { return engine.getArtifact(); }
		/**
		 * This string property maps to the engine's artifact string. The SAMLArtifact property
		 * above maps to the engine's artifact-resolve data, so the names cross over.
		 */
		public void setArtifactResolveQuery(String newValue) throws ObnoRixException{ 
			try {
				engine.setArtifact(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Holds the assertion's attribute list.
		  */
		public SAMLAttributeList getAssertionAttributes() { return new SAMLAttributeList(engine.getAttributeList(),false); }
		/**
		 * List setters cast the wrapper's backing object to the engine type and pass null through
		 * to clear it. Unlike the scalar setters, they declare no ObnoRixException.
		 */
		public void setAssertionAttributes(SAMLAttributeList newValue) { engine.setAttributeListValue(newValue == null ? null : (SamlAttributeItem)newValue.backing()); }

		 /* * Holds the assertion's conditions.
		  */
		public SAMLAssertionConditionList getAssertionConditions() { return new SAMLAssertionConditionList(engine.getConditions(),false); }
		/**
		 * The assertion conditions use engine.setConditions. The authentication request conditions
		 * further down use engine.setAuthnConditions, a separate slot.
		 */
		public void setAssertionConditions(SAMLAssertionConditionList newValue) { engine.setConditions(newValue == null ? null : (SamlConditionDataFactory)newValue.getInner()); }

		 /* * Number of configured assertions.
		  */
		public int getAssertionCount() { return engine.getAssertionCount(); }

		 /* * Holds the assertion ID request.
		  */
		public SAMLAssertionIDRequest getAssertionIDRequest() { SamlAssertionIdRequestData request = engine.getAssertionIdRequest(); return (request == null)? null :new SAMLAssertionIDRequest(request); }

		 /* * The basic information of an assertion.
		  */
		public SAMLAssertionInfo getAssertionInfo() { SamlRequestData info = engine.getAssertionSpec(); return (info == null)? null :new SAMLAssertionInfo(info); }

		 /* * Assertion Issuer.
		  */
		public String getAssertionIssuer() { return engine.getAssertionIssuer(); }
		public void setAssertionIssuer(String newValue) throws ObnoRixException{ 
			try {
				engine.setAssertionIssuer(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Holds the list of statements for the assertion being built.
		  */
		public SAMLAssertionStatementList getAssertionStatements() { return new SAMLAssertionStatementList(engine.getStatements(),false); }
		public void setAssertionStatements(SAMLAssertionStatementList newValue) { engine.setStatements(newValue == null ? null : (SamlStatementItem)newValue.getInner()); }

		 /* * Specifies the assertion subject's confirmation methods.
		  */
		public SAMLSubjectConfirmationList getAssertionSubjectConfirmations() { return new SAMLSubjectConfirmationList(engine.getSubjectConfirmations(),false); }
		/**
		 * Assertion subject confirmations go to engine.setSubjectConfirmations. The request-level
		 * subject confirmations further down go to engine.setConfirmations, so the two lists do
		 * not share data.
		 */
		public void setAssertionSubjectConfirmations(SAMLSubjectConfirmationList newValue) { engine.setSubjectConfirmations(newValue == null ? null : (SamlSubjectConfirmationSettings)newValue.getList()); }

		 /* * The ID of the subject of all assertions in the response being constructed.
		  */
		public String getAssertionSubjectID() { return engine.getSubjectId(); }
		public void setAssertionSubjectID(String newValue) throws ObnoRixException{ 
			try {
				engine.setSubjectId(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Holds the attributes of the attribute query being constructed.
		  */
		public SAMLAttributeList getAttrQueryAttributes() { return new SAMLAttributeList(engine.getAttributeSet(),false); }
		/**
		 * The attribute query attributes are stored through engine.setAttributes, apart from the
		 * assertion attributes stored through setAttributeListValue.
		 */
		public void setAttrQueryAttributes(SAMLAttributeList newValue) { engine.setAttributes(newValue == null ? null : (SamlAttributeItem)newValue.backing()); }

		 /* * Holds authentication query data.
		  */
		public SAMLAuthnQuery getAuthnQuery() { SamlAuthnQueryData query = engine.getAuthnQuery(); return (query == null)? null :new SAMLAuthnQuery(query); }

		 /* * The authentication request being constructed.
		  */
		public SAMLAuthnRequest getAuthnRequest() { SamlAuthnRequest request = engine.getAuthnRequestBuilder(); return (request == null)? null :new SAMLAuthnRequest(request); }

		 /* * Holds authentication assertion conditions data.
		  */
		public SAMLAssertionConditionList getAuthnRequestConditions() { return new SAMLAssertionConditionList(engine.getAuthnConditions(),false); }
		public void setAuthnRequestConditions(SAMLAssertionConditionList newValue) { engine.setAuthnConditions(newValue == null ? null : (SamlConditionDataFactory)newValue.getInner()); }

		 /* * Holds the scoping IDP list of the authentication request.
		  */
		public SAMLIDPEntryList getAuthnRequestScopingIDPList() { return new SAMLIDPEntryList(engine.getIdpEntries(),false); }
		/**
		 * Replaces the scoping IDP list with the wrapper's backing entries. Null clears it.
		 */
		public void setAuthnRequestScopingIDPList(SAMLIDPEntryList newValue) { engine.setIdpEntries(newValue == null ? null : (SamlIdpEntryItem)newValue.backing()); }

		 /* * Holds compiled authz decision query.
		  */
		public SAMLAuthzDecisionQuery getAuthzDecisionQuery() { AuthzDecisionQuery query = engine.getAuthzQuery(); return (query == null)? null :new SAMLAuthzDecisionQuery(query); }

		 /* * SAML v2 binding type.
		  */
		public int getBinding() { return engine.getBindingType(); }
		/**
		 * Takes one of the csbt constants below (0 to 5). Whether a value is accepted is decided
		 * by the engine, which reports a rejection as XmlSecurityException.
		 */
		public void setBinding(int newValue) throws ObnoRixException{ 
			try {
				engine.setBindingType(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Consent identifier.
		  */
		public String getConsent() { return engine.getConsent(); }
		public void setConsent(String newValue) throws ObnoRixException{ 
			try {
				engine.setConsent(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Destination URI of the request or response.
		  */
		public String getDestination() { return engine.getDestination(); }
		public void setDestination(String newValue) throws ObnoRixException{ 
			try {
				engine.setDestination(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Certificate to encrypt a message with.
		  */
		public Certificate getEncryptionCertificate() { CertificateWrapper certificate = engine.getEncryptionCertificate(); return (certificate == null)? null :new Certificate(certificate); }
		/**
		 * A null certificate clears the encryption certificate. Otherwise the wrapper's engine
		 * certificate is stored.
		 */
		public void setEncryptionCertificate(Certificate newValue) throws ObnoRixException{ 
			try {
				engine.setEncryptionCertificate((newValue == null)? null :newValue.getImpl());
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Restricts crypto algorithms to those FIPS-approved.
		  */
		public boolean isFIPSMode() { return engine.isFIPSMode(); }
		/**
		 * The constructor starts this at false. Changing it later goes through the same engine
		 * setter.
		 */
		public void setFIPSMode(boolean newValue) throws ObnoRixException{ 
			try {
				engine.setFIPSMode(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * The ID of a request being constructed.
		  */
		public String getID() { return engine.getRequestId(); }
		/**
		 * The request ID is kept in the engine's requestId slot. Compare it with InResponseTo,
		 * which holds the ID of the request being answered.
		 */
		public void setID(String newValue) throws ObnoRixException{ 
			try {
				engine.setRequestId(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * A reference to the request ID being responded to.
		  */
		public String getInResponseTo() { return engine.getInResponseTo(); }
		public void setInResponseTo(String newValue) throws ObnoRixException{ 
			try {
				engine.setInResponseTo(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * The issue date of the request or response being created.
		  */
		public String getIssueInstant() { return engine.getIssueInstant(); }
		public void setIssueInstant(String newValue) throws ObnoRixException{ 
			try {
				engine.setIssueInstant(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Issuer of the request or response being created.
		  */
		public String getIssuer() { return engine.getIssuer(); }
		public void setIssuer(String newValue) throws ObnoRixException{ 
			try {
				engine.setIssuer(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Contains a logout request being constructed.
		  */
		public SAMLLogoutRequest getLogoutRequest() { SamlLogoutRequest request = engine.getLogoutRequest(); return (request == null)? null :new SAMLLogoutRequest(request); }

		 /* * Contains the manage name-ID request being constructed.
		  */
		public SAMLManageNameIDRequest getManageNameIDRequest() { SamlManageNameIdRequest request = engine.getManageNameIdRequestValue(); return (request == null)? null :new SAMLManageNameIDRequest(request); }

		 /* * Holds the name-ID mapping request under construction.
		  */
		public SAMLNameIDMappingRequest getNameIDMappingRequest() { SamlNameIdMappingRequest request = engine.getNameIdMappingRequest(); return (request == null)? null :new SAMLNameIDMappingRequest(request); }

		 /* * Identifies the kind of object returned by the component.
		  */
		public int getOutputType() { return engine.getOutputType(); }

		 /* * Contains parameters for POST binding.
		  */
		public SAMLPOSTBinding getPOSTBinding() { SamlSessionInfo binding = engine.getBindingParams(); return (binding == null)? null :new SAMLPOSTBinding(binding); }

		 /* * Profile of the request being created.
		  */
		public String getProfile() { return engine.getText(); }
		/**
		 * The profile is stored in the engine's text slot, which the constructor initializes to an
		 * empty string.
		 */
		public void setProfile(String newValue) throws ObnoRixException{ 
			try {
				engine.setText(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Contains parameters for redirect binding.
		  */
		public SAMLRedirectBinding getRedirectBinding() { SamlSessionData binding = engine.getRedirectOptions(); return (binding == null)? null :new SAMLRedirectBinding(binding); }

		 /* * Certificate used with the redirect binding.
		  */
		public Certificate getRedirectBindingCertificate() { CertificateWrapper certificate = engine.getDecryptionCertificate(); return (certificate == null)? null :new Certificate(certificate); }
		/**
		 * The redirect binding certificate is stored in the engine's decryption certificate slot,
		 * and the getter above reads it back from there.
		 */
		public void setRedirectBindingCertificate(Certificate newValue) throws ObnoRixException{ 
			try {
				engine.setDecryptionCertificate((newValue == null)? null :newValue.getImpl());
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Contains response being created.
		  */
		public SAMLResponse getResponse() { SamlStatusResponseData response = engine.getStatusResponse(); return (response == null)? null :new SAMLResponse(response); }

		 /* * Signature canonicalization method URI.
		  */
		public String getSigCanonicalizationMethod() { return engine.getCanonicalizationMethodUri(); }
		/**
		 * The getter reads getCanonicalizationMethodUri, while this setter writes through
		 * setCanonicalizationMethod. The digest and signature method pairs below follow the same
		 * split.
		 */
		public void setSigCanonicalizationMethod(String newValue) throws ObnoRixException{ 
			try {
				engine.setCanonicalizationMethod(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Signature digest method URI.
		  */
		public String getSigDigestMethod() { return engine.getDigestMethodUri(); }
		public void setSigDigestMethod(String newValue) throws ObnoRixException{ 
			try {
				engine.setDigestMethod(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Signature method URI.
		  */
		public String getSigMethod() { return engine.getSignatureMethodUri(); }
		public void setSigMethod(String newValue) throws ObnoRixException{ 
			try {
				engine.setSignatureMethod(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Specifies whether the request being built should be signed.
		  */
		public boolean isSign() { return engine.isSignRequest(); }
		/**
		 * Turns signing of the built request on or off. The certificate and method URIs used for
		 * signing are set through the neighbouring properties.
		 */
		public void setSign(boolean newValue) throws ObnoRixException{ 
			try {
				engine.setSignRequest(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Holds a signing certificate.
		  */
		public Certificate getSigningCertificate() { CertificateWrapper certificate = engine.getSigningCertificate(); return (certificate == null)? null :new Certificate(certificate); }
		public void setSigningCertificate(Certificate newValue) throws ObnoRixException{ 
			try {
				engine.setSigningCertificate((newValue == null)? null :newValue.getImpl());
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Holds the formed signing chain.
		  */
		public CertificateList getSigningChain() { return new CertificateList(engine.getCertificatesCopy(),false); }
		/**
		 * A null list clears the signing chain. The getter wraps engine.getCertificatesCopy, a
		 * separate engine call from the one this setter uses.
		 */
		public void setSigningChain(CertificateList newValue) { engine.setCertificates(newValue == null ? null : (CertificateWrapperList)newValue.getList()); }

		 /* * Holds the subject confirmations to be set for the request being built.
		  */
		public SAMLSubjectConfirmationList getSubjectConfirmations() { return new SAMLSubjectConfirmationList(engine.getConfirmations(),false); }
		public void setSubjectConfirmations(SAMLSubjectConfirmationList newValue) { engine.setConfirmations(newValue == null ? null : (SamlSubjectConfirmationSettings)newValue.getList()); }

		 /* * Subject ID of the request being built.
		  */
		public String getSubjectID() { return engine.getSubject(); }
		public void setSubjectID(String newValue) throws ObnoRixException{ 
			try {
				engine.setSubject(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		 /* * Specifies the version of the request being constructed.
		  */
		public String getVersion() { return engine.getVersion(); }
		public void setVersion(String newValue) throws ObnoRixException{ 
			try {
				engine.setVersion(newValue);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

			
				/**
				 * Binding type values for setBinding and getBinding. csbtNone (0) is the
				 * constructor default.
				 */
				public static final int csbtNone = 0;
				public static final int csbtSOAP = 1;
				public static final int csbtPAOS = 2;
				public static final int csbtRedirect = 3;
				public static final int csbtPOST = 4;
				public static final int csbtArtifact = 5;
				/**
				 * Output type values for createNew and getOutputType, running from cstyNone (0) to
				 * cstyResponse (11).
				 */
				public static final int cstyNone = 0;
			public static final int cstyAssertionIDRequest = 1;
			public static final int cstySubjectQuery = 2;
			public static final int cstyAuthnQuery = 3;
			public static final int cstyAttributeQuery = 4;
			public static final int cstyAuthzDecisionQuery = 5;
			public static final int cstyAuthnRequest = 6;
			public static final int cstyManageNameIDRequest = 7;
			public static final int cstyLogoutRequest = 8;
			public static final int cstyNameIDMappingRequest = 9;
			public static final int cstyArtifactResolve = 10;
			public static final int cstyResponse = 11;
				
		/**
		 * The runtime license is set by the constructor or by setRuntimeLicense. It is sent to
		 * NeoOuterLayerEndpoint and checked by checkLicense.
		 */
		private String runtimeLicense;
		/* *
		    * A runtime license string for Samlwriter.
		    */
		public String getRuntimeLicense() {
		    // A cached non-empty license is returned as is. Only a null or empty value triggers
		    // the machine-key lookup below.
		    if (runtimeLicense != null && runtimeLicense.length() > 0){
		        return runtimeLicense;
		        }
		    try {
		        // This single-element array is passed as an out-parameter to checkMachineKey. Its
		        // contents are not read here.
		        int[] keyState = new int[1];
		        // If checkMachineKey throws, the exception is caught and runtimeLicense keeps its
		        // previous null or empty value.
		        runtimeLicense = LicenseChecker.checkMachineKey(788, Samlwriter.class, keyState);
		    }
		    catch (Exception ex)
		    {
		        // do nothing
		    }
		    // Only a non-null result is pushed to the endpoint, so a failed lookup leaves the
		    // endpoint's key untouched.
		    if (runtimeLicense == null)
		    {
		    }
		    else NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		
		    // Callers never get null back: a missing license reads as an empty string.
		    return (runtimeLicense == null) ? "" : runtimeLicense;
		}
		/**
		 * Null and empty values are ignored. The string "-" clears the license. For "-", the first
		 * branch stores "-" and sends it, and then the second branch sets the field to null and
		 * sends an empty key.
		 */
		public void setRuntimeLicense(String newValue) {
		    if (newValue != null && newValue.length() > 0)
		    {
		        this.runtimeLicense = newValue;
		        NeoOuterLayerEndpoint.setRtk(newValue);
		    }
		    if ("-".equals(newValue))
		    {
		        this.runtimeLicense = null;
		        NeoOuterLayerEndpoint.setRtk("");
		
		    }
		}
		/**
		 * Stays false until an operation method has run checkLicense without it throwing. It is
		 * not transient, so it survives serialization.
		 */
		private boolean licenseChecked = false;
		/**
		 * Used only to build the evaluation dialog. checkLicense sets it to null whatever the
		 * outcome, so the dialog can appear at most once per instance.
		 */
		private Context context;
		/**
		 * Validates the stored runtime key. On failure it logs the message and rethrows when there
		 * is no context or when the message carries one of the two listed codes; otherwise it
		 * shows the evaluation dialog and lets the operation continue.
		 */
		private void checkLicense() {
		    try {
		        LicenseChecker.checkRuntimeKey(788, Samlwriter.class, this.runtimeLicense);
		    } catch (RuntimeException ex) {
		    	Log.e("ObnoRix 2022",ex.getMessage());
		    	// Once a failed check has run, context is already null through the finally block.
		    	// Because licenseChecked is then still false, the next operation retries and takes
		    	// this rethrow path.
		    	if(context==null)throw ex;
		        if(ex.getMessage().contains("code: N"))throw ex;
		        if(ex.getMessage().contains("code: O"))throw ex;
		        showDialog("ObnoRix 2022 (Samlwriter component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, "+
		               "please visit www.nsoftware.com.");
		        licenseChecked = true;
		    } finally {
		    	// Clearing the context here runs after showDialog returns. On a thread without a
		    	// Looper, that means after the user has pressed OK.
		    	context=null;
		    }
		}
		/**
		 * Shows the message in a non-cancelable dialog. On a thread with no Looper, it prepares
		 * one, posts the show onto it and blocks in Looper.loop until OK quits that looper. On a
		 * thread that already has a Looper, it shows the dialog and returns at once.
		 */
		private void showDialog(final String msg) {
			  boolean t = Looper.myLooper() == null; 
			   if(t) Looper.prepare(); 
			   AlertDialog.Builder builder=new AlertDialog.Builder(context);
			   // The Handler binds to the current thread's Looper, which exists by now because of
			   // the prepare call above.
			   final Handler handler = new Handler() ;
			   // The Looper is captured only when this method prepared it, so the OK handler quits
			   // only a looper created here and never an existing one such as the main looper.
			   final Looper myLooper=t?Looper.myLooper():null;
			   final boolean looperPrepared = t;
			   final Runnable showDialog= new Runnable() {
				   @Override
				   public void run() {
					   builder.show();
				   }
			   };
			   final DialogInterface.OnClickListener listener=new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(looperPrepared)
							myLooper.quit();
						context=null;
					}
				};
			   // The dialog cannot be cancelled, so the OK button is the only way out of the
			   // blocking loop below.
			   builder.setMessage(msg).setCancelable(false).setPositiveButton("OK",listener );
			   if(t) {
				   handler.post(showDialog);
	        	   // Blocks this thread until the OK listener calls quit. The log line after it
	        	   // runs only once the loop has ended.
	        	   Looper.loop();
	        	   Log.d("SSL", "Out of looper!");
			   } else {
				   builder.show();
			   }
		}
		/* *
		    * Adds an advice assertion to the list of advice assertions of a specified assertion.
		    */
		public int addAdviceAssertion(int assertion) throws ObnoRixException {
			try {
				int result;
				
				
			    

			    // Every operation method starts with this gate. If checkLicense throws a
			    // RuntimeException, the exception is not caught by the XmlSecurityException
			    // handler and propagates. licenseChecked then stays false, so the check runs again
			    // on the next call.
			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        // Re-sends the stored license to the endpoint after the check, so it holds the
			        // current value before the engine call.
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // Returns whatever int the engine reports for the added advice assertion.
			    result = engine.addAdviceAssertion(assertion);
			    return result;
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Initiates a new assertion creation process.
		    */
		public int addAssertion() throws ObnoRixException {
			try {
				int result;
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // Starts a new assertion in the engine and returns the engine's int result
			    // unchanged.
			    result = engine.addAssertion();
			    return result;
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Completely clears the current assertion/XML fragment, and all its subnodes and descendant objects.
		    */
		public void clearAssertion() throws ObnoRixException {
			try {
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // Clears the assertion by resetting the engine as a whole, not by removing a
			    // single item.
			    engine.reset();
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Compares two IDs.
		    */
		public boolean compareIDs(String value1, String value2) throws ObnoRixException {
			try {
				boolean result;
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // The comparison is done by engine.isEquivalent, so whether the two IDs count as
			    // equal is decided there.
			    result = engine.isEquivalent(value1, value2);
			    return result;
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Queries and modifies internal configuration format.
		    */
		public String config(String configurationString) throws ObnoRixException {
			try {
				String result;
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // The configuration string is handed to the engine's line parser, and the engine's
			    // reply is returned.
			    result = engine.parseLine(configurationString);
			    return result;
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * A user should invoke this method to set the component into the 'creation' mode and create a particular object.
		    */
		public void createNew(int outputType) throws ObnoRixException {
			try {
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // Expects one of the csty constants. It only sets the engine's output type, which
			    // getOutputType later reports.
			    engine.setOutputType(outputType);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * User to access custom functionality.
		    */
		public String doAction(String actionId, String parameters) throws ObnoRixException {
			try {
				String result;
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // The action ID and parameters go to engine.lookup, and its string result is
			    // returned.
			    result = engine.lookup(actionId, parameters);
			    return result;
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Get valuable ID object properties.
		    */
		public String getIDProp(String id, String request) throws ObnoRixException {
			try {
				String result;
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // Reads the requested property of the given ID through engine.getProperty.
			    result = engine.getProperty(id, request);
			    return result;
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Removes an advice assertion from the list of advice assertions of a specified assertion.
		    */
		public void removeAdvice(int assertion) throws ObnoRixException {
			try {
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // Clears the advice of the given assertion through engine.clearAdvice.
			    // removeAdviceAssertion below removes a single advice entry identified by two
			    // indices.
			    engine.clearAdvice(assertion);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Remove the subnode of an assertion.
		    */
		public void removeAdviceAssertion(int assertion, int advice) throws ObnoRixException {
			try {
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    engine.removeAdviceAssertion(assertion, advice);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Removes all assertions from the current SAML response message.
		    */
		public void removeAllAssertions() throws ObnoRixException {
			try {
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // Removes from the last index down, so each removal leaves the indices still to be
			    // removed unchanged. For example, a count of 3 removes 2, then 1, then 0, and a
			    // count of 0 removes nothing. The count is read only once, at the start of the
			    // loop.
			    for (int i = engine.getAssertionCount() - 1; i >= 0; i--)
			        engine.removeAssertion(i);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Removes an assertion from the current SAML response message.
		    */
		public void removeAssertion(int assertion) throws ObnoRixException {
			try {
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    engine.removeAssertion(assertion);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Saves the contents of the component into a string.
		    */
		public String save() throws ObnoRixException {
			try {
				String result;
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // save, saveBytes, saveFile and saveStream all output the same built content. They
			    // differ only in whether it comes back as a string or bytes, or goes to a file or
			    // a stream.
			    result = engine.toXmlString();
			    return result;
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Saves the contents of the component into a byte array.
		    */
		public byte[] saveBytes() throws ObnoRixException {
			try {
				byte[] result;
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    result = engine.toBytes();
			    return result;
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Saves the contents of the component into a file.
		    */
		public void saveFile(String fileName) throws ObnoRixException {
			try {
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    engine.writeToFile(fileName);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}
		/* *
		    * Saves the contents of the component into a stream.
		    */
		public void saveStream(OutputStream stream) throws ObnoRixException {
			try {
				
				
			    

			    if (!licenseChecked)
			    {
			        this.checkLicense();
			        licenseChecked = true;
			        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			    }
			   
			    // Writes into the caller's stream. This method does not close it.
			    engine.writeTo(stream);
			} catch (XmlSecurityException ex) {
				throw new ObnoRixException(ex);
			}
		}

		
		 /**
		  * The null check on engine allows dispose to be called from finalize as well as directly.
		  */
		 public void dispose() throws ObnoRixException {
			 try {
				 if (engine != null)
					 engine.doRelease();
			 } catch (XmlSecurityException ex) {
					throw new ObnoRixException(ex);
				}
		 }
		
		@Override
		protected void finalize() throws Throwable {
			   try {
				    dispose(); 
				} finally {
				   super.finalize();
				}
		 }
		
			@Override
			public void fireSupercoreIntercept(int opId, String id, Object obj) {
				if (eventListener != null) {
					SamlwriterSupercoreInterceptEvent e = new SamlwriterSupercoreInterceptEvent(this);
					e.opId = opId;
					e.id = id;
					e.obj = obj;
					try {
						eventListener.supercoreIntercept(e);
					} catch (Throwable ex) {
						XmlSecurityException xex = new XmlSecurityException(ex, -1,
								"An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
						SamlwriterErrorEvent errorEvent = new SamlwriterErrorEvent(this);
						errorEvent.errorCode = xex.getErrorCode();
						errorEvent.description = xex.getMessage();
						eventListener.error(errorEvent);
					 engine.setException(xex);
					}


				}
				
			}
			
			/**
			 * A failure inside the error handler itself is only stored in the engine and is not
			 * reported through the error callback again.
			 */
			public void fireError(int errorCode, String description) {
				if (eventListener != null) {
					SamlwriterErrorEvent e = new SamlwriterErrorEvent(this);
					e.errorCode = errorCode;
					e.description = description;
					try {
						eventListener.error(e);
					} catch (Throwable ex) {
						XmlSecurityException xex = new XmlSecurityException(ex, -1,
								"An unhandled error occurred in the Error event handler: " + ex.getMessage());
						engine.setException(xex);
					}

				}
			}
			
			/**
			 * Handles a notification in the same way as the intercept event. Handler failures are
			 * reported to the error callback and stored in the engine.
			 */
			public void fireNotification(String eventID, String eventParam) {
				if (eventListener != null) {
					SamlwriterNotificationEvent e = new SamlwriterNotificationEvent(this);
					e.eventID = eventID;
					e.eventParam = eventParam;
					try {
						eventListener.notification(e);
					} catch (Throwable ex) {
						XmlSecurityException xex = new XmlSecurityException(ex, -1,
								"An unhandled error occurred in the Notification event handler: " + ex.getMessage());
						SamlwriterErrorEvent errorEvent = new SamlwriterErrorEvent(this);
						errorEvent.errorCode = xex.getErrorCode();
						errorEvent.description = xex.getMessage();
						eventListener.error(errorEvent);
						engine.setException(xex);
					}


				}
			}
			/**
			 * There is only one listener slot, so adding a listener replaces any previous one. The
			 * method is synchronized on this instance, as removal is.
			 */
			public synchronized void addSamlwriterEventListener(SamlwriterEventListener eventListener) throws TooManyListenersException {
				this.eventListener = eventListener;
			}
			
			/**
			 * Sets the single listener slot to null.
			 */
			public synchronized void removeSamlwriterEventListener(SamlwriterEventListener eventListener){
				this.eventListener = null;
			}
	}
