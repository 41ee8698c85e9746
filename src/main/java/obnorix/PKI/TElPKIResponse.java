/*
 * Encodes and decodes an ASN.1 SEQUENCE of three inner SEQUENCEs, in order: control attributes,
 * tagged content infos and other messages. It follows the same pattern as TElPKIData but has no
 * request list. saveToBuffer builds a temporary tag tree from the items. loadFromBuffer appends
 * newly loaded items to the lists. Destroy frees every item and then the lists, so the lists own
 * what they hold.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TSBBaseObject;

/**
 * This class represents the PKIResponse structure of a full PKI response.
 */
public class TElPKIResponse extends TSBBaseObject {
  /**
   * Saving and freeing cast every item to TElTaggedAttribute, so only that type may be added.
   */
  ArrayList FControlSequence = new ArrayList();

  /**
   * Only TElTaggedContentInfo items may be added; this list becomes the second inner SEQUENCE.
   */
  ArrayList FCMSSequence = new ArrayList();

  /**
   * Only TElOtherMsg items may be added; this list becomes the third inner SEQUENCE.
   */
  ArrayList FOtherMsgSequence = new ArrayList();

  /**
   * Returns the tree's saveToBuffer result. The one-slot buffer and length arrays carry values in
   * and receive the values that call leaves.
   */
  public final boolean saveToBuffer(byte[][] buffer, int offset, int[] length) {
    final TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    boolean result = false;
    try {
      tag.setTagId((byte) 48);

      // Add controlSequence element.
      final TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
      // All three child SEQUENCEs are written even if empty. An empty response therefore encodes
      // as a SEQUENCE of three empty SEQUENCEs, the shape loadFromBuffer requires.
      seq.setTagId((byte) 48);

      for (int i = 0; i <= FControlSequence.getCount() - 1; i++) {
        final TElASN1ConstrainedTag attrtag = (TElASN1ConstrainedTag) seq.getField(seq.addField(true));
        ((TElTaggedAttribute) (FControlSequence.getItem(i))).saveToTag(attrtag);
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
      // Copied into local holders around the call and copied back afterwards, so the caller sees
      // the updated buffer and length.
      final byte[][] bufferRef = new byte[1][];
      system.fpc_initialize_array_dynarr(bufferRef, 0);
      bufferRef[0] = buffer[0];

      final int[] lengthRef = new int[1];
      lengthRef[0] = length[0];
      result = tag.saveToBuffer(bufferRef, offset, lengthRef);
      buffer[0] = bufferRef[0];

      length[0] = lengthRef[0];
    } finally {
      // Frees the temporary tree whether or not encoding threw.
      final Object[] tagRef = {tag};
      SBUtils.freeAndNil(tagRef);
    }
    return result;
  }

  /**
   * Items are appended without clearing the lists, so a second load adds to the first. Structural
   * errors raise EElCertificateRequestError.
   */
  public final void loadFromBuffer(byte[] buffer, int offset, int length) {
    TElASN1ConstrainedTag mainTag = TElASN1ConstrainedTag.createInstance();
    try {
      if (!mainTag.loadFromBuffer(buffer, offset, length)) {
        throw new EElCertificateRequestError("Invalid full PKI request data");
      }
      if ((mainTag.getCount() == 0) || (!mainTag.getField(0).getIsConstrained())) {
        throw new EElCertificateRequestError("Invalid full PKI request data");
      }
      // mainTag now points at the inner sequence, which must have exactly three SEQUENCE children.
      // A four-child input shaped like TElPKIData is rejected.
      mainTag = (TElASN1ConstrainedTag) (mainTag.getField(0));
      // Checking outer sequence.
      if ((!mainTag.checkType((byte) 48, true)) || (mainTag.getCount() != 3) || (!mainTag.getField(0).checkType((byte) 48, true)) || (!mainTag.getField(1).checkType((byte) 48, true)) || (!mainTag.getField(2).checkType((byte) 48, true))) {
        throw new EElCertificateRequestError("Invalid full PKI request data");
      }
      // Parsing control sequence.
      final TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) (mainTag.getField(0));
      // An item that fails to load is freed before the exception is rethrown. Items from earlier
      // iterations remain in the list.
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
      // Parsing cms sequence.
      final TElASN1ConstrainedTag seq3 = (TElASN1ConstrainedTag) (mainTag.getField(1));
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
      final TElASN1ConstrainedTag seq4 = (TElASN1ConstrainedTag) (mainTag.getField(2));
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

  @Override
  public void Destroy() {
    // Items are freed before their lists, and each field receives freeAndNil's result before the
    // base destructor runs.
    for (int i = 0; i <= FControlSequence.getCount() - 1; i++) {
      final Object[] attr = {(TElTaggedAttribute) (FControlSequence.getItem(i))};
      SBUtils.freeAndNil(attr);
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
   * Returns the live list, so items added through it are saved and later freed by this object.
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

  public static void fpc_init_typed_consts_helper() {
  }
}
