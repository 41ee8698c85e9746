/*
 * Holds a MIME message header as two ordered lists: plain header fields and mail address lists
 * built from address-type fields. parse reads fields from raw text until the empty line that ends
 * the header, takes the charset from the first Content-Type field, then postProcessFields moves
 * parsable address fields into address lists and converts or combines parameters on the rest.
 * assemble writes every non-empty address list first and then every field into a stream, letting
 * an optional handler skip or abort at each stage, and appends the output to the caller's string.
 * The header owns every field and list it holds: the delete methods, clear and Destroy free them,
 * while clone_2 and assign build deep copies through each item's clone_2.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

/*
  Message header.
*/
public class TElMessageHeader extends TSBBaseObject
{
  /**
   * Offset where this header starts in its source stream; -1 (set by the constructor) means
   * unknown. It is only stored, read back and copied by clone_2.
   */
  protected int fStreamPosBegin;
  
  /**
   * Length of the body that follows the header; -1 means unknown. Like the start offset, it is
   * only stored, read back and copied by clone_2.
   */
  protected int fBodyLen;
  
  /**
   * Owned TElMessageHeaderField items in header order; address fields that parsed into lists have
   * been removed from here.
   */
  protected ArrayList fHeaderFields;
  
  /**
   * Owned TElMailAddressList items; assemble writes these before any entry of fHeaderFields.
   */
  protected ArrayList fAddressList;
  
  /**
   * Copied onto each field as it is created, so changing it later does not affect existing fields;
   * it is also passed straight to each address list's assemble.
   */
  protected boolean fAllowLongHeaderLines;
  
  /**
   * When true, postProcessFields turns address-list fields into TElMailAddressList entries instead
   * of leaving them as plain fields.
   */
  protected boolean fParseAddresses;
  
  /**
   * When true, structured fields that are neither address lists nor unstructured go through
   * combineParameters; otherwise every field kept as a plain field gets convertNonAsciiValues.
   */
  protected boolean FCombineParameters;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Starts empty: both positions unset (-1), long lines off, address parsing and parameter
   * combining on.
   */
  public TElMessageHeader()
  {
    super();
    fStreamPosBegin = -(1);
    fBodyLen = -(1);
    fHeaderFields = new ArrayList();
    fAddressList = new ArrayList();
    fAllowLongHeaderLines = false;
    fParseAddresses = true;
    this.FCombineParameters = true;
  }
  
  /**
   * With CreateNew false a new field is always appended, even if one of that name exists. With
   * CreateNew true the first field matching fName is cleared and reused in place, keeping its
   * position; only when none matches does it fall back to appending. Example: header has Subject
   * at index 2; addField("Subject", "x", true) rewrites index 2 and the count stays the same.
   */
  public final TElMessageHeaderField addField(String fName, String value, boolean CreateNew) {
    TElMessageHeaderField field;
    if (!CreateNew) {
      field = new TElMessageHeaderField(fName, value);
      field.fAllowLongHeaderLines = this.fAllowLongHeaderLines;
      this.fHeaderFields.add_2(field);
    } else {
      field = this.getField(fName, 0);
      if (field != null) {
        field.clear();
        field.fName = fName;
        field.setValue(value);
      } else {
        field = this.addField(fName, value, false);
      }
    }
    return field;
  }
  
  /**
   * A null list is ignored; otherwise the header takes ownership, so clear, Destroy or
   * deleteMailAddressList will free it.
   */
  public final void addMailAddressList(TElMailAddressList list) {
    if (list != null) {
      this.fAddressList.add_2(list);
    }
  }
  
