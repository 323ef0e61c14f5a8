/*
 * Runs the module's EJBs in an embedded container from the command line; main blocks until a
 * shutdown hook has closed the container.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.ejb.embeddable.EJBContainer;

/**
 * Starts the module in its host, the embedded EJB container, and keeps it running until the
 * process is stopped. The module's classes are read from the folder given as first argument
 * (target/classes by default).
 */
public final class ModelApiServer {
    private ModelApiServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        Map<String, Object> props = new HashMap<>();
        props.put(EJBContainer.MODULES, new File(args.length > 0 ? args[0] : "target/classes"));
        EJBContainer container = EJBContainer.createEJBContainer(props);
        CountDownLatch stopped = new CountDownLatch(1);
        // The latch is counted down only after close returns, so main ends once the container has
        // shut down.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            container.close();
            stopped.countDown();
        }));
        System.out.println("Model API started");
        stopped.await();
    }
}
