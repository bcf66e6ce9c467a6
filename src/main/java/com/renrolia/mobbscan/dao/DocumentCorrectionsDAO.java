package com.renrolia.mobbscan.dao;

import com.renrolia.mobbscan.vo.DocumentCorrections;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the correction tables from the DOCUMENT_CORRECTIONS table of an embedded H2 database over
 * JDBC. The database URL is the setting {@value #DB_URL_PROPERTY} (a Java system property), by default an
 * in-memory database. On first use the table is created from /db/document_corrections.sql and, when
 * empty, filled from the data file /db/document_corrections.txt shipped with the engine.
 */
public class DocumentCorrectionsDAO {

    public static final String DB_URL_PROPERTY = "mobbscan.db.url";
    public static final String DEFAULT_DB_URL = "jdbc:h2:mem:mobbscan;DB_CLOSE_DELAY=-1";

    private static final String FIND = "SELECT ORIGINAL_VALUE, REPLACEMENT_VALUE FROM DOCUMENT_CORRECTIONS"
            + " WHERE COUNTRY IS NOT DISTINCT FROM ? AND TYPE_CORRECTION = ? ORDER BY ID";
    private static final String INSERT = "INSERT INTO DOCUMENT_CORRECTIONS"
            + " (COUNTRY, TYPE_CORRECTION, ORIGINAL_VALUE, REPLACEMENT_VALUE) VALUES (?, ?, ?, ?)";

    private final String url = System.getProperty(DB_URL_PROPERTY, DEFAULT_DB_URL);

    private boolean ready;

    /**
     * Rows of one correction type in the order of the data file. A null country reads the rows that
     * belong to no country (such as the list of country names).
     */
    public List<DocumentCorrections> findReplacementWord(String country, String typeCorrection) {
        List<DocumentCorrections> corrections = new ArrayList<>();
        try (Connection connection = connect(); PreparedStatement find = connection.prepareStatement(FIND)) {
            find.setString(1, country);
            find.setString(2, typeCorrection);
            try (ResultSet rows = find.executeQuery()) {
                while (rows.next()) {
                    corrections.add(new DocumentCorrections(rows.getString(1), rows.getString(2)));
                }
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("Cannot read the document corrections from " + url, e);
        }
        return corrections;
    }

    private Connection connect() throws SQLException, IOException {
        Connection connection = DriverManager.getConnection(url);
        if (!ready) {
            synchronized (DocumentCorrectionsDAO.class) {
                createAndFill(connection);
            }
            ready = true;
        }
        return connection;
    }

    private static void createAndFill(Connection connection) throws SQLException, IOException {
        try (Statement statement = connection.createStatement()) {
            for (String sql : read("/db/document_corrections.sql").split(";")) {
                if (!sql.trim().isEmpty()) {
                    statement.execute(sql);
                }
            }
            try (ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM DOCUMENT_CORRECTIONS")) {
                if (count.next() && count.getInt(1) > 0) {
                    return;
                }
            }
        }
        // Data lines are COUNTRY|TYPE_CORRECTION|ORIGINAL_VALUE|REPLACEMENT_VALUE; '#' starts a comment line.
        try (PreparedStatement insert = connection.prepareStatement(INSERT)) {
            for (String line : read("/db/document_corrections.txt").split("\n")) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\|", -1);
                insert.setString(1, fields[0].isEmpty() ? null : fields[0]);
                insert.setString(2, fields[1]);
                insert.setString(3, fields[2]);
                insert.setString(4, fields[3].trim());
                insert.addBatch();
            }
            insert.executeBatch();
        }
    }

    private static String read(String resource) throws IOException {
        InputStream in = DocumentCorrectionsDAO.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("Missing resource " + resource);
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }
}
