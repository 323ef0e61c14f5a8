/*
 * Keeps a registry of one provider per model, each pairing the model's entity manager factory with
 * a per-thread stack of current entity managers. Bean calls must pair openCurrentEntityManager
 * with closeCurrentEntityManager on the same thread. Opening pushes an entry and reuses the top
 * entity manager when the container transaction is the same. Closing pops the entry, flushing and
 * closing only an entity manager that entry created. Accessors read the top of the stack through
 * getCurrentEntityManager, and getEntityManagerBeforeCurrent looks below it for the caller's.
 */
package de.vw.exam.server.common.em;

import de.vw.exam.server.data.core.base.DatabaseKind;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.em.IExamEntityManagerProvider;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * The entity manager factory of one model, and the entity managers that are current in each
 * thread. {@link #openCurrentEntityManager()} makes an entity manager current for a bean call:
 * within the same container transaction the current one is reused, else a new one joins the
 * transaction. {@link #closeCurrentEntityManager(boolean)} ends it.
 */
public class ExamEntityManagerProvider implements IExamEntityManagerProvider {
    /**
     * Static and concurrent, so providers registered once can be looked up from any thread;
     * register replaces a provider with the same model id.
     */
    private static final Map<String, ExamEntityManagerProvider> INSTANCES = new ConcurrentHashMap<>();

    private final String modelId;
    private final EntityManagerFactory emf;
    private final DatabaseKind databaseKind;
    private final TransactionManager transactionManager;
    /**
     * One stack per thread, top first, that grows with nested bean calls; entries that share an
     * entity manager stand for calls within one transaction.
     */
    private final ThreadLocal<Deque<Current>> current = ThreadLocal.withInitial(ArrayDeque::new);

    public ExamEntityManagerProvider(String modelId, EntityManagerFactory emf, DatabaseKind databaseKind,
            TransactionManager transactionManager) {
        this.modelId = modelId;
        this.emf = emf;
        this.databaseKind = databaseKind;
        this.transactionManager = transactionManager;
    }

    /** Makes the provider known under its model id. */
    public static void register(ExamEntityManagerProvider provider) {
        INSTANCES.put(provider.modelId, provider);
    }

    /**
     * @param modelId the model id, or a combined session-and-model id
     */
    public static ExamEntityManagerProvider getInstance(String modelId) {
        // The id is reduced to its model name first, so a combined session-and-model id finds the
        // same provider as the plain model id.
        ExamEntityManagerProvider provider = INSTANCES.get(ModelAndSessionId.getModelName(modelId));
        if (provider == null) {
            throw new IllegalArgumentException("Unknown model " + modelId);
        }
        return provider;
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return emf;
    }

    public DatabaseKind getDatabaseKind() {
        return databaseKind;
    }

    /**
     * @return the entity manager that the running bean call made current; outside such a call, a
     *         new entity manager that joins the transaction running now, if any
     */
    @Override
    public EntityManager getCurrentEntityManager() {
        Current top = current.get().peek();
        // Outside a bean call each call gets a fresh entity manager from the factory, so two such
        // calls do not share one.
        return top != null ? top.em : emf.createEntityManager();
    }

    @Override
    public long getCurrentEntityManagerCreationTime() {
        Current top = current.get().peek();
        // Without a current entry, the present time is returned.
        return top != null ? top.creationTime : System.currentTimeMillis();
    }

    /**
     * @return the entity manager that was current before the running bean call made its own
     *         current, that is the calling bean's; null when the call has no caller within this
     *         thread that works in another one
     */
    public EntityManager getEntityManagerBeforeCurrent() {
        Deque<Current> stack = current.get();
        Current top = stack.peek();
        // The deque iterates from the top, and the top itself comes first and is skipped because
        // its entity manager is the same. With the stack E2, E2, E1 (top first) it returns E1;
        // with E1, E1 it returns null. An empty stack also gives null, since the loop then does
        // not run.
        for (Current below : stack) {
            if (below.em != top.em) {
                return below.em;
            }
        }
        return null;
    }

    public void openCurrentEntityManager() throws SystemException {
        Deque<Current> stack = current.get();
        Transaction tx = transactionManager.getTransaction();
        Current top = stack.peek();
        // Example: bean A opens in transaction T and gets a new entity manager E that it owns;
        // bean B, called by A within T, pushes E again without owning it, so B's close only pops.
        // A null transaction never matches, so each call outside a transaction gets its own entity
        // manager.
        if (top != null && tx != null && tx.equals(top.tx)) {
            stack.push(new Current(top.em, tx, false, top.creationTime));
        } else {
            stack.push(new Current(emf.createEntityManager(), tx, true, System.currentTimeMillis()));
        }
    }

    /**
     * @param flush whether the changes are flushed to the transaction before the entity manager
     *        is closed
     */
    public void closeCurrentEntityManager(boolean flush) {
        // Pops one entry per open; ArrayDeque.pop throws NoSuchElementException when nothing is
        // open on this thread.
        Current top = current.get().pop();
        if (top.owner) {
            try {
                // Only the owner flushes and closes, so an entity manager reused by nested calls
                // stays open until the call that created it ends. The flush is skipped when the
                // entity manager is not joined to a transaction, and the finally block closes it
                // even if the flush throws.
                if (flush && top.em.isJoinedToTransaction()) {
                    top.em.flush();
                }
            } finally {
                top.em.close();
            }
        }
    }

    /**
     * One stack entry: the entity manager, the transaction it was opened in, whether this entry
     * created it, and its creation time, which a reusing entry copies.
     */
    private static final class Current {
        final EntityManager em;
        final Transaction tx;
        final boolean owner;
        final long creationTime;

        Current(EntityManager em, Transaction tx, boolean owner, long creationTime) {
            this.em = em;
            this.tx = tx;
            this.owner = owner;
            this.creationTime = creationTime;
        }
    }
}
