/*
 * Gathers the program's constants: protocol names and versions, numeric codes for identifier,
 * detection, match, license and event types, field-name keys for transaction and event documents,
 * and preset date and number formats. The static methods map event-level and license codes back to
 * display strings, and fall back to an empty string or "Running" for codes they do not list. A
 * static block run at class load records whether the platform's native byte order is big-endian,
 * in the one non-final flag the class holds.
 */
package com.quavilix.seculogic.entity;

import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;

/**
 * Every member is static, so the class works as a namespace and callers reach everything through
 * the class name.
 */
@SuppressWarnings("all")
public class Constants {

    /**
     * Netty Control Code
     */
    public static final byte[] NETTY_RECORD_DELIMITER_BYTES = {'$', '^', '|', '|', '^', '$'};

    /**
     * Variables
     */
    public static final String publicKeyDomain = "SAVTYZDGKFXGUODL";
    public static final String REPOSITORY_DB_POOL_NAME = "REPDB";
    public static final String SKIN_NAME = "skin";
    public static final String SESSION_NAME = "sessionAccount";
    public static final String LOGIN_URL = "/index.jsp";
    public static final String LOGIN_URL_30 = "/index30.html";
    public static final String MAIN_URL = "/common3/main.html";
    public static final String MAIN_GW_URL = "/main_gw.jsp";

    /**
     * Byte codes run 0 to 4, with NONE as 0, so a zeroed byte reads as no identifier type.
     */
    public static final byte ID_TYPE_CODE_NONE = 0;
    public static final byte ID_TYPE_CODE_CLIENT_IP = 1;
    public static final byte ID_TYPE_CODE_AP_SESSION_ID = 2;
    public static final byte ID_TYPE_CODE_USER_SESSION_ID = 3;
    public static final byte ID_TYPE_CODE_USER_ID = 4;

    /**
     * Detection codes are grouped by their tens digit: 11 alone, 21 to 23 for transaction and URI
     * calls, 31 and 32 for spoofing, and 41 for SQL DML.
     */
    public static final byte SERVER_DETECTION_TYPE_CODE_DDOS_ATTACK = 11;
    public static final byte SERVER_DETECTION_TYPE_CODE_TX_CALL = 21;
    public static final byte SERVER_DETECTION_TYPE_CODE_URI_CALL = 22;
    public static final byte SERVER_DETECTION_TYPE_CODE_URI_CALL_ORDER = 23;
    public static final byte SERVER_DETECTION_TYPE_CODE_USER_ID_SPOOFING = 31;
    public static final byte SERVER_DETECTION_TYPE_CODE_IP_SPOOFING = 32;
    public static final byte SERVER_DETECTION_TYPE_CODE_SQL_DML = 41;

    /**
     * Each match code from 0 to 6 pairs with the string constant of the same suffix below, so
     * adding a match type means adding both.
     */
    public static final byte MATCH_TYPE_CODE_NONE = 0;
    public static final byte MATCH_TYPE_CODE_NOT_EXIST = 1;
    public static final byte MATCH_TYPE_CODE_EXIST = 2;
    public static final byte MATCH_TYPE_CODE_EQUALS = 3;
    public static final byte MATCH_TYPE_CODE_CONTAINS = 4;
    public static final byte MATCH_TYPE_CODE_LENGTH = 5;
    public static final byte MATCH_TYPE_CODE_COUNT = 6;

    public static final String MATCH_TYPE_STRING_NONE = "NONE";
    public static final String MATCH_TYPE_STRING_NOT_EXIST = "NOT_EXIST";
    public static final String MATCH_TYPE_STRING_EXIST = "EXIST";
    public static final String MATCH_TYPE_STRING_EQUALS = "EQUALS";
    public static final String MATCH_TYPE_STRING_CONTAINS = "CONTAINS";
    public static final String MATCH_TYPE_STRING_LENGTH = "LENGTH";
    public static final String MATCH_TYPE_STRING_COUNT = "COUNT";
    /**
     * Not final, unlike its neighbours, so any code can reassign this interval at runtime; 5000
     * equals five times SECOND_LONG_VALUE.
     */
    public static int SNAP_REALTIME_INTERVAL5 = 5000;

