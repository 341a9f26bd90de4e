/*
 * Opens one SQLite file chosen by the static DATABASE_NAME and creates only the tables that belong
 * to that file. Callers must set DATABASE_NAME, and the dataBase_name prefix, before building a
 * helper, because the constructor hands DATABASE_NAME to SQLiteOpenHelper. onCreate then compares
 * the name with the prefix plus one of six fixed suffixes to pick the schema. With a prefix "p",
 * the name "pquestion.db" creates question and questionSub. A name that matches no suffix opens a
 * file with no tables.
 */
package student.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * 数据库帮助类
 *
 */
public class DBHelper extends SQLiteOpenHelper {

    // 数据库版本号
    private static final int DATABASE_VERSION = 1;
    //数据库名字
    public static String DATABASE_NAME;
    public static String USER_NAME;
    /**
     * The prefix for every file name checked in onCreate; a null prefix is concatenated as the
     * text "null".
     */
    public static String dataBase_name;
    public DBHelper(Context mContext) {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // 根据当前数据库名创建对应的表
    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file is first created. A null DATABASE_NAME makes this
        // equals call throw.
        if (DATABASE_NAME.equals(dataBase_name + "studentInfo.db")) {
            // serial_number is the rowid alias, and AUTOINCREMENT keeps deleted ids from being
            // reused. Columns typed "long" get NUMERIC affinity under SQLite's type rules, while
            // VARCHAR gets TEXT.
            db.execSQL("CREATE TABLE IF NOT EXISTS studentInfo(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "student_id INTEGER," +
                    "student_card_id VARCHAR," +
                    "class_id INTEGER," +
                    "student_name VARCHAR, " +
                    "student_age INTEGER, " +
                    "allow_signout INTEGER," +
                    "level_id INTEGER," +
                    "current_exp INTEGER," +
                    "current_grade INTEGER," +
                    "type_id INTEGER," +
                    "tel VARCHAR," +
                    "in_code VARCHAR," +
                    "out_code VARCHAR," +
                    "in_time long," +
                    "out_time long," +
                    "type_name VARCHAR," +
                    "level_name VARCHAR," +
                    "date VARCHAR," +
                    "hasMessage INTEGER)");
        } else if (DATABASE_NAME.equals(dataBase_name + "question.db")) {
            // question holds one row per observe item, and questionSub holds its sub-items, linked
            // by observe_item_id and eva_type.
            db.execSQL("CREATE TABLE IF NOT EXISTS question(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "observe_item_id INTEGER," +
                    "observe_item_name VARCHAR," +
                    "explain VARCHAR," +
                    "eva_type INTEGER," +
                    "attribute_id INTEGER," +
                    "begin_level INTEGER," +
                    "end_level INTEGER," +
                    "display_day INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS questionSub(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "observe_item_id INTEGER," +
                    "eva_type INTEGER, " +
                    "observe_sub_id INTEGER," +
                    "observe_sub_name VARCHAR," +
                    "explain VARCHAR" +
                    ")");
        } else if (DATABASE_NAME.equals(dataBase_name + "submmitData.db")) {
            // submmitState records one state string per date. It also stores that date's time in
            // milliseconds and the week number.
            db.execSQL("CREATE TABLE IF NOT EXISTS submmitState(serial_number INTEGER PRIMARY KEY AUTOINCREMENT ," +
                    "dateTimeInMillis long," +
                    "date VARCHAR," +
                    "week INTEGER," +
                    "submmitState VARCHAR)");
            // The three content tables are keyed by date, questionNumber and observe_item_id. The
            // tag and fill tables also carry student_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS submmitContent(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "date VARCHAR," +
                    "questionNumber INTEGER," +
                    "observe_item_id INTEGER, " +
                    "position INTEGER, " +
                    "view_id INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS submmitTagContent(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "date VARCHAR," +
                    "questionNumber INTEGER," +
                    "observe_item_id INTEGER," +
                    "student_id INTEGER," +
                    "view_tag INTEGER" +
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS submmitFillContent(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "date VARCHAR," +
                    "questionNumber INTEGER," +
                    "position INTEGER," +
                    "observe_item_id INTEGER," +
                    "student_id INTEGER," +
                    "total_number VARCHAR," +
                    "rank_number VARCHAR)");
        } else if (DATABASE_NAME.equals(dataBase_name + "competetionInfo.db")) {
            // competetionInfo lists races by race_id. competetionPrizeInfo holds the exp, halo and
            // rank rows for each race_id and race_sub_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS competetionInfo(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "race_id INTEGER," +
                    "race_name VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS competetionPrizeInfo(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "race_id INTEGER," +
                    "race_name VARCHAR," +
                    "race_sub_id INTEGER," +
                    "race_mark VARCHAR," +
                    "exp INTEGER," +
                    "halo_id INTEGER," +
                    "rank INTEGER)");
        } else if (DATABASE_NAME.equals(dataBase_name + "updateTimeInfo.db")) {
            // The three update-time tables share one layout: a time in milliseconds and a date
            // string, one table per kind of synced data.
            db.execSQL("CREATE TABLE IF NOT EXISTS competetionInfoUpdateTime(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "updateDateTimeInMillis long," +
                    "updateDate VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS observeItemInfoUpdateTime(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "updateDateTimeInMillis long," +
                    "updateDate VARCHAR)");
            db.execSQL("CREATE TABLE IF NOT EXISTS messageInfoUpdateTime(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "updateDateTimeInMillis long," +
                    "updateDate VARCHAR)");
        } else if (DATABASE_NAME.equals(dataBase_name + "settingClassDayInfo.db")) {
            // newSettingClassDayInfo has the same columns as settingClassDayInfo, so the two
            // tables can hold two sets of chosen class days side by side.
            db.execSQL("CREATE TABLE IF NOT EXISTS settingClassDayInfo(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "settingDateTimeInMillis long," +
                    "settingDate VARCHAR," +
                    "choosenWeekday INTEGER," +
                    "valid_date long)");
            db.execSQL("CREATE TABLE IF NOT EXISTS newSettingClassDayInfo(serial_number INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "settingDateTimeInMillis long," +
                    "settingDate VARCHAR," +
                    "choosenWeekday INTEGER," +
                    "valid_date long)");
        }
    }

    /**
     * 数据库版本号DATABASE_VERSION大于本地数据库版本时调用
     * */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //向studentInfo表中添加other列
        db.execSQL("ALTER TABLE studentInfo ADD COLUMN other STRING");
    }
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
