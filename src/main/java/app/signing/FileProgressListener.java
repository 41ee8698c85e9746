/*
 * Progress callback that passes the processed count, the total and the action as library wrapper
 * types.
 */
package app.signing;

import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;

public interface FileProgressListener {
  void fireProgress(Object sender, TSBLong processed, TSBLong total, TSBString action);
}
