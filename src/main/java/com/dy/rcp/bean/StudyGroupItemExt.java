/*
 * Carries three strings named Collection, Id and Database, which StudyGroupItem holds as its chat
 * group. The fields start with capitals while the accessors use the usual bean names; for example,
 * setId writes Id.
 */
package com.dy.rcp.bean;

public class StudyGroupItemExt {
	
	private String Collection;
	
	private String Id;
	
	private String Database;

	public String getCollection() {
		return Collection;
	}

	public void setCollection(String collection) {
		Collection = collection;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getDatabase() {
		return Database;
	}

	public void setDatabase(String database) {
		Database = database;
	}

	@Override
	public String toString() {
		return "StudyGroupItemExt [Collection=" + Collection + ", Id=" + Id + ", Database=" + Database + "]";
	}

}
