/*
 * Records numeric readings for chart 5, plots them as an achartengine line chart and shows a
 * threshold-based hint for the latest reading. Readings are stored as comma-separated text in the
 * kval column of the mydata table. Save, delete-range, compress and clear-all each change the
 * table and then call initChart, which is the only redraw path: it reads the rows once for the max
 * and min and again in date order for the series, then builds the portrait and landscape views and
 * calls check_ET. Every database access opens its own helper with open_dbs and must be paired with
 * close_dbs. backTo passes the start page, date and display flag back to the caller on pause, stop
 * and back.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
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

public class Chart5 extends Activity {
	public SQLiteDatabase db;
	public Astro mAstro = new Astro(this);
	/**
	 * Grouping separator and no decimal places, so 1234.6 formats as "1,235".
	 */
	DecimalFormat dFormat = new DecimalFormat(",##0");
	LinearLayout GPH, LY_Pg, LY_Mask;
	Button mPg_Btn_Home;
	Button mPg_Btn_SaveRec;
	Button mPg_Btn_CmpRec;
	Button mPg_Btn_DelRec;
	Button mPg_Btn_Doc;
	Button mPg_Btn_Set;
	Button mPg_Btn_Ext, mMask_Btn_Zoomout;
	TextView mytvHint;
	/**
	 * Screen density from megUtil, passed on to setChartSettings for sizing.
	 */
	float gphvector;
	public int mottos_idx;
	/**
	 * When this is 1, two flat series for the max and min are added beside the readings. Menu item
	 * 5 toggles it, and backTo returns it to the caller.
	 */
	int C5_ShowMaxMin;
	public MyDBHelper mdb;
	/**
	 * PG_Last_ID holds the _id of the latest-dated record, or -1 when the chart has no rows. count
	 * holds the row count and is written by both initChart and compress.
	 */
	int PG_Last_ID, count;
	public egUtil megUtil = new egUtil(this);
	String[] Factor;
	Calendar cc;
	TextView pageTitle;
	String mDate;
	public String tmpss;
	EditText tmpET[];
	String[] mottos = megUtil.mottos;
	int mAge, year2;
	/**
	 * Unscaled first field of the latest record, set by initChart and read by check_ET. A value of
	 * 0 means there is no reading.
	 */
	float sugar;
	/**
	 * Stays -1 until Home is pressed, which sets it to mPAGE.
	 */
	int StartPage = -1;
	int mPAGE = 5;
	int mSex;
	/**
	 * Weighted is 1 or 30 and scales every plotted value. lastValue and beforeLastValue are the
	 * last two scaled readings in date order, and maxValue is the scaled maximum.
	 */
	double Weighted=1, lastValue=0, beforeLastValue=0, maxValue=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		megUtil.adjustFontScale(this, getResources().getConfiguration());
		this.setContentView(R.layout.chart5);
		sugar=0;
		pageTitle = (TextView) findViewById(R.id.itemName);
		mytvHint = (TextView) findViewById(R.id.Hint); 
		LY_Mask = (LinearLayout) findViewById(R.id.mask);
		LY_Mask.setVisibility(View.GONE);
		LY_Pg = (LinearLayout) findViewById(R.id.page5);
		GPH = (LinearLayout) findViewById(R.id.gph);
		gphvector = megUtil.getDPI();

		Intent intent = getIntent();
		C5_ShowMaxMin = intent.getIntExtra("c5_showmaxmin", 0);

		mSex = intent.getIntExtra("msex", 1);
		tmpss = intent.getStringExtra("ssdate");
		mDate = intent.getStringExtra("mdate");
		// The mdate extra must hold at least three dash-separated integers. For "y-07-15" the
		// month and day combine to 7*100+15 = 715.
		String ss[] = mDate.split("-");
		mAstro.changAstro(Integer.parseInt(ss[1]) * 100 + Integer.parseInt(ss[2]));
		cc = Calendar.getInstance();
		// Only the last two digits of the current year are kept, for building the x labels.
		year2 = cc.get(Calendar.YEAR) % 100;

		long now_sec = cc.getTimeInMillis();
		cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1,
				Integer.parseInt(ss[2]), 0, 0, 0);
		// Age in whole years as milliseconds / 86400000 / 365, truncated with leap days ignored.
		// For example, 10000 days gives 27.39, which becomes 27.
		mAge = (int) ((now_sec - cc.getTimeInMillis()) / 86400000F / 365F);

		mPg_Btn_Ext = (Button) findViewById(R.id.Btn_Ext);
		mPg_Btn_Ext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// In landscape, initChart hides the page and shows the mask with the large chart.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		mPg_Btn_Home = (Button) findViewById(R.id.Btn_Home);
		mPg_Btn_Home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();
				// Home makes this page the start page reported through backTo.
				StartPage = mPAGE;

				megUtil.setDefault(getBaseContext()
						.getResources().getText(R.string.MB5)
						.toString());			
			}
		});

		mPg_Btn_SaveRec = (Button) findViewById(R.id.Btn_SaveRec);
		megUtil.hideKeyBoard_Btn(mPg_Btn_SaveRec);

		mPg_Btn_SaveRec.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				tmpET = new EditText[1];
				tmpET[0] = (EditText) findViewById(R.id.FD1);

				// Text that is no number, such as a lone ".", is refused like an empty entry.
				try {
					if (tmpET[0].length() > 0)
						Float.parseFloat(tmpET[0].getText().toString());
				} catch (NumberFormatException e) {
					megUtil.TST(getBaseContext().getResources().getText(R.string.NoData).toString());
					return;
				}
				// Empty text shows NoData. A zero or negative number is ignored with no message.
				if (tmpET[0].getText().toString().length() > 0) {

					if (Float.parseFloat(tmpET[0].getText().toString()) > 0) {
						cc = Calendar.getInstance();
						// Today's date as year, 1-based month and day, for get_fullDate.
						String ss[] = new String[] { "" + cc.get(Calendar.YEAR),
								"" + (cc.get(Calendar.MONTH) + 1),
								"" + cc.get(Calendar.DAY_OF_MONTH) };

						String fDate = megUtil.get_fullDate(ss);
						String datas = tmpET[0].getText().toString();
						// saveRecords redraws again, and updates tmpss, once its polling sees
						// megUtil.Refresh set.
						saveRecords(mPAGE, fDate, datas);

						tmpET[0].setText("");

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

			@Override
			public void onClick(View v) {
				final Activity atv = Chart5.this;
				LayoutInflater factory = LayoutInflater.from(atv);
				final View dview = factory.inflate(R.layout.delform, null);

				TextView tv = (TextView) dview.findViewById(R.id.tv1);
				tv.setText(getResources().getString(R.string.DelHint));

				Calendar cm = Calendar.getInstance();
				final DatePicker e_dstart = (DatePicker) dview
						.findViewById(R.id.datePicker1);
				e_dstart.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm
						.get(Calendar.DAY_OF_MONTH),
						new OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});

				final DatePicker e_dend = (DatePicker) dview
						.findViewById(R.id.datePicker2);
				e_dend.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm
						.get(Calendar.DAY_OF_MONTH),
						new OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});

				AlertDialog.Builder builder = new AlertDialog.Builder(Chart5.this);
				builder.setView(dview);
				builder.setCancelable(true);
				builder.setPositiveButton(atv.getText(R.string.DelRec),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// DatePicker months are 0-based, hence the +1.
								String ss[] = new String[] { ""+ e_dstart.getYear(),"" + (e_dstart.getMonth() + 1),"" + e_dstart.getDayOfMonth() };
								String sDate = megUtil.get_fullDate(ss);

								ss = new String[] { ""+ e_dend.getYear(),"" + (e_dend.getMonth() + 1),"" + e_dend.getDayOfMonth() };
								String eDate = megUtil.get_fullDate(ss);

								// With dashes removed the dates compare as integers. Swapping them
								// lets the user pick the two ends in either order.
								int sss = Integer.parseInt(sDate.replace("-",""));
								int eee = Integer.parseInt(eDate.replace("-",""));

								if (sss > eee) {
									String tmp = sDate;
									sDate = eDate;
									eDate = tmp;
								}
								// The delete runs only if the last redraw found rows.
								if (PG_Last_ID > 0) {
									open_dbs();
									// The matching rows are counted first so the toast can report
									// how many the DELETE removes. Nothing is deleted when the
									// count is zero.
									Cursor cursor = db.query("mydata", new String[] {"chart_num","keyin_date","kval" },
											"chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )",
											new String[] { ""+ mPAGE, sDate, eDate },null, null, null);
									int totRecs = cursor.getCount();
									cursor.close();
									close_dbs();

									if (totRecs > 0) {
										megUtil.TST(""+ totRecs+ getResources().getString(R.string.Deleleted));

										String sql = "DELETE FROM mydata WHERE chart_num='"
												+ mPAGE
												+ "' AND (date(keyin_date) BETWEEN date('"
												+ sDate + "') AND date('"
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
					public void onClick(DialogInterface dialog,int id) {}});
				builder.create().show();
			}
		});

		mPg_Btn_CmpRec = (Button) findViewById(R.id.Btn_CmpRec);
		mPg_Btn_CmpRec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GPH.refreshDrawableState();
				// 1.建立AlertDialog.Builder物件
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Chart5.this);
				builder.setMessage(getBaseContext().getResources().getText(
						R.string.CmpHint));

				// 2.設定AlertDialog的屬性
				builder.setCancelable(true);
				builder.setPositiveButton(getBaseContext().getResources()
						.getText(R.string.YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								compress();
								initChart();
							}
						});
				builder.setNegativeButton(R.string.CANCEL,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {}});
				builder.create().show();
			}
		});

		mPg_Btn_Doc = (Button) findViewById(R.id.Btn_Doc);
		mPg_Btn_Doc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDoc();
			}
		});

		mPg_Btn_Doc.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				
				// toggle the value multiplier between 1 and 30
				if(Weighted==1){					
					Weighted = 30;
				}else{
					Weighted = 1;
				}
				// The redraw recomputes lastValue, beforeLastValue and maxValue under the new
				// multiplier before they are shown. Each difference is shown in light green when
				// negative: last 120 and max 150 give -30 in green.
				initChart();
				
				double last_before = (lastValue - beforeLastValue);
				double last_max = (lastValue - maxValue);
				megUtil.alertMsgHtml("<font color=yellow>昨收："+dFormat.format(lastValue)
						+"</font><br>最高："+dFormat.format(maxValue)
						+"<br>　價差= "+"<font color="+(last_max<0?"#90EE90":"white")+">"+dFormat.format(last_max)+"</font>"
						+"<br>前收："+dFormat.format(beforeLastValue)
						+"<br>　價差= "+"<font color="+(last_before<0?"#90EE90":"white")+">"+dFormat.format(last_before)+"</font>"
						+"<br>"
						, "");
				
				return true;
			}
		});

		mPg_Btn_Set = (Button) findViewById(R.id.Btn_Set);
		mPg_Btn_Set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Chart5.this.openOptionsMenu();
			}
		});
		 
		

		mMask_Btn_Zoomout = (Button) findViewById(R.id.Btn_mask_zoomout);
		mMask_Btn_Zoomout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		
		initChart();

		if (megUtil.check_splash(mPAGE))alertDoc();
		megUtil.setMainButtonsColor(new View[] {mPg_Btn_Ext, mPg_Btn_Home, mPg_Btn_CmpRec, mPg_Btn_DelRec,mPg_Btn_SaveRec,mPg_Btn_Doc,mPg_Btn_Set });

	}
	
	public void backTo(){
		// The current hint text is stored under this page number before the result is set.
		megUtil.saveCons(mPAGE, mytvHint.getText().toString());
		
		Intent i = new Intent();
		Bundle b = new Bundle();
		// tmpss may have been updated by a save. The result is set on pause, stop and back, so the
		// caller gets the latest values.
		b.putInt("startpage", StartPage);
		b.putString("ssdate", tmpss);
		b.putInt("c5_showmaxmin", C5_ShowMaxMin);						
		i.putExtras(b);
		setResult(RESULT_OK,i );
		
	}
	
	void alertDoc(){
		// Newlines in bhp become <br>. The title is MB5 with full-width spaces removed, plus "
		// (5)".
		megUtil.alertMsgHtml(getBaseContext().getResources().getText(R.string.doc5).toString()
				+getBaseContext().getResources().getText(R.string.bhp).toString().replace("\n", "<br>")
				,
				getBaseContext().getResources().getText(R.string.MB5).toString().replace("　","")+" (5)");		
	}

	@Override
	public void onBackPressed() {
		
		// Back in landscape only returns to portrait, and the activity stays open.
		if (megUtil.isHorizontal()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			backTo();
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onPause(){			
		backTo();
		super.onPause();
	}
	
	@Override
	protected void onStop(){
			
		backTo();
		super.onStop();
	}

	public void initChart() {

		// Factor holds one series title, or three when max and min are shown.
		if (C5_ShowMaxMin == 1) {
			Factor = new String[] {
					getBaseContext().getResources().getText(R.string.Pg5_f1)
					.toString(),
					getBaseContext().getResources().getText(R.string.Pg5_f4)
					.toString(),
					getBaseContext().getResources().getText(R.string.Pg5_f5)
					.toString() };
		} else {
			Factor = new String[] { getBaseContext().getResources().getText(R.string.Pg5_f1).toString()	};
		}

		// Titles is the same array as Factor, so writing Titles[1] and Titles[2] below also
		// changes the entries used for the chart name.
		String[] Titles = Factor;
		// Starting at 70 and 71 keeps at least that band on the y axis, since readings can only
		// widen it.
		double Ymax = 71, Ymin = 70;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
		String lastTime = "";

		// These sentinels stay unchanged when there are no rows.
		double max = -999, min = 9999999;

		open_dbs();
		// This first pass only collects the max and min of the first field, so its row order does
		// not affect the result.
		Cursor cursor = db.query("mydata", new String[] {
				"chart_num", "keyin_date", "kval", "_id" }, "chart_num=?",
				new String[] { "" + this.mPAGE }, null, null, "kval");

		while (cursor.moveToNext()){

			Double xx = Double.parseDouble(cursor.getString(2)
					.split(",")[0]);
			if (xx > max)max = xx;
			if (xx < min)min = xx;	
		}
		
		cursor.close();
		
		// Both ends are scaled by the multiplier: max 150 with Weighted 30 becomes 4500.
		max*=Weighted;
		maxValue = max;
		min*=Weighted;
		if (C5_ShowMaxMin == 1){
			Titles[1] = ""+ dFormat.format(max);
			Titles[2] = ""+ dFormat.format(min);
		}

		PG_Last_ID = -1;
		// The second pass runs in date order to build the series, labels and latest-record fields.
		cursor = db.query("mydata", new String[] { "chart_num","keyin_date", "kval", "_id" }, "chart_num=?", new String[] { "" + this.mPAGE }, null, null,"keyin_date");
		
		count = cursor.getCount();
		String[] xLabels = new String[count];
		// With no rows, each series gets a single (0,0) point and the hint is cleared. check_ET is
		// skipped because count is 0.
		if (count <= 0) {
			cursor.close();
			for (int i = 0; i < Factor.length; i++) {
				x.add(new double[] { 0 });
				y.add(new double[] { 0 });
			}
			pageTitle.setText(getBaseContext().getResources().getText(R.string.MB5));
			sugar = 0;
			mytvHint.setText("");
		} else {
			double tmp[][] = new double[Factor.length][count];
			double xx[] = new double[count];
			int ii = 0;

			while (cursor.moveToNext()){

				String datas[] = cursor.getString(2).split(",");
				// The x positions run 1..count, one per record regardless of date gaps, and
				// xLabels carry the dates.
				xx[ii] = (ii + 1);
				for (int i = 0; i < Factor.length; i++) {

					switch (i) {
					case 0:
						tmp[i][ii] = Double.parseDouble(datas[i])*Weighted;
						// Shifted on every row, so after the loop these hold the last two scaled
						// readings, taken before the non-positive replacement below.
						beforeLastValue = lastValue;
						lastValue = tmp[i][ii];
						
						
						// A non-positive reading after the first is drawn at the previous value:
						// 110, 0, 95 plots as 110, 110, 95.
						if (tmp[i][ii] <= 0 && ii > 0)tmp[i][ii] = tmp[i][ii - 1];
						if (tmp[i][ii] > Ymax)Ymax = tmp[i][ii];
						if (tmp[i][ii] < Ymin)Ymin = tmp[i][ii];
						break;
					case 1:
						// The max and min series are constant, so they draw horizontal lines.
						tmp[i][ii] = max;
						break;
					case 2:
						tmp[i][ii] = min;
						break;
					}
					if (ii == count - 1)	sugar = Float.parseFloat(datas[0].trim());
				}

				xLabels[ii]= megUtil.MakeXLabel(year2, cursor.getString(1).replace("-", ""));

				// remember the id and date of the last record
				ii++;
				// The last row supplies PG_Last_ID, used by the delete dialog, and lastTime, used
				// for the title.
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
			cursor.close();
		}

		close_dbs();

		Drawing mDrawing = new Drawing();

		XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);
		
		// Four colours and styles cover up to three series.
		int[] colors = new int[] {Color.YELLOW, Color.CYAN, Color.RED, Color.GREEN };

		PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,PointStyle.SQUARE, PointStyle.X, PointStyle.X };
		
		XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer( Factor.length, colors, style, xLabels);

		String Cht_name = "";
		for (int k = 0; k < Factor.length; k++) {
			Cht_name += Factor[k];
			if (k < Factor.length - 1) Cht_name += "/";
		}

		// 20% padding on each side: Ymin 70 and Ymax 130 give a margin of 12 and an axis from 58
		// to 142.
		double scaleMargin = (Ymax - Ymin) * 0.2f;
		Ymax += scaleMargin;
		Ymin -= scaleMargin;

		mDrawing.setChartSettings(mRenderer, Cht_name,
				getBaseContext().getResources().getText(R.string.GraphicX)
				.toString(),
				getBaseContext().getResources().getText(R.string.GraphicY)
				.toString(),
				0, x.get(0).length, Ymin, Ymax, Color.BLACK, Color.WHITE,
				gphvector, Factor.length);

		setLayout();

		GPH.removeAllViews();
		// Two separate views of the same dataset are built, one for GPH in portrait and one for
		// gphBIG in the landscape mask, because a View can have only one parent.
		View mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		GPH.addView(mChart);

		LinearLayout lyout = (LinearLayout) findViewById(R.id.gphBIG);

		lyout.removeAllViews();
		mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		lyout.addView(mChart);

		if (count > 0)check_ET();

		// Focus moves to the title and the soft keyboard is hidden after every redraw.
		pageTitle.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);

		if (megUtil.isHorizontal()) {
			LY_Pg.setVisibility(View.GONE);
			LY_Mask.setVisibility(View.VISIBLE);
		} else {
			LY_Pg.setVisibility(View.VISIBLE);
			LY_Mask.setVisibility(View.GONE);
		}
	}

	public void setLayout() {

		Button btns[] = new Button[] {mPg_Btn_Ext, mPg_Btn_Home,mPg_Btn_SaveRec, mPg_Btn_DelRec, mPg_Btn_CmpRec,	mPg_Btn_Doc, mMask_Btn_Zoomout };
		TextView tvs[] = new TextView[] {mytvHint, pageTitle,(TextView) findViewById(R.id.TV1) };
		EditText eds[] = new EditText[] {(EditText) findViewById(R.id.FD1) };
		megUtil.fixLayout(this.GPH, btns, tvs, eds, null);

	}

	public void saveRecords(int CHTNum, String DT, String KV) {
		// The date column gets the literal text 'myDate'. The real date DT is handed to
		// megUtil.SaveDate separately along with the SQL.
		String sql = "INSERT INTO mydata (chart_num,keyin_date,kval)";
		sql += " VALUES (";
		sql += "'"+ CHTNum + "',";
		sql += "'myDate',";
		sql += "'"+ KV + "'";
		sql += ")";

		megUtil.SaveDate(DT, sql,tmpss);

		// The first check runs after 1000 ms, then every 500 ms while megUtil.Refresh is false.
		// Once it is true, tmpss is rebuilt from megUtil.tmpSS as y-m-d, the chart is redrawn and
		// Saved is shown.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			public void run() {
				if (megUtil.Refresh) {// 判斷是否執行完畢
					GPH.removeAllViews();
					tmpss = megUtil.tmpSS[0] + "-" + megUtil.tmpSS[1] + "-"
							+ megUtil.tmpSS[2];				
					initChart();
					Toast.makeText(getBaseContext(),getBaseContext().getResources().getText(R.string.Saved).toString(),
							Toast.LENGTH_LONG).show();
				} else {
					handler.postDelayed(this, 500);
				}
			}
		}, 1000);

	}

	/**
	 * Merges consecutive pairs of records in date order into one row each, keeping the second
	 * record's _id and date. The rows are built in mytmp and then replace chart 5's rows. With
	 * fewer than two rows nothing changes.
	 */
	public void compress() {
		open_dbs();
		Cursor cursor = db.query("mydata", new String[] {
				"chart_num", "keyin_date", "kval", "_id" }, "chart_num=?",
				new String[] { "" + this.mPAGE }, null, null, "keyin_date");

		count = cursor.getCount();
		if (count >= 2) {
			String b_sql = "", sql = "";
			boolean odd = false;
			// With an odd count the final record is copied unchanged: five rows give pairs (1,2)
			// and (3,4), and row 5 is kept.
			if (count % 2 > 0) {
				count--; // the last less one
				odd = true;
			}

			db.execSQL("DELETE FROM mytmp");
			b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";

			// dat1 holds the first record of the current pair, read here before the loop.
			cursor.moveToNext();
			String[] dat1 = cursor.getString(2).split(",");
			String[] dat2 = dat1, dat3 = new String[1];

			// Even i reads the second record of a pair and writes the merged row, and odd i loads
			// the next first record. For rows r1..r4: r1 is read first, i=0 writes avg(r1,r2), i=1
			// loads r3, i=2 writes avg(r3,r4).
			for (int i = 0; i < count - 1; i++) {
				cursor.moveToNext();
				if (i == 0 || i % 2 == 0) {
					dat2 = cursor.getString(2).split(",");
					// dat3 has length 1, so only the first field is merged and stored.
					for (int j = 0; j < dat3.length; j++) {

						float kk, kk1 = Float.parseFloat(dat1[j]), kk2 = Float
								.parseFloat(dat2[j]);

						// A non-positive value counts as missing and the other one is used. 110
						// and 0 give 110, while 100 and 120 give 110.
						if (kk1 <= 0) kk = kk2;
						else if (kk2 <= 0) kk = kk1;
						else kk = (kk1 + kk2) / 2F;

						dat3[j] = new DecimalFormat("##0").format(kk);
					}

					sql = b_sql + cursor.getString(3)
							+ ",'" + mPAGE
							+ "','" + cursor.getString(1)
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

				sql = b_sql + cursor.getString(3)
						+ ",'" + mPAGE
						+ "','" + cursor.getString(1)
						+ "','" + cursor.getString(2)
						+ "')";
				db.execSQL(sql);
			}
			cursor.close();
			close_dbs();

			open_dbs();
			// mytmp was emptied at the start, so it holds only this run's rows. INSERT ... SELECT
			// * needs mytmp's columns in the same order as mydata's.
			db.execSQL("DELETE FROM mydata WHERE chart_num=" + mPAGE);
			db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
			close_dbs();
		} else
			cursor.close();

		close_dbs();
	}

	public void check_ET() {

		// With no reading there is no hint, and the previous text stays.
		if (sugar <= 0)
			return;

		boolean good = false;
		String ncon = (int) sugar + " (mg/dl)\n";
		// The bands are up to 45, above 45 and below 100, 100 to below 126, and 126 or more. Only
		// the second band shows in yellow. The text starts with the integer part, so 118.7 shows
		// as "118 (mg/dl)" in red.
		if (sugar <= 45) {
			ncon += "【疑似血糖過低，如有不適，應就醫檢查】";
		} else if (sugar > 45 && sugar < 100) {
			good = true;
			ncon += "【健康寶寶】";
		} else if (sugar >= 100 && sugar < 126) {
			ncon += "【疑似糖尿病前期，應就醫檢查追蹤】\n要適當飲食、規律運動、控制體重";

		} else {
			ncon += "【疑似糖尿病，應速就醫】\n接受更進一步的檢查和治療";
		}

		if (!good) {
			mytvHint.setTextColor(Color.RED);
		} else {
			mytvHint.setTextColor(Color.YELLOW);
		}
		mytvHint.setText(ncon);

	}

	public void open_dbs() {
		// Opens a new helper for database "eghealth" at version 1 on every call.
		mdb = new MyDBHelper(getBaseContext(), "eghealth", null, 1);

		db = mdb.getWritableDatabase();
		db = mdb.getReadableDatabase();
	}

	public void close_dbs() {

		db.close();
		mdb.close();
	}
	//---------------------------------------------------------
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			super.onCreateOptionsMenu(menu);

			// The menu is rebuilt on each call. Its ids 12, 0, 5 and 11 are handled in
			// onOptionsItemSelected.
			menu.clear();
			String[] vcode=megUtil.getVersionCode();
			// The first entry of getVersionCode must parse as an integer.
			int myVersionCode = Integer.parseInt(vcode[0]);
			String myVersionName = vcode[1];

			menu.add(Menu.NONE, 12, 0, R.string.email).setIcon(R.drawable.logo);

			menu.add(
					Menu.NONE,
					0,
					0,
					getBaseContext().getResources().getText(R.string.DelRec)
					.toString()
					+ "【"
					+ getBaseContext().getResources().getText(R.string.MB5)
					.toString().replace("　", "")
					+ "】"
					+ getBaseContext().getResources().getText(R.string.CLEARALL)
					.toString());


			menu.add(
					Menu.NONE,
					5,
					0,
					C5_ShowMaxMin == 1 ? getBaseContext().getResources().getText(R.string.Pg5_f2).toString() : getBaseContext().getResources().getText(R.string.Pg5_f3).toString());

			menu.add(Menu.NONE,11,0,
					getBaseContext().getResources().getText(R.string.app_name)
					+ " "+ myVersionName
					+"."+myVersionCode);

			// Unless MOTTO is "0", the array is shuffled with mottos.length random swaps. mottos
			// is the same array as megUtil.mottos, so the shuffle changes that array too.
			int k=0;
			if(!getBaseContext().getResources().getText(R.string.MOTTO).toString().equals("0")){
				for (int i = 0; i < mottos.length; i++) {
					int k1 = (int) Math.floor(Math.random()*mottos.length);
					k = (int) Math.floor(Math.random() *mottos.length);
					if (k1 != k) {
						String tmp = mottos[k1];
						mottos[k1] = mottos[k];
						mottos[k] = tmp;
					}
				}
			}
			// The start index is the last random k, or 0 when mottos are off.
			mottos_idx = k; 

			return true;
		}
	//---------------------------------------------------------
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			super.onOptionsItemSelected(item);

			switch (item.getItemId()) {
			case 0:
				
				// Clears every chart-5 row after confirmation, then redraws.
				AlertDialog.Builder bld = new AlertDialog.Builder(this);
				bld.setTitle(getBaseContext().getResources().getText(R.string.YES)
						.toString()
						+ getBaseContext().getResources().getText(R.string.DelRec)
						.toString()
						+ "【"
						+ getBaseContext().getResources().getText(R.string.MB5)
						.toString().replace("　", "")
						+ "】"
						+ getBaseContext().getResources().getText(R.string.CLEARALL)
						.toString() + "?");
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
					public void onClick(DialogInterface dialog,
							int id) {}});
				bld.setCancelable(true);
				bld.create().show();
				break;
							
			case 5:
				// Toggles the flag, relabels this item to match, and redraws with one or three
				// series.
				if(C5_ShowMaxMin==0){
					C5_ShowMaxMin = 1;
				}else{
					C5_ShowMaxMin = 0;
				}
				item.setTitle(C5_ShowMaxMin == 1 ? getBaseContext().getResources().getText(R.string.Pg5_f2).toString() : getBaseContext().getResources().getText(R.string.Pg5_f3).toString());
				
				initChart();	
				break;
				
			// Both ids only show a motto, and only when MOTTO is not "0".
			case 11://關於
			case 12:
				if(!getBaseContext().getResources().getText(R.string.MOTTO).toString().equals("0")){
					show_motto();
				}
				break;
			}

			return false;
		}
	//---------------------------------------------------------
		private void show_motto(){
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setTitle(R.string.MOTTO);
			
			// The index advances with wraparound: with 10 mottos, index 9 goes to 0. ">>>" opens a
			// new dialog with the next motto.
			mottos_idx++;
			if(mottos_idx>=mottos.length){
				mottos_idx = 0;
			}
			
			bld.setMessage(mottos[mottos_idx]);
			bld.setPositiveButton(R.string.hello,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}			
			});
			
			bld.setNegativeButton(">>>",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					show_motto();
				}});
			
			bld.setCancelable(true);
			bld.create().show();
		}

}
