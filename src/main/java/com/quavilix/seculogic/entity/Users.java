package com.quavilix.seculogic.entity;

import com.quavilix.seculogic.db.dao.UserDAO;

import java.util.ArrayList;

/**
 * The users of the USERS table, kept in memory for login checks.
 */
public class Users {
	private ArrayList<User> userList = new ArrayList<>();

	public void loadUserList() {
		userList = UserDAO.getUserList();
	}

	public ArrayList<User> getUserList() {
		return userList;
	}

	public User getUser(String id) {
		for (User user : userList) {
			if (user.getId().equals(id)) {
				return user;
			}
		}
		return null;
	}

	/** Passwords are stored as entered, so the check compares them as they are. */
	public boolean loginCheck(String id, String password) {
		User user = getUser(id);
		return user != null && user.getPassword() != null && user.getPassword().equals(password);
	}

	public boolean updateUser(User user) {
		boolean result = UserDAO.updateUser(user);
		loadUserList();
		return result;
	}
}
