/*
 * Wraps a bean call by picking its model and opening that model's current entity manager. It fills
 * the thread's CallerContext from the session row and the pickers of its configuration, runs the
 * call, and closes the entity manager in every case. The order matters: the entity manager must be
 * open before the session lookup. The configured picker ids must also be copied before any pickers
 * supplied by the call are added.
 */
package de.vw.exam.server.shared.common.em;

import de.vw.exam.server.bo.modelling.modelapi.api.change.SaveContext;
import de.vw.exam.server.common.em.ExamEntityManagerProvider;
import de.vw.exam.server.data.design.po.authorization.XmSessionPO;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.shared.common.ModelAndSessionId;
import de.vw.exam.server.shared.common.annotation.ExamInterceptorsInterceptor;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.server.shared.common.callercontext.VersionPicker;
import de.vw.exam.server.shared.modelapi.util.callercontext.CallerContextExtended;

import java.lang.reflect.Parameter;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import javax.persistence.EntityManager;

/**
 * Makes the entity manager of the called model current around a bean call. The call's parameter
 * sessionId (a combined session-and-model id, see {@link ModelAndSessionId}), modelName or modelId
 * names the model, else the caller context does; for a session, the caller context is set to it,
 * to its model configuration and to the version pickers that the configuration holds. A
 * SaveContext that the call is given adds the pickers it carries; one that the call returns carries
 * the pickers that the call added beyond the configuration's, so that its save sees what its
 * refactoring saw. The entity manager joins the container's transaction; on a normal return its
 * changes are flushed before it is closed.
 */
public class CreateCurrentEntityManagerInterceptor {
    /** The names of the parameters that name the session or the model of a call. */
    private static final Set<String> ID_PARAMETERS = Set.of("sessionId", "modelName", "modelId");

    @AroundInvoke
    public Object createCurrentEntityManager(InvocationContext ctx) throws Exception {
        // For example, a sessionId parameter "s1@m1" gives model "m1" and session "s1". A
        // modelName of "m1" gives model "m1" and no session.
        String id = sessionOrModelIdOf(ctx);
        String modelId = ModelAndSessionId.getModelName(id);
        ExamEntityManagerProvider provider = ExamEntityManagerProvider.getInstance(modelId);
        provider.openCurrentEntityManager();
        String sessionId = ModelAndSessionId.getSessionId(id);
        // Without a session, the thread's caller context is left as it was, so its earlier pickers
        // stay in effect.
        if (sessionId != null) {
            CallerContext.setCurrentSessionIdAndModelName(sessionId, modelId);
            EntityManager em = provider.getCurrentEntityManager();
            XmSessionPO session = em.find(XmSessionPO.class, sessionId);
            // A missing session row, or one without a configuration, leaves only the session and
            // model set, with no configuration id and no pickers.
            if (session != null && session.getConfigId() != null) {
                CallerContext.setModelConfigurationId(session.getConfigId());
                // Each result row is one picker of the configuration, paired with the writable
                // flag of its configuration line.
                List<Object[]> pickers = em.createQuery("SELECT p, l.writable FROM XmVersionPickerPO p,"
                        + " XmVersionConfigLinePO l WHERE l.id.configId = :configId AND p.id = l.pickerId", Object[].class)
                        .setParameter("configId", session.getConfigId()).getResultList();
                for (Object[] picker : pickers) {
                    CallerContext.addVersionPicker(
                            CallerContextExtended.makeVersionPicker((XmVersionPickerPO) picker[0], (Boolean) picker[1]));
                }
            }
        }
        // The copy is taken before SaveContext pickers are added, so it holds only the configured
        // pickers, or those the thread already had.
        Collection<Long> configured = CallerContext.getPickerIds();
        for (Object parameter : ctx.getParameters()) {
            if (parameter instanceof SaveContext) {
                ((SaveContext) parameter).getUnmodifiableVersionPickers().forEach(CallerContext::addVersionPicker);
            }
        }
        // done becomes true only when the call and the result handling both finish without an
        // exception, and it tells closeCurrentEntityManager how the call ended.
        boolean done = false;
        try {
            Object result = ctx.proceed();
            if (result instanceof SaveContext) {
                for (VersionPicker picker : CallerContextExtended.getVersionPickers()) {
                    // Pickers missing from the copy, whether they came from parameters or were
                    // added during the call, are handed on to the returned SaveContext.
                    if (!configured.contains(picker.getId())) {
                        ((SaveContext) result).addVersionPicker(picker);
                    }
                }
            }
            done = true;
            return result;
        } finally {
            provider.closeCurrentEntityManager(done);
        }
    }

    /**
     * @return the call's parameter named sessionId, modelName or modelId; else the caller's
     *         session-and-model id
     */
    private static String sessionOrModelIdOf(InvocationContext ctx) {
        // Names come from the bean class's declaration through beanMethod. The first parameter in
        // order whose name matches and whose value is a String wins, so a null value falls through
        // to the next match or to the caller context.
        Parameter[] parameters = ExamInterceptorsInterceptor.beanMethod(ctx).getParameters();
        for (int i = 0; i < parameters.length; i++) {
            if (ID_PARAMETERS.contains(parameters[i].getName()) && ctx.getParameters()[i] instanceof String) {
                return (String) ctx.getParameters()[i];
            }
        }
        return CallerContext.getCurrentSessionIdWithModel();
    }
}
