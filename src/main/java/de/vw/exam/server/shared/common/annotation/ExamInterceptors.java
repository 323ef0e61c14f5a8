/*
 * A runtime annotation that names the interceptor classes ExamInterceptorsInterceptor runs for a
 * bean class or method.
 */
package de.vw.exam.server.shared.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the interceptors that run around the calls of a bean class or method; the module's default
 * interceptor {@link ExamInterceptorsInterceptor} runs them, the class's first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface ExamInterceptors {
    // The classes run in this order, and each one needs a reachable no-argument constructor.
    Class<?>[] value();
}
