/*
 * Shows a line chart of two-value records kept in the SQLite table "mydata" under chart number
 * mPAGE (7), and lets the user add, delete, average and clear those records. onCreate reads the
 * intent extras, computes the age, wires the buttons and calls initChart. initChart turns each
 * row's comma-separated kval into two series, draws them and has check_ET rate the newest pair
 * against limits that depend on mSex. Every write path (save, date-range delete, compress,
 * clear-all) ends by calling initChart again. Each database use is bracketed by open_dbs and
 * close_dbs, which share the db and mdb fields. backTo returns startpage and ssdate as the
 * activity result on back, pause and stop.
 */
package tw.alrodor.eg.android.myhealth;

import android.annotation.SuppressLint;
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

public class Chart7 extends Activity {
	// variable
	public Astro mAstro = new Astro(this);
	/**
	 * The "#0" pattern writes compress's averages as whole numbers with DecimalFormat's default
	 * half-even rounding, so 39.5 becomes "40" and 38.5 becomes "38".
	 */
	DecimalFormat dFormat = new DecimalFormat("#0");
	public egUtil megUtil = new egUtil(this);
	/**
	 * mottos is the same array object as megUtil.mottos, so the shuffle in onCreateOptionsMenu
	 * reorders that array in place.
	 */
	String[] Factor, mottos = megUtil.mottos;
	String mDate;
	/**
	 * StartPage stays -1 until Home is pressed. PG_Last_ID is -1 whenever initChart finds no rows,
	 * which turns the date-range delete into a no-op. year2 holds the last two digits of the
	 * current year.
	 */
	int StartPage = -1, gpt, got, mSex, count, mAge, mPAGE = 7, PG_Last_ID, year2;
	public int mottos_idx;
	LinearLayout LY_Pg, LY_Mask, GPH;
	Button mPg_Btn_Doc, mPg_Btn_Home, mPg_Btn_Ext, mPg_Btn_SaveRec,
			mPg_Btn_DelRec, mPg_Btn_CmpRec, mPg_Btn_Set, mMask_Btn_Zoomout;
	Calendar cc;
	float gphvector;
	TextView pageTitle, mytvHint;
	EditText[] tmpET;
	public String tmpss;

	/**
	 * Both fields are replaced on every open_dbs call and closed by close_dbs, so each database
	 * use must pair the two calls.
	 */
	public SQLiteDatabase db;
	public MyDBHelper mdb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		egUtil.adjustFontScale(this, getResources().getConfiguration());
		setContentView(R.layout.chart7);

		// With got and gpt at zero, check_ET shows nothing until initChart reads a row.
		got = 0;
		gpt = 0;
		pageTitle = (TextView) findViewById(R.id.itemName);
		mytvHint = (TextView) findViewById(R.id.Hint);

		LY_Mask = (LinearLayout) findViewById(R.id.mask);
		// The mask starts hidden; initChart later shows either the page or the mask, depending on
		// orientation.
		LY_Mask.setVisibility(View.GONE);

		LY_Pg = (LinearLayout) findViewById(R.id.page7);

		GPH = (LinearLayout) findViewById(R.id.gph);

		gphvector = megUtil.getDPI();

		Intent intent = getIntent();
		// With no "msex" extra, mSex defaults to 1, which check_ET treats as the case with the
		// higher limits of 37 and 42.
		mSex = intent.getIntExtra("msex", 1);
		tmpss = intent.getStringExtra("ssdate");

		// mDate must read year-month-day with dashes. A null extra, or fewer than three parts,
		// throws here.
		mDate = intent.getStringExtra("mdate");
		String ss[] = mDate.split("-");
		// The month and day are packed as month*100+day, so day 15 of month 3 gives 315.
		mAstro.changAstro(Integer.parseInt(ss[1]) * 100
				+ Integer.parseInt(ss[2]));

