package de.vw.exam.server.shared.common.em;

import de.vw.exam.server.common.em.ExamEntityManagerProvider;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

/**
 * Makes the entity manager of the called model current around a bean call; the model is named by
 * the call's first text parameter. The entity manager joins the container's transaction; on a
 * normal return its changes are flushed before it is closed.
 */
public class CreateCurrentEntityManagerInterceptor {

    @AroundInvoke
    public Object createCurrentEntityManager(InvocationContext ctx) throws Exception {
        ExamEntityManagerProvider provider = ExamEntityManagerProvider.getInstance(modelIdOf(ctx));
        provider.openCurrentEntityManager();
        boolean done = false;
        try {
            Object result = ctx.proceed();
            done = true;
            return result;
        } finally {
            provider.closeCurrentEntityManager(done);
        }
    }

    private static String modelIdOf(InvocationContext ctx) {
        for (Object parameter : ctx.getParameters()) {
            if (parameter instanceof String) {
                return (String) parameter;
            }
        }
        throw new IllegalStateException("No model named in the call of " + ctx.getMethod());
    }
}
