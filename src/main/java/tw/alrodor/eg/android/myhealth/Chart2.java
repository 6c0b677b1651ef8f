/*
 * Shows and maintains chart 2 of a health tracker: height, weight, waist and BMI readings kept as
 * rows of the SQLite table mydata with chart_num 2. Each row's kval holds four comma-joined
 * values, and the first three are the entered figures divided by 10. onCreate reads the birth date
 * and sex from the launching Intent, wires the buttons and calls initChart2. initChart2 loads the
 * rows in date order, draws them as a line chart in two containers and rates the newest BMI with
 * check_BMI. Saving, range deletion, pairwise compression and clearing each redraw through
 * initChart2 after changing the table, and backTo hands the start page and date back to the
 * caller.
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

public class Chart2 extends Activity {
	/**
	 * Series labels, one per stored value; rebuilt on every initChart2 call.
	 */
	String[] Factor;
	Calendar cc;
	/**
	 * count holds the rows last read by initChart2 or compress; PG2_Last_ID is the _id of the
	 * newest row, or -1 when the chart is empty, and the range delete runs only while it is
	 * positive.
	 */
	int count, PG2_Last_ID;
	LinearLayout GPH,LY_Pg2,LY_Mask;
	Button mPg2_Btn_Ext, mPg2_Btn_Home, mPg2_Btn_SaveRec,
			mPg2_Btn_DelRec, mPg2_Btn_CmpRec, mPg2_Btn_Doc, mPg2_Btn_Set,mMask_Btn_Zoomout;
	TextView mytvHint, pageTitle, txTV;
	EditText[] tmpET;
	public String tmpss;
	/**
	 * mSex 1 selects the male tables and waist limit in check_BMI; year2 is the current year mod
	 * 100 for axis labels; mAge is whole years since birth.
	 */
	int mSex, year2, mAge;
	String mDate;
	/**
	 * bh, bw and bwa are in stored tenths (170 cm is kept as 17.0) and come from the newest rows;
	 * bmi is unscaled.
	 */
	float bh, bw, bmi, bwa, gphvector;
	public Astro mAstro = new Astro(this);
	// Stored values are joined by ",", so the point stays "." whatever the locale.
	DecimalFormat dFormat = new DecimalFormat("##0.00",
			DecimalFormatSymbols.getInstance(Locale.US)),
			dFormat1 = new DecimalFormat("##0.0");
	public SQLiteDatabase db;
	public MyDBHelper mdb;
	public egUtil megUtil = new egUtil(this);
	String mottos[] = megUtil.mottos;
	public int mottos_idx;
	/**
	 * StartPage goes back to the caller through backTo and stays -1 until Home is pressed; mPAGE
	 * is this chart's chart_num.
	 */
	int StartPage = -1, mPAGE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		egUtil.adjustFontScale(this, getResources().getConfiguration());
		setContentView(R.layout.chart2);

		pageTitle = (TextView) findViewById(R.id.itemName);
		mytvHint = (TextView) findViewById(R.id.Hint);

		// The mask layout holds the big chart and stays hidden until initChart2 sees landscape.
		LY_Mask = (LinearLayout) findViewById(R.id.mask);
		LY_Mask.setVisibility(LinearLayout.GONE);
		LY_Pg2 = (LinearLayout) findViewById(R.id.page2);
		GPH = (LinearLayout) findViewById(R.id.gph);
		gphvector = megUtil.getDPI();

		Intent intent = getIntent();
		tmpss = intent.getStringExtra("ssdate");
		// Sex defaults to 1 when the extra is absent.
		mSex = intent.getIntExtra("msex", 1);
		mDate = intent.getStringExtra("mdate");

		// mDate is split as year-month-day, so "1990-07-15" gives changAstro(715).
		String[] ss = mDate.split("-");
		mAstro.changAstro((Integer.parseInt(ss[1]) * 100)
				+ Integer.parseInt(ss[2]));
		cc = Calendar.getInstance();
		year2 = cc.get(Calendar.YEAR) % 100;

		// The current time is read before cc is reset to the birth date at midnight.
		long now_sec = cc.getTimeInMillis();
		cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1, Integer
				.parseInt(ss[2]), 0, 0, 0);

		// Milliseconds are turned into days, divided by 365 and truncated, so 12000 days gives age
		// 32.
		mAge = (int) (((now_sec - cc.getTimeInMillis()) / (24F * 3600F * 1000F) / 365F));

		txTV = (TextView) findViewById(R.id.textView21);
		txTV.setTextSize(18);
		txTV = (TextView) findViewById(R.id.textView22);
		txTV.setTextSize(18);
		txTV = (TextView) findViewById(R.id.textView23);
		txTV.setTextSize(18);

		mPg2_Btn_Ext = (Button) findViewById(R.id.Btn_Ext);
		mPg2_Btn_Ext.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Landscape is where initChart2 shows the big chart in the mask layout instead of
				// the entry page.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		mPg2_Btn_Home = (Button) findViewById(R.id.Btn_Home);
		mPg2_Btn_Home.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();
				// Records this chart as the start page that backTo returns.
				StartPage = mPAGE;
				megUtil.setDefault(getBaseContext().getResources().getText(R.string.MB2).toString());
			}
		});

		mPg2_Btn_SaveRec = (Button) findViewById(R.id.Btn_SaveRec);
		megUtil.hideKeyBoard_Btn(mPg2_Btn_SaveRec);
		mPg2_Btn_SaveRec.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				tmpET = new EditText[3];
				tmpET[0] = (EditText) findViewById(R.id.Pg2_f1);
				tmpET[1] = (EditText) findViewById(R.id.Pg2_f2);
				tmpET[2] = (EditText) findViewById(R.id.Pg2_f3);

				// When only weight is typed, height is filled from the newest record: bh 17.0
				// becomes "170.0"; the next check does the same for weight.
				if (tmpET[0].length() == 0 && bh > 0 && tmpET[1].length() > 0)
					tmpET[0].setText((bh * 10F) + "");
				if (tmpET[1].length() == 0 && bw > 0 && tmpET[0].length() > 0)
					tmpET[1].setText((bw * 10F) + "");
				// Text that is no number, such as a lone ".", is refused like an empty entry.
				try {
					for (int i = 0; i < tmpET.length; i++)
						if (tmpET[i].length() > 0)
							Float.parseFloat(tmpET[i].getText().toString());
				} catch (NumberFormatException e) {
					megUtil.TST(getBaseContext().getResources().getText(
							R.string.NoData).toString());
					return;
				}

				// Height and weight are both required; waist may stay empty.
				if (tmpET[0].length() > 0 && tmpET[1].length() > 0) {
					// Height is turned from centimetres into metres, so 170 becomes 1.7.
					float fw = Float.parseFloat(tmpET[1].getText()
									.toString()), fh = Float.parseFloat(tmpET[0]
							.getText().toString()) / 100F;
					// Zero or negative figures save nothing and show no message.
					if (fw > 0 && fh > 0) {
						cc = Calendar.getInstance();
						// Calendar.MONTH is zero based, hence the +1.
						String[] ss = { cc.get(Calendar.YEAR) + "",
								(cc.get(Calendar.MONTH) + 1) + "",
								cc.get(Calendar.DATE) + "" };
						String fDate = megUtil.get_fullDate(ss);

						int i;
						String datas = "";
						// Each field is divided by 10 with two decimals, empty ones become "0":
						// 170, 70, 80 give "17.00,7.00,8.00," before the BMI.
						for (i = 0; i < tmpET.length; i++)
							datas += (tmpET[i].getText().toString().length() > 0 ? dFormat
									.format(Float.parseFloat(tmpET[i].getText()
											.toString()) / 10F)
									: "0")
									+ ",";
						// BMI uses the unscaled entries, e.g. 70 / 1.7² = 24.22, and is stored
						// unscaled as the fourth value.
						double BMI = fw / Math.pow(fh, 2);
						datas += dFormat.format(BMI);

						// saveRecords also schedules its own redraw once megUtil.Refresh is set.
						saveRecords(mPAGE, fDate, datas);
						for (i = 0; i < tmpET.length; i++)
							tmpET[i].setText("");

						GPH.removeAllViews();
						initChart2();

					}
				} else
					megUtil.TST(getBaseContext().getResources().getText(
							R.string.NoData).toString());
			}
		});

		mPg2_Btn_DelRec = (Button) findViewById(R.id.Btn_DelRec);
		mPg2_Btn_DelRec.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();

				final Activity atv = Chart2.this;
				LayoutInflater dialog = LayoutInflater.from(atv);
				View dview = dialog.inflate(R.layout.delform, null);
				TextView tv = (TextView) dview.findViewById(R.id.tv1);
				tv.setText(getResources().getString(R.string.DelHint));

				final Calendar cm = Calendar.getInstance();
				final DatePicker e_dstart = (DatePicker) dview
						.findViewById(R.id.datePicker1);
				// Both pickers start at today, so confirming without changes deletes only today's
				// records.
				e_dstart.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm
						.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});

				final DatePicker e_dend = (DatePicker) dview
						.findViewById(R.id.datePicker2);
				e_dend.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm
						.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Chart2.this);
				builder.setView(dview);
				builder.setCancelable(true);
				builder.setPositiveButton(atv.getText(R.string.DelRec),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Picker months are zero based, hence the +1.
								String[] ss = { "" + e_dstart.getYear(),
										(e_dstart.getMonth() + 1) + "",
										"" + e_dstart.getDayOfMonth() };
								String sDate = megUtil.get_fullDate(ss);

								ss = new String[] { "" + e_dend.getYear(),
										(e_dend.getMonth() + 1) + "",
										"" + e_dend.getDayOfMonth() };
								String eDate = megUtil.get_fullDate(ss);

								// Dates are compared as numbers with the dashes removed and
								// swapped when needed, so BETWEEN always gets the earlier bound
								// first whatever order the user picks.
								int sss = Integer.parseInt(sDate.replace("-", ""));
								int eee = Integer.parseInt(eDate.replace("-", ""));

								if (sss > eee) {
									String tmp = sDate;
									sDate = eDate;
									eDate = tmp;
								}

								// Positive only when the last initChart2 found at least one row.
								if (PG2_Last_ID > 0) {
									open_dbs();

									// Counting first lets the toast report how many rows go and
									// skips the delete and redraw when none match; BETWEEN
									// includes both end dates.
									Cursor cursor = db
											.query("mydata",
													new String[] {
															"chart_num",
															"keyin_date",
															"kval" },
													"chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )",
													new String[] { mPAGE + "",
															sDate, eDate },
													null, null, null);
									int totRecs = cursor.getCount();
									cursor.close();
									if (totRecs > 0) {
										megUtil.TST(totRecs
												+ getResources().getString(
														R.string.Deleleted));

										String sql = "DELETE FROM mydata WHERE chart_num='"
												+ mPAGE
												+ "' AND (date(keyin_date) BETWEEN date('"
												+ sDate
												+ "') AND date('"
												+ eDate + "') )";
										db.execSQL(sql);
										initChart2();
									}
									close_dbs();
								}
							}
						});

				builder.setNegativeButton(atv.getText(R.string.CANCEL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				builder.create().show();
			}
		});

		mPg2_Btn_CmpRec = (Button) findViewById(R.id.Btn_CmpRec);
		mPg2_Btn_CmpRec.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Chart2.this);
				builder.setMessage(getBaseContext().getResources().getText(
						R.string.CmpHint));
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.CmpYes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Merges neighbouring records, then redraws from the shortened
								// table.
								compress();
								initChart2();
							}
						});
				builder.setNegativeButton(R.string.CANCEL,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		mPg2_Btn_Doc = (Button) findViewById(R.id.Btn_Doc);
		mPg2_Btn_Doc.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDoc();
			}
		});

		mPg2_Btn_Set = (Button) findViewById(R.id.Btn_Set);
		mPg2_Btn_Set.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// Opens the menu built in onCreateOptionsMenu.
				openOptionsMenu();
			}
		});

		mMask_Btn_Zoomout = (Button) findViewById(R.id.Btn_mask_zoomout);
		mMask_Btn_Zoomout.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		// First draw; the help dialog follows when check_splash(2) returns true.
		initChart2();

		if (megUtil.check_splash(mPAGE))
			alertDoc();

		megUtil.setMainButtonsColor(new View[] { mPg2_Btn_Ext, mPg2_Btn_Home,
				mPg2_Btn_CmpRec, mPg2_Btn_DelRec, mPg2_Btn_SaveRec,
				mPg2_Btn_Doc, mPg2_Btn_Set });
	}

	void alertDoc() {
		// The message joins two text resources; the title drops ideographic spaces (U+3000) from
		// the chart name and appends " (2)".
		megUtil.alertMsg(getBaseContext().getResources().getText(R.string.doc2)
				.toString()
				+ getBaseContext().getResources().getText(R.string.bhp)
						.toString(), getBaseContext().getResources().getText(
				R.string.MB2).toString().replace("　", "")
				+ " (2)");
	}

	public void backTo() {
		// Stores the current hint text for page 2 before the result is set.
		megUtil.saveCons(mPAGE, mytvHint.getText().toString());

		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("startpage", StartPage);
		b.putString("ssdate", tmpss);
		i.putExtras(b);
		setResult(RESULT_OK, i);
	}

	@Override
	public void onBackPressed() {
		// In landscape, Back only returns to portrait and keeps the activity open.
		if (megUtil.isHorizontal()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			backTo();
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		// backTo also runs on pause and stop, so the result is set however the activity is left.
		backTo();
		super.onPause();
	}

	@Override
	protected void onStop() {
		backTo();
		super.onStop();
	}

	public void initChart2() {
		// The first three labels are cut before their first "(", the fourth is kept whole.
		Factor = new String[] {
				getBaseContext().getResources().getText(R.string.Pg2_f1)
						.toString().split("\\(")[0],
				getBaseContext().getResources().getText(R.string.Pg2_f2)
						.toString().split("\\(")[0],
				getBaseContext().getResources().getText(R.string.Pg2_f3)
						.toString().split("\\(")[0],
				getBaseContext().getResources().getText(R.string.Pg2_f4)
						.toString() };

		String[] Titles = new String[Factor.length];
		int i;
		for (i = 0; i < Factor.length; i++) {
			Titles[i] = Factor[i];
			// "/10" marks the first three series because their values are stored divided by 10;
			// BMI is stored as is.
			if (i < Factor.length - 1)
				Titles[i] += "/10";
		}

		// The Y axis spans at least 1 to 30 and is raised to the largest plotted value.
		double Ymax = 30D, Ymin = 1D;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		String lastTime = "";

		open_dbs();
		PG2_Last_ID = -1;

		// Ordered by keyin_date, so x positions 1..count follow the dates.
		Cursor cursor = db.query("mydata", new String[] {
				"chart_num", "keyin_date", "kval", "_id" }, "chart_num=?",
				new String[] { mPAGE + "" }, null, null, "keyin_date");
		count = cursor.getCount();

		String[] xLabels = new String[count];

		// With no rows each series gets one zero point, so the dataset and renderer still see four
		// series.
		if (count <= 0) {
			for (i = 0; i < Factor.length; i++) {
				x.add(new double[] { 0 });
				y.add(new double[] { 0 });
			}
			pageTitle.setText(getBaseContext().getResources().getText(
					R.string.MB2));
			bw = bh = 0;
			mytvHint.setText("");
		} else {
			// tmp is indexed [series][row].
			double[][] tmp = new double[Factor.length][count];
			double[] xx = new double[count];

			int ii = 0;
			while (cursor.moveToNext()) {
				String[] datas = cursor.getString(2).split(",");
				xx[ii] = ii + 1;
				for (i = 0; i < Factor.length; i++) {
					tmp[i][ii] = Double.parseDouble(datas[i]);
					// A zero or negative value after the first row repeats the previous one: waist
					// 8.0 then 0 plots 8.0 twice; a zero first row stays 0.
					if (tmp[i][ii] <= 0 && ii > 0)
						tmp[i][ii] = tmp[i][ii - 1];
					if (tmp[i][ii] > Ymax)
						Ymax = tmp[i][ii];

					// Rows come oldest first, so bwa ends as the newest positive waist.
					float bwa_tmp = Float.parseFloat(datas[2]);
					if (bwa_tmp > 0)
						bwa = bwa_tmp;

					// The last row supplies height, weight and BMI for check_BMI.
					if (ii == count - 1) {
						bh = Float.parseFloat(datas[0]);
						bw = Float.parseFloat(datas[1]);
						bmi = Float.parseFloat(datas[3]);
					}
				}
				// Axis label built from year2 and the date with dashes removed.
				xLabels[ii] = megUtil.MakeXLabel(year2, cursor.getString(1)
						.replace("-", ""));
				ii++;
				// Keeps the newest row's _id and date for deletion and the title.
				if (ii == count) {
					PG2_Last_ID = Integer.parseInt(cursor.getString(3));
					lastTime = cursor.getString(1);
				}
			}

			// All four series share the same x array.
			for (i = 0; i < Factor.length; i++) {
				x.add(xx);
				y.add(tmp[i]);
			}

			pageTitle.setText(megUtil.get_days_info(lastTime));
		}
		cursor.close();
		close_dbs();

		Drawing mDrawing = new Drawing();
		XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);

		int[] colors = new int[] { Color.GREEN, Color.YELLOW, Color.CYAN,
				Color.MAGENTA };
		PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.SQUARE, PointStyle.TRIANGLE, PointStyle.X };

		XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(
				Factor.length, colors, style, xLabels);

		String Cht_name = "";
		for (i = 0; i < Factor.length; i++) {
			Cht_name += Factor[i];
			if (i < Factor.length - 1)
				Cht_name += "/";
		}
		// The X range runs from 0 to the number of points.
		mDrawing.setChartSettings(mRenderer, Cht_name,
				getBaseContext().getResources().getText(R.string.GraphicX)
						.toString(), getBaseContext().getResources().getText(
						R.string.GraphicY).toString(), 0, x.get(0).length,
				Ymin, Ymax, Color.BLACK, Color.WHITE, gphvector, Factor.length);
		setLayout();

		GPH.removeAllViews();
		// Two separate views draw the same dataset and renderer: a small one in GPH and a big one
		// in gphBIG inside the mask.
		View mChart = ChartFactory.getLineChartView(getBaseContext(), dataset,
				mRenderer);
		GPH.addView(mChart);
		
		// Big Graphic
		 LinearLayout lyout = (LinearLayout) findViewById(R.id.gphBIG);
	        lyout.removeAllViews();
	        View mChart1 = ChartFactory.getLineChartView(this, dataset,mRenderer);
	        lyout.addView(mChart1);

		// Only with data is the BMI rated; an empty chart leaves the hint cleared.
		if (count > 0)
			check_BMI(bmi, mSex, mAge, bh, bw, bwa);

		// Focusing the title and hiding the keyboard keeps the entry fields from holding input
		// focus after a redraw.
		pageTitle.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);

		// Landscape shows the big chart; portrait shows the entry page.
		if (megUtil.isHorizontal()){
			LY_Pg2.setVisibility(LinearLayout.GONE);
			LY_Mask.setVisibility(LinearLayout.VISIBLE);
		} else {
			LY_Pg2.setVisibility(LinearLayout.VISIBLE);
			LY_Mask.setVisibility(LinearLayout.GONE);
		}
	}

	public void setLayout() {
		// The Set button is not in this list and is left to its own layout.
		Button btns[] = new Button[] { mPg2_Btn_Ext, mPg2_Btn_Home,
				mPg2_Btn_SaveRec, mPg2_Btn_DelRec, mPg2_Btn_CmpRec,
				mPg2_Btn_Doc,mMask_Btn_Zoomout };

		TextView[] tvs = new TextView[] { mytvHint, pageTitle,
				(TextView) findViewById(R.id.textView21),
				(TextView) findViewById(R.id.textView22),
				(TextView) findViewById(R.id.textView23) };

		EditText[] eds = new EditText[] {
				(EditText) findViewById(R.id.Pg2_f1),
				(EditText) findViewById(R.id.Pg2_f2),
				(EditText) findViewById(R.id.Pg2_f3) };

		megUtil.fixLayout(GPH, btns, tvs, eds, null);
	}

	public void compress() {
		open_dbs();
		// Date order makes each pair two neighbouring records.
		Cursor cursor = db.query("mydata", new String[] {
				"chart_num", "keyin_date", "kval", "_id" }, "chart_num=?",
				new String[] { mPAGE + "" }, null, null, "keyin_date");
		count = cursor.getCount();

		// With fewer than two rows nothing is changed.
		if (count >= 2) {
			boolean odd = false;
			// An odd last row is left out of pairing and copied unchanged.
			if (count % 2 > 0) {
				count--;
				odd = true;
			}

			// mytmp is emptied first so only this run's rows are copied back.
			db.execSQL("DELETE FROM mytmp");
			String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";

			String[] dat1, dat2;
			String[] dat3 = new String[4]; // bh,bw,bwa,bmi

			float kbh = 0, kbw = 0;
			cursor.moveToNext();
			dat1 = cursor.getString(2).split(",");
			// With 5 rows: i=0 merges rows 0 and 1, i=1 loads row 2, i=2 merges rows 2 and 3, then
			// row 4 is copied, leaving 3 rows.
			for (int i = 0; i < count - 1; i++) {
				cursor.moveToNext();
				// Even steps merge with the held row; odd steps load the next pair's first row.
				if (i == 0 || i % 2 == 0) {
					dat2 = cursor.getString(2).split(",");

					for (int j = 0; j < 3; j++) {
						float kk1 = Float.parseFloat(dat1[j]), kk2 = Float
								.parseFloat(dat2[j]), kk;
						// A value of zero or less counts as missing: 17.0 and 17.2 give 17.1,
						// while 8.0 and 0 give 8.0.
						if (kk1 <= 0)
							kk = kk2;
						else if (kk2 <= 0)
							kk = kk1;
						else
							kk = (kk1 + kk2) / 2F;

						// The stored height/10 is metres and the stored weight×10 is kilograms:
						// 17.10 and 7.00 give BMI 70 / 1.71² = 23.94.
						if (j == 0)
							kbh = kk / 10F;
						if (j == 1)
							kbw = kk * 10F;
						dat3[j] = dFormat.format(kk);
					}
					dat3[3] = dFormat.format(kbw / Math.pow(kbh, 2));

					// The merged row keeps the later row's _id and date; Arrays.toString joins
					// with ", ", and the leading spaces are accepted later because Float and
					// Double parsing trim whitespace.
					String sql = b_sql + cursor.getString(3) + ",'" + mPAGE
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
				String sql = b_sql + cursor.getString(3) + ",'" + mPAGE + "','"
						+ cursor.getString(1)
						+ "','" + cursor.getString(2) + "')";
				db.execSQL(sql);
			}

			cursor.close();
			close_dbs();
			open_dbs();
			// SELECT * copies by position, so mytmp's columns must line up with mydata's.
			db.execSQL("DELETE FROM mydata WHERE chart_num=" + mPAGE);
			db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
			close_dbs();
		} else
			cursor.close();
		close_dbs();
	}

	public void check_BMI(float bmi, int man, int age, float bh, float bw,
			float bwa) {
		// This local format shadows the field and uses the default locale's symbols.
		DecimalFormat dFormat = new DecimalFormat("##0.00");

		String ret, ret18 = "";
		boolean good = true;
		// Undoes the tenths scaling: 17.0 becomes 170 cm.
		bh = bh * 10F;
		bw = bw * 10F;
		bwa = bwa * 10F;
		float[] range = new float[3];
		// Below age 2 nothing is rated and the hint is not changed.
		if (age >= 2) {// 2歲後
			if (age >= 2 && age <= 18) {
				String[] F_CH_BMI = new String[19], M_CH_BMI = new String[19];
				F_CH_BMI[2] = "14.9,17.3,18.3";
				F_CH_BMI[3] = "14.5,17.2,18.5";
				F_CH_BMI[4] = "14.2,17.1,18.6";
				F_CH_BMI[5] = "13.9,17.1,18.9";
				F_CH_BMI[6] = "13.6,17.2,19.1";
				F_CH_BMI[7] = "14.4,18,20.3";
				F_CH_BMI[8] = "14.6,18.8,21";
				F_CH_BMI[9] = "14.9,19.3,21.6";
				F_CH_BMI[10] = "15.2,20.1,22.3";
				F_CH_BMI[11] = "15.8,20.9,23.1";
				F_CH_BMI[12] = "16.4,21.6,23.9";
				F_CH_BMI[13] = "17,22.2,24.6";
				F_CH_BMI[14] = "17.6,22.7,25.1";
				F_CH_BMI[15] = "18,22.7,25.3";
				F_CH_BMI[16] = "18.2,22.7,25.3";
				F_CH_BMI[17] = "18.3,22.7,25.3";
				F_CH_BMI[18] = "18.3,22.7,25.3";

				M_CH_BMI[2] = "15.2,17.7,19";
				M_CH_BMI[3] = "14.8,17.7,19.1";
				M_CH_BMI[4] = "14.4,17.7,19.3";
				M_CH_BMI[5] = "14,17.7,19.4";
				M_CH_BMI[6] = "13.9,17.9,19.7";
				M_CH_BMI[7] = "14.7,18.6,21.2";
				M_CH_BMI[8] = "15,19.3,22";
				M_CH_BMI[9] = "15.2,19.7,22.5";
				M_CH_BMI[10] = "15.4,20.3,22.9";
				M_CH_BMI[11] = "15.8,21,23.5";
				M_CH_BMI[12] = "16.4,21.5,24.2";
				M_CH_BMI[13] = "17,22.2,24.8";
				M_CH_BMI[14] = "17.6,22.7,25.5";
				M_CH_BMI[15] = "18.2,23.1,25.5";
				M_CH_BMI[16] = "18.6,23.4,25.6";
				M_CH_BMI[17] = "19,23.6,25.6";
				M_CH_BMI[18] = "19.2,23.7,25.6";
				String ss[];
				// man 1 picks the male table, any other value the female one; the age's row gives
				// three thresholds.
				if (man == 1)
					ss = M_CH_BMI[age].split(",");
				else
					ss = F_CH_BMI[age].split(",");
				for (int i = 0; i < 3; i++)
					range[i] = Float.parseFloat(ss[i]);
			} else {
				// Adults use fixed thresholds.
				range[0] = 18.5F; // 過輕
				range[1] = 24F; // 正常 24
				range[2] = 27F; // 過胖 27
				// Healthy weight window is threshold × height²: 170 cm gives 53.47 to 69.36 kg.
				float bw_lo = (float) (range[0] * Math.pow(bh / 100F, 2));
				float bw_hi = (float) (range[1] * Math.pow(bh / 100F, 2));
				ret18 = "\n體重："+ dFormat1.format(bw)+ " ("+dFormat.format(bw_lo) +"~" + dFormat.format(bw_hi) +")";
				// A weight of 75 against that window is 5.64 over and clears good.
				if (bw < bw_lo) {
					good = false;
					ret18 += "\n【少了" + dFormat.format(bw_lo - bw)+ "公斤】";
					ret18 += "請增加伙食費，宅在家養尊處優！";
				} else if (bw >= bw_hi) {
					good = false;
					ret18 += "\n【多了" + dFormat.format(bw - bw_hi) + "公斤】";
					ret18 += "請調降伙食費，少吃多動到處跑！";
				}
				// 腰圍
				int wa;
				// The waist limit is a whole-number text resource per sex.
				if (man == 1)
					wa = Integer
							.parseInt(getText(R.string.Arg_MBWA).toString());
				else
					wa = Integer
							.parseInt(getText(R.string.Arg_FBWA).toString());
				ret18 += "\n腰圍：" + dFormat1.format(bwa) + " (小於" + wa + "公分)";
				float waDiff = bwa - wa;
				// Only a waist strictly above the limit is flagged.
				if (waDiff > 0) {
					good = false;
					ret18 += "\n【多了" + dFormat1.format(waDiff) + "公分】腰圍過大！";
				}
			}

			// BMI falls below range[0], in [range[0], range[1]), in [range[1], range[2]) or above;
			// the healthy message shows only if no weight or waist check failed.
			ret = "BMI：" + dFormat.format(bmi) + " (" + range[0] + "~"
					+ range[1] + ")";
			if (bmi < range[0]) {
				good = false;
				ret += "\n【體重過輕！】";
			} else if (bmi >= range[0] && bmi < range[1]) {
				if (good)
					ret += "\n【健康寶寶】";
			} else if (bmi >= range[1] && bmi < range[2]) {
				good = false;
				ret += "\n【要注意體重啦！】";
			} else {
				good = false;
				ret += "\n【太胖了！】要改變飲食習慣和作息時間！";
			}

			// Red when any check failed, yellow otherwise.
			if (!good)
				mytvHint.setTextColor(Color.RED);
			else
				mytvHint.setTextColor(Color.YELLOW);
			mytvHint.setText(ret + ret18);
		}
	}

	public void saveRecords(int CHTNum, String DT, String KV) {
		// The date column carries the literal text myDate; the real date DT goes to SaveDate
		// alongside the SQL and tmpss.
		String sql = "INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('"
				+ CHTNum + "','" + "myDate" + "','" + KV + "')";
		megUtil.SaveDate(DT, sql, tmpss);

		// Polls megUtil.Refresh, first after 1 s and then every 500 ms until it is true; then it
		// rebuilds tmpss from megUtil.tmpSS, redraws and shows a toast.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (megUtil.Refresh) {
					GPH.removeAllViews();
					tmpss = megUtil.tmpSS[0] + "-" + megUtil.tmpSS[1] + "-"
							+ megUtil.tmpSS[2];
					initChart2();
					Toast.makeText(
							getBaseContext(),
							getBaseContext().getResources().getText(
									R.string.Saved).toString(),
							Toast.LENGTH_LONG).show();
				} else
					handler.postDelayed(this, 500);
			}
		}, 1000);
	}

	public void open_dbs() {
		// Each call makes a new helper for database "eghealth" version 1; db ends as the handle
		// from getReadableDatabase and serves queries and execSQL alike.
		mdb = new MyDBHelper(this, "eghealth", null, 1);
		db = mdb.getWritableDatabase();
		db = mdb.getReadableDatabase();
	}

	public void close_dbs() {
		// Every open_dbs is followed by this call, which closes both the database and its helper.
		db.close();
		mdb.close();
	}

	/* 產生選單 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The menu is rebuilt each time it opens.
		menu.clear();
		// Version
		String[] version = megUtil.getVersionCode();
		// version[0] must parse as an integer.
		int myVersionCode = Integer.parseInt(version[0]);
		String myVersionName = version[1];

		// Item ids: 2 is the logo item, 0 clears the chart, 1 shows name and version;
		// onOptionsItemSelected switches on these ids.
		menu.add(0, 2, 0, R.string.email).setIcon(R.drawable.logo);
		menu.add(
				0,
				0,
				0,
				getBaseContext().getResources().getText(R.string.DelRec)
						.toString()
						+ "【"
						+ getBaseContext().getResources().getText(R.string.MB2)
								.toString().replace("　", "")
						+ "】"
						+ getBaseContext().getResources().getText(
								R.string.CLEARALL).toString());
		menu.add(0,
				1,
				0,
				getBaseContext().getResources().getText(
						R.string.app_name).toString()
						+ " " + myVersionName + "." + myVersionCode);

		int k1, k2 = 0;
		// When MOTTO is not "0", mottos.length random swaps shuffle megUtil's array in place,
		// since mottos holds the same reference; mottos_idx takes the last k2, or 0 when disabled.
		if (getBaseContext().getResources().getText(R.string.MOTTO).toString()
				.compareTo("0") != 0) {
			for (int i = 0; i < mottos.length; i++) {
				k1 = (int) Math.floor(Math.random() * (mottos.length));
				k2 = (int) Math.floor(Math.random() * (mottos.length));
				if (k1 != k2) {
					String tmp;
					tmp = mottos[k1];
					mottos[k1] = mottos[k2];
					mottos[k2] = tmp;
				}
			}
		}
		mottos_idx = k2;
		return true;
	}

	/* 選單功能 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		AlertDialog.Builder bld;
		switch (item.getItemId()) {
		// After confirmation every row of chart 2 is deleted and the empty chart redrawn.
		case 0:
			bld = new AlertDialog.Builder(this);
			bld.setTitle(getBaseContext().getResources().getText(R.string.YES)
					.toString()
					+ getBaseContext().getResources().getText(R.string.DelRec)
							.toString()
					+ "【"
					+ getBaseContext().getResources().getText(R.string.MB2)
							.toString().replace("　", "")
					+ "】"
					+ getBaseContext().getResources().getText(
							R.string.CLEARALL).toString()
					+ "?");

			bld
					.setPositiveButton(R.string.YES,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// 清空 Table
									open_dbs();
									db.execSQL("DELETE FROM mydata WHERE chart_num='"
											+ mPAGE + "'");
									close_dbs();

									initChart2();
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
		// Items 1 and 2 both show a motto when mottos are enabled.
		case 1:
		case 2:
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
		// The index advances and wraps: with 10 mottos, 9 becomes 0.
		mottos_idx++;
		if (mottos_idx >= mottos.length)
			mottos_idx = 0;
		bld.setMessage(mottos[mottos_idx]);
		bld.setPositiveButton(R.string.hello,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		bld.setNegativeButton(">>>", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// ">>>" opens a new dialog with the next motto.
				show_motto();
			}
		});

		bld.setCancelable(true);
		bld.create().show();
	}

}
