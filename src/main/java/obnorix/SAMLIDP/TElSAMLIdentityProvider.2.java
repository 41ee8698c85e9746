package obnorix.SAMLIDP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.SAMLCommon.EElSAMLError;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;

/**
 * Identity-provider component. It forwards open, close and data-available calls to an embedded
 * HTTPS server and exposes that server's transport traffic through its own events, with this
 * object as the sender.
 */
public class TElSAMLIdentityProvider extends TElTransportControlBase  
{
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected TElHTTPSServer FHTTPSServer;
	protected String FSSO;
	protected String FSLS;
	protected String FARS;
	protected String FAQS;
	protected String FIDPSSOPage;
	protected String FURL;
	protected String FSessionCookieName;
	protected String FAuthFormTemplate;
	protected TElX509Certificate FSigningCertificate;
	protected TElX509Certificate FEncryptionCertificate;
	protected TElX509Certificate FMetaSigningCertificate;
	protected TElX509Certificate FConfirmationCertificate;
	protected String FArtifact;
	protected String FMetadataURL;
	protected ArrayList FSPList;
	protected ArrayList FIdPSSOLinks;
	protected TElStringList FSupportedAuthnContextClasses;
	protected String FDefaultPassiveAuthnContextClassRef;
	protected String FSubjectConfirmationMethod;
	protected String FDefaultNameIDPolicyFormat;
	protected boolean FOwnLists;
	
	// Transport
	protected int FInOffset;
	protected byte[] FInBuffer;
	protected int FlocalErrorCode;
	