  /**
   * Appends the assembled header to header[0] and returns a status code. Each handler call
   * overwrites result, while a list's or field's own assemble code is kept only while result is
   * still 0, so without a handler the first non-zero code wins. A handler setting babort makes the
   * method return at once with nothing appended, though the finally block still frees the stream.
   */
  public final int assemble(AnsistringClass[] header, String headerCharset, TElHeaderEncoding headerEncoding, TElMessagePartHandler handler) {
    int result;
    TSBBoolean bskip;
    TSBBoolean babort;
    bskip = new TSBBoolean();
    babort = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(babort);
    TAnsiStringMIMEStream stream;
    stream = new TAnsiStringMIMEStream();
    try {
      AnsistringClass s = null;
      int count;
      int i;
      
      TSBBoolean.assign(false).fpcDeepCopy(bskip);
      result = 0;
      if (handler != null) {
        // The Before stage can set bskip to drop every address list in one step; the After stage
        // runs either way.
        result = handler.onAssemble(stream, headerCharset, headerEncoding, "", "", TElOnAssembleState.astAddressFieldBefore, -(1), "", bskip, babort);
        if (TSBBoolean.assign(babort)) {
          return result;
        }
      }
      if (TSBBoolean.not(bskip)) {

        /* assemble address fields */
        i = -(1);
        count = this.fAddressList.getCount() - 1;
        if (count >= 0) {
          do {
            i++;
            // bskip is cleared before each item so a skip from the previous item does not carry
            // over.
            TSBBoolean.assign(false).fpcDeepCopy(bskip);
            if (handler != null) {
              result = handler.onAssemble(stream, headerCharset, headerEncoding, "", "", TElOnAssembleState.astAddressFieldItem, i, "", bskip, babort);
              if (TSBBoolean.assign(babort)) {
                return result;
              }
            }
            if (TSBBoolean.not(bskip)) {
              TElMailAddressList list = (TElMailAddressList) this.fAddressList.getItem(i);
              TElMailAddressList ta;
              ta = list;
              // Lists with no addresses and no groups produce no output at all, not even an empty
              // field line.
              if ((ta.getCount() != 0) || (ta.getGroupsCount() != 0)) {

                /* assemble address list */
                AnsistringClass[] assembled = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(assembled,0);
                assembled[0] = SBUtils.emptyAnsiString();
                {
                  int assembleResult = list.assemble(list.getFieldName(), assembled, headerCharset, headerEncoding, this.fAllowLongHeaderLines);
                  s = assembled[0];
                  if (result == 0) {
                    result = assembleResult;
                  }
                }

                /* add this line to the stream */
                SBMIMEStream.writeStringToStream(s, stream, 1L, -(1L));
                {
                  AnsistringClass[] released = new AnsistringClass[1];
                  system.fpc_initialize_array_ansistring(released,0);
                  released[0] = s;
                  SBUtils.releaseString(released);
                  s = released[0];
                }
              }
            }
            // i runs from 0 to count inclusive; with an empty list count is -1 and the loop body
            // never runs.
            if (i >= count) break;
          } while( true);
        }
      }
      if (handler != null) {
        TSBBoolean.assign(false).fpcDeepCopy(bskip);
        result = handler.onAssemble(stream, headerCharset, headerEncoding, "", "", TElOnAssembleState.astAddressFieldAfter, -(1), "", bskip, babort);
        if (TSBBoolean.assign(babort)) {
          return result;
        }
      }
      // Cleared again here because the address stages may have left bskip set, which would
      // otherwise skip all normal fields.
      TSBBoolean.assign(false).fpcDeepCopy(bskip);
      if (handler != null) {
        result = handler.onAssemble(stream, headerCharset, headerEncoding, "", "", TElOnAssembleState.astHeaderFieldsBefore, -(1), "", bskip, babort);
        if (TSBBoolean.assign(babort)) {
          return result;
        }
      }
      if (TSBBoolean.not(bskip)) {

        /* assemble normal fields */
        i = -(1);
        count = this.fHeaderFields.getCount() - 1;
        if (count >= 0) {
          do {
            i++;
            TSBBoolean.assign(false).fpcDeepCopy(bskip);
            if (handler != null) {
              result = handler.onAssemble(stream, headerCharset, headerEncoding, "", "", TElOnAssembleState.astHeaderFieldItem, i, "", bskip, babort);
              if (TSBBoolean.assign(babort)) {
                return result;
              }
            }
            if (TSBBoolean.not(bskip)) {
              TElMessageHeaderField field1 = (TElMessageHeaderField) this.fHeaderFields.getItem(i);
              if (field1 != null) {
                AnsistringClass[] assembled = new AnsistringClass[1];
                system.fpc_initialize_array_ansistring(assembled,0);
                assembled[0] = s;
                {
                  int assembleResult = field1.assemble(assembled, headerCharset, headerEncoding);
                  s = assembled[0];
                  if (result == 0) {
                    result = assembleResult;
                  }
                }
                SBMIMEStream.writeStringToStream(s, stream, 1L, -(1L));
                {
                  AnsistringClass[] released = new AnsistringClass[1];
                  system.fpc_initialize_array_ansistring(released,0);
                  released[0] = s;
                  SBUtils.releaseString(released);
                  s = released[0];
                }
              }
            }
            if (i >= count) break;
          } while( true);
        }
      }
      if (handler != null) {
        TSBBoolean.assign(false).fpcDeepCopy(bskip);
        result = handler.onAssemble(stream, headerCharset, headerEncoding, "", "", TElOnAssembleState.astHeaderFieldsAfter, -(1), "", bskip, babort);
        if (TSBBoolean.assign(babort)) {
          return result;
        }
      }
      // Nothing is appended when every stage wrote nothing; otherwise the old string is
      // concatenated with the stream data and then released.
      if (stream.getSize() != 0L) {
        AnsistringClass previous = header[0];
        header[0] = SBStrUtils.sbConcatAnsiStrings(previous, stream.getAnsiData());
        AnsistringClass[] released = new AnsistringClass[1];
        system.fpc_initialize_array_ansistring(released,0);
        released[0] = previous;
        SBUtils.releaseString(released);
      }
    } finally {
      {
        Object refs[] = new Object[1];
        refs[0] = stream; SBUtils.freeAndNil(refs);
        stream = (TAnsiStringMIMEStream) refs[0];
      }
    }
    return result;
  }
  
