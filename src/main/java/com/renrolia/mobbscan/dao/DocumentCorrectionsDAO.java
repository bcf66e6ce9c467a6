package com.renrolia.mobbscan.dao;

import com.renrolia.mobbscan.vo.DocumentCorrections;

import java.io.IOException;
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
 * JDBC (see {@link Database} for its URL). On first use the table is created from /db/document_corrections.sql and, when
 * empty, filled from the data file /db/document_corrections.txt shipped with the engine.
 */
public class DocumentCorrectionsDAO {

    private static final String FIND = "SELECT ORIGINAL_VALUE, REPLACEMENT_VALUE FROM DOCUMENT_CORRECTIONS"
            + " WHERE COUNTRY IS NOT DISTINCT FROM ? AND TYPE_CORRECTION = ? ORDER BY ID";
    private static final String INSERT = "INSERT INTO DOCUMENT_CORRECTIONS"
            + " (COUNTRY, TYPE_CORRECTION, ORIGINAL_VALUE, REPLACEMENT_VALUE) VALUES (?, ?, ?, ?)";

    private final String url = Database.url();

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
        Database.runScript(connection, "/db/document_corrections.sql");
        try (Statement statement = connection.createStatement();
             ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM DOCUMENT_CORRECTIONS")) {
            if (count.next() && count.getInt(1) > 0) {
                return;
            }
        }
        // Data lines are COUNTRY|TYPE_CORRECTION|ORIGINAL_VALUE|REPLACEMENT_VALUE; '#' starts a comment line.
        try (PreparedStatement insert = connection.prepareStatement(INSERT)) {
            for (String line : Database.read("/db/document_corrections.txt").split("\n")) {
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
}
