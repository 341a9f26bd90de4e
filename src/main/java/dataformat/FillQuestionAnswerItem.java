/*
 * Holds fill-in answers as Integer-keyed maps of string lists for the item and for the student, a
 * map of Integer pairs, and the question number, date, student, position and observe item id.
 */
package dataformat;

import java.util.ArrayList;
import java.util.HashMap;

public class FillQuestionAnswerItem {
	
	public HashMap<Integer,ArrayList<String>> fillHashMap = new HashMap<Integer,ArrayList<String> >();
	public HashMap<Integer,ArrayList<String>> student_fillHashMap = new HashMap<Integer,ArrayList<String> >();
	public HashMap<Integer,Integer> student_fillItem = new HashMap<Integer,Integer>();
	public int questionNumber;
	public String date;
	public int student_id;
	public int position;
	public int observe_item_id;
}
