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

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArea() {
		return area == null ? "" : area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getLevel() {
		return level == null ? "" : level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getJob() {
		return job == null ? "" : job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getRole() {
		return role == null ? "" : role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
