/*
 * Reads and changes rows of the SERVICE table, each pairing a site name with a service name. List
 * readers hand the result set to ServiceMapper, while map readers build a sorted map keyed by
 * service name followed by site name. Each method opens and closes its own connection from
 * DerbyUtil. Reads log failures and return what they have, while insert and the two deletes log an
 * SQLException and rethrow it; removing one service also calls DomainDAO.update for that site and
 * service.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.seculogic.db.dao.mappper.ServiceMapper;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.monitor.Service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.log4j.Logger;

public class ServiceDAO {

    static Logger logger = Logger.getLogger(ServiceDAO.class);

    private static String SELECT_SERVICE_SQL0 = "SELECT SITE_NAME AS SITE_NAME\n"
            + "     , SERVICE_NAME \n"
            + " FROM SERVICE\n";

    private static String SELECT_SERVICE_SQL1
            = "SELECT SITE_NAME AS SITE_NAME \n"
            + "     , SERVICE_NAME \n"
            + "  FROM SERVICE\n"
            + " WHERE SITE_NAME = ? \n"
            + "   AND SERVICE_NAME = ? \n";

    private static String SELECT_SERVICE_SQL2
            = "SELECT SITE_NAME AS SITE_NAME \n"
            + "     , SERVICE_NAME \n"
            + "  FROM SERVICE\n"
            + " WHERE SITE_NAME = ?";

    private static String INSERT_SERVICE_SQL0 = "INSERT INTO SERVICE (SITE_NAME,SERVICE_NAME)"
            + " VALUES(?,?)";

    private static String DELETE_SERVICE_SQL0
            = "DELETE FROM SERVICE"
            + " WHERE SITE_NAME = ? "
            + " AND SERVICE_NAME = ? ";

    private static String DELETE_SERVICE_SQL1
            = "DELETE FROM SERVICE"
            + " WHERE SITE_NAME = ? ";

    /**
     * Returns every service row in the order the database yields them, as built by ServiceMapper;
     * an SQL failure is logged and leaves the empty list.
     */
    public static List<Service> selectAll() {
        List<Service> service = new ArrayList<>();
        try ( Connection conn = DerbyUtil.getConnection();
                 Statement stat = conn.createStatement();
                 ResultSet rs = stat.executeQuery(SELECT_SERVICE_SQL0);) {
            service = new ServiceMapper().forEach(rs);
        } catch (SQLException ex) {
            logger.error(ex, ex);
        }
        return service;
    }

    /**
     * Returns the services of one site; the inner try closes the result set before the statement
     * and connection, and a failure returns the empty list.
     */
    public static List<Service> filter(String siteName) {
        List<Service> service = new ArrayList<>();

        try ( Connection conn = DerbyUtil.getConnection();
                 PreparedStatement pstat = conn.prepareStatement(SELECT_SERVICE_SQL2);) {
            pstat.setString(1, siteName);
            try ( ResultSet rs = pstat.executeQuery();) {
                service = new ServiceMapper().forEach(rs);
            }
        } catch (SQLException ex) {
            logger.error(ex, ex);
        }
        return service;
    }

    /**
     * Builds a map of all services keyed by service name followed directly by site name;
     * ConcurrentSkipListMap keeps keys in string order, and a failure part way through returns the
     * entries added so far.
     */
    public static Map<String, Service> getServiceList() {
        String siteName = null;
        String serviceName = null;
        Map<String, Service> mService = new ConcurrentSkipListMap<>();

        try (Connection conn = DerbyUtil.getConnection();
                Statement pstmt = conn.createStatement();
                ResultSet rs = pstmt.executeQuery(SELECT_SERVICE_SQL0);) {
            while (rs.next()) {
                // Columns are read by position, 1 for SITE_NAME and 2 for SERVICE_NAME, matching
                // the select list.
                int pos = 0;
                pos++;
                siteName = rs.getString(pos);
                pos++;
                serviceName = rs.getString(pos);
                Service Service = new Service(siteName, serviceName);
                // Service "web" on site "s1" gives key "webs1"; with no separator, a later row
                // whose joined names form the same string replaces the earlier entry.
                mService.put(serviceName + siteName, Service);
            }
        } catch (SQLException ex) {
            logger.warn("getServiceList fail");
            logger.warn(ex, ex);
        }

        return mService;
    }

    /**
     * Runs the same query and builds the same key scheme as getServiceList, returning a separate
     * map instance.
     */
    public static Map<String, Service> getMappingServiceList() {
        String siteName = null;
        String serviceName = null;
        Map<String, Service> mService = new ConcurrentSkipListMap<>();

        try (Connection conn = DerbyUtil.getConnection();
                Statement pstmt = conn.createStatement();
                ResultSet rs = pstmt.executeQuery(SELECT_SERVICE_SQL0);) {
            while (rs.next()) {
                int pos = 0;
                pos++;
                siteName = rs.getString(pos);
                pos++;
                serviceName = rs.getString(pos);
                Service Service = new Service(siteName, serviceName);
                mService.put(serviceName + siteName, Service);
            }
        } catch (SQLException ex) {
            logger.warn("getServiceList fail");
            logger.warn(ex, ex);
        }

        return mService;
    }

    /**
     * Adds one site/service row; an SQLException is logged and then rethrown, so the caller sees
     * the failure.
     */
    public static void insert(String siteName, String serviceName) throws Exception {
        try ( Connection conn = DerbyUtil.getConnection();
                 PreparedStatement pstat = conn.prepareStatement(INSERT_SERVICE_SQL0)) {
            pstat.setString(1, siteName);
            pstat.setString(2, serviceName);
            pstat.executeUpdate();
        } catch (SQLException ex) {
            logger.error(ex, ex);
            throw ex;
        }

    }

    /**
     * Removes every service row of the site; a site with no services changes nothing and does not
     * throw.
     */
    public static void delete(String siteName) throws Exception {
        try ( Connection conn = DerbyUtil.getConnection();
                 PreparedStatement pstat = conn.prepareStatement(DELETE_SERVICE_SQL1)) {
            pstat.setString(1, siteName);
            pstat.executeUpdate();
        } catch (SQLException ex) {
            logger.error(ex, ex);
            throw ex;
        }

    }

    /**
     * Removes one site/service row and then calls DomainDAO.update with that site and service,
     * passing "Undefined" as the last argument.
     */
    public static void delete(String siteName, String serviceName) throws Exception {
        try ( Connection conn = DerbyUtil.getConnection();
                 PreparedStatement pstat = conn.prepareStatement(DELETE_SERVICE_SQL0)) {
            pstat.setString(1, siteName);
            pstat.setString(2, serviceName);
            pstat.executeUpdate();
            // Runs only after the delete returned without an exception; an SQLException from
            // either call is logged and rethrown.
            DomainDAO.update(siteName, serviceName, siteName, "Undefined");

        } catch (SQLException ex) {
            logger.error(ex, ex);
            throw ex;
        }

    }

}
