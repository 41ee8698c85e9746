package obnorix.SAMLIDP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SAMLCommon.TElSAMLEndpoint;

public class TElSAMLIdentityProvider extends TElTransportControlBase {

	// Two URLs match when scheme, host and port are equal; path, query and fragment are ignored.
	protected final boolean compareURLs(String url1, String url2) {
		boolean result;

		// Logging runs only when a dumper is installed and its level is not the lowest ordinal, so
		// both inputs are written before parsing.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
				"TElSAMLIdentityProvider", "CompareURLs", "URL1: "+url1);

			dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
				"TElSAMLIdentityProvider", "CompareURLs", "URL2: "+url2);
		}

		String[] refinedScheme11 = {""}, refinedUser11 = {""}, refinedPassword11 = {""}, refinedHost11 = {""};
		String[] refinedPath11 = {""}, refinedQuery11 = {""}, refinedFragment11 = {""};
		short[] port11 = {(short)(0)};
		SBStrUtils.parseURL(url1, true, refinedScheme11, refinedUser11, refinedPassword11, refinedHost11,port11, refinedPath11, refinedQuery11, refinedFragment11);
		String scheme11 = refinedScheme11[0], user11 = refinedUser11[0], password11 = refinedPassword11[0], host11 = refinedHost11[0];
		// The port arrives as a signed short; masking with 0xffff restores the unsigned range, so
		// 8443 stays 8443 and 65535 does not become -1 before the comparison.
		int port12 = port11[0] & 0xffff;
		String path11 = refinedPath11[0], query11 = refinedQuery11[0], fragment11 = refinedFragment11[0];

		String[] refinedScheme21 = {""}, refinedUser21 = {""}, refinedPassword21 = {""}, refinedHost21 = {""};
		String[] refinedPath21 = {""}, refinedQuery21 = {""}, refinedFragment21 = {""};
		short[] port21 = {(short)(0)};
		SBStrUtils.parseURL(url2, true, refinedScheme21, refinedUser21, refinedPassword21, refinedHost21, port21, refinedPath21, refinedQuery21, refinedFragment21);
		String scheme21 = refinedScheme21[0], user21 = refinedUser21[0], password21 = refinedPassword21[0], host21 = refinedHost21[0];
		int port22 = port21[0] & 0xffff;
		String path21 = refinedPath21[0], query21 = refinedQuery21[0], fragment21 = refinedFragment21[0];

		result = false;

		if (SBStrUtils.stringEquals(scheme11, scheme21)&&
				SBStrUtils.stringEquals(host11, host21)&&
				(port22==port12))
		{
			result = true;
		}

		// Every parsed part of both URLs is released whether or not they matched; each part goes
		// through a one-element array because releaseString writes its result back into that slot.
		String[] released = {scheme11};
		SBUtils.releaseString(released);
		scheme11 = released[0];
		released = new String[] {user11};
		SBUtils.releaseString(released);
		user11 = released[0];
		released = new String[] {password11};
		SBUtils.releaseString(released);
		password11 = released[0];
		released = new String[] {host11};
		SBUtils.releaseString(released);
		host11 = released[0];
		released = new String[] {path11};
		SBUtils.releaseString(released);
		path11 = released[0];
		released = new String[] {query11};
		SBUtils.releaseString(released);
		query11 = released[0];
		released = new String[] {fragment11};
		SBUtils.releaseString(released);
		fragment11 = released[0];

		released = new String[] {scheme21};
		SBUtils.releaseString(released);
		scheme21 = released[0];
		released = new String[] {user21};
		SBUtils.releaseString(released);
		user21 = released[0];
		released = new String[] {password21};
		SBUtils.releaseString(released);
		password21 = released[0];
		released = new String[] {host21};
		SBUtils.releaseString(released);
		host21 = released[0];
		released = new String[] {path21};
		SBUtils.releaseString(released);
		path21 = released[0];
		released = new String[] {query21};
		SBUtils.releaseString(released);
		query21 = released[0];
		released = new String[] {fragment21};
		SBUtils.releaseString(released);
		fragment21 = released[0];

		// The result is logged after the parts are released, and it does not depend on them.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider",
				"TElSAMLIdentityProvider", "CompareURLs", "Result: "+SBUtils.sbBoolToStr(result));
		}

		return result;
	}

	// Returns the first endpoint in the list with the given binding, or null if none matches.
	public static final TElSAMLEndpoint findEPByBinding(SAMLIdentityProviderVars nestedVars, ArrayList localEPs, short binding) {
		TElSAMLEndpoint result;

		int i = 0;
		int i2;
		// i3 is the last index; an empty list gives -1, the loop is skipped and null is returned.
		int i3 = localEPs.getCount() - 1;

		if (i3>=0) {
			// The loop runs from 0 up to i3 inclusive, and the first match in list order wins.
			do {
				i2 = i;
				if (((TElSAMLEndpoint) localEPs.getItem(i2)).getBinding() == binding) {
					return ((TElSAMLEndpoint) localEPs.getItem(i2));
				}
				i++;
			} while (!(i3 == i2));
		}

		result = null;

		return result;
	}
}