    /**
     * Header name for the protocol; each message kind below pairs a name with a float version, and
     * all four versions are 2.0f.
     */
    public static final String SECULOGIC_PROTOCOL_HEADER_NAME = "SecuLogic";

    public static final String SECULOGIC_PROTOCOL_TX = "Tx";
    public static final float SECULOGIC_PROTOCOL_TX_VERSION = 2.0f;

    public static final String SECULOGIC_PROTOCOL_AGENT_POLICY = "Policy";
    public static final float SECULOGIC_PROTOCOL_AGENT_POLICY_VERSION = 2.0f;

    public static final String SECULOGIC_PROTOCOL_STAT_DETECTION = "StatDetection";
    public static final float SECULOGIC_PROTOCOL_STAT_DETECTION_VERSION = 2.0f;

    public static final String SECULOGIC_PROTOCOL_INFO = "Info";
    public static final float SECULOGIC_PROTOCOL_INFO_VERSION = 2.0f;

    /**
     * These two equal REALTIME_TX_STAT_ELAPSED_TIME_MS and REALTIME_TX_STAT_RETENTION_MIN in value
     * but are separate constants, so changing one pair leaves the other as it is.
     */
    public static final int TX_AGGREGATION_ELAPSED_TIME_RANGE_MS = 100;
    public static final int TX_REALTIME_STAT_RETENTION_MIN = 30;
    /**
     * Granularity codes are not ordered by span: DATA_5MIN is 2 while DATA_MINUTELY is 3, so
     * compare them by equality only.
     */
    public static final int DATA_SEC = 1;
    public static final int DATA_5MIN = 2;
    public static final int DATA_MINUTELY = 3;
    public static final int DATA_HOURLY = 4;
    public static final int DATA_DAILY = 5;
    public static final int DATA_MONTHLY = 6;

    public static final int REALTIME_TX_STAT_TIME_MS = 1000;
    public static final int REALTIME_TX_STAT_ELAPSED_TIME_MS = 100;
    public static final int REALTIME_TX_STAT_RETENTION_MIN = 30;

    /**
     * 300000 equals MINUTE5_LONG_VALUE.
     */
    public static final int DEFAULT_CONCURRENT_USER_EXPIRE_TIME = 300000;
    public static final int DEFAULT_EVENT_EXPIRE_TIME_MIN = 60;
    /**
     * 1000 * 60 * 60 * 12 = 43,200,000, well inside int range and equal to HOUR12_LONG_VALUE.
     */
    public static final int DEFAULT_USER_ID_CACHE_EXPIRE_TIME = 1000 * 60 * 60 * 12;


