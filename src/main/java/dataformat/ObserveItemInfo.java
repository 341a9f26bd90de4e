package dataformat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for one observe item: attribute, item and sub ids with names, yes/no choice
 * texts with their integer tags, evaluation type, display day, a begin–end level range, an
 * explanation, and lists of chosen question strings with integer tags.
 */
public class ObserveItemInfo implements Serializable{
	public int attribute_id;
	public String observe_item_name;
	public int observe_item_id;
	public String observe_sub_name;
	public int observe_sub_id;
	public String choice_Yes;
	public String choice_No;
	public int choice_Yes_Tag;
	public int choice_No_Tag;
	public int eva_type;
	public int display_day;
	public int begin_level;
	public int end_level;
	public String explain;
	public ArrayList<String> choosen_question_item = new ArrayList<String>();
	public ArrayList<Integer> choosen_question_item_tag = new ArrayList<Integer>();
}
