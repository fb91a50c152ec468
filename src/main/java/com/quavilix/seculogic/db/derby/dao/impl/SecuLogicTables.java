/*
 * Creates and seeds the embedded Derby schema at startup. process gets an open connection and a
 * set of the table names that already exist. It calls one check per table in a fixed order. Each
 * check creates its table only when that exact name is absent from the set, and most checks then
 * run a bundled seed script from derby/init. Existing USERS, COLOR and PARAMETER tables are also
 * upgraded in place: a missing column is added, or seed rows whose key is not yet stored are
 * replayed.
 */
package com.quavilix.seculogic.db.derby.dao.impl;

import com.quavilix.seculogic.db.derby.CheckRepositoryDerby;
import com.quavilix.seculogic.db.derby.DerbyLoader;
import com.quavilix.seculogic.db.derby.dao.DerbyTables;
import com.ibatis.common.resources.Resources;

import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.insert.Insert;

import org.apache.log4j.Logger;

/**
 * Supplies the process step that DerbyTables defines; createTable and DDL come from the parent,
 * and this class keeps no state beyond the shared logger.
 */
public class SecuLogicTables extends DerbyTables  {
    
    /**
     * Logs under the CheckRepositoryDerby category, not this class, so warnings from these checks
     * appear with that class's output.
     */
    static Logger logger = Logger.getLogger(CheckRepositoryDerby.class);


    /**
     * Every check gets the same connection and the same name snapshot. Membership is tested with
     * Set.contains on exact strings, so names in tables must use the upper-case spellings below,
     * such as USERS and not users. A new table needs both a check method and a call here.
     */
    @Override
    protected void process(final  Connection conn, final Set<String> tables) {

        checkParameter(conn, tables);
        checkColor(conn, tables);
        checkConnectAuthority(conn, tables);
        checkUsers(conn, tables);
        checkAgent(conn, tables);
        checkI18N(conn, tables);

        // SITE, SERVICE and DOMAIN are set up before the policy tables; POLICY_APPLY refers to
        // site, service and domain names only by value, because no foreign keys are declared.
        checkSite(conn, tables);
        checkService(conn, tables);
        checkDomain(conn, tables);
        checkPolicyMaster(conn, tables);
        checkPolicySet(conn, tables);
        checkPolicySetItem(conn, tables);
        checkPolicyRule(conn, tables);
        checkPolicyApply(conn, tables);
        checkTemplateReport(conn, tables);
        
    }

    /**
     * Seeds I18N, keyed by language and message code, only right after creating it; an existing
     * I18N table is left as it is, so new seed messages are not merged into it.
     */
    public void checkI18N(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE I18N\n" + 
            "(\n" + 
            "  LANG             VARCHAR(6)     NOT NULL,\n" + 
            "  MSG_CODE         VARCHAR(1000)  NOT NULL,\n" + 
            "  MSG_TRANSLATED   VARCHAR(1000)  ,\n" + 
            "  IS_TRANSLATED    BOOLEAN        DEFAULT FALSE  NOT NULL,\n" + 
            "  CONSTRAINT I18N_PK PRIMARY KEY (LANG, MSG_CODE)\n" + 
            ")";
        if (!tables.contains("I18N")) {
            createTable(conn, sqlText, "I18N");
            DerbyLoader.scriptRun(conn, "derby/init/10.INS_I18N.sql", true);
        }
    }

