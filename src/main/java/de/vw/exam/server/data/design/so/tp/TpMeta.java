/*
 * Builds and registers the EMF package of the test campaign SOs once, when PACKAGE is first
 * initialized: a campaign owns many test suites, and each suite owns many system configurations.
 * build first creates the three classes with their implementation constructors. It then adds their
 * features and finally registers the result, which becomes PACKAGE.
 */
package de.vw.exam.server.data.design.so.tp;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import de.vw.exam.server.data.design.so.common.SOFactory;
import de.vw.exam.server.data.design.so.common.SOPackageBuilder;
import de.vw.exam.server.data.design.so.tp.impl.TPSysConfigSOImpl;
import de.vw.exam.server.data.design.so.tp.impl.TPTestCampaignSOImpl;
import de.vw.exam.server.data.design.so.tp.impl.TPTestSuiteSOImpl;

/**
 * Package of the test campaign SOs.
 */
public final class TpMeta {
    public static final String NS_URI = "http://exam.vw.de/so/tp";

    public static final EPackage PACKAGE = build();

    private TpMeta() {
    }

    private static EPackage build() {
        SOPackageBuilder b = new SOPackageBuilder("tp", NS_URI, new SOFactory());

        EClass sysConfig = b.addClass("TPSysConfigSO", TPSysConfigSO.class, TPSysConfigSOImpl::new);
        EClass testSuite = b.addClass("TPTestSuiteSO", TPTestSuiteSO.class, TPTestSuiteSOImpl::new);
        EClass testCampaign = b.addClass("TPTestCampaignSO", TPTestCampaignSO.class, TPTestCampaignSOImpl::new);

        b.addString(sysConfig, "id");

        // XML names as the search for test campaigns calling a suite matches them: <tu mcRef=".." Ref="..">
        b.addString(testSuite, "mcRef", "");
        b.addString(testSuite, "Ref");
        b.addString(testSuite, "runs", "");
        b.addContainment(testSuite, "sysConfigs", sysConfig, true);

        // The campaign's suite list is named "tu" to match the XML element, and
        // TPTestCampaignSOImpl.getSuites reads it under that name, so the two must change
        // together.
        b.addContainment(testCampaign, "tu", testSuite, true);

        return b.register();
    }
}
