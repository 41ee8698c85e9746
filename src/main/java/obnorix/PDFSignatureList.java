package obnorix;

import licensing.WrapperList;

import app.signing.PdfSignatureSettings;
import app.signing.PageBoxList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Provides a convenient way to work with collections of the PDFSignature objects.
 */
public final class PDFSignatureList extends WrapperList implements Cloneable {

  /**
   * WrapperList calls this to turn stored native items into PDFSignature wrappers.
   */
  @Override
  protected Object wrap(Object obj) {
    return wrap((PdfSignatureSettings) obj);
  }

  /**
   * WrapperList calls this to turn a PDFSignature back into the native item it stores.
   */
  @Override
  protected Object unwrap(Object obj) {
    return unwrap((PDFSignature) obj);
  }

  PDFSignatureList(List list, boolean readOnly) {
    super(list, readOnly);
  }

  /**
    * Creates a new instance of PDFSignatureList.
    */
  public PDFSignatureList() {
    // A new list starts empty, writable and backed by a native collection.
    super(new PageBoxList(), false);
  }

  /**
    * Creates a non-native instance of the class, and dumps the data from the given parameter into it.
    */
  protected PDFSignature wrap(PdfSignatureSettings nativeSignature) {
    // The wrapper shares the native settings rather than copying them.
    return new PDFSignature(nativeSignature);
  }

  /**
    * Returns the native object associated with the given PDFSignature.
    */
  protected PdfSignatureSettings unwrap(PDFSignature wrapper) {
    return wrapper.getNativeSignature();
  }

  /**
    * Returns the PDFSignature object with a specified list index.
    */
  public PDFSignature item(int index) {
    return (PDFSignature) get(index);
  }

  /**
    * Appends all elements in a collection to an existing list (optional operation).
    */
  public boolean addAll(Collection items) {
    // Appends at the end by inserting at the current size.
    return addAll(size(), items);
  }

  /**
    * Inserts all elements in a collection into an existing array at an index position (optional operation).
    */
  public boolean addAll(int index, Collection items) {
    // A read-only list rejects additions before anything is inserted.
    if (readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator i = items.iterator();
    // The result is true only when the collection is non-empty.
    boolean result = i.hasNext();

    while (i.hasNext()) {
      int opIndex = index++;
      Object next = i.next();
      try {
        // Each signature is cloned, so the list does not share native settings with the caller's
        // items.
        PDFSignature clone = (PDFSignature) ((PDFSignature) next).clone();
        add(opIndex, clone);
      } catch (CloneNotSupportedException e) {
        add(opIndex, next);
      }
    }

    return result;
  }

  /**
    * The number of record in the list.
    */
  public int size() {
    return super.size();
  }

  /**
    * Creates a copy of the PDFSignatureList class instance.
    */
  public Object clone() throws CloneNotSupportedException {
    // Each native object is cloned into the new list, and the read-only flag is kept.
    Vector c = new Vector();
    for(int i = 0; i < size(); i++) {
      c.add(unwrap((PDFSignature) get(i)).clone());
    };

    return new PDFSignatureList(c, readOnly);
  }
}
