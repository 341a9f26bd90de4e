package dataformat;

public class SubmmitDateInfo {

	public String date;               //日期的字符串
	public long dateTimeInMillis;     //日期的毫秒数
	public int week;                  //周几
	public int day;                   //哪一天
	public int month;                 //哪一月 
	public int year;                  //哪一年
	public String submmitState;       //该天的提交状态
}
