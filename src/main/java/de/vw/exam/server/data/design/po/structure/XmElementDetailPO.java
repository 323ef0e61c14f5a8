/*
 * Base mapping for the per-kind detail tables. Each subclass entity shares its key with one
 * XmElementVersionPO row and stores the kind's serialized XML plus its own fields. The shared
 * accessors forward to that version row, so elementVersion must be set before they are used.
 * Recording is split: the version row records its own fields in its setters. This class instead
 * snapshots the detail's fields when recording is switched on, and getChangedFeatures later diffs
 * the current values against that snapshot, mapping each field to ids from ChangedFeature or
 * numbered from 30.
 */
package de.vw.exam.server.data.design.po.structure;

import de.vw.exam.server.data.design.po.types.IdObjBranchVersion;

import de.vw.exam.shared.ws1.basetypes.ElementKind;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.MappedSuperclass;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import javax.persistence.Version;

/**
 * The kind-specific detail of an element version; each kind with a detail has a table of its own.
 */
@MappedSuperclass
public abstract class XmElementDetailPO implements IElementVersionPO {
    /** The feature ids from here on stand for the fields that no {@link ChangedFeature} names. */
    private static final int FIRST_UNNAMED_FEATURE = 30;

    @EmbeddedId
    private IdObjBranchVersion id;
    /**
     * The join columns reuse the key's column names, so the link needs no foreign key columns of
     * its own.
     */
    @MapsId
    @OneToOne
    @JoinColumns({ @JoinColumn(name = "elementId", referencedColumnName = "elementId"),
            @JoinColumn(name = "branchId", referencedColumnName = "branchId"),
            @JoinColumn(name = "versionId", referencedColumnName = "versionId") })
    private XmElementVersionPO elementVersion;
    /** Raised whenever the row is written; a save refuses a copy whose lockv2 differs from the row's. */
    @Version
    private short lockv2;
    /** The serialized object of the version, as XML text. */
    @Column(columnDefinition = "text")
    private String serialized;
    /** The values of the detail's fields, by name, when the recording of changes began, else null. */
    @Transient
    private Map<String, Object> recordedValues;

    @Override
    public IdObjBranchVersion getId() {
        return id;
    }

    @Override
    public void setId(IdObjBranchVersion id) {
        this.id = id;
    }

    @Override
    public XmElementVersionPO getElementVersion() {
        return elementVersion;
    }

    public void setElementVersion(XmElementVersionPO elementVersion) {
        this.elementVersion = elementVersion;
    }

    public short getLockv2() {
        return lockv2;
    }

    public void setLockv2(short lockv2) {
        this.lockv2 = lockv2;
    }

    public String getSerialized() {
        return serialized;
    }

    public void setSerialized(String serialized) {
        this.serialized = serialized;
    }

    /**
     * Every shared accessor from here on reads or writes elementVersion. If it is null, they throw
     * NullPointerException.
     */
    @Override
    public XmElementPO getElement() {
        return elementVersion.getElement();
    }

    @Override
    public String getUuid() {
        return elementVersion.getUuid();
    }

    @Override
    public Long getDomainId() {
        return elementVersion.getDomainId();
    }

    @Override
    public ElementKind getElementKind() {
        return elementVersion.getElementKind();
    }

    /**
     * Changes made through these setters are recorded on the version row and show in its
     * getChangedFeatures, not in this class's.
     */
    @Override
    public void setElementKind(ElementKind kind) {
        elementVersion.setElementKind(kind);
    }

    @Override
    public String getName() {
        return elementVersion.getName();
    }

    @Override
    public void setName(String name) {
        elementVersion.setName(name);
    }

    @Override
    public Long getParentId() {
        return elementVersion.getParentId();
    }

    @Override
    public void setParentId(Long parentId) {
        elementVersion.setParentId(parentId);
    }

    @Override
    public short getLockv() {
        return elementVersion.getLockv();
    }

    @Override
    public void setLockv(short lockv) {
        elementVersion.setLockv(lockv);
    }

    @Override
    public void setLastWriteBy(String lastWriteBy) {
        elementVersion.setLastWriteBy(lastWriteBy);
    }

    @Override
    public void setLastWriteDate(long lastWriteDate) {
        elementVersion.setLastWriteDate(lastWriteDate);
    }

