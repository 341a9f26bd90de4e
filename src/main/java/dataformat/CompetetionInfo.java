/*
 * Holds one race entry as single values (race id, sub id, name, mark, exp, halo id, rank)
 * alongside lists of details ids, marks, exp, halo ids and ranks. Every field is an int, String or
 * ArrayList, so Java serialization can write it.
 */
package dataformat;

import java.io.Serializable;
import java.util.ArrayList;

public class CompetetionInfo implements Serializable{
	public ArrayList<Integer> race_details_id = new ArrayList<Integer>();
	public ArrayList<String> race_mark_list = new ArrayList<String>();
	public ArrayList<Integer> race_exp = new ArrayList<Integer>();
	public ArrayList<Integer> race_halo_id = new ArrayList<Integer>();
	public ArrayList<Integer> race_rank = new ArrayList<Integer>();
	public int race_id;
	public int race_sub_id;
	public String race_name;
	public String race_mark;
	public int exp;
	public int halo_id;
	public int rank;
	
}