  /**
   * Discards current contents, then copies the three option flags and deep-copies every field and
   * address list from source. Stream position and body length are not copied.
   */
  public final void assign(TElMessageHeader source) {
    int i;
    int count;
    this.clear();
    this.fAllowLongHeaderLines = source.fAllowLongHeaderLines;
    this.fParseAddresses = source.fParseAddresses;
    this.FCombineParameters = source.FCombineParameters;
    count = source.fHeaderFields.getCount()-(1);
    i = -(1);
    if (count>=0) {
      do {
        i = i+(1);
        this.fHeaderFields.add_2(((TElMessageHeaderField) source.fHeaderFields.getItem(i)).clone_2());
        if(i==count) break;
      } while(true);
    }

    /* now adding addr list */
    i = -(1);
    count = source.fAddressList.getCount()-(1);
    if (count >= 0) {
      do {
        i++;
        this.fAddressList.add_2(((TElMailAddressList) source.fAddressList.getItem(i)).clone_2());
        if (i >= count) break;
      } while( true);
    }
  }
  
  /**
   * Each slot is set to null before its item is freed so the list never holds a freed object
   * during the loop. The null checks let the method run after Destroy has cleared the list
   * references.
   */
  public final void clear() {
    TElMessageHeaderField field;
    TElMailAddressList list;
    int count;
    int i;
    if (fHeaderFields != null) {
      i = -(1);
      count = fHeaderFields.getCount()-(1);
      if (count>=0) {
        do {
          i++;
          field = (TElMessageHeaderField) fHeaderFields.getItem(i);
          fHeaderFields.setItem(i, null);
          {
            Object refs[] = new Object[1];
            refs[0] = field; SBUtils.freeAndNil(refs);
            field = (TElMessageHeaderField) refs[0];
          }
          if((count==i)) break;
        } while(true);
      }
      fHeaderFields.clear();
    }
    if (fAddressList != null) {
      i = -(1);
      count = fAddressList.getCount()-(1);
      if (count>=0) {
        do {
          i++;
          list = (TElMailAddressList) fAddressList.getItem(i);
          fAddressList.setItem(i, null);
          {
            Object refs[] = new Object[1];
            refs[0] = list; SBUtils.freeAndNil(refs);
            list = (TElMailAddressList) refs[0];
          }
          if((count==i)) break;
        } while(true);
      }
      fAddressList.clear();
    }
  }
  