    @Override
    public Long getIconStereotypeId() {
        return elementVersion.getIconStereotypeId();
    }

    @Override
    public void setIconStereotypeId(Long iconStereotypeId) {
        elementVersion.setIconStereotypeId(iconStereotypeId);
    }

    @Override
    public void setGeneric(boolean generic) {
        elementVersion.setGeneric(generic);
    }

    /**
     * @return the ids of the detail's own features changed while changes were recorded: for each
     *         changed field, the ids that a {@link ChangedFeature} of the class or of a superclass
     *         names for it; the fields that none names follow from 30 on: the serialized object
     *         first, then the others in the order they are declared, those of the superclass first
     */
    public Collection<Integer> getChangedFeatures() {
        // Recording was never switched on, so there is no snapshot and nothing counts as changed.
        if (recordedValues == null) {
            return Collections.emptySet();
        }
        Map<String, int[]> named = new HashMap<>();
        // Walks from the concrete class up to, but not into, this class. putIfAbsent lets a
        // subclass's ChangedFeature for a field win over a superclass's.
        // getDeclaredAnnotationsByType also unwraps the List container of repeated annotations.
        for (Class<?> c = getClass(); c != XmElementDetailPO.class; c = c.getSuperclass()) {
            for (ChangedFeature feature : c.getDeclaredAnnotationsByType(ChangedFeature.class)) {
                named.putIfAbsent(feature.field(), feature.ids());
            }
        }
        Set<Integer> changed = new HashSet<>();
        // Unnamed fields take the next number in featureValues order. With @ChangedFeature(field =
        // "serialized", ids = 5) and own fields read as a then b, serialized maps to 5, a to 30
        // and b to 31; without the annotation, serialized takes 30, a 31 and b 32.
        int unnamed = FIRST_UNNAMED_FEATURE;
        for (Map.Entry<String, Object> field : featureValues().entrySet()) {
            // The counter advances for unchanged fields too, because ids are chosen before the
            // comparison, so the numbering never depends on what changed.
            int[] ids = named.containsKey(field.getKey()) ? named.get(field.getKey()) : new int[] {unnamed++};
            // deepEquals compares array-valued fields by content. A field named under several ids
            // adds all of them.
            if (!Objects.deepEquals(recordedValues.get(field.getKey()), field.getValue())) {
                for (int id : ids) {
                    changed.add(id);
                }
            }
        }
        // A fresh set, holding each id once however many fields share it.
        return changed;
    }

    /** @return the serialized object, then the values of the kind's own fields, by name */
    private Map<String, Object> featureValues() {
        // Collects the chain from the concrete class up to just below this class, inserting at the
        // front so superclass fields are read first.
        List<Class<?>> classes = new ArrayList<>();
        for (Class<?> c = getClass(); c != XmElementDetailPO.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        Map<String, Object> values = new LinkedHashMap<>();
        // serialized goes in first so it takes the first unnumbered id. This class's other fields
        // are never read, since the class itself is not in the chain.
        values.put("serialized", serialized);
        try {
            for (Class<?> c : classes) {
                for (Field field : c.getDeclaredFields()) {
                    // Static and @Transient fields are skipped; the rest are read in the order
                    // getDeclaredFields returns them.
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Transient.class)) {
                        // Lets reflection read the private fields of subclasses.
                        field.setAccessible(true);
                        values.put(field.getName(), field.get(this));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Rethrown unchecked, so callers of getChangedFeatures and setEnableRecordChanges need
            // no checked handling.
            throw new IllegalStateException(e);
        }
        return values;
    }

    @Override
    public boolean isRecording() {
        // The recording flag lives only on the version row; this class holds just the snapshot.
        return elementVersion.isRecording();
    }

    @Override
    public void setEnableRecordChanges(boolean recording) {
        // The flag is passed to the version row first.
        elementVersion.setEnableRecordChanges(recording);
        // The snapshot is taken only on the first switch-on, so switching off and on again keeps
        // comparing against those first values. Switching off keeps the snapshot, and
        // getChangedFeatures compares it with the fields as they are at call time.
        if (recording && recordedValues == null) {
            recordedValues = featureValues();
        }
    }
}
