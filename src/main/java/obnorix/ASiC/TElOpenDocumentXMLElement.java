/*
 * Base for manifest XML elements that adds a modified flag, which clear resets to false.
 */
package obnorix.ASiC;

import obnorix.XML.TElXMLCustomElement;

public abstract class TElOpenDocumentXMLElement extends TElXMLCustomElement {
	
  /**
   * Set true by subclass setters; subclasses may override getIsModified to include their children.
   */
  protected boolean FModified;
  
  @Override
  public void clear()
  {
    super.clear();
    FModified = false;
  }
  
  static public void fpc_init_typed_consts_helper() {
  }
  
  static {
	fpc_init_typed_consts_helper();
  }

	public boolean getIsModified() {
		return FModified;
	}

	public void setIsModified(boolean isModified) {
		FModified = isModified;
	}

}
