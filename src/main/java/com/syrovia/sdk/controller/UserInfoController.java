/*
 * Keeps the known accounts in two places: a list stored in shared preferences under "users" and an
 * in-memory set, plus a stored "login_user" entry naming the account to restore. Each add or
 * delete rewrites the stored list and then updates the set, so the two stay in step. init must run
 * once before the getters, since it fills the set from storage. loginUser marks a live session and
 * selectedUser the account shown, and getSelectedUser falls back from the second to the first.
 */
package com.syrovia.sdk.controller;

import com.syrovia.sdk.util.SharedPreferencesUtils;
import com.syrovia.sdk.vo.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class UserInfoController {
	/**
	 * Orders and de-duplicates by customer id alone, so two User objects with the same id count as
	 * one, and iteration runs in ascending id order, making "first" mean the lowest id.
	 */
	private static Set<User> users = new TreeSet<User>(new Comparator<User>() {
		public int compare(User user_a, User user_b) {
			return user_a.getCustomerid().compareTo(user_b.getCustomerid());
		}
	});
	private static User loginUser;
	private static User selectedUser;

	public static void init() {
		User user = SharedPreferencesUtils.getObject("login_share_pre_name", "login_user", User.class);
		// addAll rather than assignment, so calling init again merges into what the set already
		// holds.
		users.addAll(SharedPreferencesUtils.getObjects("login_share_pre_name", "users", User.class));
		// With no stored login user, fall back to the first known user
		if (user == null && !users.isEmpty()) {
			for (User u : users) {
				user = u;
				SharedPreferencesUtils.setObject("login_share_pre_name", "login_user", user);
				break;
			}
		}
		// Only the selection is restored; loginUser stays null until addOrUpdateUser is called
		// with isLoggedIn true.
		selectedUser = user;
	}

	public static void delUser(User user) {
		List<User> storedUsers = SharedPreferencesUtils.getObjects("login_share_pre_name", "users", User.class);
		// The stored list removes by User.equals, while the set removes by customer id through its
		// comparator. Unlike the overload taking an id, this one leaves the stored login user in
		// place.
		storedUsers.remove(user);
		SharedPreferencesUtils.setObjects("login_share_pre_name", "users", storedUsers);
		users.remove(user);
	}
	
	public static void delUser(String customerid) {
		User user = getUser(customerid);
		// Already deleted, as by a second tap on the same row
		if (user == null)
			return;
		List<User> storedUsers = SharedPreferencesUtils.getObjects("login_share_pre_name", "users", User.class);
		storedUsers.remove(user);
		SharedPreferencesUtils.setObjects("login_share_pre_name", "users", storedUsers);
		users.remove(user);
		// A deleted account is not restored at the next start; init then falls back to the first left.
		if (user.equals(SharedPreferencesUtils.getObject("login_share_pre_name", "login_user", User.class)))
			SharedPreferencesUtils.delete("login_share_pre_name", "login_user");
	}
	
	public static void delSelectedUser() {
		List<User> storedUsers = SharedPreferencesUtils.getObjects("login_share_pre_name", "users", User.class);
		storedUsers.remove(selectedUser);
		SharedPreferencesUtils.setObjects("login_share_pre_name", "users", storedUsers);
		users.remove(selectedUser);
		
		// Picks the lowest remaining customer id as the account to restore at the next start; with
		// no users left, null is passed as the stored login user. selectedUser itself is not
		// changed here.
		User user = null;
		for (User u : users) {
			user = u;
			break;
		}
		
		SharedPreferencesUtils.setObject("login_share_pre_name", "login_user", user);
	}

	public static void addOrUpdateUser(User user) {
		addOrUpdateUser(user, true);
	}

	public static void addOrUpdateUser(User user, boolean isLoggedIn) {
		List<User> storedUsers = SharedPreferencesUtils.getObjects("login_share_pre_name", "users", User.class);
		// Removes before adding in both places. The list then holds the account once, moved to its
		// end. The TreeSet's add would keep an existing element with the same id, so removing
		// first lets the new object and its updated fields replace it.
		storedUsers.remove(user);
		storedUsers.add(user);
		SharedPreferencesUtils.setObjects("login_share_pre_name", "users", storedUsers);
		users.remove(user);
		users.add(user);
		if (isLoggedIn) {
			loginUser = user;
			selectedUser = loginUser;
			SharedPreferencesUtils.setObject("login_share_pre_name", "login_user", user);
		}
	}

	public static List<User> getUserList() {
		return new ArrayList<User>(users);
	}

	public static List<String> getUserCids() {
		List<String> result = new ArrayList<String>();
		for (User user : users) {
			result.add(user.getCustomerid());
		}
		return result;
	}

	public static User getUser(String customerid) {
		// Searches the stored list rather than the in-memory set, and returns null when no stored
		// account has this id.
		List<User> storedUsers = SharedPreferencesUtils.getObjects("login_share_pre_name", "users", User.class);
		for (User user : storedUsers) {
			if (user.getCustomerid().equals(customerid)) {
				return user;
			}
		}
		return null;
	}

	public static User getSelectedUser() {
		return selectedUser != null ? selectedUser : loginUser;
	}

	public static void setSelectedUser(User user) {
		selectedUser = user;
	}

	public static void logout() {
		// Only the session ends; selectedUser and the stored accounts stay, so getSelectedUser can
		// still return the last selection.
		loginUser = null;
	}

	public static User getCurrentLoginUser() {
		return loginUser;
	}

	public static boolean isInLogin() {
		return loginUser != null;
	}

	public static boolean isUserListEmpty() {
		return users.isEmpty();
	}
}