  /**
   * Returns a deep copy including stream position and body length. If any item's clone_2 yields
   * null, the partial copy is freed and the freed slot is returned instead; an exception frees the
   * partial copy and is rethrown.
   */
  public final TElMessageHeader clone_2() {
    Object result[] = new Object[1];
    result[0] = new TElMessageHeader();
    try {
      ((TElMessageHeader) result[0]).fAllowLongHeaderLines = this.fAllowLongHeaderLines;
      ((TElMessageHeader) result[0]).fStreamPosBegin = this.fStreamPosBegin;
      ((TElMessageHeader) result[0]).fBodyLen = this.fBodyLen;
      ((TElMessageHeader) result[0]).fParseAddresses = this.fParseAddresses;
      int i;
      i = -(1);
      int tmp = fHeaderFields.getCount() - 1;
      if (tmp >= 0) {
        do {
          i = i+(1);
          TElMessageHeaderField newField = ((TElMessageHeaderField) fHeaderFields.getItem(i)).clone_2();
          if (newField == null) {
            SBUtils.freeAndNil(result);
            return (TElMessageHeader) result[0];
          }
          ((TElMessageHeader) result[0]).fHeaderFields.add_2(newField);
          if (i >= tmp) break;
        } while( true);
      }
      i = -(1);
      tmp = this.fAddressList.getCount()-(1);
      if (tmp>=0) {
        do {
          i++;
          TElMailAddressList newAddrList = ((TElMailAddressList) this.fAddressList.getItem(i)).clone_2();
          if (newAddrList == null) {
            SBUtils.freeAndNil(result);
            return (TElMessageHeader) result[0];
          }
          ((TElMessageHeader) result[0]).fAddressList.add_2(newAddrList);
          if((tmp==i)) break;
        } while(true);
      }
    } catch (java.lang.Throwable e) {
      Object refs[] = new Object[1];
      refs[0] = result[0]; SBUtils.freeAndNil(refs);
      result[0] = (TElMessageHeader) refs[0];
      throw e;
    }
    return (TElMessageHeader) result[0];
  }
  
  /**
   * Removes and frees only the occurrence-th field (zero-based) whose name matches via
   * wideSameText; an empty or null name does nothing. Example: fields Received, Subject, Received
   * with deleteField("Received", 1) skips index 0, decrements occurrence to 0, and removes index
   * 2.
   */
  public final void deleteField(String name, int occurrence) {
    TElMessageHeaderField field;
    if ((name == null ? 0 : name.length()) != 0) {
      int i;
      i = 0;
      while (fHeaderFields.getCount() > i) {
        field = (TElMessageHeaderField) fHeaderFields.getItem(i);
        if (SBMIME.wideSameText(field.getName(), name)) {
          if (occurrence == 0) {
            fHeaderFields.removeAt(i);
            {
              Object refs[] = new Object[1];
              refs[0] = field; SBUtils.freeAndNil(refs);
              field = (TElMessageHeaderField) refs[0];
            }
            break;
          } else {
            occurrence--;
          }
        }
        i++;
      }
    }
  }
  
  /**
   * Removes the field at index and frees it; the index is passed straight to the list without a
   * range test here.
   */
  public final void deleteField(int index) {
    TElMessageHeaderField field;
    field = (TElMessageHeaderField) fHeaderFields.getItem(index);
    fHeaderFields.removeAt(index);
    {
      Object refs[] = new Object[1];
      refs[0] = field; SBUtils.freeAndNil(refs);
      field = (TElMessageHeaderField) refs[0];
    }
  }
  
  /**
   * Removes the address list at index and frees it, like deleteField(int).
   */
  public final void deleteMailAddressList(int index) {
    TElMailAddressList list;
    list = (TElMailAddressList) fAddressList.getItem(index);
    fAddressList.removeAt(index);
    {
      Object refs[] = new Object[1];
      refs[0] = list; SBUtils.freeAndNil(refs);
      list = (TElMailAddressList) refs[0];
    }
  }
  
  /**
   * Same occurrence counting as deleteField(String, int), applied to address-list field names; no
   * empty-name test is made here.
   */
  public final void deleteMailAddressList(String name, int occurrence) {
    TElMailAddressList list;
    int i;
    i = 0;
    while (this.fAddressList.getCount() > i) {
      list = (TElMailAddressList) this.fAddressList.getItem(i);
      if (SBMIME.wideSameText(list.getFieldName(), name)) {
        if (occurrence == 0) {
          this.fAddressList.removeAt(i);
          {
            Object refs[] = new Object[1];
            refs[0] = list; SBUtils.freeAndNil(refs);
            list = (TElMailAddressList) refs[0];
          }
          break;
        } else {
          occurrence--;
        }
      }
      i++;
    }
  }
  
