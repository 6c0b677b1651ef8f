/*
 * Shows a line chart of a two-value score history stored in table mydata under chart number 12,
 * and lets the user open ChartCqry, delete records in a date range, average records in pairs or
 * wipe them all. onCreate reads sex and birth date from the launching intent, wires the buttons
 * and calls initChart; every path that changes data calls initChart again to requery, redraw both
 * chart containers, reset the save button's hint and refresh the interpretive text through
 * check_ET. Each query opens through open_dbs and closes through close_dbs, which replace the
 * shared db and mdb fields each time. backTo saves the hint text and puts the start page and
 * report date in the result, and it runs on back, pause and stop.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartC extends Activity {
	/**
	 * Field initialisers run before onCreate, so these helpers receive the activity before any
	 * layout is set.
	 */
	public Astro mAstro =new Astro(this);  //使用新的類別
	/**
	 * The "#0" pattern prints averaged floats as whole numbers, rounding half to even by default:
	 * 5.5 becomes "6" and 6.5 becomes "6".
	 */
	DecimalFormat dFormat = new DecimalFormat("#0");
	public egUtil megUtil = new egUtil(this);
	int year2;
	
	/**
	 * This holds a reference to megUtil's array, so the shuffle in onCreateOptionsMenu reorders
	 * that same array object.
	 */
	String mottos[] = megUtil.mottos;	
	public int mottos_idx;
	
	public SQLiteDatabase db;
	public MyDBHelper mdb;
	Calendar cc; //日期與時間	
	/**
	 * PG_Last_ID is -1 when the chart has no rows and otherwise the _id of the latest row; the
	 * range-delete dialog acts only when it is positive. StartPage stays -1 until Home is pressed.
	 */
	int count,PG_Last_ID,Sum1, Sum2,StartPage =-1;
	String[] Factor;
	int mAge,mSex;
	float gphvector;
	/**
	 * Every query, delete and insert in this class filters on this value as chart_num.
	 */
	int mPAGE=12; //表格編號
	Button mPg_Btn_Ext,mPg_Btn_Home,mPg_Btn_Doc,mPg_Btn_Set,mPg_Btn_SaveRec,mPg_Btn_DelRec,mPg_Btn_CmpRec,mMask_Btn_Zoomout;
	TextView pageTitle,mytvHint; //textview
	LinearLayout GPH,LY_Mask,LY_Pg;
	EditText[] tmpET;
	public String tmpss;//成績單日期
	String mDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        egUtil.adjustFontScale( this,this.getResources().getConfiguration());
		setContentView(R.layout.chartc);
		Sum1 =0; Sum2=0;
		//----------------------------------textview與layout等物件
		pageTitle = (TextView) findViewById(R.id.itemName);
		mytvHint = (TextView) findViewById(R.id.Hint);		
		LY_Mask = (LinearLayout) findViewById(R.id.mask);
		LY_Mask.setVisibility(View.GONE);
		LY_Pg = (LinearLayout) findViewById(R.id.pagec);
		GPH = (LinearLayout) findViewById(R.id.gph); //圖形區域	
		gphvector = megUtil.getDPI();
		
		//----------------------------------取得由其它planet啟動的intent	
		Intent intent = getIntent() ;
		mSex = intent.getIntExtra("msex",1);
		tmpss=intent.getStringExtra("ssdate");
		mDate = intent.getStringExtra("mdate");		
    	// mDate must be three dash-separated integers, year-month-day; a missing or non-numeric
    	// part throws. Month 5, day 17 passes 517 to changAstro.
    	String[] ss = mDate.split("-"); 
    	mAstro.changAstro(Integer.parseInt(ss[1])*100+Integer.parseInt(ss[2])); //星座	
 		cc = Calendar.getInstance();
 		year2 = cc.get(Calendar.YEAR) % 100 ; //兩位數的年
 		long now_sec=cc.getTimeInMillis(); //現在時間 
		// Calendar months are zero-based, hence the minus one; the time is set to midnight so only
		// whole days count.
		cc.set(Integer.parseInt(ss[0]),Integer.parseInt(ss[1])-1,Integer.parseInt(ss[2]),0,0,0);
 		// Age is elapsed milliseconds over 86400000 to get days, then over 365, truncated toward
 		// zero, so leap days are ignored and 36.9 years gives 36.
 		mAge =(int) (((float) (now_sec - cc.getTimeInMillis()) / 86400000F)/365);    		

		//----------------------------------建立button物件並設監聽器
		//橫式觀看
		mPg_Btn_Ext = (Button) findViewById(R.id.Btn_Ext);
 		mPg_Btn_Ext.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				        		
	        	setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);				
			}
		});    

		//關閉
		mPg_Btn_Home = (Button) findViewById(R.id.Btn_Home);
 		mPg_Btn_Home.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				GPH.refreshDrawableState();						
				// backTo reports this value as the start page, so pressing Home makes the result
				// carry 12 instead of -1.
				StartPage=mPAGE;				
				megUtil.setDefault( getBaseContext().getResources().getText(R.string.MBC).toString() );//MBS評估後設定為預設首頁								
			}
		});  
 		
 		//儲存評量結果
	    mPg_Btn_SaveRec = (Button) findViewById(R.id.Btn_SaveRec);	
	    megUtil.hideKeyBoard_Btn (mPg_Btn_SaveRec); //隱藏軟鍵盤		    
	    mPg_Btn_SaveRec.setOnClickListener(new OnClickListener() { 
	    	public void onClick(View v) {
				Intent intent = new Intent( ChartC.this, ChartCqry.class );					
				// The request code is not checked; onActivityResult redraws for any child that
				// returns RESULT_OK.
				startActivityForResult( intent , 0);
	    	}
	   });
	    
	  //刪除評量結果
	    mPg_Btn_DelRec = (Button) findViewById(R.id.Btn_DelRec);
	    mPg_Btn_DelRec.setOnClickListener(new OnClickListener() {  //刪除功能			
			public void onClick(View v) {
				 final Activity atv = ChartC.this;				 
				 LayoutInflater factory = LayoutInflater.from( atv );
			     View dview = factory.inflate(R.layout.delform, null);
			     TextView tv = (TextView) dview.findViewById(R.id.tv1);
		         tv.setText( getResources().getString( R.string.DelHint ) );
		           
                 // Both pickers start at today, so confirming without changes targets only today's
                 // records.
                 final Calendar cm = Calendar.getInstance();
                 final DatePicker e_dstart = (DatePicker)dview.findViewById(R.id.datePicker1);
                 e_dstart.init(cm.get(Calendar.YEAR),cm.get(Calendar.MONTH),cm.get(Calendar.DAY_OF_MONTH),new OnDateChangedListener() {
 					@Override
                	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {}
                 });                            
                 final DatePicker e_dend = (DatePicker)dview.findViewById(R.id.datePicker2);
                 e_dend.init(cm.get(Calendar.YEAR),cm.get(Calendar.MONTH),cm.get(Calendar.DAY_OF_MONTH),new OnDateChangedListener() {
	             @Override
                 public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {}
                 });
						   
                 Builder builder = new AlertDialog.Builder( ChartC.this);
    		     builder.setView(dview);
    		     builder.setCancelable(true);     		           
    		     builder.setPositiveButton( atv.getText(R.string.DelRec) , new android.content.DialogInterface.OnClickListener() {
      			 public void onClick(DialogInterface dialog, int id) {
      				String sDate,eDate;
      				// DatePicker months are zero-based, so one is added before get_fullDate builds
      				// the date text.
      				String[] ss = new String[] {""+e_dstart.getYear(),""+(e_dstart.getMonth()+1),""+e_dstart.getDayOfMonth()};
      				sDate = megUtil.get_fullDate(ss);
      				String[] ss1 = new String[] {""+e_dend.getYear(),""+(e_dend.getMonth()+1),""+e_dend.getDayOfMonth()};
      				eDate = megUtil.get_fullDate(ss1);
      				
      				// Dropping the dashes turns each date into an integer so a start later than
      				// the end can be detected and the two swapped.
      				int sss=Integer.parseInt(sDate.replace("-",""));
            	    int eee=Integer.parseInt(eDate.replace("-",""));            							        	       
            	    if(sss>eee){
    	        	   String tmp=sDate; 
    	        	   sDate=eDate;eDate=tmp;
    	           }                    	          
            	   	           	    
      				// Rows are counted first so the toast can report how many will go, and nothing
      				// is deleted or redrawn when the range is empty.
      				if(PG_Last_ID>0){
				  		open_dbs();	    					
						Cursor cursor = db.query("mydata", new String[] { "chart_num", "keyin_date", "kval"},
						"chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )",new String[]{""+mPAGE,sDate,eDate}, null, null, null );
								
						int totRecs=cursor.getCount();
						cursor.close();
						close_dbs();
						if(totRecs>0){
							megUtil.TST(""+totRecs+getResources().getString(R.string.Deleleted) );
							// SQLite date() compares only the date part, and BETWEEN includes both
							// ends of the range.
							String sql = "DELETE FROM mydata WHERE chart_num='"+mPAGE+"' AND (date(keyin_date) BETWEEN date('"+sDate+"') AND date('"+eDate+"') )";
							open_dbs();	    						
							db.execSQL(sql);
							close_dbs();           
							initChart();
						}    				      												  				    						    						      						
					 }												        		
    	   		 }
    		     });
    		     builder.setNegativeButton( atv.getText(R.string.CANCEL), new android.content.DialogInterface.OnClickListener() {
	                 @Override
	                 public void onClick(DialogInterface dialog, int which) {}
	             });
	             builder.create().show(); //顯示 
			}
	     }); 
	     
	  //壓縮紀錄
	     mPg_Btn_CmpRec = (Button) findViewById(R.id.Btn_CmpRec);
	     mPg_Btn_CmpRec.setOnClickListener(new OnClickListener() {			
			 @Override
			 public void onClick(View v) {
			    GPH.refreshDrawableState();
	     	    // 1. Instantiate an AlertDialog.Builder with its constructor
	     		AlertDialog.Builder builder = new AlertDialog.Builder( ChartC.this);
				// 2. Chain together various setter methods to set the dialog characteristics
				builder.setMessage( getBaseContext().getResources().getText(R.string.CmpHint) );
				builder.setCancelable(true);
				builder.setPositiveButton( getBaseContext().getResources().getText(R.string.YES) , new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	  // compress rewrites the rows first, so initChart then reads the averaged
	            	  // set.
	            	  compress();
	            	  initChart();
	               }
	            });
	            builder.setNegativeButton( R.string.CANCEL , new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {}
		        });
	            // 3. Get the AlertDialog from create()
		        AlertDialog dialog = builder.create();
		        dialog.show();
			 }
		 });
						
		//說明
	    mPg_Btn_Doc = (Button) findViewById(R.id.Btn_Doc);
	    mPg_Btn_Doc.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				        		
				alertDoc() ;
			}
		}) ;
 		
	    //設定
	    mPg_Btn_Set = (Button) findViewById(R.id.Btn_Set);
 		mPg_Btn_Set.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		}); 
 		
		//螢幕底下button-----------------------------------
	    mMask_Btn_Zoomout = (Button) findViewById(R.id.Btn_mask_zoomout);
 		mMask_Btn_Zoomout.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				        		
	        	setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				
			}
		});  
 		
 		initChart();
 		
 		//是否是首次啟動
 		if( megUtil.check_splash( mPAGE ) ) {
 			alertDoc()  ;
 		}

		//主視窗按鈕顏色           
        megUtil.setMainButtonsColor( new View[]{ mPg_Btn_Ext, mPg_Btn_Home,mPg_Btn_CmpRec,mPg_Btn_DelRec,mPg_Btn_SaveRec,mPg_Btn_Doc, mPg_Btn_Set} );
        
	}//end Oncreate---------------------------------------


	/** 當子Activity結束後,會執行的method */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {										
			initChart();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	void alertDoc() {
    	// The body joins the docC and bhp texts as HTML; the title is MBC with full-width spaces
    	// removed plus " (C)".
    	megUtil.alertMsgHtml( getBaseContext().getResources().getText( R.string.docC).toString()+
				getBaseContext().getResources().getText( R.string.bhp).toString() +"",
				getBaseContext().getResources().getText( R.string.MBC).toString().replace("　", "") + " (C)");
	}	

	/*******************************
	 * 關閉前,把狀態改變通知Mother *
	 *******************************/
	public void backTo() {
		//儲存臨床觀察
		megUtil.saveCons(mPAGE,mytvHint.getText().toString() );
				
	    // Because backTo also runs from onPause and onStop, the saved hint and the result are
	    // rewritten each time the activity leaves the foreground.
	    Intent i = new Intent();
	    Bundle b = new Bundle();
	    b.putInt("startpage", StartPage);
		b.putString("ssdate",tmpss);
	    i.putExtras(b);
	    setResult(RESULT_OK, i);				
	}

	@Override
	public void onBackPressed() {
		//螢幕橫向放大，退出大螢幕
		if (megUtil.isHorizontal() ) {
			// In landscape, Back only returns to portrait and leaves the activity open.
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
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
	
	/*------------------------------------------
		初始圖形連結與內容
	------------------------------------------*/
	public void initChart() {    
	    //----------------------------------取得在DB的評分紀錄
		Factor = new String[] {getBaseContext().getResources().getText( R.string.PgC_f1).toString(),getBaseContext().getResources().getText( R.string.PgC_f2).toString()};
	    // Titles and Factor are the same array, one series name per score.
	    String[] Titles = Factor;			//標題
	    // These defaults apply only with no records; the 20% margin below turns them into an axis
	    // from -4 to 24.
	    double Ymax=20,Ymin=0;
	   	
		List<double[]> x = new ArrayList<double[]>(); //空list
		List<double[]> y = new ArrayList<double[]>(); //放數值

		String lastTime="";
		open_dbs();
		// Reset here so an empty chart leaves the range-delete dialog inactive.
		PG_Last_ID=-1;
		// Rows come back in ascending keyin_date order, so the last row read is the latest record.
		Cursor cursor = db.query("mydata", new String[]{"chart_num","keyin_date","kval","_id"}, "chart_num=?", new String[]{""+mPAGE}, null, null,"keyin_date");				
		count =cursor.getCount();

		String[] xLabels = new String[count]; //設定要在圖上(x軸)出現的labels
		double[][] tmp =null;
		//length:數值數目， width：幾個紀錄
		if (count <=0) {
			// With no records, each series gets a single point 0 at x 0 so the renderer still has
			// data to draw.
			for (int i = 0; i < Factor.length; i++) {
				x.add(new double[]{0});
				y.add(new double[]{0});
			}
			pageTitle.setText( getBaseContext().getResources().getText( R.string.MBC) );
			Sum2 =0; Sum1=0;
			mytvHint.setText("");
		} else {
			tmp = new double[Factor.length][count]; 
			double[] xx = new double[count];
			int ii=0;
			while (cursor.moveToNext()) {						
			     // kval holds comma-separated numbers; at least Factor.length of them are needed,
			     // or indexing throws.
			     String[] datas = cursor.getString(2).split(",");
			     xx[ii]=ii+1;
			     for (int i = 0; i < Factor.length; i++)  {
			    	 tmp[i][ii]= Double.parseDouble(datas[i]);
			         // The first value read seeds both bounds; every later value widens them.
			         if(ii==0 && i==0) { Ymax=tmp[i][ii]; Ymin=tmp[i][ii]; }
			    	 else {
			    	 	if (tmp[i][ii] > Ymax){ Ymax = tmp[i][ii]; }
			    	 	if (tmp[i][ii] < Ymin){ Ymin = tmp[i][ii]; }					    		
			    	 }
			    	 // Only the latest record sets Sum1 and Sum2, and its first two values must be
			    	 // integer text for parseInt.
			    	 if( ii==count-1 ) {
				    	 Sum1=Integer.parseInt( datas[0].trim() );
			    		 Sum2=Integer.parseInt( datas[1].trim() );		    		 
			    	 }
			     }					     
			     xLabels[ii] = megUtil.MakeXLabel(year2,cursor.getString(1).replace("-", ""));					     	
			     ii++;							     			     					     
			     if(ii==count){
			    	 // The latest row supplies the id that enables range deletes and the date used
			    	 // for the title and hint.
			    	 PG_Last_ID=Integer.parseInt( cursor.getString(3) );
			    	 lastTime=cursor.getString(1);			     					
				 }
			 }//end while				
			for (int i = 0; i < Factor.length; i++) {
				x.add(xx);
				y.add(tmp[i]);
			}
					
			pageTitle.setText(megUtil.get_days_info(lastTime));
													
	        //列出最後做CW的日期，和一個星期後的訊息					
			Calendar cc =Calendar.getInstance();
			long now_sec = cc.getTimeInMillis(); //現在時間 
     		String[] ss=lastTime.split("-");						
			cc.set(Integer.parseInt(ss[0]),Integer.parseInt(ss[1])-1,Integer.parseInt(ss[2].trim()),0,0,0);
			// Whole days since the latest record, truncated, so 6 days 23 hours counts as 6.
			int days=(int)((now_sec-cc.getTimeInMillis())/86400000L);	//過去天數
			String tt;
			// Under a week the button suggests a date a week after the last record: with days 3,
			// it adds 4 days to now. Otherwise it invites a new assessment; the empty branch above
			// leaves the button text unchanged.
			if(days<7){
				// The product is int arithmetic before it is added to now_sec; (7-days) is at most 7
				// here, so 7*86400000 still fits in an int.
				long next_sec = now_sec+(7-days)* 86400000;//一週後
				cc.setTimeInMillis(next_sec);
				tt = "建議【"+ cc.get(Calendar.YEAR)+"-"+(cc.get(Calendar.MONTH)+1)+"-"+cc.get(Calendar.DAY_OF_MONTH)+"】以後再做評量";
			}else{
				tt = "開始評量";
			}
			mPg_Btn_SaveRec.setText(tt);
		}//end 有資料
		cursor.close();
		close_dbs();
   
	    //-------------------------------繪圖
        Drawing mDrawing=new Drawing();	 //自訂的圖形類別
	    XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);	
	    // Colours and point styles have four entries, more than the two series built here.
	    int[] colors = new int[] { Color.CYAN, Color.MAGENTA, Color.RED, Color.GREEN }; 
	    PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE, PointStyle.SQUARE,
	    		PointStyle.X, PointStyle.X };    	    	
	    XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(Factor.length, colors, style,xLabels);
	    //-----------------------------設定
		String Cht_name="";
		
		for (int i = 0; i < Factor.length; i++) {
			Cht_name += Factor[i];
			if(i < Factor.length-1) Cht_name += "/";
		}
		// The axis is padded by 20% of the data range on each side: values from 5 to 15 give a
		// margin of 2 and an axis from 3 to 17.
		double scaleMargin=(Ymax - Ymin)*0.2f; //Y軸留空間
		Ymax += scaleMargin; //Y軸留空間
		Ymin -= scaleMargin;
	
		mDrawing.setChartSettings(mRenderer, Cht_name, getBaseContext().getResources().getText( R.string.GraphicX).toString(), getBaseContext().getResources().getText( R.string.GraphicY).toString(),
				0, x.get(0).length, Ymin, Ymax, Color.BLACK, Color.WHITE,gphvector,Factor.length );
		setLayout();

		mRenderer.setDisplayChartValues(false); //是否顯示值
        // The same dataset and renderer feed two views, the normal chart area and gphBIG; the
        // orientation check at the end decides which container is visible.
        GPH.removeAllViews(); 
    	View mChart= ChartFactory.getLineChartView(this, dataset, mRenderer) ; //繪製連線圖     
    	GPH.addView(mChart);
    	LinearLayout lyout = (LinearLayout)findViewById(R.id.gphBIG);		
	    lyout.removeAllViews(); 
	    mChart= ChartFactory.getLineChartView(this, dataset, mRenderer) ; //繪製連線圖     			
	    lyout.addView(mChart);
    	    	    	
    	// The empty branch already cleared the hint, so interpretation runs only when records
    	// exist.
    	if (count >0){ //---------------------------檢查值
			check_ET();
    	}
		// Moving focus to the title and hiding the soft keyboard keeps it from opening after each
		// redraw.
		pageTitle.requestFocus(); //拿掉焦點不讓鍵盤跳出		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pageTitle.getWindowToken(),0);			
        
		if (megUtil.isHorizontal() ) {//螢幕橫向放大
			LY_Pg.setVisibility(View.GONE);
			LY_Mask.setVisibility(View.VISIBLE);
		} else {
			LY_Pg.setVisibility(View.VISIBLE);
			LY_Mask.setVisibility(View.GONE);
		}
	}	
	/*------------------------------------------
		繪圖文字與調整設定
	------------------------------------------*/
	public void setLayout() {
		Button[] btns = new Button[]{
				mPg_Btn_Ext,mPg_Btn_Home,mPg_Btn_SaveRec,mPg_Btn_DelRec,mPg_Btn_CmpRec,mPg_Btn_Doc,mMask_Btn_Zoomout
		};		
		megUtil.fixLayout(GPH,btns,null,null,null);        	  		
	}	


	/*------------------------------------------
		資料壓縮(二個紀錄平均為一個)
	------------------------------------------*/
	public void compress() {		
		open_dbs();
		Cursor cursor = db.query("mydata", new String[]{"chart_num","keyin_date","kval","_id"}, "chart_num=?", new String[]{""+mPAGE}, null, null,"keyin_date");			
     	count =cursor.getCount();	
     	
		// With fewer than two records there is nothing to pair, and the table is left untouched.
		if(count>=2){ //至少有兩筆資料
			boolean odd = false;
			// With an odd count the last and latest record is left out of pairing and copied
			// unchanged below.
			if(count%2>0){
				//奇數筆，最後一筆直接保留
				count=count-1;
				odd = true;
			}
			// mytmp is emptied first so it ends up holding only this chart's new rows.
			db.execSQL( "DELETE FROM mytmp" );
			String dat1[] = null, dat2[] = null,dat3[] = new String[ 2 ];
			String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";
			float kk1,kk2,kk;
			for (int i=0; i<count; i++) {		
				cursor.moveToNext();
				// Even indexes hold the first record of a pair; each odd index averages with it,
				// so five records become pairs (1,2), (3,4) plus the fifth kept, three rows in
				// all.
				if(i==0 || i%2 == 0){
					dat1 = cursor.getString(2).split(",");
				} else {
	    			//做平均處理		    		
		    		dat2 = cursor.getString(2).split(",");
		    		// dat3 has two slots, so only the first two values of each kval are carried
		    		// over.
		    		for (int j = 0; j < dat3.length; j++) {
		    			kk1=Float.parseFloat(dat1[j]);
		    			kk2=Float.parseFloat(dat2[j]);
		    			// A value of zero or less is treated as missing: 4 and 0 give 4, 4 and 7
		    			// give 5.5, printed as "6". When both are missing the second is kept.
		    			if (kk1<=0f) { 
		    				kk = kk2;
		    			} else {
		    				if( kk2<=0f ) {
			    				kk = kk1;
			    			} else {
		    					kk = (kk1+kk2)/2f;
		    				}
		    			}		    			
		    			dat3[j] = dFormat.format(kk);
		    		}		    		
		    		// The averaged row takes the _id and keyin_date of the later record of the
		    		// pair.
		    		String sql = b_sql+cursor.getString(3)
		    					+ ",'" +mPAGE+ "','" +cursor.getString(1)+ "','" +
		    					Arrays.toString(dat3).trim().replace("[","").replace("]","") //轉換陣列成字串
		    					+ "')";
		    		db.execSQL(sql);
				}
			}
			if (odd){
				cursor.moveToNext();
				String sql = b_sql+cursor.getString(3)
	    			+ ",'" +mPAGE+ "','" +cursor.getString(1)+ "','" +cursor.getString(2)+ "')";
				db.execSQL(sql);
			}
			cursor.close();
			close_dbs();
			open_dbs();
			// Only chart 12 rows are replaced; the insert copies mytmp by column position, so its
			// columns must match mydata's order.
			db.execSQL( "DELETE FROM mydata WHERE chart_num=" + mPAGE );
			db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
			close_dbs();
		} else {
			cursor.close();
		}// End 至少有兩筆資料
		close_dbs();	
	}
	
	/*------------------------------------------*/
	public void check_ET() {
		// Nothing is written when both scores are zero or less, so the hint keeps its previous
		// text.
		if( Sum1 >0 || Sum2>0 ) {
    		String ncon = "Ａ指標："+Sum1+"分";
    		// Integer division stores the B score in fives: 12 gives 2, 9 gives 1.
    		int Sum2val = Sum2/5; //除五存為分數
    		boolean good = false;
    		
    		// The A band is reported only when Sum1 is at least 10 or B is below 2. With Sum1 7
    		// and Sum2 10, B is 2, so the A band is skipped and only the B warning appears.
    		if(Sum1 >= 10 || Sum2val < 2) {
    			if( Sum1<6 ) 	{ 
    				ncon +="(0-5分)";
    				good = true;
    				ncon += "\n身心適應狀況良好！";    			
    			} else { 
    				if (Sum1 < 10) {
    					ncon +="(6-9分)";
    					ncon += "\n（輕度）：建議找家人或朋友談談，抒發情緒，給予情緒的支持。";    				
    				} else {
    					if (Sum1 < 15) {
    						ncon +="(10-14分)";
    						ncon += "\n（中度）： 有中度情緒困擾，建議尋求心理諮商或接受專業諮詢。";    					    					
    					} else { 
    						if ( Sum1 >=15 ) {
            					ncon +="(15分以上)"; 
            					ncon += "\n（重度）： 有重度情緒困擾，需高度關懷，除了尋求心理諮商外，如有需要，也建議諮詢專業醫師。";    					
    						}
    					}
    				}
    			}
    		}
    		ncon += "\n\nＢ指標："+Sum2val+"分";
    		// A B score of 2 or more always cancels a good A result.
    		if( Sum2val >=2 ) {
    			ncon += "(2分以上)";
    			good = false;
    			ncon += "\n（中等程度），宜考慮尋求心理諮詢或諮詢專業醫師。";
    		}
    		// Yellow marks only the case of A from 0 to 5 with B below 2; every other result is
    		// red.
    		if( !good ) {mytvHint.setTextColor(Color.RED);	}
    		else { mytvHint.setTextColor(Color.YELLOW); }
			mytvHint.setText(ncon);
		}
	}


	/*------------------------------------------
		資料庫開啟與關閉
	------------------------------------------*/	
	public void open_dbs() {		
		// Each call makes a new helper on database "eghealth" version 1, and db ends as the handle
		// from getReadableDatabase.
		mdb = new MyDBHelper( getBaseContext(),"eghealth",null,1);
	    db = mdb.getWritableDatabase() ;	    	
		db = mdb.getReadableDatabase();
	}
	/**
	 * db must have been set by open_dbs before this is called, or it throws.
	 */
	public void close_dbs() {
		db.close();
		mdb.close();
	}

	/*----------------------------------------------
		選單設定
	----------------------------------------------*/
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Clearing first keeps items from piling up when the menu is built again; the ids 0, 1 and
		// 2 are what onOptionsItemSelected switches on.
		menu.clear();
        String[] version = megUtil.getVersionCode();
        // The first element of the version pair must be integer text.
        int myVersionCode = Integer.parseInt(version[0]);
        String myVersionName= version[1];           
        
		menu.add( Menu.NONE,2, Menu.NONE,	R.string.email ).setIcon(R.drawable.logo);
		menu.add( Menu.NONE,	0,	Menu.NONE,	getBaseContext().getResources().getText( R.string.DelRec).toString()+"【"+
				getBaseContext().getResources().getText( R.string.MBC).toString().replace("　","")+"】"+
				getBaseContext().getResources().getText( R.string.CLEARALL).toString());
		menu.add( Menu.NONE,	1,	Menu.NONE,	getBaseContext().getResources().getText( R.string.app_name) +" "+ myVersionName +"."+ myVersionCode );
		
		//showMotto
        int k2 =0;		//暗示用
		// A MOTTO string of "0" turns off both the shuffle and the motto dialog.
		if( getBaseContext().getResources().getText( R.string.MOTTO).toString().compareTo("0") != 0 ) {			
			// mottos.length random swaps shuffle the shared array; the last random index k2
			// becomes the starting motto index, or 0 when the feature is off.
			for(int i=0;i < mottos.length;i++) {
				int k1 = (int) Math.floor(Math.random() * mottos.length);
				k2 = (int) Math.floor(Math.random() * mottos.length);
				if ( k1!=k2 ) {						
					String tmp = mottos[k1];
					mottos[k1] = mottos[k2];
					mottos[k2] = tmp;
				}
			}
		}
		mottos_idx = k2;
		
		return true;//顯示選單
	}//end createOptionMenu

	@Override
	public boolean onOptionsItemSelected(final MenuItem item){
		super.onOptionsItemSelected(item);
		  
		// Item 0 wipes every record of this chart after confirmation; items 1 and 2 both show a
		// motto.
		switch (item.getItemId()){
			//DEL REC
			case 0:
			  AlertDialog.Builder bld = new AlertDialog.Builder(this);
			  bld.setTitle(getBaseContext().getResources().getText( R.string.YES).toString()+
					  getBaseContext().getResources().getText( R.string.DelRec).toString()+"【"+
					  getBaseContext().getResources().getText( R.string.MBC).toString().replace("　","")+"】"+
					  getBaseContext().getResources().getText( R.string.CLEARALL).toString()+"?");
			  bld.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {					
				  public void onClick(DialogInterface dialog, int id) {					  
				   	open_dbs();
					  // After the wipe, initChart takes its empty path, which does not touch the
					  // save button, so its label is reset here.
					  db.execSQL( "DELETE FROM mydata WHERE chart_num='" + mPAGE +"'"  );  
					close_dbs();
					  initChart();
					  mPg_Btn_SaveRec.setText("開始評量");
				  }
			  });
			  bld.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {      
				public void onClick(DialogInterface dialog, int id) {         	
				}});
			  bld.setCancelable(true);
			  bld.create().show();
			  break;
			case 2:
			case 1: //show motto
				if (getBaseContext().getResources().getText( R.string.MOTTO).toString().compareTo("0") != 0) 
					show_motto();
			break;
		}
		// false is returned for every item.
		return false;
	}//end selected options item
	
	private void show_motto () {
		AlertDialog.Builder aa01 = new AlertDialog.Builder( this );
		aa01.setTitle( R.string.MOTTO );		
		// The index moves on before showing, wrapping to 0: with ten mottos, index 9 is followed
		// by index 0.
		mottos_idx++;
		if( mottos_idx>=mottos.length ) { mottos_idx = 0; }
		aa01.setMessage(mottos[mottos_idx]);
		aa01.setPositiveButton(R.string.hello, new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int id) {	}
		});			
		// ">>>" closes this dialog and opens a new one with the next motto.
		aa01.setNegativeButton(">>>", new DialogInterface.OnClickListener() {												
			public void onClick(DialogInterface dialog, int id) {     
				show_motto();
			}
		});
		aa01.setCancelable(true);
		aa01.create().show();
  }
	
} //end class
