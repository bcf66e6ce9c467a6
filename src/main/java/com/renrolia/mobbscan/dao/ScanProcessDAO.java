/*
 * Stores and finds scan processes in the SCAN_PROCESS table, opening a new JDBC connection for
 * every call through connect(), which runs the table script on the first connection of each
 * instance. Each query is built from the text of a where clause and a list of values in the same
 * order: and() adds a condition only with a non-null value, and prepare() binds the values by
 * position. Rows are read back in the order of COLUMNS, and insert and update bind the same
 * fourteen values in that order, scan id last. Reads, count and delete throw IllegalStateException
 * when the database fails; insert, update and deleteInBatch log the failure instead.
 */
package com.renrolia.mobbscan.dao;

import com.renrolia.mobbscan.pojos.ScanProcess;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Scan processes in the SCAN_PROCESS table of an embedded H2 database over JDBC. The database is
 * the engine's {@link Database}; the table is made from /db/scan_process.sql on first use. A deleted process stays as a
 * row marked DELETED, seen only when asked for.
 */
public class ScanProcessDAO {


    /**
     * Used only where a failure is logged rather than thrown: write() and deleteInBatch().
     */
    private static final Logger LOG = LoggerFactory.getLogger(ScanProcessDAO.class);

    /**
     * The order here is the contract for query(), which reads columns 1 to 14 by index, and for
     * write(), which binds its fourteen values in this order; SCAN_ID must stay last so that the
     * same values also fit UPDATE, whose last placeholder is the WHERE SCAN_ID.
     */
    private static final String COLUMNS = "LICENSE_ID, DOCUMENT_TYPE, STATUS, OPERATION_MODE, CLIENT_VERSION, SCAN_TIME,"
            + " SCAN_TIME_TOTAL, SCAN_TIME_OCR, SCAN_TIME_FRONT, SCAN_TIME_BACK, FACE_MATCHING_RESULT,"
            + " USED_VALIDATION_MATRIX, VALID_PROCESS, SCAN_ID";
    /**
     * The clause ends in WHERE, so every caller of query() passes a where text that starts with a
     * condition, such as NOT_DELETED or the scan id test.
     */
    private static final String SELECT = "SELECT " + COLUMNS + " FROM SCAN_PROCESS WHERE ";
    private static final String NOT_DELETED = "DELETED = FALSE";
    private static final String INSERT = "INSERT INTO SCAN_PROCESS (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Sets the thirteen columns in COLUMNS order and keys the row by SCAN_ID, so write() can bind
     * one list for both INSERT and UPDATE.
     */
    private static final String UPDATE = "UPDATE SCAN_PROCESS SET LICENSE_ID = ?, DOCUMENT_TYPE = ?, STATUS = ?, OPERATION_MODE = ?,"
            + " CLIENT_VERSION = ?, SCAN_TIME = ?, SCAN_TIME_TOTAL = ?, SCAN_TIME_OCR = ?, SCAN_TIME_FRONT = ?, SCAN_TIME_BACK = ?,"
            + " FACE_MATCHING_RESULT = ?, USED_VALIDATION_MATRIX = ?, VALID_PROCESS = ? WHERE SCAN_ID = ?";

    /**
     * Read once, when the DAO is made; a later change to the system property does not move an
     * existing instance to another database.
     */
    private final String url = Database.url();

    /**
     * Per instance and not shared, so each new DAO runs the table script again on its first
     * connection.
     */
    private boolean ready;

    /**
     * @return the process not deleted with that scan id, or null
     */
    public ScanProcess getScanProcessByScanId(String scanId) {
        return getScanProcessByScanId(scanId, Boolean.FALSE);
    }

