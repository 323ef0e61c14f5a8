/*
 * Hashes a text or a stream with one message digest algorithm and returns the lowercase hex digest
 * together with the algorithm name, plus the byte count for a stream. One shared instance is built
 * for SHA-1. A new MessageDigest is obtained on each call, so the shared instance keeps no
 * changing state between calls.
 */
package de.vw.exam.server.data.design.signature;

import de.vw.exam.server.data.core.signature.ExamSignature;
import de.vw.exam.server.data.core.signature.ExamStreamSignature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * Computes the signatures of contents with a message digest algorithm.
 */
public class SignatureGenerator {
    private static final String DEFAULT_ALGORITHM = "SHA-1";
    private static final SignatureGenerator DEFAULT = new SignatureGenerator(DEFAULT_ALGORITHM);
    private static final int BUFFER_SIZE = 8192;

    private final String algorithm;

    private SignatureGenerator(String algorithm) {
        this.algorithm = algorithm;
    }

    /** @return the generator that uses SHA-1 */
    public static SignatureGenerator getDefault() {
        return DEFAULT;
    }

    /**
     * @return the signature of the text encoded in the charset; null text counts as empty
     */
    public ExamSignature generateSignature(String content, Charset charset)
            throws GeneralSecurityException, IOException {
        // Throws NoSuchAlgorithmException, a GeneralSecurityException, if the platform lacks the
        // algorithm.
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] bytes = content == null ? new byte[0] : content.getBytes(charset);
        return new ExamSignature(algorithm, toHex(digest.digest(bytes)));
    }

    /**
     * Reads the stream to its end and writes every byte read to the output, which stays open.
     *
     * @return the signature and the size of the content read
     */
    public ExamStreamSignature generateSignature(InputStream in, OutputStream out)
            throws GeneralSecurityException, IOException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] buffer = new byte[BUFFER_SIZE];
        long size = 0;
        int read;
        // Each chunk is hashed and copied before the next read, so the output receives exactly the
        // bytes that were hashed; size is a long, so contents over 2 GB are counted correctly.
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
            out.write(buffer, 0, read);
            size += read;
        }
        return new ExamStreamSignature(algorithm, toHex(digest.digest()), size);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Splits each byte into its high and low nibble, and masking with 0xF removes the sign
            // extension, so byte -1 becomes "ff" and byte 10 becomes "0a".
            text.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return text.toString();
    }
}
