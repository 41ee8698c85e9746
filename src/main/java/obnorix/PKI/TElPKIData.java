/*
 * Encodes and decodes an ASN.1 SEQUENCE made of four inner SEQUENCEs, in fixed order: control
 * attributes, tagged requests, tagged content infos and other messages. Each of the four lists
 * owns its items. saveToBuffer builds a temporary tag tree by having every item save itself into a
 * fresh child tag. loadFromBuffer walks a parsed tree and appends new items, each loaded from one
 * child. Destroy frees every item and then the lists.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TSBBaseObject;

/**
 * This class represents the PKIData structure of a full PKI request.
 */
public class TElPKIData extends TSBBaseObject {
  /**
   * Saving and freeing cast every item to TElTaggedAttribute, so only that type may be added. This
   * list becomes the first inner SEQUENCE.
   */
  ArrayList FControlSequence = new ArrayList();

  /**
   * Only TElTaggedRequest items may be added; this list becomes the second inner SEQUENCE.
   */
  ArrayList FReqSequence = new ArrayList();

  ArrayList FCMSSequence = new ArrayList();

  ArrayList FOtherMsgSequence = new ArrayList();

  /**
   * Returns whatever the tree's own saveToBuffer returns. buffer and length are one-slot holders:
   * their first slot is passed in and then overwritten with the values that call leaves behind.
   */
  public final boolean saveToBuffer(byte[][] buffer, int offset, int[] length) {
    final TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    boolean result = false;
    try {
      // Tag 48 is the ASN.1 constructed SEQUENCE, used here for the outer tag and for all four
      // children.
      tag.setTagId((byte) 48);

      // Add controlSequence element.
      final TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
      // All four child sequences are added even when their list is empty. An empty object
      // therefore encodes as a SEQUENCE of four empty SEQUENCEs, which is exactly the shape
      // loadFromBuffer demands.
      seq.setTagId((byte) 48);

      // Each item writes itself into its own newly added constrained child, in list order.
      for (int i = 0; i <= FControlSequence.getCount() - 1; i++) {
        final TElASN1ConstrainedTag attrtag = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
        ((TElTaggedAttribute) (FControlSequence.getItem(i))).saveToTag(attrtag);
      }
      // Add reqSequence element.
      final TElASN1ConstrainedTag seq2 = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
      seq2.setTagId((byte) 48);

      for (int i = 0; i <= FReqSequence.getCount() - 1; i++) {
        final TElASN1ConstrainedTag reqtag = (TElASN1ConstrainedTag) seq2.getField(seq2.addField(true));
        ((TElTaggedRequest) (FReqSequence.getItem(i))).saveToTag(reqtag);
      }
      // Add cmsSequence element.
      final TElASN1ConstrainedTag seq3 = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
      seq3.setTagId((byte) 48);

      for (int i = 0; i <= FCMSSequence.getCount() - 1; i++) {
        final TElASN1ConstrainedTag cmstag = (TElASN1ConstrainedTag) seq3.getField(seq3.addField(true));
        ((TElTaggedContentInfo) (FCMSSequence.getItem(i))).saveToTag(cmstag);
      }
      // Add otherMsgSequence element.
      final TElASN1ConstrainedTag seq4 = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
      seq4.setTagId((byte) 48);

      for (int i = 0; i <= FOtherMsgSequence.getCount() - 1; i++) {
        final TElASN1ConstrainedTag mtag = (TElASN1ConstrainedTag) seq4.getField(seq4.addField(true));
        ((TElOtherMsg) (FOtherMsgSequence.getItem(i))).saveToTag(mtag);
      }
      // The holders are copied into local one-slot arrays for the call and copied back afterwards,
      // so the caller's arrays see the updated buffer and length.
      final byte[][] bufferRef = new byte[1][];
      system.fpc_initialize_array_dynarr(bufferRef, 0);
      bufferRef[0] = buffer[0];

      final int[] lengthRef = new int[1];
      lengthRef[0] = length[0];
      result = tag.saveToBuffer(bufferRef, offset, lengthRef);
      buffer[0] = bufferRef[0];

      length[0] = lengthRef[0];
    } finally {
      final Object[] tagRef = {tag};
      // Runs on both success and exception, so the temporary tree never outlives the call.
      SBUtils.freeAndNil(tagRef);
    }
    return result;
  }