    /**
     * DateTimeFormatter is immutable and thread-safe, so each of these shared static instances can
     * be used from any thread at once.
     */
    public static final DateTimeFormatter DATE_FORMAT_DATE0 = DateTimeFormatter.ofPattern("yyyyMMdd");
    public static final DateTimeFormatter DATE_FORMAT_DATE1 = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    public static final DateTimeFormatter DATE_FORMAT_DATE2 = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    public static final DateTimeFormatter DATE_FORMAT_DATE_YYYYMMDDHH = DateTimeFormatter.ofPattern("yyyyMMddHH");
    /**
     * Same pattern as DATE_FORMAT_HOUR2, so both give identical text, e.g. hour 9 prints as "_09"
     * after the date digits.
     */
    public static final DateTimeFormatter DATE_FORMAT_DATE_YYYYMMDD_HH = DateTimeFormatter.ofPattern("yyyyMMdd_HH");
    public static final DateTimeFormatter DATE_FORMAT_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DATE_FORMAT_HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH");
    public static final DateTimeFormatter DATE_FORMAT_HOUR2 = DateTimeFormatter.ofPattern("yyyyMMdd_HH");
    public static final DateTimeFormatter DATE_FORMAT_HOUR3 = DateTimeFormatter.ofPattern("yyyy/MM/dd HH");
    public static final DateTimeFormatter DATE_FORMAT_HOUR4 = DateTimeFormatter.ofPattern("yyyy/MM/dd:HH");
    public static final DateTimeFormatter DATE_FORMAT_HHMMSS0 = DateTimeFormatter.ofPattern("HHmmss");
    public static final DateTimeFormatter DATE_FORMAT_DD = DateTimeFormatter.ofPattern("dd");
    public static final DateTimeFormatter DATE_FORMAT_HH = DateTimeFormatter.ofPattern("HH");
    public static final DateTimeFormatter DATE_FORMAT_YYYYMMDD_HH_MM = DateTimeFormatter.ofPattern("yyyyMMdd_HH_mm");
    /**
     * Lowercase "mm" is minute of hour, not month, so 14:07 formats as "07"; month would need
     * "MM".
     */
    public static final DateTimeFormatter DATE_FORMAT_MM = DateTimeFormatter.ofPattern("mm");
    public static final DateTimeFormatter DATE_FORMAT_MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd/HH:mm");
    public static final DateTimeFormatter DATE_FORMAT_SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd/HH:mm:ss");
    public static final DateTimeFormatter DATE_FORMAT_SECOND2 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * SSS prints three-digit milliseconds after a colon, e.g. 7 ms past the second prints as
     * ":007".
     */
    public static final DateTimeFormatter DATE_FORMAT_MILI_SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd/HH:mm:ss:SSS"); // mill second log
    /**
     * Despite the name, the pattern has no year and no fraction field, so output stops at whole
     * seconds.
     */
    public static final DateTimeFormatter DATE_FORMAT_MILI_SECOND2 = DateTimeFormatter.ofPattern("MM-dd/HH:mm:ss");
    public static final DateTimeFormatter DATE_FORMAT_MILI_SECOND3 = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss:SSS");
    public static final DateTimeFormatter DATE_FORMAT_HHMMSS = DateTimeFormatter.ofPattern("HH:mm:ss");
    public static final DateTimeFormatter DATE_FORMAT_NORMAL = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /**
     * The output is always 17 digits (4+2+2+2+2+2+3), so strings of this format sort in time
     * order.
     */
    public static final DateTimeFormatter DATE_FORMAT_DETAIL = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
    public static final DateTimeFormatter DATE_FORMAT_YYYYMMDD_HHMM = DateTimeFormatter.ofPattern("yyyyMMdd_HHmm");
    public static final DateTimeFormatter DATE_FORMAT_YYYYMMDD_HHMMSS = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    public static final DateTimeFormatter DATE_FORMAT_EVENT = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * DecimalFormat uses the default locale's symbols; with comma grouping, 1234567 prints as
     * "1,234,567" and 0 as "0".
     */
    public static final DecimalFormat DECIMAL_FORMAT1 = new DecimalFormat("###,###,###");
    /**
     * The zeros force at least seven integer digits, so 1234 prints as "0,001,234".
     */
    public static final DecimalFormat DECIMAL_FORMAT2 = new DecimalFormat("0,000,000");
    /**
     * At most one optional fraction digit with half-even rounding: 1234.56 gives "1,234.6" and
     * 12.0 gives "12".
     */
    public static final DecimalFormat DECIMAL_FORMAT3 = new DecimalFormat("###,###,###.#");
    public static final DecimalFormat DECIMAL_FORMAT4 = new DecimalFormat("###,###,###.##");
    /**
     * No comma in the pattern, so no grouping: 12345.67 gives "12345.7".
     */
    public static final DecimalFormat DECIMAL_FORMAT5 = new DecimalFormat("###.#");
    public static final String GROUP_POLLER_RECORD_DELIMETER = "|";
    public static final String GROUP_POLLER_PARAM_DELIMETER = ",";
    public static final String ACCOUNT_LOGIN_FAIL_MSG = "Invalid ID or Password";
    public static final String ACCOUNT_LOGIN_DENY_MSG = "Your ip address is not permitted";

