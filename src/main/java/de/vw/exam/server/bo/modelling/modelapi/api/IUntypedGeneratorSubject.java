/*
 * Only the subject id can be changed; branch, version and context are read-only through this
 * interface.
 */
package de.vw.exam.server.bo.modelling.modelapi.api;

/**
 * What a generator works on: an element version, or an element within a version configuration
 * or picker (the context). Ids are in VAL form; a context id of 0 means no context.
 */
public interface IUntypedGeneratorSubject {
    long getSubjectId();

    void setSubjectId(long subjectId);

    int getSubjectBranchId();

    int getSubjectVersion();

    long getContextID();
}
