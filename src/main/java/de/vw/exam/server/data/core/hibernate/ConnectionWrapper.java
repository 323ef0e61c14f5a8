/*
 * Reaches the JDBC connection under an entity manager's Hibernate session and hands out statements
 * on it, turning SQL exceptions into JPA persistence exceptions where checked exceptions are not
 * wanted.
 */
package de.vw.exam.server.data.core.hibernate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import org.hibernate.Session;

/**
 * Gives JDBC access to the connection of an entity manager, inside its transaction.
 */
public class ConnectionWrapper {
    private final Connection connection;

    public ConnectionWrapper(EntityManager em) {
        // The connection is fetched once, at construction, so all statements from this wrapper
        // share it; this class never closes them.
        this.connection = em.unwrap(Session.class).doReturningWork(conn -> conn);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // Unlike getStatement, this lets SQLException through to the caller.
        return connection.prepareStatement(sql);
    }

    /** @return a new statement on the connection */
    public Statement getStatement() {
        try {
            return connection.createStatement();
        } catch (SQLException e) {
            throw convertException(e);
        }
    }

    /** @return the SQL exception as the persistence exception it stands for */
    public static PersistenceException convertException(SQLException e) {
        // The SQL exception is kept as the cause, so its SQL state and error code stay reachable.
        return new PersistenceException(e.getMessage(), e);
    }
}
