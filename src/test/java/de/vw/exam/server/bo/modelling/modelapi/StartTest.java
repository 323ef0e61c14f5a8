/*
 * Boots the embedded container and checks three things. The model API beans are deployed for
 * exactly one model. The database schema has the expected version. Each of the three startup
 * singletons creates exactly one timer, logged with the expected calendar schedule.
 */
package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.vw.exam.server.shared.common.em.EntityManagerFactoryInitializerLocal;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startDeploysTheBeansAndTheStartupSingletonsCreateTheirTimers() throws Exception {
        EntityManagerFactoryInitializerLocal initializer = lookup("java:global/exam/EntityManagerFactoryInitializerLocal");
        // Exactly one model must be registered. Copying the IDs into a list lets them be compared
        // by value with List.of, whatever collection type the initializer returns.
        assertEquals(List.of(MODEL), List.copyOf(initializer.getAllModelIDs()));
        assertEquals(1, ContainerSupport.rows("SELECT 1 FROM XmSchema WHERE schemaVersion='5.0.k'").size());

        List<String> old = messages("Timer de.vw.exam.server.base.bo.oldElementsCleaner created");
        // Exactly one log line per timer means the singleton created its timer only once. The
        // assert message prints the whole line, so a wrong schedule shows up in the failure.
        assertEquals(1, old.size());
        assertEquals(true, old.get(0).contains("minute 0 hour 22 dayOfMonth * month * dayOfWeek Sat"), old.get(0));
        // The schedule property set before the boot moves the orphaned-objects cleaner to hour 3.
        List<String> orphaned = messages("Timer de.vw.exam.server.base.bo.orphanedObjCleaner created");
        assertEquals(1, orphaned.size());
        assertEquals(true, orphaned.get(0).contains("minute 0 hour 3 dayOfMonth * month * dayOfWeek Sun"),
                orphaned.get(0));
        List<String> release = messages("Timer de.vw.exam.server.base.bo.releaseConfigLocker created");
        assertEquals(1, release.size());
        assertEquals(true, release.get(0).contains("minute 0 hour 22 dayOfMonth * month * dayOfWeek Sat"), release.get(0));
    }
}
