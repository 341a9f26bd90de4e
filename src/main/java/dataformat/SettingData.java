/*
 * Records a setting date as text and milliseconds, the chosen weekday, a list of chosen day
 * numbers, and a long valid date.
 */
package dataformat;

import java.util.ArrayList;

public class SettingData {

	public String settingDate;  //设置日期
	public int choosenWeekday;  // 选择日期为周几
	public ArrayList<Integer> choosenDays = new ArrayList<Integer>();
	public long settingDateTimeInMillis;  //设置日期的毫秒数
	public long validDate;   //选择日期后正常提交的截止日期
}
