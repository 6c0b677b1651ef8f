/*
 * Records serum creatinine readings for chart page 8, derives an eGFR from each one, and plots
 * both values over time, with a kidney-stage hint under the chart. onCreate reads the person's sex
 * and birth date from the launching Intent and wires the buttons. Saving a reading writes a
 * "creatinine,eGFR" string into the shared mydata table under chart_num 8. initChart then reloads
 * every row for that chart, rebuilds both chart views and calls check_ET to colour the hint.
 * backTo hands the start page, date string and urine-protein flag back to the caller whenever the
 * activity pauses, stops or is backed out of.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class Chart8 extends Activity{
	/**
	 * Built with this activity as context; only changAstro is called on it, with a month*100+day
	 * number.
	 */
	public Astro mAstro=new Astro(this);
	DecimalFormat dFormat = new DecimalFormat("#0.0", DecimalFormatSymbols.getInstance(Locale.US));
	
	/**
	 * mottos below takes this helper's mottos array itself, not a copy, so the shuffle in
	 * onCreateOptionsMenu reorders megUtil's array too.
	 */
	public egUtil megUtil=new egUtil(this);
	String[] mottos=megUtil.mottos;
	
	public MyDBHelper mdb;
	public SQLiteDatabase db;

	/**
	 * Urine-protein flag: 1 after the user answers HAS in isUProtein, otherwise 0. It is reset
	 * before each save and returned through backTo.
	 */
	int C8_UProtein;
	
	public int mottos_idx;
	String mDate;
	int year2;
	/**
	 * mPAGE is this page's chart_num in every query. StartPage stays -1 unless Home is pressed.
	 */
	int StartPage=-1,mPAGE=8;
	Button mPg_Btn_Ext,mPg_Btn_Home,mPg_Btn_Doc,mPg_Btn_SaveRec,mPg_Btn_DelRec,mPg_Btn_CmpRec,mPg_Btn_Set,mMask_Btn_Zoomout;
	LinearLayout LY_Pg,GPH;
	LinearLayout LY_Mask;
	
	Calendar cc;
	 
	TextView mytvHint,pageTitle;
	EditText[] tmpET;
	
	/**
	 * PG_Last_ID is the _id of the newest row, or -1 when initChart found none. The delete dialog
	 * acts only when it is above 0.
	 */
	int count,PG_Last_ID,mAge;
	int mSex;
	/**
	 * ct and GFR hold the creatinine and eGFR of the newest row after initChart; gphvector is the
	 * DPI value passed to chart settings.
	 */
	float ct,gphvector,GFR;
	public String tmpss;
	String[] Factor;
	

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        egUtil.adjustFontScale(this, getResources().getConfiguration());        
        setContentView(R.layout.chart8);
        
        ct=0;
        
        pageTitle=(TextView)findViewById(R.id.itemName);
        mytvHint=(TextView)findViewById(R.id.Hint);        
        
        LY_Mask=(LinearLayout)findViewById(R.id.mask);
        LY_Mask.setVisibility(View.GONE);
        
        LY_Pg=(LinearLayout)findViewById(R.id.page8);        
        GPH=(LinearLayout)findViewById(R.id.gph);
        
        gphvector=megUtil.getDPI();
        
        Intent intent = this.getIntent();
        mSex=intent.getIntExtra("msex", 1);
        tmpss=intent.getStringExtra("ssdate");   
        mDate=intent.getStringExtra("mdate");
        C8_UProtein=intent.getIntExtra("c8uprotein", 0); 
        // mdate is expected as year-month-day; a birth date on the fifteenth of July gives
        // changAstro the value 715.
        String [] ss=mDate.split("-");
        mAstro.changAstro(Integer.parseInt(ss[1])*100+Integer.parseInt(ss[2]));
        
        cc= Calendar.getInstance();
        year2=cc.get(Calendar.YEAR)%100;
        long now_sec=cc.getTimeInMillis();
        
        cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2]), 0, 0, 0);
        // Age in whole years: elapsed milliseconds divided by a day and then by 365 days,
        // truncated by the int cast.
        mAge=(int)((now_sec-cc.getTimeInMillis())/86400000F/365F);

        
        //向橫式按鈕        
        mPg_Btn_Ext=(Button)findViewById(R.id.Btn_Ext);
        mPg_Btn_Ext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);                
			}        	
        });
        
        //回首頁按鈕        
        mPg_Btn_Home=(Button)findViewById(R.id.Btn_Home);
        mPg_Btn_Home.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				GPH.refreshDrawableState();
				StartPage=mPAGE;
				megUtil.setDefault(getBaseContext().getResources().getText(R.string.MB8).toString());				
			}        	
        });        
        
        //新增資料        
        mPg_Btn_SaveRec=(Button)findViewById(R.id.Btn_SaveRec);
        megUtil.hideKeyBoard_Btn(mPg_Btn_SaveRec);
        mPg_Btn_SaveRec.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				tmpET=new EditText[1];						
				
				tmpET[0]=(EditText)findViewById(R.id.FD1);					
				// An empty field or a non-number shows NoData; a value of zero or less passes the
				// check but is silently ignored by the next test.
				if(tmpET[0].getText().toString().length()>0) {
					try {
						Float.parseFloat(tmpET[0].getText().toString());
					} catch(NumberFormatException e) {
						Toast.makeText(getBaseContext(), getBaseContext().getResources().getText(R.string.NoData).toString(), 
								Toast.LENGTH_LONG).show();
						return;
					}
					if(Float.parseFloat(tmpET[0].getText().toString())>0) {
						cc=Calendar.getInstance();
						String[] ss={cc.get(Calendar.YEAR)+"",(cc.get(Calendar.MONTH)+1)+"",cc.get(Calendar.DATE)+""};          			
	          			String fDate=megUtil.get_fullDate(ss);

	          			//eGFR = 186 * (血清肌酸酐)-1.154 (年齡)-0.203 (0.742)（女）
	          			double d=186*Math.pow(Float.parseFloat(tmpET[0].getText().toString()), -1.154);
	          			double egfr=d*Math.pow(mAge, -0.203)*(mSex==1?1:0.742);
	          			
	          			// Stored as "creatinine,eGFR", with eGFR rounded to one decimal; initChart
	          			// and compress split on this comma.
	          			String datas=tmpET[0].getText().toString()+","+dFormat.format(egfr);
		          		
	          			saveRecords(mPAGE,fDate,datas);
	          			
	          			tmpET[0].setText("");
	          			GPH.removeAllViews();
	          			
	          			// The protein flag is cleared before every new reading. It is only asked
	          			// for again when eGFR is 60 or more, because check_ET only uses it in the
	          			// 60-and-above bands.
	          			C8_UProtein=0;
	          			if(egfr>=60) {
	          				isUProtein();
	          			}else {
	          				initChart();
	          			}
						
					}
				}else {
					Toast.makeText(getBaseContext(), getBaseContext().getResources().getText(R.string.NoData).toString(), 
							Toast.LENGTH_LONG).show();
				}
			}        	
        });
        
        //刪除資料
        mPg_Btn_DelRec=(Button)findViewById(R.id.Btn_DelRec);                
        mPg_Btn_DelRec.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		Activity atv=Chart8.this;
        		
        		LayoutInflater dialog = LayoutInflater.from(atv);
        		View dview = dialog.inflate(R.layout.delform, null); 		
        		
        		TextView tv=(TextView)dview.findViewById(R.id.tv1);
        		tv.setText(getResources().getString(R.string.DelHint));
        		
        		Calendar cm=Calendar.getInstance();
        		
        		final DatePicker e_dstart=(DatePicker)dview.findViewById(R.id.datePicker1);
        		e_dstart.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH),cm.get(Calendar.DATE), 
        					new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {}        				
        		});
        		
        		final DatePicker e_dend=(DatePicker)dview.findViewById(R.id.datePicker2);
        		e_dend.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH),cm.get(Calendar.DATE), 
        					new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {}        				
        		});                
		        
                AlertDialog.Builder builder = new AlertDialog.Builder(Chart8.this);  
                builder.setView(dview);
                builder.setCancelable(true);
                builder.setPositiveButton(atv.getText(R.string.DelRec), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						String[] ss={e_dstart.getYear()+"",(e_dstart.getMonth()+1)+"",e_dstart.getDayOfMonth()+""};          			
						String sDate=megUtil.get_fullDate(ss);
						String[] ss1={e_dend.getYear()+"",(e_dend.getMonth()+1)+"",e_dend.getDayOfMonth()+""};    		
						String eDate=megUtil.get_fullDate(ss1);
						
						// Comparing the dates as integers once the dashes are removed lets a
						// reversed range be swapped, so BETWEEN always gets start before end.
						int sss=Integer.parseInt(sDate.replace("-","")),eee=Integer.parseInt(eDate.replace("-",""));
						if(sss>eee) {
							String tmp=sDate;
							sDate=eDate;
							eDate=tmp;
						}							
						
						if(PG_Last_ID>0) {	
							
					  		open_dbs();
					    	// Counting first lets the toast report how many rows will go and skips
					    	// the DELETE and redraw when the range is empty.
					    	Cursor cursor=db.query("mydata", new String[]{"chart_num","keyin_date","kval"} ,
					    										  "chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )", 
					    								new String[]{""+mPAGE,sDate,eDate}, null, null, null);
					        
					    	int totRecs=cursor.getCount();
					    	cursor.close();
					    	close_dbs();
					    	
					    	if(totRecs>0) {						    		
					    		megUtil.TST(totRecs+getResources().getString(R.string.Deleleted));
					    		
					    		String sql="DELETE FROM mydata WHERE chart_num='"+mPAGE+"' AND (date(keyin_date) BETWEEN date('"+sDate+"') AND date('"+eDate+"') )";
					    		open_dbs();
					    		db.execSQL(sql);
					    		close_dbs();
					    		
					    		initChart();
					    	}						        	
						}
					}                	
                });
                
                builder.setNegativeButton(atv.getText(R.string.CANCEL), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {}                	
                });
                builder.create().show();
        	}        	
        });
        
        //資料壓縮
        mPg_Btn_CmpRec=(Button)findViewById(R.id.Btn_CmpRec);          
        mPg_Btn_CmpRec.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View v) {			
        			// Confirmed compression merges stored rows pairwise and then redraws from the
        			// merged table.
        			GPH.refreshDrawableState();
        			AlertDialog.Builder builder = new AlertDialog.Builder(Chart8.this);
        			builder.setMessage(getBaseContext().getResources().getText(R.string.CmpHint));
        			builder.setCancelable(true);
        			builder.setPositiveButton(getBaseContext().getResources().getText(R.string.YES), new DialogInterface.OnClickListener() {
		          		public void onClick(DialogInterface dialog, int id) {
		          			
		          			compress();	
		          			initChart();
		          		}
        			});
        			builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {}
            		});
        			builder.create().show();          			
        		}        	
        });
        
        //參考文獻        
        mPg_Btn_Doc=(Button)findViewById(R.id.Btn_Doc);
        mPg_Btn_Doc.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				alertDoc();				
			}        	
        });        
        
        //設定選單
        mPg_Btn_Set=(Button)findViewById(R.id.Btn_Set);
        mPg_Btn_Set.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				openOptionsMenu();				
			}        	
        });      
        
        mMask_Btn_Zoomout=(Button)findViewById(R.id.Btn_mask_zoomout);
        mMask_Btn_Zoomout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);                
			}        	
        });
        
        initChart();   
        // The reference text pops up on entry only when check_splash approves for this page.
        if(megUtil.check_splash(mPAGE)) alertDoc();
        
        megUtil.setMainButtonsColor(new View[]{mPg_Btn_Ext,mPg_Btn_Home,mPg_Btn_CmpRec,mPg_Btn_DelRec,mPg_Btn_SaveRec,mPg_Btn_Doc,mPg_Btn_Set});        
    }
    
    void alertDoc() {
		// The Html message is built from three string resources, with newlines in the last two
		// turned into <br>. The title drops ideographic spaces and ends in " (8)".
		megUtil.alertMsgHtml(getBaseContext().getResources().getText(R.string.doc8).toString()+
				getBaseContext().getResources().getText(R.string.bhp).toString().replace("\n", "<br>")+
				getBaseContext().getResources().getText(R.string.tsn).toString().replace("\n", "<br>"),
				getBaseContext().getResources().getText(R.string.MB8).toString().replace("\u3000", "")+" (8)");   	
    }

    /**
     * The current hint is saved through saveCons, and the result Intent is rebuilt. Because
     * onPause and onStop call this too, the result is set even when the activity is left without
     * Back.
     */
    public void backTo(){    	        
    	megUtil.saveCons(mPAGE,mytvHint.getText().toString());
    	Intent i = new Intent();    		
		Bundle b = new Bundle(); 
		b.putInt("startpage", StartPage);		
		b.putString("ssdate", tmpss);    	
		b.putInt("c8uprotein", C8_UProtein);
		i.putExtras(b); 		    		
		setResult(RESULT_OK,i);        
    }
    
	@Override
	public void onBackPressed() {
		// In landscape, Back only returns to portrait; the activity finishes only from portrait.
		if(megUtil.isHorizontal()) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}else {
    		backTo();            	            
    		super.onBackPressed();
    	}		
	}	
			
    @Override
    protected void onPause() {    	
    	backTo();    
    	super.onPause();
    }

    @Override
    protected void onStop() {    	
    	backTo();	   
    	super.onStop();
    }
    
    /**
     * Rebuilds both charts from the database. Rows are read in keyin_date order, and each becomes
     * one x step (1, 2, 3…) labelled by MakeXLabel. The first field of kval feeds the first series
     * and the second field feeds the second.
     */
    public void initChart() {  	    	
    	String[] Titles,xLabels;
		  
    	Factor=new String[]{
    			getBaseContext().getResources().getText(R.string.Pg8_f1).toString(),
    			getBaseContext().getResources().getText(R.string.Pg8_f2).toString()    			
    	};    	
    			 
		Titles=Factor;       
        // The y axis reaches at least 60. Any larger value raises it, and it is padded by 10%
        // later, so a top value of 120 gives 132.
        double Ymax=60, Ymin=0; 
        
        List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
		
    	Cursor cursor;        
    	
        String lastTime="";
        
  		open_dbs();
        PG_Last_ID=-1;
                
	    cursor=db.query("mydata", new String[]{"chart_num","keyin_date","kval","_id"} ,"chart_num=?", 
	    								new String[]{""+mPAGE}, null, null, "keyin_date");
        count=cursor.getCount();
    
        xLabels=new String[count];
        
        // With no rows, each series gets a single (0,0) point so the chart still renders; the
        // title falls back to the page name and the hint is cleared.
        if(count<=0) {
        	for(int i=0;i<Factor.length;i++) {        		
    			x.add(new double[] { 0 });
    			y.add(new double[] { 0 });     		
        	}        	
        	
        	pageTitle.setText(getBaseContext().getResources().getText(R.string.MB8));        	
        	ct=0;
        	mytvHint.setText("");
        	cursor.close();
        }else {                            
	              	double[][] tmp=new double[Factor.length][count];        	
	              	
	              	int ii=0;
					double[] xx=new double[count];
                	while (cursor.moveToNext()) {
                		
                    	String[] datas=cursor.getString(2).split(",");
                    	
                    	xx[ii]=ii+1; 
                    	
                    	for(int i=0;i<Factor.length;i++) {
                    		tmp[i][ii]=Double.parseDouble(datas[i]);                    		
                    		// A zero or negative value after the first row repeats the previous
                    		// one, so a gap doesn't plunge the line to zero; a bad first value
                    		// stays as is.
                    		if((tmp[i][ii]<=0)&&(ii>0)) tmp[i][ii]=tmp[i][ii-1];
                    		
                    		if(tmp[i][ii]>Ymax) Ymax=tmp[i][ii];        
                    		
                    		// The newest row sets ct and GFR for check_ET. Its _id and date mark
                    		// the last record for the delete dialog and the title.
                    		if(ii==count-1) {
                    			ct=Float.parseFloat(datas[0].trim());
                				GFR=Float.parseFloat(datas[1].trim());                				
                			}
                    	}
                    	xLabels[ii]=megUtil.MakeXLabel(year2,cursor.getString(1).replace("-",""));    
                    	ii++; 
                    	if(ii==count) {
                    		PG_Last_ID=Integer.parseInt(cursor.getString(3));
                    		lastTime=cursor.getString(1);                    		
                    	}
                	}
                	
                	for(int i=0;i<Factor.length;i++) {
                		x.add(xx);
                		y.add(tmp[i]);                			
                	}                
 
                	pageTitle.setText(megUtil.get_days_info(lastTime));
                				
                	cursor.close();
              	}
    	close_dbs();    

        Drawing mDrawing=new Drawing();
        
        XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);                      
        
    	// Only the first Factor.length entries (two) of these colours and styles are used by
    	// buildRenderer's series count.
    	int[] colors=new int[4];
    	colors[0]=Color.YELLOW;
    	colors[1]=Color.CYAN;
    	colors[2]=Color.RED;
    	colors[3]=Color.GREEN;
    	
    	PointStyle[] style=new PointStyle[4];
    	style[0]=PointStyle.CIRCLE;
    	style[1]=PointStyle.SQUARE;
    	style[2]=PointStyle.X;
    	style[3]=PointStyle.X;
    	
        XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(Factor.length,colors,style,xLabels);
                
        String Cht_name="";
        
        for(int i=0;i<Factor.length;i++) {        	
        	Cht_name+=Factor[i];
        	
        	if(i<Factor.length-1) Cht_name+="/";
        }       
        
        Ymax*=1.1f;
        mDrawing.setChartSettings(mRenderer,Cht_name,
        						   getBaseContext().getResources().getText(R.string.GraphicX).toString() ,
        						   getBaseContext().getResources().getText(R.string.GraphicY).toString(), 
        						   0, x.get(0).length, Ymin, Ymax, Color.BLACK, Color.WHITE,
        						   gphvector,Factor.length);

        setLayout();
    	
        GPH.removeAllViews(); 
        
		// Two separate views come from the same dataset: one for the portrait graph area and one
		// for gphBIG, which sits inside the landscape mask layout.
		View mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
        GPH.addView(mChart);
        
        LinearLayout lyout=(LinearLayout)findViewById(R.id.gphBIG);                
        lyout.removeAllViews();         
        mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
        lyout.addView(mChart);
        
        if(count>0) check_ET();
        
        pageTitle.requestFocus();      
        
        InputMethodManager imm = (InputMethodManager)getSystemService(
        				   Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);        
                
        // Orientation decides which layout shows: landscape hides the page and shows the enlarged
        // chart mask.
        if(megUtil.isHorizontal()){
        	LY_Pg.setVisibility(View.GONE);
        	LY_Mask.setVisibility(View.VISIBLE);            	
        }else {
        	LY_Pg.setVisibility(View.VISIBLE);
        	LY_Mask.setVisibility(View.GONE);
        }        
    }
    
    /**
     * Asks whether urine protein is present. Either answer redraws the chart, so check_ET picks
     * the stage with the updated C8_UProtein.
     */
    public void isUProtein() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(Chart8.this);                                  		
		builder.setMessage(getBaseContext().getResources().getText(R.string.Pg8_f3));		
		builder.setCancelable(true);
		builder.setPositiveButton(getBaseContext().getResources().getText(R.string.HAS), new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, int id) {
      			C8_UProtein=1;
      			initChart();
      		}
		});
		builder.setNegativeButton(R.string.NONE, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
        	  initChart();
          }
		});
		builder.create().show();    	
    }
    
    public void setLayout() {
    	Button[] btns={mPg_Btn_Ext,mPg_Btn_Home,mPg_Btn_SaveRec,mPg_Btn_DelRec,mPg_Btn_CmpRec,mPg_Btn_Doc, mMask_Btn_Zoomout};    	
    	TextView[] tvs={mytvHint,pageTitle,(TextView)findViewById(R.id.TV1)};
    	EditText[] eds={(EditText)findViewById(R.id.FD1)};    	                       	                    	                    	                    	
    	
    	megUtil.fixLayout(GPH, btns, tvs, eds, null);    	    	
    }
    
    /**
     * The keyin_date value in the SQL text is the literal myDate; the real date DT and tmpss go to
     * SaveDate with it.
     */
    public void saveRecords(int CHTNum,String DT,String KV) {    	
    	String sql = "INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('"
						+CHTNum+"','myDate','"+KV+"')";    	
    	megUtil.SaveDate(DT,sql,tmpss);
    	   
    	// Polls megUtil.Refresh first after 1 s and then every 500 ms. Only once it is true does
    	// it copy the three tmpSS parts into tmpss as a dashed date, redraw and toast Saved; it
    	// keeps polling until then.
    	final Handler handler= new Handler();
		handler.postDelayed(new Runnable(){
	    	public void run() {	    		    		
	    		if(megUtil.Refresh){
	    			GPH.removeAllViews();	    						
					tmpss=megUtil.tmpSS[0]+"-"+megUtil.tmpSS[1]+"-"+megUtil.tmpSS[2];
	    			initChart();	    				
	    			Toast.makeText(getBaseContext(), getBaseContext().getResources().getText(R.string.Saved).toString(), Toast.LENGTH_LONG).show();
	    		}else{
	    			handler.postDelayed(this, 500);	    					    			
	    		}
	    	}
	    }, 1000);   	       
    }    
        
    /**
     * Halves this chart's rows by averaging neighbours in date order. Five rows r1..r5 become
     * avg(r1,r2) stored under r2's _id and date, avg(r3,r4) under r4's, and r5 copied unchanged.
     */
    public void compress() {
    	
    	String sql,b_sql,dat1[],dat2[],dat3[];
    	dat3=new String[2];
    	int j;
    	float kk,kk1,kk2;

    	boolean odd=false;
    	
  		open_dbs();
    	Cursor cursor=db.query("mydata", new String[]{"chart_num","keyin_date","kval","_id"} ,"chart_num=?", 
								new String[]{""+mPAGE}, null, null, "keyin_date");
        count=cursor.getCount();
        // Fewer than two rows leaves the table untouched.
        if(count>=2) {
        
            if(count%2>0) {
            	count--;
            	odd=true;            	
            }
            
            // mytmp is emptied first so the final copy back holds only this run's merged rows.
            db.execSQL("DELETE FROM mytmp");
            b_sql="INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";
                
	        cursor.moveToNext();
	        dat1=cursor.getString(2).split(",");
	        
	        for(int i=0;i<count-1;i++) {
	        	
	        	cursor.moveToNext();
	        	           	            
	            // Even i is the second row of a pair, averaged with dat1; odd i only loads the
	            // first row of the next pair into dat1.
	            if(i==0||i%2==0) {
	            	dat2=cursor.getString(2).split(",");
	                for(j=0;j<dat3.length;j++) {
	                	kk1=Float.parseFloat(dat1[j]);
	                	kk2=Float.parseFloat(dat2[j]);
	                	// A zero or negative side takes the other value, so 0 and 1.6 gives 1.6,
	                	// while 1.2 and 1.6 gives 1.4.
	                	if(kk1<=0) kk=kk2;
	                	else {
	                		if(kk2<=0) kk=kk1;
	                		else kk=(kk1+kk2)/2;
	                	}
	                	dat3[j]=dFormat.format(kk);
	                }
	            	sql=b_sql+cursor.getString(3)+",'"+mPAGE+"','"+cursor.getString(1)+"','"+
	            			Arrays.toString(dat3).trim().replace("[", "").replace("]", "")+"')";
	                db.execSQL(sql);	                	                                                              
	            }else {
	            	dat1=cursor.getString(2).split(",");
	            }	                	            	                
	           
	        }
	        
	        if(odd) {
	        	cursor.moveToNext();
	        	sql=b_sql+cursor.getString(3)+",'"+mPAGE+"','"+cursor.getString(1)+"','"+
	        			cursor.getString(2)+"')";	        	
	        	db.execSQL(sql);
	        }
	
	        cursor.close();
	    	close_dbs();
	    	
	  		open_dbs();
	        // The merged rows replace all of this chart's rows: mydata loses chart 8's rows and
	        // takes every row of mytmp.
	        db.execSQL("DELETE FROM mydata WHERE chart_num="+mPAGE);
	        db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
	        close_dbs();
        } else
        	cursor.close();
    	close_dbs();  	
    }    
    
    /**
     * Chooses the hint from the newest eGFR bands: 90+ and 60–89 are only flagged when urine
     * protein was reported and otherwise count as good. Below 60 is flagged regardless: 30–59,
     * 15–29, and anything lower as the last band. For example, 65.3 with no protein is good and
     * turns the hint yellow.
     */
    public void check_ET() {
    	
    	// No hint is produced while no positive eGFR has been loaded.
    	if(GFR<=0) return;
    	
    	boolean good=false;
    	    	
    	String ncon=getBaseContext().getResources().getText(R.string.Pg8_f2).toString()+"："+GFR+"\n";
    	if(GFR>=90) {    		
    		
    		if(C8_UProtein==1) {  //有蛋白尿                    
        		
				ncon+="疑似第一期慢性腎臟病，請至醫療院所檢查追蹤";
        		
        	}else good=true;        	
    	}else if(GFR>=60&&GFR<90) {
    		if(C8_UProtein==1) {  //有蛋白尿 				    		
	    		
				ncon+="疑似第二期慢性腎臟病，請至醫療院所檢查追蹤";
	    		
	    	}else good=true;	    	
    	}else if(GFR>=30&&GFR<60) {    		
    		ncon+="疑似第三期慢性腎臟病，請遵守衛教規範，並定期檢查追蹤";
    	}else if(GFR>=15&&GFR<30) {    		
    		ncon+="疑似第四期慢性腎臟病，請聽從醫護人員指示，並定期回診治療";    		
    	}else {    		
    		ncon+="疑似末期慢性腎功能衰竭，請確實依照醫護人員指示，珍惜醫療資源";
    	}
    	
    	if(good) {
    		ncon+="【健康寶寶】";
    		mytvHint.setTextColor(Color.YELLOW);
    	}else {
    		mytvHint.setTextColor(Color.RED);
    	}
    	mytvHint.setText(ncon);    	
    	
    }    

    //DB
	public void open_dbs() {
    	// A new helper is made on every call, and db ends as the handle from getReadableDatabase.
    	// Each call must be matched by close_dbs before the next open.
    	mdb= new MyDBHelper(getBaseContext(),"eghealth", null, 1);
    	db = mdb.getWritableDatabase();
    	db = mdb.getReadableDatabase();			    	
	}
	
	public void close_dbs() {
    	db.close();
    	mdb.close();
	}
	
	//建立選單
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {    	
    	super.onCreateOptionsMenu(menu);
    	menu.clear();
    	
    	// getVersionCode returns the code at index 0 and the name at index 1; they are shown as
    	// name.code in item 1.
    	String[] version=megUtil.getVersionCode();
  		
  		int myVersionCode=Integer.parseInt(version[0]);
  		String myVersionName=version[1];
	  		
    	// Item ids: 0 clears this chart, 1 is version info, and 2 is email; onOptionsItemSelected
    	// switches on these numbers.
    	menu.add(Menu.NONE, 2, Menu.NONE, R.string.email).setIcon(R.drawable.logo);
    	
    	menu.add(Menu.NONE, 0, Menu.NONE, getBaseContext().getResources().getText(R.string.DelRec).toString()+
				"【"+getBaseContext().getResources().getText(R.string.MB8).toString().replace("\u3000","")+"】"+
				getBaseContext().getResources().getText(R.string.CLEARALL).toString());
    	menu.add(Menu.NONE, 1, Menu.NONE, getBaseContext().getResources().getText(R.string.app_name)+" "+myVersionName+"."+myVersionCode);
    	
    	int k2 = 0;   	
    	
	    // When MOTTO is not "0", mottos.length random pair swaps shuffle the array. mottos_idx
	    // starts from the last k2 drawn; otherwise k2 stays 0.
	    if(getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0")!=0) {
	       	for(int i=0;i<mottos.length;i++){
	    			
		    	int k1= (int)Math.floor(Math.random()*mottos.length);
	    		k2= (int)Math.floor(Math.random()*mottos.length);
	    	
	    		if(k1!=k2){
	    			String tmp=mottos[k1];
	    			mottos[k1]=mottos[k2];
	    			mottos[k2]=tmp;
	    	     }    					
	       	}    		
	    }    	    		
    	mottos_idx=k2;
    	return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	
    	switch (item.getItemId()) {
    		case 0:{
    			AlertDialog.Builder bld = new AlertDialog.Builder(this);  
            
    			bld.setTitle(getBaseContext().getResources().getText(R.string.YES).toString()+getBaseContext().getResources().getText(R.string.DelRec).toString()
    									+"【"+
	   							getBaseContext().getResources().getText(R.string.MB8).toString().replace("\u3000","")+
	   							"】"+getBaseContext().getResources().getText(R.string.CLEARALL).toString()+"?");
            
    			bld.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
 
    				public void onClick(DialogInterface dialog, int id) {
    					open_dbs();
    	            	// Clears every row of this chart regardless of date, then redraws the
    	            	// empty chart.
    	            	db.execSQL("DELETE FROM mydata WHERE chart_num='"+mPAGE+"'");
    	            	close_dbs(); 	            	
    	            	initChart(); 	            	
    				} 
            
    		});
 
    		bld.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() { 
    			public void onClick(DialogInterface dialog, int id) {
              
    			}
    		});
 
    		bld.setCancelable(true);
    		bld.create().show();
 
    		break;    			
    		}
 
    		// Version and email items both show a motto, and only when MOTTO is not "0".
    		case 1: case 2:    			
    			if(getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0")!=0) {
    				show_motto();
    			}
    			break;     		    			     		
    	}
    	// Returns false even after handling an item.
    	return false;
	}
    
    private void show_motto(){
    	//有名言, 則每按下選項選單內的【版本資訊】, 即會有一則名言跳出
    	AlertDialog.Builder bld = new AlertDialog.Builder(this);  
         
    	bld.setTitle(R.string.MOTTO);
    	
    	// The index moves forward before display and wraps to 0 past the end, so each call shows
    	// the next motto.
    	mottos_idx++;

    	if(mottos_idx>=mottos.length){
    		mottos_idx=0;
    	}
    	
    	bld.setMessage(mottos[mottos_idx]);        
    	bld.setPositiveButton(R.string.hello, new DialogInterface.OnClickListener() {
 				public void onClick(DialogInterface dialog, int id) {

    			}
    	});
        
    	// ">>>" opens a fresh dialog with the following motto by calling this method again.
    	bld.setNegativeButton(">>>", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) {
          			show_motto();
    			}
    	});
 
    	bld.setCancelable(true);
    	bld.create().show();    		    	    	    	    		
    }    
}