  /**
   * Parsed items are appended without clearing the lists first, so loading twice into one object
   * accumulates items. Any structural mismatch raises EElCertificateRequestError.
   */
  public final void loadFromBuffer(byte[] buffer, int offset, int length) {
    TElASN1ConstrainedTag mainTag = TElASN1ConstrainedTag.createInstance();
    try {
      // The buffer is parsed into a wrapper tag. Its first field must be a constrained tag, which
      // is the actual PKIData sequence.
      if (!mainTag.loadFromBuffer(buffer, offset, length)) {
        throw new EElCertificateRequestError("Invalid full PKI request data");
      }
      if ((mainTag.getCount() == 0) || (!mainTag.getField(0).getIsConstrained())) {
        throw new EElCertificateRequestError("Invalid full PKI request data");
      }
      // From here mainTag refers to the inner sequence, which must have exactly four SEQUENCE
      // children. For example, a three-child input is rejected before any item is created.
      mainTag = (TElASN1ConstrainedTag) (mainTag.getField(0));
      // Checking outer sequence.
      if ((!mainTag.checkType((byte) 48, true)) || (mainTag.getCount() != 4) || (!mainTag.getField(0).checkType((byte) 48, true)) || (!mainTag.getField(1).checkType((byte) 48, true)) || (!mainTag.getField(2).checkType((byte) 48, true)) || (!mainTag.getField(3).checkType((byte) 48, true))) {
        throw new EElCertificateRequestError("Invalid full PKI request data");
      }
      // Parsing control sequence.
      final TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) (mainTag.getField(0));
      // Each child must be a constrained tag, as the cast requires. An item that fails to load is
      // freed before the exception is rethrown, while items appended in earlier iterations stay in
      // the list.
      for (int i = 0; i <= seq.getCount() - 1; i++) {
        final TElTaggedAttribute attribute = new TElTaggedAttribute();
        try {
          attribute.loadFromTag((TElASN1ConstrainedTag) (seq.getField(i)));
          FControlSequence.add_2(attribute);
        } catch (Throwable e) {
          final Object[] attributeRef = {attribute};
          SBUtils.freeAndNil(attributeRef);
          throw e;
        }
      }
      // Parsing req sequence.
      final TElASN1ConstrainedTag seq2 = (TElASN1ConstrainedTag) (mainTag.getField(1));
      for (int i = 0; i <= seq2.getCount() - 1; i++) {
        final TElTaggedRequest request = new TElTaggedRequest();
        try {
          request.loadFromTag((TElASN1ConstrainedTag) (seq2.getField(i)));
          FReqSequence.add_2(request);
        } catch (Throwable e) {
          final Object[] requestRef = {request};
          SBUtils.freeAndNil(requestRef);
          throw e;
        }
      }
      // Parsing cms sequence.
      final TElASN1ConstrainedTag seq3 = (TElASN1ConstrainedTag) (mainTag.getField(2));
      for (int i = 0; i <= seq3.getCount() - 1; i++) {
        final TElTaggedContentInfo cinfo = new TElTaggedContentInfo();
        try {
          cinfo.loadFromTag((TElASN1ConstrainedTag) (seq3.getField(i)));
          FCMSSequence.add_2(cinfo);
        } catch (Throwable e) {
          final Object[] cinfoRef = {cinfo};
          SBUtils.freeAndNil(cinfoRef);
          throw e;
        }
      }
      // Parsing other messages sequence.
      final TElASN1ConstrainedTag seq4 = (TElASN1ConstrainedTag) (mainTag.getField(3));
      for (int i = 0; i <= seq4.getCount() - 1; i++) {
        final TElOtherMsg msg = new TElOtherMsg();
        try {
          msg.loadFromTag((TElASN1ConstrainedTag) (seq4.getField(i)));
          FOtherMsgSequence.add_2(msg);
        } catch (Throwable e) {
          final Object[] msgRef = {msg};
          SBUtils.freeAndNil(msgRef);
          throw e;
        }
      }
    } finally {
      final Object[] tagRef = {mainTag};
      SBUtils.freeAndNil(tagRef);
    }
  }

  /**
   * Frees every item in each list first and only then the lists. freeAndNil's result is stored
   * back into each field before the base destructor runs.
   */
  @Override
  public void Destroy() {
    for (int i = 0; i <= FControlSequence.getCount() - 1; i++) {
      final Object[] attr = {(TElTaggedAttribute) (FControlSequence.getItem(i))};
      SBUtils.freeAndNil(attr);
    }
    for (int i = 0; i <= FReqSequence.getCount() - 1; i++) {
      final Object[] req = {(TElTaggedRequest) (FReqSequence.getItem(i))};
      SBUtils.freeAndNil(req);
    }
    for (int i = 0; i <= FCMSSequence.getCount() - 1; i++) {
      final Object[] cinfo = {(TElTaggedContentInfo) (FCMSSequence.getItem(i))};
      SBUtils.freeAndNil(cinfo);
    }
    for (int i = 0; i <= FOtherMsgSequence.getCount() - 1; i++) {
      final Object[] msg = {(TElOtherMsg) (FOtherMsgSequence.getItem(i))};
      SBUtils.freeAndNil(msg);
    }
    final Object[] controlRef = {FControlSequence};
    SBUtils.freeAndNil(controlRef);
    FControlSequence = (ArrayList) controlRef[0];
    final Object[] reqRef = {FReqSequence};
    SBUtils.freeAndNil(reqRef);
    FReqSequence = (ArrayList) reqRef[0];
    final Object[] cmsRef = {FCMSSequence};
    SBUtils.freeAndNil(cmsRef);
    FCMSSequence = (ArrayList) cmsRef[0];
    final Object[] otherRef = {FOtherMsgSequence};
    SBUtils.freeAndNil(otherRef);
    FOtherMsgSequence = (ArrayList) otherRef[0];
    super.Destroy();
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * The getters return the live lists, not copies, so changes made through them are what
   * saveToBuffer writes and what Destroy frees.
   */
  public ArrayList getCMSSequence() {
    return FCMSSequence;
  }

  public ArrayList getControlSequence() {
    return FControlSequence;
  }

  public ArrayList getOtherMsgSequence() {
    return FOtherMsgSequence;
  }

  public ArrayList getReqSequence() {
    return FReqSequence;
  }

  public static void fpc_init_typed_consts_helper() {
  }
}