    /**
     * License codes run from -1 to 7; getLicenseStatusString names -1 through 5 and returns "" for
     * PROJECT and MATE.
     */
    public static final int LIC_UNKNOWN = 0;
    public static final int LIC_INVALID = -1;
    public static final int LIC_PERMANENT = 1;
    public static final int LIC_TRIAL = 2;
    public static final int LIC_EXPIRED = 3;
    public static final int LIC_LITE = 4;
    public static final int LIC_OVER_CORE = 5;
    public static final int LIC_PROJECT = 6;
    public static final int LIC_MATE = 7;

    public static final int SERVICE_STOP = 10;

    /**
     * Levels rise in severity from NORMAL 0 to DOWN 4, and STOP sits below them at -1.
     */
    public static final int EVENT_LEVEL_STOP = -1;
    public static final int EVENT_LEVEL_NORMAL = 0;
    public static final int EVENT_LEVEL_INFO = 1;
    public static final int EVENT_LEVEL_WARNING = 2;
    public static final int EVENT_LEVEL_CRITICAL = 3;
    public static final int EVENT_LEVEL_DOWN = 4;

    public static final String EVENT_LEVEL_NORMAL_MSG = "Normal";
    public static final String EVENT_LEVEL_INFO_MSG = "Info";
    public static final String EVENT_LEVEL_WARNING_MSG = "Warning";
    public static final String EVENT_LEVEL_CRITICAL_MSG = "Critical";
    public static final String EVENT_LEVEL_DOWN_MSG = "Down";
    /**
     * Same text as STOP, so both render a stopped state identically.
     */
    public static final String EVENT_LEVEL_STOP_MSG = "Stop";

    public static final String ES_ID = "id";
    public static final String ES_DOC_ID = "docId";
    public static final String ES_INDEX_NAME = "indexName";
    public static final String ES_DEFAULT_TIME_STAMP_COLUMN_NAME = "timestamp";

    /**
     * Several of these keys share their string with ES_EVENT_ keys below, such as "client_ip",
     * "domain_name" and "end_time", so the same field name appears in both kinds of document.
     */
    public static final String HTTP_BASE_DOMAIN_NAME = "domain_name";
    public static final String HTTP_BASE_SERVER_PORT = "server_port";
    public static final String HTTP_BASE_URI = "uri";
    public static final String HTTP_BASE_CLIENT_IP = "client_ip";
    public static final String HTTP_BASE_METHOD = "method";
    public static final String HTTP_BASE_QUERY_STRING = "query_string";
    public static final String HTTP_BASE_USER_SESSION_ID = "user_sid";
    public static final String HTTP_BASE_AP_SESSION_ID = "ap_sid";
    public static final String HTTP_BASE_USER_ID = "user_id";
    public static final String HTTP_BASE_SUCCESS_COUNT = "success_count";
    public static final String HTTP_BASE_FAIL_COUNT = "fail_count";
    /**
     * The value is "detection_count", the same as ES_EVENT_DETECTION_COUNT, while the flag key
     * HTTP_BASE_IS_DETECTION holds "detection".
     */
    public static final String HTTP_BASE_DETECTION = "detection_count";
    public static final String HTTP_BASE_PREVENTION_COUNT = "prevention_count";
    public static final String HTTP_BASE_NEW_USER_SID_COUNT = "new_user_sid_count";
    public static final String HTTP_BASE_NEW_AP_SID_COUNT = "new_ap_sid_count";
    public static final String HTTP_BASE_IS_SUCCESS = "success";
    public static final String HTTP_BASE_IS_DETECTION = "detection";
    public static final String HTTP_BASE_IS_PREVENTION = "prevention";
    public static final String HTTP_BASE_NEW_USER_SESSION_ID = "new_user_sid";
    public static final String HTTP_BASE_NEW_AP_SESSION_ID = "new_ap_sid";
    public static final String HTTP_BASE_ELAPSED_TIME = "elapsed_time";
    public static final String HTTP_BASE_COLLECT_TIME = "collect_time";
    public static final String HTTP_BASE_END_TIME = "end_time";
    public static final String HTTP_BASE_AGENT_CALL_TIME = "agent_call_time";
    public static final String HTTP_BASE_AGENT_ID = "agent_id";
    public static final String HTTP_BASE_HOST_NAME = "host_name";
    public static final String HTTP_BASE_HOST_IP = "host_ip";
    public static final String HTTP_BASE_SQL_EXECUTIONS = "sql_executions";
    public static final String HTTP_BASE_SQL_SELECT_ROWS = "sql_select_rows";
    public static final String HTTP_BASE_SQL_UPDATE_ROWS = "sql_update_rows";
    public static final String HTTP_HEADER_COOKIE = "header_cookie";
    public static final String HTTP_HEADER_USER_AGENT = "header_user_agent";
    public static final String HTTP_DETECTION_POLICY_BASE = "detection_policy_base";
    public static final String HTTP_DETECTION_POLICY_GROUP = "detection_policy_group";
    public static final String HTTP_DETECTION_POLICY_TYPE = "detection_policy_type";
    public static final String HTTP_DETECTION_POLICY_SET = "detection_policy_set";
    public static final String HTTP_DETECTION_POLICY_RULE = "detection_policy_rule";
    public static final String HTTP_DETECTION_POLICY_SITE = "detection_site";
    public static final String HTTP_DETECTION_POLICY_SERVICE = "detection_service";
    public static final String HTTP_DETECTION_POLICY_DOMAIN = "detection_domain";
    public static final String HTTP_DETECTION_EVENT_LEVEL = "detection_event_level";
    /**
     * Same value as ES_EVENT_DETECTION_MESSAGE.
     */
    public static final String HTTP_DETECTION_MESSAGE = "detection_message";

