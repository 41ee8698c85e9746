package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.XML.EElXMLAdESError;

/**
 * An owning list of CRLRef elements: clear and Destroy free the items it holds.
 */
public class TElXMLCRLRefs extends TObject {
	protected ArrayList FRefs = new ArrayList();

	/**
	 * Returns the new index, or -1 for null; the list takes ownership of the added item.
	 */
	public final int add(TElXMLCRLRef ref) {
		if (ref == null)
			return -1;
		return FRefs.add_2((Object) ref);
	}

	/**
	 * Adds a reference to crl, its digest taken with the given XML digest method. Returns the new
	 * index, or -1 for a null CRL.
	 */
	public final int addCRL(TElAbstractCRL crl, short digestMethod, short version) {
		TElXMLCRLRef ref;
		if (crl == null)
			return -1;
		ref = new TElXMLCRLRef(version);
		// If setCRL throws, the new reference is freed and the error is rethrown, leaving the list
		// unchanged.
		try {
			ref.setCRL(crl, digestMethod);
		} catch (Throwable e) {
			Object[] refHolder = {ref};
			SBUtils.freeAndNil(refHolder);
			throw e;
		}
		return FRefs.add_2((Object) ref);
	}

	public final void clear() {
		int i;
		// The list owns its references, so each one is freed before the slots are dropped.
		for (i = 0; i <= FRefs.getCount() - 1; i++) {
			((TElXMLCRLRef) FRefs.getItem(i)).Free();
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

	public final TElXMLCRLRef getCRLRef(int index) {
		// Valid indexes run from 0 to count-1; with three references, 0 to 2 are accepted and 3
		// raises the error.
		if ((index < 0) || (getCount() <= index))
			throw new EElXMLAdESError(724995, "Index out of bounds (%d).", index);
		return (TElXMLCRLRef) FRefs.getItem(index);
	}
}
