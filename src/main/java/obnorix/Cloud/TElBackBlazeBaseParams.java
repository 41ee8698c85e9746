/*
 * Holds the file id and file name that identify a file in BackBlaze operations, set only through
 * the constructors.
 */
package obnorix.Cloud;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBStrUtils;

/*
 * This class represents a set of base parameters.
 */
class TElBackBlazeBaseParams extends TObject
{
  	protected String FFileId;
  	protected String FFileName;

  	static {
  	  	fpc_init_typed_consts_helper();
  	}
  	
  	public String getFileId() {
  	  	return FFileId;
  	}
  	
  	public String getFileName() {
  	  	return FFileName;
  	}

  	public TElBackBlazeBaseParams(String fileId, String fileName) {
  	  	FFileId = fileId;
  	  	FFileName = fileName;
  	}
  	
  	/**
  	 * With only an id, the name becomes the empty string rather than null.
  	 */
  	public TElBackBlazeBaseParams(String fileId) {
  	  	FFileId = fileId;
  	  	FFileName = SBStrUtils.EmptyString;
  	}

  	public TElBackBlazeBaseParams() {
  	}

  	public static void fpc_init_typed_consts_helper() {
  	}
}
