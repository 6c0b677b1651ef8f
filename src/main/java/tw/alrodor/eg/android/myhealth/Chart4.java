/*
 * Records pairs of numeric readings for chart number 4 in the SQLite table mydata, plots them as
 * two line series with achartengine, and shows a hint built from the newest pair. onCreate derives
 * an age from the mdate extra, wires the buttons and draws the chart once. Every change (save,
 * date-range delete, pair compression, clear all) writes to the database and then calls initChart.
 * initChart re-reads all rows in keyin_date order, rebuilds both chart views, and refreshes eyer,
 * eyel and PG_Last_ID, which check_ET and the delete dialog read later. Each database use is
 * wrapped in open_dbs and close_dbs.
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
import android.view.ViewGroup;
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

public class Chart4 extends Activity {

	public Astro mAstro = new Astro(this);
	public MyDBHelper mdb;
	public SQLiteDatabase db;
	LinearLayout LY_Pg, LY_Mask;
	LinearLayout GPH;
	TextView mytvHint, pageTitle;
	Button mPg_Btn_Ext, mPg_Btn_Home, mPg_Btn_Set, mPg_Btn_CmpRec,
			mPg_Btn_DelRec, mPg_Btn_SaveRec, mPg_Btn_Doc, mMask_Btn_Zoomout;
	/**
	 * Whole years from the mdate birth date to now; check_ET picks its threshold from it.
	 */
	int mAge;
	/**
	 * eyer and eyel hold the newest row's two values, or 0 when the chart has no rows; gphvector
	 * comes from megUtil.getDPI and is passed to the chart settings.
	 */
	float eyer, eyel, gphvector;
	/**
	 * Set by initChart to the _id of the newest row, or -1 when there is none; the delete dialog
	 * does nothing unless it is positive.
	 */
	int PG_Last_ID;
	/**
	 * Number of chart rows, set by initChart and compress; compress lowers it by one when the row
	 * count is odd.
	 */
	int count;
	String[] Factor;
	String mDate;
	public String tmpss;
	Calendar cc;
	public egUtil megUtil = new egUtil(this);
	String[] mottos = megUtil.mottos;
	public int mottos_idx;
	/**
	 * Stays -1 until Home is pressed, and backTo hands it back to the caller as startpage.
	 */
	int StartPage = -1;
	EditText[] tmpET;
	/**
	 * Chart number used as chart_num in every query, insert and delete.
	 */
	int mPAGE = 4;
	// Stored values are joined by ",", so the point stays "." whatever the locale.
	DecimalFormat dFormat = new DecimalFormat("#0.#", DecimalFormatSymbols.getInstance(Locale.US));

	int year2, mSex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		egUtil.adjustFontScale(this, getResources().getConfiguration());
		setContentView(R.layout.chart4);
		eyer = eyel = 0.0f;
		pageTitle = (TextView) findViewById(R.id.itemName);
		mytvHint = (TextView) findViewById(R.id.Hint);
		LY_Mask = (LinearLayout) findViewById(R.id.mask);
		LY_Mask.setVisibility(View.GONE);
		LY_Pg = (LinearLayout) findViewById(R.id.page4);
		GPH = (LinearLayout) findViewById(R.id.gph);
		gphvector = megUtil.getDPI();

		Intent intent = getIntent();
		mSex = intent.getIntExtra("msex", 1);
		tmpss = intent.getStringExtra("ssdate");
		mDate = intent.getStringExtra("mdate");

		// mdate must have the form year-month-day, because all three parts are parsed below.
		String[] ss = mDate.split("-");
		// Passes month*100+day, so month 3, day 15 gives 315.
		mAstro.changAstro(Integer.parseInt(ss[1]) * 100 + Integer.parseInt(ss[2]));

		cc = Calendar.getInstance();
		year2 = cc.get(Calendar.YEAR) % 100;
		// The current time is read before cc is moved to the birth date below.
		long now_sec = cc.getTimeInMillis();

		// Calendar months count from zero, so the parsed month is lowered by one; the time is set
		// to midnight.
		cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1,
				Integer.parseInt(ss[2]), 0, 0, 0);
		// Milliseconds are turned into days and then divided by 365 with no leap days, then
		// truncated; 2000 days gives 5.48, so the age is 5.
		mAge = (int) ((now_sec - cc.getTimeInMillis())
				/ (1000F * 60 * 60 * 24) / 365f);

		mPg_Btn_Ext = (Button) findViewById(R.id.Btn_Ext);
		mPg_Btn_Ext.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Landscape only switches layouts: initChart shows the LY_Mask layout when
				// megUtil.isHorizontal reports it.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		mPg_Btn_Home = (Button) findViewById(R.id.Btn_Home);
		mPg_Btn_Home.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();
				// Recording the page here makes backTo return it as startpage.
				StartPage = mPAGE;
				megUtil.setDefault(getBaseContext().getResources()
						.getText(R.string.MB4).toString());
			}
		});

		mPg_Btn_SaveRec = (Button) findViewById(R.id.Btn_SaveRec);
		megUtil.hideKeyBoard_Btn(mPg_Btn_SaveRec);
		mPg_Btn_SaveRec.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				tmpET = new EditText[2];
				tmpET[0] = (EditText) findViewById(R.id.FD1);
				tmpET[1] = (EditText) findViewById(R.id.FD2);
				// Text that is no number, such as a lone ".", is refused like an empty entry.
				try {
					// This loop only parses, to trigger the exception; empty fields are skipped
					// here and handled by the check below.
					for (int i = 0; i < tmpET.length; i++)
						if (tmpET[i].length() > 0)
							Float.parseFloat(tmpET[i].getText().toString());
				} catch (NumberFormatException e) {
					megUtil.TST(getBaseContext().getResources().getText(R.string.NoData).toString());
					return;
				}
				if (tmpET[0].getText().toString().length() > 0
						&& tmpET[1].getText().toString().length() > 0) {
					// Entries must be non-empty and both positive. Non-positive numbers are
					// dropped with no message.
					if (Float.parseFloat(tmpET[0].getText().toString()) > 0
							&& Float.parseFloat(tmpET[1].getText().toString()) > 0) {
						// 儲存視力資料
						cc = java.util.Calendar.getInstance();

						// Today as year, 1-based month and day strings, turned into the stored
						// date by megUtil.get_fullDate.
						String[] ss = { cc.get(Calendar.YEAR) + "",
								(cc.get(Calendar.MONTH) + 1) + "",
								cc.get(Calendar.DATE) + "" };
						String fDate = megUtil.get_fullDate(ss);

						// Stored as "first,second" in field order; initChart splits on the comma
						// and reads index 0 as eyer and index 1 as eyel.
						String datas = tmpET[0].getText().toString() + ","
								+ tmpET[1].getText().toString();
						// saveRecords redraws again later, once megUtil.Refresh is set; the redraw
						// here shows the chart at once.
						saveRecords(mPAGE, fDate, datas);

						tmpET[0].setText("");
						tmpET[1].setText("");

						GPH.removeAllViews();
						initChart();

					}
				}else{
	    			Toast.makeText(getBaseContext(),
	    					getBaseContext().getResources().getText(R.string.NoData).toString(),
	    					Toast.LENGTH_LONG).show();
				}
			}
		});

		mPg_Btn_DelRec = (Button) findViewById(R.id.Btn_DelRec);
		mPg_Btn_DelRec.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				final Activity atv = Chart4.this;
				LayoutInflater dialog = LayoutInflater.from(atv);
				ViewGroup nullParent = null;
				final View dview = dialog.inflate(R.layout.delform, nullParent);
				TextView tv = (TextView) dview.findViewById(R.id.tv1);
				tv.setText(getResources().getString(R.string.DelHint));

				Calendar cm = Calendar.getInstance();

				final DatePicker e_dstart = (DatePicker) dview
						.findViewById(R.id.datePicker1);
				// Both pickers start at today, so confirming without changes targets only today's
				// rows.
				e_dstart.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH),
						cm.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {

							}
						});

				final DatePicker e_dend = (DatePicker) dview
						.findViewById(R.id.datePicker2);
				e_dend.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH),
						cm.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});

				// 建立詢問訊息的物件, 將上述元件加到訊息中
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Chart4.this);
				builder.setView(dview);
				builder.setCancelable(true);
				builder.setPositiveButton(atv.getText(R.string.DelRec),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String[] ss = { e_dstart.getYear() + "",
										(e_dstart.getMonth() + 1) + "",
										e_dstart.getDayOfMonth() + "" };
								String sDate = megUtil.get_fullDate(ss);

								String[] ss1 = { e_dend.getYear() + "",
										(e_dend.getMonth() + 1) + "",
										e_dend.getDayOfMonth() + "" };
								String eDate = megUtil.get_fullDate(ss1);

								// 交換資料
								int sss = Integer.parseInt(sDate.replace("-",
										""));
								int eee = Integer.parseInt(eDate.replace("-",
										""));
								if (sss > eee) {
									String tmp = sDate;
									sDate = eDate;
									eDate = tmp;
								}

								// Skipped when initChart found no rows, because PG_Last_ID is then
								// -1.
								if (PG_Last_ID > 0) {
									open_dbs();
									Cursor cursor = db
											.query("mydata",
													new String[] {
															"chart_num",
															"keyin_date",
															"kval", },
													"chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )",
													new String[] {
															"" + mPAGE,
															sDate,
															eDate, },
													null, null, null);
									// Rows are counted first so the toast can report how many will
									// go; the DELETE below uses the same chart and date range.
									int totRecs = cursor.getCount();
									cursor.close();
									close_dbs();

									if (totRecs > 0) {

										megUtil.TST(totRecs
															+ getResources()
																	.getString(
																			R.string.Deleleted));

										// 符合範圍
										String sql = "DELETE FROM mydata WHERE chart_num='"
												+ mPAGE
												+ "' AND (date(keyin_date) BETWEEN date('"
												+ sDate + "') AND date('"
												+ eDate + "') )";

										open_dbs();
										db.execSQL(sql);
										close_dbs();

										// 重劃圖表
										initChart();
									} // end of if totRecs>0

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

		mPg_Btn_CmpRec = (Button) findViewById(R.id.Btn_CmpRec);
		mPg_Btn_CmpRec.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Chart4.this);
				builder.setMessage(getBaseContext().getResources().getText(
						R.string.CmpHint));
				builder.setCancelable(true);
				builder.setPositiveButton(
						getBaseContext().getResources().getText(R.string.YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// compress rewrites the stored rows, so the chart is rebuilt from
								// the new contents.
								compress();
								initChart();
							}

						});
				builder.setNegativeButton(R.string.CANCEL,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
							}
						});
				builder.create().show();

			}
		});

		mPg_Btn_Doc = (Button) findViewById(R.id.Btn_Doc);
		mPg_Btn_Doc.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDoc();
			}
		});

		mPg_Btn_Set = (Button) findViewById(R.id.Btn_Set);
		mPg_Btn_Set.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 啟動選項功能表
				openOptionsMenu();
			}
		});

		mMask_Btn_Zoomout = (Button) findViewById(R.id.Btn_mask_zoomout);
		mMask_Btn_Zoomout.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		initChart();
		// megUtil.check_splash decides whether the help text opens on its own when the page
		// starts.
		if (megUtil.check_splash(mPAGE)) {
			alertDoc();
		}
		megUtil.setMainButtonsColor(new View[] {mPg_Btn_Ext,mPg_Btn_Home,mPg_Btn_CmpRec,mPg_Btn_DelRec,mPg_Btn_SaveRec,mPg_Btn_Doc,mPg_Btn_Set});

	}

	void alertDoc() {
		// Body is doc4 followed by bhp; the title is MB4 with its full-width spaces removed and
		// the chart number in brackets.
		megUtil.alertMsg(getBaseContext().getResources().getText(R.string.doc4)
				.toString()
				+ getBaseContext().getResources().getText(R.string.bhp)
						.toString(),
				getBaseContext().getResources().getText(R.string.MB4).toString().replace("　", "") + " (" + mPAGE + ")");
	}

	/**
	 * Called from back, onPause and onStop, so the hint is saved and a result is set on every way
	 * out of the page.
	 */
	public void backTo() {
		megUtil.saveCons(mPAGE, mytvHint.getText().toString());
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putInt("startpage", StartPage);
		b.putString("ssdate", tmpss);
		i.putExtras(b);
		setResult(Activity.RESULT_OK, i);
	}

	public void onBackPressed() {
		// In landscape, Back only returns to portrait and the activity stays open.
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

	// chart setting part

	public void initChart() {
		// The two series titles; their count drives the number of series, renderer entries and
		// values read from each row.
		Factor = new String[] {
				getBaseContext().getResources().getText(R.string.Pg4_f1)
						.toString(),
				getBaseContext().getResources().getText(R.string.Pg4_f2)
						.toString() };

		String[] Titles = Factor;
		// Defaults that only survive when there are no rows; otherwise the first value overwrites
		// both.
		double Ymax = 0.7, Ymin = 0.6;

		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
		String lastTime = "";

		// get datas
		open_dbs();
		// Reset before reading, so an empty chart leaves it at -1.
		PG_Last_ID = -1;
		Cursor cursor = db.query("mydata", new String[] {
				"chart_num", "keyin_date", "kval", "_id" }, // include all
															// datas.
				"chart_num=?", new String[] { mPAGE + "" }, null, null,
				"keyin_date");

		count = cursor.getCount();
		String[] xLabels = new String[count];

		// With no rows, one zero point per series is added so the dataset is never empty, and the
		// hint and latest values are cleared.
		if (count <= 0) {
			cursor.close();
			for (int i = 0; i < Factor.length; i++) {
				x.add(new double[] { 0 });
				y.add(new double[] { 0 });
			}
			pageTitle.setText(getBaseContext().getResources().getText(
					R.string.MB4));
			eyel = eyer = 0;
			mytvHint.setText("");
		} else {
			double[][] tmp = new double[Factor.length][count];
			double[] xx = new double[count];

			String[] datas;
			int ii = 0;
			// Each kval is split on ","; x positions are 1, 2, 3… in date order, not real dates.
			while (cursor.moveToNext()) {
				datas = cursor.getString(2).split(",");
				xx[ii] = ii + 1;

				for (int i = 0; i < Factor.length; i++) {
					tmp[i][ii] = Double.parseDouble(datas[i]);
					// A non-positive value after the first row takes the previous row's plotted
					// value, so 0.8 followed by 0 plots as 0.8; a first-row value stays as stored.
					if (tmp[i][ii] <= 0 && ii > 0) {
						tmp[i][ii] = tmp[i][ii - 1]; // 若當日無資料時,取前一天的資料
					}
					// Ymin and Ymax span both series, starting from the first row's first value.
					if (ii == 0 && i == 0) {
						Ymax = Ymin = tmp[i][ii];
					} else {
						if (tmp[i][ii] > Ymax) {
							Ymax = tmp[i][ii];
						}
						if (tmp[i][ii] < Ymin) {
							Ymin = tmp[i][ii];
						}
					}

					// Reads the raw text of the last row, not the carried-forward value, so a
					// stored 0 there makes check_ET skip its hint.
					if (ii == count - 1) {
						eyer = Float.parseFloat(datas[0].trim());
						eyel = Float.parseFloat(datas[1].trim());
					}

				}

				xLabels[ii] = megUtil.MakeXLabel(year2,
						cursor.getString(1).replace("-", ""));
				ii++;
				// When the last row is reached, its _id and date become PG_Last_ID and the title's
				// date.
				if (ii == count) {
					// 最新資料的ID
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

		int[] colors = new int[] { Color.YELLOW, Color.CYAN, Color.RED,
				Color.GREEN };
		PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.SQUARE, PointStyle.X, PointStyle.X };

		XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(
				Factor.length, colors, style, xLabels);

		String Cht_name = "";
		for (int i = 0; i < Factor.length; i++) {
			Cht_name += Factor[i];
			if (i < Factor.length - 1) {
				Cht_name += "/";
			}
		}

		// Pads the y range by 20% of its height on each side; values from 0.5 to 1.0 give a margin
		// of 0.1 and an axis from 0.4 to 1.1. Equal values give no padding.
		double scaleMargin = (Ymax - Ymin) * 0.2f; // set
													// scaleMargin
													// as 20% of
													// heights.
		Ymax += scaleMargin;
		Ymin -= scaleMargin;

		// The x axis runs from 0 to the number of points, which is 1 when the chart is empty.
		mDrawing.setChartSettings(mRenderer, Cht_name, getBaseContext()
				.getResources().getText(R.string.GraphicX).toString(),
				getBaseContext().getResources().getText(R.string.GraphicY)
						.toString(), 0, x.get(0).length, Ymin, Ymax,
				Color.BLACK, Color.WHITE, gphvector, Factor.length);

		setLayout();

		// Two separate views are built from the same data because a view can have only one parent:
		// GPH is the portrait chart and gphBIG the landscape one.
		GPH.removeAllViews();
		View mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		GPH.addView(mChart);

		LinearLayout lyout = (LinearLayout) findViewById(R.id.gphBIG);
		lyout.removeAllViews();
		mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		lyout.addView(mChart);

		// The hint is only recomputed when rows exist; the empty case cleared it above.
		if (count > 0) {
			check_ET();
		}

		// Focus moves to the title and the keyboard is hidden after each redraw, including right
		// after a save.
		pageTitle.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);

		// Only one of the portrait page and the landscape mask is visible at a time.
		if (megUtil.isHorizontal()) {
			LY_Pg.setVisibility(View.GONE);
			LY_Mask.setVisibility(View.VISIBLE);
		} else {
			LY_Pg.setVisibility(View.VISIBLE);
			LY_Mask.setVisibility(View.GONE);
		}
	}

	public void setLayout() {

		// Passes every button, label and input field to megUtil.fixLayout together with the chart
		// container.
		Button[] btns = { mPg_Btn_Ext, mPg_Btn_Home, mPg_Btn_SaveRec,
				mPg_Btn_DelRec, mPg_Btn_CmpRec, mPg_Btn_Doc, mMask_Btn_Zoomout };
		TextView[] tvs = { mytvHint, pageTitle,
				(TextView) findViewById(R.id.TV1),
				(TextView) findViewById(R.id.TV2) };
		EditText[] eds = { (EditText) findViewById(R.id.FD1),
				(EditText) findViewById(R.id.FD2) };

		megUtil.fixLayout(GPH, btns, tvs, eds, null);
	}

	// save records
	public void saveRecords(int CHTNum, String DT, String KV) {
		// The insert text holds the literal myDate in the date column; it is passed with DT and
		// tmpss to megUtil.SaveDate.
		String sql = "INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('"
				+ CHTNum + "','" + "myDate" + "','" + KV + "')";

		megUtil.SaveDate(DT, sql, tmpss);

		// After a first wait of 1000 ms, the task checks megUtil.Refresh and reschedules itself
		// every 500 ms until it is set; then it rebuilds tmpss from megUtil.tmpSS, redraws and
		// shows the saved toast.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (megUtil.Refresh) {
					GPH.removeAllViews();
					tmpss = megUtil.tmpSS[0] + "-" + megUtil.tmpSS[1] + "-"
							+ megUtil.tmpSS[2];
					initChart();

					Toast.makeText(getBaseContext(),
							getBaseContext().getResources().getText(R.string.Saved).toString(),
							Toast.LENGTH_LONG).show();
				} else {
					handler.postDelayed(this, 500);
				}
			}
		}, 1000);
	}

	// 將相鄰兩筆資料平均合併為一筆
	public void compress() {
		// Merges rows in date order in pairs (1 and 2, 3 and 4, …); each merged row keeps the
		// later row's _id and date. With 5 rows, count becomes 4, two merged rows are written and
		// row 5 is copied unchanged, leaving 3.
		open_dbs();
		Cursor cursor = db.query("mydata", new String[] {
				"chart_num", "keyin_date", "kval", "_id" }, // include all
															// datas.
				"chart_num=?", new String[] { mPAGE + "" }, null, null,
				"keyin_date");

		count = cursor.getCount();
		if (count >= 2) {
			String sql;
			boolean odd = false;
			// An odd last row is left out of the pairing and copied unchanged after the loop.
			if (count % 2 > 0) {
				count--;
				odd = true;
			}

			// mytmp is emptied first, because everything in it is later copied into mydata.
			db.execSQL("DELETE FROM mytmp"); // 把 mytmp 的資料先清掉

			String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";

			float kk1, kk2, kk;

			String[] dat1, dat2, dat3;
			dat3 = new String[2];

			// dat1 holds the first row of the current pair; odd i loads it, and even i reads its
			// partner and writes the merge.
			cursor.moveToNext();
			dat1 = cursor.getString(2).split(",");

			for (int i = 0; i < count - 1; i++) {
				cursor.moveToNext();

				if (i == 0 || i % 2 == 0) {
					dat2 = cursor.getString(2).split(",");

					for (int j = 0; j < dat3.length; j++) {
						kk1 = Float.parseFloat(dat1[j]);
						kk2 = Float.parseFloat(dat2[j]);
						// A non-positive side takes the other value; otherwise the two are
						// averaged, so 0.8 and 1.0 give 0.9 and 0 and 1.0 give 1.0.
						if (kk1 <= 0) {
							kk = kk2;
						} else if (kk2 <= 0) {
							kk = kk1;
						} else {
							kk = (kk1 + kk2) / 2;
						}
						// dFormat keeps at most one decimal with a "." point.
						dat3[j] = dFormat.format(kk);
					}

					// Arrays.toString yields "[a, b]"; with the brackets removed this is "a, b",
					// and the space after the comma is harmless because Double.parseDouble ignores
					// surrounding whitespace and the last-row parse trims.
					sql = b_sql
							+ cursor.getString(3)
							+ ",'"
							+ mPAGE
							+ "','"
							+ cursor.getString(1)
							+ "','"
							+ Arrays.toString(dat3).trim().replace("[", "")
									.replace("]", "") + "')";
					db.execSQL(sql);
				} else {// i為奇數
					dat1 = cursor.getString(2).split(",");
				}

			}
			if (odd) { // 原資料為奇數,最後一筆資料略過,需另外補寫入
				cursor.moveToNext();
				sql = b_sql + cursor.getString(3) + ",'" + mPAGE + "','"
						+ cursor.getString(1) + "','" + cursor.getString(2)
						+ "')";
				db.execSQL(sql);
			}
			cursor.close();
			close_dbs();
			open_dbs();
			// The chart's rows are replaced with mytmp's rows; SELECT * requires mytmp's columns
			// to match mydata's in number and order.
			db.execSQL("DELETE FROM mydata WHERE chart_num=" + mPAGE);
			db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
			close_dbs();

		} else
			cursor.close();
		close_dbs();
	}

	public void check_ET() {
		boolean good;
		// With a missing newest value the hint keeps its previous text.
		if (eyer <= 0 || eyel <= 0)
			return;
		good = false;

		// The required value is 0.6 below age 5, 0.7 at age 5 and 0.8 from age 6.
		float et = 0.6f;
		if (mAge == 5) {
			et = 0.7f;
		} else if (mAge >= 6) {
			et = 0.8f;
		}

		String ncon = "(右)" + eyer + " / (左)" + eyel + "\n";

		// Either side below the threshold gives the red check-up message; at age 7, values 1.0 and
		// 0.7 fail because 0.7 is below 0.8.
		if (eyer < et || eyel < et) {
			// bad;
			ncon += "【視力不良，建議就醫檢查】";
		} else if (eyer >= et && eyel >= et) {
			// good
			if (Math.abs(eyer - eyel) >= 0.28f) {
				ncon += "【兩眼有視差，如有不適，應就醫檢查】";
			} else {
				good = true;
				ncon += "【健康寶寶】";
			}

		}

		// Every message except the healthy one is shown in red.
		if (!good) {
			mytvHint.setTextColor(Color.RED);
		} else {
			mytvHint.setTextColor(Color.YELLOW);
		}
		mytvHint.setText(ncon);
	}

	public void open_dbs() {
		// A new helper for database eghealth, version 1, is made on each call, so every open_dbs
		// must be followed by close_dbs.
		mdb = new MyDBHelper(getBaseContext(), "eghealth", null, 1);
		db = mdb.getWritableDatabase();
		db = mdb.getReadableDatabase();
	}

	public void close_dbs() {
		db.close();
		mdb.close();
	}

	// 選項功能表
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();

		// version[0] must be numeric; it is shown after the version name in the version item.
		String[] version = megUtil.getVersionCode();
		int myVersionCode = Integer.parseInt(version[0]);
		String myVersionName = version[1];

		// Item ids are 2 for the email item, 0 for clear-all and 1 for version info;
		// onOptionsItemSelected switches on them.
		menu.add(0, 2, 0, R.string.email).setIcon(R.drawable.logo);

		menu.add(
				0,
				0,
				0,
				getBaseContext().getResources().getText(R.string.DelRec)
						.toString()
						+ "【"
						+ getBaseContext().getResources().getText(R.string.MB4)
								.toString().replace("　", "")
						+ "】"
						+ getBaseContext().getResources().getText(
								R.string.CLEARALL).toString());// 清除所有資料
		menu.add(
				0,
				1,
				0,
				getBaseContext().getResources().getText(R.string.app_name)
						+ " " + myVersionName + "." + myVersionCode);// 版本資訊

		int k1, k2 = 0; // 最後一個為別次出現的勵志名言
		// When MOTTO is not "0", mottos.length random swaps shuffle the array; mottos is the same
		// array as megUtil.mottos, so that array is reordered too.
		if (getBaseContext().getResources().getText(R.string.MOTTO).toString()
				.compareTo("0") != 0) {
			for (int i = 0; i < mottos.length; i++) {
				k1 = (int) Math.floor(Math.random() * mottos.length);
				k2 = (int) Math.floor(Math.random() * mottos.length);
				if (k1 != k2) {
					String tmp = mottos[k1];
					mottos[k1] = mottos[k2];
					mottos[k2] = tmp;
				}
			}

		}
		// The last swap index, or 0 when no shuffle ran, is where show_motto starts counting from.
		mottos_idx = k2;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) { // 得知點選哪一個選項
		// After confirmation, every row for this chart is deleted and the empty chart is redrawn.
		case 0: // 清除資料
			AlertDialog.Builder bld = new AlertDialog.Builder(Chart4.this);
			bld.setTitle(getBaseContext().getResources().getText(R.string.YES)
					.toString()
					+ getBaseContext().getResources()
							.getText(R.string.DelRec).toString()
					+ "【"
					+ getBaseContext().getResources().getText(R.string.MB4)
							.toString().replace("　", "")
					+ "】"
					+ getBaseContext().getResources().getText(R.string.CLEARALL)
							.toString()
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

		// The email and version items both only show a motto, and only when MOTTO is not "0".
		case 2:
		case 1:
			if (getBaseContext().getResources().getText(R.string.MOTTO)
					.toString().compareTo("0") != 0) {
				show_motto();
			}
			break;
		}
		// Returns false for every item.
		return false;
	}

	private void show_motto() {
		AlertDialog.Builder bld = new AlertDialog.Builder(Chart4.this);
		bld.setTitle(R.string.MOTTO);
		// The index moves forward before display and wraps to 0 at the end, so each ">>>" press
		// shows the next motto in the shuffled order.
		mottos_idx++;
		if (mottos_idx >= mottos.length) {
			mottos_idx = 0;
		}
		bld.setMessage(mottos[mottos_idx]);
		bld.setPositiveButton(R.string.hello,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		bld.setNegativeButton(">>>", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				show_motto();
			}
		});

		bld.setCancelable(true);
		bld.create().show();
	}

}
