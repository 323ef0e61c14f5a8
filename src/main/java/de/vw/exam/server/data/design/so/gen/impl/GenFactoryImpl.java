/*
 * Offers typed creation for the three generator classes that have features, each by the class name
 * GenMeta passes to addClass. ModelInconsistencySO and SubGeneratorStateSO have no creator here.
 */
package de.vw.exam.server.data.design.so.gen.impl;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.gen.ChangeLogEntrySO;
import de.vw.exam.server.data.design.so.gen.MissionSO;
import de.vw.exam.server.data.design.so.gen.RelationSO;

/**
 * Factory of the generator SOs.
 */
public class GenFactoryImpl extends SOFactory {

    public ChangeLogEntrySO createChangeLogEntrySO() {
        return create("ChangeLogEntrySO");
    }

    public MissionSO createMissionSO() {
        return create("MissionSO");
    }

    public RelationSO createRelationSO() {
        return create("RelationSO");
    }
}