    public static final String TX_AI_SCORE = "ai_score";
    public static final String TX_AI_PREDICT = "ai_predict";

    public static final String ES_END_REASON = "end_reason";
    public static final String ES_AI_DETECTION = "ai_detection";
    /**
     * These four hold the same strings as ES_REJECT_TYPE_MESSAGE, ES_REJECT_MESSAGE and
     * ES_DESCRIPTION further down, so either name reaches the same field.
     */
    public static final String ES_rejectTypeMessage = "reject_type_message";
    public static final String ES_rejectMessage = "reject_message";
    public static final String ES_rejectInfo = "reject_info";
    public static final String ES_description = "description";

    public static final String ES_EVENT_MASTER_ID = "event_master_id";
    public static final String ES_EVENT_ID = "event_id";

    public static final String ES_EVENT_CLIENT_IP = "client_ip";
    public static final String ES_EVENT_DETECTION_ID = "detection_id";

    public static final String ES_EVENT_POLICY_BASE = "policy_base";
    public static final String ES_EVENT_POLICY_GROUP = "policy_group";
    public static final String ES_EVENT_POLICY_TYPE = "policy_type";
    public static final String ES_EVENT_POLICY_SET_NAME = "policy_set_name";
    public static final String ES_EVENT_POLICY_RULE_NAME = "policy_rule_name";

    public static final String ES_EVENT_SITE_NAME = "site_name";
    public static final String ES_EVENT_SERVICE_NAME = "service_name";
    public static final String ES_EVENT_DOMAIN_NAME = "domain_name";

    public static final String ES_EVENT_OCCURRED_TIME = "occurred_time";
    public static final String ES_EVENT_EVENT_LEVEL = "event_level";
    public static final String ES_EVENT_END_REASON = "event_end_reason";
    public static final String ES_EVENT_LAST_HIT_TIME = "last_hit_time";
    public static final String ES_EVENT_END_TIME = "end_time";
    public static final String ES_EVENT_PREVENTION_TIME = "prevention_time";
    public static final String ES_EVENT_DETECTION_COUNT = "detection_count";
    public static final String ES_EVENT_PREVENTION_COUNT = "prevention_count";
    public static final String ES_EVENT_IS_DETECTION = "detection";
    public static final String ES_EVENT_IS_PREVENTION = "prevention";

