package de.vw.exam.server.data.core.hibernate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.persistence.EntityManager;

import org.hibernate.Session;

/**
 * Gives JDBC access to the connection of an entity manager, inside its transaction.
 */
public class ConnectionWrapper {
    private final Connection connection;

    public ConnectionWrapper(EntityManager em) {
        this.connection = em.unwrap(Session.class).doReturningWork(conn -> conn);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }
}
