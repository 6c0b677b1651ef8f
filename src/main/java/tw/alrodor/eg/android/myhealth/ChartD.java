/*
 * Shows a chart of three numeric readings that the user records over time, checks the latest
 * readings against age- and sex-based thresholds, and lets the user add, delete, halve or clear
 * records. The readings are rows of the shared "mydata" table, with chart_num set to mPAGE and
 * kval holding three comma-separated values. Each button handler or dialog that changes the data
 * opens the database through open_dbs, runs its SQL, closes it with close_dbs and then calls
 * initChart. initChart redraws both chart views, refreshes hval/mval/sval and PG_Last_ID, and runs
 * check_ET to write the hint text. backTo passes StartPage and tmpss back to the calling activity
 * as its result, and runs on back, pause and stop.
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

public class ChartD extends Activity {

	/**
	 * Holds the chart view for portrait mode; initChart empties it and adds a fresh chart on every
	 * redraw.
	 */
	LinearLayout GPH;
	/**
	 * Set by initChart to the _id of the newest row, or -1 when the chart has no rows; the delete
	 * dialog acts only when it is positive.
	 */
	int PG_Last_ID;
	/**
	 * Screen density from megUtil.getDPI, handed to setChartSettings as its scale argument.
	 */
	float gphvector;
	String[] Factor;
	TextView pageTitle, mytvHint;
	EditText[] tmpET;
	Button mPg_Btn_Ext, mPg_Btn_Home, mPg_Btn_SaveRec, mPg_Btn_DelRec,
			mPg_Btn_CmpRec, mPg_Btn_Doc, mPg_Btn_Set;
	LinearLayout LY_Pg, LY_Mask;
	Button mMask_Btn_Zoomout;
	/**
	 * mAge is whole years since the intent's "mdate"; mSex comes from "msex" (default 1, which
	 * check_ET treats as the male tables); year2 is the current year modulo 100, passed to
	 * MakeXLabel.
	 */
	int mAge, mSex, year2;
	public int mottos_idx;
	public Astro mAstro = new Astro(this);
	/**
	 * The most recent nonzero value of the first, second and third fields; hval keeps the stored
	 * first value, which is a tenth of what was entered.
	 */
	float mval, sval, hval;
	DecimalFormat dFormat = new DecimalFormat("#0.0", new DecimalFormatSymbols(Locale.US));
	public egUtil megUtil = new egUtil(this);
	/**
	 * Refers to the same array as megUtil.mottos, so the shuffle in onCreateOptionsMenu reorders
	 * that array in place; megUtil must be initialised above this line.
	 */
	String[] mottos = megUtil.mottos;
	public SQLiteDatabase db;
	public MyDBHelper mdb;
	/**
	 * mPAGE is the chart_num key for every query here; StartPage stays -1 unless the Home button
	 * sets it to mPAGE, and backTo returns it.
	 */
	int count, StartPage = -1, mPAGE = 13;
	Activity atv = this;
	/**
	 * Date string passed in as "ssdate" and returned by backTo; saveRecords rebuilds it from
	 * megUtil.tmpSS after a save completes.
	 */
	public String tmpss;
	String mDate;
	Calendar cc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		egUtil.adjustFontScale(atv, getResources().getConfiguration());
		setContentView(R.layout.chartd);
		sval = mval = hval = 0;
		pageTitle = (TextView) findViewById(R.id.itemName);
		mytvHint = (TextView) findViewById(R.id.Hint);
		LY_Mask = (LinearLayout) findViewById(R.id.mask);
		// The mask layout holds the large landscape chart; initChart shows either the mask or the
		// page, depending on orientation.
		LY_Mask.setVisibility(View.GONE);
		LY_Pg = (LinearLayout) findViewById(R.id.pageD);
		GPH = (LinearLayout) findViewById(R.id.gph);

		gphvector = megUtil.getDPI();

		Intent intent = this.getIntent();
		mSex = intent.getIntExtra("msex", 1);
		tmpss = intent.getStringExtra("ssdate");
		mDate = intent.getStringExtra("mdate");

		// mdate must be "year-month-day". For example, "1950-07-15" gives 7*100+15 = 715 for
		// changAstro.
		String[] ss = mDate.split("-");
		mAstro.changAstro((Integer.parseInt(ss[1]) * 100) + (Integer.parseInt(ss[2])));
		cc = Calendar.getInstance();// 現在系統日期
		year2 = cc.get(Calendar.YEAR);
		year2 %= 100;
		long now_sec = cc.getTimeInMillis();
		cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1,
				Integer.parseInt(ss[2]), 0, 0, 0);
		// Age comes from elapsed milliseconds divided by a day's length and then by 365,
		// truncated. A birth date 72.6 years back gives mAge 72; leap days are ignored.
		mAge = (int) ((float) (now_sec - cc.getTimeInMillis())
				/ (60 * 60 * 24 * 1000) / 365);

		mPg_Btn_Ext = (Button) findViewById(R.id.Btn_Ext);
		mPg_Btn_Ext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Landscape is the orientation in which initChart shows the mask with the large
				// chart.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		});

		mPg_Btn_Home = (Button) findViewById(R.id.Btn_Home);
		mPg_Btn_Home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GPH.refreshDrawableState();
				// Makes backTo report this chart's number as the start page.
				StartPage = mPAGE;
				megUtil.setDefault(getBaseContext().getResources()
						.getText(R.string.MBD).toString());
			}
		});

		mPg_Btn_SaveRec = (Button) findViewById(R.id.Btn_SaveRec);
		megUtil.hideKeyBoard_Btn(mPg_Btn_SaveRec);
		mPg_Btn_SaveRec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs first: each non-blank field adds its absolute value to data_val,
				// so a save needs at least one nonzero number.
				tmpET = new EditText[3];
				tmpET[0] = (EditText) findViewById(R.id.FD1);
				tmpET[1] = (EditText) findViewById(R.id.FD2);
				tmpET[2] = (EditText) findViewById(R.id.FD3);
				String datas = "";
				Float data_val = 0.0f;
				int i;
				try {
					for (i = 0; i < tmpET.length; i++) {
						if (tmpET[i].getText().toString().length() > 0) {
							data_val += Math.abs(Float.parseFloat(tmpET[i].getText()
									.toString()));
						}
					}
				} catch (NumberFormatException e) {
					data_val = 0.0f;
				}
				// If every field is blank or zero, or one is no number (a lone "."), nothing is
				// saved and a NoData toast is shown instead.
				if (data_val > 0) {
					// Builds kval in field order. A blank field becomes "0", the first field is
					// divided by ten with one decimal, and the others are parsed as integers. For
					// inputs "1234", "15" and blank, this gives "123.4,15,0".
					for (i = 0; i < tmpET.length; i++) {
						if (tmpET[i].length() <= 0) {
							datas += "0";
						} else {
							if (i == 0) {
								datas += dFormat.format(Float.parseFloat(tmpET[i]
										.getText().toString()) / 10);
							} else {
								datas += Integer.parseInt(tmpET[i].getText()
										.toString());
							}
						}
						if (i < tmpET.length - 1) {
							datas += ",";
						}
					}
					// A record is always dated today; there is no date picker on save.
					cc = Calendar.getInstance();
					String[] ss = { cc.get(Calendar.YEAR) + "",
							(cc.get(Calendar.MONTH) + 1) + "",
							cc.get(Calendar.DAY_OF_MONTH) + "" };
					String fDate = megUtil.get_fullDate(ss);

					saveRecords(mPAGE, fDate, datas);

					// Fields are cleared and the chart is redrawn at once; saveRecords redraws
					// again when megUtil reports the save finished.
					for (i = 0; i < tmpET.length; i++) {
						tmpET[i].setText("");
					}
					GPH.removeAllViews();
					initChart();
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
				// Asks for a date range with two pickers, both starting at today, and deletes this
				// chart's rows whose date falls inside it.
				final LayoutInflater dialog = LayoutInflater.from(atv);
				final View dview = dialog.inflate(R.layout.delform, null);
				TextView tv = (TextView) dview.findViewById(R.id.tv1);
				tv.setText(getResources().getString(R.string.DelHint));
				Calendar cm = Calendar.getInstance();
				final DatePicker e_dstart = (DatePicker) dview
						.findViewById(R.id.datePicker1);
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

				Builder builder = new AlertDialog.Builder(atv);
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
								String eDate;
								String[] ss1 = { e_dend.getYear() + "",
										(e_dend.getMonth() + 1) + "",
										e_dend.getDayOfMonth() + "" };
								eDate = megUtil.get_fullDate(ss1);
								int sss = Integer
										.parseInt(sDate.replace("-", ""));
								int eee = Integer
										.parseInt(eDate.replace("-", ""));
								// The dates are compared as numbers with the dashes removed, and
								// swapped if needed so the BETWEEN range runs from the earlier
								// date to the later one, whichever picker holds which.
								if (sss > eee) {
									String tmp = sDate;
									sDate = eDate;
									eDate = tmp;
								}

								// A positive PG_Last_ID means the last initChart found rows, so an
								// empty chart skips the query.
								if (PG_Last_ID > 0) {
									open_dbs();
									Cursor cursor = db.query("mydata", // 資料表名字
											new String[] { "chart_num", "keyin_date",
													"kval" }, // 要取出的欄位資料
											"chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )",
											new String[] { "" + mPAGE, sDate,
													eDate }, // 查詢條件
											null, // Group By
											null, // Having
											null); // Order by
									// Rows are counted before deletion so the toast can report how
									// many will go; a range with no rows does nothing.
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

		mPg_Btn_CmpRec = (Button) findViewById(R.id.Btn_CmpRec);
		mPg_Btn_CmpRec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GPH.refreshDrawableState();
				AlertDialog.Builder builder = new AlertDialog.Builder(atv);
				builder.setMessage(getBaseContext().getResources().getText(
						R.string.CmpHint));
				builder.setCancelable(true);
				builder.setPositiveButton(getBaseContext().getResources()
						.getText(R.string.YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// compress merges records in pairs, and initChart then redraws
								// with the smaller set.
								compress();
								initChart();
							}
						});
				builder.setNegativeButton(R.string.CANCEL,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
							}
						});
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

		mPg_Btn_Set = (Button) findViewById(R.id.Btn_Set);
		mPg_Btn_Set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

		// ===Mask
		mMask_Btn_Zoomout = (Button) findViewById(R.id.Btn_mask_zoomout);
		mMask_Btn_Zoomout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});

		// First draw; it also fills hval/mval/sval and the hint via check_ET when rows exist.
		initChart();

		// check_splash decides whether the help text opens automatically for this chart number.
		if (megUtil.check_splash(mPAGE)) {
			alertDoc();
		}
		megUtil.setMainButtonsColor(new View[] { mPg_Btn_Ext, mPg_Btn_Home,
				mPg_Btn_CmpRec, mPg_Btn_DelRec, mPg_Btn_SaveRec, mPg_Btn_Doc,
				mPg_Btn_Set });
	}

	/**
	 * Saves the current hint text through saveCons and sets the activity result to StartPage and
	 * tmpss; it only sets the result and does not finish the activity.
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

	/**
	 * Shows the help as HTML (newlines in bhp become <br>), titled with MBD without its full-width
	 * spaces plus " (D)".
	 */
	void alertDoc() {
		megUtil.alertMsgHtml(
				getBaseContext().getResources().getText(R.string.docD)
						.toString()
						+ getBaseContext().getResources()
								.getText(R.string.bhp).toString()
								.replace("\n", "<br>"), getBaseContext()
						.getResources().getText(R.string.MBD).toString()
						.replace("　", "")
						+ " (D)");
	}

	@Override
	public void onBackPressed() {
		// In landscape, back first returns to portrait; only in portrait does it report the result
		// and leave.
		if (megUtil.isHorizontal()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			backTo();
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		// backTo also runs on pause and stop, so the result and saved hint stay current even when
		// the activity is left without back.
		backTo();
		super.onPause();
	}

	@Override
	protected void onStop() {
		backTo();
		super.onStop();
	}

	/**
	 * Reads every row for mPAGE in date order, builds one series per field against the row index,
	 * sets the axis range and titles, and puts the same chart into both the portrait and landscape
	 * containers.
	 */
	public void initChart() {

		Factor = new String[] {
				getBaseContext().getResources().getText(R.string.PgD_f1)
						.toString() + "(步/10)",
				getBaseContext().getResources().getText(R.string.PgD_f2)
						.toString() + "(次)",
				getBaseContext().getResources().getText(R.string.PgD_f3)
						.toString() + "(秒)" };

		String[] Titles = Factor;
		// Starting bounds, so the y axis always spans at least 5 to 30 before the margin is added.
		double Ymax = 30, Ymin = 5;
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();
		int i;
		String lastTime = "";
		open_dbs();
		// Reset so it stays -1 when no row is read.
		PG_Last_ID = -1;
		Cursor cursor = db.query("mydata", // 資料表名字
				new String[] { "chart_num", "keyin_date", "kval", "_id" },
				"chart_num=?",
				new String[] { "" + mPAGE },
				null,
				null,
				"keyin_date");

		count = cursor.getCount();
		String[] xLabels = new String[count];
		// With no rows, each series gets a single point (0,0), the readings reset to zero and the
		// hint is cleared.
		if (count <= 0) {
			for (i = 0; i < Factor.length; i++) {
				x.add(new double[] { 0 });
				y.add(new double[] { 0 });
			}
			pageTitle.setText(getBaseContext().getResources().getText(
					R.string.MBD));
			sval = mval = hval = 0.0f;
			mytvHint.setText("");
		} else {
			
			double[][] tmp = new double[Factor.length][count];
			double[] xx = new double[count];
			int ii = 0;
			Float tt = 0f;
			while (cursor.moveToNext()) {
				String[] datas = cursor.getString(2).split(",");
				// x positions are 1-based row numbers, not dates; dates appear only through
				// xLabels.
				xx[ii] = (ii + 1);
				for (i = 0; i < Factor.length; i++) {
					tmp[i][ii] = Double.parseDouble(datas[i]);
					// A zero or negative value after the first row repeats the previous row's
					// value, so a field left blank does not drop the line to zero. A zero in the
					// first row is kept.
					if (tmp[i][ii] <= 0 && ii > 0) {
						tmp[i][ii] = tmp[i][ii - 1];
					}
					if (tmp[i][ii] > Ymax) {
						Ymax = tmp[i][ii];
					}
					if (tmp[i][ii] < Ymin) {
						Ymin = tmp[i][ii];
					}
					// Rows are read oldest first, so each of hval/mval/sval ends as the newest
					// nonzero value of its field.
					tt = Float.parseFloat(datas[0].trim());
					if (tt != 0) {
						hval = tt;
					}
					tt = Float.parseFloat(datas[1].trim());
					if (tt != 0) {
						mval = tt;
					}
					tt = Float.parseFloat(datas[2].trim());
					if (tt != 0) {
						sval = tt;
					}
				}
				xLabels[ii] = megUtil.MakeXLabel(year2,
						cursor.getString(1).replace("-", ""));
				ii++;
				// Only the final row sets PG_Last_ID and lastTime, which drives the page title
				// through get_days_info.
				if (ii == count) {
					PG_Last_ID = Integer.parseInt(cursor.getString(3));
					lastTime = cursor.getString(1);
				}
			}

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
		int[] colors = new int[] { Color.YELLOW, Color.CYAN, Color.GREEN,
				Color.RED };
		PointStyle[] style = { PointStyle.CIRCLE, PointStyle.SQUARE,
				PointStyle.X, PointStyle.X };

		XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(
				Factor.length, colors, style, xLabels);
		String Cht_name = "";

		for (i = 0; i < Factor.length; i++) {
			Cht_name += Factor[i];
			if (i < Factor.length - 1) {
				Cht_name += "/";
			}
		}

		// Adds 20% of the range above and below. With bounds 5 and 30 the margin is 5, so the axis
		// runs from 0 to 35.
		double scaleMargin = (Ymax - Ymin) * 0.2f;
		Ymax += scaleMargin;
		Ymin -= scaleMargin;
		mDrawing.setChartSettings(
				mRenderer,
				Cht_name,
				getBaseContext().getResources().getText(R.string.GraphicX)
						.toString(),
				getBaseContext().getResources().getText(R.string.GraphicY)
						.toString(),
				0, // xmin
				x.get(0).length, // xmax
				Ymin, // ymin
				Ymax, // ymax
				Color.BLACK, // Label處的顏色
				Color.WHITE, // 坐標軸(xy)的顏色
				gphvector, Factor.length);// 給比例

		setLayout();

		GPH.removeAllViews();
		// Two separate views are built from the same dataset and renderer, because one view can
		// sit in only one parent.
		View mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		GPH.addView(mChart);

		LinearLayout lyout = (LinearLayout) findViewById(R.id.gphBIG);
		lyout.removeAllViews();
		mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
		lyout.addView(mChart);

		// check_ET runs only when rows exist; the empty branch has already cleared the hint.
		if (count > 0) {
			check_ET();
		}
		pageTitle.requestFocus();
		// hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);
		// Landscape shows the mask with the large chart and hides the input page; portrait does
		// the reverse.
		if (megUtil.isHorizontal()) {
			LY_Pg.setVisibility(View.GONE);
			LY_Mask.setVisibility(View.VISIBLE);
		} else {
			LY_Pg.setVisibility(View.VISIBLE);
			LY_Mask.setVisibility(View.GONE);
		}

	}

	/**
	 * Passes the page's buttons, labels and input fields to megUtil.fixLayout for sizing against
	 * the chart container.
	 */
	public void setLayout() {
		Button[] btns = { mPg_Btn_Ext, mPg_Btn_Home, mPg_Btn_SaveRec,
				mPg_Btn_DelRec, mPg_Btn_CmpRec, mPg_Btn_Doc, mMask_Btn_Zoomout };
		TextView[] tvs = { mytvHint, pageTitle,
				(TextView) findViewById(R.id.TV1) };

		EditText[] eds = { (EditText) findViewById(R.id.FD1),
				(EditText) findViewById(R.id.FD2),
				(EditText) findViewById(R.id.FD3) };
		megUtil.fixLayout(GPH, btns, tvs, eds, null);
	}

	/**
	 * Builds an INSERT whose date column holds the literal 'myDate', and hands it to
	 * megUtil.SaveDate together with the real date DT and tmpss.
	 */
	public void saveRecords(int CHTNum, final String DT, final String KV) {

		String sql = "INSERT INTO mydata (chart_num,keyin_date,kval) VALUES ('"
				+ CHTNum + "','myDate','" + KV + "')";
		megUtil.SaveDate(DT, sql, tmpss);
		final Handler handler = new Handler();
		// Polls megUtil.Refresh, first after one second and then every 500 ms with no limit. When
		// it is set, tmpss is rebuilt from tmpSS, the chart is redrawn, "Saved" is shown and
		// polling stops.
		handler.postDelayed(new Runnable() {
			@Override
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
					return;
				}
				handler.postDelayed(this, 500);
			}
		}, 1000);
	}

	/**
	 * Halves this chart's records. Consecutive rows are merged in pairs through the mytmp table,
	 * which then replaces this chart's rows in mydata. Fewer than two rows leaves the data
	 * untouched.
	 */
	public void compress() {
		open_dbs();
		Cursor cursor = db.query("mydata", // 資料表名字
				new String[] { "chart_num", "keyin_date", "kval", "_id" },
				"chart_num=?",
				new String[] { "" + mPAGE },
				null,
				null,
				"keyin_date");

		count = cursor.getCount();
		if (count >= 2) {

			boolean odd = false;
			// With an odd count, the last row is left out of the pairing and copied unchanged at
			// the end.
			if (count % 2 > 0) {
				count--;
				odd = true;
			}
			db.execSQL("DELETE FROM mytmp");
			String sql, b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";
			String[] dat1, dat2;
			String[] dat3 = new String[3];
			int i, j;
			// Row 0 is the first pivot; the loop starts on row 1.
			cursor.moveToNext();
			dat1 = cursor.getString(2).split(",");// pivot

			for (i = 0; i < count - 1; i++) {
				cursor.moveToNext();
				// Row i+1 is merged with the pivot on even i and becomes the new pivot on odd i.
				// For six rows this pairs (0,1), (2,3) and (4,5) into three records.
				if (i == 0 || i % 2 == 0) {
					dat2 = cursor.getString(2).split(",");
					for (j = 0; j < dat3.length; j++) {
						float kk, kk1 = Float.parseFloat(dat1[j]), kk2 = Float
								.parseFloat(dat2[j]);
						// Each field is averaged, except that a zero or negative side yields the
						// other side. For example, "123.4,15,0" and "120,17,28" give 121.7, 16.0
						// and 28.0.
						if (kk1 <= 0) {
							kk = kk2;
						} else if (kk2 <= 0) {
							kk = kk1;
						} else {
							kk = (kk1 + kk2) / 2;
						}
						dat3[j] = dFormat.format(kk);
					}
					// The merged record takes the later row's _id and date. Arrays.toString gives
					// "[a, b, c]", and removing the brackets leaves "a, b, c" with spaces, which
					// the parsers in initChart accept.
					sql = b_sql + cursor.getString(3) + ",'" + mPAGE + "','"
							+ cursor.getString(1) + "','"
							+ Arrays.toString(dat3).trim().replace("[", "")
									.replace("]", "") + "')";
					db.execSQL(sql);
				} else {
					dat1 = cursor.getString(2).split(",");// pivot
																		// again
				}
			}

			// The cursor is now on the unpaired last row, which is copied as it stands.
			if (odd) {
				cursor.moveToNext();
				sql = b_sql + cursor.getString(3) + ",'" + mPAGE + "','"
						+ cursor.getString(1) + "','" + cursor.getString(2)
						+ "')";
				db.execSQL(sql);
			}
			cursor.close();
			close_dbs();
			open_dbs();
			// The whole of mytmp is copied by SELECT *, so its columns must line up with mydata's
			// in order.
			db.execSQL("DELETE FROM mydata WHERE chart_num=" + mPAGE);
			db.execSQL("INSERT INTO mydata SELECT * FROM mytmp");
			close_dbs();
		} else {
			cursor.close();
		}

		close_dbs();
	}

	/**
	 * Builds the three-line hint from hval, mval and sval. When mAge is 65 or more, each value is
	 * compared with a threshold chosen by age band and sex; a value below it adds that threshold
	 * to its line and marks the result as not good.
	 */
	public void check_ET() {

		String ncon = "";
		boolean good = true;
		String hint = "";

		int[] f1_male = { 101, 95, 91 };// 大於
		int[] f1_female = { 90, 84, 84 };
		int[] f2_male = { 15, 14, 14 };
		int[] f2_female = { 14, 13, 12 };

		boolean isOld = true;
		if (mAge < 65) {
			isOld = false;
		}
		// Age bands are five years wide and capped at the last: 65–69 gives index 0, 70–74 gives
		// 1, and 75 or over gives 2. The index is used only when isOld is true, so negative values
		// for younger ages are never read.
		int ageIdx = (int) Math.floor((mAge - 65) / 5);
		if (ageIdx >= 2) {
			ageIdx = 2;
		}
		// Undoes the division by ten made when saving. For example, hval 9.5 gives 95; for a
		// 72-year-old with mSex 1 this is checked against f1_male[1] = 95 and passes.
		int hValue = (int) (hval * 10);

		if (isOld) {
			if (mSex == 1) {
				if (hValue < f1_male[ageIdx]) {
					hint = f1_male[ageIdx] + "";
				}
			} else if (hValue < f1_female[ageIdx]) {
				hint = f1_female[ageIdx] + "";
			}
		}
		if (hint.length() > 0) {
			good = false;
			ncon += getBaseContext().getResources().getText(R.string.PgD_f1)
					.toString()
					+ "("
					+ hValue + ")" + "→標準(" + hint + "步)";
		} else {
			ncon += getBaseContext().getResources().getText(R.string.PgD_f1)
					.toString() + "(" + hValue + "步)";
		}

		// 2.
		hint = "";
		// The second field uses the same band index, with the f2 tables.
		if (isOld) {
			if (mSex == 1) {
				if (mval < f2_male[ageIdx]) {
					hint = f2_male[ageIdx] + "";
				}
			} else if (mval < f2_female[ageIdx]) {
				hint = f2_female[ageIdx] + "";
			}
		}
		if (ncon.length() > 0) {
			ncon += "\n";
		}
		if (hint.length() > 0) {
			good = false;
			ncon += getBaseContext().getResources().getText(R.string.PgD_f2)
					.toString() + "(" + (int) mval + ")" + "→標準(" + hint + "次)";
		} else {
			ncon += getBaseContext().getResources().getText(R.string.PgD_f2)
					.toString() + "(" + (int) mval + "次)";
		}

		// 3
		if (ncon.length() > 0) {
			ncon += "\n";
		}
		// The third field has one fixed threshold of 30 for every age band and both sexes.
		if (sval < 30 && isOld) {
			good = false;
			ncon += getBaseContext().getResources().getText(R.string.PgD_f3)
					.toString()
					+ "(" + (int) sval + ")" + "→標準(30秒)";
		} else {
			ncon += getBaseContext().getResources().getText(R.string.PgD_f3)
					.toString() + "(" + (int) sval + "秒)";
		}

		// One colour is used when all checks pass and another when any fails.
		mytvHint.setTextColor(good ? 0xffff4588 : 0xffff0000);
		mytvHint.setText(ncon);
	}

	/**
	 * Creates a new helper on each call and overwrites mdb and db, so every call must be matched
	 * by close_dbs before the next one.
	 */
	public void open_dbs() {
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
		// getVersionCode returns the version code at index 0, which must parse as an int, and the
		// version name at index 1.
		String[] version = megUtil.getVersionCode();
		int myVersionCode = Integer.parseInt(version[0]);
		String myVersionName = version[1];

		// The item ids 0, 1 and 2 chosen here are the cases handled in onOptionsItemSelected.
		menu.add(0, 2, 0, R.string.email).setIcon(R.drawable.logo);
		menu.add(
				0,
				0,
				0,
				getBaseContext().getResources().getText(R.string.DelRec)
						.toString()
						+ "【"
						+ getBaseContext().getResources()
								.getText(R.string.MBD).toString()
								.replace("　", "") + "】"
						+ getBaseContext().getResources()
								.getText(R.string.CLEARALL).toString());
		menu.add(
				0,
				1,
				0,
				getBaseContext().getResources().getText(R.string.app_name)
						+ " " + myVersionName + "." + myVersionCode);

		// When the MOTTO resource is not "0", the shared mottos array is shuffled with as many
		// random swaps as it has entries.
		int k1 = 0, k2 = 0;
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
		// show_motto starts one past this index. k2 is the last random index drawn, or 0 when
		// mottos are disabled or the array is empty.
		mottos_idx = k2;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Item 0 asks to delete every record of this chart; items 1 and 2 both show a motto when
		// mottos are enabled.
		switch (item.getItemId()) {
		case 0:
			AlertDialog.Builder bld = new Builder(this);
			bld.setTitle(getBaseContext().getResources().getText(R.string.YES)
					+ getBaseContext().getResources().getText(R.string.DelRec)
							.toString()
					+ "【"
					+ getBaseContext().getResources().getText(R.string.MBD)
							.toString().replace("　", "") + "】"
					+ getBaseContext().getResources()
							.getText(R.string.CLEARALL).toString() + "?");
			bld.setPositiveButton(R.string.YES,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							open_dbs();
							// Deletes every row for mPAGE, then redraws as an empty chart.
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
			if (getBaseContext().getResources().getText(R.string.MOTTO)
					.toString().compareTo("0") != 0) {
				show_motto();
			}
			break;

		case 1:
			if (getBaseContext().getResources().getText(R.string.MOTTO)
					.toString().compareTo("0") != 0) {
				show_motto();
			}
			break;
		}

		return false;
	}

	/**
	 * Steps to the next motto, wrapping to the first after the last. The ">>>" button calls this
	 * method again to show the next one, and the other button closes the dialog.
	 */
	private void show_motto() {
		AlertDialog.Builder bld = new Builder(this);
		bld.setTitle(R.string.MOTTO);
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
