/*
 * Package-private callback passing a sender object and a path string.
 */
package app.signing;

interface ObjectStringListener {
  void fireEvent(Object sender, String path);
}
