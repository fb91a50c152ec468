/*
 * Reads, adds, updates and deletes rows of the USERS table, mapping each row to a User by column
 * position. Each method opens its own connection through DerbyUtil and closes it with
 * try-with-resources. Errors are logged rather than thrown: getUserList then returns the users
 * read so far, and the write methods return false. The admin flag is stored as "Y" or "N", and
 * X_AXIS_SCALE is the only integer column.
 */
package com.quavilix.seculogic.db.dao;

import com.quavilix.seculogic.db.derby.DerbyUtil;
import com.quavilix.seculogic.entity.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class UserDAO {
	static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(org.apache.log4j.Logger.class);

	public UserDAO() {
	};

	/**
	 * Columns are read by position, so this order must match SELECT_USERS_SQL0: ID is 1, IS_ADMIN
	 * is 9 and TITLE is 14.
	 */
	public static ArrayList<User> getUserList() {
		ArrayList<User> alList = new ArrayList<>();
		try (Connection conn = DerbyUtil.getConnection();
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(SELECT_USERS_SQL0);) {
			while (rs.next()) {
				int pos = 0;
				User user = new User();
				user.setId(rs.getString(++pos));
				user.setName(rs.getString(++pos));
				user.setPassword(rs.getString(++pos));
				user.setDeptName(rs.getString(++pos));
				user.setPhoneNumber(rs.getString(++pos));
				user.setMobileNumber(rs.getString(++pos));
				user.setTelegramChatId(rs.getString(++pos));
				user.setEmail(rs.getString(++pos));
				// Only "Y" makes the user an admin. A null value throws NullPointerException,
				// which the SQLException handler does not catch.
				user.setAdmin(rs.getString(++pos).equals("Y"));
				user.setSkin(rs.getString(++pos));
				user.setLocale(rs.getString(++pos));
				// getInt returns 0 when X_AXIS_SCALE is SQL NULL.
				user.setXAxisScale(rs.getInt(++pos));
				user.setUserDesc(rs.getString(++pos));
				user.setTitle(rs.getString(++pos));
				alList.add(user);
			}
		} catch (SQLException e) {
			logger.error(e, e);
		}
		return alList;
	}

	/**
	 * Returns true even when no row has the given ID, because the update count is not checked.
	 * false means only that an SQLException occurred.
	 */
	public static boolean updateUser(User user) {
		boolean result = true;
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(UPDATE_USERS_SQL0);) {
			// The thirteen SET values come first and the ID comes 14th, for the WHERE clause.
			int pos = 0;
			pstmt.setString(++pos, user.getName());
			pstmt.setString(++pos, user.getPassword());
			pstmt.setString(++pos, user.getDeptName());
			pstmt.setString(++pos, user.getPhoneNumber());
			pstmt.setString(++pos, user.getMobileNumber());
			pstmt.setString(++pos, user.getTelegramChatId());
			pstmt.setString(++pos, user.getEmail());
			pstmt.setString(++pos, user.isAdmin() ? "Y" : "N");
			pstmt.setString(++pos, user.getSkin());
			pstmt.setString(++pos, user.getLocale());
			pstmt.setInt(++pos, user.getXAxisScale());
			pstmt.setString(++pos, user.getUserDesc());
			pstmt.setString(++pos, user.getTitle());
			pstmt.setString(++pos, user.getId());
			pstmt.executeUpdate();
		} catch (SQLException e) {
			logger.error(e, e);
			result = false;
		}
		return result;
	}

	public static boolean addUser(User user) {
		boolean result = true;
		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(INSERT_USERS_SQL0);) {
			// The fourteen values bind in the same order as the column list in INSERT_USERS_SQL0,
			// with the ID first.
			int pos = 0;
			pstmt.setString(++pos, user.getId());
			pstmt.setString(++pos, user.getName());
			pstmt.setString(++pos, user.getPassword());
			pstmt.setString(++pos, user.getDeptName());
			pstmt.setString(++pos, user.getPhoneNumber());
			pstmt.setString(++pos, user.getMobileNumber());
			pstmt.setString(++pos, user.getTelegramChatId());
			pstmt.setString(++pos, user.getEmail());
			pstmt.setString(++pos, user.isAdmin() ? "Y" : "N");
			pstmt.setString(++pos, user.getSkin());
			pstmt.setString(++pos, user.getLocale());
			pstmt.setInt(++pos, user.getXAxisScale());
			pstmt.setString(++pos, user.getUserDesc());
			pstmt.setString(++pos, user.getTitle());
			pstmt.executeUpdate();
		} catch (SQLException e) {
			logger.error(e, e);
			result = false;
		}
		return result;
	}

	/**
	 * Catches every Exception, not just SQLException. It returns true even when no row was
	 * deleted.
	 */
	public static boolean deleteUser(String id) {
		boolean result = true;

		try (Connection conn = DerbyUtil.getConnection();
				PreparedStatement pstmt = conn.prepareStatement(DELETE_USERS_SQL);) {
			pstmt.setString(1, id);
			pstmt.executeUpdate();

		} catch (Exception e) {
			logger.error(e, e);
			result = false;
		}
		return result;
	}

	/**
	 * The column order here is the contract for the positional reads in getUserList.
	 */
	private static String SELECT_USERS_SQL0 = "SELECT \n ID                  "
			+ "\n, NAME                " + "\n, PASSWORD            " + "\n, DEPT_NAME           "
			+ "\n, PHONE_NUMBER        " + "\n, MOBILE_NUMBER       " + "\n, TELEGRAM_CHAT_ID    "
			+ "\n, EMAIL               " + "\n, IS_ADMIN            " + "\n, SKIN                "
			+ "\n, LOCALE              " + "\n, X_AXIS_SCALE        " + "\n, DESCRIPTION         "
			+ "\n, TITLE               " + "\n FROM USERS        ";

	private static String INSERT_USERS_SQL0 = "INSERT INTO USERS (id, name, password, dept_name, phone_number, mobile_number,"
			+ "telegram_chat_id, email, is_admin, skin, LOCALE, x_axis_scale, DESCRIPTION, title) "
			+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * ID must stay last in this statement, because updateUser binds it as parameter 14.
	 */
	private static String UPDATE_USERS_SQL0 = "UPDATE USERS SET \n"
			+ "NAME=?,\n"
			+ "PASSWORD=?,\n"
			+ "DEPT_NAME=?,\n"
			+ "PHONE_NUMBER=?,\n"
			+ "MOBILE_NUMBER=?,\n"
			+ "TELEGRAM_CHAT_ID=?,\n"
			+ "EMAIL=?,\n"
			+ "IS_ADMIN=?,\n"
			+ "SKIN=?,\n"
			+ "LOCALE=?,\n"
			+ "X_AXIS_SCALE=?,\n"
			+ "DESCRIPTION=?, \n"
			+ "TITLE=? \n"
			+ " WHERE ID=?\n";

	private static String DELETE_USERS_SQL = "DELETE  FROM USERS WHERE ID = ? ";
}