		cc = Calendar.getInstance();
		year2 = cc.get(Calendar.YEAR) % 100;
		long now_sec = cc.getTimeInMillis();
		// Calendar months are zero-based, hence the minus one.
		cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1,
				Integer.parseInt(ss[2]), 0, 0, 0);
		// Whole days are divided by 365 and truncated, so 7300 elapsed days give an age of 20.
		mAge = (int) ((now_sec - cc.getTimeInMillis())
				/ (60 * 60 * 24 * 1000f) / 365f);

		// 全螢幕
		mPg_Btn_Ext = (Button) findViewById(R.id.Btn_Ext);
		// Landscape makes initChart hide the page and show the mask with the large chart.
		mPg_Btn_Ext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		// Home鍵
		mPg_Btn_Home = (Button) findViewById(R.id.Btn_Home);
		mPg_Btn_Home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();
				// Setting StartPage to mPAGE makes backTo report 7 as the start page.
				StartPage = mPAGE;
				megUtil.setDefault(getBaseContext().getResources()
						.getText(R.string.MB7).toString());
			}
		});

		// 儲存
		mPg_Btn_SaveRec = (Button) findViewById(R.id.Btn_SaveRec);
		megUtil.hideKeyBoard_Btn(mPg_Btn_SaveRec);
		mPg_Btn_SaveRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tmpET = new EditText[2];
				tmpET[0] = (EditText) findViewById(R.id.FD1);
				tmpET[1] = (EditText) findViewById(R.id.FD2);
				// Both fields must be non-empty and both must parse above zero. Non-numeric text
				// throws in parseFloat, and a zero or negative value is dropped without a toast.
				if (tmpET[0].getText().toString().length() > 0
						&& tmpET[1].getText().toString().length() > 0) {
					if (Float.parseFloat(tmpET[0].getText().toString()) > 0
							&& Float.parseFloat(tmpET[1].getText().toString()) > 0) {
						cc = Calendar.getInstance();
						String ss[] = { cc.get(Calendar.YEAR) + "",
								(cc.get(Calendar.MONTH) + 1) + "",
								cc.get(Calendar.DAY_OF_MONTH) + "" };
						String fDate = megUtil.get_fullDate(ss);
						// The record is stored as "first,second", for example "38,42", which is
						// the format initChart and compress split on commas.
						String datas = tmpET[0].getText().toString() + ","
								+ tmpET[1].getText().toString();
						saveRecords(mPAGE, fDate, datas);
						tmpET[0].setText("");
						tmpET[1].setText("");
						// The chart is redrawn at once here, and saveRecords redraws it again once
						// megUtil.Refresh turns true.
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

		// delete
		mPg_Btn_DelRec = (Button) findViewById(R.id.Btn_DelRec);
		mPg_Btn_DelRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Activity atv = Chart7.this;
				LayoutInflater dialog = LayoutInflater.from(atv);
				ViewGroup nullParent = null;
				View dview = dialog.inflate(R.layout.delform, nullParent);
				TextView tv = (TextView) dview.findViewById(R.id.tv1);
				tv.setText(getResources().getString(R.string.DelHint));
				final Calendar cm = Calendar.getInstance();
				final DatePicker e_dstart = (DatePicker) dview
						.findViewById(R.id.datePicker1);
				// Both pickers start at today, and their change listeners do nothing.
				e_dstart.init(cm.get(Calendar.YEAR),
						cm.get(Calendar.MONTH), cm.get(Calendar.DAY_OF_MONTH),
						new OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});
				final DatePicker e_dend = (DatePicker) dview
						.findViewById(R.id.datePicker2);
				e_dend.init(cm.get(Calendar.YEAR),
						cm.get(Calendar.MONTH), cm.get(Calendar.DAY_OF_MONTH),
						new OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
							}
						});
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Chart7.this);
				builder.setView(dview);
				builder.setCancelable(true);
				builder.setPositiveButton(atv.getText(R.string.DelRec),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String ss[] = { e_dstart.getYear() + "",
										(e_dstart.getMonth() + 1) + "",
										e_dstart.getDayOfMonth() + "" };
								String sDate = megUtil.get_fullDate(ss);
								String ss1[] = { e_dend.getYear() + "",
										(e_dend.getMonth() + 1) + "",
										e_dend.getDayOfMonth() + "" };
								String eDate = megUtil.get_fullDate(ss1);
								// With the dashes removed, the two dates compare as integers. A
								// range picked backwards is swapped, so the start is never later
								// than the end.
								int sss = Integer.parseInt(sDate
										.replace("-", ""));
								int eee = Integer.parseInt(eDate
										.replace("-", ""));
								if (sss > eee) {
									String tmp = sDate;
									sDate = eDate;
									eDate = tmp;
								}

								// PG_Last_ID is only positive after initChart has found rows for
								// this chart.
								if (PG_Last_ID > 0) {
									open_dbs();
									// Rows in the range are counted first, so the toast can report
									// how many go and nothing runs when none match.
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
									close_dbs();
									if (totRecs > 0) {
										megUtil.TST(totRecs
												+ getResources().getString(
														R.string.Deleleted));
										// The DELETE repeats the query's chart and date() range
										// test, so it removes exactly the rows counted above.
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
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.create().show();
			}
		});

		// compress
		mPg_Btn_CmpRec = (Button) findViewById(R.id.Btn_CmpRec);
		// After confirmation, compress halves the record count by averaging neighbours and the
		// chart is redrawn.
		mPg_Btn_CmpRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GPH.refreshDrawableState();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Chart7.this);
				builder.setMessage(getBaseContext().getResources().getText(
						R.string.CmpHint));
				builder.setCancelable(true);
				builder.setPositiveButton(
						getBaseContext().getResources().getText(R.string.YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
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

		// Doc
		mPg_Btn_Doc = (Button) findViewById(R.id.Btn_Doc);
		mPg_Btn_Doc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDoc();
			}
		});

		// Set
		mPg_Btn_Set = (Button) findViewById(R.id.Btn_Set);
		mPg_Btn_Set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The Set button opens the same options menu built in onCreateOptionsMenu.
				openOptionsMenu();
			}
		});

		// Mask back
		mMask_Btn_Zoomout = (Button) findViewById(R.id.Btn_mask_zoomout);
		mMask_Btn_Zoomout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		// setLayout, called from initChart, reads the button fields, so this call has to follow
		// their assignment above.
		initChart();

		if (megUtil.check_splash(mPAGE)) {
			alertDoc();
		}
		megUtil.setMainButtonsColor(new View[] { mPg_Btn_Ext, mPg_Btn_Home,
				mPg_Btn_CmpRec, mPg_Btn_DelRec, mPg_Btn_SaveRec, mPg_Btn_Doc,
				mPg_Btn_Set });
	}

	void alertDoc() {
		// The message is doc7 followed by bhp. The title is MB7 with its full-width spaces
		// removed, plus " (7)".
		megUtil.alertMsg(getBaseContext().getResources().getText(R.string.doc7)
				.toString()
				+ getBaseContext().getResources().getText(R.string.bhp)
						.toString(), getBaseContext().getResources()
				.getText(R.string.MB7)
				.toString()
				.replace("　", "") + " (7)");
	}

	/**
	 * saveCons stores the current hint text first. The result bundle is rebuilt on each back,
	 * pause or stop, so it always holds the latest StartPage and tmpss.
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
		// In landscape, Back only returns to portrait and does not leave the activity.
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

	/**
	 * 繪製圖表
	 */
	public void initChart() {

		// Factor holds two labels. Its length sets both the series count and how many
		// comma-separated values are read from each row.
		Factor = new String[] {
				getBaseContext().getResources().getText(R.string.Pg7_f1)
						.toString(),
				getBaseContext().getResources().getText(R.string.Pg7_f2)
						.toString() };

		String[] Titles = Factor;
		// These defaults only survive when there are no rows. After the 20% margin they give a y
		// range of 8.8 to 10.2.
		double Ymax = 10, Ymin = 9;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
		String lastTime = "";
		open_dbs();
		// Resetting to -1 before the query keeps an empty chart from carrying over an old row id.
		PG_Last_ID = -1;
		// The rows come oldest first by keyin_date. Column 2 is kval and column 3 is _id.
		Cursor cursor = db.query("mydata", new String[] {
				"chart_num", "keyin_date", "kval", "_id" }, "chart_num=?",
				new String[] { mPAGE + "" }, null, null, "keyin_date");
		count = cursor.getCount();
		String[] xLabels = new String[count];
		int i;
		// With no rows, each series gets one point at (0,0), so the dataset is never empty.
		// xLabels stays a zero-length array.
		if (count <= 0) {
			for (i = 0; i < Factor.length; i++) {
				x.add(new double[] { 0 });
				y.add(new double[] { 0 });
			}
			pageTitle.setText(getBaseContext().getResources().getText(
					R.string.MB7));
			gpt = 0;
			got = 0;
			mytvHint.setText("");
			cursor.close();
		} else {
			double tmp[][] = new double[Factor.length][count];
			double xx[] = new double[count];
			int ii = 0;
			while (cursor.moveToNext()) {
				String datas[] = cursor.getString(2).split(",");
				// Points sit at x = 1, 2, 3 and so on, in date order.
				xx[ii] = ii + 1;
				for (i = 0; i < Factor.length; i++) {
					// A kval with fewer than two parts throws here.
					tmp[i][ii] = Double.parseDouble(datas[i]);
					// A zero or negative value after the first row repeats the previous value, so
					// "0,42" after "38,40" is plotted as 38 and 42. The first row is kept as it
					// is.
					if (tmp[i][ii] <= 0 && ii > 0) {
						tmp[i][ii] = tmp[i][ii - 1];
					}
					// Ymax and Ymin are seeded from the first factor's first value and then widen
					// over every later value of every factor.
					if (ii == 0 && i == 0) {
						Ymax = tmp[i][ii];
						Ymin = tmp[i][ii];
					} else {
						if (tmp[i][ii] > Ymax) {
							Ymax = tmp[i][ii];
						}
						if (tmp[i][ii] < Ymin) {
							Ymin = tmp[i][ii];
						}
					}
					// got and gpt come from the last row only, cut to whole numbers: "38.5" gives
					// 38, which falls on the same side of check_ET's whole-number limits.
					if (ii == count - 1) {
						// These come from the raw text, not the carried-forward values, so a zero
						// in the last row makes got 0 and check_ET skips the rating.
						got = (int) Float.parseFloat(datas[0].trim());
						gpt = (int) Float.parseFloat(datas[1].trim());
					}
				}
				xLabels[ii] = megUtil.MakeXLabel(year2,
						cursor.getString(1).replace("-", ""));
				ii++;
				// PG_Last_ID and lastTime are taken from the newest row. lastTime feeds
				// get_days_info for the title.
				if (ii == count) {
					PG_Last_ID = Integer.parseInt(cursor.getString(3));
					lastTime = cursor.getString(1);
				}
			}
			// Both series share the same xx array of positions.
			for (i = 0; i < Factor.length; i++) {
				x.add(xx);
				y.add(tmp[i]);
			}
			pageTitle.setText(megUtil.get_days_info(lastTime));
			cursor.close();
		}
		close_dbs();

		Drawing mDrawing = new Drawing();
		XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);

		// Four colors and styles are supplied, with Factor.length (two) passed as the series
		// count.
		int[] colors = new int[] { Color.YELLOW, Color.CYAN, Color.RED,
				Color.GREEN };
		PointStyle[] style = new PointStyle[] { PointStyle.CIRCLE,
				PointStyle.SQUARE, PointStyle.X, PointStyle.X };
		XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(
				Factor.length, colors, style, xLabels);

		// The labels are joined with "/", so two factors give "first/second".
		String Cht_name = "";
		for (i = 0; i < Factor.length; i++) {
			Cht_name += Factor[i];
			if (i < Factor.length - 1) {
				Cht_name += "/";
			}
		}
		// 20% of the span is added on each side, so values from 30 to 80 give 20 to 90. If all
		// values are equal, the margin is zero and Ymin equals Ymax.
		double scaleMargin = (Ymax - Ymin) * 0.2f;
		Ymax = Ymax + scaleMargin;
		Ymin = Ymin - scaleMargin;
		// The x range runs from 0 to the point count, which is 1 when there are no rows.
		mDrawing.setChartSettings(
				mRenderer,
				Cht_name,
				getBaseContext().getResources().getText(R.string.GraphicX)
						.toString(),
				getBaseContext().getResources().getText(R.string.GraphicY)
						.toString(), 0, (x.get(0)).length, Ymin, Ymax,
				Color.BLACK, Color.WHITE, gphvector, Factor.length);

		setLayout();
		GPH.removeAllViews();
		// A View can have only one parent, so two chart views are built from the same dataset and
		// renderer: one for the page and one for the gphBIG mask area.
		View mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		GPH.addView(mChart);
		LinearLayout lyout = (LinearLayout) findViewById(R.id.gphBIG);
		lyout.removeAllViews();
		mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		lyout.addView(mChart);
		if (count > 0) {
			check_ET();
		}
		// Moving focus to the title and hiding the keyboard closes the soft keyboard left open by
		// the input fields after a save.
		pageTitle.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
		Button[] btns = { mPg_Btn_Ext, mPg_Btn_Home, mPg_Btn_SaveRec,
				mPg_Btn_DelRec, mPg_Btn_CmpRec, mPg_Btn_Doc, mMask_Btn_Zoomout };
		TextView[] tvs = { mytvHint, pageTitle,
				(TextView) findViewById(R.id.TV1),
				(TextView) findViewById(R.id.TV2) };
		EditText[] eds = { (EditText) findViewById(R.id.FD1),
				(EditText) findViewById(R.id.FD2) };
		megUtil.fixLayout(GPH, btns, tvs, eds, null);
	}

	// 存檔
	public void saveRecords(int CHTNum, String DT, String KV) {
		// The keyin_date value is the literal 'myDate', handed with DT and tmpss to
		// megUtil.SaveDate.
		String sql = "INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('"
				+ CHTNum + "','myDate','" + KV + "')";

		megUtil.SaveDate(DT, sql, tmpss);

		final Handler handler = new Handler();
		// The first check runs after 1 s, then every 500 ms for as long as megUtil.Refresh stays
		// false. Once it is true, tmpss is rebuilt from the three tmpSS parts joined with "-", the
		// chart is redrawn and a toast confirms.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (megUtil.Refresh) {
					GPH.removeAllViews();
					tmpss = megUtil.tmpSS[0] + "-" + megUtil.tmpSS[1] + "-"
							+ megUtil.tmpSS[2];
					initChart();
					Toast.makeText(
							getBaseContext(),
							getBaseContext().getResources()
									.getText(R.string.Saved).toString(),
							Toast.LENGTH_LONG).show();
				} else {
					handler.postDelayed(this, 500);
				}
			}
		}, 1000);
	}

	// 資料壓縮
	public void compress() {
		open_dbs();
		Cursor cursor = db.query("mydata", new String[] {
				"chart_num", "keyin_date", "kval", "_id" }, "chart_num=?",
				new String[] { mPAGE + "" }, null, null, "keyin_date");
		count = cursor.getCount();
		// Fewer than two rows leave the data untouched. With an odd count, the last row is left
		// out of the pairing and copied unchanged further down.
		if (count >= 2) {
			boolean odd = false;
			if (count % 2 > 0) {
				count--;
				odd = true;
			}
			// mytmp is emptied first, so only this run's rows are copied back.
			db.execSQL("DELETE FROM mytmp");
			String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";
			String dat1[], dat2[], dat3[] = new String[2];
			cursor.moveToNext();
			dat1 = cursor.getString(2).split(",");
			// dat1 holds the first row of each pair. On even i the current row is the second of
			// the pair, and their average is written with that row's _id and date. On odd i the
			// current row starts the next pair. Four rows A, B, C, D give avg(A,B) at B and
			// avg(C,D) at D.
			for (int i = 0; i < count - 1; i++) {
				cursor.moveToNext();
				if (i == 0 || i % 2 == 0) {
					dat2 = cursor.getString(2).split(",");
					for (int j = 0; j < dat3.length; j++) {
						float kk, kk1 = Float.parseFloat(dat1[j]), kk2 = Float
								.parseFloat(dat2[j]);
						// If one value is zero or negative, the other is kept: 38 and 0 give 38,
						// while 38 and 41 give 39.5, written as "40".
						if (kk1 <= 0) {
							kk = kk2;
						} else {
							if (kk2 <= 0) {
								kk = kk1;
							} else {
								kk = (kk1 + kk2) / 2f;
							}
						}
						dat3[j] = dFormat.format(kk);
					}

					// Arrays.toString without its brackets stores "40, 42" with a space, which
					// initChart's Double.parseDouble and trim accept.
					String sql = b_sql + cursor.getString(3) + ",'" + mPAGE
							+ "','" + cursor.getString(1) + "','" + Arrays.toString(dat3).trim().replace("[", "").replace("]", "") + "')";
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
			// This step relies on mytmp having mydata's column order, since it copies with SELECT
			// *.
			db.execSQL("DELETE FROM mydata WHERE chart_num=" + mPAGE);
			db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
			close_dbs();
		} else
			cursor.close();
		close_dbs();
	}

	// 指數判別
	public void check_ET() {
		// Nothing is shown unless both values are positive. 45 is the shared upper limit, and the
		// lower per-value limits are 31 and 31, or 37 and 42 when mSex is 1.
		if (got > 0 && gpt > 0) {
			boolean good = false;
			int gotx = 31, gptx = 31, gopt = 45;
			if (mSex == 1) {
				gotx = 37;
				gptx = 42;
			}
			String ncon = "GOP：" + got + " / GPT：" + gpt + "\n";
			// With mSex 1, values of 30 and 40 get the first message in yellow. 38 and 40 get the
			// second in red, since 38 is not below 37. Any value of 45 or more gets the third,
			// also in red.
			if (got < gopt && gpt < gopt) {
				if (got < gotx && gpt < gptx) {
					good = true;
					ncon += "【健康寶寶】";
				} else {
					ncon += "【肝功能指數異，請至醫療院所檢查處置】";
				}
			} else {
				ncon += "【肝功能異常，請即就醫檢查治療】";
			}
			if (!good) {
				mytvHint.setTextColor(Color.RED);
			} else {
				mytvHint.setTextColor(Color.YELLOW);
			}
			mytvHint.setText(ncon);
		}
	}

	public void open_dbs() {
		// Each call builds a new helper for database "eghealth", version 1.
		mdb = new MyDBHelper(getBaseContext(), "eghealth", null, 1);
		db = mdb.getWritableDatabase();
		db = mdb.getReadableDatabase();

	}

	public void close_dbs() {
		// Calling this before any open_dbs throws, because db is still null.
		db.close();
		mdb.close();
	}

	// 下面三個為Option Menu 相關設定
	@SuppressLint("UseValueOf")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		String version[] = megUtil.getVersionCode();
		int myVersionCode = Integer.parseInt(version[0]);
		String myVersionName = version[1];
		// Item ids: 2 is the email entry, 0 is clear-all for this chart, and 1 is the app name
		// with version name and code.
		menu.add(0, 2, 0, R.string.email).setIcon(R.drawable.logo);
		menu.add(
				0,
				0,
				0,
				getBaseContext().getResources().getText(R.string.DelRec)
						.toString()
						+ "【"
						+ getBaseContext().getResources().getText(R.string.MB7)
								.toString().replace("　", "")
						+ "】"
						+ getBaseContext().getResources()
								.getText(R.string.CLEARALL).toString());
		menu.add(0, 1, 0, getBaseContext().getResources().getText(
				R.string.app_name)
				+ " " + myVersionName + "." + myVersionCode);

		int k2 = 0;
		// A MOTTO string of "0" skips the shuffle and leaves mottos_idx at 0. Otherwise,
		// mottos.length random swaps run, and the last k2 becomes the starting index.
		if (getBaseContext().getResources().getText(R.string.MOTTO).toString()
				.compareTo("0") != 0) {
			for (int i = 0; i < mottos.length; i++) {
				int k1 = (int) Math.floor(Math.random() * mottos.length);
				k2 = (int) Math.floor(Math.random() * mottos.length);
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
		// Item 0 asks for confirmation, then deletes every row of this chart and redraws. Items 1
		// and 2 both show a motto when mottos are enabled.
		switch (item.getItemId()) {
		case 0:
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setTitle(getBaseContext().getResources()
					.getText(R.string.YES).toString()
					+ getBaseContext().getResources().getText(R.string.DelRec)
							.toString()
					+ "【"
					+ getBaseContext().getResources().getText(R.string.MB7)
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
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			bld.setCancelable(true);
			bld.create().show();
			break;
		case 2:
		case 1:
			if (getBaseContext().getResources().getText(R.string.MOTTO)
					.toString().compareTo("0") != 0) {
				show_motto();
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void show_motto() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle(R.string.MOTTO);
		// The index moves forward before showing and wraps to 0, so the first motto shown follows
		// the one picked by the shuffle. An empty array makes mottos[0] throw.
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
		// ">>>" opens a fresh dialog with the next motto.
		bld.setNegativeButton(">>>", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				show_motto();
			}
		});
		bld.setCancelable(true);
		bld.create().show();
	}

}
