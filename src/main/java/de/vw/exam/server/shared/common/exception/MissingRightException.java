/*
 * Fault for a user who lacks a right on an element. The message names the user, the right and the
 * quoted element name.
 */
package de.vw.exam.server.shared.common.exception;

import de.vw.exam.shared.ws1.basetypes.AuthRight;

/**
 * The calling user lacks a right on an element.
 */
public class MissingRightException extends ServerFaultException {
    private static final long serialVersionUID = 1L;

    public MissingRightException(AuthRight right, String userName, String elementName) {
        super("User " + userName + " lacks the right " + right + " on '" + elementName + "'");
    }
}
