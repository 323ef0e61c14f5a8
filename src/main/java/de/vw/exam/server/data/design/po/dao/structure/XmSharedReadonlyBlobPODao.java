/*
 * Binds IdBasedDao to shared read-only blobs with Integer ids; INSTANCE holds a shared instance
 * created when the class loads.
 */
package de.vw.exam.server.data.design.po.dao.structure;

import de.vw.exam.server.data.core.dao.IdBasedDao;
import de.vw.exam.server.data.design.po.structure.XmSharedReadonlyBlobPO;

/**
 * DAO of {@link XmSharedReadonlyBlobPO}.
 */
public class XmSharedReadonlyBlobPODao extends IdBasedDao<Integer, XmSharedReadonlyBlobPO> {
    public static final XmSharedReadonlyBlobPODao INSTANCE = new XmSharedReadonlyBlobPODao();

    public XmSharedReadonlyBlobPODao() {
        super(XmSharedReadonlyBlobPO.class);
    }
}
