package com.renrolia.mobbscan.dao;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The engine's embedded H2 database, shared by its DAOs: its URL is the setting
 * {@value #URL_PROPERTY} (a Java system property), by default an in-memory database.
 */
final class Database {

    static final String URL_PROPERTY = "mobbscan.db.url";
    static final String DEFAULT_URL = "jdbc:h2:mem:mobbscan;DB_CLOSE_DELAY=-1";

    private Database() {
    }

    static String url() {
        return System.getProperty(URL_PROPERTY, DEFAULT_URL);
    }

    /**
     * Runs the statements, separated by ';', of an SQL script shipped with the engine.
     */
    static void runScript(Connection connection, String resource) throws SQLException, IOException {
        try (Statement statement = connection.createStatement()) {
            for (String sql : read(resource).split(";")) {
                if (!sql.trim().isEmpty()) {
                    statement.execute(sql);
                }
            }
        }
    }

    /**
     * @return the text of a resource shipped with the engine
     */
    static String read(String resource) throws IOException {
        try (InputStream in = Database.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Missing resource " + resource);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
