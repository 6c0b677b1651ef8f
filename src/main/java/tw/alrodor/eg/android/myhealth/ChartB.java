/*
 * Shows, enters and manages one chart page, number 11, of three values per record, kept as
 * comma-joined text rows in the SQLite table mydata. onCreate reads a date (mdate) and a sex flag
 * from the launching intent, works out an age from the date, wires the buttons and draws the chart
 * with initChart. Saving, range deleting, compressing and clearing all end in initChart, which
 * reloads the page's rows in date order, plots them in two chart views and has check_ET rate the
 * latest non-zero values against age and sex tables. Each database use is wrapped in an open_dbs
 * and close_dbs pair. On back, pause and stop, backTo hands the start page and the ssdate text
 * back to the caller as the activity result.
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
import android.widget.DatePicker.OnDateChangedListener;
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

public class ChartB extends Activity{
	/**
	 * Both handles are replaced by every open_dbs call and released by close_dbs, so each open
	 * must be closed before the next open.
	 */
	public MyDBHelper mdb;
	public Astro mAstro=new Astro(this);
	/**
	 * Comes in as the ssdate extra, is rebuilt from megUtil.tmpSS after a save and goes back to
	 * the caller in backTo.
	 */
	public String tmpss;
	/**
	 * Index in mottos of the motto shown last; show_motto advances it before showing one.
	 */
	public int mottos_idx;
	String[] Factor;
	/**
	 * year2 is the current year modulo 100 and is passed to MakeXLabel; count holds the row count
	 * of the last query made by initChart or compress.
	 */
	int year2,count;
	String mDate;
	public SQLiteDatabase db;
	/**
	 * US symbols keep the decimal separator a dot in every locale, so a stored value never adds a
	 * comma to the comma-joined kval text and always parses back with Double.parseDouble.
	 */
	DecimalFormat dFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US)); 
	/**
	 * LY_Pg is the normal page, LY_Mask the full-screen chart layer and GPH the container of the
	 * page's chart.
	 */
	LinearLayout LY_Mask,LY_Pg,GPH;
	Button mPg_Btn_Home,mPg_Btn_Ext,mPg_Btn_CmpRec,mPg_Btn_DelRec,mPg_Btn_SaveRec,mPg_Btn_Doc,mPg_Btn_Set,mMask_Btn_Zoomout;
	Calendar cc;
	TextView pageTitle;
	TextView mytvHint;
	public egUtil megUtil=new egUtil(this);
	int mSex;
	/**
	 * gphvector is the DPI value passed on to the chart settings; hval, mval and sval hold the
	 * last non-zero first, second and third values found by initChart, which check_ET rates.
	 */
	float gphvector,sval,mval,hval;
	EditText[] tmpET;
	String[] mottos=megUtil.mottos;
	/**
	 * _id of the newest row after initChart, or -1 when the page has no rows; the range delete
	 * does nothing unless it is positive.
	 */
	int PG_Last_ID;
	/**
	 * Whole 365-day years from the mdate date to now.
	 */
	int mAge;
	/**
	 * Returned to the caller as startpage; it stays -1 unless the home button sets it to mPAGE.
	 */
	int StartPage=-1;
	/**
	 * Chart number under which this page stores, reads, compresses and deletes its rows in mydata.
	 */
	int mPAGE=11;
	
   	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		egUtil.adjustFontScale(ChartB.this, getResources().getConfiguration());
        setContentView(R.layout.chartb);
        
        sval=0;
        mval=0;
        hval=0;
        pageTitle=(TextView)findViewById(R.id.itemName);
       	mytvHint=(TextView)findViewById(R.id.Hint);
       	LY_Mask=(LinearLayout)findViewById(R.id.mask);
       	LY_Mask.setVisibility(android.widget.LinearLayout.GONE);
       	LY_Pg=(LinearLayout)findViewById(R.id.pageB);
        GPH=(LinearLayout)findViewById(R.id.gph);
        gphvector=megUtil.getDPI();

        Intent intent =  getIntent();
        // Defaults to 1, which selects the first half of each table in check_ET.
        mSex = intent.getIntExtra("msex",1);
        tmpss=intent.getStringExtra("ssdate");
        mDate=intent.getStringExtra("mdate");
		// mdate must be year-month-day joined by dashes; month*100+day gives, for example, 715 for
		// the 15th of month 7.
		String[] ss=mDate.split("-");
		mAstro.changAstro(Integer.parseInt(ss[1])*100+Integer.parseInt(ss[2]));
		cc=Calendar.getInstance();
        year2=cc.get(Calendar.YEAR) % 100;
        long now_sec=cc.getTimeInMillis();
		// Calendar months count from 0, hence the minus one; the time is set to midnight of that
		// day.
		cc.set(Integer.parseInt(ss[0]),Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2]),0,0,0);
        // The int cast truncates, so 10950 days gives 30 while a date under 365 days ago gives 0
        // and a future date a negative age.
        mAge=(int)((now_sec-cc.getTimeInMillis())/86400000F/365F);
        
        //橫式
		mPg_Btn_Ext=(Button)findViewById(R.id.Btn_Ext);
		mPg_Btn_Ext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Asks for landscape; the mask's zoom-out button asks for portrait again.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

   		//回首頁
		mPg_Btn_Home=(Button)findViewById(R.id.Btn_Home);
		mPg_Btn_Home.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
    			GPH.refreshDrawableState();
    			// Makes backTo report this page as startpage.
    			StartPage=mPAGE;
    			megUtil.setDefault(getBaseContext().getResources().getText(R.string.MBB).toString());
			}
		});
		mPg_Btn_SaveRec=(Button)findViewById(R.id.Btn_SaveRec);
		megUtil.hideKeyBoard_Btn(mPg_Btn_SaveRec);
		mPg_Btn_SaveRec.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// FD1 to FD3 map, in order, to the three values of one kval record.
				tmpET=new EditText[3];
				tmpET[0]=(EditText)findViewById(R.id.FD1);
				tmpET[1]=(EditText)findViewById(R.id.FD2);
				tmpET[2]=(EditText)findViewById(R.id.FD3);
	    		String datas="";
	    		Float data_val=0f;
				try {
					for (int i=0;i<tmpET.length;i++) if (tmpET[i].getText().toString().length()>0)
						data_val+=Math.abs(Float.parseFloat(tmpET[i].getText().toString()));
				} catch (NumberFormatException e) {
					data_val=0f;
				}
				// Sums absolute values, so all-empty or all-zero input, or a field that is no
				// number (a lone "."), shows NoData and saves nothing. A negative entry still
				// counts toward the sum, and its sign is kept in the stored text.
				if (data_val>0) {
					for (int i=0;i<tmpET.length;i++) {
						// An empty field is stored as "0", so every record holds exactly three
						// values; inputs "45", "" and "3.456" give "45.00,0,3.46".
						if (tmpET[i].length()<=0) datas+="0"; 
						else datas+=dFormat.format(Float.parseFloat(tmpET[i].getText().toString()));
						if (i<tmpET.length-1) datas+=",";
					}
					cc=Calendar.getInstance();
					// Today as year, 1-based month and day is the date of the new record.
					String[] ss={cc.get(Calendar.YEAR)+"",(1+cc.get(Calendar.MONTH))+"",cc.get(Calendar.DAY_OF_MONTH)+""};
					String fDate=megUtil.get_fullDate(ss);
					saveRecords(mPAGE,fDate,datas);
					// Clears the inputs and redraws at once; saveRecords redraws again once
					// megUtil reports the save done.
					for (int i=0;i<tmpET.length;i++) tmpET[i].setText("");
					GPH.removeAllViews();
					initChart();
				} else {
					Toast.makeText(getBaseContext(), getBaseContext().getResources().getText(R.string.NoData).toString(), Toast.LENGTH_LONG).show();
				}
			}
		});		
    			
		mPg_Btn_DelRec=(Button)findViewById(R.id.Btn_DelRec);
		mPg_Btn_DelRec.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Activity atv = ChartB.this;
				LayoutInflater dialog= LayoutInflater.from(atv);
				View dview=dialog.inflate(R.layout.delform, null);
				TextView tv=(TextView) dview.findViewById(R.id.tv1);
				tv.setText(getResources().getString(R.string.DelHint));
				
				Calendar cm=Calendar.getInstance();
				final DatePicker e_dstart=(DatePicker) dview.findViewById(R.id.datePicker1);
				// Both pickers start at today; their change listeners do nothing and the dates are
				// only read when the delete button is pressed.
				e_dstart.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm.get(Calendar.DAY_OF_MONTH), 
						new OnDateChangedListener() {
							public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
							}
						});
				final DatePicker e_dend=(DatePicker) dview.findViewById(R.id.datePicker2);
				e_dend.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm.get(Calendar.DAY_OF_MONTH),
						new OnDateChangedListener() {
							public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
							}
						});
	    		AlertDialog.Builder builder = new AlertDialog.Builder(ChartB.this);
    			builder.setView(dview);
				builder.setCancelable(true);
				builder.setPositiveButton(
	   					atv.getText(R.string.DelRec),
	   					new DialogInterface.OnClickListener() {
	   						public void onClick(DialogInterface dialog, int which) {
	   							String[] ss={e_dstart.getYear()+"",(e_dstart.getMonth()+1)+"",e_dstart.getDayOfMonth()+""};
	   							String sDate=megUtil.get_fullDate(ss);
	   							String[] ss1={e_dend.getYear()+"",(e_dend.getMonth()+1)+"",e_dend.getDayOfMonth()+""};
	   							String eDate=megUtil.get_fullDate(ss1);
	   							// Dates are compared as numbers with the dashes removed and
	   							// swapped when needed, so the range may be picked in either order.
	   							int sss=Integer.parseInt(sDate.replace("-", ""));
	   							int eee=Integer.parseInt(eDate.replace("-", ""));
	   							if (sss>eee) {
	   								String tmp=sDate;
	   								sDate=eDate;
	   								eDate=tmp;
	   							}
	   							if (PG_Last_ID > 0) {
	   		    					open_dbs();
	   		    					// Counts the rows in the range first so the toast can give the
	   		    					// number; with a count of zero nothing is deleted or redrawn.
	   		    					Cursor cursor = db.query("mydata", new String[] {"chart_num","keyin_date","kval"},
	   		    			  				"chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )", new String[] {mPAGE+"",sDate,eDate}, null, null, null);
	   		    					int totRecs=cursor.getCount();
	   		    					cursor.close();
	   		    					close_dbs();
	   		    					if (totRecs>0) {
	   		    	    				megUtil.TST(totRecs+getResources().getString(R.string.Deleleted));
	   		    						// date() on both sides compares by day only, so rows on
	   		    						// the start and end days are both removed.
	   		    						String sql="DELETE FROM mydata WHERE chart_num='"+mPAGE+"' AND (date(keyin_date) BETWEEN date('"+sDate+"') AND date('"+eDate+"') )";
		   		    					open_dbs();
		   		    					db.execSQL(sql);
		   		    					close_dbs();
		   		    					initChart();
	   		    					}
	   	         				}
	   						}
	   					}
	   			);
	   			builder.setNegativeButton(
	   					atv.getText(R.string.CANCEL),
	   					new DialogInterface.OnClickListener() {
	   						public void onClick(DialogInterface dialog, int which) {
	   						}
	   					}
	   			);
				builder.create().show();
			}
		});

		mPg_Btn_CmpRec=(Button)findViewById(R.id.Btn_CmpRec);
		mPg_Btn_CmpRec.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();
				AlertDialog.Builder builder = new AlertDialog.Builder(ChartB.this);
				builder.setMessage(getBaseContext().getResources().getText(R.string.CmpHint));
				builder.setCancelable(true);
				builder.setPositiveButton(getBaseContext().getResources().getText(R.string.YES), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Compresses before the redraw so the chart shows the merged rows.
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

   		//說明
   		mPg_Btn_Doc=(Button)findViewById(R.id.Btn_Doc);
   		mPg_Btn_Doc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {alertDoc();}
		});
   			
   		//功能表
		mPg_Btn_Set=(Button)findViewById(R.id.Btn_Set);
    	mPg_Btn_Set.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {openOptionsMenu();}
    	});
		mMask_Btn_Zoomout=(Button)findViewById(R.id.Btn_mask_zoomout);
		mMask_Btn_Zoomout.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
    	initChart();
    	// Shows the help text when check_splash returns true for this page.
    	if (megUtil.check_splash(mPAGE)) alertDoc();
   		megUtil.setMainButtonsColor(new View[] {mPg_Btn_Ext,mPg_Btn_Home,mPg_Btn_CmpRec,mPg_Btn_DelRec,mPg_Btn_SaveRec,mPg_Btn_Doc,mPg_Btn_Set});
    }
   	
	/**
	 * Saves the current rating text with megUtil.saveCons and sets RESULT_OK with the extras
	 * startpage and ssdate; it runs from onBackPressed, onPause and onStop, so the result carries
	 * the latest StartPage and tmpss.
	 */
	public void backTo() {
   		megUtil.saveCons(mPAGE,mytvHint.getText().toString());
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("startpage", StartPage);
		b.putString("ssdate", tmpss);
		i.putExtras(b);
		ChartB.this.setResult(RESULT_OK,i);
	}
   	
   	/**
   	 * Shows docB followed by bhp as HTML, with bhp's newlines turned into <br>, under the MBB
   	 * title without full-width spaces plus " (B)".
   	 */
   	void alertDoc() {
		megUtil.alertMsgHtml(getBaseContext().getResources().getText(R.string.docB).toString()+getBaseContext().getResources().getText(R.string.bhp).toString().replace("\n", "<br>"),
				getBaseContext().getResources().getText(R.string.MBB).toString().replace("　", "")+" (B)");
   	}
   	
    // 返回鍵
   	@Override
	public void onBackPressed(){
   		// In landscape, back only returns to portrait; leaving the page takes a back press in
   		// portrait.
   		if (megUtil.isHorizontal())
  			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   		else {
   	   		backTo();
   	    	ChartB.super.onBackPressed();
   		}
   	}
    /**
     * Repeats backTo here and in onStop so the result and the saved hint are set even when the
     * page is left without the back key.
     */
    protected void onPause() {
   		backTo();
        super.onPause();
    }
    protected void onStop(){
   		backTo();
   		super.onStop();
    }    
   	
    /**
     * Rebuilds both charts from the page's rows, sets the title and the rating text, and picks
     * which layer is visible for the current orientation.
     */
    public void initChart() {
	    Factor=new String[] {getBaseContext().getResources().getText(R.string.PgB_f1).toString(),getBaseContext().getResources().getText(R.string.PgB_f2).toString(),getBaseContext().getResources().getText(R.string.PgB_f3).toString()};

	    String[] Titles =Factor;
		// These starting bounds make the Y axis span at least 5 to 70 before the margins are
		// added.
		double Ymax=70,Ymin=5;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
		String[] datas;
		String lastTime="";
		open_dbs();
    	// Reset first so that a page with no rows leaves -1.
    	PG_Last_ID = -1;
    	Cursor cursor = db.query("mydata", new String[] {"chart_num","keyin_date","kval","_id"},
    			  "chart_num=?", new String[]{mPAGE+""}, null, null, "keyin_date");
    	count=cursor.getCount();
    	String[] xLabels=new String[count];
    	// With no rows, each series gets one point at (0,0) so the dataset still has one series
    	// per factor; title, ratings and hint are reset.
    	if (count<=0) {
		   	for (int i=0;i < Factor.length;i++) {
		   		x.add(new double[]{0});
		   		y.add(new double[]{0});
		   	}
		   	pageTitle.setText(getBaseContext().getResources().getText(R.string.MBB));
	   		sval=0;mval=0;hval=0;
	   		mytvHint.setText("");
    	} else {
    		// tmp is indexed [factor][row]; rows get X positions 1 to count in date order.
    		double[][] tmp=new double[Factor.length][count];
    		double[] xx=new double[count];
    		int ii=0;
    		Float tt=0f;
    		while (cursor.moveToNext()) {
    			datas=cursor.getString(2).split(",");
    			xx[ii]=(ii+1);
    			for (int i=0;i < Factor.length;i++) {
    				tmp[i][ii] = Double.parseDouble(datas[i]);
    				// Carrying forward changes only the plotted values and the Y range; the first
    				// row keeps its own zero or negative value.
    				if (tmp[i][ii]<=0 && ii>0) tmp[i][ii]=tmp[i][ii-1]; //無資料，自動帶入前次資料
    			    if (tmp[i][ii]>Ymax) Ymax=tmp[i][ii];
    			    if (tmp[i][ii]<Ymin) Ymin=tmp[i][ii];
					// These read the raw text, not the carried value, so after the loop each of
					// hval, mval and sval is the last non-zero entry of its column, possibly from
					// different records; repeating them per factor gives the same result.
					tt = Float.parseFloat(datas[0].trim());
    				if (tt!=0) hval=tt;
    				tt = Float.parseFloat(datas[1].trim());
    				if (tt!=0) mval=tt;
    				tt = Float.parseFloat(datas[2].trim());
    				if (tt!=0) sval=tt;
    			}
		   		xLabels[ii]=megUtil.MakeXLabel(year2, cursor.getString(1).replace("-", ""));
    			// After the last row, its _id and date are kept; the date sets the page title
    			// through get_days_info.
    			if (++ii==count) {
    				PG_Last_ID=Integer.parseInt(cursor.getString(3));
    				lastTime=cursor.getString(1);
    			}
    		}
		   	for (int i=0;i < Factor.length;i++) {
		   		// Every series shares the same xx array of X positions.
		   		x.add(xx);
		   		y.add(tmp[i] );
		   	}
		   	pageTitle.setText(megUtil.get_days_info(lastTime));
        }
		cursor.close();
		close_dbs();

		Drawing mDrawing=new Drawing();
        XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);
	 
	    int[] colors = new int[] { Color.YELLOW,Color.CYAN, Color.GREEN,Color.RED };
	    PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE, PointStyle.SQUARE, PointStyle.X,PointStyle.X };
	    XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(Factor.length,colors, style,xLabels);
	    String Cht_name="";
	    for (int i=0;i<Factor.length;i++) {
	    	Cht_name+=Factor[i];
	    	if (i<Factor.length-1) Cht_name+="/";
	    }
	    // Adds 20% of the span on each side; values from 40 to 80 leave Ymin at 5, so the span is
	    // 75, the margin about 15 and the axis about -10 to 95.
	    double scaleMargin=.2f*(Ymax-Ymin);
	    Ymax+=scaleMargin;
	    Ymin-=scaleMargin;
	    // X runs from 0 to count, or 0 to 1 when the page is empty.
	    mDrawing.setChartSettings(mRenderer,Cht_name,getBaseContext().getResources().getText(R.string.GraphicX).toString(),getBaseContext().getResources().getText(R.string.GraphicY).toString(), 0, x.get(0).length, Ymin,Ymax, Color.BLACK, Color.WHITE,gphvector,Factor.length);
	    setLayout();
	    GPH.removeAllViews();
        // An Android view can have only one parent, so a second view is built from the same
        // dataset and renderer for gphBIG in the mask layer.
        View mChart=ChartFactory.getLineChartView(this, dataset, mRenderer);
	    GPH.addView(mChart);
	    LinearLayout lyout=(LinearLayout)findViewById(R.id.gphBIG);
	    lyout.removeAllViews();
        mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
        lyout.addView(mChart);
		// Rates only when rows exist; an empty page already cleared the hint above.
		if (count>0) check_ET();
		// Moving focus to the title and hiding the keyboard keeps the input fields from holding
		// focus after a save or delete.
		pageTitle.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);
		if (megUtil.isHorizontal()) {
			// The full-screen chart layer is shown in landscape and the normal page in portrait.
			LY_Pg.setVisibility(android.widget.LinearLayout.GONE);
			LY_Mask.setVisibility(android.widget.LinearLayout.VISIBLE);
		} else {
			LY_Pg.setVisibility(android.widget.LinearLayout.VISIBLE);
			LY_Mask.setVisibility(android.widget.LinearLayout.GONE);
		}
    }
    
    /**
     * Hands this page's buttons, texts and input fields to megUtil.fixLayout together with GPH.
     */
    public void setLayout() {
		Button[] btns={mPg_Btn_Ext,mPg_Btn_Home,mPg_Btn_SaveRec,mPg_Btn_DelRec,mPg_Btn_CmpRec,mPg_Btn_Doc,mMask_Btn_Zoomout};
		TextView[] tvs={mytvHint,pageTitle,(TextView)findViewById(R.id.TV1)};
		EditText[] eds={(EditText)findViewById(R.id.FD1),(EditText)findViewById(R.id.FD2),(EditText)findViewById(R.id.FD3)};
		megUtil.fixLayout(GPH, btns, tvs, eds,null);
    }
    
    //儲存記錄，完成後重繪圖表
	public void saveRecords(int CHTNum,String DT,String KV) {
		// keyin_date is the literal text myDate in this statement; the statement, the date DT and
		// tmpss are all handed to megUtil.SaveDate.
		String sql="INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('"+CHTNum+"','myDate','"+KV+"')";
		megUtil.SaveDate(DT,sql,tmpss);
		// Checks megUtil.Refresh one second after the call, then every 500 ms for as long as it
		// stays false; once true, it redraws and shows the Saved toast.
		final Handler handler = new Handler();
		Runnable run = new Runnable() {
			public void run() {
				if (megUtil.Refresh) {
					GPH.removeAllViews();
					// tmpss is rebuilt from the three parts of megUtil.tmpSS joined with dashes.
					tmpss=""+megUtil.tmpSS[0]+"-"+megUtil.tmpSS[1]+"-"+megUtil.tmpSS[2];
					initChart();
			   		Toast.makeText(getBaseContext(), getBaseContext().getResources().getText(R.string.Saved).toString(), Toast.LENGTH_LONG).show();
				} else {
					handler.postDelayed(this, 500);
				}
	  	    }
		};
		handler.postDelayed(run, 1000);
    }
    
    //記錄壓縮 (兩兩一併)
    public void compress() {
    	open_dbs();
    	Cursor cursor = db.query("mydata", new String[] {"chart_num","keyin_date","kval","_id"},
    			  "chart_num=?", new String[]{mPAGE+""}, null, null, "keyin_date");
    	count=cursor.getCount();
    	// With fewer than two rows nothing changes.
    	if (count >=2) {
    		boolean odd=false;
    		// An odd row count leaves the newest row out of the pairing; it is copied unchanged
    		// after the loop.
    		if (count %2 > 0) {
    			count--;
    			odd=true;
    		}
    		// mytmp is emptied so it holds only this run's rows.
    		db.execSQL("DELETE FROM mytmp");
    		String b_sql="INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";
    		float kk,kk1,kk2;
    		String[] dat1,dat2,dat3=new String[3];
    		cursor.moveToNext();
   			dat1=cursor.getString(2).split(",");
    		// The loop visits rows 1 to count-1; an even i merges row i+1 with dat1, which holds
    		// row i, and an odd i loads row i+1 as the next dat1, giving the pairs (0,1), (2,3)
    		// and so on.
    		for (int i=0;i<count-1;i++) {
    			cursor.moveToNext();
    			if (i==0 || i%2 ==0) {
    				dat2=cursor.getString(2).split(",");
        			for (int j=0;j<dat3.length;j++) {
        				kk1=Float.parseFloat(dat1[j]);
        				kk2=Float.parseFloat(dat2[j]);
        				// A value of zero or less yields to its partner, otherwise the two are
        				// averaged; "60.00,0,20.00" with "62.00,30.00,0" gives 61.00, 30.00 and
        				// 20.00.
        				if (kk1<=0) kk=kk2;
        				else if (kk2<=0) kk=kk1;
        				else kk=(kk1+kk2)/2;
        				dat3[j]=dFormat.format(kk);
        			}
        			// The merged row takes the _id and date of the later row of its pair;
        			// Arrays.toString leaves a space after each comma, which Float and Double
        			// parsing accept because they ignore surrounding whitespace.
        			String sql=b_sql+cursor.getString(3)+",'"+mPAGE+"','"+cursor.getString(1)+"','"+
    					Arrays.toString(dat3).trim().replace("[","").replace("]","")+"')";
        			db.execSQL(sql);
    			} else {
    				dat1=cursor.getString(2).split(",");
    			}
    		}
    		if (odd) {
    			// After the loop the cursor sits on the last paired row, so this step reaches the
    			// left-out newest row.
    			cursor.moveToNext();
				String sql=b_sql+cursor.getString(3)+",'"+mPAGE+"','"+cursor.getString(1)+"','"+cursor.getString(2)+"')";
    			db.execSQL(sql);
    		}
			cursor.close();
			close_dbs();
			open_dbs();
    		// SELECT * copies columns by position, so mytmp must match mydata in column count and
    		// order.
    		db.execSQL("DELETE FROM mydata WHERE chart_num="+mPAGE);
    		db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
    		close_dbs();
    	} else {
    		cursor.close();
    	}
		close_dbs();
    }

    //依年齡與性別對照表評估各項數值
    public void check_ET() {	
    	// Evaluates only from mAge 20 (low_age), the first table rows covering ages up to 24.
    	if (mAge>=20) {
    		// Five ratings from worst to best; the value gets the first one whose threshold it
    		// does not exceed.
    		final String word[]={"不好","稍差","適當","良好","很好"};

    		// half_sex is the number of rows per sex in each table; mSex of zero or less uses the
    		// second nine rows.
    		final int low_age=20,half_sex=9;
    		
        	// Each row holds an upper age bound followed by four rising thresholds; the first row
        	// whose bound is at least mAge is used.
        	Float[][] t_val={ 
    			{24f,48.1f,52.9f,57.0f,62.5f},
    			{29f,47.1f,51.1f,55.2f,60.8f},
    			{34f,47.4f,51.4f,55.6f,60.8f},
    			{39f,47.6f,52.0f,55.9f,61.2f},
    			{44f,47.9f,52.3f,56.3f,61.6f},
    			{49f,48.1f,52.9f,57.0f,62.5f},
    			{54f,48.9f,53.3f,57.7f,63.4f},
    			{59f,48.9f,53.9f,58.8f,64.3f},
    			{64f,48.4f,54.2f,58.8f,64.3f},
    			
    			{24f,46.6f,50.6f,54.2f,59.6f},
    			{29f,46.4f,50.3f,53.9f,59.2f},
    			{34f,46.9f,51.1f,54.9f,60.4f},
    			{39f,47.4f,51.4f,55.2f,60.4f},
    			{44f,47.1f,52.0f,55.6f,60.8f},
    			{49f,47.4f,52.6f,57.0f,62.1f},
    			{54f,47.1f,53.3f,57.7f,63.4f},
    			{59f,45.7f,53.4f,58.1f,63.8f},
    			{64f,41.4f,50.8f,57.0f,63.4f}
    		};
        	String ncon=""; //檢查結果
        	String hint="";
       		if (hval!=0 && mAge>=low_age) {
       			int sidx=0;
       			if(mSex<=0) sidx=half_sex;
   				// Setting i and j to 99 ends both loops once a row and a rating are found; an age
   				// above 64 matches no row, so that value gets no rating.
   				for (int i=sidx;i<half_sex+sidx;i++) {  
   					if (mAge<=t_val[i][0]) {
   			    		for (int j=1;j<=4;j++) {
   			    			// Example: mSex 1, age 30 and hval 54 use the row with bound 34; 54 is
   			    			// above 47.4 and 51.4 but not 55.6, so j is 3 and the rating is
   			    			// word[2].
   			    			if (hval<=t_val[i][j]) {
   			    				hint=word[j-1];
   			    				j=99;
   			    			}
   			    		}
   			    		// A value above all four thresholds gets the best rating.
   			    		if (hint.length()==0) hint=word[4];
   			    		i=99;
   			    	}
   				}
       		}
       		// The first value is shown truncated to an int, for example 54.7 as 54.
       		if (hint.length()>0) ncon+=getBaseContext().getResources().getText(R.string.PgB_f1).toString()+"("+(int)hval+")"+"→"+hint;

     		t_val=new Float[][]{
        			{24f,31f,36f,40f,46f},
        			{29f,29f,33f,37f,42f},
        			{34f,26f,30f,34f,40f},
        			{39f,24f,28f,31f,36f},
        			{44f,21f,25f,29f,34f},
        			{49f,19f,23f,27f,32f},
        			{54f,16f,21f,25f,30f},
        			{59f,14f,19f,22f,27f},
        			{64f,8f,14f,19f,24f},
        			
        			{24f,21f,26f,30f,36f},
        			{29f,18f,23f,27f,31f},
        			{34f,15f,20f,23f,28f},
        			{39f,13f,18f,22f,26f},
        			{44f,12f,17f,21f,25f},
        			{49f,11f,15f,19f,24f},
        			{54f,7f,12f,16f,21f},
        			{59f,6f,10f,15f,20f},
        			{64f,1f,6f,11f,16f}
        	};
        	hint="";
       		if (mval!=0 && mAge>=low_age) {
       			int sidx=0;
       			if(mSex<=0) sidx=half_sex;
   				for (int i=sidx;i<half_sex+sidx;i++) {  
   					if (mAge<=t_val[i][0]) {
   			    		for (int j=1;j<=4;j++) {
   			    			// Example: mSex 0, age 45 and mval 10 use the row with bound 49 in the
   			    			// second half; 10 is not above 11, so the rating is word[0].
   			    			if (mval<=t_val[i][j]) {
   			    				hint=word[j-1];
   			    				j=99;
   			    			}
   			    		}
   			    		if (hint.length()==0) hint=word[4];
   			    		i=99;
   			    	}
   				}
       		}
       		if (hint.length()>0) {
       			if (ncon.length()>0) ncon+="\n";
       			ncon+=getBaseContext().getResources().getText(R.string.PgB_f2).toString()+"("+(int)mval+")"+"→"+hint;	
        	}
       		
     		t_val=new Float[][]{
        			{24f,16f,23f,28f,35f},
        			{29f,15f,21f,26f,33f},
        			{34f,14f,20f,25f,31f},
        			{39f,13f,20f,25f,31f},
        			{44f,12f,19f,24f,30f},
        			{49f,12f,18f,24f,30f},
        			{54f,11f,18f,24f,30f},
        			{59f,10f,16f,22f,30f},
        			{64f,8f,15f,20f,28f},
        			
        			{24f,20f,27f,33f,39.5f},
        			{29f,18f,25f,31f,37f},
        			{34f,18f,25f,30f,36f},
        			{39f,18f,25f,30f,36f},
        			{44f,17f,24f,30f,36f},
        			{49f,17f,24f,29f,36f},
        			{54f,17f,25f,30f,37f},
        			{59f,18f,25f,31f,37f},
        			{64f,18f,25f,31f,37f}
        	};
        	hint="";
       		if (sval!=0 && mAge>=low_age) {
       			int sidx=0;
       			if(mSex<=0) sidx=half_sex;
   				for (int i=sidx;i<half_sex+sidx;i++) {  
   					if (mAge<=t_val[i][0]) {
   			    		for (int j=1;j<=4;j++) {
   			    			if (sval<=t_val[i][j]) {
   			    				hint=word[j-1];
   			    				j=99;
   			    			}
   			    		}
   			    		if (hint.length()==0) hint=word[4];
   			    		i=99;
   			    	}
   				}
       		}
       		if (hint.length()>0) {
       			if (ncon.length()>0) ncon+="\n";
       			// The third value is shown as a float, unlike the first two.
       			ncon+=getBaseContext().getResources().getText(R.string.PgB_f3).toString()+"("+sval+")"+"→"+hint;	
        	}
       		
       		// The text turns red when any line carries the worst rating, otherwise it takes the
       		// other colour.
       		mytvHint.setTextColor(ncon.indexOf(word[0])>=0?Color.RED:0xFFFF4588);
       		mytvHint.setText(ncon);
    	}
    }
    
    public void open_dbs() {
    	// Opens the database eghealth at version 1; SQLiteOpenHelper normally returns the
    	// already-open writable database from getReadableDatabase, so execSQL writes through db
    	// still work.
    	mdb = new MyDBHelper(getBaseContext(),"eghealth",null, 1);
    	db = mdb.getWritableDatabase(); //SQLiteDatabase
		db = mdb.getReadableDatabase(); //SQLiteDatabase
    }
    public void close_dbs() {
    	db.close();
    	mdb.close();
    }
    
    //建立功能表 onCreateOptionsMenu>onPrepareOptionsMenu>onMenuOpened
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.clear();
        // version[0] must be a numeric version code and version[1] the version name.
        String[] version=megUtil.getVersionCode();
        int myVersionCode=Integer.parseInt(version[0]);

        String myVersionName = version[1];
        // Item ids: 0 clears all of this page's rows, 1 shows the app name and version, 2 the
        // email entry; onOptionsItemSelected handles them by these ids.
        menu.add(0,2,0,R.string.email).setIcon(R.drawable.logo);
  		menu.add(0,0,0,
  				getBaseContext().getResources().getText(R.string.DelRec).toString()
				+"【"+getBaseContext().getResources().getText(R.string.MBB).toString().replace("　","")+"】"
				+getBaseContext().getResources().getText(R.string.CLEARALL).toString());
        menu.add(0,1,0,getBaseContext().getResources().getText(R.string.app_name)+" "+myVersionName+"."+myVersionCode);

        int i,k1=0,k2=0;
       	// When the MOTTO text is not "0", makes mottos.length random swaps; mottos refers to
       	// megUtil.mottos, so the shared array is shuffled in place.
       	if (getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0")!=0) {
        	for (i=0;i<mottos.length;i++) {
        		k1=(int)Math.floor(Math.random()*mottos.length);
        		k2=(int)Math.floor(Math.random()*mottos.length);
        		if (k1 !=k2) {
        			String tmp=mottos[k1];
        			mottos[k1]=mottos[k2];
        			mottos[k2]=tmp;
        		}
        	}
       	}
    	// Starts from the last k2 drawn, or 0 when the shuffle was skipped.
    	mottos_idx=k2;
    	return true;
    }
    
    //點選功能表項目
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) { 
        case 0: //刪除所有記錄
    		AlertDialog.Builder bld=new AlertDialog.Builder(this);
    		bld.setTitle(
    				getBaseContext().getResources().getText(R.string.YES).toString()
    				+getBaseContext().getResources().getText(R.string.DelRec).toString()
    				+"【"+getBaseContext().getResources().getText(R.string.MBB).toString().replace("　","")+"】"
    				+getBaseContext().getResources().getText(R.string.CLEARALL).toString()+"?");
    		bld.setPositiveButton(R.string.YES,new DialogInterface.OnClickListener() {
          		@Override
          		public void onClick(DialogInterface dialog, int id) {
        				open_dbs();
        				// Removes every row of this page, then redraws the empty chart.
        				db.execSQL("DELETE FROM mydata WHERE chart_num='"+mPAGE+"'");
        				close_dbs();
                       	initChart();
          		}
    		});
    		bld.setNegativeButton(R.string.CANCEL,new DialogInterface.OnClickListener() {
          		@Override
          		public void onClick(DialogInterface dialog, int id) {
          		}
    		});
    		bld.setCancelable(true);
    		bld.create().show();
    		break;
        case 1: 
        // Ids 1 and 2 both just show a motto, and only when MOTTO is not "0".
        case 2:
			if (getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0")!=0)
					show_motto();
        	break;
        }
        return false;
    }
	private void show_motto() {
    	AlertDialog.Builder bld=new AlertDialog.Builder(this);
    	bld.setTitle(R.string.MOTTO);
    	mottos_idx++;
    	// Wraps around; with five mottos an index of 4 goes to 5 and back to 0.
    	if (mottos_idx>=mottos.length) mottos_idx=0;
    	bld.setMessage(mottos[mottos_idx]);
    	bld.setPositiveButton(R.string.hello,new DialogInterface.OnClickListener() {
      		@Override
      		public void onClick(DialogInterface dialog, int id) {}
    	});
		// The ">>>" button reopens the dialog with the next motto.
		bld.setNegativeButton(">>>", new DialogInterface.OnClickListener() {
      		@Override
      		public void onClick(DialogInterface dialog, int id) {
      			show_motto();
      		}
		});
    	bld.setCancelable(true);
    	bld.create().show();
	}	
}
