/*
 * Creates the tag assignments root by its class name through SOFactory; TagMeta creates the
 * instance that its package builder receives.
 */
package de.vw.exam.server.data.design.so.tag.impl;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.tag.TagAssignmentsSO;

/**
 * Factory of the tag assignment SOs.
 */
public class TagFactoryImpl extends SOFactory {

    public TagAssignmentsSO createTagAssignmentsSO() {
        return create("TagAssignmentsSO");
    }
}
