/*
 * Unchecked exception that reports which content of which element could not be hashed and keeps
 * the underlying error as its cause.
 */
package de.vw.exam.server.data.design.signature;

/**
 * The signature of a content could not be computed.
 */
public class SignatureGenerationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * @param elementName the full name of the element the content belongs to
     * @param objectKind what holds the content, e.g. "blob"
     * @param featureName which content of it, e.g. "content"
     * @param cause why the signature could not be computed
     */
    public SignatureGenerationException(String elementName, String objectKind, String featureName, Throwable cause) {
        // Builds, for example, "The signature of the content of the blob of X could not be
        // generated" for feature content, object blob and element X.
        super(String.format("The signature of the %s of the %s of %s could not be generated", featureName,
                objectKind, elementName), cause);
    }
}
