/*
 * Records one temperature reading per entry for chart number 9 (mPAGE) and charts the history as
 * three lines: the readings, a flat line at their stored maximum and a flat line at their minimum.
 * Readings live in the SQLite table mydata under chart_num 9, ordered by keyin_date. Each change
 * (save, range delete, pair compression, delete all) writes through the shared db field and then
 * calls initChart, which re-queries, rebuilds both chart views and refreshes the hint through
 * check_ET. open_dbs and close_dbs must bracket every database access, since each open replaces db
 * and mdb. backTo runs from onPause, onStop and back presses to hand startpage and ssdate back as
 * the activity result.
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
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Chart9 extends Activity {

	public SQLiteDatabase db;
	public MyDBHelper mdb;
	public Astro mAstro = new Astro(this);
	/**
	 * US symbols force a dot as the decimal separator, because compress writes these strings back
	 * into kval and initChart later reads them with Double.parseDouble, which expects a dot.
	 */
	DecimalFormat dFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
	public egUtil megUtil = new egUtil(this);
	/**
	 * PG_Last_ID is -1 after initChart finds no rows and holds the newest row's _id otherwise;
	 * range deletion runs only when it is positive. mAge is whole years since mDate, set once in
	 * onCreate.
	 */
	int mSex,count,year2,PG_Last_ID,mAge;
	/**
	 * ct holds the first comma field of the newest record, as shown by check_ET; gphvector is the
	 * DPI factor handed to the chart settings.
	 */
	float ct,gphvector;
	public String tmpss;
	String mDate;
 	String Factor[];
 	Calendar cc;
 	EditText[] tmpET;
 	
	TextView mytvHint,pageTitle;
	Button mPg_Btn_Home,mPg_Btn_SaveRec,
			mPg_Btn_Ext,mPg_Btn_CmpRec,mPg_Btn_Set,mPg_Btn_Doc,
			mPg_Btn_DelRec,mMask_Btn_Zoomout;
	LinearLayout GPH,LY_Mask,LY_Pg;
	public int mottos_idx;
	/**
	 * This is the same array object megUtil.mottos held when this activity was built, so the
	 * shuffle in onCreateOptionsMenu reorders that array in place.
	 */
	String[] mottos = megUtil.mottos;
	/**
	 * StartPage stays -1 unless Home is pressed; backTo returns it as "startpage".
	 */
	int StartPage = -1;
	int mPAGE=9;
	
	
	
	
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      egUtil.adjustFontScale(this,getResources().getConfiguration());
      setContentView(R.layout.chart9);
      ct = 0;
      pageTitle = (TextView) findViewById(R.id.itemName);
      mytvHint = (TextView)findViewById(R.id.Hint);      
      
      LY_Mask = (LinearLayout) findViewById(R.id.mask);
      LY_Mask.setVisibility(View.GONE);
      LY_Pg = (LinearLayout) findViewById(R.id.page9);
      
      
      GPH = (LinearLayout) findViewById(R.id.gph);
      gphvector = megUtil.getDPI();
      
      Intent intent = getIntent();
      mSex = intent.getIntExtra("msex",1);
      tmpss = intent.getStringExtra("ssdate");
      mDate = intent.getStringExtra("mdate");
      // mdate must be year-month-day with numeric parts; month*100+day is passed on, e.g.
      // "1990-07-15" gives 715.
      String[] ss = mDate.split("-");
      mAstro.changAstro(Integer.parseInt(ss[1])*100+Integer.parseInt(ss[2]));
      
      cc = Calendar.getInstance();
      // Two-digit current year, e.g. 2024 gives 24, used when building x-axis labels.
      year2 = cc.get(Calendar.YEAR)%100;
      long now_sec = cc.getTimeInMillis();
      
      cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2]), 0, 0, 0);
      // Elapsed milliseconds become days (÷86,400,000), then years (÷365), truncated toward zero:
      // 4,000 days gives 10.96, stored as 10.
      mAge = (int) (((now_sec-cc.getTimeInMillis())/86400000.0f)/365);
      
      mPg_Btn_Ext = (Button)findViewById(R.id.Btn_Ext);
      mPg_Btn_Ext.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Landscape is only requested here; initChart checks isHorizontal and swaps the page
			// layout for the large-chart mask.
			Chart9.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
      });
      
      
      mPg_Btn_Home = (Button)findViewById(R.id.Btn_Home);
      mPg_Btn_Home.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Home only records this page as the start page and stores its name as the default;
			// leaving the activity is left to the back or lifecycle path that calls backTo.
			GPH.refreshDrawableState();
			StartPage = mPAGE;
			megUtil.setDefault(getBaseContext().getResources().getText(R.string.MB9).toString());
		}
      });
      
      
      mPg_Btn_SaveRec = (Button)findViewById(R.id.Btn_SaveRec);
      megUtil.hideKeyBoard_Btn(mPg_Btn_SaveRec);
      mPg_Btn_SaveRec.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			tmpET = new EditText[1];
			tmpET[0] =(EditText) findViewById(R.id.FD1);
			// An empty field, or one that is not a number, shows the NoData toast. A value of zero
			// or less is ignored without any message.
			if (tmpET[0].getText().toString().length()>0 )
			{
				try
				{
					Float.parseFloat(tmpET[0].getText().toString());
				}
				catch (NumberFormatException e)
				{
					Toast.makeText(getBaseContext(),getBaseContext().getResources().getText(R.string.NoData).toString()
							,Toast.LENGTH_LONG).show();
					return;
				}
				if( Float.parseFloat(tmpET[0].getText().toString())>0.0f)	
				{
					cc = Calendar.getInstance();
					// Today's date as year, 1-based month and day strings, formatted by
					// get_fullDate into the record date.
					String[] ss = new String[]{cc.get(Calendar.YEAR)+"",(cc.get(Calendar.MONTH)+1)+"",cc.get(Calendar.DAY_OF_MONTH)+""};
					String fDate = megUtil.get_fullDate(ss);
					String datas = tmpET[0].getText().toString();
					// Saving completes later: saveRecords polls megUtil.Refresh. The immediate
					// initChart below redraws from what is stored now, and the poller redraws
					// again once the save is done.
					saveRecords(mPAGE,fDate,datas);
					tmpET[0].setText("");
					GPH.removeAllViews();
					initChart();
				}
			}
			else
			{
				Toast.makeText(getBaseContext(),getBaseContext().getResources().getText(R.string.NoData).toString()
						,Toast.LENGTH_LONG).show();	
			}
		}
      });
      
      
      mPg_Btn_DelRec = (Button)findViewById(R.id.Btn_DelRec);
      mPg_Btn_DelRec.setOnClickListener(new OnClickListener() {
        	
		@Override
		public void onClick(View v) {
			final Activity atv = Chart9.this;
			LayoutInflater dialog = LayoutInflater.from(atv);
			View dview = dialog.inflate(R.layout.delform, null);
			TextView tv = (TextView)dview.findViewById(R.id.tv1);
			tv.setText(getResources().getString(R.string.DelHint));
			Calendar cm = Calendar.getInstance();
		    final DatePicker e_dstart=(DatePicker)dview.findViewById(R.id.datePicker1);
		    // Both pickers start at today; their listeners do nothing, and the dates are read only
		    // when the delete button is pressed.
		    e_dstart.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener(){
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					
				}});
		    final DatePicker e_dend=(DatePicker)dview.findViewById(R.id.datePicker2);
		    e_dend.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener(){
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					
				}});
	
			final AlertDialog.Builder builder = new AlertDialog.Builder(Chart9.this);
		     builder.setView(dview);
		     builder.setCancelable(true);
		     builder.setPositiveButton(atv.getText(R.string.DelRec),
		           new  DialogInterface. OnClickListener() {
			public void onClick (DialogInterface dialog , int which ) {
			String sDate,eDate;
			String[] ss = new String[]{e_dstart.getYear()+"",(e_dstart.getMonth()+1)+"",e_dstart.getDayOfMonth()+""};
			sDate = megUtil.get_fullDate(ss);
			ss = new String[]{e_dend.getYear()+"",(e_dend.getMonth()+1)+"",e_dend.getDayOfMonth()+""};
			eDate = megUtil.get_fullDate(ss);
			// Dashes are stripped so the two dates compare as integers; a reversed range is
			// swapped, e.g. 20240310 and 20240301 become start 20240301, end 20240310.
			int sss = Integer.parseInt(sDate.replace("-", ""));
			int eee = Integer.parseInt(eDate.replace("-", ""));
			String tmp;
			if (sss>eee)
			{
				tmp = sDate;
				sDate = eDate;
				eDate = tmp;
			}
			// Nothing is deleted when initChart found no rows for this chart.
			if (PG_Last_ID>0)
			{
				open_dbs();
				// The matching rows are counted first so the toast can report how many go, and the
				// DELETE is skipped when the count is zero.
				Cursor cursor = db.query("mydata", new String[] {"chart_num","keyin_date","kval"},
					"chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )",
					new String[] {mPAGE+"",sDate,eDate}, null, null, null);
				int totRecs = cursor.getCount();
				cursor.close();
				close_dbs();
				if (totRecs>0)
				{
					megUtil.TST(totRecs+getResources().getString(R.string.Deleleted));
					// Uses the same inclusive date() BETWEEN range as the count query, limited to
					// this chart number.
					String sql = "DELETE FROM mydata WHERE chart_num='"+mPAGE+
						"' AND (date(keyin_date) BETWEEN date('"+sDate+"') AND date('"+eDate+"') )";						
					open_dbs();
					db.execSQL(sql);
					close_dbs();
					initChart();
				}
			}
		}});
		builder.setNegativeButton(atv.getText(R.string.CANCEL),
		     new  DialogInterface. OnClickListener() {
				public void onClick(DialogInterface dialog , int which ) {
		}});
		builder.create().show();
      }
 });
      
      
      mPg_Btn_CmpRec = (Button)findViewById(R.id.Btn_CmpRec);
      mPg_Btn_CmpRec.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			GPH.refreshDrawableState();
			AlertDialog.Builder builder = new AlertDialog.Builder(Chart9.this);
			builder.setMessage(getBaseContext().getResources().getText(R.string.CmpHint));
			builder.setCancelable(true);
			builder.setPositiveButton(getBaseContext().getResources().getText(R.string.YES), 
	    	        new DialogInterface.OnClickListener() {
	    	        	public void onClick(DialogInterface dialog, int id) {
		            		// compress rewrites the stored rows, so the chart is rebuilt from the
		            		// table afterwards.
		            		compress();
		            		initChart();
	    	        	}	    	           
	    	        });
			builder.setNegativeButton(R.string.CANCEL,new DialogInterface.OnClickListener() {
	    	               public void onClick(DialogInterface dialog, int id) {
	    	            	// User cancelled the dialog
	    	               }
	    	        });
	    	
			builder.create().show();
		}
      });
      
      mPg_Btn_Doc = (Button)findViewById(R.id.Btn_Doc);
      mPg_Btn_Doc.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			 alertDoc();
		}
      });
      
  
      mPg_Btn_Set = (Button)findViewById(R.id.Btn_Set);
      mPg_Btn_Set.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v) {
			Chart9.this.openOptionsMenu();
		}
      });
      
      
      mMask_Btn_Zoomout = (Button)findViewById(R.id.Btn_mask_zoomout);
      mMask_Btn_Zoomout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Chart9.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
      });
      
          
      initChart();
      // check_splash decides whether the help dialog opens on entry.
      if (megUtil.check_splash(mPAGE))
      {
    	  alertDoc();
      }

      View[] btns_tp =new View[]{
    		  mPg_Btn_Ext,mPg_Btn_Home,
    		  mPg_Btn_CmpRec,mPg_Btn_DelRec,mPg_Btn_SaveRec,
    		  mPg_Btn_Doc,mPg_Btn_Set};
      megUtil.setMainButtonsColor(btns_tp);

   }
   
   	/**
   	 * Shows page 9 help: the title is MB9 without full-width spaces plus " (9)", and the message
   	 * joins doc9 and bhp with newlines turned into <br> for HTML. When mSex is 0 and mAge is over
   	 * 11, a neutral button opens a second help dialog (doc9F), and a negative button in both
   	 * dialogs starts Chart9calc with "mage" and "mdate" under request code 0.
   	 */
   	void alertDoc()
   	{
   		  Builder builder = new Builder(this);
	      builder.setTitle(getBaseContext().getResources().getText(R.string.MB9).toString().replace("　", "")+" (9)");
          builder.setIcon(R.drawable.logo);
          
          builder.setMessage(megUtil.fromHtml(getBaseContext().getResources().getText(R.string.doc9).toString().replace("\n", "<br>")
        		  +getBaseContext().getResources().getText(R.string.bhp).toString().replace("\n", "<br>")));
          builder.setPositiveButton(getBaseContext().getResources().getText(R.string.YES), 
        	        new DialogInterface.OnClickListener() {
        	        	public void onClick(DialogInterface dialog, int id) {
        	        	}	    	           
        	        });
          if (mSex ==0 && mAge > 11)
          {
        	  builder.setNeutralButton(getBaseContext().getResources().getText(R.string.Pg9_f4), 
      	        new DialogInterface.OnClickListener() {
      	        	public void onClick(DialogInterface dialog, int id) {
      	        		LayoutInflater factory = (LayoutInflater)Chart9.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      	        		View view = factory.inflate(R.layout.chart9doc, null);
      	        		AlertDialog.Builder builder = new AlertDialog.Builder(Chart9.this);
	      	        	builder.setTitle(getBaseContext().getResources().getText(R.string.Pg9_f4).toString());
	      		          builder.setIcon(R.drawable.logo);
	      		          builder.setMessage(megUtil.fromHtml(getBaseContext().getResources().getText(R.string.doc9F).toString().replace("\n", "<br>"))
	      		        		  );
	      		          builder.setPositiveButton(getBaseContext().getResources().getText(R.string.YES), 
	      		        	        new DialogInterface.OnClickListener() {
	      		        	        	public void onClick(DialogInterface dialog, int id) {
	      		        	        	}	    	           
	      		        	        });

	      		          builder.setNegativeButton(getBaseContext().getResources().getText(R.string.Pg9_f5),
	        		    		new DialogInterface.OnClickListener() {
	        		    		public void onClick(DialogInterface dialog, int id) {
	        		    			Intent intent = new Intent(Chart9.this,Chart9calc.class);
	        		    			intent.putExtra("mage", mAge);
	        		    			intent.putExtra("mdate", mDate);
	        		    			Chart9.this.startActivityForResult(intent, 0);
	        		    		}
	        		    	});
      		          
      		          builder.setView(view);
          		        	
          		        builder.show();
      	        	}	    	           
      	        });
	          
	          builder.setNegativeButton(getBaseContext().getResources().getText(R.string.Pg9_f5),
    		    		new DialogInterface.OnClickListener() {
    		    		public void onClick(DialogInterface dialog, int id) {
    		    			Intent intent = new Intent(Chart9.this,Chart9calc.class);
    		    			intent.putExtra("mage", mAge);
    		    			intent.putExtra("mdate", mDate);
    		    			Chart9.this.startActivityForResult(intent, 0);
    		    		}
    		    	});

          }
          
          builder.show();
   	}
   	
   	/**
   	 * Any returning activity puts this page back in portrait; the result code and data are not
   	 * read.
   	 */
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 	   Chart9.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 	   super.onActivityResult(requestCode, resultCode, data);
 
    	}
   	
   /**
    * Only sets the result; it does not finish the activity. It runs on pause, stop and back, so
    * the result always carries the latest StartPage and tmpss; the hint text is also saved through
    * saveCons each time.
    */
   public void backTo()
   {
	    megUtil.saveCons(mPAGE,mytvHint.getText().toString());
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("startpage",StartPage);
 		b.putString("ssdate",tmpss);
	    i.putExtras(b);
	    setResult(RESULT_OK,i);
   }
   
   @Override
	public void onBackPressed() {
		// In landscape the first back press only returns to portrait, and a later press leaves the
		// page.
		if (megUtil.isHorizontal())
		{
			Chart9.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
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
    * Rebuilds the whole chart from mydata. Factor is recreated on each call because Titles is the
    * same array and gets "(max)" and "(min)" appended below; reusing it would stack suffixes.
    * Series 0 holds the readings, and series 1 and 2 hold the stored max and min repeated at every
    * point.
    */
   public void initChart()
	{
		Factor = new String[]{getBaseContext().getResources().getText(R.string.Pg9_f1).toString(),
				getBaseContext().getResources().getText(R.string.Pg9_f2).toString(),
				getBaseContext().getResources().getText(R.string.Pg9_f3).toString()};
		String[] Titles = Factor;
		String[] xLabels;
	    List<double[]> x = new ArrayList<double[]>();
	    List<double[]> y = new ArrayList<double[]>();
	    // With no rows these stay 36, so the margin is 0 and the y range is 36 to 36.
	    double Ymax = 36f,Ymin = 36f;
	    int[] is;
	    String lastTime = "";
			
		open_dbs();
	    float max_bt = 0,min_bt = 0;
	    PG_Last_ID = -1;
 		// MAX and MIN return null when the chart has no rows, so max_bt and min_bt then stay 0.
 		String query = "SELECT MAX(kval) AS maxval, MIN(kval) AS minval from mydata WHERE chart_num='"
 				+ mPAGE +"';";
	    Cursor cursor1 = db.rawQuery(query, null);
	    cursor1.moveToNext();
	    if (cursor1.getString(0)!=null)
	    {
	    	max_bt = Float.parseFloat(cursor1.getString(0));
	    	min_bt = Float.parseFloat(cursor1.getString(1));
	    }
	    cursor1.close();
	    Cursor cursor = db.query("mydata", new String[] {"chart_num","keyin_date","kval","_id"}, 
				"chart_num=?", new String[] {mPAGE+""}, 
				null, null,"keyin_date");
	    count = cursor.getCount();
	    xLabels = new String[count];
	    if (count<=0)
	    {
	    	for (int i = 0; i < Factor.length; i++) 
	    	{	
	    				x.add(new double[] { 0 });
	    				y.add(new double[] { 0 });
	    	}
	    	pageTitle.setText(getBaseContext().getResources().getText(R.string.MB9));
	    	ct=0;
	    	mytvHint.setText("");
	    	cursor.close();
	    }
	    else
	    {
		    is = new int[]{Factor.length,count};
		    double[][] tmp = new double[is[0]][is[1]];
		    double[] xx = new double[count];
	    	int ii=0;
	    	while (cursor.moveToNext()) 	
	    	{
	    		// kval may hold several comma-separated fields; only the first is charted as the
	    		// reading.
	    		String[] datas = cursor.getString(2).split(",");
	    		xx[ii] = ii+1;
	    		for (int i = 0; i < Factor.length; i++) 
				{
					switch (i) {
					case 0:
						tmp[i][ii]=Double.parseDouble(datas[i]);
						// A non-positive reading repeats the previous point so the line does not
						// drop to zero; on the first row there is no previous point and the value
						// stays.
						if (tmp[i][ii]<=0)
						{
							if (ii>0)
								tmp[i][ii]=tmp[i][ii-1];
						}
						break;
					case 1:
						// Rounds down to two decimals, and the 0.001 offsets float error: 37.8f is
						// about 37.7999992, times 100 floors to 3779, giving 37.79, whereas
						// 37.8009992 times 100 floors to 3780, giving 37.80.
						tmp[i][ii]=Math.floor((max_bt+0.001)*100)/100;
						break;
					case 2:
						tmp[i][ii]=Math.floor((min_bt+0.001)*100)/100;
						break;
					}
					// The first reading seeds the range and every later value of all three series
					// widens it, so the max and min lines stay on screen.
					if (ii==0 && i==0)
					{
						Ymax = tmp[i][ii];
						Ymin = tmp[i][ii];
					}
					else
					{
						if (tmp[i][ii]>Ymax) Ymax = tmp[i][ii];
						if (tmp[i][ii]<Ymin) Ymin = tmp[i][ii];
					}
					
						
					// The raw first field of the newest row, untrimmed of the zero substitution
					// above, becomes ct for check_ET.
					if (ii==count-1)
					{
						ct = Float.parseFloat(datas[0].trim());
					}				
				}
				xLabels[ii] = megUtil.MakeXLabel(year2, cursor.getString(1).replace("-", ""));		
				ii++;
				// After the last row its _id enables range deletion and its date feeds the title
				// through get_days_info.
				if (ii==count)
				{
					PG_Last_ID = Integer.parseInt(cursor.getString(3));
					lastTime =  cursor.getString(1);
				}
	    	}
	    	// All three series share one x array, 1..count.
	    	for (int i = 0; i < Factor.length; i++) 
	    	{	
	    				x.add(xx);
	    				y.add(tmp[i]);
	    	}
	    		    	
	    	pageTitle.setText(megUtil.get_days_info(lastTime));
	    	cursor.close();
	    }
	    close_dbs();

	    
	    Drawing mDrawing = new Drawing();
	    Titles[1]+="("+max_bt+")";
	    Titles[2]+="("+min_bt+")";
	    XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);
	    
	    int[] colors = new int[] { Color.YELLOW, Color.RED, Color.GREEN ,Color.CYAN};
	    PointStyle[] style;
	    style = new PointStyle[] { PointStyle.CIRCLE,PointStyle.SQUARE,PointStyle.X,PointStyle.X};

	    XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(Factor.length,
	      colors, style,xLabels);
	    
	    String Cht_name ="";
	    for (int i=0;i<Factor.length;i++) {
	    	Cht_name += Factor[i];
	    	if (i<Factor.length-1)
	    		Cht_name += "/";
	    }
	    // Adds 20% of the span on each side: 36.2 to 38.2 has a margin of 0.4 and becomes 35.8 to
	    // 38.6.
	    double scaleMargin = (Ymax - Ymin) * 0.2f;
		Ymax += scaleMargin;
		Ymin -= scaleMargin;
	    
	    // The x range runs from 0 to the point count; with no rows that is 1, for the single zero
	    // point.
	    mDrawing.setChartSettings(mRenderer,
		       Cht_name,
		       getBaseContext().getResources().getText(R.string.GraphicX).toString(),
		       getBaseContext().getResources().getText(R.string.GraphicY).toString()+"℃",
		       0, x.get(0).length, Ymin, Ymax, Color.BLACK, Color.WHITE, gphvector, Factor.length);
	    setLayout();
	    GPH.removeAllViews();
	    View mChart;
	    // Two separate chart views are built from the same dataset and renderer, one for the
	    // portrait area GPH and one for the landscape area gphBIG, since a view can sit in only
	    // one parent.
	    mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		GPH.addView(mChart);
		LinearLayout lyout =(LinearLayout)findViewById(R.id.gphBIG);
		lyout.removeAllViews();
		mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		lyout.addView(mChart);
		// With no rows the hint was already cleared, so the fever check runs only when there is a
		// reading.
		if (count>0) check_ET();
		pageTitle.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);
		
		// The landscape mask replaces the page layout. View.GONE hides the other layout, so it
		// takes no space.
		if (megUtil.isHorizontal())
		{
			LY_Pg.setVisibility(View.GONE);
			LY_Mask.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			LY_Pg.setVisibility(LinearLayout.VISIBLE);
			LY_Mask.setVisibility(View.GONE);
	    }
    }
   
    public void setLayout()
	{
   
    	// Recomputes the same month*100+day value as onCreate before the widgets are resized by
    	// fixLayout.
    	String[] ss = mDate.split("-");
 		mAstro.changAstro(Integer.parseInt(ss[1])*100+Integer.parseInt(ss[2]));
    	    	
    	Button[] ba = new Button[]{mPg_Btn_Ext,mPg_Btn_Home,mPg_Btn_SaveRec,mPg_Btn_DelRec, 
    			mPg_Btn_CmpRec,mPg_Btn_Doc,mMask_Btn_Zoomout};
    	TextView[] ta = new TextView[]{mytvHint,pageTitle};
    	EditText[] ea = new EditText[]{(EditText) findViewById(R.id.FD1)};
    	megUtil.fixLayout(GPH,ba,ta,ea,null);
	}
    
    
    /**
     * The INSERT carries the literal myDate where the date value belongs, and DT is passed to
     * megUtil.SaveDate along with it. A Handler first checks megUtil.Refresh after 1000 ms, then
     * every 500 ms while it is false; once true, tmpss is rebuilt from the three tmpSS parts
     * joined with dashes, the chart is redrawn and Saved is shown.
     */
    public void saveRecords(int CHTNum,String DT,String KV)
    {
        String sql = "INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('" + CHTNum + "',"
            	   + "'myDate','" + KV + "')";
          	megUtil.SaveDate(DT,sql,tmpss);	
          	   final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
               public void run() {
                   // Do something after 1s = 1000ms
            	  if (megUtil.Refresh)
            	  {
            		  GPH.removeAllViews();
            		  tmpss = megUtil.tmpSS[0]+"-"+megUtil.tmpSS[1]+"-"+megUtil.tmpSS[2];
            		  initChart();
            		  Toast.makeText(getBaseContext(),getBaseContext().getResources().getText(R.string.Saved).toString()
      					  ,Toast.LENGTH_LONG).show();
            	  }
            	  else
            		  handler.postDelayed(this, 500);
               }
	         }, 1000);    	  	
    }
    
    // Merges each pair of consecutive records into one averaged record
    public void compress()
    {
    	open_dbs();	
		Cursor cursor = db.query("mydata", new String[] {"chart_num","keyin_date","kval","_id"}, 
				"chart_num=?", new String[] {mPAGE+""}, 
				null, null,"keyin_date");
		// Fewer than two rows leave the table untouched. An odd count is reduced by one so the
		// loop pairs rows, and the leftover newest row is copied unchanged at the end; 5 rows give
		// pairs (1,2) and (3,4) plus row 5.
		count = cursor.getCount();
		boolean odd = false;
		if (count>=2)
		{
			if (count%2>0)	
			{
				odd = true;
				count--;
			}
		}
		
		else
		{
			cursor.close();
			close_dbs();
			return;
		}
		// dat3 has one slot, so only the first comma field of each record is averaged and written
		// back; any further fields are dropped.
		String[] dat1 = null,dat2,dat3 = new String[1];
		// mytmp is emptied first so it ends up holding exactly the compressed rows that replace
		// this chart's data.
		db.execSQL("DELETE FROM mytmp");
		String sql;

		for (int i=0;i<count-1;i++)
   		{
			cursor.moveToNext();
			// The first pass reads two rows at once; after that, odd steps keep a row in dat1 and
			// even steps pair it with the next row, so each pair is read exactly once.
			if (i==0) {
				String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";;
				dat1 = cursor.getString(2).split(",");
				cursor.moveToNext();
				dat2 = cursor.getString(2).split(",");
				
				for (int j = 0; j < dat3.length; j++) {
					float kk1 = Float.parseFloat(dat1[j]);
					float kk2 = Float.parseFloat(dat2[j]);
					float kk;
					// A non-positive value takes its partner's value and two positive values are
					// averaged: 37.0 and 38.0 give "37.50", and 0 and 36.8 give "36.80".
					if (kk1<=0) 
						kk = kk2;
					else
					{
						if (kk2<=0)
							kk = kk1;
						else
							kk = (kk1+kk2)/2.0f;
					}
					dat3[j] = dFormat.format(kk);
				}
				// The merged row reuses the later record's _id and keyin_date; Arrays.toString
				// gives "[37.50]", and the brackets are stripped to "37.50".
				sql = b_sql+cursor.getString(3)+",'"+mPAGE+"','"+cursor.getString(1)+"','"+ 
				Arrays.toString(dat3).trim().replace("[", "").replace("]", "")+"')";
				db.execSQL(sql);
			}
			else
			{
				if (i%2==0)
				{
					String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";;
					dat2 = cursor.getString(2).split(",");
					for (int j = 0; j < dat3.length; j++) {
						float kk1 = Float.parseFloat(dat1[j]);
						float kk2 = Float.parseFloat(dat2[j]);
						float kk;
						if (kk1<=0) 
							kk = kk2;
						else
						{
							if (kk2<=0)
								kk = kk1;
							else
								kk = (kk1+kk2)/2.0f;
						}					
						dat3[j] = dFormat.format(kk);
					}
					
					sql = b_sql+cursor.getString(3)+",'"+mPAGE+"','"+cursor.getString(1)+"','"+ 
					Arrays.toString(dat3).trim().replace("[", "").replace("]", "")+"')";
					db.execSQL(sql);
				}
				else
				{
					dat1 = cursor.getString(2).split(",");
				}
			}
			
		}
		if (odd) {
			String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";;
			cursor.moveToNext();
			sql = b_sql+cursor.getString(3)+",'"+mPAGE+"','"+cursor.getString(1)+"','"+cursor.getString(2)+"')";
			db.execSQL(sql);
		}
		cursor.close();
		close_dbs();
		
		open_dbs();	
		// The chart's rows are replaced wholesale; SELECT * relies on mytmp having the same column
		// order as mydata.
		db.execSQL("DELETE FROM mydata WHERE chart_num="+mPAGE);
		db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
		close_dbs();
		
		close_dbs();
    }

    
    /**
     * Builds the hint from ct followed by ℃ and a newline. From 37.5 up to but not including 38
     * one warning is added, and from 38 up another; both show in red. Anything lower gets the
     * extra tag in yellow, e.g. 37.6 is red and 36.9 is yellow.
     */
    public void check_ET()
	{
		String ncon="";
		boolean good = false;
		ncon = ct + "℃\n";
		if (ct>=37.5 && ct<38.0f)
		{
			ncon+="疑似低度發燒,如有不適,請就醫檢查";
		}
		else if (ct>=38)
		{
			ncon+="疑似發燒,請速就醫檢查治療";
		}
		else
			good = true;

		if (!good)
			mytvHint.setTextColor(Color.RED);
		else
		{
			ncon+="【健康寶寶】";
			mytvHint.setTextColor(Color.YELLOW);
		}
		mytvHint.setText(ncon);
	}
   	
	/**
	 * Each call creates a new helper on database "eghealth" version 1 and overwrites db and mdb,
	 * so close_dbs must follow before the next open.
	 */
	public void open_dbs() {
		mdb = new MyDBHelper(getBaseContext(),"eghealth",null,1);
		db = mdb.getWritableDatabase();
		db = mdb.getReadableDatabase();
	}
	
	public void close_dbs() {
		db.close();
		mdb.close();
	}
	   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		// version[0] must parse as an int; it and version[1] form the version item label.
		String[] version = megUtil.getVersionCode();
		int myVersionCode = Integer.parseInt(version[0]); 
		String myVersionName = version[1];
		// Item ids: 2 is email, 0 is delete all for this chart, 1 is the app name with version;
		// onOptionsItemSelected dispatches on these.
		menu.add(0, 2, 0,R.string.email).setIcon(R.drawable.logo);
		menu.add(0, 0, 0,getBaseContext().getResources().getText(R.string.DelRec).toString()+"【"+
	    		getBaseContext().getResources().getText(R.string.MB9).toString().replace("　","")+"】"+
	    		getBaseContext().getResources().getText(R.string.CLEARALL).toString());
		menu.add(0, 1, 0,getBaseContext().getResources().getText(R.string.app_name)+" "+myVersionName+"."+myVersionCode);
		int k1,k2 = 0;
		// When MOTTO is not "0", the mottos get mottos.length random swaps; k2 from the last swap
		// becomes the starting index, and it stays 0 if no shuffle ran.
		if (getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0")!=0)
		{
			for (int i=0;i<mottos.length;i++)
			{
				k1 = (int) Math.floor(Math.random()*mottos.length);
				k2 = (int) Math.floor(Math.random()*mottos.length);
				if (k1!=k2)
				{
					String tmp = mottos[k1];
					mottos[k1] = mottos[k2];
					mottos[k2] = tmp;
				}
			}
	    }
		mottos_idx = k2;
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		 AlertDialog.Builder bld;
		 switch(item.getItemId()) {
		    case 0: 
		    	 bld = new AlertDialog.Builder(this);		    	
		    	 bld.setTitle(getBaseContext().getResources().getText(R.string.YES).toString()+
		    			 getBaseContext().getResources().getText(R.string.DelRec).toString()+"【"+
		    			 getBaseContext().getResources().getText(R.string.MB9).toString().replace("　","")+"】"+
		    			 getBaseContext().getResources().getText(R.string.CLEARALL).toString()+"?");
		    	 bld.setPositiveButton(R.string.YES, 
		    	        new DialogInterface.OnClickListener() {
		    	               // Removes every row of this chart and redraws, which leaves the
		    	               // empty-chart state.
		    	               public void onClick(DialogInterface dialog, int id) {
		    	            	   open_dbs();
		    	            	   db.execSQL("DELETE FROM mydata WHERE chart_num='"+mPAGE+"'");	    		    		
		    	            	   close_dbs();
		    	            	   initChart();
		    	               }
		    	           });
		    	 bld.setNegativeButton(R.string.CANCEL,
		    	        new DialogInterface.OnClickListener() {
		    	               public void onClick(DialogInterface dialog, int id) {
		    	            	// User cancelled the dialog
		    	               }
		    	        });
		    	 bld.setCancelable(true);
		    	 bld.create().show();
		    	 break;
		    // Email has no handler of its own and falls through to the motto case.
		    case 2:

		    case 1:
			    if (getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0")!=0)
				{
			    	show_motto();
			    }
		    	break;
		    }
		    return false;
		}
	
	 /**
	  * Advances to the next motto before showing it, wrapping to 0 at the end; ">>>" opens a new
	  * dialog with the following one.
	  */
	 private void show_motto()
	    {
	    	AlertDialog.Builder bld=new AlertDialog.Builder(this);
	    	bld.setTitle(R.string.MOTTO);
	    	mottos_idx++;
	    	if (mottos_idx>=mottos.length) mottos_idx=0;
	    	bld.setMessage(mottos[mottos_idx]);
	    	bld.setPositiveButton(R.string.hello,new DialogInterface.OnClickListener(){
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			
	    		}});
	    	bld.setNegativeButton(">>>",new DialogInterface.OnClickListener(){
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			show_motto();
	    		}});	
	    	bld.setCancelable(true);
	    	bld.create().show();
	    }
	    
}
