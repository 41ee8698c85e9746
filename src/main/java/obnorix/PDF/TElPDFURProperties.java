/*
 * Collects six string lists of rights, a message string and a boolean P flag. Each list is created
 * only when its getter or setter first runs, so getters never return null. Setters fill the
 * object's own list from the argument instead of storing the argument. Destroy frees whichever
 * lists exist and releases the message.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElPDFURProperties extends TObject {
	/**
	 * Null until the matching getter or setter first runs; the same holds for the five lists
	 * below.
	 */
	protected TElStringList FAnnotationRights = null;
	protected TElStringList FDocumentRights = null;
	protected TElStringList FEmbeddedFileRights = null;
	protected TElStringList FFormExRights = null;
	protected TElStringList FFormRights = null;
	protected TElStringList FSignatureRights = null;
	protected String FMessage = SBStrUtils.EmptyString;

	public final TElStringList getAnnotationRights() {
		if (FAnnotationRights == null) {
			FAnnotationRights = new TElStringList();
		}
		return FAnnotationRights;
	}

	public final TElStringList getDocumentRights() {
		if (FDocumentRights == null) {
			FDocumentRights = new TElStringList();
		}
		return FDocumentRights;
	}

	public final TElStringList getEmbeddedFileRights() {
		if (FEmbeddedFileRights == null) {
			FEmbeddedFileRights = new TElStringList();
		}
		return FEmbeddedFileRights;
	}

	public final TElStringList getFormExRights() {
		if (FFormExRights == null) {
			FFormExRights = new TElStringList();
		}
		return FFormExRights;
	}

	public final TElStringList getFormRights() {
		if (FFormRights == null) {
			FFormRights = new TElStringList();
		}
		return FFormRights;
	}

	public final TElStringList getSignatureRights() {
		if (FSignatureRights == null) {
			FSignatureRights = new TElStringList();
		}
		return FSignatureRights;
	}

	/**
	 * Value is passed to the list's assign and never stored, so the list returned by
	 * getAnnotationRights stays the same object across calls; the other five setters work the same
	 * way.
	 */
	public final void setAnnotationRights(TElStringList Value) {
		if (FAnnotationRights == null) {
			FAnnotationRights = new TElStringList();
		}
		FAnnotationRights.assign(Value);
	}

	public final void setDocumentRights(TElStringList Value) {
		if (FDocumentRights == null) {
			FDocumentRights = new TElStringList();
		}
		FDocumentRights.assign(Value);
	}

	public final void setEmbeddedFileRights(TElStringList Value) {
		if (FEmbeddedFileRights == null) {
			FEmbeddedFileRights = new TElStringList();
		}
		FEmbeddedFileRights.assign(Value);
	}

	public final void setFormExRights(TElStringList Value) {
		if (FFormExRights == null) {
			FFormExRights = new TElStringList();
		}
		FFormExRights.assign(Value);
	}

	public final void setFormRights(TElStringList Value) {
		if (FFormRights == null) {
			FFormRights = new TElStringList();
		}
		FFormRights.assign(Value);
	}

	public final void setSignatureRights(TElStringList Value) {
		if (FSignatureRights == null) {
			FSignatureRights = new TElStringList();
		}
		FSignatureRights.assign(Value);
	}

	/**
	 * Only stored and returned; no other member here reads it.
	 */
	protected boolean FP = false;

	public String getMessage() {
		return FMessage;
	}

	public boolean getP() {
		return FP;
	}

	public void setMessage(String Value) {
		FMessage = Value;
	}

	public void setP(boolean Value) {
		FP = Value;
	}

	@Override
	public void Destroy() {
		// Each field passes through a one-element array to freeAndNil and is written back, so it
		// takes whatever value freeAndNil leaves; lists that were never created go in as null.
		TElStringList[] DUMMY_ARG = new TElStringList[1];
		DUMMY_ARG[0] = FDocumentRights;
		SBUtils.freeAndNil(DUMMY_ARG);
		FDocumentRights = DUMMY_ARG[0];
		DUMMY_ARG[0] = FFormRights;
		SBUtils.freeAndNil(DUMMY_ARG);
		FFormRights = DUMMY_ARG[0];
		DUMMY_ARG[0] = FFormExRights;
		SBUtils.freeAndNil(DUMMY_ARG);
		FFormExRights = DUMMY_ARG[0];
		DUMMY_ARG[0] = FAnnotationRights;
		SBUtils.freeAndNil(DUMMY_ARG);
		FAnnotationRights = DUMMY_ARG[0];
		DUMMY_ARG[0] = FSignatureRights;
		SBUtils.freeAndNil(DUMMY_ARG);
		FSignatureRights = DUMMY_ARG[0];
		DUMMY_ARG[0] = FEmbeddedFileRights;
		SBUtils.freeAndNil(DUMMY_ARG);
		FEmbeddedFileRights = DUMMY_ARG[0];
		// The message goes through a one-element string array to releaseString in the same way.
		String[] StrDummy = new String[1];
		system.fpc_initialize_array_unicodestring(StrDummy, 0);
		StrDummy[0] = FMessage;
		SBUtils.releaseString(StrDummy);
		FMessage = StrDummy[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
