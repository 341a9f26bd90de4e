/*
 * Pairs a school's integer id with its name.
 */
package dataformat;

public class SchoolInfoData {
	public int school_id;
	public String school_name;       //校的名字
}
