/*
 * Holds one recommendation, with fields named like the apps table columns that AppsDbManager
 * copies to and from rows. Identity rests on package name alone: two entries with the same pname
 * are equal whatever their aid, type or status, so a collection lookup finds the existing entry
 * for a package.
 */
package com.melririo.screenassistant.entry;

/**
 * One recommended app or link from the server's list (parsed by Gson) or the apps table.
 * type: 1 link, 2 apk; status: 1 new, 2 downloaded, 3 installed.
 */
public class RecommendEntry {
	private int aid;
	private String tid;
	private String pname;
	private String title;
	private String logo;
	private String url;
	private int type;
	private int status;
	// 下载进度, 不存库也不解析
	private transient float progress;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	// 同一个包名即同一条推荐
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RecommendEntry))
			return false;
		String other = ((RecommendEntry) o).pname;
		return pname == null ? other == null : pname.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null pname hashes to 0, and equal package names give equal hashes.
		return pname == null ? 0 : pname.hashCode();
	}
}
