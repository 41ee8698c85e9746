/*
 * Callback passing a sender and a library string list.
 */
package app.signing;

import obnorix.Base.TElStringList;

public interface StringListListener {
  void fireListEvent(Object sender, TElStringList list);
}
