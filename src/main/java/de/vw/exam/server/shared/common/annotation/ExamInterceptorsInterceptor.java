/*
 * Runs the interceptors named by ExamInterceptors inside one container interceptor. For every call
 * or timeout, steps pairs each matching method of the named classes with a shared instance, taking
 * the class annotation before the method's. Chain then runs the steps in that order: each step's
 * proceed leads to the next step, and after the last one to the real call. beanMethod also serves
 * other interceptors that need the bean's own method declaration.
 */
package de.vw.exam.server.shared.common.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;
import javax.interceptor.InvocationContext;

/**
 * The module's default interceptor, bound to every bean in ejb-jar.xml: runs the interceptors that
 * {@link ExamInterceptors} names around a call or timeout, those of the bean class first (unless
 * the method carries {@link ExamExcludeClassInterceptors}), then those of the method.
 */
public class ExamInterceptorsInterceptor {
    /**
     * Keeps one instance per interceptor class, made on first use and shared by all beans and
     * threads, so an interceptor's fields are shared too.
     */
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    @AroundInvoke
    public Object aroundInvoke(InvocationContext ctx) throws Exception {
        return new Chain(ctx, steps(ctx, AroundInvoke.class), 0).proceed();
    }

    @AroundTimeout
    public Object aroundTimeout(InvocationContext ctx) throws Exception {
        return new Chain(ctx, steps(ctx, AroundTimeout.class), 0).proceed();
    }

    private static List<Object[]> steps(InvocationContext ctx, Class<? extends Annotation> kind) throws Exception {
        Class<?> beanClass = ctx.getTarget().getClass();
        Method method = beanMethod(ctx);
        List<Class<?>> classes = new ArrayList<>();
        ExamInterceptors onClass = beanClass.getAnnotation(ExamInterceptors.class);
        // The class's interceptors are skipped for a method that carries
        // ExamExcludeClassInterceptors. An interceptor class named on both the class and the
        // method runs twice.
        if (onClass != null && !method.isAnnotationPresent(ExamExcludeClassInterceptors.class)) {
            classes.addAll(Arrays.asList(onClass.value()));
        }
        ExamInterceptors onMethod = method.getAnnotation(ExamInterceptors.class);
        if (onMethod != null) {
            classes.addAll(Arrays.asList(onMethod.value()));
        }
        List<Object[]> steps = new ArrayList<>();
        for (Class<?> interceptorClass : classes) {
            // Only methods declared by the interceptor class itself count, not inherited ones, and
            // each one marked with the requested kind becomes a step.
            for (Method m : interceptorClass.getDeclaredMethods()) {
                if (m.isAnnotationPresent(kind)) {
                    m.setAccessible(true);
                    steps.add(new Object[] { INSTANCES.computeIfAbsent(interceptorClass,
                            ExamInterceptorsInterceptor::newInstance), m });
                }
            }
        }
        return steps;
    }

    /** @return the called method as the bean class declares it, with its annotations and names */
    public static Method beanMethod(InvocationContext ctx) {
        Method method = ctx.getMethod();
        try {
            // Looks up the public method with the same name and parameter types on the target's
            // class. Annotations and parameter names then come from the bean class rather than
            // from whatever declaration ctx.getMethod returns.
            return ctx.getTarget().getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            // not public on the bean class: the method as handed in
            return method;
        }
    }

    private static Object newInstance(Class<?> interceptorClass) {
        try {
            // Needs a reachable no-argument constructor. A failure becomes an
            // IllegalStateException, and computeIfAbsent then caches no instance.
            return interceptorClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create interceptor " + interceptorClass.getName(), e);
        }
    }

    /** The invocation context that one interceptor of the chain gets: proceed runs the next. */
    private static final class Chain implements InvocationContext {
        private final InvocationContext ctx;
        private final List<Object[]> steps;
        private final int next;

        Chain(InvocationContext ctx, List<Object[]> steps, int next) {
            this.ctx = ctx;
            this.steps = steps;
            this.next = next;
        }

        @Override
        public Object proceed() throws Exception {
            // Past the last step, the wrapped context proceeds to the bean method or to the
            // container's next interceptor. For example, with two steps, Chain 0 calls step 0 with
            // Chain 1, whose proceed calls step 1 with Chain 2, whose proceed arrives here.
            if (next == steps.size()) {
                return ctx.proceed();
            }
            Object[] step = steps.get(next);
            try {
                // Each step gets a fresh Chain one position further on. A step that never calls
                // proceed ends the chain there, and its own result is returned.
                return ((Method) step[1]).invoke(step[0], new Chain(ctx, steps, next + 1));
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Exception) {
                    throw (Exception) cause;
                }
                throw (Error) cause;
            }
        }

        @Override
        public Object getTarget() {
            return ctx.getTarget();
        }

        @Override
        public Object getTimer() {
            return ctx.getTimer();
        }

        @Override
        public Method getMethod() {
            return ctx.getMethod();
        }

        @Override
        public Constructor<?> getConstructor() {
            return ctx.getConstructor();
        }

        @Override
        public Object[] getParameters() {
            // Parameters and context data go through the wrapped context, so a change made by one
            // step reaches the later steps and the bean.
            return ctx.getParameters();
        }

        @Override
        public void setParameters(Object[] params) {
            ctx.setParameters(params);
        }

        @Override
        public Map<String, Object> getContextData() {
            return ctx.getContextData();
        }
    }
}