    public static final String ES_EVENT_DETECTION_MESSAGE = "detection_message";
    public static final String ES_EVENT_CONFIRM_MESSAGE = "confirm_message";
    public static final String ES_EVENT_CONFIRM_USER_ID = "confirm_user_id";
    public static final String ES_EVENT_CONFIRM_USER_IP = "confirm_user_ip";

    public static final String ES_IDENTIFICATION_TYPE = "identification_type";
    public static final String ES_IDENTIFICATION_TYPE_CODE = "identification_type_code";
    public static final String ES_REJECT_TYPE_MESSAGE = "reject_type_message";
    public static final String ES_REJECT_MESSAGE = "reject_message";
    public static final String ES_DESCRIPTION = "description";
    public static final String ES_MESSAGE = "message";

    /**
     * Built from the HTTP_ key constants, so renaming a key's value updates this list too; it
     * leaves out server_port and all the *_count keys.
     */
    public static final String[] DEFAULT_KEYS = {HTTP_BASE_DOMAIN_NAME, HTTP_BASE_URI, HTTP_BASE_CLIENT_IP,
            HTTP_BASE_METHOD, HTTP_BASE_QUERY_STRING, HTTP_BASE_USER_SESSION_ID, HTTP_BASE_AP_SESSION_ID,
            HTTP_BASE_USER_ID, HTTP_BASE_IS_SUCCESS, HTTP_BASE_IS_DETECTION, HTTP_BASE_IS_PREVENTION,
            HTTP_BASE_NEW_USER_SESSION_ID, HTTP_BASE_NEW_AP_SESSION_ID, HTTP_BASE_ELAPSED_TIME, HTTP_BASE_COLLECT_TIME,
            HTTP_BASE_END_TIME, HTTP_BASE_AGENT_CALL_TIME, HTTP_BASE_AGENT_ID, HTTP_BASE_HOST_NAME, HTTP_BASE_HOST_IP,
            HTTP_BASE_SQL_EXECUTIONS, HTTP_BASE_SQL_SELECT_ROWS, HTTP_BASE_SQL_UPDATE_ROWS, HTTP_HEADER_COOKIE,
            HTTP_HEADER_USER_AGENT, HTTP_DETECTION_POLICY_BASE, HTTP_DETECTION_POLICY_GROUP, HTTP_DETECTION_POLICY_TYPE,
            HTTP_DETECTION_POLICY_SET, HTTP_DETECTION_POLICY_RULE, HTTP_DETECTION_POLICY_SITE,
            HTTP_DETECTION_POLICY_SERVICE, HTTP_DETECTION_POLICY_DOMAIN, HTTP_DETECTION_EVENT_LEVEL,
            HTTP_DETECTION_MESSAGE};

    /**
     * Every key here also appears in DEFAULT_KEYS, so this list is a narrower view of the same
     * field names.
     */
    public static final String[] TX_DOT_ONLY_KEYS = {HTTP_BASE_DOMAIN_NAME, HTTP_BASE_IS_SUCCESS, HTTP_BASE_IS_DETECTION,
            HTTP_BASE_IS_PREVENTION, HTTP_BASE_ELAPSED_TIME, HTTP_BASE_COLLECT_TIME, HTTP_BASE_END_TIME};

    /**
     * Mode numbers grow with span, from 1 for five minutes to 8 for a year, so a larger mode
     * always means a coarser window; there is no mode for ten minutes.
     */
    public static final int YEAR_TIME_MODE = 8;
    public static final int MONTH_TIME_MODE = 7;
    public static final int DAY_TIME_MODE = 6;
    public static final int HOUR12_TIME_MODE = 5;
    public static final int HOUR_TIME_MODE = 4;
    public static final int MINUTE30_TIME_MODE = 3;
    public static final int MINUTE15_TIME_MODE = 2;
    public static final int MINUTE5_TIME_MODE = 1;

