/*
 * Each method takes the session id first, so versions, picked elements, pickers and configurations
 * are read or saved for that session. The methods cover listing an element's versions and picked
 * entries, finding pickers of a domain by kind, saving version control objects, finding deletable
 * configurations older than a creation time and resolving a configuration's base configuration
 * ids.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

import de.vw.exam.server.data.design.po.structure.XmElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionConfigPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickedElementPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.shared.ws1.basetypes.VersionConfigKind;
import de.vw.exam.shared.ws1.basetypes.VersionPickerKind;

import java.util.Collection;
import java.util.List;

/**
 * The part of the version API that other beans and the refactorings use.
 */
public interface IVersionConfigAPI {
    List<XmElementVersionPO> getVersions(String sessionId, Long elementId);

    List<XmVersionPickedElementPO> findVersionPickedElements(String sessionId, Long elementId, boolean includeMarkedDeleted);

    List<XmVersionPickerPO> getVersionPickers(String sessionId, Long domainId, Collection<VersionPickerKind> pickerKinds, boolean visiblePickersOnly);

    void saveVersionControlObjects(String sessionId, Collection<?> elements);

    List<XmVersionConfigPO> findDeletableVersionConfigsOlderThan(String sessionId, Collection<VersionConfigKind> versionConfigKinds, long creationDate);

    List<Long> findBaseVersionConfigIds(String sessionId, Long childConfigId);
}
