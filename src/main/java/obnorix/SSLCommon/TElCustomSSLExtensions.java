/*
 * Groups SSL/TLS extension settings as one object per known extension type, each created with the
 * container, plus two boolean flags and a list of untyped extensions whose size is set through
 * setOtherCount. Callers reach the typed objects through getters and change them in place. clear,
 * disableAll and assign go through the typed objects one after another and then the untyped list.
 * Destroy frees the list's items, then the list, then each typed object in turn.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EConvertError;
import obnorix.Base.SBUtils;

public class TElCustomSSLExtensions extends TObject
{
	/**
	 * Each typed object is created here and configured in place through its getter; only
	 * setRenegotiationInfo swaps an object for another one.
	 */
	TElServerNameSSLExtension FServerName= new  TElServerNameSSLExtension();
	TElMaxFragmentLengthSSLExtension FMaxFragmentLength= new  TElMaxFragmentLengthSSLExtension();
	TElTrustedCAsSSLExtension FTrustedCAs= new  TElTrustedCAsSSLExtension();
	TElTruncatedHMACSSLExtension FTruncatedHMAC= new  TElTruncatedHMACSSLExtension();
	TElClientCertURLsSSLExtension FClientCertURLs= new  TElClientCertURLsSSLExtension();
	TElCertificateStatusSSLExtension FCertificateStatus= new  TElCertificateStatusSSLExtension();
	TElUserNameSSLExtension FUserName= new  TElUserNameSSLExtension();
	TElECCurvesSSLExtension FECCurves= new  TElECCurvesSSLExtension();
	TElECPointsSSLExtension FECPoints= new  TElECPointsSSLExtension();
	/**
	 * These are plain flags rather than extension objects; clear and disableAll set both to false,
	 * and assign copies them from the source.
	 */
	boolean FStatelessTLS = false;
	/**
	 * Items are TElCustomSSLExtension instances owned by this container: setOtherCount creates and
	 * frees them, and getOtherExtension casts each item back on read.
	 */
	ArrayList FOtherExtensions= new  ArrayList();
	TElCertHashTypesSSLExtension FCertHashTypes= new  TElCertHashTypesSSLExtension();
	TElRenegotiationInfoSSLExtension FRenegotiationInfo= new  TElRenegotiationInfoSSLExtension();
	TElHeartbeatHelloSSLExtension FHeartbeat= new  TElHeartbeatHelloSSLExtension();
	TElSignatureAlgorithmsSSLExtension FSignatureAlgorithms= new  TElSignatureAlgorithmsSSLExtension();
	TElSRPSSLExtension FSRP= new  TElSRPSSLExtension();
	TElExtendedMasterSecretSSLExtension FExtendedMasterSecret= new  TElExtendedMasterSecretSSLExtension();
	TElSupportedVersionsSSLExtension FSupportedVersions= new  TElSupportedVersionsSSLExtension();
	TElCookieSSLExtension FCookie= new  TElCookieSSLExtension();
	boolean FEarlyData = false;
	TElAppLayerProtocolNegotiationSSLExtension FAppLayerProtocolNegotiation= new  TElAppLayerProtocolNegotiationSSLExtension();
	TElOIDFiltersSSLExtension FOIDFilters= new  TElOIDFiltersSSLExtension();
	TElUseSRTPSSLExtension FUseSRTP= new  TElUseSRTPSSLExtension();
	/**
	 * Index goes straight to the list, so it must lie in 0..getOtherCount()-1.
	 */
	public final TElCustomSSLExtension getOtherExtension(int Index)
	{
		return (TElCustomSSLExtension) FOtherExtensions.getItem(Index);
	}

	public final int getOtherCount()
	{
		return FOtherExtensions.getCount();
	}

	/**
	 * Resizes the list at its tail. Shrinking removes and frees the last item until the count
	 * equals Value, and growing appends new enabled objects. For example, with three items and
	 * Value 1, indexes 2 and then 1 are removed; with one item and Value 3, new items land at
	 * indexes 1 and 2. Equal counts leave the list untouched.
	 */
	public final void setOtherCount(int Value)
	{
		TElCustomSSLExtension CurrentExtension;
		if (FOtherExtensions.getCount() > Value)
		{
			while (FOtherExtensions.getCount() > Value)
			{
				// The item is read before removal so it can still be freed once the list no longer
				// refers to it.
				CurrentExtension = (TElCustomSSLExtension) FOtherExtensions.getItem(FOtherExtensions.getCount() - 1);
				FOtherExtensions.removeAt(FOtherExtensions.getCount() - 1);
				// Holder[0] is not read back because CurrentExtension is a local that the next
				// pass overwrites.
				Object[] Holder = {CurrentExtension};
				SBUtils.freeAndNil(Holder);
			}
		}
		else if (FOtherExtensions.getCount() < Value)
		{
			while (FOtherExtensions.getCount() < Value)
			{
				CurrentExtension = new TElCustomSSLExtension();
				// New entries start enabled, with the rest of their state at its defaults.
				CurrentExtension.setEnabled(true);
				FOtherExtensions.add_2(CurrentExtension);
			}
		}
	}

	/**
	 * setOtherCount(0) runs first so each list item is freed by the same path that shrinking uses,
	 * before the list itself goes. After that the list and then each typed object are freed, and
	 * finally the base Destroy runs.
	 */
	public void Destroy()
	{
		setOtherCount(0);
		// freeAndNil receives the reference in a one-element array so it can change the slot;
		// reading Holder[0] back stores that result in the field.
		Object[] Holder = {FOtherExtensions};
		SBUtils.freeAndNil(Holder);
		FOtherExtensions = (ArrayList) Holder[0];
		Holder = new Object[] {FServerName};
		SBUtils.freeAndNil(Holder);
		FServerName = (TElServerNameSSLExtension) Holder[0];
		Holder = new Object[] {FMaxFragmentLength};
		SBUtils.freeAndNil(Holder);
		FMaxFragmentLength = (TElMaxFragmentLengthSSLExtension) Holder[0];
		Holder = new Object[] {FTrustedCAs};
		SBUtils.freeAndNil(Holder);
		FTrustedCAs = (TElTrustedCAsSSLExtension) Holder[0];
		Holder = new Object[] {FTruncatedHMAC};
		SBUtils.freeAndNil(Holder);
		FTruncatedHMAC = (TElTruncatedHMACSSLExtension) Holder[0];
		Holder = new Object[] {FClientCertURLs};
		SBUtils.freeAndNil(Holder);
		FClientCertURLs = (TElClientCertURLsSSLExtension) Holder[0];
		Holder = new Object[] {FCertificateStatus};
		SBUtils.freeAndNil(Holder);
		FCertificateStatus = (TElCertificateStatusSSLExtension) Holder[0];
		Holder = new Object[] {FUserName};
		SBUtils.freeAndNil(Holder);
		FUserName = (TElUserNameSSLExtension) Holder[0];
		Holder = new Object[] {FCertHashTypes};
		SBUtils.freeAndNil(Holder);
		FCertHashTypes = (TElCertHashTypesSSLExtension) Holder[0];
		Holder = new Object[] {FRenegotiationInfo};
		SBUtils.freeAndNil(Holder);
		FRenegotiationInfo = (TElRenegotiationInfoSSLExtension) Holder[0];
		Holder = new Object[] {FHeartbeat};
		SBUtils.freeAndNil(Holder);
		FHeartbeat = (TElHeartbeatHelloSSLExtension) Holder[0];
		Holder = new Object[] {FSignatureAlgorithms};
		SBUtils.freeAndNil(Holder);
		FSignatureAlgorithms = (TElSignatureAlgorithmsSSLExtension) Holder[0];
		Holder = new Object[] {FSRP};
		SBUtils.freeAndNil(Holder);
		FSRP = (TElSRPSSLExtension) Holder[0];
		Holder = new Object[] {FExtendedMasterSecret};
		SBUtils.freeAndNil(Holder);
		FExtendedMasterSecret = (TElExtendedMasterSecretSSLExtension) Holder[0];
		Holder = new Object[] {FSupportedVersions};
		SBUtils.freeAndNil(Holder);
		FSupportedVersions = (TElSupportedVersionsSSLExtension) Holder[0];
		Holder = new Object[] {FCookie};
		SBUtils.freeAndNil(Holder);
		FCookie = (TElCookieSSLExtension) Holder[0];
		Holder = new Object[] {FAppLayerProtocolNegotiation};
		SBUtils.freeAndNil(Holder);
		FAppLayerProtocolNegotiation = (TElAppLayerProtocolNegotiationSSLExtension) Holder[0];
		Holder = new Object[] {FOIDFilters};
		SBUtils.freeAndNil(Holder);
		FOIDFilters = (TElOIDFiltersSSLExtension) Holder[0];
		Holder = new Object[] {FUseSRTP};
		SBUtils.freeAndNil(Holder);
		FUseSRTP = (TElUseSRTPSSLExtension) Holder[0];
		super.Destroy();
	}

	/**
	 * Resets each typed object listed here through its own clear, sets both flags to false and
	 * frees every untyped entry; the typed objects themselves are kept and stay usable.
	 */
	public void clear()
	{
		FServerName.clear();
		FMaxFragmentLength.clear();
		FTrustedCAs.clear();
		FTruncatedHMAC.clear();
		FClientCertURLs.clear();
		FCertificateStatus.clear();
		FUserName.clear();
		FCertHashTypes.clear();
		FStatelessTLS = false;
		FRenegotiationInfo.clear();
		FHeartbeat.clear();
		FSignatureAlgorithms.clear();
		FSRP.clear();
		FExtendedMasterSecret.clear();
		FEarlyData = false;
		FSupportedVersions.clear();
		FCookie.clear();
		FAppLayerProtocolNegotiation.clear();
		FOIDFilters.clear();
		FUseSRTP.clear();
		setOtherCount(0);
	}

	/**
	 * Unlike clear, this only calls setEnabled(false) on each object and sets both flags to false;
	 * the untyped list keeps its size and its entries.
	 */
	public void disableAll()
	{
		FServerName.setEnabled(false);
		FMaxFragmentLength.setEnabled(false);
		FTrustedCAs.setEnabled(false);
		FTruncatedHMAC.setEnabled(false);
		FClientCertURLs.setEnabled(false);
		FCertificateStatus.setEnabled(false);
		FUserName.setEnabled(false);
		FCertHashTypes.setEnabled(false);
		FStatelessTLS = false;
		FRenegotiationInfo.setEnabled(false);
		FHeartbeat.setEnabled(false);
		FSignatureAlgorithms.setEnabled(false);
		FSRP.setEnabled(false);
		FExtendedMasterSecret.setEnabled(false);
		FSupportedVersions.setEnabled(false);
		FCookie.setEnabled(false);
		FEarlyData = false;
		FAppLayerProtocolNegotiation.setEnabled(false);
		FOIDFilters.setEnabled(false);
		FUseSRTP.setEnabled(false);
		
		// getOtherCount is read again on each pass, but nothing in the loop changes the count.
		for (int Index = 0; Index < getOtherCount(); Index++)
		{
			getOtherExtension(Index).setEnabled(false);
		}
	}

	/**
	 * Copies Value into this container: each typed object runs its own assign from its
	 * counterpart, then both flags are copied, then the untyped list. An EConvertError from any
	 * element's assign propagates and leaves this container partly copied.
	 */
	public void assign(TElCustomSSLExtensions Value)
		throws EConvertError
	{
		// Clearing first empties the untyped list, so the setOtherCount below grows it from zero.
		// A source with two untyped entries therefore yields two new local entries, filled from
		// source indexes 0 and 1.
		clear();
		FServerName.assign(Value.FServerName);
		FMaxFragmentLength.assign(Value.FMaxFragmentLength);
		FTrustedCAs.assign(Value.FTrustedCAs);
		FTruncatedHMAC.assign(Value.FTruncatedHMAC);
		FClientCertURLs.assign(Value.FClientCertURLs);
		FCertificateStatus.assign(Value.FCertificateStatus);
		FUserName.assign(Value.FUserName);
		FCertHashTypes.assign(Value.FCertHashTypes);
		FRenegotiationInfo.assign(Value.FRenegotiationInfo);
		FHeartbeat.assign(Value.FHeartbeat);
		FSignatureAlgorithms.assign(Value.FSignatureAlgorithms);
		FSRP.assign(Value.FSRP);
		FExtendedMasterSecret.assign(Value.FExtendedMasterSecret);
		FSupportedVersions.assign(Value.FSupportedVersions);
		FCookie.assign(Value.FCookie);
		FAppLayerProtocolNegotiation.assign(Value.FAppLayerProtocolNegotiation);
		FOIDFilters.assign(Value.FOIDFilters);
		FUseSRTP.assign(Value.FUseSRTP);
		FStatelessTLS = Value.FStatelessTLS;
		FEarlyData = Value.FEarlyData;
		setOtherCount(Value.getOtherCount());
		for (int Index = 0; Index < getOtherCount(); Index++)
		{
			getOtherExtension(Index).assign(Value.getOtherExtension(Index));
		}
	}

	/**
	 * Like the other getters below, this returns the container's own object rather than a copy, so
	 * changes made through it apply here directly.
	 */
	public TElAppLayerProtocolNegotiationSSLExtension getAppLayerProtocolNegotiation()
	
	{
		return FAppLayerProtocolNegotiation;
	}
	public TElCertHashTypesSSLExtension getCertHashTypes()
	
	{
		return FCertHashTypes;
	}
	public TElCertificateStatusSSLExtension getCertificateStatus()
	
	{
		return FCertificateStatus;
	}
	public TElClientCertURLsSSLExtension getClientCertURLs()
	
	{
		return FClientCertURLs;
	}
	public TElCookieSSLExtension getCookie()
	
	{
		return FCookie;
	}
	public TElECCurvesSSLExtension getECCurves()
	
	{
		return FECCurves;
	}
	public TElECPointsSSLExtension getECPoints()
	
	{
		return FECPoints;
	}
	public boolean getEarlyData()
	
	{
		return FEarlyData;
	}
	public TElExtendedMasterSecretSSLExtension getExtendedMasterSecret()
	
	{
		return FExtendedMasterSecret;
	}
	public TElHeartbeatHelloSSLExtension getHeartbeat()
	
	{
		return FHeartbeat;
	}
	public TElMaxFragmentLengthSSLExtension getMaxFragmentLength()
	
	{
		return FMaxFragmentLength;
	}
	public TElOIDFiltersSSLExtension getOIDFilters()
	
	{
		return FOIDFilters;
	}
	public TElRenegotiationInfoSSLExtension getRenegotiationInfo()
	
	{
		return FRenegotiationInfo;
	}
	public TElSRPSSLExtension getSRP()
	
	{
		return FSRP;
	}
	public TElServerNameSSLExtension getServerName()
	
	{
		return FServerName;
	}
	public TElSignatureAlgorithmsSSLExtension getSignatureAlgorithms()
	
	{
		return FSignatureAlgorithms;
	}
	public boolean getStatelessTLS()
	
	{
		return FStatelessTLS;
	}
	public TElSupportedVersionsSSLExtension getSupportedVersions()
	
	{
		return FSupportedVersions;
	}
	public TElTruncatedHMACSSLExtension getTruncatedHMAC()
	
	{
		return FTruncatedHMAC;
	}
	public TElTrustedCAsSSLExtension getTrustedCAs()
	
	{
		return FTrustedCAs;
	}
	public TElUseSRTPSSLExtension getUseSRTP()
	
	{
		return FUseSRTP;
	}
	public TElUserNameSSLExtension getUserName()
	
	{
		return FUserName;
	}
	public void setEarlyData(boolean Value)
	
	{
		FEarlyData = Value;
	}
	/**
	 * Replaces the held object rather than copying into it, so later clear, disableAll, assign and
	 * Destroy act on the object passed in.
	 */
	public void setRenegotiationInfo(TElRenegotiationInfoSSLExtension Value)
	
	{
		FRenegotiationInfo = Value;
	}
	public void setStatelessTLS(boolean Value)
	
	{
		FStatelessTLS = Value;
	}

}