    /**
     * A year is fixed at 365 days: 365 × 86,400,000 = 31,536,000,000 ms, which needs the long
     * suffix since it exceeds int range.
     */
    public static final long YEAR_LONG_VALUE = 31536000000l; //(1000 * 60 * 60 * 24 * 365);
    /**
     * A month is fixed at 31 days: 31 × 86,400,000 = 2,678,400,000 ms, also above int range.
     */
    public static final long MONTH_LONG_VALUE = 2678400000l; //(1000 * 60 * 60 * 24 * 31);
    public static final long DAY_LONG_VALUE = 86400000l; //(1000 * 60 * 60 * 24);
    public static final long HOUR12_LONG_VALUE = 43200000l; //(1000 * 60 * 60 * 12);
    public static final long HOUR_LONG_VALUE = 3600000l; //(1000 * 60 * 60);
    public static final long MINUTE30_LONG_VALUE = 1800000l; //(1000 * 60 * 30);
    public static final long MINUTE15_LONG_VALUE = 900000l; //(1000 * 60 * 15);
    public static final long MINUTE10_LONG_VALUE = 600000l; //(1000 * 60 * 10);
    public static final long MINUTE5_LONG_VALUE = 300000l; //(1000 * 60 * 5);
    public static final long MINUTE_LONG_VALUE = 60000l; //(1000 * 60);
    public static final long SECOND_LONG_VALUE = 1000L;

    /**
     * Seconds per unit; SEC_MONTH is 31 × 86,400 = 2,678,400, matching MONTH_LONG_VALUE divided by
     * 1000.
     */
    public static final int SEC = 1;
    public static final int SEC_MIN = 60;
    public static final int SEC_HOUR = 3600;
    public static final int SEC_DAY = 86400;
    public static final int SEC_MONTH = 2678400;

    /**
     * Type numbers are not in span order (1MIN is 6, 5MIN is 3), so they cannot be compared by
     * size.
     */
    public static final int TIME_TYPE_STAT = 1;
    public static final int TIME_TYPE_1MIN = 6;
    public static final int TIME_TYPE_5MIN = 3;
    public static final int TIME_TYPE_15MIN = 4;
    public static final int TIME_TYPE_30MIN = 5;
    public static final int TIME_TYPE_CURRENT = 2;

    public static final int MAX_ACTIVE = 20; // # of Max Dbcp Obejct
    public static final int MAX_IDLE = 2; // # of Max Idle Obejct
    public static final int MAX_WAIT = 1000; // # Max Wait Time if full of Obejct

    public static final String UNDEFINED = "Undefined";
    public static final String UNKNOWN = "Unknown";
    public static final String NONE = "None";
    public static final String STOP = "Stop";
    public static final String NOT_COLLECT = "NotCollect";
    public static final String NOT_USE = "NotUse";

    /**
     * Rank keys are byte codes 1 to 11 with no zero entry.
     */
    public static final byte TX_RANK_AGENT_ID = 1;
    public static final byte TX_RANK_URI = 2;
    public static final byte TX_RANK_CLIENT_IP = 3;
    public static final byte TX_RANK_HTTP_METHOD = 4;
    public static final byte TX_RANK_AP_SESSION_ID = 5;
    public static final byte TX_RANK_USER_SESSION_ID = 6;
    public static final byte TX_RANK_USER_ID = 7;
    public static final byte TX_RANK_BROWSER_NAME = 8;
    public static final byte TX_RANAK_USER_AGENT = 9;
    public static final byte TX_RANK_COUNTRY = 10;
    public static final byte TX_RANK_OS_NAME = 11;

    public static final String CACHE_REAL_TIME_JOB = "CACHE_GENERAL_REAL_TIME_JOB";
    public static final String CACHE_STAT_TIME_JOB = "CACHE_GENERAL_STAT_TIME_JOB";

    public static final String ID_SPLIT = "_";
    public static final String ID_SEMICOLON = ";";

    public static final String DOMAIN_MIN_METRIC = "domain_min_metric";
    /**
     * This initializer runs before the static block at the end because static initializers run in
     * textual order; if the block were moved above this line, the "= false" would overwrite its
     * result.
     */
    public static boolean isBigEndian = false;
    public static final String DOMAIN_REAL_METRIC = "domain_real_metric";

