/*
 * Plain holder for one credits log entry, with all four values kept as strings behind a getter and
 * setter each and no parsing or validation.
 */
package com.dravitix.player.model;

/**
 * One line of the credits log.
 */
public class CreditsMode {
	private String logid;
	/**
	 * integral is text, so any sum or comparison needs it parsed first.
	 */
	private String integral;
	private String bak;
	private String createtime;

	public String getLogid() {
		return logid;
	}

	public void setLogid(String logid) {
		this.logid = logid;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getBak() {
		return bak;
	}

	public void setBak(String bak) {
		this.bak = bak;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
