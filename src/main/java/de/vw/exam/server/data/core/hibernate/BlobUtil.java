/*
 * Creates JDBC blobs with the Hibernate session behind an entity manager, from a byte array or
 * from a stream that is first read fully into memory.
 */
package de.vw.exam.server.data.core.hibernate;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;

import javax.persistence.EntityManager;

import org.hibernate.Session;

/**
 * Makes blobs to store through an entity manager.
 */
public final class BlobUtil {
    private BlobUtil() {
    }

    public static Blob getBlobOfBytes(EntityManager em, byte[] bytes) {
        return em.unwrap(Session.class).getLobHelper().createBlob(bytes);
    }

    /** @return a blob of the stream's content, which has the given length; the stream is closed */
    public static Blob getBlobOfInputStream(EntityManager em, InputStream in, long length) throws IOException {
        try (InputStream stream = in) {
            // Reads up to length bytes, so a stream that ends earlier yields a shorter blob; the
            // stream is closed even when reading fails.
            return getBlobOfBytes(em, stream.readNBytes((int) length));
        }
    }
}
