package de.vw.exam.server.bo.modelling.modelapi.save;

import de.vw.exam.server.data.design.po.IdUtilPO;
import de.vw.exam.server.data.design.po.structure.IElementVersionPO;
import de.vw.exam.server.data.design.po.structure.XmElementDetailPO;
import de.vw.exam.server.shared.common.IFullNameFetcher;
import de.vw.exam.server.shared.common.exception.OptimisticLockingException;

public class SaveExecutor extends SaveExecutorContext {

	public SaveExecutor(SaveExecutorContext seCtxt) {
		super(seCtxt);
	}

	/**
	 * @param fullName
	 *            used to fetch the full name descriptor if this throws an exception
	 * @param po
	 *            the po to test; if it is not attached, the stored po is loaded
	 * @param lockv
	 *            the lock version from the TO
	 */
	public void checkOptimisticLock(IFullNameFetcher fullName, IElementVersionPO po, int lockv) {
		// Only a start value, both branches below overwrite it.
		int lockvPO = -1;

		IElementVersionPO master = po;
		// If po is not managed by the entity manager, its stored counterpart is loaded and that
		// lock version is compared.
		if (!getEm().contains(po)) {
			Long poId = IdUtilPO.asPO(po);
			if (po instanceof XmElementDetailPO) {
				master = getME().getElementDetailPOById(poId, po.getElementKind());
			} else {
				master = getME().getElementVersionPOById(poId);
			}
		}

		// Detail POs keep their lock version in lockv2, not lockv.
		if (master instanceof XmElementDetailPO) {
			lockvPO = ((XmElementDetailPO) master).getLockv2();
		} else {
			lockvPO = master.getLockv();
		}

		if (lockvPO != lockv) {
			// The full name is only fetched when the versions differ.
			String name = fullName.fullName();
			throw new OptimisticLockingException(name);
		}
	}

	/**
	 * Sets the last-write fields first, then writes the modify change log entry for the po.
	 */
	public final void postSavePO(IElementVersionPO po) {
		updateLastWrite(po);
		getCleCreator().createChangeLogModify(po);
	}

	public void updateLastWrite(IElementVersionPO po) {
		po.setLastWriteBy(getUserFullName());
		po.setLastWriteDate(getTransactionDate());
	}
}
