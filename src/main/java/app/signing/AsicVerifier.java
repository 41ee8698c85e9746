/*
 * Validates the signatures of an ASiC container and can then extract its entries to extractPath,
 * as chosen by extractMode. execute takes one of two paths. If the document is already open in
 * edit mode, it revalidates and extracts. Otherwise openAndExecute opens the container, loads its
 * entries, refreshes and validates the signatures, extracts, and then finishes and releases even
 * on failure. After validation, the last item of signatureList becomes signatureItem.
 */
package app.signing;

import obnorix.ASiC.SBASiCContainer;
import obnorix.ASiC.TElASiCContainer;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TSBZipExtractionFinishedEvent;
import obnorix.ZIP.TSBZipExtractionStartEvent;

public class AsicVerifier extends BaseVerifier {
	protected int extractMode;
	protected boolean completed;
	protected ContainerNotifier notifier;
	protected boolean verifierMode;
	protected java.util.Date operationStart;
	protected String outputPath;
	/**
	 * Builds two name lists from the fileNames of all signatures, keeping each name once. allVals
	 * holds every name. lexStrs holds a name only if the signature where it first appears has
	 * validation mode 0. Example: signature A (mode 0) covers x and y, and B (mode 1) covers y and
	 * z. Then allVals is x, y, z and lexStrs is x, y, so mode 2 extracts x, y, z and mode 3
	 * extracts x, y. If B came first, lexStrs would hold only x. idle is restored in finally even
	 * when extraction fails.
	 */
	protected void extractEntries() {
		if (extractMode != 0) {
			TElStringList allVals = new TElStringList();
			TElStringList lexStrs = new TElStringList();
			idle = false;
			try {
				// collect the files referenced by the signatures
				int count = getAsicSignatureList().count();
				for (int i = 0; i < count; i++) {
					int fileCount = getAsicSignatureList().getItem(i).fileNames.getCount();
					for (int j = 0; j < fileCount; j++) {
						if (allVals.indexOf((Object) getAsicSignatureList().getItem(i).fileNames.get(j)) < 0) {
							allVals.add(getAsicSignatureList().getItem(i).fileNames.get(j));
							if (getAsicSignatureList().getItem(i).getValidationMode() == 0) {
								lexStrs.add(getAsicSignatureList().getItem(i).fileNames.get(j));
							}
						}
					}
				}
				// mode 1 extracts everything, mode 2 the signed files, mode 3 the files of signatures with validation mode 0
				int entryCount = container.getDirectory().getEntriesCount();
				for (int k = 0; k < entryCount; k++) {
					TElZipArchiveDirectoryEntry e = container.getDirectory().getEntry(k);
					// Directories and the ASiC mimetype entry are never extracted, whatever the
					// mode.
					if (!e.getIsDirectory() && !SBStrUtils.stringEquals(e.getFileName(), SBASiCContainer.ASiCMimeTypeEntry)) {
						if (extractMode == 1 || extractMode == 2 && allVals.indexOf(e.getFileName()) >= 0 || extractMode == 3 && lexStrs.indexOf(e.getFileName()) >= 0) {
							container.extract(e, extractPath);
						}
					}
				}
			}
			finally {
				idle = true;
				CoreUtils.ignore(allVals);
				CoreUtils.ignore(lexStrs);
			}
		}
	}
	/**
	 * Only the values 0 to 3 pass through; any other stored value reads as 0.
	 */
	public int getModeValue() {
		int res = 0;
		switch (extractMode) {
			case 0:	
				res = 0;
				break;
			case 1:	
				res = 1;
				break;
			case 2:	
				res = 2;
				break;
			case 3:	
				res = 3;
				break;
		}
		return res;
	}
	/**
	 * Only 0 to 3 are accepted; any other value reaches throwIntError and never assigns
	 * extractMode.
	 */
	public void setExtractionMode(int mode) {
		switch (mode) {
			case 0:	
				extractMode = 0;
				break;
			case 1:	
				extractMode = 1;
				break;
			case 2:	
				extractMode = 2;
				break;
			case 3:	
				extractMode = 3;
				break;
			default: 	
				CoreUtils.throwIntError(16777220, "Unsupported extraction mode");
				break;
		}
	}
	void openAndExecute() {
		try {
			outputData = CoreUtils.emptyBytes();
			completed = false;
			openContainerD();
			try {
				loadEntriesD();
				refreshSignaturesE();
				validateSignaturesF();
				if (signatureList.count() > 0) {
					{
						notifyLoadedE();
						signatureItem = ((ItemList) signatureList).getItem(signatureList.count() - 1);
					}
				}
				extractEntries();
			}
			finally {
				finishOperationB();
				release(false);
			}
		}
		catch (Exception e) {
			// Runs after the finally block has finished the operation and released the container.
			completed = false;
			StreamUtils.wrapAndThrow(e);
		}
	}
	@Override
	protected void onClose() {
		
	}
	/**
	 * Requires edit mode; validation runs only when signatures exist, but extraction always runs.
	 */
	void executeOpened() {
		if (!editMode) {
			CoreUtils.throwIntError(1048579, "The document is not opened");
		}
		completed = false;
		if (signatureList.count() > 0) {
			{
				validateSignaturesE();
				signatureItem = ((ItemList) signatureList).getItem(signatureList.count() - 1);
			}
		}
		extractEntries();
	}
	public void execute() {
		if (editMode) executeOpened();
		else openAndExecute();
	}
	@Override
	protected TElASiCContainer newContainer() {
		TElASiCContainer container = super.newContainer();
		container.setOnExtractionStart(new TSBZipExtractionStartEvent(this));
		container.setOnExtractionFinished(new TSBZipExtractionFinishedEvent(this));
		return container;
	}
	/**
	 * The mode is passed on as the task index; in edit mode the task removes signatures, otherwise
	 * it signs.
	 */
	public void applyMode(int mode) {
		SignatureTask t = new SignatureTask();
		t.document = this;
		t.index = mode;
		if (editMode) t.removeSignatures();
		else t.sign();
	}
	/**
	 * Repeats extraction with the current mode without reloading or revalidating.
	 */
	public final void reextract() {
		extractEntries();
	}
	/**
	 * extractMode starts at 0, so nothing is extracted until a mode is set.
	 */
	public AsicVerifier(Object owner, Object target) {
		super(owner, target);
		if (owner instanceof ContainerNotifier) notifier = (ContainerNotifier) owner;
		eventPrefix = "ASiCVerifier";
		verifierMode = true;
		this.extractMode = 0;
		this.outputPath = "";
		this.updateMode = true;
	}
}
