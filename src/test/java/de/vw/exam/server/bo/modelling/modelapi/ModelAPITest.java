package de.vw.exam.server.bo.modelling.modelapi;

import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.MODEL;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.lookup;
import static de.vw.exam.server.bo.modelling.modelapi.ContainerSupport.resetModel;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.LIB;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.OP;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.PKG;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.ROOT;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.SN1;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.SN2;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC1;
import static de.vw.exam.server.bo.modelling.modelapi.ModelFixture.TC2;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.vw.exam.server.bo.modelling.modelapi.api.local.GeneratorModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.local.ModelAPILocal;
import de.vw.exam.server.bo.modelling.modelapi.api.model.IElement;
import de.vw.exam.server.shared.common.exception.ElementKindMismatchException;
import de.vw.exam.server.shared.common.exception.NonExistentElementException;
import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModelAPITest {
    private ModelAPILocal api;

    @BeforeEach
    void setUp() throws Exception {
        resetModel();
        GeneratorModelAPILocal gen = lookup("java:global/exam/GeneratorModelAPILocal");
        String session = gen.login(MODEL, "admin", "exam", "de", "client-1");
        ModelFixture.create();
        // a call with the session makes its configuration and pickers the caller's
        gen.refreshSession(session);
        api = lookup("java:global/exam/ModelAPILocal");
    }

    private static Set<Long> ids(java.util.Collection<IElement> elements) {
        return elements.stream().map(IElement::getPOId).collect(Collectors.toSet());
    }

    @Test
    void elementsAreLookedUpByIdUuidParentKindAndName() throws Exception {
        IElement op = api.getElementById(OP, ElementKind.OPERATION_IMPLEMENTATION, true);
        assertEquals("drive", op.getName());
        assertThrows(ElementKindMismatchException.class, () -> api.getElementById(OP, ElementKind.TEST_CASE, false));
        assertThrows(NonExistentElementException.class, () -> api.getElementById(1234L));
        assertEquals(ROOT, api.findElementIdByWellKnownUUID(ModelFixture.ROOT_UUID));
        assertEquals(PKG, api.findElementByUUID("pkg-uuid", null, false).getPOId());
        assertEquals(Set.of(OP, TC1, TC2, SN1, SN2), api.findElementsByParentId(PKG, null, false).keySet());
        assertEquals(List.of("drive", "tc1", "tc2", "sn", "sn"), api.findElementsByParentIdSorted(PKG, null, false)
                .stream().map(IElement::getName).collect(Collectors.toList()));
        assertEquals(Set.of(TC1, TC2), ids(api.findElementsByKind(ElementKind.TEST_CASE, false)));
        assertEquals(Set.of(TC2), api.findElementsByName("tc2", null, false).keySet());
        assertEquals(Set.of(TC1, TC2), ids(api.findTestCaseByTestCaseId(Arrays.asList("TC-1"))));
        assertEquals(Set.of(TC1), ids(api.findElementsBySyncId(Arrays.asList("S-1"), Set.of(ElementKind.TEST_CASE), false)
                .get("S-1")));
        assertEquals(2, api.getAllIds(ElementKind.SHORT_NAME).size());
        assertEquals(Set.of(LIB), api.getAllChildModelDomainIds(ROOT).stream().map(id -> id.getElementId())
                .collect(Collectors.toSet()));
    }
}
