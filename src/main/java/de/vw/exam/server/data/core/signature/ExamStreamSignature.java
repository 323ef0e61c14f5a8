/*
 * Adds the byte count of the content that was read to a signature; hash, signature and raw list
 * behave as in ExamSignature.
 */
package de.vw.exam.server.data.core.signature;

/**
 * The digest of a content read from a stream, with the number of bytes read.
 */
public class ExamStreamSignature extends ExamSignature {
    private final long size;

    public ExamStreamSignature(String algorithm, String hash, long size) {
        super(algorithm, hash);
        this.size = size;
    }

    /** @return the number of bytes of the content */
    public long getSize() {
        return size;
    }
}
