/*
 * Produces an element's full name by asking an IModelElement to build it from an XML id string. If
 * that lookup throws, it falls back to a logged substitute name. The public constructors convert
 * Long ids and element versions to that string form and pass it to one private constructor.
 * buildFullName then hands the name, plus the optional suffix, to the inherited setFullName.
 */
package de.vw.exam.server.bo.modelling.modelapi.impl;

import de.vw.exam.server.data.design.fullname.FullnameStringBuilder;
import de.vw.exam.server.data.design.fullname.IFullnameBuilder;
import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.shared.common.FullNameStringFetcher;
import de.vw.exam.shared.ws1.basetypes.devel.IdUtil;

/**
 * IFullNameFetcher which retrieves the name via IModelElement::getFullname().
 */
public class FullNameModelElementFetcher extends FullNameStringFetcher {
    private final IModelElement modelElement;
    private final String id;
    /**
     * Null unless the four-argument constructor is used; passed unchanged to setFullName.
     */
    private final String extendedBy;

    public FullNameModelElementFetcher(IModelElement modelElement, String id) {
        this(modelElement, id, null);
    }

    public FullNameModelElementFetcher(IModelElement modelElement, Long id) {
        this(modelElement, IdUtil.asXML(id), null);
    }

    public FullNameModelElementFetcher(IModelElement modelElement, IElementVersionPO elem) {
        this(modelElement, IdUtilPO.asXML(elem), null);
    }

    public FullNameModelElementFetcher(IModelElement modelElement, Long id, String extendedBy) {
        this(modelElement, IdUtil.asXML(id), extendedBy);
    }

    private FullNameModelElementFetcher(IModelElement modelElement, String id, String extendedBy) {
        // Gives the parent null; the real name arrives later through setFullName in buildFullName.
        super(null);
        this.modelElement = modelElement;
        this.id = id;
        this.extendedBy = extendedBy;
    }

    @Override
    public void buildFullName() {
        FullnameStringBuilder builder = new FullnameStringBuilder();
        String name = null;
        try {
            name = modelElement.getFullname(id, builder);
        }
        catch (RuntimeException e) {
            // Name is still null here, and the builder and id let a substitute name be built while
            // the exception is logged.
            name = FullnameStringBuilder.buildSomeNameAndLogException(builder, name, id, e);
        }
        setFullName(name, extendedBy);
    }
}
