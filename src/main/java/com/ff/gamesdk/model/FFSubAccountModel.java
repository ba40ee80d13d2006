/*
 * Holds one sub-account entry as text fields; each getter returns "" in place of null, so callers
 * never receive null.
 */
package com.ff.gamesdk.model;

/**
 * 子账号（账号 user_game_info 数组的一项）
 */
public class FFSubAccountModel {

	String id = "";
	String title = "";
	String area = "";
	String level = "";
	String job = "";
	String role = "";

	public String getId() {
		return id == null ? "" : id;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public String getArea() {
		return area == null ? "" : area;
	}

	public String getLevel() {
		return level == null ? "" : level;
	}

	public String getJob() {
		return job == null ? "" : job;
	}

	public String getRole() {
		return role == null ? "" : role;
	}

}
