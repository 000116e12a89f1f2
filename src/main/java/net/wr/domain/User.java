/*
 * Carries the signed-in user's details as strings: bonuses, mobile, password, token, userId and
 * userName. Each has a plain getter and setter; WelcomeActivity fills one from the login reply and
 * hands it to the application.
 */
package net.wr.domain;

public class User {
	private String bonuses, mobile, password, token, userId, userName;

	public String getBonuses() {
		return bonuses;
	}

	public void setBonuses(String bonuses) {
		this.bonuses = bonuses;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
