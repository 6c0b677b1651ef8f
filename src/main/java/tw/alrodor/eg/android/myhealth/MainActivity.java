/*
 * Collects a birth date and a sex, shows age, a birthday countdown and how much of an average
 * lifespan has passed, then hands the choice back to the caller as an activity result. onCreate
 * reads lifespans and weekday names from resources, wires the listeners, may shuffle the shared
 * motto array, and then calls setLayout before restoreUIState, because restoreUIState uses the
 * check box that setLayout looks up. The birth date is kept only as the text of Pg1_Txt_Birth.
 * Every reader takes the part before the first space and splits it on hyphens into year, month and
 * day. saveUI and restoreUIState keep the profile in the activity's private preferences. The
 * nested interfaces hold the table and column names that MyDBHelper builds its tables from.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.util.Calendar;

public class MainActivity extends Activity {
	TextView mPg1_Txt_Birth;
	ToggleButton mPg1_tB_male,mPg1_tB_female;
	Button mPg1_Btn_Save,mPg1_Btn_Birth;
	SQLiteDatabase db;
	MyDBHelper mdb;
	Calendar cc;
	/**
	 * Both helpers receive this activity during field initialization, before onCreate has run.
	 */
	public egUtil megUtil = new egUtil(this);	
	public Astro mAstro=new Astro(this);
	/**
	 * This is the same array object as megUtil.mottos, so the shuffle in onCreate reorders it for
	 * megUtil too.
	 */
	String[] mottos=megUtil.mottos;
	
		
	String mdate,Week[];
	/**
	 * mSEX is 1 for male and 0 for female, the same coding as the "MSEX" preference and the "msex"
	 * result. ShowLP is 0 or 1 and mirrors the check box.
	 */
	int StartPage,mPAGE,mSEX,mottos_idx;
	int year,month,date;
	/**
	 * mAGE is age in years times 100 (see update_Base). mLIFE is that value divided by the average
	 * lifespan, which gives the percent of the lifespan lived.
	 */
	float mLIFE,mAGE;
	float mArg_MTotDay,mArg_FTotDay;
	float gphvector=1;	
	int count;
    DecimalFormat dFormat = new DecimalFormat("##0.00");
    CheckBox chkboxLifePercent;
    int ShowLP=0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_main);	        
	        // Both resource strings must be plain numbers in years, or parseFloat throws.
	        mArg_MTotDay=Float.parseFloat(getBaseContext().getResources().getText(R.string.Arg_MTotDay).toString());
	        mArg_FTotDay=Float.parseFloat(getBaseContext().getResources().getText(R.string.Arg_FTotDay).toString());
	        gphvector=megUtil.getDPI();

			cc = Calendar.getInstance();
			year = cc.get(Calendar.YEAR); 
			month = cc.get(Calendar.MONTH); 
			date = cc.get(Calendar.DAY_OF_MONTH);

			// Index i equals Calendar.DAY_OF_WEEK minus 1, so Sunday must come first for read_week
			// to pick the right name.
			Week    = new String[7];  
			   Week[0]   = getBaseContext().getResources().getText(R.string.SUN).toString();  
			   Week[1]   = getBaseContext().getResources().getText(R.string.MON).toString();  
			   Week[2]   = getBaseContext().getResources().getText(R.string.TUE).toString();  
			   Week[3]   = getBaseContext().getResources().getText(R.string.WED).toString();  
			   Week[4]  = getBaseContext().getResources().getText(R.string.THU).toString();  
			   Week[5]   = getBaseContext().getResources().getText(R.string.FRI).toString();  
			   Week[6]   = getBaseContext().getResources().getText(R.string.SAT).toString();  
		DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					   // 取值之後--記得+1
					   String[] ss={""+year,""+(monthOfYear+1),""+dayOfMonth};
					   mPg1_Txt_Birth.setText(megUtil.get_fullDate(ss)+" ("+read_week(ss)+")");	
					   // The Astro key is month*100+day, so March 5 gives 305. restoreUIState
					   // builds the same key from the stored date.
					   mAstro.changAstro(((monthOfYear+1)*100)+dayOfMonth);
					   update_Base();					   
				}
			};	
		    mPg1_Txt_Birth = (TextView) findViewById (R.id.Pg1_Txt_Birth);
		    mPg1_Txt_Birth.setOnClickListener(new Button.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					   // 先取值
					   String[] ss=mPg1_Txt_Birth.getText().toString().split(" ")[0].split("-");
					   // The picker opens on the date currently shown. The 1-based month from the
					   // text is turned back into the picker's 0-based month.
					   new DatePickerDialog(MainActivity.this,datePickerListener, Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2])).show();
				}
			});							    
		    mPg1_Btn_Birth = (Button) findViewById (R.id.Pg1_Btn_Birth);
		    mPg1_Btn_Birth.setOnClickListener(new Button.OnClickListener() {
				 
				@Override
				public void onClick(View v) {
					   // 先取值
					   String[] ss=mPg1_Txt_Birth.getText().toString().split(" ")[0].split("-");
					   new DatePickerDialog(MainActivity.this,datePickerListener, Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2])).show();
				}
			});							    
		    mPg1_tB_male = (ToggleButton) findViewById (R.id.Pg1_tB_male);
		    mPg1_tB_male.setOnClickListener(new Button.OnClickListener() {				 
				@Override
				public void onClick(View v) {
					// Recomputing right after toggling makes the bar and lifespan text follow the
					// new sex.
					changeToggleBTN(1);
					update_Base();
					}
			});							    
		    mPg1_tB_female = (ToggleButton) findViewById (R.id.Pg1_tB_female);
		    mPg1_tB_female.setOnClickListener(new Button.OnClickListener() {				 
				@Override
				public void onClick(View v) {
					changeToggleBTN(0);
					update_Base();
					}
			});							    
		    mPg1_Btn_Save = (Button) findViewById (R.id.Pg1_Btn_Save);
		    mPg1_Btn_Save.setOnClickListener(new Button.OnClickListener() {				 
				@Override
				public void onClick(View v) {
					if (mPg1_tB_female.isChecked() || mPg1_tB_male.isChecked()){
						// 儲存UI狀態
						saveUI();
						// 編組回傳值
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("mdate", mPg1_Txt_Birth.getText().toString().split(" ")[0]);
						// Female maps to 0 and anything else to 1, the same as saveUI.
						bundle.putInt("msex",mPg1_tB_female.isChecked()?0:1);
						bundle.putInt("showLP", chkboxLifePercent.isChecked()?1:0);
		                intent.putExtras(bundle);
		                // 回傳bundle
		                setResult(Activity.RESULT_OK, intent);
		                // close
		                finish();			
					}
				}
			});	
		    // make it radom
			if (getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0")!=0){
				// need Shuffle
				int a=0,b=0;
				// The loop makes as many random pair swaps as there are mottos and skips a pair
				// when both picks are equal. With an empty array the loop never runs and b stays
				// 0.
				for (int x=0;x<mottos.length;x++){
				a=(int)Math.floor(Math.random()*mottos.length);
				b=(int)Math.floor(Math.random()*mottos.length);
				if (a!=b){
					String tmp=mottos[a];		
					mottos[a]=mottos[b];
					mottos[b]=tmp;
				  }
				}		
			// The motto index comes from the second pick of the last pair drawn.
			mottos_idx=b;
			}
			setLayout();
			// 讀出設定
			restoreUIState();				
	}
	void setLayout(){
		// TextView
		TextView[] ttt1={(TextView)findViewById(R.id.Title),(TextView)findViewById(R.id.textView11)};
		// Null is passed for each kind of widget not being adjusted in that call.
		megUtil.fixLayout(null,null,ttt1,null,null);
		TextView[] ttt2={(TextView)findViewById(R.id.textView12),(TextView)findViewById(R.id.Pg1_Txt_Birth)};
		megUtil.fixLayout(null,null,ttt2,null,null);
		Button bt1=(Button)findViewById(R.id.Pg1_Btn_Birth);
		Button bt2=(Button)findViewById(R.id.Pg1_Btn_Save);
		ToggleButton tb1=(ToggleButton)findViewById(R.id.Pg1_tB_male);
		ToggleButton tb2=(ToggleButton)findViewById(R.id.Pg1_tB_female);
		Button[] btns={bt1,bt2};
		EditText[] edts=new EditText[0];
		ToggleButton[] tbtns={tb1,tb2};
		megUtil.fixLayout(null,btns,null,edts,tbtns);

		chkboxLifePercent=(CheckBox)findViewById(R.id.checkBox1);
	}
	
	void update_Base(){
		String[] ss=mPg1_Txt_Birth.getText().toString().split(" ")[0].split("-");
		ProgressBar mPg2_sB1=(ProgressBar)findViewById(R.id.Pg2_sB1);
		TextView mPg2_textView11=(TextView)findViewById(R.id.textView11);
		TextView mPg2_textView12=(TextView)findViewById(R.id.textView12);
		
					
		cc = Calendar.getInstance();		
		long now_sec=cc.getTimeInMillis();		
		int nowYear=cc.get(Calendar.YEAR);		
		int nowYearDays=cc.get(Calendar.DAY_OF_YEAR);		
		
		int birYEAR=Integer.parseInt(ss[0]);
		int birMON=Integer.parseInt(ss[1])-1;
		int birDAY=Integer.parseInt(ss[2]);
		
		cc.set(birYEAR, birMON, birDAY, 0, 0, 0);
		// Milliseconds divided by 86400 and then 10 give days times 100, and dividing by 365 gives
		// years times 100. Forty years of milliseconds comes out near 4001, since leap days add a
		// little.
		mAGE=(((now_sec-cc.getTimeInMillis())/86400f/10f)/365f);
		//++++ 找出"今年"生日的天數
		cc.set(nowYear, birMON, birDAY, 0, 0, 0);		
		// This is the day of the year of this year's birthday, compared with today's day of the
		// year below.
		int thisBirDays=cc.get(Calendar.DAY_OF_YEAR);
	
		// This counts the upcoming birthday: someone born 1990 turns 35 on this year's birthday in
		// 2025, and 36 once it has passed.
		int Iyear=(nowYear-birYEAR)+(thisBirDays<nowYearDays?1:0);
		// Positive means the birthday is still ahead this year, zero means today, and negative
		// means it has passed.
		int birthDay=thisBirDays-nowYearDays;
				  TextView myage=(TextView)findViewById(R.id.myAGE);
				  if (birthDay==0){
					  myage.setText("-=- "+Iyear+"歲生日快樂 -=-");					  
				   }else{
					   if (birthDay<0){					   
					   	// 下個日期
					   	int nextYear=nowYear+1;
					   	cc.set(nextYear, birMON, birDAY, 0, 0, 0);
					   	int nextBirDays=cc.get(Calendar.DAY_OF_YEAR);
					   	cc.set(nowYear, Calendar.DECEMBER, 31, 0, 0, 0);
					   // DEC 31 差幾天?
					   int endThisYearDays=cc.get(Calendar.DAY_OF_YEAR);
					   // The result is the days left in this year plus the day of the year of next
					   // year's birthday. On day 300 of a 365-day year, with a birthday on day 10:
					   // 10+365-300=75.
					   birthDay=(nextBirDays+endThisYearDays)-nowYearDays;
					   myage.setText(Iyear+" 歲生日，還有 "+birthDay+" 天");
					   }else{
						   myage.setText("再過 "+birthDay+" 天就 "+Iyear+" 歲生日了！"); 
					   }
				   }
		myage.setVisibility(View.VISIBLE);
		// 計算生命 %
		mLIFE=(mAGE/(mSEX==1?mArg_MTotDay:mArg_FTotDay));
		// A birth date in the future gives a negative age, so the value is clamped to 0 here.
		if (mLIFE<0){
			mLIFE=0;
			}
		
		// The bar takes the whole-number percent and is disabled, so it only displays.
		mPg2_sB1.setProgress((int)mLIFE);				
		mPg2_sB1.setEnabled(false);
		mPg2_sB1.setVisibility(View.VISIBLE);
		mPg2_textView12.setText("【國人"+(mSEX==1?"男性":"女性")+"平均壽命 "+(mSEX==1?mArg_MTotDay:mArg_FTotDay)+" 歲】\n"+
					  (mLIFE<100?"餘命指數 "+dFormat.format(100-mLIFE)+" ％":"生命指數 "+dFormat.format(mLIFE)+"％"));  					
 		mPg2_textView12.setVisibility(View.VISIBLE);	
 		mPg2_textView11.setVisibility(View.GONE);
			}
	
  private void restoreUIState() {
	  // 目前的日期
	  mPg1_Txt_Birth= (TextView) findViewById (R.id.Pg1_Txt_Birth);
	   // The label starts as today's date and is replaced when a date has been stored.
	   String[] ss={""+year,""+(month+1),""+date};
	   mPg1_Txt_Birth.setText(megUtil.get_fullDate(ss)+" ("+read_week(ss)+")");	
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		ProgressBar mPg2_sB1=(ProgressBar)findViewById(R.id.Pg2_sB1);
		TextView mPg2_textView11=(TextView)findViewById(R.id.textView11);
		TextView mPg2_textView12=(TextView)findViewById(R.id.textView12);
		// 由儲存取得目前頁面
		StartPage = settings.getInt("sPage", 2);
		ShowLP =settings.getInt("showLP", 0);
		// 由儲存取得生日日期
		mdate= settings.getString("MDATE", "");
		// An empty MDATE means no profile yet, so the bar and figures are hidden and textView11 is
		// shown.
		if (mdate.length()>0){
		   ss=mdate.split("-");
		   mPg1_Txt_Birth.setText(mdate+" ("+read_week(ss)+")");	
		   // 取得性別
		   mSEX= settings.getInt("MSEX",1);
		   changeToggleBTN(mSEX);
		   // set new mAstro DATE
		   mAstro.changAstro(Integer.parseInt(ss[1])*100+Integer.parseInt(ss[2]));
		   update_Base();
		   // 未勾選時顯示提示
			if (ShowLP==0){
				showTip(mLIFE);
				}
		}else{
			mPg2_sB1.setVisibility(View.GONE);
			mPg2_textView12.setVisibility(View.GONE);	
			mPg2_textView11.setVisibility(View.VISIBLE);	
			}
		// CheckBox
		if (ShowLP==1){
			chkboxLifePercent.setChecked(true);
		}else{
			chkboxLifePercent.setChecked(false);
			}
	}

  @Override
  public void onBackPressed() {
		// super is not called, so Back saves but does not finish the activity.
		saveUI();		
  }
	@Override
	protected void onPause() {
		// Both pause and stop save, so the state is written whichever of them the system reaches.
		saveUI();		
		super.onPause();
	}
	@Override
	protected void onStop() {
		saveUI();		
		super.onStop();
	}
	//  儲存UI狀態
	public void saveUI(){		
		// Until a sex is chosen, as Save asks, there is no profile to store.
		if (!mPg1_tB_female.isChecked() && !mPg1_tB_male.isChecked()) return;
		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor stateEditor = uiState.edit();
		stateEditor.putInt("MSEX", mPg1_tB_female.isChecked()?0:1);
		stateEditor.putString("MDATE",mPg1_Txt_Birth.getText().toString().split(" ")[0]);
		stateEditor.putInt("sPage",StartPage);
		stateEditor.putInt("showLP",chkboxLifePercent.isChecked()?1:0);
		// commit writes synchronously before returning.
		stateEditor.commit();
		}
	String read_week(String[] ss){
		   // This moves the shared cc to the given date. The day part is trimmed before it is
		   // parsed.
		   cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2].trim()), 0, 0, 0);
		   // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes Week.
		   return Week[(cc.get(Calendar.DAY_OF_WEEK)-1)];
	}
	// 更新性別狀態按鈕
	public void changeToggleBTN(int sex){
		// Male
		if (sex==1){
			mPg1_tB_male.setChecked(true);
			mPg1_tB_female.setChecked(false);							
		}else{
		// FM
			mPg1_tB_male.setChecked(false);
			mPg1_tB_female.setChecked(true);			
			}
		mSEX=sex;
		}
	public void showTip(float life){
		// mLIFEr is the percent remaining. The bands are below 0 (past the average), below 20, 50,
		// 75 and 95, then the rest. For example, life 60 leaves 40 and falls in the below-50 band.
		float mLIFEr=100-life;
		String h="";
		    if (mLIFEr<0){
		    	h="人，活著，就要動！";
		    	}else{
		    if (mLIFEr<20){
		    	if (rnd()){
		    		h="請珍惜 "+dFormat.format(mLIFEr)+" ％ 的美好時光！";
		    	}else{
				  h="切勿再浪費 "+dFormat.format(mLIFEr)+" ％ 的生命！";
		    		}
		    }else{
		    if (mLIFEr<50){
		    	if (rnd()){
		    		h="請好好規劃 "+dFormat.format(mLIFEr)+" ％ 的人生旅程吧！";
		    	}else{
					  h="請把握 "+dFormat.format(mLIFEr)+" ％ 的後半生！";
		    		}		    	 
		    }else{
		    if (mLIFEr<75){
		    	if (rnd()){
		    		h="請加緊腳步為往後的 "+dFormat.format(mLIFEr)+" ％ 人生旅途作準備！";
		    	}else{
					  // This variant quotes the percent already lived, not the percent remaining.
					  h="過去的 "+dFormat.format(life)+" ％ 人生，就讓它過去吧！";
		    		}		    	  
		    }else{
		    if (mLIFEr<95){
		    h="萬事起頭難，勇敢追夢吧！";
		    }else{
		    h="健康就是人生最大的財富！";
		    }}}}}
       if (h.length()>0)
          Toast.makeText(getBaseContext(), h, Toast.LENGTH_LONG).show();
		}
	public boolean rnd(){
		// Only the digits 6 to 9 of 0 to 9 count, so the result is true about 4 times in 10.
		return (int)Math.floor(Math.random()*10)>5;
	}
/**
 * These constants name the tables and columns that MyDBHelper uses in its SQL.
 */
public interface iTmpSchema {			
	// TABLE_NAME 暫存資料檔
	 String  TABLE_NAME= "mytmp";
	 String  ID = "_id";
	 String  CHT_Num = "chart_num";
	 String  KEYIN_Date = "keyin_date";
	 String  KVAL = "kval";
	}
public interface iDataSchema {			
	// TABLE_NAME 資料檔
	 String  TABLE_NAME= "mydata";
	 String  ID = "_id";
	 String  CHT_Num = "chart_num";
	 String  KEYIN_Date = "keyin_date";
	 String  KVAL = "kval";
	}
public interface iConclusionSchema {			
	// TABLE_NAME 資料檔
	 String  TABLE_NAME= "mycons";
	 String  ID = "_id";
	 String  CHT_Num = "chart_num";
	 String  CONS = "cons";
	}
public interface iPageIsSplash {			
	 /**
	  * This table has no id column, so rows can repeat.
	  */
	 String  TABLE_NAME= "mypage";
	 String  ISSPLASH = "issplash";
	 String  CHT_Num = "chart_num";
	}
}