    /**
     * Maps only STOP and DOWN to their names; every other value, including unknown ones such as
     * 99, yields "Running".
     */
    public static String getStatusEventName(int level) {
        String levelName = "";

        switch (level) {
            case Constants.EVENT_LEVEL_STOP:
                levelName = Constants.STOP;
                break;
            case Constants.EVENT_LEVEL_DOWN:
                levelName = Constants.EVENT_LEVEL_DOWN_MSG;
                break;
            default:
                levelName = "Running";
        }
        return levelName;
    }

    /**
     * STOP (-1) and any unknown value match no case, so the method returns the empty string it
     * started with.
     */
    public static String getEventLevelName(int level) {
        String levelName = "";

        switch (level) {
            case Constants.EVENT_LEVEL_NORMAL:
                levelName = Constants.EVENT_LEVEL_NORMAL_MSG;
                break;
            case Constants.EVENT_LEVEL_INFO:
                levelName = Constants.EVENT_LEVEL_INFO_MSG;
                break;
            case Constants.EVENT_LEVEL_WARNING:
                levelName = Constants.EVENT_LEVEL_WARNING_MSG;
                break;
            case Constants.EVENT_LEVEL_CRITICAL:
                levelName = Constants.EVENT_LEVEL_CRITICAL_MSG;
                break;
            case Constants.EVENT_LEVEL_DOWN:
                levelName = Constants.EVENT_LEVEL_DOWN_MSG;
                break;
        }
        return levelName;
    }

    /**
     * NORMAL, STOP and unknown values get "" because no case matches; INFO uses a named color
     * while the others are hex strings.
     */
    public static String getEventLevelColorStr(int level) {
        String colorStr = "";

        switch (level) {
            case Constants.EVENT_LEVEL_INFO:
                colorStr = "yellow";
                break;
            case Constants.EVENT_LEVEL_WARNING:
                colorStr = "#29b12f";
                break;
            case Constants.EVENT_LEVEL_CRITICAL:
                colorStr = "#ffa500";
                break;
            case Constants.EVENT_LEVEL_DOWN:
                colorStr = "#ff0000";
                break;
        }
        return colorStr;
    }

    /**
     * The Excel and CSV types declare euc-kr, the other text types utf-8, and JSON declares no
     * charset at all.
     */
    public static final String HTML_MINE_EXCEL = "application/vnd.ms-excel;charset=euc-kr";
    public static final String HTML_MINE_XML = "text/xml;charset=utf-8";
    public static final String HTML_MINE_PLANIN = "text/plain;charset=utf-8";
    public static final String HTML_MINE_DEFULAT = "text/html;charset=utf-8";
    public static final String HTML_MINE_CVS = "text/csv;charset=euc-kr";
    public static final String HTML_MINE_JSON = "application/json";

    public static final String NoPermission = "No Permission";

    /**
     * Each returned label starts with a space so it can be appended to other text; LIC_PROJECT,
     * LIC_MATE and unknown codes fall through to "".
     */
    public static String getLicenseStatusString(int licenseStatusCode) {
        if (licenseStatusCode == Constants.LIC_LITE) {
            return " Lite Edition";
        } else if (licenseStatusCode == Constants.LIC_EXPIRED) {
            return " Expired License";
        } else if (licenseStatusCode == Constants.LIC_OVER_CORE) {
            return " Core Over License";
        } else if (licenseStatusCode == Constants.LIC_INVALID) {
            return " Invalid License";
        } else if (licenseStatusCode == Constants.LIC_PERMANENT) {
            return " Permanent License";
        } else if (licenseStatusCode == Constants.LIC_TRIAL) {
            return " Trial License";
        } else if (licenseStatusCode == Constants.LIC_UNKNOWN) {
            return " Unknown License";
        }
        return "";
    }

    static {
        // Runs once when the class is first initialized; on little-endian hosts the flag keeps its
        // false initializer.
        ByteOrder byteOrder = ByteOrder.nativeOrder();
        if (byteOrder.equals(ByteOrder.BIG_ENDIAN)) {
            isBigEndian = true;
        }
    }
}
