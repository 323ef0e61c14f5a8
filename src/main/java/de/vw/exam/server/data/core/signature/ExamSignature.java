/*
 * Holds an algorithm name and a hash as given and derives from them the combined signature text
 * and the list of hashes used for lookup; it computes no digests itself.
 */
package de.vw.exam.server.data.core.signature;

import java.util.Collections;
import java.util.List;

/**
 * The digest of a content: its hash, which identifies equal contents, and its signature, which
 * names the digest algorithm with the hash.
 */
public class ExamSignature {
    private final String algorithm;
    private final String hash;

    /**
     * @param algorithm the name of the digest algorithm, e.g. SHA-1
     * @param hash the digest of the content as lower-case hexadecimal text
     */
    public ExamSignature(String algorithm, String hash) {
        this.algorithm = algorithm;
        this.hash = hash;
    }

    /** @return the digest of the content as lower-case hexadecimal text */
    public String getHash() {
        return hash;
    }

    /** @return the algorithm and the hash, e.g. "SHA-1:2fd4e1c6..." */
    public String getSignature() {
        // The char ':' is appended to a String, so this is concatenation, not char arithmetic:
        // "SHA-1" and "ab12" give "SHA-1:ab12".
        return algorithm + ':' + hash;
    }

    /** @return the hashes under which a stored content equal to this one is found */
    public List<String> getRawList() {
        // Always exactly one entry, the hash alone without the algorithm, in an immutable list.
        return Collections.singletonList(hash);
    }

    @Override
    public String toString() {
        // toString is the signature, so logs show the algorithm too.
        return getSignature();
    }
}