  /**
   * Items are freed through clear first, then the two containers themselves, before the base class
   * teardown.
   */
  @Override
  public void Destroy() {
    this.clear();
    {
      Object refs[] = new Object[1];
      refs[0] = fHeaderFields; SBUtils.freeAndNil(refs);
      fHeaderFields = (ArrayList) refs[0];
    }
    {
      Object refs1[] = new Object[1];
      refs1[0] = fAddressList; SBUtils.freeAndNil(refs1);
      fAddressList = (ArrayList) refs1[0];
    }
    super.Destroy();
  }
  
  /**
   * Occurrence is zero-based among fields whose names match; null slots are skipped without
   * counting. Returns null when there are fewer matches than Occurrence+1.
   */
  public final TElMessageHeaderField getField(String Name, int Occurrence) {
    int i;
    i = fHeaderFields.getCount()-(1);
    if (i>=0) {
      int index;
      index = -(1);
      do {
        index++;
        TElMessageHeaderField field = (TElMessageHeaderField) fHeaderFields.getItem(index);
        if (field != null) {
          if (SBMIME.wideSameText(field.getName(), Name)) {
            if (Occurrence == 0) {
              return field;
            } else {
              Occurrence--;
            }
          }
        }
        if (!((index < i))) break;
      } while( true);
    }
    return null;
  }
  
  /**
   * Returns null for an index at or past the end instead of relying on the list to reject it.
   */
  public final TElMessageHeaderField getField(int index) {
    if (fHeaderFields.getCount() <= index) {
      return null;
    }
    return (TElMessageHeaderField) fHeaderFields.getItem(index);
  }
  
  public final int getFieldsCount() {
    return fHeaderFields.getCount();
  }
  
  public final TElMailAddressList getMailAddressList(int index) {
    if ((index < 0) || (fAddressList.getCount() <= index)) {
      return null;
    }
    return (TElMailAddressList) fAddressList.getItem(index);
  }
  
  /**
   * Searches existing address lists first; matches found there reduce occurrence, so the remainder
   * selects among plain fields. Example: one "To" list and occurrence 1 ends the loop with
   * occurrence 0, so the first "To" field is used. That field's body is parsed into a new list,
   * the field is removed and freed, and the list is stored and returned.
   */
  public final TElMailAddressList getMailAddressList(String name, int occurrence) {
    TElMailAddressList A;
    TElMessageHeaderField field;
    int i;
    i = fAddressList.getCount()-(1);
    if (i>=0) {
      int index;
      index = -(1);
      do {
        index++;
        TElMailAddressList list = (TElMailAddressList) fAddressList.getItem(index);
        if (SBMIME.wideSameText(list.getFieldName(), name)) {
          if (occurrence == 0) {
            return list;
          } else {
            occurrence--;
          }
        }
        if (!((index < i))) break;
      } while( true);
    }
    field = this.getField(name, occurrence);
    if (field == null) {
      return null;
    }
    A = new TElMailAddressList();
    try {
      // The field is removed only after parsing succeeds, so on failure it stays in fHeaderFields
      // unchanged.
      A.parse(field.getBody());
      this.fHeaderFields.remove(field);
      {
        Object refs[] = new Object[1];
        refs[0] = field; SBUtils.freeAndNil(refs);
        field = (TElMessageHeaderField) refs[0];
      }
      A.setFieldName(name);
      fAddressList.add_2(A);
    } catch (java.lang.Exception e) {
      // The handler decides whether to rethrow; if not, the new list is freed and the method
      // returns the freed slot.
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
      {
        throw e;
      }
      {
        Object refs1[] = new Object[1];
        refs1[0] = A; SBUtils.freeAndNil(refs1);
        A = (TElMailAddressList) refs1[0];
      }
    }
    return A;
  }
  
  public final int getMailAddressListCount() {
    return this.fAddressList.getCount();
  }
  
  /**
   * Linear scan of the plain fields only; names already moved into address lists are not found
   * here.
   */
  public final boolean fieldExists(String FieldName) {
    int i;
    i = -(1);
    int tmp = fHeaderFields.getCount()-(1);
    if (tmp>=0) {
      do {
        i++;
        if ((SBMIME.wideSameText(((TElMessageHeaderField)this.fHeaderFields.getItem(i)).getName(), FieldName))) return true;
        if (i >= tmp) break;
      } while( true);
    }
    return false;
  }
  