    /**
     * Creates USERS and loads its seed accounts when the table is absent; when it exists, adds the
     * chat ID column if the database metadata does not list it.
     */
    private void checkUsers(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE USERS (\n" + 
            "  ID                    VARCHAR(100)  NOT NULL PRIMARY KEY,\n" + 
            "  NAME                  VARCHAR(100)  NOT NULL,\n" + 
            "  PASSWORD              VARCHAR(100)  NOT NULL,\n" + 
            "  DEPT_NAME             VARCHAR(100),\n" + 
            "  PHONE_NUMBER          VARCHAR(50),\n" + 
            "  MOBILE_NUMBER         VARCHAR(4000),\n" +
            "  TELEGRAM_CHAT_ID      VARCHAR(200),\n" +
            "  EMAIL                 VARCHAR(100),\n" + 
            "  IS_ADMIN              VARCHAR(1)   NOT NULL,\n" + 
            "  SKIN                  VARCHAR(20)  NOT NULL,\n" + 
            "  LOCALE                VARCHAR(2)   NOT NULL DEFAULT 'en',\n" + 
            "  X_AXIS_SCALE          INTEGER    DEFAULT 2,\n" + 
            "  DESCRIPTION           VARCHAR(500),\n" +
            "  TITLE                 VARCHAR(500)\n" +
            ")";
        if (!tables.contains("USERS")) {
            createTable(conn, sqlText, "USERS");
            DerbyLoader.scriptRun(conn, "derby/init/10.INS_USERS.sql", false);
        } else {
            // Check if the column exists
            try (final ResultSet rs = conn.getMetaData().getColumns(null, "SECULOGIC", "USERS", "TELEGRAM_CHAT_ID")) {
                // The added column gets DEFAULT '' so existing rows receive an empty string, while
                // a freshly created table declares the same column with no default.
                if (!rs.next()) {
                    // Column doesn't exist, add it
                    DDL(conn, "ALTER TABLE USERS ADD COLUMN TELEGRAM_CHAT_ID VARCHAR(200) DEFAULT ''", "USERS");
                }
            } catch (SQLException e) {
                // Only SQLException is caught; it is logged and the table is used without the
                // added column.
                logger.warn(e);
            }
        }
    }

    /**
     * Creates AGENTS with no seed rows; the key (AGENT_TYPE, ID) lets one ID appear once per agent
     * type, and DOMAINS is a CLOB limited to 64 K.
     */
    private void checkAgent(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE AGENTS (\n" + 
            "  AGENT_TYPE               VARCHAR(100)  NOT NULL,\n" + 
            "  ID                       VARCHAR(100)  NOT NULL,\n" + 
            "  IP                       VARCHAR(100)  NOT NULL,\n" + 
            "  HOST_NAME               VARCHAR(100)  NOT NULL,\n" + 
            "  HOME_DIR                 VARCHAR(512), \n" + 
            "  VERSION                  VARCHAR(100),\n" + 
            "  VALID_LICENSE            VARCHAR(1)   NOT NULL,\n" + 
            "  LICENSE_KEY              VARCHAR(100)  NOT NULL,\n" + 
            "  LICENSE_MESSAGE          VARCHAR(256)  NOT NULL,\n" + 
            "  INFO_PORT                INTEGER NOT NULL,\n" + 
            "  TX_PORT                  INTEGER NOT NULL,\n" + 
            "  DOMAINS                  CLOB(64 K) NOT NULL,\n" + 
            "  OS_CPU_COUNT             INTEGER NOT NULL,\n" + 
            "  OS_NAME                  VARCHAR(256) NOT NULL,\n" + 
            "  OS_VERSION               VARCHAR(256) NOT NULL,\n" + 
            "  OS_ARCH                  VARCHAR(256) NOT NULL,\n" + 
            "  OS_USER_NAME             VARCHAR(256) NOT NULL,\n" + 
            "  OS_USER_DIR              VARCHAR(512) NOT NULL,\n" + 
            "  JRE_HOME                 VARCHAR(512) NOT NULL,\n" + 
            "  JRE_VERSION              VARCHAR(256) NOT NULL, \n" + 
            "  CONSTRAINT AGENTS_PK PRIMARY KEY (AGENT_TYPE, ID)\n" + 
            ")";
        if (!tables.contains("AGENTS")) {
            createTable(conn, sqlText, "AGENTS");
       }
    }

    /**
     * IP_PREFIX is the primary key, so each prefix string has exactly one PERMIT row; 15
     * characters fit the longest dotted IPv4 text, 255.255.255.255. No seed script is run.
     */
    private void checkConnectAuthority(final Connection conn, final Set<String> tables) {
        final String CO_CONNECT_AUTHORITY = "CREATE TABLE CONNECT_AUTHORITY\n" + 
            "(  \n" + 
            "   IP_PREFIX      VARCHAR(15) NOT NULL PRIMARY KEY,\n" + 
            "   PERMIT         CHAR(1) NOT NULL,\n" + 
            "   DESCRIPTION    VARCHAR(512)\n" + 
            ")";
        if (!tables.contains("CONNECT_AUTHORITY")) {
            createTable(conn, CO_CONNECT_AUTHORITY, "CONNECT_AUTHORITY");    
        }
    }

    /**
     * On first run creates COLOR and loads the seed script. On later runs it compares that script
     * with the table and runs only the INSERT lines whose color name is missing, so colors added
     * to the script reach existing databases.
     */
    public void checkColor(final Connection conn, final Set<String> tables) {
        final String CO_COLOR = "CREATE TABLE COLOR (\n" + 
            "  COLOR_NAME   VARCHAR(50),\n" + 
            "  IS_DEFAULT VARCHAR(1),\n" + 
            "  BLACK_COLOR  VARCHAR(10),\n" + 
            "  BLACK_ALPHA  INTEGER,\n" + 
            "  WHITE_COLOR  VARCHAR(10),\n" + 
            "  WHITE_ALPHA  INTEGER,\n" + 
            "  CONSTRAINT COLOR_PK PRIMARY KEY (COLOR_NAME)\n" + 
            ")";

        // Set only when the table was just created, so the seed script is not compared and
        // replayed straight after its first load.
        boolean runCreateTable = false;
        if (!tables.contains("COLOR")) {
            createTable(conn, CO_COLOR, "COLOR");   

            DerbyLoader.scriptRun(conn, "derby/init/10.INS_COLOR.sql", false);
            runCreateTable = true;
        }

        if (runCreateTable) {
            return;
        }

        // COLOR_NAME추가 DB 메인테넌스
        try {
            int readColorNamerPos = 0;
            final String patch;
            // Rereads the same seed resource used for the first load; lines() reads lazily from
            // the open reader, so the whole pipeline has to finish inside this try.
            try (final Reader reader = Resources.getResourceAsReader("derby/init/10.INS_COLOR.sql");
                 final LineNumberReader ln = new LineNumberReader( reader)) {
            patch = ln.lines()
                .map(li -> li.trim())
                .filter(trimmedLine -> {
                    // Keeps only non-blank lines that do not start with // or --; lines are parsed
                    // one by one, so each kept line must hold a complete INSERT statement.
                    return (trimmedLine.length() >= 1 && !trimmedLine.startsWith("//")) &&
                            (trimmedLine.length() >= 1 && !trimmedLine.startsWith("--"));
                }).filter(sql -> { // 조 있으니 검색해서 없으면 추가해야함
                    try {
                        // A line that fails to parse is logged and dropped. A parsed statement
                        // that is not an INSERT, or whose values are not a single ExpressionList,
                        // throws ClassCastException; that leaves the stream, and the outer catch
                        // abandons the whole patch.
                        final Insert ins = (Insert)CCJSqlParserUtil.parse(sql);
                        final List<Expression> el = ((ExpressionList) ins.getItemsList()).getExpressions();
                        int findCnt = 0;
                        // count(*) always returns exactly one row, so the loop reads the count
                        // once.
                        try(final PreparedStatement pstat = conn.prepareStatement("SELECT count(*) as COUNT FROM COLOR WHERE COLOR_NAME=?")) {
                            // The first value of the VALUES list, with all single quotes removed,
                            // is compared with COLOR_NAME: for VALUES ('GRAY','N',...) the query
                            // looks up GRAY.
                            pstat.setString(1, el.get(0).toString().replace("'", ""));
                            try (final ResultSet rs = pstat.executeQuery()){
                                while (rs.next()) {
                                    findCnt = rs.getInt("COUNT");
                                }
                            }
                        } catch (final SQLException e) {
                            // If the lookup fails, findCnt stays 0, so the line is kept and will
                            // be run in the patch.
                            logger.warn(e.getMessage(), e);
                        }
                        
                        // A line survives only when no row has that name, so running this against
                        // an up-to-date table leaves nothing.
                        return findCnt <= 0;
                    } catch (final JSQLParserException e) {
                        logger.warn(e.getMessage(), e);
                        return false;
                    }
                }).map(li -> li + "\n")
                .reduce((v1, v2) -> v1 + v2)
                .orElse(null);
            }

            // Surviving lines are joined with newlines into one script; when no line survives,
            // reduce yields empty, orElse gives null, and no script runs.
            if (patch != null) {
                DerbyLoader.scriptRun(conn, new StringReader(patch), false);
            }
        } catch (final Throwable e) {
            // Any Throwable, including one thrown by scriptRun or by a failed cast, is printed and
            // swallowed, so process goes on with the next check.
            e.printStackTrace();
        }
    }

    /**
     * Follows the same create-or-patch flow as checkColor, but it matches seed lines by parameter
     * name.
     */
    private void checkParameter(final Connection conn, final Set<String> tables) {
        final String CO_PARAMETER = "CREATE TABLE PARAMETER (\n" + 
            "  GROUP_NAME     VARCHAR(100),\n" + 
            "  NAME           VARCHAR(200),\n" + 
            "  TYPE           VARCHAR(1),\n" + 
            "  IS_ARRAY       VARCHAR(1),\n" + 
            "  VALUE          VARCHAR(1000),\n" + 
            "  DEFAULT_VALUE  VARCHAR(1000),\n" + 
            "  IS_IMMEDIATE   VARCHAR(1),\n" + 
            "  IS_MODIFIED    VARCHAR(1),\n" + 
            "  IS_DEPRECATED  VARCHAR(1),\n" + 
            "  VALUE_DEFINE   VARCHAR(200),\n" + 
            "  DESCRIPTION    VARCHAR(1000),\n" + 
            "  CONSTRAINT PARAMETER_PK PRIMARY KEY (GROUP_NAME,NAME)\n" + 
            ")";

        boolean runCreateTable = false;
        if (!tables.contains("PARAMETER")) {
            createTable(conn, CO_PARAMETER, "PARAMETER");    

            DerbyLoader.scriptRun(conn, "derby/init/10.INS_PARAMETER.sql", false);
            runCreateTable = true;
        }

        if (runCreateTable) {
            return;
        }

        // PARAMETER NAME추가 DB 메인테넌스
        try {
            int readParameterPos = 1;
            final String patch;
            try (final Reader reader = Resources.getResourceAsReader("derby/init/10.INS_PARAMETER.sql");
                 final LineNumberReader ln = new LineNumberReader( reader)) {
            patch = ln.lines()
                .map(li -> li.trim())
                .filter(trimmedLine -> {
                    return (trimmedLine.length() >= 1 && !trimmedLine.startsWith("//")) &&
                            (trimmedLine.length() >= 1 && !trimmedLine.startsWith("--"));
                }).filter(sql -> { // 조 있으니 검색해서 없으면 추가해야함
                    try {
                        // Lines that fail to parse are dropped; a non-INSERT line or a line with
                        // more than one VALUES row fails the cast, and the outer catch logs it and
                        // skips the whole patch.
                        final Insert ins = (Insert)CCJSqlParserUtil.parse(sql);
                        final List<Expression> el = ((ExpressionList) ins.getItemsList()).getExpressions();
                        int findCnt = 0;
                        try(final PreparedStatement pstat = conn.prepareStatement("SELECT count(*) as COUNT FROM PARAMETER WHERE NAME=?")) {
                            // Only the second value is matched, against NAME, and GROUP_NAME is
                            // ignored even though the key is (GROUP_NAME, NAME): for VALUES
                            // ('G1','TIMEOUT',...) the line is skipped if any group already has a
                            // TIMEOUT row.
                            pstat.setString(1, el.get(1).toString().replace("'", ""));
                            try (final ResultSet rs = pstat.executeQuery()){
                                while (rs.next()) {
                                    findCnt = rs.getInt("COUNT");
                                }
                            }
                        } catch (final SQLException e) {
                            logger.warn(e.getMessage(), e);
                        }
                        
                        // A line is kept when no row has that name or when the lookup above failed
                        // and left findCnt at 0.
                        return findCnt <= 0;
                    } catch (final JSQLParserException e) {
                        logger.warn(e.getMessage(), e);
                        return false;
                    }
                }).map(li -> li + "\n")
                .reduce((v1, v2) -> v1 + v2)
                .orElse(null);
            }

            if (patch != null) {
                DerbyLoader.scriptRun(conn, new StringReader(patch), false);
            }
        } catch (final Throwable e) {
            // Unlike checkColor, a failure here goes to the class logger as a warning instead of
            // being printed.
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * Seeds POLICY_MASTER only on first creation; its key (POLICY_BASE, POLICY_GROUP, POLICY_TYPE)
     * is the leading part of the keys of POLICY_SET, POLICY_SET_ITEM, POLICY_RULE and
     * POLICY_APPLY.
     */
    private void checkPolicyMaster(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE POLICY_MASTER\n" + 
            "(\n" + 
            "  POLICY_BASE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_GROUP               VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_TYPE                VARCHAR(200)   NOT NULL,\n" + 
            "  DETECTION_POSITION         CHAR(1)        NOT NULL,\n" + 
            "  POLICY_SET_MULTIPLE_ROWS   CHAR(1)        NOT NULL,\n" + 
            "  IS_TIME_BASED              CHAR(1)        NOT NULL,\n" + 
            "  IS_COUNT                   CHAR(1)        NOT NULL,\n" + 
            "  IS_PATTERN1_REGEXP         CHAR(1)        NOT NULL,\n" + 
            "  IS_PATTERN2_REGEXP         CHAR(1)        NOT NULL,\n" + 
            "  IS_PATTERN1                CHAR(1)        NOT NULL,\n" + 
            "  IS_PATTERN2                CHAR(1)        NOT NULL,\n" + 
            "  IS_ID_TYPE_USER_SESSION_ID CHAR(1)        NOT NULL,\n" + 
            "  IS_ID_TYPE_AP_SESSION_ID   CHAR(1)        NOT NULL,\n" + 
            "  IS_ID_TYPE_CLIENT_IP       CHAR(1)        NOT NULL,\n" + 
            "  IS_ID_TYPE_USER_ID         CHAR(1)        NOT NULL,\n" + 
            "  DESCRIPTION                VARCHAR(4000) DEFAULT '',\n" + 
            "  CONSTRAINT POLICY_MASTER_PK PRIMARY KEY (POLICY_BASE,POLICY_GROUP,POLICY_TYPE)\n" + 
            ")";
        if (!tables.contains("POLICY_MASTER")) {
            createTable(conn, sqlText, "POLICY_MASTER");
            DerbyLoader.scriptRun(conn, "derby/init/10.INS_POLICY_MASTER.sql", false);
        }
    }
    
    
    /**
     * Extends the master key with POLICY_SET_NAME; REGISTRATION_TIME defaults to the insert time,
     * and an existing table is never reseeded.
     */
    private void checkPolicySet(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE POLICY_SET\n" + 
            "(\n" + 
            "  POLICY_BASE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_GROUP               VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_TYPE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_SET_NAME            VARCHAR(200)   NOT NULL,\n" + 
            "  REGISTRATION_TIME          TIMESTAMP  DEFAULT CURRENT_TIMESTAMP,\n" + 
            "  DETECTION_PRIORITY         INTEGER        NOT NULL,\n" + 
            "  IS_DEFAULT                 CHAR(1)        NOT NULL,\n" + 
            "  IS_AND_MATCH               CHAR(1)        NOT NULL,\n" + 
            "  DESCRIPTION                VARCHAR(4000) DEFAULT '',\n" + 
            "  CONSTRAINT POLICY_SET_PK PRIMARY KEY (POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME)\n" + 
            ")";
        if (!tables.contains("POLICY_SET")) {
            createTable(conn, sqlText, "POLICY_SET");
            DerbyLoader.scriptRun(conn, "derby/init/10.INS_POLICY_SET.sql", false);
        }
    }
    
    /**
     * SEQ completes the five-part key, so two items of one set must differ in SEQ; COUNT and
     * STAT_TIME are NOT NULL with no default, so every insert must supply them.
     */
    private void checkPolicySetItem(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE POLICY_SET_ITEM\n" + 
            "(\n" + 
            "  POLICY_BASE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_GROUP               VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_TYPE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_SET_NAME            VARCHAR(200)   NOT NULL,\n" + 
            "  SEQ                        INTEGER        NOT NULL,\n" + 
            "  REGISTRATION_TIME          TIMESTAMP      DEFAULT CURRENT_TIMESTAMP,\n" + 
            "  IS_ACTIVE                  CHAR(1)        NOT NULL,\n" + 
            "  MATCH_TYPE                 VARCHAR(200)   NOT NULL,\n" + 
            "  COUNT                      INTEGER        NOT NULL,\n" + 
            "  STAT_TIME                  INTEGER        NOT NULL,\n" + 
            "  IS_PATTERN1_REGEXP         CHAR(1)        NOT NULL,\n" + 
            "  IS_PATTERN2_REGEXP         CHAR(1)        NOT NULL,\n" + 
            "  PATTERN1                   VARCHAR(4000)  DEFAULT '',\n" + 
            "  PATTERN2                   VARCHAR(4000)  DEFAULT '',\n" + 
            "  DESCRIPTION                VARCHAR(4000)  DEFAULT '',\n" + 
            "  CONSTRAINT POLICY_SET_ITEM_PK PRIMARY KEY (POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,SEQ)\n" + 
            ")";
        if (!tables.contains("POLICY_SET_ITEM")) {
            createTable(conn, sqlText, "POLICY_SET_ITEM");
            DerbyLoader.scriptRun(conn, "derby/init/10.INS_POLICY_SET_ITEM.sql", false);
        }
    }
    

    /**
     * Keys each rule by the set key plus POLICY_RULE_NAME, so one set can hold several rules;
     * PREVENTION_TIME and REJECT_TYPE have no default and must be given on insert.
     */
    private void checkPolicyRule(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE POLICY_RULE\n" + 
            "(\n" + 
            "  POLICY_BASE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_GROUP               VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_TYPE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_SET_NAME            VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_RULE_NAME           VARCHAR(200)   NOT NULL,\n" + 
            "  REGISTRATION_TIME          TIMESTAMP  DEFAULT CURRENT_TIMESTAMP,\n" + 
            "  EVENT_LEVEL                VARCHAR(200)   NOT NULL,\n" + 
            "  IDENTIFICATION_TYPE        VARCHAR(200)   NOT NULL," + 
            "  IS_DETECTION               CHAR(1)        NOT NULL,\n" + 
            "  IS_PREVENTION              CHAR(1)        NOT NULL,\n" + 
            "  IS_NOTIFICATION            CHAR(1)        NOT NULL,\n" + 
            "  PREVENTION_TIME            INTEGER        NOT NULL,\n" + 
            "  REJECT_TYPE                VARCHAR(100)   NOT NULL,\n" + 
            "  REJECT_MESSAGE             VARCHAR(4000)  DEFAULT '',\n" + 
            "  REJECT_REDIRECT_URL        VARCHAR(4000)  DEFAULT '',\n" + 
            "  DESCRIPTION                VARCHAR(4000)  DEFAULT '',\n" + 
            "  CONSTRAINT POLICY_RULE_PK PRIMARY KEY (POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME)\n" + 
            ")";
        if (!tables.contains("POLICY_RULE")) {
            createTable(conn, sqlText, "POLICY_RULE");
            DerbyLoader.scriptRun(conn, "derby/init/10.INS_POLICY_RULE.sql", false);
        }
    }    

    
    /**
     * Adds SITE_NAME, SERVICE_NAME and DOMAIN_NAME to the rule key, which gives one row per rule
     * per domain. Without foreign keys, deleting a site, service or domain leaves its rows here.
     */
    private void checkPolicyApply(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE POLICY_APPLY\n" + 
            "(\n" + 
            "  POLICY_BASE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_GROUP               VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_TYPE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_SET_NAME            VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_RULE_NAME           VARCHAR(200)   NOT NULL,\n" + 
            "  SITE_NAME                  VARCHAR(200)   NOT NULL,\n" + 
            "  SERVICE_NAME               VARCHAR(200)   NOT NULL,\n" + 
            "  DOMAIN_NAME                VARCHAR(200)   NOT NULL,\n" + 
            "  REGISTRATION_TIME          TIMESTAMP  DEFAULT CURRENT_TIMESTAMP,\n" + 
            "  IS_DETECTION               CHAR(1)        NOT NULL,\n" + 
            "  IS_PREVENTION              CHAR(1)        NOT NULL,\n" + 
            "  DESCRIPTION                VARCHAR(4000) DEFAULT '',\n" + 
            "  CONSTRAINT POLICY_APPLY_PK PRIMARY KEY (POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME,SITE_NAME,SERVICE_NAME,DOMAIN_NAME)\n" + 
            ")";
        if (!tables.contains("POLICY_APPLY")) {
            createTable(conn, sqlText, "POLICY_APPLY");
            DerbyLoader.scriptRun(conn, "derby/init/10.INS_POLICY_APPLY.sql", false);
        }
    }      
    
    /**
     * Uses the POLICY_APPLY key plus TRIGGER_TIME, so repeated events for one rule and domain are
     * separate rows told apart by their trigger timestamp; no seed script is run.
     */
    private void checkEventHistory(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE EVENT_HISTORY\n" + 
            "(\n" + 
            "  POLICY_BASE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_GROUP               VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_TYPE                VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_SET_NAME            VARCHAR(200)   NOT NULL,\n" + 
            "  POLICY_RULE_NAME           VARCHAR(200)   NOT NULL,\n" + 
            "  SITE_NAME                  VARCHAR(200)   NOT NULL,\n" + 
            "  SERVICE_NAME               VARCHAR(200)   NOT NULL,\n" + 
            "  DOMAIN_NAME                VARCHAR(200)   NOT NULL,\n" + 
            "  TRIGGER_TIME               TIMESTAMP  DEFAULT CURRENT_TIMESTAMP,\n" + 
            "  EVENT_LEVEL                VARCHAR(200)   NOT NULL,\n" + 
            "  LAST_HIT_TIME              TIMESTAMP  DEFAULT CURRENT_TIMESTAMP,\n" + 
            "  END_TIME                   TIMESTAMP  ,\n" + 
            "  DETECTION_COUNT            INTEGER        NOT NULL,\n" + 
            "  PREVENTION_COUNT           INTEGER        NOT NULL,\n" + 
            "  DETECTION_MESSAGE          VARCHAR(4000) DEFAULT '',\n" + 
            "  CONFIRM_MESSAGE            VARCHAR(4000) DEFAULT '',\n" + 
            "  CONFIRM_USER_ID            VARCHAR(100) DEFAULT '',\n" + 
            "  CONFIRM_USER_IP            VARCHAR(100) DEFAULT '',\n" + 
            "  CONSTRAINT EVENT_HISTORY_PK PRIMARY KEY (POLICY_BASE,POLICY_GROUP,POLICY_TYPE,POLICY_SET_NAME,POLICY_RULE_NAME,SITE_NAME,SERVICE_NAME,DOMAIN_NAME,TRIGGER_TIME)\n" + 
            ")";
        if (!tables.contains("EVENT_HISTORY")) {
            createTable(conn, sqlText, "EVENT_HISTORY");
        }
    }     
    
    /**
     * Saved report templates; the report download endpoints read a row by PRODUCT and REPORT_ID.
     */
    private void checkTemplateReport(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE CO_TEMPLATE_REPORTV2\n" + 
              "(\n" + 
              "  PRODUCT            VARCHAR(100)   NOT NULL,\n" + 
              "  REPORT_ID          INTEGER        NOT NULL,\n" + 
              "  CREATION_TIME      TIMESTAMP  DEFAULT CURRENT_TIMESTAMP,\n" + 
              "  USER_ID            VARCHAR(100),\n" + 
              "  TITLE              VARCHAR(500),\n" + 
              "  REPORT_FILE_NAME   VARCHAR(500),\n" + 
              "  SC_GROUP_NAME      VARCHAR(200),\n" + 
              "  SC_NAME            VARCHAR(200),\n" + 
              "  SC_FROM_TIME       TIMESTAMP,\n" + 
              "  SC_TO_TIME         TIMESTAMP,\n" + 
              "  SC_TIME_GUBUN      VARCHAR(20),\n" + 
              "  TOPN_ROWS          INTEGER,\n" + 
              "  IS_TEMPLATE        BOOLEAN        DEFAULT FALSE  NOT NULL,\n" + 
              "  CONSTRAINT CO_TEMPLATE_REPORTV2_PK PRIMARY KEY (PRODUCT,REPORT_ID)\n" + 
              ")";
        // No seed script is loaded; IS_TEMPLATE defaults to FALSE, and REPORT_ID is a plain
        // INTEGER with no identity clause, so every insert must supply it.
        if (!tables.contains("CO_TEMPLATE_REPORTV2")) {
            createTable(conn, sqlText, "CO_TEMPLATE_REPORTV2");
        }
    }
    
    /**
     * SITE holds only its name, which is the key; the seed script runs only right after creation.
     */
    private void checkSite(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE SITE\n" + 
              "(\n" + 
              "  SITE_NAME                  VARCHAR(200)   NOT NULL PRIMARY KEY\n" +
              ")";
        if (!tables.contains("SITE")) {
            createTable(conn, sqlText, "SITE");
            DerbyLoader.scriptRun(conn, "derby/init/10.INS_SITE.sql", true);
        }
    }
    
    /**
     * Keys services by site and service name, so one service name can appear under several sites.
     */
    private void checkService(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE SERVICE\n" + 
              "(\n" + 
              "  SITE_NAME                  VARCHAR(200)   NOT NULL,\n" + 
              "  SERVICE_NAME               VARCHAR(200)   NOT NULL,\n" + 
              "  CONSTRAINT SERVICE_PK PRIMARY KEY (SITE_NAME,SERVICE_NAME)\n" + 
              ")";
        if (!tables.contains("SERVICE")) {
            createTable(conn, sqlText, "SERVICE");
            DerbyLoader.scriptRun(conn, "derby/init/10.INS_SERVICE.sql", true);
        }
    }
    
    /**
     * DOMAIN is created empty. DOMAIN_NAME allows 50 characters where POLICY_APPLY allows 200, and
     * COLOR is a fixed-width CHAR(7), so shorter values are padded with blanks.
     */
    private void checkDomain(final Connection conn, final Set<String> tables) {
        final String sqlText = "CREATE TABLE DOMAIN (\n" + 
              "  SITE_NAME     VARCHAR(200) NOT NULL,\n" + 
              "  SERVICE_NAME  VARCHAR(200) NOT NULL,\n" + 
              "  DOMAIN_NAME   VARCHAR(50)  NOT NULL,\n" + 
              "  COLOR         CHAR(7)      NOT NULL,\n" + 
              "  CONSTRAINT DOMAIN_PK PRIMARY KEY (SITE_NAME,SERVICE_NAME,DOMAIN_NAME)\n" + 
              ")";
        if (!tables.contains("DOMAIN")) {
            createTable(conn, sqlText, "DOMAIN");
        }
    }
    
}
