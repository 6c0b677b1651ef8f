/*
 * Builds a twelve-cycle menstrual schedule from a chosen start date and a cycle length of 20 to 40
 * days. Each row shows the period start, a fertile window, a due date, the mother's age and the
 * baby's zodiac sign. onCreate reads the birth date ("mdate", split on '-' as year-month-day) and
 * age from the launching Intent and restores the saved spinner position. pCalc then writes the
 * table into the static HTMLBody and cpyr strings, which alertDoct shows in a WebView dialog and
 * email saves to a BIG5 file and shares. The spinner position persists in private preferences,
 * saved only on back press.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Chart9calc extends Activity
{
	Button btn1, btn2;
	TextView tv1, tv2, tv3;
    DatePicker datePicker;
    private DatePickerDialog.OnDateSetListener datePickerListener;
	Spinner spn;
	int this_year;
	/**
	 * myPeriod holds the spinner position, not days: the cycle length is myPeriod + 20.
	 */
	int year2, myPeriod;
	/**
	 * Start date of the first cycle, with a zero-based month as Calendar uses; defaults to today
	 * and is changed by the date picker.
	 */
	int oyear, omonth, oday;
	long now_sec;
	public int mottos_idx;
	public  egUtil megUtil;
	float dpi;
	int    mAge;
	String mDate;
	int    mSex;
	String[] dateParts;
	String[] mottos;
	/**
	 * Footer HTML built in pCalc and reused by email; static, like HTMLBody, so it is shared by
	 * all instances of this activity.
	 */
	static String cpyr;
	public Astro mAstro;
	int PG_Last_ID;
	EditText[] tmpEditTexts;
	
	String today;
	static String HTMLBody;
	
	Calendar calendar;
	/**
	 * Astro and egUtil get this activity before onCreate runs, so they must not need its views or
	 * resources at construction.
	 */
	public Chart9calc(){
		this.mAstro=new Astro(this);
		this.megUtil=new egUtil(this);
		this.mottos=megUtil.mottos;
	}
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart9calc);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        tv1 = (TextView)findViewById(R.id.textView1);
        
        tv2 = (TextView)findViewById(R.id.textView2);

        tv3 = (TextView)findViewById(R.id.textView3);
        String docs=getBaseContext().getResources().getText(R.string.doc9C).toString();
        docs=docs.replace("\n", "<br>");
        tv3.setText(megUtil.fromHtml(docs));
        tv3.setTextColor(Color.YELLOW);
       
        spn=(Spinner)findViewById(R.id.spinner1);
        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        // Spinner position p stands for a cycle of p + 20 days, so position 0 is 20 days and
        // position 20 is 40 days.
        for(int i=20;i<=40;i++)list.add(""+i);
 
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
        		(this, android.R.layout.simple_spinner_item, list);
 
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource
        				(android.R.layout.simple_spinner_dropdown_item);
 
        // attaching data adapter to spinner
        spn.setAdapter(dataAdapter);
        
        // Must run before setSelection so the restored position, or the default 8 (28 days), is
        // applied.
        restoreUIState();
        spn.setSelection(myPeriod);
        
        spn.setOnItemSelectedListener(new OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, 
                                                    int position, long id) {
            	// Keeps myPeriod in step with the spinner so saveUI stores the latest choice.
            	if(myPeriod!=position)myPeriod=position;
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
			}
        });
        

    	dpi = megUtil.getDPI();

        // 接收傳來的出生日期
        Intent oldInt = getIntent();
        //賴來我的生日
        mDate=oldInt.getStringExtra("mdate");
        //賴來我的年齡
        mAge=oldInt.getIntExtra("mage",1);
		

		//處理日期
		dateParts = mDate.split("-");
	    // Packs month and day as month*100+day, e.g. "1990-03-21" gives 321.
	    mAstro.changAstro(Integer.parseInt(dateParts[1])*100+Integer.parseInt(dateParts[2]));
		
        //抓出今天日期並放在 today 字串裡

	    calendar =Calendar.getInstance();
        year2 = calendar.get(Calendar.YEAR) % 100;
        this_year  = calendar.get(Calendar.YEAR);
        oyear=calendar.get(Calendar.YEAR);
        omonth=calendar.get(Calendar.MONTH);
        oday=calendar.get(Calendar.DATE);
        // Overwrites dateParts, which still held the birth date, with today's date, so today and
        // btn2 show the current date.
        makeDate();
        today= megUtil.get_fullDate(dateParts);
		btn2 = (Button)findViewById(R.id.button2);
		btn2.setText(megUtil.get_fullDate(dateParts));
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parses the button text back into year, month and day; the month is lowered by
				// one because DatePickerDialog takes zero-based months.
				String[] datePs=btn2.getText().toString().split("-");
				new DatePickerDialog(Chart9calc.this, datePickerListener,
						   Integer.parseInt(datePs[0]),
						   Integer.parseInt(datePs[1])-1,
						   Integer.parseInt(datePs[2])).show();
			}
		});
	    
	    // Assigned after btn2's click handler is built; that is fine because the handler reads
	    // this field only when clicked, after onCreate returns.
	    datePickerListener = new DatePickerDialog.OnDateSetListener() {
            // when dialog box is closed, below method will be called.
            public void onDateSet(DatePicker view, int selectedYear,
                    int selectedMonth, int selectedDay) {
                // Converts the picker's zero-based month back to 1-based for display.
                dateParts=new String[]{""+selectedYear,""+(selectedMonth+1),""+selectedDay};
                btn2.setText(megUtil.get_fullDate(dateParts));
                oyear=selectedYear;
                omonth=selectedMonth;
                oday=selectedDay;
            }
	    };
                
		btn1 = (Button)findViewById(R.id.button1);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pCalc();
			}
		});
		int old_idx=0;
		// Unless the MOTTO resource is "0", performs mottos.length random pair swaps. mottos_idx
		// ends at the last b drawn, or 0 when the shuffle is skipped.
		if(getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0")!=0)
        for(int i=0;i<mottos.length;i++){
        	//假設要交換 第a 與第b 項
        	int a = (int) Math.floor(Math.random()*mottos.length);
        	int b = (int) Math.floor(Math.random()*mottos.length);
        	if(a!=b){
        		//備份第a項
        		String tmp=mottos[a];
        		//把第b項覆蓋到第a項
        		mottos[a]=mottos[b];
        		//把備份的第a項放到第b項
        		mottos[b]=tmp;
        	}
        	old_idx=b;
        }
        mottos_idx=old_idx;
        setLayout();
	} //end of OnCreate()
	
	/**
	 * Validates the start year, then builds HTMLBody and opens the dialog. On a rejected year it
	 * only clamps and shows the year, so the user must press again.
	 */
	void pCalc() {
		if(this_year<2013){
			megUtil.TST("對不起!"
	  				  +"系統日期年份必須自2013年以後!");
		}else if ((oyear < this_year)||(oyear > (this_year+2))){
			megUtil.TST("對不起!僅限"+this_year+"~"+(this_year+2)+"年!");
			if(oyear<this_year) oyear=this_year;
			else oyear=this_year+2;
			// Replaces the four-digit year in the button text and keeps the rest, e.g.
			// "2031-05-07" becomes "2028-05-07" when this_year is 2026. omonth and oday are left
			// unchanged.
			btn2.setText(""+oyear+btn2.getText().toString().substring(4, 10));
		}else{
		// The birth-date sign, used later to highlight matching cells.
		String Constall = mAstro.get_Constellation(
				new String[]{mDate.split("-")[0],
							 mDate.split("-")[1],
							 mDate.split("-")[2]
							});
        calendar.set(oyear, omonth, oday, 0, 0, 0);
        now_sec=calendar.getTimeInMillis();
	    
        // Read straight from the spinner rather than myPeriod; both hold the position, so cycle
        // length is period + 20.
        int period=spn.getSelectedItemPosition();
        
	    long dayms=1000*60*60*24;
	    String fontF="<SPAN STYLE='color: #ff0000;'>";
	    String fontE="</SPAN>";
	    // Fertile window runs from day period+3 to day period+9 after the period starts. For a
	    // 28-day cycle (period 8) that is day 11 to day 17.
	    int eod1=3;
	    int eod2=9;

	    // Indexed by Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7. Slot 0 is unused
	    // and weekend names are wrapped in red.
	    String wd[]={"",fontF+"日"+fontE,"一","二","三","四","五",fontF+"六"+fontE};
        String h = "<table border=1 align=center>"
        		+  "<tr bgcolor='#ffccff'>"
        		+  "<td align=center>"+"生理期"
        		+  "<td align=center>"+"可能受孕期 (非安全期)"
        		+  "<td align=center>"+"預產期"
        		+  "<td>"+"媽媽<br>年齡"
        		+  "<td align=center>"+"寶寶<br>生肖"+"/"+"星座";

        String ehtml="";

        // Each pass formats the cycle start from calendar, moves calendar to the window ends and
        // due date, then advances now_sec by one cycle.
        for(int i=0;i<12;i++){

        	makeDate();
        	String pday = megUtil.get_fullDate(dateParts);
    		String Week=wd[calendar.get(Calendar.DAY_OF_WEEK)];

        	// Offsets are always taken from now_sec, the cycle start, not from the previous
        	// calendar position.
        	calendar.setTimeInMillis(now_sec+((period+eod1)*dayms));

        	makeDate();
			String egg_day = megUtil.get_fullDate(dateParts);
    		String Week_egg1=wd[calendar.get(Calendar.DAY_OF_WEEK)];

        	// The due date is period+272 days after the period start, i.e. cycle+252. For 28 days
        	// that is 280 days.
        	calendar.setTimeInMillis(now_sec+((period+eod2)*dayms));

        	makeDate();
        	String egg_day2 = megUtil.get_fullDate(dateParts);
    		String Week_egg2=wd[calendar.get(Calendar.DAY_OF_WEEK)];

        	//預產期
        	calendar.setTimeInMillis(now_sec+((period+272)*dayms));
    	    
			makeDate();
        	String baby_day=megUtil.get_fullDate(dateParts);
        	String Constall2 = mAstro.get_Constellation(dateParts);
        	String cConstall = mAstro.get_cConstellation(baby_day);
        	
        	// Year difference plus one, minus one if the birth month-day comes later in the year
        	// than the due date's. Example: birth 1990-05-10 and due 2026-03-01 give 2026-1990+1 =
        	// 37, then 36.
        	int m_age=Integer.parseInt(dateParts[0])
           	-Integer.parseInt(mDate.subSequence(0,4).toString())
           	+1
        	;
        	// 月日補零成 MM-dd 以便與 mDate 比較
        	String babyMD=(dateParts[1].length()<2?"0":"")+dateParts[1]+"-"
        			+(dateParts[2].length()<2?"0":"")+dateParts[2];
        	if(mDate.subSequence(5,10).toString()
			.compareTo(babyMD)>0) m_age--;
        	
    		// Odd rows get a green background so adjacent cycles are easier to tell apart.
    		if ((i%2)>0) ehtml+="<tr bgcolor='#ccffcc'>";
    		else ehtml+="<tr>";
            ehtml+="<td align=center>"+pday + " " + Week;
            ehtml+="<td align=center>"+egg_day + " " + Week_egg1
            		+" ~ "
            		+egg_day2 + " " + Week_egg2 ;
            ehtml+="<td align=center>"+baby_day;
            ehtml+="<td align=center>"+m_age;
            ehtml+="<td align=center>"+cConstall+" / "+Constall2;

            // Moves to the next cycle start by the full cycle length; calendar must be reset here
            // because makeDate at the top of the loop reads it.
            now_sec=now_sec+((period+20)*dayms);
    	    calendar.setTimeInMillis(now_sec);
        }
        h+=ehtml;
        h+="<tr><td align=center colspan=5>";

    	cpyr="~~ "+ mottos[mottos_idx]+" ~~<br>";
        cpyr+="<font size=2>";
        cpyr+="Powered by &copy; <a href='mailto:contact@studio.example?subject="
        	  +getBaseContext().getResources().getText(R.string.app_name).toString()
        	  +"&body=Dear Developer:'>Sample Studio</a>."
        ;
        cpyr+="&nbsp;&nbsp;&nbsp;";
        cpyr+="More APKs on <a href='http://www.studio.example'>www.studio.example</a>";
        cpyr+="</font>";
        h+=cpyr;
        h+="</table>";
        fontF="<SPAN STYLE='color: #0000ff; background-color: #ffff00'>";
	    fontE="</SPAN>";
        
        // Highlights every occurrence of the birth sign, and every "-MM-dd" matching the birth
        // month-day, in blue on yellow.
        HTMLBody=h.replace(Constall,fontF+Constall+fontE)
				  .replace(mDate.substring(4,10),"-"+fontF+mDate.substring(5,10)+fontE)
        ;
        alertDoct();
        // Advances the motto cyclically so each successful calculation shows the next one.
        mottos_idx++;
        if(mottos_idx >= mottos.length) mottos_idx=0;
        }//End of if
	}
	void makeDate() {
		  dateParts=new String[]{""+calendar.get(Calendar.YEAR)
				                 ,""+(calendar.get(Calendar.MONTH)+1)
				                 ,""+calendar.get(Calendar.DATE)
                                 };
	  }
    /**
     * Shows HTMLBody, so it must only be called after pCalc has filled it. The negative button
     * mails the table with the current cycle length in days.
     */
    void alertDoct(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getBaseContext().getResources()
				.getText(R.string.Pg9_f5).toString());
		alert.setIcon(R.drawable.logo);
		WebView wv=new WebView(this);
	    wv.loadDataWithBaseURL("about:blank", HTMLBody, "text/html", "utf-8", null);
		alert.setPositiveButton(getBaseContext().getResources()
				.getText(R.string.YES), new DialogInterface.OnClickListener() {
			// Empty handler; the button just closes the dialog.
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alert.setNegativeButton(getResources().getText(R.string.MAIL).toString() + 
				 getResources().getText(R.string.Pg9c_f3).toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				email(Chart9calc.this, today, spn.getSelectedItemPosition()+20);
			}
		});
		alert.setView(wv);
		alert.show();
    }
    @Override
    public void onBackPressed() {
    	// The only place the cycle choice is saved; leaving by other means, such as Home, does not
    	// persist it.
    	saveUI();
        super.onBackPressed();
    	}
        
    protected void onPause(){
    	super.onPause(); //always call super first
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	}
	public void setLayout(){
		Button[] btns={btn1,btn2};
		TextView[] tvs={tv1,tv2};
		megUtil.fixLayout(null, btns, tvs, null, null);
	}
	  /**
	   * Writes HTMLBody, headed by the cycle length, to myHealthPeriod.html, then sends it as an
	   * attachment through a chooser. If writing fails it shows a message and sends nothing.
	   */
	  public void email(Context context, String tday, int period){
	    	Intent eIntent = new Intent(android.content.Intent.ACTION_SEND);
	    	eIntent.setType("text/html");
	        String fileName = "myHealthPeriod.html";
	  		String extDirRoot="";
	        // From Android Q on the app-specific external directory is used (the shared external
	        // root can't be written there). Below Q, the shared external root is used.
	        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
				extDirRoot=getBaseContext().getExternalFilesDir(null).getAbsolutePath();
			}else{
	            extDirRoot=Environment.getExternalStorageDirectory().toString();
	        }
	        File rootPC=new File(extDirRoot,fileName);
	        String days="<p align=center>"+"生理周期："+period+"天"+"</p>";
	        try {
	            FileOutputStream fosPC = new FileOutputStream(rootPC);
	            // The file is encoded as BIG5 to match the charset declared in its meta tag.
	            OutputStreamWriter oswPC = new OutputStreamWriter(fosPC,"BIG5");
	            BufferedWriter outPC = new BufferedWriter(oswPC);
	            PrintWriter prPC = new PrintWriter(new BufferedWriter(outPC));
	            String hh = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=big5'/></haed>"; 
	            hh+="<body>"+ days + HTMLBody;
	            hh+="</body></html>";
	            prPC.printf("%s", hh);
	            prPC.close();
	        } catch (IOException Ex) {
	            megUtil.TST("記錄存檔錯誤!");
	            return;
	        }
	    	
	    	String app = context.getResources().getText(R.string.app_name).toString();
	    	String backup = context.getResources().getText(R.string.Pg9c_f3).toString();
	    	// Subject is "[app name] date label"; the body then adds the cycle length and the
	    	// footer as HTML.
	    	String sub_body = "[" + app + "] " + tday + " " + backup;
	    	
	 	  	eIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sub_body);
	 	  	sub_body+="<br>"+days+"<br>"+cpyr;
	 	  	eIntent.putExtra(android.content.Intent.EXTRA_TEXT, megUtil.fromHtml(sub_body));
	        eIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.parse(
	        		"file://"+extDirRoot+"/"+fileName
	        ));
	        
	   	    //發送Email
	        context.startActivity(
	        		Intent.createChooser(eIntent,context.getResources().getText(R.string.MAIL).toString() + 
	        				 context.getResources().getText(R.string.Pg9c_f3).toString()));
	    }
	  	public void saveUI(){
	  		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
	        SharedPreferences.Editor editor = uiState.edit();
	        editor.putInt("PERIOD", myPeriod);

	        // commit writes synchronously, so the value is stored before the activity finishes on
	        // back press.
	        editor.commit();

	    }	   
	    private void restoreUIState() {
	    	SharedPreferences uiState=getPreferences(MODE_PRIVATE);
	        // Default position 8 corresponds to a 28-day cycle.
	        myPeriod = uiState.getInt("PERIOD", 8);
	    }


}
