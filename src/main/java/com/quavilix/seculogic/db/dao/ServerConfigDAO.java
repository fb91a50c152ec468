/*
 * Reads and writes rows of the PARAMETER table as ServerConfigItem objects. Each method opens its
 * own connection from DerbyUtil and closes it before returning. Both list readers map all eleven
 * columns by position and turn the flag columns into booleans; insert writes all eleven back,
 * update changes only VALUE, and the deletes remove rows by NAME. Read failures are logged and
 * return the rows collected so far, while write failures are logged and reported as false.
 * deleteArrayTypeAll takes its element names from the item cached in ConfigManager and empties
 * that cached list once the rows are gone.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.seculogic.config.ServerConfigItem;
import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.manager.ConfigManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ServerConfigDAO {

    static Logger logger = Logger.getLogger(ServerConfigDAO.class);

    /**
     * Column order here is the order both readers consume with their position counter, so adding
     * or moving a column means changing both readers; rows come back sorted by group, then name.
     */
    static String SELECT_SQL0 = "SELECT \n"
            + "  GROUP_NAME \n"
            + " ,NAME \n"
            + " ,TYPE \n"
            + " ,IS_ARRAY \n"
            + " ,VALUE \n"
            + " ,DEFAULT_VALUE \n"
            + " ,IS_IMMEDIATE \n"
            + " ,IS_MODIFIED \n"
            + " ,IS_DEPRECATED \n"
            + " ,VALUE_DEFINE \n"
            + " ,DESCRIPTION \n"
            + " FROM PARAMETER ORDER BY GROUP_NAME,NAME";

    /**
     * Same columns and order as SELECT_SQL0, restricted to the one GROUP_NAME bound as the only
     * parameter.
     */
    static String SELECT_SQL1
            = "SELECT \n"
            + " GROUP_NAME \n"
            + " ,NAME \n"
            + " ,TYPE \n"
            + " ,IS_ARRAY \n"
            + " ,VALUE \n"
            + " ,DEFAULT_VALUE \n"
            + " ,IS_IMMEDIATE \n"
            + " ,IS_MODIFIED \n"
            + " ,IS_DEPRECATED \n"
            + " ,VALUE_DEFINE \n"
            + " ,DESCRIPTION \n"
            + " FROM PARAMETER \n"
            + " WHERE GROUP_NAME = ?  \n"
            + " ORDER BY GROUP_NAME,NAME";

    /**
     * Matches on NAME alone and rewrites only VALUE; every other column, IS_MODIFIED included,
     * keeps what is stored.
     */
    static String UPDATE_SQL0 = "UPDATE PARAMETER SET \n"
            + " VALUE=? \n"
            + "WHERE NAME = ?\n";

    /**
     * The eleven placeholders are bound in this column order by insertServerConfig.
     */
    static String INSERT_SQL0 = "INSERT INTO PARAMETER \n"
            + "( GROUP_NAME \n"
            + " ,NAME \n"
            + " ,TYPE \n"
            + " ,IS_ARRAY \n"
            + " ,VALUE \n"
            + " ,DEFAULT_VALUE \n"
            + " ,IS_IMMEDIATE \n"
            + " ,IS_MODIFIED \n"
            + " ,IS_DEPRECATED \n"
            + " ,VALUE_DEFINE \n"
            + " ,DESCRIPTION )\n"
            + " VALUES(?,?,?,?,?,?,?,?,?,?,?)";

    static String DELETE_SQL = "DELETE FROM PARAMETER WHERE NAME = ?\n";
    /**
     * Ends at NAME and is only a prefix: deleteArrayTypeAll appends an IN list of placeholders to
     * make it a full statement.
     */
    static String DELETE_ALL_SQL = "DELETE FROM PARAMETER WHERE NAME";

    /**
     * The argument is matched against GROUP_NAME, so the result is every parameter of one group
     * ordered by name; an unknown group gives an empty list.
     */
    public static List<ServerConfigItem> getServerConfigList(String name) {
        ArrayList<ServerConfigItem> alList = new ArrayList<>();
        String groupName = null;
        String parameterName = null;
        String type = null;
        boolean isArray = false;
        String value = null;
        String defaultValue = null;
        boolean isImmediate = false;
        boolean isModified = false;
        boolean isDeprecated = false;
        String valueDefine = null;
        String description = null;

        try (Connection conn = DerbyUtil.getConnection();
                PreparedStatement pstmt = conn.prepareStatement(SELECT_SQL1);) {
            pstmt.setString(1, name);
            ResultSet rs = pstmt.executeQuery();
            ServerConfigItem ci = null;
            int pos = 1;
            while (rs.next()) {
                pos = 1;
                groupName = rs.getString(pos++);
                parameterName = rs.getString(pos++);
                type = rs.getString(pos++);
                // A flag is true only when the stored text, lowercased, is exactly "y": "Y" and
                // "y" give true, while "N" or "yes" give false.
                isArray = (rs.getString(pos++).toLowerCase().equals("y")) ? true : false;
                value = rs.getString(pos++);
                defaultValue = rs.getString(pos++);
                isImmediate = (rs.getString(pos++).toLowerCase().equals("y")) ? true : false;
                isModified = (rs.getString(pos++).toLowerCase().equals("y")) ? true : false;
                isDeprecated = (rs.getString(pos++).toLowerCase().equals("y")) ? true : false;
                valueDefine = rs.getString(pos++);
                description = rs.getString(pos++);

                ci = new ServerConfigItem(groupName, parameterName, type, isArray, value, defaultValue, isImmediate, isModified, isDeprecated, valueDefine, description);
                alList.add(ci);
            }
            rs.close();
        } catch (SQLException ex) {
            // Rows read before the failure stay in the list, so callers can get a partial result
            // instead of an exception.
            logger.error(ex, ex);
        }
        return alList;
    }

    /**
     * Loads every row of the table, sorted by group and then name, mapping columns exactly as the
     * group-filtered reader does; on an SQL failure the rows read so far are returned.
     */
    public static ArrayList<ServerConfigItem> getServerConfigList() {
        ArrayList<ServerConfigItem> alList = new ArrayList<>();
        String groupName = null;
        String parameterName = null;
        String type = null;
        boolean isArray = false;
        String value = null;
        String defaultValue = null;
        boolean isImmediate = false;
        boolean isModified = false;
        boolean isDeprecated = false;
        String valueDefine = null;
        String description = null;

        try (Connection conn = DerbyUtil.getConnection();
                PreparedStatement pstmt = conn.prepareStatement(SELECT_SQL0);) {

            ResultSet rs = pstmt.executeQuery();
            ServerConfigItem ci = null;
            int pos = 1;
            while (rs.next()) {
                pos = 1;
                groupName = rs.getString(pos++);
                parameterName = rs.getString(pos++);
                type = rs.getString(pos++);
                isArray = (rs.getString(pos++).toLowerCase().equals("y")) ? true : false;
                value = rs.getString(pos++);
                defaultValue = rs.getString(pos++);
                isImmediate = (rs.getString(pos++).toLowerCase().equals("y")) ? true : false;
                isModified = (rs.getString(pos++).toLowerCase().equals("y")) ? true : false;
                isDeprecated = (rs.getString(pos++).toLowerCase().equals("y")) ? true : false;
                valueDefine = rs.getString(pos++);
                description = rs.getString(pos++);

                ci = new ServerConfigItem(groupName, parameterName, type, isArray, value, defaultValue, isImmediate, isModified, isDeprecated, valueDefine, description);
                alList.add(ci);
            }
            rs.close();
        } catch (SQLException ex) {
            logger.error(ex, ex);
        }
        return alList;
    }

    /**
     * Stores every field of the item as a new row and returns true once the statement runs; any
     * exception from the connection or statement is logged and gives false.
     */
    public static boolean insertServerConfig(ServerConfigItem ci) {
        boolean result = true;
        int pos = 1;
        try (Connection conn = DerbyUtil.getConnection(); PreparedStatement pstmt = conn.prepareStatement(INSERT_SQL0);) {
            logger.info(ci);
            pstmt.setString(pos++, ci.getGroupName());
            pstmt.setString(pos++, ci.getParameterName());
            pstmt.setString(pos++, ci.getType());
            pstmt.setString(pos++, ci.getArray());
            pstmt.setString(pos++, ci.getValue());
            pstmt.setString(pos++, ci.getDefaultValue());
            pstmt.setString(pos++, ci.getImmediate());
            pstmt.setString(pos++, ci.getModified());
            pstmt.setString(pos++, ci.getDeprecated());
            pstmt.setString(pos++, ci.getValueDefine());
            pstmt.setString(pos++, ci.getDescription());
            pstmt.executeUpdate();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            result = false;
        }

        return result;
    }

    /**
     * Writes the item's value to the row with the same parameter name, whatever its group; returns
     * false only when an exception is thrown.
     */
    public static boolean updateServerConfig(ServerConfigItem ci) {
        boolean result = true;
        int pos = 1;
        try (Connection conn = DerbyUtil.getConnection(); PreparedStatement pstmt = conn.prepareStatement(UPDATE_SQL0);) {
            pstmt.setString(pos++, ci.getValue());
            pstmt.setString(pos++, ci.getParameterName());
            // The affected-row count is ignored, so a name with no stored row still yields true.
            pstmt.executeUpdate();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            result = false;
        }

        return result;

    }

    /**
     * Deletes the stored rows of all elements of an array-type parameter in one statement, then
     * empties the in-memory element list of the cached item.
     */
    public static boolean deleteArrayTypeAll(ServerConfigItem ci) {
        boolean result = true;
        // Only the argument's name is used; the elements come from the ConfigManager entry with
        // that name, not from the argument itself.
        ServerConfigItem item = ConfigManager.getItem(ci.getParameterName());
        // No cached entry or no elements means nothing to delete, so true is returned without
        // touching the database, which also avoids building an empty IN () list.
        if (Objects.isNull(item) || item.getItemList().values().size() == 0) {
            return true;
        }
        List<String> arrayNames = item.getItemList().values().stream().map((v) -> {
            return v.getParameterName();
        }).collect(Collectors.toList());
        // one bind placeholder per array element name
        String arrayParam = arrayNames.stream().map((v) -> "?").collect(Collectors.joining(","));

        // For three elements this yields DELETE FROM PARAMETER WHERE NAME IN (?,?,?), bound in
        // list order by the loop below.
        String SQLBuilder = String.join("", DELETE_ALL_SQL, " IN (", arrayParam, ")");
        try (Connection conn = DerbyUtil.getConnection(); PreparedStatement pstmt = conn.prepareStatement(SQLBuilder);) {
            for (int i = 0; i < arrayNames.size(); i++) {
                pstmt.setString(i + 1, arrayNames.get(i));
            }
            pstmt.executeUpdate();
            // Cleared only after the delete ran without an exception, so on failure the cached
            // elements remain and the method returns false.
            item.getItemList().clear();
        } catch (Exception ex) {
            logger.error(ex, ex);
            result = false;
        }
        return result;
    }

    /**
     * Removes the row whose NAME matches the item's parameter name, in any group; returns true
     * unless an exception is thrown, even when no row matched.
     */
    public static boolean deleteServerConfig(ServerConfigItem ci) {
        boolean result = true;
        try (Connection conn = DerbyUtil.getConnection(); PreparedStatement pstmt = conn.prepareStatement(DELETE_SQL);) {
            pstmt.setString(1, ci.getParameterName());
            pstmt.executeUpdate();
        } catch (Exception ex) {
            logger.error(ex, ex);
            result = false;
        }
        return result;

    }

}
