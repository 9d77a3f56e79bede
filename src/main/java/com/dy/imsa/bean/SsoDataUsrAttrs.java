/*
 * Holds one user attribute record from SSO data: key, display name, a value in string or integer
 * form with its value type, owner ids, group number, namespace, status and attribute type. Every
 * string field starts as an empty string except type, which starts null. isHelpTeacher combines
 * key and type to flag a help-teacher role.
 */
package com.dy.imsa.bean;

public class SsoDataUsrAttrs {

	//关联表id
	private int tid;
	//属性key
	private String a_key = "";
	//属性名称
	private String a_name = "";
	//string value
	private String s_val = "";
	//	integer value
	private int n_val;
	//value type
	private String val_t = "";
	//uid
	private int uid;
	private int oid;
	//group no
	private int gno;
	//name space
	private String ns = "";
	//属性状态
	private String status = "";
	//属性类型
	private String type;
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public String getA_key() {
		return a_key;
	}
	public void setA_key(String a_key) {
		this.a_key = a_key;
	}
	public String getA_name() {
		return a_name;
	}
	public void setA_name(String a_name) {
		this.a_name = a_name;
	}
	public String getS_val() {
		return s_val;
	}
	public void setS_val(String s_val) {
		this.s_val = s_val;
	}
	public int getN_val() {
		return n_val;
	}
	public void setN_val(int n_val) {
		this.n_val = n_val;
	}
	public String getVal_t() {
		return val_t;
	}
	public void setVal_t(String val_t) {
		this.val_t = val_t;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getOid() {
		return oid;
	}
	public void setOid(int oid) {
		this.oid = oid;
	}
	public int getGno() {
		return gno;
	}
	public void setGno(int gno) {
		this.gno = gno;
	}
	public String getNs() {
		return ns;
	}
	public void setNs(String ns) {
		this.ns = ns;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * True only when a_key is exactly "HELP" and type is exactly "ROLE", case-sensitive. With the
	 * constants on the left, a null field gives false instead of throwing.
	 */
	public boolean isHelpTeacher() {
		return "HELP".equals(a_key) && "ROLE".equals(type)? true: false;
	}
	@Override
	public String toString() {
		return "SsoDataUsrAttrs [tid=" + tid + ", a_key=" + a_key
				+ ", a_name=" + a_name + ", s_val=" + s_val + ", n_val="
				+ n_val + ", val_t=" + val_t + ", uid=" + uid + ", oid=" + oid
				+ ", gno=" + gno + ", ns=" + ns + ", status=" + status
				+ ", type=" + type + "]";
	}
	
	
}