  /**
   * Clears the header, then parses fields from msg starting at 1-based position 1, each
   * TElMessageHeaderField.parse advancing i[0]. headerCharset is read for the starting charset and
   * written back only if a Content-Type charset was found. Returns the largest field code seen,
   * with codes above 1 kept once set.
   */
  public final int parse(AnsistringClass msg, String[] headerCharset, boolean strictnessBug) {
    int result;
    int[] i;
    TElMessageHeaderField field;
    boolean charsetParsed;
    int parseResult;
    String defaultCharset;
    this.clear();

    /* if charset was mentioned as an explicit parameter of Content-Type, use it */
    defaultCharset = headerCharset[0];
    charsetParsed = false;
    i = new int[1];
    i[0] = 1;
    result = 0;
    /* read fields until the end of data or the empty line that ends the header */
    while (((msg == null ? 0 : msg.length()) > i[0]) && (((!(((((int) msg.charAt((i[0] - 1))) & 0xff) == 13)) || !(((((int) msg.charAt(i[0])) & 0xff) == 10))))) ) {

      /* construct field */
      field = new TElMessageHeaderField();
      try {

        /* parse field */
        field.fAllowLongHeaderLines = this.getAllowLongLines();
        // Fields after Content-Type are parsed with its charset, since defaultCharset is updated
        // once that field is seen.
        parseResult = field.parse(msg, i, defaultCharset, strictnessBug);
        // Lines that yield no field name are freed and skipped rather than stored; the loop
        // resumes from where field.parse left i[0].
        if (SBStrUtils.stringIsEmpty(field.getName())) {
          Object refs[] = new Object[1];
          refs[0] = field; SBUtils.freeAndNil(refs);
          field = (TElMessageHeaderField) refs[0];
          continue;
        }
      } catch (java.lang.Throwable e) {
        Object refs1[] = new Object[1];
        refs1[0] = field; SBUtils.freeAndNil(refs1);
        field = (TElMessageHeaderField) refs1[0];
        throw e;
      }
      fHeaderFields.add_2(field);

      /* exploring the content type header */
      if (!charsetParsed && SBMIME.wideSameText(field.getName(), SBMIME.cwsContentType)) {

        /* extracting the value of charset parameter */
        int paramIndex = field.getParamIndexByName(SBMIME.cwsCharset);
        if (paramIndex >= 0) {
          defaultCharset = field.getParamValue(paramIndex);
        }
        charsetParsed = true;
      }

      /* checking the parse flags */
      if ((parseResult == 1) && (result == 0)) {
        result = 1;
      } else if ((parseResult > 1) && (result <= 1)) {
        result = parseResult;
      }
    }
    // An empty charset parameter leaves the caller's charset as it was.
    if (charsetParsed && !SBStrUtils.stringIsEmpty(defaultCharset)) {
      headerCharset[0] = defaultCharset;
    }

    /* further processing */
    this.postProcessFields((headerCharset[0]), strictnessBug);
    return result;
  }
  
  /**
   * Walks the fields once, converting or combining values on kept fields and moving address fields
   * out when fParseAddresses is set. fParsing is raised on a field only while its values are
   * converted.
   */
  protected final void postProcessFields(String defaultCharset, boolean strictnessBug) {
    int i;
    i = 0;
    while (fHeaderFields.getCount() > i) {
      TElMessageHeaderField field = (TElMessageHeaderField) fHeaderFields.getItem(i);
      if (!fParseAddresses || !SBMIME.isAddressListField(field.getName(), false)) {
        field.fParsing = true;
        if (!this.FCombineParameters || SBMIME.isAddressListField(field.getName(), false) || SBMIME.isUnstructuredField(field.getName())) {
          field.convertNonAsciiValues(defaultCharset, strictnessBug);
        } else {
          field.combineParameters(defaultCharset, strictnessBug);
        }
        i++;
        field.fParsing = false;
      } else {
        // If the address list fails to parse, the field is kept in the header fields and i is
        // advanced past it.
        if (parseAddressListField(field, defaultCharset, strictnessBug)) {
          // i is not advanced here because removal shifts the next field into slot i.
          fHeaderFields.removeAt(i);
          {
            Object refs[] = new Object[1];
            refs[0] = field; SBUtils.freeAndNil(refs);
            field = (TElMessageHeaderField) refs[0];
          }
        } else {
          i++;
        }
      }
    }
  }
  
