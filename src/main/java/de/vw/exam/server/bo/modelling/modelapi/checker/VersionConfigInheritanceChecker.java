package de.vw.exam.server.bo.modelling.modelapi.checker;

import de.vw.exam.server.bo.modelling.modelapi.api.mc.DomainPickerMapping;
import de.vw.exam.server.bo.modelling.modelapi.api.mc.VersionConfigData;
import de.vw.exam.server.bo.modelling.modelapi.impl.versionconfig.VersionConfigPOAccessor;
import de.vw.exam.server.data.design.po.structure.XmVersionPickerPO;
import de.vw.exam.server.shared.common.callercontext.CallerContext;
import de.vw.exam.shared.common.util.datatypes.Pair;
import de.vw.exam.shared.ecore.util.CollectionUtil;
import de.vw.exam.shared.ws1.basetypes.Encoding;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class allows to determine if two VersionConfigurations may be merged.
 * 
 * Allowed are:
 * <li>the base configurations that have an effective encoding set all use the same encoding</li>
 * <li>if Base configurations have different baslines, the direct baseline 
 * configuration must not be null.</li>
 * 
 *
 */
public class VersionConfigInheritanceChecker {

	private static final String E_DOMAINS_INHERITED_TWICE =
			"Ambigous inherited baseline for domain %s in ModelConfig %s: %s.";

	private VersionConfigInheritanceChecker() {
		// static class - just provides static methods
	}

	/**
	 * Returns an error message, or null if the base configs agree. Example: base encodings A,
	 * unset, A give null; A then B gives the message.
	 */
	public static String checkForConflictingEncodings(VersionConfigData vcData) {
		// effective encoding determination
		List<Long> configPOIds = CollectionUtil.newList(0);
		// The config's own id is looked up too, but only base configs are compared below.
		configPOIds.add(vcData.getConfigPOId());
		for (VersionConfigData rootVCData : vcData.getBaseConfigData()) {
			configPOIds.add(rootVCData.getConfigPOId());
		}
		
		VersionConfigPOAccessor vcPOAccessor = 
				new VersionConfigPOAccessor(CallerContext.getCurrentSessionIdWithModel());
		
		Map<Long, Pair<Encoding, Long>> encodingMap = vcPOAccessor.getEffectiveDefaultEncoding(configPOIds);
		
		Encoding lastEncoding = null;
		for (VersionConfigData rootVCData : vcData.getBaseConfigData()) {
			Pair<Encoding, Long> tempPair = encodingMap.get(rootVCData.getConfigPOId());
			
			// Bases without an effective encoding are skipped and do not reset lastEncoding.
			if (tempPair != null && tempPair.t1 != null) {
				if (lastEncoding != null && lastEncoding != tempPair.t1) {
					return "Effective Python Encoding of Base ModelConfigs is different!";
				}
				lastEncoding = tempPair.t1;
			}
		}
		
		return null;
	}

	/**
	 * The entry maps a domain id to the pickers inherited for it. Returns an error message, or
	 * null if there is no conflict.
	 */
	public static String checkForConflictedDomain(VersionConfigData vcData, 
			Map.Entry<Long, List<DomainPickerMapping>> entry) {
		if (entry.getValue().size() <= 1) {
			// nothing merged... ( =no problem to handle )
			return null;
		}

		// Keyed by picker id, so one baseline inherited through several bases counts once.
		Map<Long, XmVersionPickerPO> usedBaselines = new HashMap<>();
		for (DomainPickerMapping mapping : entry.getValue()) {
			usedBaselines.put(mapping.getPickerPOId(), mapping.getPicker());
		}
		if (usedBaselines.size() <= 1) {
			// the same baseline used in different root configurations. That's not a problem.
			return null;
		}

		Map<Long, DomainPickerMapping> manageableDirectMappings = vcData.getManageableDirectMappings();
		DomainPickerMapping directVersionConfig = manageableDirectMappings.get(entry.getKey());
		// A direct mapping for the domain takes precedence over the inherited baselines, so
		// differing bases are accepted.
		if (directVersionConfig != null) {
			// the direct VC will overwrite the problem... It's allowed!
			return null;
		}

		String nameString = usedBaselines.values().stream().map(XmVersionPickerPO::getName)
				.collect(Collectors.joining(", "));
		// The message names the domain id, the config and all conflicting baselines.
		return String.format(E_DOMAINS_INHERITED_TWICE, entry.getKey(), vcData.getConfig().getName(),
				nameString);
	}

}
