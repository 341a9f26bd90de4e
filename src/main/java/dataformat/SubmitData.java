/*
 * Holds two Integer-to-Integer maps for submitted and answer values with the question number,
 * date, view id, position and observe item id.
 */
package dataformat;

import java.util.HashMap;

public class SubmitData {
	
	public HashMap<Integer,Integer> subHashMap = new HashMap<Integer,Integer>();
	public HashMap<Integer,Integer> ansHashMap = new HashMap<Integer,Integer>();
	public int questionNumber;
	public String date;
	public int viewId;
	public int position;
	public int observe_item_id;
}
