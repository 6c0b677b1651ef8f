/*
 * Opens the app's SQLite database and defines four tables, whose names and columns come from
 * MainActivity's schema interfaces. The database name and version come from the caller. When
 * SQLiteOpenHelper first creates the database it calls onCreate, which runs the four CREATE
 * statements. When the version changes it calls onUpgrade, which drops every table and rebuilds it
 * through onCreate.
 */
package tw.alrodor.eg.android.myhealth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper{
	
	/**
	 * CHT_Num-圖表編號 
		KEYIN_Date-日期 
		KVAL-成份值
	 * */
	private final String createTableSQL="CREATE TABLE IF NOT EXISTS "
			+MainActivity.iDataSchema.TABLE_NAME+" ("
			+MainActivity.iDataSchema.ID+" INTEGER primary key autoincrement, "
			+MainActivity.iDataSchema.CHT_Num+" TEXT, "
			+MainActivity.iDataSchema.KEYIN_Date+" DATE, "
			+MainActivity.iDataSchema.KVAL+" TEXT);";
			
	/**  Temp Table  
	 * CHT_Num-這張圖表所用到的估量表編號 
		KEYIN_Date-日期 
		KVAL-估色值
	 * */
	private final String createTableSQL1="CREATE TABLE IF NOT EXISTS "
			+MainActivity.iTmpSchema.TABLE_NAME+" ("
			+MainActivity.iTmpSchema.ID+" INTEGER primary key autoincrement, "
			+MainActivity.iTmpSchema.CHT_Num+" TEXT, "
			+MainActivity.iTmpSchema.KEYIN_Date+" DATE, "
			+MainActivity.iTmpSchema.KVAL+" TEXT);";
	
	/**
	 * The conclusions table holds one text value per chart number and has no date column.
	 */
	private final String createTableSQL2="CREATE TABLE IF NOT EXISTS "
			+MainActivity.iConclusionSchema.TABLE_NAME+" ("
			+MainActivity.iConclusionSchema.ID+" INTEGER primary key autoincrement, "
			+MainActivity.iConclusionSchema.CHT_Num+" TEXT, "
			+MainActivity.iConclusionSchema.CONS+" TEXT);";	

	private final String createTableSQL3="CREATE TABLE IF NOT EXISTS "
			+MainActivity.iPageIsSplash.TABLE_NAME+" ("
			+MainActivity.iPageIsSplash.CHT_Num+" TEXT, "
			+MainActivity.iPageIsSplash.ISSPLASH+" TEXT);";				
	
	/**
	 * Passing a different dbVersion here makes SQLiteOpenHelper run onUpgrade on the next open.
	 */
	public MyDBHelper(Context c,String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
		super(c, dbName, factory, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement uses IF NOT EXISTS, so running onCreate again leaves existing tables
		// untouched.
		db.execSQL(createTableSQL);
		db.execSQL(createTableSQL1);
		db.execSQL(createTableSQL2);
		db.execSQL(createTableSQL3);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change, up or down the same path, drops all four tables with their rows
		// before onCreate rebuilds them empty.
		db.execSQL("DROP TABLe IF EXISTS "+MainActivity.iDataSchema.TABLE_NAME);
		db.execSQL("DROP TABLe IF EXISTS "+MainActivity.iTmpSchema.TABLE_NAME);
		db.execSQL("DROP TABLe IF EXISTS "+MainActivity.iConclusionSchema.TABLE_NAME);
		db.execSQL("DROP TABLe IF EXISTS "+MainActivity.iPageIsSplash.TABLE_NAME);
	    onCreate(db);
	}

}
