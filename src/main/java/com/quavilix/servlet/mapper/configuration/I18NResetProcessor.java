/*
 * Replaces the whole I18N table with translations read from the first sheet of an Excel workbook
 * in the data directory's tmp folder. prepare takes the file name from the request, and
 * resolveDictFile keeps that name inside the folder. execute finds the header row and reads the
 * language columns. It sets aside message codes that appear on more than one row, then deletes
 * every I18N row and batch-inserts one row per remaining code and language in a single
 * transaction. execute_v1 does the same load without header search or duplicate screening,
 * inserting cell by cell.
 */
package com.quavilix.servlet.mapper.configuration;

import com.quavilix.annotation.ElParameter;
import com.quavilix.common.util.ElapsedTimeUtil;
import com.quavilix.seculogic.config.Config;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.entity.IKeyVal;
import com.quavilix.seculogic.entity.User;
import com.quavilix.servlet.frontend.AbstractProcessor;
import com.quavilix.servlet.frontend.mapper.QuavilixRequestItem;
import com.quavilix.servlet.frontend.mapper.QuavilixResponseItem;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.log4j.Logger;

public class I18NResetProcessor extends AbstractProcessor {
    static Logger logger = Logger.getLogger(I18NRemoveProcessor.class);
    private final String SQL_DEL_STRING = "DELETE FROM I18N";

    private final String SQL_CHECKING_MSGCODE_STRING = "SELECT COUNT(*) FROM I18N where LANG=? and MSG_CODE=? ";

    private final String SQL_INSERT_STRING = "INSERT INTO I18N (LANG, MSG_CODE, MSG_TRANSLATED, IS_TRANSLATED ) VALUES (?,?,?,TRUE)";

    /**
     * Workbook name relative to the tmp folder under the configured data directory; a dictFileName
     * request parameter overwrites it in prepare.
     */
    @ElParameter
    public String dictFileName;

    HashMap<String, Object> reqParam;

    @Override
    public void prepare(QuavilixRequestItem reqItem, User loginuser, HashMap<String, String> ctxParam)
            throws Exception {
        super.prepare(reqItem, loginuser, ctxParam);
        reqParam = reqItem.getReqParam();

        // Only a non-null request value replaces the field, so an absent parameter keeps whatever
        // the field already held.
        if (reqParam.get("dictFileName") != null) {
            dictFileName = (String) reqParam.get("dictFileName");
        }
        if (showMeta) {
            return;
        }
    }

