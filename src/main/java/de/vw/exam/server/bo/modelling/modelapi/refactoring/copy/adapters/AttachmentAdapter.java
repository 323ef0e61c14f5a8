/*
 * Bends ids embedded in attachment content, but only for attachments flagged as possibly
 * containing references; other attachments are left untouched.
 */
package de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.adapters;

import de.vw.exam.server.bo.authorization.impl.AuthAccess;
import de.vw.exam.server.bo.modelling.modelapi.impl.IModelElement;
import de.vw.exam.server.data.design.po.modeldoc.XmAttachmentPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Attachment adapter.
 */
public class AttachmentAdapter extends AbstractCopyAdapter {


  protected AttachmentAdapter(IModelElement modelElement, AuthAccess authAccess) {
    super(modelElement, authAccess);
  }

  @Override
  public void bendReferences(IFullNameFetcher fullName, IElementVersionPO po,
      Map<Long, IElementVersionPO> originalId2CopyPO, Map<String, IElementVersionPO> originalUUID2CopyPO) {
    final XmAttachmentPO attachment = (XmAttachmentPO) po;
    if (attachment.isContentMayContainReferences()) {
      // The whole content is read as one string, checked for visibility and passed through
      // bendString.
      final String content = attachment.getContent().getContentAsString();
      de.vw.exam.server.bo.modelling.modelapi.refactoring.copy.InvisibleRefChecker.doCheck(content, modelElement, authAccess);
      final String newContent = bendString(content, originalId2CopyPO);
      // A blob is found or created only when bending changed the text, so attachments without
      // mapped ids keep their existing content object. The new text is stored as UTF-8.
      if (!content.equals(newContent)) {
        final XmSharedReadonlyBlobPO blob = modelElement.findOrCreateXmSharedReadonlyBlobPO(newContent, StandardCharsets.UTF_8, fullName).getSharedReadOnlyBlob();
        attachment.setContent(blob);
      }
    }
  }
}
