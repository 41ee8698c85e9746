package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElOCSPResponse;
import obnorix.XML.EElXMLAdESError;

/**
 * An owning list of OCSPRef elements: clear and Destroy free the items it holds.
 */
public class TElXMLOCSPRefs extends TObject {
	protected ArrayList FRefs = new ArrayList();

	/**
	 * Returns the new index, or -1 for null; the list takes ownership of the added item.
	 */
	public final int add(TElXMLOCSPRef ref) {
		if (ref == null)
			return -1;
		return FRefs.add_2((Object) ref);
	}

	/**
	 * Adds a reference to response, its digest taken with the given XML digest method (over the
	 * DER encoding when derEncode is set). Returns the new index, or -1 for a null response.
	 */
	public final int addOCSP(TElOCSPResponse response, boolean derEncode, short digestMethod, short version) {
		TElXMLOCSPRef ref;
		if (response == null)
			return -1;
		ref = new TElXMLOCSPRef(version);
		// On failure the new reference is freed and the error rethrown, so the list stays
		// unchanged.
		try {
			ref.setOCSPResponse(response, derEncode, digestMethod);
		} catch (Throwable e) {
			Object[] refHolder = {ref};
			SBUtils.freeAndNil(refHolder);
			throw e;
		}
		return FRefs.add_2((Object) ref);
	}

	public final void clear() {
		int i;
		// Every item is non-null, since add and addOCSP never store null.
		for (i = 0; i <= FRefs.getCount() - 1; i++) {
			((TElXMLOCSPRef) FRefs.getItem(i)).Free();
			FRefs.setItem(i, null);
		}
		FRefs.clear();
	}

	@Override
	public void Destroy() {
		clear();
		Object[] refsHolder = {FRefs};
		SBUtils.freeAndNil(refsHolder);
		FRefs = (ArrayList) refsHolder[0];
		super.Destroy();
	}

	public final int getCount() {
		return FRefs.getCount();
	}

	public final TElXMLOCSPRef getOCSPRef(int index) {
		// Valid indexes run from 0 to getCount() - 1.
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElXMLOCSPRef) FRefs.getItem(index);
	}
}