  /**
   * Returns true when the field's value parsed and the new list was stored under the field's name.
   * On an exception the default handler may rethrow; otherwise the list is freed and false leaves
   * the field in place.
   */
  protected final boolean parseAddressListField(TElMessageHeaderField field, String defaultCharset, boolean strictnessBug) {
    TElMailAddressList A = new TElMailAddressList();
    try {
      A.setFieldName(field.getName());
      A.parse(field.getValue(), defaultCharset, strictnessBug);
      fAddressList.add_2(A);
    } catch (java.lang.Exception e) {
      if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
      {
        throw e;
      }
      {
        Object refs[] = new Object[1];
        refs[0] = A; SBUtils.freeAndNil(refs);
        A = (TElMailAddressList) refs[0];
      }
      return false;
    }
    return true;
  }
  
  /**
   * Updates the occurrence-th matching field, clearing its parameters when ResetParams is set. If
   * there are not enough matches a single new field is appended whatever Occurrence was. Example:
   * one "Received" field and Occurrence 2 adds a second one, not a third.
   */
  public final TElMessageHeaderField setField(String Name, String Value, int Occurrence, boolean ResetParams) {
    TElMessageHeaderField field;
    int i;
    i = fHeaderFields.getCount()-(1);
    if (i>=0) {
      int index;
      index = -(1);
      do {
        index++;
        field = (TElMessageHeaderField) fHeaderFields.getItem(index);
        if (SBMIME.wideSameText(field.getName(), Name)) {
          if (Occurrence == 0) {
            field.setValue(Value);
            if (ResetParams) {
              field.clearParams();
            }
            return field;
          } else {
            Occurrence--;
          }
        }
        if (!((index < i))) break;
      } while( true);
    }
    field = new TElMessageHeaderField(Name, Value);
    field.fAllowLongHeaderLines = this.fAllowLongHeaderLines;
    fHeaderFields.add_2(field);
    return field;
  }
  
  /**
   * Removes every existing field with the same name, then appends Value, which the header now
   * owns.
   */
  protected final void setField(TElMessageHeaderField Value) {
    int i;
    i = fHeaderFields.getCount();
    if ((i-1)>=0) {
      // Scans from the end so deleteField shifting later entries does not skip any index still to
      // be checked.
      do {
        i--;
        if (SBMIME.wideSameText(((TElMessageHeaderField) fHeaderFields.getItem(i)).getName(), Value.getName())) {
          this.deleteField(i);
        }
        if(i<=0) break;
      } while(true);
    }
    fHeaderFields.add_2(Value);
  }
  
  /**
   * Returns the live internal list, so changes made through it affect this header directly.
   */
  public ArrayList getAddressList() {
    return fAddressList;
  }
  
  public boolean getAllowLongLines() {
    return this.fAllowLongHeaderLines;
  }
  
  public int getBodyLen() {
    return this.fBodyLen;
  }
  
  public boolean getCombineParameters() {
    return this.FCombineParameters;
  }
  
  /**
   * Returns the live internal list of fields, so additions or removals through it change this
   * header directly.
   */
  public ArrayList getHeaderFields() {
    return fHeaderFields;
  }
  
  public boolean getParseAddresses() {
    return fParseAddresses;
  }
  
  public int getStreamPosBegin() {
    return this.fStreamPosBegin;
  }
  
  /**
   * Affects only fields created after the call and the address lists written by assemble; existing
   * fields keep their own copy.
   */
  public void setAllowLongLines(boolean value) {
    this.fAllowLongHeaderLines = value;
  }
  
  public void setBodyLen(int newValue) {
    this.fBodyLen = newValue;
  }
  
  public void setCombineParameters(boolean value) {
    this.FCombineParameters = value;
  }
  
  public void setParseAddresses(boolean value) {
    this.fParseAddresses = value;
  }
  
  public void setStreamPosBegin(int newValue) {
    this.fStreamPosBegin = newValue;
  }
  
  /**
   * Has no body; the static block calls it once when the class is loaded.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
  
}
