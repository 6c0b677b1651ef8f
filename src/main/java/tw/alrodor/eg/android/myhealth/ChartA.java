/*
 * Charts one series of numeric readings stored under chart number 10 in table mydata, and lets the
 * user add a value, delete a date range, clear the chart or merge stored rows pairwise. onCreate
 * reads the birth date and sex from the starting intent, wires the buttons and calls initChart.
 * initChart runs again after every change and rebuilds both chart views from the database. Each
 * database step opens a fresh helper through open_dbs and must be paired with close_dbs, since the
 * mdb and db fields are shared by all methods. On pause, stop or back, backTo saves the hint text
 * and returns the start page and ssdate to the caller.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartA extends Activity {
	public Astro mAstro = new Astro(ChartA.this);
	Calendar cc;
	TextView pageTitle;
	String mDate;
	/**
	 * Whole years since the birth date in mdate, worked out in onCreate.
	 */
	int mAge;
	int mSex;
	/**
	 * Two-digit current year, passed to MakeXLabel for every x-axis label.
	 */
	int year2;
	LinearLayout LY_Pg,LY_Mask;
	LinearLayout GPH;
	TextView mytvHint;
	public String tmpss;
	/**
	 * First field of the newest row, set by initChart; check_ET shows nothing while it is 0 or
	 * less.
	 */
	float steps;

	Button mPg_Btn_CmpRec;
	Button mPg_Btn_SaveRec;
	Button mPg_Btn_DelRec;
	Button mPg_Btn_Home;
	Button mPg_Btn_Ext;
	Button mPg_Btn_Doc;
	Button mPg_Btn_Set;
	Button mMask_Btn_Zoomout;
	/**
	 * count holds the row count of the latest query; PG_Last_ID is the _id of the newest row, or
	 * -1 when the chart is empty, and the range-delete dialog acts only when it is positive.
	 */
	int count,PG_Last_ID;	
	String[] Factor ;
	/**
	 * Pattern "#0" turns the averaged values in compress into whole-number text.
	 */
	DecimalFormat dFormat = new DecimalFormat("#0");
	EditText[] tmpET;
	/**
	 * Screen density from megUtil, passed to setChartSettings to scale the chart.
	 */
	float gphvector;
	public MyDBHelper mdb;
	public SQLiteDatabase db;

	public egUtil megUtil = new egUtil(this);

	/**
	 * Holds the same array object as megUtil.mottos, so the shuffle in onCreateOptionsMenu
	 * reorders it in place.
	 */
	String[] mottos = megUtil.mottos;
	public int mottos_idx;
	/**
	 * mPAGE is the chart_num used by every query here; StartPage stays -1 unless Home is pressed.
	 */
	int mPAGE=10,StartPage=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		egUtil.adjustFontScale(this,getResources().getConfiguration());
		setContentView(R.layout.charta);
		
		steps=0;
		pageTitle = (TextView) findViewById(R.id.itemName);
		mytvHint  = (TextView) findViewById(R.id.Hint);
		LY_Mask = (LinearLayout)findViewById(R.id.mask);
		LY_Mask.setVisibility(View.GONE);
	
		LY_Pg = (LinearLayout)findViewById(R.id.pageA);
		GPH = (LinearLayout)findViewById(R.id.gph);
		gphvector = megUtil.getDPI();


		/* read parameters from the starting intent */
		Intent intent = this.getIntent();
		mSex = intent.getIntExtra("msex", 1);
		tmpss = intent.getStringExtra("ssdate");
		mDate = intent.getStringExtra("mdate");
		// mdate must be year-month-day text split on dashes; a missing extra or a non-numeric part
		// throws before the screen is built.
		String[] ss = mDate.split("-");
		// Passes month*100+day, so "1985-07-23" gives 723.
		mAstro.changAstro(Integer.parseInt(ss[1]) * 100
				+ Integer.parseInt(ss[2]));
		cc = Calendar.getInstance();
		year2 = cc.get(Calendar.YEAR) % 100;
		long now_sec = cc.getTimeInMillis();
		// Calendar months are zero-based, hence the minus one; the time is set to midnight of the
		// birth day.
		cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1,
				Integer.parseInt(ss[2]), 0, 0, 0);
		// Milliseconds become days, then 365-day years, truncated; 12,000 days gives 32.88, stored
		// as 32.
		mAge = (int) ((now_sec - cc.getTimeInMillis()) / 86400000.0f / 365.0f);

		mPg_Btn_Ext = (Button) findViewById(R.id.Btn_Ext);

		mPg_Btn_Ext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// initChart reads megUtil.isHorizontal to show the full-screen mask layout in
				// landscape.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});
		mPg_Btn_Home = (Button) findViewById(R.id.Btn_Home);
		mPg_Btn_Home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();
				// backTo puts StartPage into the result, so after Home the caller receives this
				// chart's number instead of -1.
				StartPage = mPAGE;
				megUtil.setDefault(getBaseContext().getResources()
						.getText(R.string.MBA).toString());
			}
		});
		mPg_Btn_SaveRec = (Button) findViewById(R.id.Btn_SaveRec);
		megUtil.hideKeyBoard_Btn(mPg_Btn_SaveRec);
		mPg_Btn_SaveRec.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tmpET = new EditText[1];
				tmpET[0] = (EditText) findViewById(R.id.FD1);
				// Empty input shows the NoData toast; a number of zero or less is dropped without
				// any message.
				if (tmpET[0].getText().toString().length() > 0) {
					if (Float.parseFloat(tmpET[0].getText().toString()) > 0) {
						// Today's year, one-based month and day go to get_fullDate to form the
						// stored date.
						cc = Calendar.getInstance();
						String[] ss = { "" + cc.get(Calendar.YEAR),
								"" + (cc.get(Calendar.MONTH) + 1),
								"" + cc.get(Calendar.DATE) };
						String fDate = megUtil.get_fullDate(ss);
						String datas = tmpET[0].getText().toString();
						saveRecords(mPAGE, fDate, datas);
						tmpET[0].setText("");
						// The chart is redrawn at once here, and again by saveRecords once megUtil
						// reports the save finished.
						GPH.removeAllViews();
						initChart();
					}
				} else {
					Toast.makeText(
							getBaseContext(),
							getBaseContext().getResources()
									.getText(R.string.NoData).toString(),
							Toast.LENGTH_LONG).show();
				}

			}
		});
		mPg_Btn_DelRec = (Button) findViewById(R.id.Btn_DelRec);
		mPg_Btn_DelRec.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final Activity atv = ChartA.this;
				LayoutInflater dialog = LayoutInflater.from(atv);
				View dview = dialog.inflate(R.layout.delform, null);
				TextView tv = (TextView) dview.findViewById(R.id.tv1);
				tv.setText(getResources().getString(R.string.DelHint));

				/* 準備日期選單 */
				Calendar cm = Calendar.getInstance();

				// Both pickers start at today and their change listeners do nothing; the dates are
				// read only when the delete button is pressed.
				final DatePicker e_dstart = (DatePicker) dview
						.findViewById(R.id.datePicker1);

				e_dstart.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH),
						cm.get(Calendar.DATE),
						new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});
				final DatePicker e_dend = (DatePicker) dview
						.findViewById(R.id.datePicker2);
				e_dend.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH),
						cm.get(Calendar.DATE),
						new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ChartA.this);
				builder.setView(dview);
				builder.setCancelable(true);
				builder.setPositiveButton(atv.getText(R.string.DelRec),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								int totRecs;
								String[] ss = { "" + e_dstart.getYear(),
										"" + (e_dstart.getMonth() + 1),
										"" + e_dstart.getDayOfMonth() };
								String sDate = megUtil.get_fullDate(ss);
								String[] ss1 = { "" + e_dend.getYear(),
										"" + (e_dend.getMonth() + 1),
										"" + e_dend.getDayOfMonth() };
								String eDate = megUtil.get_fullDate(ss1);

								// The dates are compared as integers with the dashes removed, and
								// swapped if the start is later, so BETWEEN always gets an
								// ascending range.
								int sss = (Integer.parseInt(sDate.replace("-",
										"")));
								int eee = (Integer.parseInt(eDate.replace("-",
										"")));
								if (sss > eee) {
									String tmp = sDate;
									sDate = eDate;
									eDate = tmp;
								}
								if (PG_Last_ID > 0) {
									open_dbs();
									// Matching rows are counted first, so the toast can report how
									// many rows go and the DELETE runs only when at least one
									// matches.
									Cursor cursor = db.query("mydata",
											new String[] { "chart_num",
													"keyin_date","kval"},
											"chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )",
											new String[] { "" + mPAGE, sDate,
													eDate }, null, null, null);

									totRecs = cursor.getCount();
									cursor.close();
									close_dbs();
									if (totRecs > 0) {
										megUtil.TST(totRecs
												+ getResources()
														.getString(
																R.string.Deleleted));
										String sql = "DELETE FROM mydata WHERE chart_num='"
												+ mPAGE
												+ "' AND (date(keyin_date) BETWEEN date('"
												+ sDate
												+ "') AND date('"
												+ eDate + "') )";
										open_dbs();
										db.execSQL(sql);
										close_dbs();
										initChart();
									}
								}
							}
						});

				builder.setNegativeButton(atv.getText(R.string.CANCEL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.create().show();
			}
		});
		mPg_Btn_CmpRec = (Button) findViewById(R.id.Btn_CmpRec);
		mPg_Btn_CmpRec.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();
				AlertDialog.Builder builder = new AlertDialog.Builder(ChartA.this);
				builder.setMessage(getBaseContext().getResources().getText(
						R.string.CmpHint));
				builder.setCancelable(true);
				builder.setPositiveButton(
						getBaseContext().getResources().getText(R.string.YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// compress rewrites the rows, then the chart is rebuilt from them.
								compress();
								initChart();
							}
						});
				builder.setNegativeButton(R.string.CANCEL,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.create().show();

			}
		});
		mPg_Btn_Doc = (Button) findViewById(R.id.Btn_Doc);
		mPg_Btn_Doc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				alertDoc();
			}
		});
		mPg_Btn_Set = (Button) findViewById(R.id.Btn_Set);
		mPg_Btn_Set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		mMask_Btn_Zoomout = (Button) findViewById(R.id.Btn_mask_zoomout);
		mMask_Btn_Zoomout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		initChart();
		
		// When megUtil.check_splash returns true for this chart, the help text opens with the
		// screen.
		if (megUtil.check_splash(mPAGE)){
			alertDoc();
		}		megUtil.setMainButtonsColor(new View[] { mPg_Btn_Ext,
				mPg_Btn_Home, mPg_Btn_CmpRec, mPg_Btn_DelRec, mPg_Btn_SaveRec,
				mPg_Btn_Doc, mPg_Btn_Set });

	}

	/**
	 * Runs from onPause, onStop and back, so it may run several times on one exit; each setResult
	 * replaces the previous result.
	 */
	public void backTo() {
		megUtil.saveCons(mPAGE, mytvHint.getText().toString());
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("startpage", StartPage);
		b.putString("ssdate", tmpss);
		i.putExtras(b);
		setResult(RESULT_OK, i);
	}

	void alertDoc() {
		// The help body joins two string resources, with newlines changed to <br> for HTML; the
		// title drops ideographic spaces and adds " (A)".
		megUtil.alertMsgHtml(
				getBaseContext().getResources().getText(R.string.docA)
						.toString()
						+ getBaseContext().getResources()
								.getText(R.string.bhp).toString()
								.replace("\n", "<br>"),
				getBaseContext()
						.getResources()
						.getText(R.string.MBA)
						.toString()
						.replace("\u3000", "")
						+ " (A)");
	}

	@Override
	public void onBackPressed() {
		// In landscape, back only returns to portrait; the activity finishes only from portrait.
		if (megUtil.isHorizontal()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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

	public void initChart() {
		Factor = new String[] { getBaseContext().getResources()
				.getText(R.string.PgA_f1).toString() };
		String[] Titles = Factor;
		// The y range starts at 1000 to 12000 and is widened to cover any reading outside it.
		double Ymax = 12000;
		double Ymin = 1000;
		String lastTime = "";
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
		open_dbs();
		PG_Last_ID = -1;
		Cursor cursor = db.query("mydata",
				new String[] { "chart_num", "keyin_date", "kval", "_id" },
				"chart_num=?", new String[] { "" + mPAGE }, null, null,
				"keyin_date");
		count = cursor.getCount();
		String[] xLabels = new String[count];
		// With no rows, each series gets one point at (0,0) so the chart can still be built, and
		// the title, steps and hint are reset.
		if(count<=0){
			for (int i = 0; i < Factor.length; i++) {
				x.add(new double[] { 0 });
				y.add(new double[] { 0 });
			}
			pageTitle.setText(getBaseContext()
					.getResources().getText(R.string.MBA));			 
			steps=0;
			mytvHint.setText("");
		}else{
		double tmp[][] = new double[Factor.length][count];		
		double xx[] = new double[count];
		int ii = 0;
		while (cursor.moveToNext()) {
			// kval is comma-separated text with one field per entry in Factor; only one is used
			// here.
			String[] datas = cursor.getString(2).split(",");
			// X positions are 1-based row numbers, not dates; the dates appear only through
			// xLabels.
			xx[ii] = ii + 1;
			for (int i = 0; i < Factor.length; i++) {
				tmp[i][ii] = (Double.parseDouble(datas[i]));
				// A reading of zero or less repeats the previous row's value, except in the first
				// row; 5000, 0, 7000 plots as 5000, 5000, 7000.
				if (tmp[i][ii] <= 0 && ii>0) {
					tmp[i][ii] = tmp[i][ii-1] ;
				}				
				if (tmp[i][ii] > Ymax)
					Ymax = tmp[i][ii];
				if (tmp[i][ii] < Ymin)
					Ymin = tmp[i][ii];
				if (ii == count - 1) {
			    // steps takes the raw text of the newest row, not the carried-forward value, so a
			    // zero last entry makes check_ET show nothing.
			    steps=Float.parseFloat(datas[0].trim());
				}
			}
			xLabels[ii] = megUtil.MakeXLabel(year2,
					(cursor.getString(1).replace("-", "")));
			ii++;
			// After the last row, its _id and date are kept; lastTime feeds get_days_info for the
			// title.
			if (ii == count) {
				PG_Last_ID = Integer.parseInt(cursor.getString(3));
				lastTime = cursor.getString(1);
			}
		}
		for (int i = 0; i < Factor.length; i++) {
			x.add(xx);
			y.add(tmp[i]);
		}

			pageTitle.setText(megUtil.get_days_info(lastTime));
		}
		cursor.close();
		close_dbs();

		Drawing mDrawing = new Drawing();
		XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);

		int[] colors = new int[] { Color.YELLOW, Color.CYAN, Color.RED,
				Color.GREEN };

		PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.SQUARE, PointStyle.X, PointStyle.X };

		XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(
				Factor.length, colors, style, xLabels);

		String Cht_name = "";
		for (int i = 0; i < Factor.length; i++) {
			Cht_name += Factor[i];
			if (i < Factor.length - 1)
				Cht_name += "/";
		}
		// Adds 20% of the range on each side; 1000 to 12000 gives a 2200 margin and an axis from
		// -1200 to 14200.
		double scaleMargin = (Ymax-Ymin) * 0.2f;
		Ymax+=scaleMargin;
	    Ymin-=scaleMargin;
		mDrawing.setChartSettings(
				mRenderer,
				Cht_name,
				getBaseContext().getResources().getText(R.string.GraphicX)
						.toString(),
				getBaseContext().getResources().getText(R.string.GraphicY)
						.toString(), 0, (x.get(0)).length, Ymin, Ymax, Color.BLACK,
				Color.WHITE, gphvector, Factor.length);

		setLayout();
		GPH.removeAllViews();
		// The same dataset is drawn twice, into the small gph view and the landscape gphBIG view,
		// since one view cannot sit in two parents.
		View mChart = ChartFactory.getLineChartView(ChartA.this, dataset,
				mRenderer);
		GPH.addView(mChart);
		LinearLayout lyout = (LinearLayout) findViewById(R.id.gphBIG);
		lyout.removeAllViews();
		mChart = ChartFactory.getLineChartView(ChartA.this, dataset, mRenderer);
		lyout.addView(mChart);

		if(count>0){
			check_ET();			
		}
		// Focus moves to the title and the soft keyboard is hidden after each redraw, including
		// after a save.
		pageTitle.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);
		
		// Only one of the page layout and the landscape mask is visible at a time.
		if (megUtil.isHorizontal()) {
			LY_Pg.setVisibility(View.GONE);
			LY_Mask.setVisibility(View.VISIBLE);
		} else {
			LY_Pg.setVisibility(View.VISIBLE);
			LY_Mask.setVisibility(View.GONE);
		}
	}

	public void setLayout() {
		Button[] btns = { mPg_Btn_Ext, mPg_Btn_Home, mPg_Btn_SaveRec,
				mPg_Btn_DelRec, mPg_Btn_CmpRec, mPg_Btn_Doc, mMask_Btn_Zoomout };
		TextView[] tvs = { mytvHint, pageTitle, ((TextView) findViewById(R.id.TV1)) };
		EditText[] eds = { ((EditText) findViewById(R.id.FD1)) };
		// megUtil.fixLayout receives the chart view with every button, label and input field that
		// it resizes.
		megUtil.fixLayout(GPH, btns, tvs, eds, null);
	}

	public void saveRecords(int CHTNum, String DT, String KV) {
		// / Save Data
		String sql = "INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('"
				+ CHTNum + "','myDate','" + KV + "')";

		megUtil.SaveDate(DT, sql, tmpss);
		Handler handler = new Handler();
		// Polls megUtil.Refresh one second after the save and then every 500 ms; once it is true,
		// tmpss is rebuilt from megUtil.tmpSS, the chart is redrawn and a Saved toast shown.
		// Polling continues for as long as Refresh stays false.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (megUtil.Refresh) {
					GPH.removeAllViews();
					tmpss = ("" + megUtil.tmpSS[0]) + "-" + megUtil.tmpSS[1]
							+ "-" + megUtil.tmpSS[2];
					initChart();
					Toast.makeText(
							getBaseContext(),
							getBaseContext().getResources()
									.getText(R.string.Saved).toString(),
							Toast.LENGTH_LONG).show();
				} else
					handler.postDelayed(this, 500);/** 做完後再執行一次run() **/
			}
		}, 1000);/** 1s後做run() **/

	}

	// Merges each pair of consecutive records into one averaged record.
	public void compress() {

		open_dbs();
		Cursor cursor = db.query("mydata",
				new String[] { "chart_num", "keyin_date", "kval", "_id" },
				"chart_num=?", new String[] { "" + mPAGE }, null, null,
				"keyin_date");
		count = cursor.getCount();

		// With fewer than two rows nothing changes. An odd count leaves the newest row to be
		// copied unchanged at the end.
		if (count >= 2) {
			boolean odd = false;
			if (count % 2 > 0) {
				count -= 1;
				odd = true;
			}
			// mytmp is emptied first, so it holds only the merged rows of this run.
			db.execSQL("DELETE FROM mytmp");
			String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";
			String dat3[] = new String[1];
			float kk, kk1, kk2;
			cursor.moveToNext();

			// The oldest row is read before the loop. At even i the cursor row is merged with
			// dat1, and at odd i it becomes the new dat1. With five rows r1 to r5 this writes
			// avg(r1,r2) and avg(r3,r4), then copies r5.
			String[] dat1 = cursor.getString(2).split(",");

			for (int i = 0; i < count - 1; i++) {
				cursor.moveToNext();				
				if (i == 0 || i % 2 == 0) {
					String[] dat2 = cursor.getString(2).split(",");
					for (int j = 0; j < dat3.length; j++) {						
						// The fields are parsed as integers, so kval must hold whole numbers here.
						// A side at zero or less yields the other side's value; 4000 and 5000 give
						// 4500.
						kk1 = Integer.parseInt(dat1[j]);
						kk2 = Integer.parseInt(dat2[j]);
						if(kk1<=0)kk=kk2;
						else if(kk2<=0)kk=kk1;
						else kk = (kk1+kk2)/2.0f;						
						dat3[j] = dFormat.format(kk);
					}
					// Each merged row keeps the _id and date of the later row of its pair.
					String sql = b_sql
							+ cursor.getString(3)
							+ ",'"
							+ mPAGE
							+ "','"
							+ cursor.getString(1)
							+ "','"
							+ Arrays.toString(dat3).trim().replace("[", "")
									.replace("]", "") + "')";
					db.execSQL(sql);
				} else {
					dat1 = cursor.getString(2).split(",");
				}

			}
			if (odd) {
				cursor.moveToNext();
				String sql = b_sql + cursor.getString(3) + ",'" + mPAGE
						+ "','" + cursor.getString(1) + "','"
						+ cursor.getString(2) + "')";
				db.execSQL(sql);
			}
			cursor.close();
			close_dbs();

			open_dbs();
			// Only this chart's rows are replaced; SELECT * relies on mytmp having the same column
			// order as mydata.
			db.execSQL("DELETE FROM mydata WHERE chart_num=" + mPAGE);
			db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
			close_dbs();
		} else {
			cursor.close();
		}

		close_dbs();
	}

	public void check_ET() {
		// When steps is zero or less, the hint text keeps whatever it held.
		if(steps<=0)return;
		DecimalFormat formatter = new DecimalFormat("#,###");
		// Adds thousands separators, so 12345 shows as 12,345, followed by a fixed unit and a
		// newline.
		String ncon=formatter.format(steps) + " 步" + "\n";
		// One of three fixed messages is chosen: up to 3000, above 3000 and below 10000, or 10000
		// and up.
		if (steps <= 3000) {
			ncon+="【該動動您的雙腳啦】";
		} else if (steps > 3000 && steps< 10000) {
			ncon+="【有走有健康】";
		} else {
			ncon+="【讚】";
		}
		mytvHint.setTextColor(Color.YELLOW);	
		mytvHint.setText(ncon);
		
		
	}

	public void open_dbs() {
		// Each call creates a new helper for database "eghealth" version 1 and leaves db holding
		// the handle from getReadableDatabase.
		mdb = new MyDBHelper(getBaseContext(), "eghealth", null, 1);
		db = mdb.getWritableDatabase();
		db = mdb.getReadableDatabase();
	}

	public void close_dbs() {
		db.close();
		mdb.close();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		String[] version = megUtil.getVersionCode();
		int myVersionCode = Integer.parseInt(version[0]);
		String myVersionName = version[1];
		// Item ids are matched in onOptionsItemSelected: 0 clears this chart, while 1 and 2 both
		// open a motto.
		menu.add(0, 2, 0, R.string.email).setIcon(R.drawable.logo);
		menu.add(
				0,
				0,
				0,
				getBaseContext().getResources().getText(R.string.DelRec)
						.toString()
						+ "【"
						+ getBaseContext().getResources().getText(R.string.MBA)
								.toString().replace("\u3000", "")
						+ "】"
						+ getBaseContext().getResources().getText(
								R.string.CLEARALL));
		menu.add(0, 1, 0, getBaseContext().getResources().getText(
				R.string.app_name)
				+ " " + myVersionName + "." + myVersionCode);
		// When the MOTTO string is not "0", mottos.length random swaps shuffle the array, and the
		// last k2 becomes the index before the first motto shown. Otherwise k2 stays 0.
		int k1, k2 = 0;
		if (getBaseContext().getResources().getText(R.string.MOTTO).toString()
				.compareTo("0") != 0)
			for (int i = 0; i < mottos.length; i++) {
				k1 = (int) (Math.floor(Math.random() * mottos.length));
				k2 = (int) (Math.floor(Math.random() * mottos.length));
				if (k1 != k2) {
					String tmp = mottos[k1];
					mottos[k1] = mottos[k2];
					mottos[k2] = tmp;
				}
			}
		mottos_idx = k2;
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		AlertDialog.Builder bld;
		switch (item.getItemId()) {
		// After the user confirms, every row with this chart_num is deleted and the chart is
		// rebuilt empty.
		case 0:
			bld = new AlertDialog.Builder(this);
			bld.setTitle(getBaseContext().getResources().getText(R.string.YES)
					.toString()
					+ getBaseContext().getResources().getText(R.string.DelRec)
							.toString()
					+ "【"
					+ getBaseContext().getResources().getText(R.string.MBA)
							.toString().replace("\u3000", "")
					+ "】"
					+ getBaseContext().getResources().getText(R.string.CLEARALL)
					+ "?");
			bld.setPositiveButton(R.string.YES,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							open_dbs();
							db.execSQL("DELETE FROM mydata WHERE chart_num='"
									+ mPAGE + "'");
							close_dbs();
							initChart();
						}
					});
			bld.setNegativeButton(R.string.CANCEL,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			bld.setCancelable(true);
			bld.create().show();
			break;
		case 2:
		case 1:
			if (getBaseContext().getResources().getText(R.string.MOTTO)
					.toString().compareTo("0") != 0)
				show_motto();
			break;
		}

		return false;

	}

	private void show_motto() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(R.string.MOTTO);
		// The index moves forward before display and wraps to 0 at the end, so the first motto
		// shown follows the index set in onCreateOptionsMenu.
		mottos_idx++;
		if (mottos_idx >= mottos.length)
			mottos_idx = 0;
		bld.setMessage(mottos[mottos_idx]);
		bld.setPositiveButton(R.string.hello,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		// ">>>" opens a new dialog with the next motto, cycling through the list as long as the
		// user keeps pressing it.
		bld.setNegativeButton(">>>", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				show_motto();
			}
		});
		bld.setCancelable(true);
		bld.create().show();
	}

}