    /**
     * @param includeDeleted TRUE to find a process also when it is marked deleted
     */
    public ScanProcess getScanProcessByScanId(String scanId, Boolean includeDeleted) {
        // Boolean.TRUE.equals treats a null includeDeleted like FALSE, so deleted rows are then
        // left out.
        List<ScanProcess> found = query("SCAN_ID = ?" + (Boolean.TRUE.equals(includeDeleted) ? "" : " AND " + NOT_DELETED),
                new ArrayList<>(Arrays.asList(scanId)));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Stores a new process; one without a scan id gets a new one.
     *
     * @return 0 when stored, -1 when the database refused it
     */
    public long insert(ScanProcess scanProcess) {
        if (scanProcess.getScanId() == null) {
            scanProcess.setScanId(UUID.randomUUID().toString());
        }
        // write() returns the row count, or -1 when execute() failed and the error was logged; one
        // row written gives 0.
        return write(INSERT, scanProcess) == 1 ? 0 : -1;
    }

    public void update(ScanProcess scanProcess) {
        // The row count is dropped: an update that matches no scan id, or that fails and is
        // logged, ends without any sign to the caller.
        write(UPDATE, scanProcess);
    }

    /**
     * Processes of a licence whose scan time is within the bounds; a null argument does not
     * filter.
     */
    public List<ScanProcess> findScanProcessBetweenDates(String licenseId, Timestamp from, Timestamp to,
            String documentType, String status) {
        StringBuilder where = new StringBuilder(NOT_DELETED);
        List<Object> values = new ArrayList<>();
        and(where, values, "LICENSE_ID = ?", licenseId);
        and(where, values, "SCAN_TIME >= ?", from);
        and(where, values, "SCAN_TIME <= ?", to);
        and(where, values, "DOCUMENT_TYPE = ?", documentType);
        and(where, values, "STATUS = ?", status);
        return query(where + " ORDER BY SCAN_TIME", values);
    }

    /**
     * Processes not COMPLETE started up to a time (any time when null) of a licence (any when
     * null); only those waiting for a side when onlyPendingStatus.
     */
    public List<ScanProcess> findIncompleteScan(String licenseId, Timestamp toDate, boolean onlyPendingStatus) {
        StringBuilder where = new StringBuilder(NOT_DELETED + " AND STATUS <> ?");
        // The first bound value answers the STATUS <> ? placeholder, so the values that and()
        // appends next line up with the conditions after it.
        List<Object> values = new ArrayList<>(Arrays.asList(ScanProcess.ScanProcessStatus.COMPLETE.toString()));
        and(where, values, "LICENSE_ID = ?", licenseId);
        and(where, values, "SCAN_TIME <= ?", toDate);
        // In Java the pattern is PENDING\\_%, so the database sees PENDING\_%, where H2's default
        // backslash escape makes the underscore literal: PENDING_BACK matches, while PENDINGX or
        // PENDING alone do not.
        and(where, values, "STATUS LIKE ?", onlyPendingStatus ? "PENDING\\_%" : null);
        return query(where + " ORDER BY SCAN_TIME", values);
    }

    public List<ScanProcess> listScanProcessesByDocumentType(String documentType, List<String> licenseIds) {
        List<Object> values = new ArrayList<>();
        return query(byTypeAndLicences(documentType, licenseIds, values) + " ORDER BY SCAN_TIME", values);
    }

    public long count(String documentType, List<String> licenseIds) {
        List<Object> values = new ArrayList<>();
        String sql = "SELECT COUNT(*) FROM SCAN_PROCESS WHERE " + byTypeAndLicences(documentType, licenseIds, values);
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, values);
             ResultSet rows = statement.executeQuery()) {
            // COUNT(*) always returns exactly one row, so next() is not checked.
            rows.next();
            return rows.getLong(1);
        } catch (SQLException | IOException e) {
            throw failure(e);
        }
    }

    /**
     * Removes the process's row.
     */
    public void delete(ScanProcess scanProcess) {
        // Unlike deleteInBatch, this removes the row for good, and a database failure is thrown,
        // not logged.
        execute("DELETE FROM SCAN_PROCESS WHERE SCAN_ID = ?", Arrays.asList(scanProcess.getScanId()));
    }

    /**
     * Marks the processes deleted in one batch.
     *
     * @return the number of processes marked, -1 when the database failed
     */
    public int deleteInBatch(List<ScanProcess> scanProcesses) {
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement("UPDATE SCAN_PROCESS SET DELETED = TRUE WHERE SCAN_ID = ?")) {
            for (ScanProcess scanProcess : scanProcesses) {
                statement.setString(1, scanProcess.getScanId());
                statement.addBatch();
            }
            int marked = 0;
            for (int count : statement.executeBatch()) {
                // JDBC may report SUCCESS_NO_INFO (-2) for a batch entry; clamping to 0 keeps such
                // entries from lowering the total, though they are then not counted as marked.
                marked += Math.max(count, 0);
            }
            return marked;
        } catch (SQLException | IOException e) {
            LOG.error("Scan processes not marked deleted: " + e.getMessage());
            return -1;
        }
    }

    private static String byTypeAndLicences(String documentType, List<String> licenseIds, List<Object> values) {
        StringBuilder where = new StringBuilder(NOT_DELETED);
        and(where, values, "DOCUMENT_TYPE = ?", documentType);
        if (licenseIds != null && !licenseIds.isEmpty()) {
            where.append(" AND LICENSE_ID IN (").append(String.join(", ", java.util.Collections.nCopies(licenseIds.size(), "?"))).append(')');
            values.addAll(licenseIds);
        }
        return where.toString();
    }

    private static void and(StringBuilder where, List<Object> values, String condition, Object value) {
        // A null value leaves both the condition and its placeholder out, which keeps the where
        // text and the values list the same length and order.
        if (value != null) {
            where.append(" AND ").append(condition);
            values.add(value);
        }
    }

    private List<ScanProcess> query(String where, List<Object> values) {
        List<ScanProcess> found = new ArrayList<>();
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, SELECT + where, values);
             ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
                ScanProcess scanProcess = new ScanProcess();
                scanProcess.setLicenseId(rows.getString(1));
                scanProcess.setDocumentType(rows.getString(2));
                scanProcess.setStatus(rows.getString(3));
                scanProcess.setOperationMode(rows.getString(4));
                scanProcess.setClientVersion(rows.getString(5));
                scanProcess.setScanTime(rows.getTimestamp(6));
                // JDBC getLong, getInt and getBoolean return 0 or false for a NULL column, so a
                // missing time or flag comes back as 0 or false rather than null.
                scanProcess.setScanTimeTotal(rows.getLong(7));
                scanProcess.setScanTimeOCR(rows.getLong(8));
                scanProcess.setScanTimeFront(rows.getLong(9));
                scanProcess.setScanTimeBack(rows.getLong(10));
                scanProcess.setFaceMatchingResult(rows.getString(11));
                scanProcess.setUsedValidationMatrix(rows.getInt(12));
                scanProcess.setValidProcess(rows.getBoolean(13));
                scanProcess.setScanId(rows.getString(14));
                found.add(scanProcess);
            }
        } catch (SQLException | IOException e) {
            throw failure(e);
        }
        return found;
    }

    private int write(String sql, ScanProcess p) {
        try {
            return execute(sql, Arrays.asList(p.getLicenseId(), p.getDocumentType(), p.getStatus(), p.getOperationMode(),
                    p.getClientVersion(), p.getScanTime(), p.getScanTimeTotal(), p.getScanTimeOCR(), p.getScanTimeFront(),
                    p.getScanTimeBack(), p.getFaceMatchingResult(), p.getUsedValidationMatrix(), p.isValidProcess(), p.getScanId()));
        } catch (IllegalStateException e) {
            LOG.error(e.getMessage());
            return -1;
        }
    }

    private int execute(String sql, List<Object> values) {
        try (Connection connection = connect(); PreparedStatement statement = prepare(connection, sql, values)) {
            return statement.executeUpdate();
        } catch (SQLException | IOException e) {
            throw failure(e);
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, List<Object> values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            // JDBC parameters are counted from 1, hence i + 1; setObject binds the Timestamp,
            // Long, Integer and Boolean values by their own types.
            statement.setObject(i + 1, values.get(i));
        }
        return statement;
    }

    private Connection connect() throws SQLException, IOException {
        Connection connection = DriverManager.getConnection(url);
        if (!ready) {
            // Runs before ready is set, so if the script fails the flag stays false and the next
            // call tries it again.
            Database.runScript(connection, "/db/scan_process.sql");
            ready = true;
        }
        return connection;
    }

    private IllegalStateException failure(Exception e) {
        return new IllegalStateException("Scan processes not reached in " + url + ": " + e.getMessage(), e);
    }
}