    /**
     * Builds the path under the data directory's tmp folder, then resolves both it and the folder
     * to absolute, normalized paths so that '..' segments are collapsed before the check. For
     * example, 'lang.xls' stays inside and is accepted. '../conf/x.xls' normalizes outside the
     * folder and an empty name normalizes to the folder itself, and both raise IOException.
     */
    private File resolveDictFile() throws IOException {
        File baseDir = new File(Config.getDataDir() + File.separator + "tmp");
        File dictFile = new File(Config.getDataDir() + File.separator + "tmp" + File.separator + dictFileName);
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = dictFile.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Invalid dictionary file name: " + dictFileName);
        }
        return dictFile;
    }

    @Override
    public QuavilixResponseItem execute() throws Exception {
        ElapsedTimeUtil timer = new ElapsedTimeUtil();
        timer.start();
        File dictFile = resolveDictFile();

        // jxl reads only the legacy .xls format, and only sheet 0 is used.
        Workbook w = Workbook.getWorkbook(dictFile);
        Sheet sheet = w.getSheet(0);
        // The header row is the first row holding any cell whose text is MSG_CODE in any case, and
        // row 0 is used when no row has one. With a title on row 0 and the header on row 1,
        // readFirst is 1 and data starts at row 2.
        int readFirst = IntStream.range(0, sheet.getRows()).limit(sheet.getRows())
                .filter(rowId -> Arrays.stream(sheet.getRow(rowId)).anyMatch(cell -> {
                    return (Strings.nullToEmpty(cell.getContents()).equalsIgnoreCase("MSG_CODE") ? true : false);
                })).findFirst().orElseGet(() -> 0);
        // Language codes are the header cells that are non-empty and not MSG_CODE, lowercased in
        // column order. Code i is later read from cell i+1 of each data row, so the message code
        // is expected in column 0 with the languages after it.
        List<String> lang_code = Arrays.stream(sheet.getRow(readFirst)).filter((cell) -> {
            return (!Strings.nullToEmpty(cell.getContents()).toUpperCase().equalsIgnoreCase("MSG_CODE"));
        }).filter(cell -> !Strings.isNullOrEmpty(cell.getContents())).map(cell -> cell.getContents().toLowerCase())
                .collect(Collectors.toList());

        logger.info("------------------------------------------------------------>");
        logger.info("Lang Input Types " + lang_code.stream().collect(Collectors.joining(",")));
        // Collects every data row whose first cell repeats another row's first cell. Rows are
        // keyed by row index with the code as value, grouped by code, and groups of two or more
        // are logged and flattened. If rows 5 and 9 both hold BTN_OK, both appear here and neither
        // is loaded.
        List<IKeyVal> dup = IntStream.range(readFirst + 1, sheet.getRows()).limit(sheet.getRows() - readFirst)
                .mapToObj(rowId -> {
                    Cell[] cells = sheet.getRow(rowId);

                    // Local holder pairing the row index, as a string, with the message code, so
                    // rows can be grouped by code and later matched back by index.
                    class Dummy implements IKeyVal {
                        private final String key, val;

                        public Dummy(String key, String val) {
                            this.key = key;
                            this.val = val;
                        }

                        @Override
                        public String getKey() {
                            return this.key;
                        }

                        @Override
                        public String getValue() {
                            return this.val;
                        }

                        @Override
                        public String toString() {
                            final StringBuilder sb = new StringBuilder("MSG_CODE{");
                            sb.append("rowId='").append(key).append('\'');
                            sb.append(", values='").append(val).append('\'');
                            sb.append('}');
                            return sb.toString();
                        }
                    }
                    // Rows with no cells or an empty first cell yield null and are dropped, so
                    // blank rows never count as duplicates.
                    return (cells.length == 0 || Strings.isNullOrEmpty(cells[0].getContents()) ? null
                            : new Dummy(String.valueOf(rowId), Strings.nullToEmpty(cells[0].getContents())));
                }).filter(Objects::nonNull).collect(Collectors.groupingBy(IKeyVal::getValue)).values().stream()
                .filter(dupList -> dupList.size() > 1).flatMap((dupList) -> {
                    logger.warn("MSG CODE OVERLAP > " + dupList);
                    return dupList.stream();
                }).collect(Collectors.toList());
        logger.info("-------------------------------------------------------------->");
        logger.info("Read Lang Pack Cnt >" + sheet.getRows() + ",First RowId > " + readFirst);
        try (Connection conn = DerbyUtil.getConnection()) {
            // The delete and the batch of inserts become visible together at commit.
            conn.setAutoCommit(false);

            // Both statements run on the same non-autocommit connection, so the delete is undone
            // if anything later fails.
            try (PreparedStatement delStmt = conn.prepareStatement(SQL_DEL_STRING);
                    PreparedStatement pstmt = conn.prepareStatement(SQL_INSERT_STRING)) {
                delStmt.executeUpdate();
                // Skips each row listed in dup by comparing its index with the stored key; dup is
                // scanned once per row.
                IntStream.range(readFirst + 1, sheet.getRows()).limit(sheet.getRows() - readFirst)
                        .filter(rowId -> dup.stream().anyMatch(k -> rowId == Integer.valueOf(k.getKey())) ? false
                                : true)
                        .forEach(rowId -> {
                            Cell cells[] = sheet.getRow(rowId);

                            // Empty rows are skipped here as well, since they were never checked
                            // for duplicates.
                            if (cells.length > 0 && !Strings.isNullOrEmpty(cells[0].getContents())) {
                                IntStream.range(0, lang_code.size()).limit(lang_code.size()).forEach(readLangPos -> {
                                    // A row with fewer cells than languages throws for the missing
                                    // columns. The exception is logged and only that language's
                                    // insert is left out, while the rest of the batch continues.
                                    try {
                                        pstmt.setString(1, lang_code.get(readLangPos).trim());
                                        pstmt.setString(2, cells[0].getContents().trim());
                                        pstmt.setString(3,
                                                Strings.nullToEmpty(cells[readLangPos + 1].getContents().trim()));
                                        pstmt.addBatch();
                                    } catch (Throwable ex) {
                                        logger.info(" MSG CODE OVERLAP > " + rowId + "," + cells[0].getContents());
                                        logger.error(ex, ex);
                                    }
                                });
                            }
                        });
                // All queued inserts go in one batch; a duplicate key or other SQL failure here
                // reaches the catch below.
                pstmt.executeBatch();
                conn.commit();
            } catch (Throwable e) {
                // Rollback restores the deleted rows, then the error is rethrown so the caller
                // sees the failure.
                conn.rollback();
                throw e;
            }
        } catch (Throwable error) {
            logger.error(error);
            throw error;
        }
        timer.end();
        logger.info("Read Lang End " + timer.getElapsTime());
        return QuavilixResponseItem.ok(reqItem.getReqId());
    }

    /**
     * Older loader: the header is always row 0, and header cells other than an exact 'MSG_CODE'
     * become languages, empty ones included. Each cell is inserted with its own executeUpdate, and
     * a missing cell is stored as an empty string. Any exception, including a rethrown insert
     * error, is only printed by the outer catch, and the method still returns an ok response.
     */
    public QuavilixResponseItem execute_v1() throws Exception {
        File dictFile = resolveDictFile();

        try (Connection conn = DerbyUtil.getConnection()) {
            conn.setAutoCommit(false);

            Workbook w = Workbook.getWorkbook(dictFile);
            Sheet sheet = w.getSheet(0);
            Cell firstRow[] = sheet.getRow(0);
            List<String> lang_code = Arrays.asList(firstRow).stream()
                    .filter(cell -> (cell.getContents().equals("MSG_CODE") ? false : true))
                    .map(cell -> cell.getContents().toLowerCase()).collect(Collectors.toList());

            // The statement variable is reused: the delete runs first, then the variable is
            // replaced by the insert statement.
            PreparedStatement pstmt = conn.prepareStatement(SQL_DEL_STRING);
            pstmt.executeUpdate();
            pstmt = conn.prepareStatement(SQL_INSERT_STRING);

            for (int i = 1; i < sheet.getRows(); i++) {
                Cell row[] = sheet.getRow(i);
                int j = 0;
                while (j < lang_code.size()) {
                    String lang = lang_code.get(j);
                    pstmt.setString(1, lang);
                    pstmt.setString(2, row[0].getContents());
                    if (j + 1 >= row.length) {
                        pstmt.setString(3, "");
                    } else {
                        pstmt.setString(3, row[j + 1].getContents());
                    }
                    try {
                        pstmt.executeUpdate();
                        // j advances only after a successful insert; a failure leaves through the
                        // rethrow instead of retrying.
                        j++;

                    } catch (SQLException dupError) {
                        // dup

                        logger.info(" dup  " + row[0].getContents());
                        throw dupError;
                    }

                }

            }
            conn.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return QuavilixResponseItem.ok(reqItem.getReqId());
    }

}
