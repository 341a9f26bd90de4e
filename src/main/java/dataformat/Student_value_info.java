/*
 * Serializable record of one student's card, name, ids, phone, grade, experience, type, level,
 * in/out times and codes, state and message flag. The four static fields are shared by every
 * instance, and Java serialization does not write static fields.
 */
package dataformat;

import java.io.Serializable;

public  class Student_value_info implements Serializable{
	public String student_card_id;
	public String student_name;
	public int student_id;
	public int class_id;
	public String tel;
	public int allow_signout;
	public int grade_id;
	public int current_grade;
	public int current_exp;
	public int type_id;
	public String type_name;
	public int level_id;
	public String level_name;
	public int in_time;
	public int out_time;
	public int student_age;
	public String in_code;
	public String out_code;
	public String competetion_name;
	/**
	 * These static flags and question_number are class-wide, so setting one affects all students
	 * at once.
	 */
	public static boolean ischosen = false;
	public static boolean isfill = false;
	public static boolean isjudged = false;
	public static int question_number;
	public String date;
	public String student_state;
	public int hasMessage = 0;
	public String student_phoneNumber;
}