	// finalization
	@Override
	public void Destroy()
	{
		{
			Object[] tempObject = new Object[] {FHTTPSServer};
			SBUtils.freeAndNil(tempObject);
			FHTTPSServer = (TElHTTPSServer)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FData};
			SBUtils.freeAndNil(tempObject);
			FData = (TElMemoryStream)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FResponse};
			SBUtils.freeAndNil(tempObject);
			FResponse = (TElMemoryStream)tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FURL};
			SBUtils.releaseString(tempObject);
			FURL = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FSSO};
			SBUtils.releaseString(tempObject);
			FSSO = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FSLS};
			SBUtils.releaseString(tempObject);
			FSLS = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FARS};
			SBUtils.releaseString(tempObject);
			FARS = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FAQS};
			SBUtils.releaseString(tempObject);
			FAQS = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FIDPSSOPage};
			SBUtils.releaseString(tempObject);
			FIDPSSOPage = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FMetadataURL};
			SBUtils.releaseString(tempObject);
			FMetadataURL = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FSessionCookieName};
			SBUtils.releaseString(tempObject);
			FSessionCookieName = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FAuthFormTemplate};
			SBUtils.releaseString(tempObject);
			FAuthFormTemplate = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FArtifact};
			SBUtils.releaseString(tempObject);
			FArtifact = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FDefaultPassiveAuthnContextClassRef};
			SBUtils.releaseString(tempObject);
			FDefaultPassiveAuthnContextClassRef = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FSubjectConfirmationMethod};
			SBUtils.releaseString(tempObject);
			FSubjectConfirmationMethod = tempObject[0];
		}
		{
			java.lang.String[] tempObject = new java.lang.String[] {FDefaultNameIDPolicyFormat};
			SBUtils.releaseString(tempObject);
			FDefaultNameIDPolicyFormat = tempObject[0];
		}
		// Only when FOwnLists is true are the list items freed along with the lists. Otherwise
		// only the list containers are freed, and the item objects are left to their other
		// holders.
		if (FOwnLists)
		{
			SBXMLSAMLCore.freeList(FSPList);
			SBXMLSAMLCore.freeList(FIdPSSOLinks);
		}
		{
			Object[] tempObject = new Object[] {FSPList};
			SBUtils.freeAndNil(tempObject);
			FSPList = (ArrayList)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FIdPSSOLinks};
			SBUtils.freeAndNil(tempObject);
			FIdPSSOLinks = (ArrayList)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FSupportedAuthnContextClasses};
			SBUtils.freeAndNil(tempObject);
			FSupportedAuthnContextClasses = (TElStringList)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FSigningCertificate};
			SBUtils.freeAndNil(tempObject);
			FSigningCertificate = (TElX509Certificate)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FEncryptionCertificate};
			SBUtils.freeAndNil(tempObject);
			FEncryptionCertificate = (TElX509Certificate)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FMetaSigningCertificate};
			SBUtils.freeAndNil(tempObject);
			FMetaSigningCertificate = (TElX509Certificate)tempObject[0];
		}
		{
			Object[] tempObject = new Object[] {FConfirmationCertificate};
			SBUtils.freeAndNil(tempObject);
			FConfirmationCertificate = (TElX509Certificate)tempObject[0];
		}
		
		// The inherited destructor runs last, after every field owned here has been released.
		super.Destroy();
	}

	protected final String getServerURL()
	{
		String result = "";
		String logBuffer = "";
		// In the non-MS-compatible mode the server URL is FURL with FMetadataURL appended. In
		// MS-compatible mode it is FURL alone.
		if (!isMSCompatible())
		{
			{
				java.lang.String[] tempObject = new java.lang.String[] {result};
				system.fpc_unicodestr_concat(tempObject, FURL, FMetadataURL);
				result = tempObject[0];
			}
		}
		else
		{
			result = FURL;
		}
	
		// Dumper output is written only when a dumper exists and its level is nonzero.
		if ((SBDumper.Dumper != null)
			&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			java.lang.String[] tempObject7 = new java.lang.String[] {logBuffer};
			system.fpc_unicodestr_concat(tempObject7, "Result: ", result);
			logBuffer = tempObject7[0];
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "GetServerURL", logBuffer);
		}
		return result;
	}

	protected final TElSAMLServiceProviderInfo getServiceProvider(int Index)
	{
		TElSAMLServiceProviderInfo result = null;
		// An out-of-range index returns null instead of raising an error.
		if ((Index < 0) || (FSPList.getCount() <= Index))
		{
			result = null;
			return result;
		}
	
		result = (TElSAMLServiceProviderInfo)FSPList.getItem(Index);
		return result;
	}

	public final int getServiceProviderCount()
	{
		return FSPList.getCount();
	}

	/**
	 * Like getServiceProvider, this returns null for any index outside the list.
	 */
	protected final TElSAMLIdPSSOLink getIdPSSOLink(int Index)
	{
		TElSAMLIdPSSOLink result = null;
		if ((Index < 0) || (FIdPSSOLinks.getCount() <= Index))
		{
			result = null;
			return result;
		}
	
		result = (TElSAMLIdPSSOLink)FIdPSSOLinks.getItem(Index);
		return result;
	}

	public final int getIdPSSOLinkCount()
	{
		return FIdPSSOLinks.getCount();
	}

	/**
	 * SP is stored as given, not cloned. The return value is the index from the list's add.
	 */
	public final int addServiceProvider(TElSAMLServiceProviderInfo SP)
	{
		int result = 0;
		result = FSPList.add_2(SP);
		return result;
	}

	/**
	 * An out-of-range index is ignored without an error. Removing an entry shifts every later
	 * index down by one. The link SPIndex values checked by addIdPSSOLink are not adjusted.
	 */
	public final void removeServiceProvider(int Index)
	{
		if ((Index >= 0) && (FSPList.getCount() > Index))
		{
			FSPList.removeAt(Index);
		}
	}

	public final int addIdPSSOLink(TElSAMLIdPSSOLink Link)
	{
		int result = 0;
		// The link's SPIndex has to name an existing service provider, so at least one must be
		// registered before any link can be added.
		if ((FSPList.getCount() == 0) || (Link.getSPIndex() < 0) || (FSPList.getCount() <= Link.getSPIndex()))
		{
			// the link must refer to a known service provider
			throw new EElSAMLIDPError("Failed to find SP in known list");
		}
	
		// The link is stored by reference. Its SPIndex is checked only at this point.
		result = FIdPSSOLinks.add_2(Link);
		return result;
	}

	/**
	 * An out-of-range index is ignored.
	 */
	public final void removeIdPSSOLink(int Index)
	{
		if ((Index >= 0) && (FIdPSSOLinks.getCount() > Index))
		{
			FIdPSSOLinks.removeAt(Index);
		}
	}

	/**
	 * The old certificate is freed first. A non-null value is then deep-cloned, so the caller
	 * keeps ownership of its own object. Null simply clears the field.
	 */
	public final void setSigningCertificate(TElX509Certificate value)
	{
		if (FSigningCertificate != null)
		{
			Object[] tempObject = new Object[] {FSigningCertificate};
			SBUtils.freeAndNil(tempObject);
			FSigningCertificate = (TElX509Certificate)tempObject[0];
		}
	
		if (value == null)
		{
			FSigningCertificate = null;
		}
		else
		{
			FSigningCertificate = new TElX509Certificate();
			value.clone(FSigningCertificate, true);
		}
	}

	/**
	 * This follows the same ownership rule as setSigningCertificate: the old certificate is freed,
	 * and the value is cloned rather than stored.
	 */
	public final void setEncryptionCertificate(TElX509Certificate value)
	{
		if (FEncryptionCertificate != null)
		{
			Object[] tempObject1 = new Object[] {FEncryptionCertificate};
			SBUtils.freeAndNil(tempObject1);
			FEncryptionCertificate = (TElX509Certificate)tempObject1[0];
		}
	
		if (value == null)
		{
			FEncryptionCertificate = null;
		}
		else
		{
			FEncryptionCertificate = new TElX509Certificate();
			value.clone(FEncryptionCertificate, true);
		}
	}

	/**
	 * The old certificate is freed and the value is cloned, the same as the other certificate
	 * setters.
	 */
	public final void setMetaSigningCertificate(TElX509Certificate value)
	{
		if (FMetaSigningCertificate != null)
		{
			Object[] tempObject2 = new Object[] {FMetaSigningCertificate};
			SBUtils.freeAndNil(tempObject2);
			FMetaSigningCertificate = (TElX509Certificate)tempObject2[0];
		}
	
		if (value == null)
		{
			FMetaSigningCertificate = null;
		}
		else
		{
			FMetaSigningCertificate = new TElX509Certificate();
			value.clone(FMetaSigningCertificate, true);
		}
	}

	/**
	 * The old certificate is freed and the value is cloned, the same as the other certificate
	 * setters.
	 */
	public final void setConfirmationCertificate(TElX509Certificate value)
	{
		if (FConfirmationCertificate != null)
		{
			Object[] tempObject3 = new Object[] {FConfirmationCertificate};
			SBUtils.freeAndNil(tempObject3);
			FConfirmationCertificate = (TElX509Certificate)tempObject3[0];
		}
	
		if (value == null)
		{
			FConfirmationCertificate = null;
		}
		else
		{
			FConfirmationCertificate = new TElX509Certificate();
			value.clone(FConfirmationCertificate, true);
		}
	}

	/**
	 * Only the InternetProtocol and TLSClient class refs are accepted. Any other value, including
	 * an empty one, raises EElSAMLError and leaves the current value as it was.
	 */
	public final void setDefaultPassiveAuthnContextClassRef(String ref)
	{
		if (!(SBStrUtils.stringEquals(ref, "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol"))
			&& !(SBStrUtils.stringEquals(ref, "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient")))
		{
			throw new EElSAMLError("This AuthnContextClassRef value is not for passive authentication");
		}
	
		FDefaultPassiveAuthnContextClassRef = ref;
	}

	/**
	 * This uses the same two passive class refs that setDefaultPassiveAuthnContextClassRef
	 * accepts.
	 */
	protected final boolean isAuthnContextClassRefPassive(String ref)
	{
		boolean result = false;
		result = (SBStrUtils.stringEquals(ref, "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol"))
			|| (SBStrUtils.stringEquals(ref, "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"));
		return result;
	}

	@Override
	public void open()
	{
		// The hook runs before the server opens, so a handler can configure FHTTPSServer first.
		if (FOnBeforeHTTPSServerUse.method.code != null)
		{
			FOnBeforeHTTPSServerUse.invoke(this, FHTTPSServer);
		}
	
		// FHTTPSServer is used without a null check, so it has to be assigned before open,
		// dataAvailable or close is called.
		FHTTPSServer.open();
	}

	@Override
	public void dataAvailable()
	{
		FHTTPSServer.dataAvailable();
	}

	@Override
	public void close(boolean Forced)
	{
		FHTTPSServer.close(Forced);
	}

	/**
	 * The Sender argument is dropped, and handlers receive this component as the sender.
	 */
	protected void doSSLError(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote)
	{
		if (FOnSSLError.method.code != null)
		{
			FOnSSLError.invoke(this, ErrorCode, Fatal, Remote);
		}
	}

	protected final void doOpenConnection(TObject Sender)
	{
		if (FOnOpenConnection.method.code != null)
		{
			FOnOpenConnection.invoke(this);
		}
	}

	protected final void doCloseConnection(TObject Sender, TSBCloseReason Reason)
	{
		if (FOnCloseConnection.method.code != null)
		{
			FOnCloseConnection.invoke(this, Reason);
		}
	}

	/**
	 * The trace dump covers MaxLength bytes of Buffer, not the number of bytes actually received.
	 */
	protected final void doReceive(TObject Sender, byte[] Buffer, int MaxLength, TSBInteger Received)
	{
		if ((SBDumper.Dumper != null)
			&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoReceive", Buffer, 0, MaxLength);
		}
	
		// Received is set to 0 before the handler runs, so the caller sees zero bytes whenever no
		// OnReceive handler is assigned.
		TSBInteger.assign(0).fpcDeepCopy(Received);
		if (FOnReceive.method.code != null)
		{
			FOnReceive.invoke(this, Buffer, MaxLength, Received);
		}
	}

	protected final void doSend(TObject Sender, byte[] Buffer)
	{
		if ((SBDumper.Dumper != null)
			&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoSend", "Buffer:");
			// A null buffer is dumped as zero bytes.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoSend", Buffer, 0, (Buffer != null) ? Buffer.length : 0);
		}
	
		if (FOnSend.method.code != null)
		{
			FOnSend.invoke(this, Buffer);
		}
	}

	protected void doLocalSSLError(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote)
	{
		// The error code is saved before the handler is invoked, so it is already set when the
		// handler runs.
		FlocalErrorCode = ErrorCode;
		if (FOnSSLError.method.code != null)
		{
			FOnSSLError.invoke(this, ErrorCode, Fatal, Remote);
		}
	}

	/**
	 * This serves incoming data from FInBuffer, starting at FInOffset, instead of reading from the
	 * network.
	 */
	protected final void doLocalReceive(TObject Sender, byte[] Buffer, int MaxLength, TSBInteger Received)
	{
		if ((SBDumper.Dumper != null)
			&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalReceive", Buffer, 0, MaxLength);
		}
	
		// Takes as many bytes as remain in FInBuffer after FInOffset, capped at MaxLength. For
		// example, a 100-byte buffer at offset 60 with MaxLength 16 yields 16 bytes and moves the
		// offset to 76. A null buffer gives 0 minus the offset.
		Received.value = ((FInBuffer != null) ? FInBuffer.length : 0) - FInOffset;
		if (Received.value > MaxLength)
		{
			Received.value = MaxLength;
		}
	
		// The bytes are copied to the start of Buffer.
		SBBufferUtils.sbMove(FInBuffer, FInOffset, Buffer, 0, Received.value);
		// The offset has to advance by the amount actually copied, so the next call continues
		// where this one stopped. It never moves past the buffer end because Received was capped
		// first.
		FInOffset = FInOffset + Received.value;
	}

}
