/*
 * Runs the blood-pressure page: it reads every `mydata` row whose `chart_num` is 3 and parses each
 * `kval` as comma-separated fields (systolic, diastolic, two fixed fields, pulse). It plots the
 * fields as five line series with AChartEngine and rates both the latest reading and the average
 * of the earlier ones in the hint text. Buttons add a reading through egUtil, delete a chosen date
 * range, merge neighbouring readings in pairs, or show help. Every database step opens a fresh
 * helper with `open_dbs` into the shared `db` and `mdb` fields and must end with `close_dbs`.
 * After each data change `initChart3` is called again to reload, redraw and re-rate.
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

public class Chart3 extends Activity {
	/**
	 * Whole years since the birth date passed in the intent, computed once in `onCreate`.
	 */
	int mAge;
	int mSex;

	/**
	 * Only valid between an `open_dbs` call and the matching `close_dbs`; each open replaces both
	 * this and `mdb`.
	 */
	public SQLiteDatabase db;
	public int mottos_idx;
	Calendar cc;
	LinearLayout GPH, LY_Pg3, LY_Mask;
	EditText[] tmpET;
	public String tmpss;
	String[] Factor;

	/**
	 * `PG3_Last_ID` holds the `_id` of the newest row for this chart, or -1 when there is none.
	 * `syst` and `dias` hold that row's values, and the `Avg_` fields cover all the other rows.
	 */
	int count, year2, PG3_Last_ID, syst, dias, Avg_syst, Avg_dias, Avg_count;
	/**
	 * Screen density from egUtil, handed to the chart settings so that sizes scale.
	 */
	float gphvector;

	Button mPg3_Btn_Ext, mPg3_Btn_Home, mPg3_Btn_SaveRec, mPg3_Btn_DelRec,
			mPg3_Btn_CmpRec, mPg3_Btn_Doc, mPg3_Btn_Set, mMask_Btn_Zoomout;
	TextView mytvHint, pageTitle;

	public Astro mAstro = new Astro(this);
	DecimalFormat dFormat = new DecimalFormat("##0");
	public MyDBHelper mdb;
	public egUtil megUtil = new egUtil(this);
	String[] mottos = megUtil.mottos;
	String mDate;
	/**
	 * Stays -1 until the Home button sets it to this page; `backTo` returns it to the caller.
	 */
	int StartPage = -1;
	/* 頁數 3-血壓測量 */
	int mPAGE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 調整字型 必須要有context getBaseContext()->Activity
		egUtil.adjustFontScale(this, getResources().getConfiguration());

		setContentView(R.layout.chart3);
		pageTitle = (TextView) findViewById(R.id.itemName);
		mytvHint = (TextView) findViewById(R.id.Pg3_Hint);// 註解
		LY_Mask = (LinearLayout) findViewById(R.id.mask);
		LY_Mask.setVisibility(View.GONE);
		LY_Pg3 = (LinearLayout) findViewById(R.id.page3);
		GPH = (LinearLayout) findViewById(R.id.gph);
		gphvector = megUtil.getDPI();

		/* intent to get additional data */
		Intent intent = getIntent();
		// A missing "msex" extra defaults to 1.
		mSex = intent.getIntExtra("msex", 1);
		tmpss = intent.getStringExtra("ssdate");
		mDate = intent.getStringExtra("mdate");
		// `mdate` must have three dash-separated numeric parts, year-month-day, or the parses
		// below throw.
		String[] ss = mDate.split("-");
		// Packs month and day as month*100+day, so the 21st of March gives 321.
		mAstro.changAstro(Integer.parseInt(ss[1]) * 100
				+ Integer.parseInt(ss[2]));

		cc = Calendar.getInstance();
		// Two-digit current year, for example 2024 gives 24, later handed to `MakeXLabel`.
		year2 = cc.get(Calendar.YEAR) % 100;
		long now_sec = cc.getTimeInMillis();
		// Calendar months are zero-based, so the month is reduced by one.
		cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1,
				Integer.parseInt(ss[2]), 0, 0, 0);
		// Milliseconds apart, divided into days and then by 365, then truncated. For example,
		// 10,000 days gives 27.39, so the age is 27.
		mAge = (int) ((now_sec - cc.getTimeInMillis())
				/ (1000 * 60 * 60 * 24f) / 365.0f);

		/* Set buttons */
		mPg3_Btn_Ext = (Button) findViewById(R.id.Btn_Ext);
		mPg3_Btn_Ext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for landscape; `initChart3` checks `isHorizontal` to swap the normal page
				// for the full-screen mask chart.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		mPg3_Btn_Home = (Button) findViewById(R.id.Btn_Home);
		mPg3_Btn_Home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GPH.refreshDrawableState();
				// Marks this page as the start page, so that `backTo` reports it to the caller.
				StartPage = mPAGE;
				megUtil.setDefault(getBaseContext().getResources()
						.getText(R.string.MB3).toString());
			}
		});

		mPg3_Btn_SaveRec = (Button) findViewById(R.id.Btn_SaveRec);
		megUtil.hideKeyBoard_Btn(mPg3_Btn_SaveRec);
		mPg3_Btn_SaveRec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				tmpET = new EditText[3];
				tmpET[0] = (EditText) findViewById(R.id.Pg3_f1);
				tmpET[1] = (EditText) findViewById(R.id.Pg3_f2);
				tmpET[2] = (EditText) findViewById(R.id.Pg3_f3);

				// Systolic and diastolic are required; an empty pulse field is stored as 0.
				if (tmpET[0].getText().toString().length() > 0
						&& tmpET[1].getText().toString().length() > 0) {
					if (tmpET[2].getText().toString().length() == 0) {
						tmpET[2].setText("0");
					}

					// 範圍檢查
					Float et1 = Float.parseFloat(tmpET[0].getText().toString());
					Float et2 = Float.parseFloat(tmpET[1].getText().toString());
					Float et3 = Float.parseFloat(tmpET[2].getText().toString());

					// A zero or negative systolic or diastolic value returns silently, with no
					// message.
					if (!(et1 > 0 && et2 > 0)) {
						return;
					}

					// Upper limits are 300 for both pressures and 350 for pulse; going past any of
					// them only shows the overflow dialog and saves nothing.
					if ((et1 > 300) || (et2 > 300) || (et3 > 350)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Chart3.this);
						builder.setMessage(getBaseContext().getResources()
								.getText(R.string.OVERFLOW));
						builder.setCancelable(true);
						builder.setPositiveButton(
								getBaseContext().getResources().getText(
										R.string.YES),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
						AlertDialog alert = builder.create();
						alert.show();

					} else {
						cc = Calendar.getInstance();
						// Uses today's date for the new reading; one is added to the month because
						// Calendar months start at 0.
						String[] ss = { "" + cc.get(Calendar.YEAR),
								"" + (cc.get(Calendar.MONTH) + 1),
								"" + cc.get(Calendar.DATE) };
						String fDate = megUtil.get_fullDate(ss);

						// Stored as "sys,dia,120,80,pulse". For example, 130, 85 and 72 become
						// "130,85,120,80,72", and `initChart3` reads the pulse from field index 4.
						String datas = tmpET[0].getText().toString() + ","
								+ tmpET[1].getText().toString() + ",120,80,"
								+ tmpET[2].getText().toString();
						saveRecords(mPAGE, fDate, datas);
						tmpET[0].setText("");
						tmpET[1].setText("");
						tmpET[2].setText("");
						GPH.removeAllViews();
						// Redraws at once; `saveRecords` redraws again once egUtil reports that
						// the save is done.
						initChart3();
					}
				} else {
					megUtil.TST(getBaseContext().getResources()
							.getText(R.string.NoData).toString());
				}

			}
		});

		mPg3_Btn_DelRec = (Button) findViewById(R.id.Btn_DelRec);
		mPg3_Btn_DelRec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Activity atv = Chart3.this;
				LayoutInflater dialog = LayoutInflater.from(atv);
				View dview = dialog.inflate(R.layout.delform, null);
				final TextView tv = (TextView) dview.findViewById(R.id.tv1);
				tv.setText(getResources().getString(R.string.DelHint));

				// Both pickers open on today's date; the user picks the start and end of the
				// range.
				Calendar cm = Calendar.getInstance();
				final DatePicker e_dstart = (DatePicker) dview
						.findViewById(R.id.datePicker1);

				e_dstart.init(cm.get(Calendar.YEAR),
						cm.get(Calendar.MONTH),
						cm.get(Calendar.DAY_OF_MONTH),
						new OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});

				final DatePicker e_dend = (DatePicker) dview
						.findViewById(R.id.datePicker2);

				e_dend.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH),
						cm.get(Calendar.DAY_OF_MONTH),
						new OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Chart3.this);
				builder.setView(dview);
				builder.setCancelable(true);
				builder.setPositiveButton(atv.getText(R.string.DelRec),
						new DialogInterface.OnClickListener() {
							/*
							 * 檢查日期是否選錯，選錯的話互調
							 */
							public void onClick(DialogInterface dialog,
									int which) {
								String[] ss = { "" + e_dstart.getYear(),
										"" + (e_dstart.getMonth() + 1),
										"" + e_dstart.getDayOfMonth() };
								String sDate = megUtil.get_fullDate(ss);

								String[] ss1 = { "" + e_dend.getYear(),
										"" + (e_dend.getMonth() + 1),
										"" + e_dend.getDayOfMonth() };
								String eDate = megUtil.get_fullDate(ss1);

								// With the dashes removed, a yyyy-mm-dd string becomes the integer
								// yyyymmdd. The comparison is in date order only when
								// `get_fullDate` pads month and day to two digits.
								int sss = Integer
										.parseInt(sDate.replace("-", ""));
								int eee = Integer
										.parseInt(eDate.replace("-", ""));

								if (sss > eee) {
									String tmp = sDate;
									sDate = eDate;
									eDate = tmp;
								}

								// `PG3_Last_ID` is positive only after `initChart3` found rows, so
								// an empty chart skips deletion. The matching rows are counted
								// first so the toast can show how many go; the range includes both
								// end dates.
								if (PG3_Last_ID > 0) {
									String myWhereClause = "chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )";
									String[] myWhereArgs = {
											"" + mPAGE,
											sDate,
											eDate
											};
									open_dbs();
									Cursor cursor = db.query("mydata", new String[] {
													"chart_num",
													"keyin_date", "kval" },
											   myWhereClause, myWhereArgs,
											   null, null, null);
									int totRecs = cursor.getCount();
									cursor.close();
									close_dbs();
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
										open_dbs();
										db.execSQL(sql);
										close_dbs();
										// Reloads the chart so the removed points disappear.
										initChart3();
									}
								}
							}
						});
				builder.setNegativeButton(atv.getText(R.string.CANCEL),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		mPg3_Btn_CmpRec = (Button) findViewById(R.id.Btn_CmpRec);
		mPg3_Btn_CmpRec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GPH.refreshDrawableState();

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Chart3.this);
				builder.setMessage(getBaseContext().getResources().getText(
						R.string.CmpHint));
				builder.setCancelable(true);
				builder.setPositiveButton(getBaseContext().getResources()
						.getText(R.string.YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Merges readings in pairs, then redraws from the shortened table.
								compress();
								initChart3();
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

		mPg3_Btn_Doc = (Button) findViewById(R.id.Btn_Doc);
		mPg3_Btn_Doc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDoc();
			}
		});

		mPg3_Btn_Set = (Button) findViewById(R.id.Btn_Set);
		mPg3_Btn_Set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu(); // to show menu
			}
		});

		mMask_Btn_Zoomout = (Button) findViewById(R.id.Btn_mask_zoomout);
		mMask_Btn_Zoomout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		// The first draw fills the chart, title and hint before the optional help dialog appears.
		initChart3();

		// `check_splash` decides whether the help text opens on its own for this page.
		if (megUtil.check_splash(mPAGE))
			alertDoc();

		View[] btns = { mPg3_Btn_Ext, mPg3_Btn_Home, mPg3_Btn_CmpRec,
				mPg3_Btn_DelRec, mPg3_Btn_SaveRec, mPg3_Btn_Doc, mPg3_Btn_Set };
		megUtil.setMainButtonsColor(btns);
	}

	/**
	 * Joins two help texts as HTML, turning newlines in the second into `<br>`. The title is the
	 * page name with full-width spaces removed, followed by " (3)".
	 */
	void alertDoc() {
		megUtil.alertMsgHtml(
				getBaseContext().getResources().getText(R.string.doc3)
						.toString()
						+ getBaseContext().getResources().getText(R.string.bhp)
								.toString().replace("\n", "<br>"),
				getBaseContext().getResources().getText(R.string.MB3)
						.toString()
						.replace("　", "") + " (3)");
	}

	/**
	 * Saves the hint text through `saveCons` and sets the result bundle ("startpage", "ssdate").
	 * It runs on back, pause and stop, so the caller gets the latest values whenever the activity
	 * finishes.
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

	@Override
	public void onBackPressed() {
		// In landscape, Back first returns to portrait instead of leaving the page.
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

	/* 取得資料庫資料並畫圖 */
	public void initChart3() {
		Factor = new String[] {
				getBaseContext().getResources().getText(R.string.Pg3_f1)
						.toString(),
				getBaseContext().getResources().getText(R.string.Pg3_f2)
				.toString(),
				getBaseContext().getResources().getText(R.string.Pg3_f3)
						.toString(),
				getBaseContext().getResources().getText(R.string.Pg3_f4)
						.toString(),
				getBaseContext().getResources().getText(R.string.Pg3_f5)
						.toString() };

		// `Titles` is the same array as `Factor`, not a copy, so cutting the first two labels
		// before "壓" also shortens them in `Factor`, and so in the chart name built below.
		String[] Titles = Factor;
		Titles[0] = Factor[0].substring(0, Factor[0].indexOf("壓", 0));
		Titles[1] = Factor[1].substring(0, Factor[1].indexOf("壓", 0));

		// `Ymax` only grows from 81 and `Ymin` only shrinks from 80, so the range is at least 1
		// wide even for an empty chart.
		double Ymax = 81, Ymin = 80;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		final String chartNumColumn = "chart_num";
		final String dateColumn = "keyin_date";
		final String valueColumn = "kval";
		String lastTime = "";
		int pulse = 0;

		open_dbs();
		PG3_Last_ID = -1;
		// Sorted by `keyin_date` ascending, so the last row read is the newest reading.
		Cursor cursor = db.query("mydata", new String[] {
				chartNumColumn, dateColumn, valueColumn, "_id" },
								   "chart_num=?", new String[] {
										   "" + mPAGE
										   },
								   null, null, dateColumn);
		count = cursor.getCount();
		String[] xLabels = new String[count];

		// With no rows, each of the five series gets a single point at (0,0) so the dataset is not
		// empty; `xLabels` stays empty.
		if (count <= 0) {
			cursor.close();
			/* 無資料 */
			for (int i = 0; i < Factor.length; i++) {
				x.add(new double[] {0});
				y.add(new double[] {0});
			}
			pageTitle.setText(getBaseContext().getResources().getText(
					R.string.MB3));
			dias = 0;
			syst = 0;
			mytvHint.setText("");
		} else {
			double[][] tmp = new double[Factor.length][count];
			double[] xx = new double[count];
			int ii = 0;
			while (cursor.moveToNext()) {
				// Any field missing from a shorter stored string stays "0".
				String[] datas = new String[5];
				datas[0] = "0";
				datas[1] = "0";
				datas[2] = "0";
				datas[3] = "0";
				datas[4] = "0";
				String[] datas0 = cursor.getString(2).split(",");

				for (int i = 0; i < datas0.length; i++)
					datas[i] = datas0[i];

				// X positions run from 1 to `count`, one per reading, whatever the gap in days
				// between them.
				xx[ii] = ii + 1;
				for (int i = 0; i < Factor.length; i++) {
					tmp[i][ii] = Double.parseDouble(datas[i]);
					// A zero or negative value after the first row repeats the previous point. For
					// example, a pulse of 0 saved after 72 is plotted as 72. The hint values set
					// below come from the raw fields, so that hint would still show 0.
					if (tmp[i][ii] <= 0 && ii > 0)
						tmp[i][ii] = tmp[i][ii - 1];

					if (tmp[i][ii] > Ymax)
						Ymax = tmp[i][ii];

					if (tmp[i][ii] < Ymin)
						Ymin = tmp[i][ii];

					// True only on the newest row; these are the values rated by `check_BP`.
					if (ii == count - 1) {
						syst = Integer.parseInt(datas[0].trim());
						dias = Integer.parseInt(datas[1].trim());
						pulse = Integer.parseInt(datas[4].trim());
					}
				}
				xLabels[ii] = megUtil.MakeXLabel(year2,
						cursor.getString(1).replace("-", ""));

				// The pre-increment makes this true on the last row, which records the newest
				// `_id` and date.
				if (++ii == count) {
					PG3_Last_ID = Integer.parseInt(cursor.getString(3));
					lastTime = cursor.getString(1);
				}
			}
			for (int i = 0; i < Factor.length; i++) {
				x.add(xx);
				y.add(tmp[i]);
			}

			// The title is built from the newest reading's date.
			pageTitle.setText(megUtil.get_days_info(lastTime));
			// 平均血壓
			Avg_syst = 0;
			Avg_dias = 0;
			cursor.close();
			// Averages every reading of this chart except the newest; the literal "3" equals
			// `mPAGE`. With one row in total, `Avg_count` is 0 and no average is rated.
			cursor = db.query("mydata",
							   new String[] { "kval" }, "_id!=? and chart_num=?",
							   new String[] {
									   "" + PG3_Last_ID, "3"
									   },
							   null, null, null);
			Avg_count = cursor.getCount();
			if (Avg_count > 0) {
				while (cursor.moveToNext()) {
					String[] sysdia = cursor.getString(0).split(",");
					// The compound `+=` converts the float sum back to int on each step, so any
					// fractional part is dropped.
					Avg_syst += Float.parseFloat(sysdia[0]);
					Avg_dias += Float.parseFloat(sysdia[1]);
				}
				// Integer division truncates first. For example, a sum of 251 over 2 readings
				// gives 125, which `dFormat` prints unchanged.
				Avg_syst = Integer.parseInt(dFormat.format(Avg_syst / Avg_count));
				Avg_dias = Integer.parseInt(dFormat.format(Avg_dias / Avg_count));
			}

			cursor.close();
		}
		close_dbs();

		Drawing mDrawing = new Drawing();
		XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);

		// The five colours and point styles follow the series order: systolic, diastolic, the two
		// fixed fields, then pulse.
		int[] colors = new int[] { Color.YELLOW, Color.CYAN, Color.RED,
								   Color.GREEN, Color.MAGENTA };
		PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,
												PointStyle.SQUARE, PointStyle.X, PointStyle.X,
												PointStyle.DIAMOND };

		XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(Factor.length,
																	 colors, style, xLabels);

		String Cht_name = "";
		for (int i = 0; i < Factor.length; i++) {
			Cht_name += Factor[i];
			if (i < Factor.length - 1)
				Cht_name += "/";
		}

		// Pads 20% of the span on both sides. For example, values from 60 to 140 give a span of 80
		// and a margin of 16, so the axis runs from 44 to 156.
		double scaleMargin = (Ymax - Ymin) * 0.2f;
		Ymax += scaleMargin;
		Ymin -= scaleMargin;
		mRenderer.setLegendTextSize(10);
		mDrawing.setChartSettings(mRenderer, Cht_name,
								   getBaseContext().getResources().getText(R.string.GraphicX)
								   .toString(), getBaseContext().getResources()
								   .getText(R.string.GraphicY).toString(), 0,
								   x.get(0).length, Ymin, Ymax, Color.BLACK, Color.WHITE,
								   gphvector, Factor.length);

		setLayout();
		GPH.removeAllViews();
		// Two views share one dataset and renderer: `gph` sits on the normal page and `gphBIG`
		// sits in the landscape mask.
		View mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		GPH.addView(mChart);

		LinearLayout lyout = (LinearLayout) findViewById(R.id.gphBIG);
		lyout.removeAllViews();
		mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		lyout.addView(mChart);

		// Only rated when data exists; with no rows the hint was already cleared above.
		if (count > 0) {
			check_BP(Avg_syst, Avg_dias, Avg_count, syst, dias, pulse, this);
		}

		// Moving focus to the title and hiding the keyboard clears the input state after a save or
		// delete.
		pageTitle.requestFocus();
		// 關鍵盤
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);

		// Landscape shows only the mask with the big chart; portrait shows the full page.
		if (megUtil.isHorizontal()) {
			LY_Pg3.setVisibility(View.GONE);
			LY_Mask.setVisibility(View.VISIBLE);
		} else {
			LY_Pg3.setVisibility(View.VISIBLE);
			LY_Mask.setVisibility(View.GONE);
		}

	}

	public void setLayout() {
		Button[] btns = { mPg3_Btn_Ext, mPg3_Btn_Home, mPg3_Btn_SaveRec, mPg3_Btn_DelRec, mPg3_Btn_CmpRec, mPg3_Btn_Doc, mMask_Btn_Zoomout };
		TextView[] tvs = { mytvHint, pageTitle,
				(TextView) findViewById(R.id.textView31),
				(TextView) findViewById(R.id.textView32) };
		EditText[] eds = { (EditText) findViewById(R.id.Pg3_f1),
						   (EditText) findViewById(R.id.Pg3_f2),
						   (EditText) findViewById(R.id.Pg3_f3) };
		// Hands the chart container, buttons, labels and inputs to egUtil to size them together.
		megUtil.fixLayout(GPH, btns, tvs, eds, null);
	}

	public void saveRecords(int CHTNum, String DT, String KV) {
		// The date value in this statement is the literal text myDate; the real date `DT` and
		// `tmpss` are passed to `SaveDate` separately.
		String sql = "INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('"+ CHTNum + "','myDate','" + KV + "')";
		megUtil.SaveDate(DT, sql, tmpss);
		final Handler handler = new Handler();
		// Polls for the end of the save: first after 1000 ms, then every 500 ms until
		// `megUtil.Refresh` is true. It then rebuilds `tmpss` from `megUtil.tmpSS`, redraws and
		// shows the saved toast.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (megUtil.Refresh) {
					GPH.removeAllViews();
					tmpss = megUtil.tmpSS[0] + "-" + megUtil.tmpSS[1] + "-"
							+ megUtil.tmpSS[2];
					initChart3();
					Toast toast = Toast.makeText(getBaseContext(), getBaseContext()
												  .getResources().getText(R.string.Saved)
												  .toString(), Toast.LENGTH_LONG);
					toast.show();
				} else
					handler.postDelayed(this, 500);
			}
		}, 1000);
	}

	public void compress() {
		// `dat3` has two slots, so only systolic and diastolic are averaged; each merged row gets
		// "120,80" and no pulse.
		String dat1[], dat2[], dat3[] = new String[2];

		open_dbs();
		Cursor cursor = db.query("mydata", new String[] {
				"chart_num", "keyin_date", "kval", "_id" },
								   "chart_num=?", new String[] {
										   "" + mPAGE
										   },
								   null, null, "keyin_date");
		count = cursor.getCount();
		// Needs at least two rows. With an odd count the newest row is kept out of the pairing and
		// copied unchanged at the end.
		if (count >= 2) {
			boolean odd = false;
			if (count % 2 > 0) {
				count--;
				odd = true;
			}
			// 清除暫存檔
			db.execSQL("DELETE FROM mytmp");
			String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";
			cursor.moveToNext();
			dat1 = cursor.getString(2).split(",");
			// Rows are paired in date order. The first of a pair goes into `dat1`, and at each
			// even `i` the current row is the second. With 5 rows, rows 1+2 are written as row 2,
			// rows 3+4 as row 4, and row 5 is copied as is.
			for (int i = 0; i < count - 1; i++) {
				cursor.moveToNext();
				if (i == 0 || i % 2 == 0) {
					dat2 = cursor.getString(2).split(",");
					for (int j = 0; j < dat3.length; j++) {
						float kk1 = Float.parseFloat(dat1[j]), kk2 = Float
								.parseFloat(dat2[j]), kk = 0;
						// If one side is zero or less, the other side is used; otherwise the mean
						// is taken. For example, 130 and 121 give 125.5, which `dFormat` rounds
						// half-even to "126".
						if (kk1 <= 0)
							kk = kk2;
						else if (kk2 <= 0)
							kk = kk1;
						else
							kk = (kk1 + kk2) / 2;

						dat3[j] = dFormat.format(kk);
					}
					// 資料寫入暫存檔
					String sql = b_sql + cursor.getString(3) + ",\'" + mPAGE
							+ "\',\'" + cursor.getString(1) + "\',\'"
							+ Arrays.toString(dat3).trim().replace("[", "")
									.replace("]", "")
							+ ",120,80" + "\')";
					db.execSQL(sql);
				} else
					dat1 = cursor.getString(2).split(",");
			}

			if (odd) {
				cursor.moveToNext();
				String sql = b_sql + cursor.getString(3) + ",\'" + mPAGE + "\',\'"
						+ cursor.getString(1) + "\',\'" + cursor.getString(2)
						+ "\')";
				db.execSQL(sql);
			}
			cursor.close();
			close_dbs();
			open_dbs();
			// Swaps in the merged rows for this chart. The `SELECT *` copy needs `mytmp` to have
			// the same columns in the same order as `mydata`.
			db.execSQL("DELETE FROM mydata WHERE chart_num=" + mPAGE);
			db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
			close_dbs();
		} else
			cursor.close();

		close_dbs();
	}

	public void check_BP(int Avg_syst, int Avg_dias, int Avg_count, int syst,
						  int dias, int pulse, Activity rs) {
		// `con_med` indexes both `condi` and `medic`; -1 means no stage label.
		int con_med = -1;
		boolean good = false;
		int[] std_syst = { 90, 120, 140, 160 };
		int[] std_dias = { 60, 80, 90, 100 };
		String[] condi = { "疑似低血壓傾向", "疑似高血壓前期", "疑似第一期高血壓",
						   "疑似第二期高血壓" };
		String[] medic = {
				"注意營養的攝取並適度運動保健",
				"要清淡飲食並戒掉抽菸、酗酒不良習慣，還要定期適度運動",
				"應即就醫，改變作息，並遵從醫師指示服藥",
				"應定期回診追蹤治療，切勿自行停藥"
						};
		String ncon = "目前血壓： " + syst + "/" + dias;
		if (pulse > 0)
			ncon += (" (心跳：" + pulse + ")");

		// "Low" means below 90 systolic or 60 diastolic, unless the gap between them is 40 or
		// less or the systolic is 120 or more. Example: 85/50 has a gap of 35, so it is not rated
		// low. Each later stage is taken only when neither value reaches a higher one.
		if (syst < std_syst[1] && !((syst >= std_syst[0] && dias >= std_dias[0])
				|| syst - dias <= 40)) {
			con_med = 0;
		}

		// syst<std_syst[2]&&dias<std_dias[2]&&(std_syst[1]<=syst||std_dias[1]<=dias)
		else if (syst < std_syst[2] && dias < std_dias[2]
				&& (syst >= std_syst[1] || dias >= std_dias[1])) {
			con_med = 1;
		}

		// syst<std_syst[3]&&dias<std_dias[3]&&(std_syst[2]<=syst||std_dias[2]<=dias)
		else if (syst < std_syst[3] && dias < std_dias[3]
				&& (syst >= std_syst[2] || dias >= std_dias[2])) {
			con_med = 2;
		}

		// syst<std_syst[3]&&dias<std_dias[3]
		else if (syst < std_syst[3] && dias < std_dias[3]) {
			good = true;
		}

		else {
			// Anything left has a systolic of 160 or more or a diastolic of 100 or more. For
			// example, 150/100 is stage 3.
			con_med = 3;
		}

		// For the current reading only the stage name is added, not the advice line.
		if (con_med >= 0)
			ncon += ("\n【" + condi[con_med] + "】");

		// 判別心跳是否過快或過慢
		String pulseHint = "";
		// A pulse of 0, the value stored when the field was left empty, also gets the slow-pulse
		// hint.
		if (pulse < 60)
			pulseHint = "\n(心跳偏慢，請定期適度運動)";
		else if (pulse > 100)
			pulseHint = "\n(心跳偏快，做做深呼吸、聽聽音樂、散散步、泡個澡或練練瑜伽)";

		// 平均血壓
		String acon = "";
		if (Avg_count > 0) {
			acon = "\n平均血壓： " + Avg_syst + "/" + Avg_dias;

			// Resetting `good` here means that when averages exist, the text colour follows the
			// average's rating, not the latest reading's.
			con_med = -1;
			good = false;
			// 90/60 120/80 140/90 160/100
			if (Avg_syst < std_syst[1] && !(Avg_syst >= std_syst[0] && Avg_dias >= std_dias[0]
					|| (Avg_syst - Avg_dias <= 40))) {
				con_med = 0;
			}

			else if (Avg_syst < std_syst[2] && Avg_dias < std_dias[2]
					&& (Avg_syst >= std_syst[1] || Avg_dias >= std_dias[1])) {
				con_med = 1;
			}

			else if (Avg_syst < std_syst[3] && Avg_dias < std_dias[3]
					&& (Avg_syst >= std_syst[2] || Avg_dias >= std_dias[2])) {
				con_med = 2;
			}

			else if (Avg_syst < std_syst[3] && Avg_dias < std_dias[3]) {
				good = true;
				// The healthy label is only shown for the average, never for the single latest
				// reading.
				acon += ("\n【健康寶寶】");
			} else {
				con_med = 3;
			}

			if (con_med >= 0) {
				acon += ("\n【" + condi[con_med] + "】" + "\n" + medic[con_med]);
			}

		}

		// 判斷畫面色彩
		if (!good)
			mytvHint.setTextColor(Color.RED);
		else
			mytvHint.setTextColor(Color.YELLOW);

		mytvHint.setText(ncon + acon + pulseHint);
	}

	public void open_dbs() {
		// Builds a new helper named "eghealth", version 1, on every call; writes such as `execSQL`
		// go through `db`.
		mdb = new MyDBHelper(getBaseContext(), "eghealth", null, 1);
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
		// Element 0 is parsed as the numeric version code and element 1 is the version name.
		String[] version = megUtil.getVersionCode();
		final int myVersionCode = Integer.parseInt(version[0]);
		final String myVersionName = version[1];
		// Item ids: 2 is the email entry, 0 clears the whole chart, and 1 shows the app name and
		// version.
		menu.add(0, 2, 0, R.string.email).setIcon(R.drawable.logo);
		menu.add(0, 0, 0, getBaseContext().getResources()
				.getText(R.string.DelRec).toString()
				+ "【"
				+ getBaseContext().getResources().getText(R.string.MB3)
						.toString().replace("　", "") + "】"
				+ getBaseContext().getResources().getText(R.string.CLEARALL)
						.toString());
		menu.add(0, 1, 0,
				getBaseContext().getResources().getText(R.string.app_name)
						+ " " + myVersionName + "." + myVersionCode);

		int k2 = 0;
		// Unless the MOTTO resource is "0", makes as many random swaps as there are mottos,
		// shuffling the array in place. The last random index `k2` becomes the starting position,
		// and it stays 0 when no shuffle runs.
		if (getBaseContext().getResources().getText(R.string.MOTTO).toString()
				.compareTo("0") != 0) {
			for (int i = 0; i < mottos.length; i++) {
				int k1 = (int) (Math.floor(Math.random() * mottos.length));
				k2 = (int) (Math.floor(Math.random() * mottos.length));
				if (k1 != k2) {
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
		switch (item.getItemId()) {
			// Asks for confirmation, then deletes every row of this chart and redraws the
			// now-empty chart.
			case (0):
				AlertDialog.Builder bld = new AlertDialog.Builder(this);
				bld.setTitle(getBaseContext().getResources().getText(R.string.YES)
							  .toString()
							  + getBaseContext().getResources()
							  .getText(R.string.DelRec).toString()
							  + "【"
							  + getBaseContext().getResources()
							  .getText(R.string.MB3).toString()
							  .replace("　", "") + "】"
							  + getBaseContext().getResources()
							  .getText(R.string.CLEARALL).toString() + "?");
				bld.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						open_dbs();
						db.execSQL("DELETE FROM mydata WHERE chart_num='" + mPAGE
										   + "'");
						close_dbs();
						initChart3();
					}
				});
				bld.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
				bld.setCancelable(true);
				bld.create().show();

				break;
			case (1):
			// The version and email items both open the motto dialog, and only when MOTTO is not
			// "0".
			case (2):
				if (getBaseContext().getResources().getText(R.string.MOTTO)
						.toString().compareTo("0") != 0)
					show_motto();
				break;
		}
		// Returns false after handling either way.
		return false;
	}

	private void show_motto() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(R.string.MOTTO);

		// Advances before showing, wrapping to 0 past the end, so the first motto shown is the one
		// after `k2`.
		mottos_idx++;
		if (mottos_idx >= mottos.length)
			mottos_idx = 0;

		bld.setMessage(mottos[mottos_idx]);
		bld.setPositiveButton(R.string.hello, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});
		// Opens a new dialog with the next motto, cycling through the array.
		bld.setNegativeButton(">>>", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				show_motto();
			}
		});
		bld.setCancelable(true);
		bld.create().show();

	}

}
