/*
 * A thread-bound record of the caller's session, model, model configuration id and version
 * pickers, held in a ThreadLocal and reached through static methods.
 * setCurrentSessionIdAndModelName starts a fresh record, the setters and addVersionPicker fill it,
 * and clear removes it. Several getters are just other names for the same value.
 */
package de.vw.exam.server.shared.common.callercontext;

import de.vw.exam.server.shared.common.ModelAndSessionId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the calling thread works with: its session, its model, the model configuration of its
 * session and the version pickers it sees the model through.
 */
public final class CallerContext {
    /**
     * A thread that never set anything gets an empty Data, with a null session, model and
     * configuration and no pickers.
     */
    private static final ThreadLocal<Data> DATA = ThreadLocal.withInitial(Data::new);

    private CallerContext() {
    }

    /** The caller data of one thread. */
    public static final class Data {
        private String sessionId;
        private String modelName;
        private Long modelConfigurationId;
        private final Map<Long, VersionPicker> id2Picker = new LinkedHashMap<>();

        public Map<Long, VersionPicker> getId2Picker() {
            return id2Picker;
        }
    }

    public static Data getData() {
        return DATA.get();
    }

    /** Starts the caller data of the thread anew, for the session and model given. */
    public static void setCurrentSessionIdAndModelName(String sessionId, String modelName) {
        // Creates a new Data rather than changing fields, so the configuration id and pickers left
        // by the thread's previous caller are dropped.
        Data data = new Data();
        data.sessionId = sessionId;
        data.modelName = modelName;
        DATA.set(data);
    }

    /** Forgets the caller data of the thread. */
    public static void clear() {
        // Pooled threads keep their record until this is called.
        DATA.remove();
    }

    /** @return the combined session-and-model id of the caller */
    public static String getCurrentSessionIdWithModel() {
        Data data = DATA.get();
        // With nothing set this gives "null@null", and with session "s1" and model "m1" it gives
        // "s1@m1".
        return ModelAndSessionId.compose(data.sessionId, data.modelName);
    }

    public static String getSessionIdWithModel() {
        return getCurrentSessionIdWithModel();
    }

    public static String getCurrentModelName() {
        return DATA.get().modelName;
    }

    public static void setModelConfigurationId(Long modelConfigurationId) {
        DATA.get().modelConfigurationId = modelConfigurationId;
    }

    public static Long getModelConfigurationId() {
        return DATA.get().modelConfigurationId;
    }

    public static Long getCurrentModelConfigurationId() {
        return getModelConfigurationId();
    }

    public static void addVersionPicker(VersionPicker picker) {
        // Pickers are keyed by id in insertion order, so a second picker with the same id replaces
        // the first but keeps its place.
        DATA.get().id2Picker.put(picker.getId(), picker);
    }

    /** @return a new collection of the ids of the caller's pickers */
    public static Collection<Long> getPickerIds() {
        // Returns a copy, so pickers added later do not appear in it.
        // CreateCurrentEntityManagerInterceptor relies on this to remember which pickers came from
        // the configuration.
        return new ArrayList<>(DATA.get().id2Picker.keySet());
    }

    public static Collection<Long> getCurrentPickerIDs() {
        return getPickerIds();
    }

    public static boolean hasPickerIDs() {
        return !DATA.get().id2Picker.isEmpty();
    }

    /** @return the caller's picker of the model domain, or null */
    public static VersionPicker getVersionPickerForDomain(Long domainId) {
        // Returns the first match in insertion order, and a null domain id matches nothing.
        for (VersionPicker picker : DATA.get().id2Picker.values()) {
            if (domainId != null && domainId.equals(picker.getDomainId())) {
                return picker;
            }
        }
        return null;
    }
}
