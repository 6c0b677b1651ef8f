/*
 * Records blood-lipid readings for chart number 6, stores them in the SQLite table mydata, draws
 * them as a four-line chart and shows a verdict on the latest reading. Each saved row holds one
 * comma-separated kval string in the order TC, TG, HDLC, LDLC, with LDLC worked out from the other
 * three when saving. initChart is the hub: it reads every row for this chart in date order, fills
 * the chart series, takes the newest row into the TC/TG/HDLC/LDLC fields and then calls check_ET
 * to build the hint text. Saving, range deletion, clearing all rows and pairwise compression each
 * change mydata and then call initChart again. The database is opened and closed around each use
 * through open_dbs and close_dbs, and backTo hands StartPage and tmpss back to the caller whenever
 * the screen pauses, stops or is left with Back.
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

//血脂異常(dyslipidemia) or Hyperlipidemia
//三酸甘油脂(TG)、總膽固醇(TC)、低密度固醇(LDL-C=總膽固醇-高密度固醇-三酸甘油脂/5)、高密度固醇(HDL-C)

public class Chart6 extends Activity {
        // 以下為圖表相關變數
        public Astro mAstro = new Astro(this);
        Calendar cc;
        /**
         * The pattern "#0" renders a number as a plain integer with no decimals or grouping, so
         * 120.0f becomes "120"; both saving and compress format kval fields through it.
         */
        DecimalFormat dFormat = new DecimalFormat("#0");
        /**
         * Filled by initChart from Pg6_f1..Pg6_f4. Its length of four sets how many
         * comma-separated fields are parsed per row and how many series are drawn, and compress
         * also sizes its buffer from it, so initChart must have run before compress.
         */
        String[] Factor;
        /**
         * Taken from megUtil.getDPI() once in onCreate and passed on to setChartSettings on every
         * redraw.
         */
        float gphvector;
        /**
         * PG_Last_ID is the _id of the newest row after initChart, or -1 when the chart has no
         * rows; the range-delete dialog only touches the database while it is positive.
         */
        int count, year2, PG_Last_ID;
        public SQLiteDatabase db;
        public MyDBHelper mdb;
        String mDate;
        // 以上為圖表相關變數

        public egUtil megUtil = new egUtil(this);
        /**
         * The same array object as megUtil.mottos, so the shuffle in onCreateOptionsMenu reorders
         * that array in place.
         */
        String[] mottos = megUtil.mottos;
        /**
         * Position of the motto most recently shown; show_motto moves it forward by one before
         * each display.
         */
        public int mottos_idx;

        EditText[] tmpET;
        TextView mytvHint, pageTitle;
        public String tmpss;
        LinearLayout GPH;
        /**
         * StartPage stays -1 until Home is pressed, which sets it to mPAGE; backTo returns it to
         * the caller. mPAGE is the chart_num value for every row this screen reads, writes or
         * deletes.
         */
        int StartPage = -1, mPAGE = 6, mSex, mAge, LDLC, HDLC, TG, TC;
        LinearLayout LY_Mask, LY_Pg;
        Button mPg_Btn_Home, mPg_Btn_Ext, mPg_Btn_SaveRec, mPg_Btn_DelRec, mPg_Btn_CmpRec, mPg_Btn_Doc, mPg_Btn_Set, mMask_Btn_Zoomout;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                egUtil.adjustFontScale(this, this.getResources().getConfiguration());
                this.setContentView(R.layout.chart6);

                // Zeroed so check_ET, which only reports when HDLC is positive, stays silent until
                // a row has been loaded.
                LDLC = 0;
                HDLC = 0;
                TG = 0;
                TC = 0;
                pageTitle = (TextView) findViewById(R.id.itemName);
                mytvHint = (TextView) findViewById(R.id.Hint);
                LY_Mask = (LinearLayout) findViewById(R.id.mask);
                LY_Mask.setVisibility(View.GONE);
                LY_Pg = (LinearLayout) findViewById(R.id.page6);
                GPH = (LinearLayout) findViewById(R.id.gph);
                gphvector = megUtil.getDPI();
                Intent intent = this.getIntent();
                // The default of 1 selects the male thresholds in check_ET; any other value
                // selects the female ones.
                mSex = intent.getIntExtra("msex", 1);
                tmpss = intent.getStringExtra("ssdate");
                mDate = intent.getStringExtra("mdate");
                // mdate must be year-month-day separated by dashes; the three parts feed both the
                // Astro key and the age calculation below.
                String[] ss = mDate.split("-");
                // The key is month*100+day, so the 21st of March gives 321.
                mAstro.changAstro(Integer.parseInt(ss[1]) * 100 + Integer.parseInt(ss[2]));
                cc = Calendar.getInstance();
                // The current year modulo 100, passed on to MakeXLabel when building the x-axis
                // labels.
                year2 = cc.get(Calendar.YEAR) % 100;
                long now_sec = cc.getTimeInMillis();
                // cc is moved from now to midnight on the given date; the month is reduced by one
                // because Calendar months count from zero.
                cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1, Integer.parseInt(ss[2]), 0, 0, 0);
                // Elapsed milliseconds divided by 86,400,000 per day and then by 365, truncated
                // toward zero; 12,000 days gives 32.87 and therefore 32. Leap days are not counted
                // separately.
                mAge = (int) ((now_sec - cc.getTimeInMillis()) / 86400000F / 365.0F);

                mPg_Btn_Ext = (Button) findViewById(R.id.Btn_Ext);
                // Only requests landscape; initChart then shows LY_Mask in place of LY_Pg whenever
                // megUtil.isHorizontal() reports a horizontal screen.
                mPg_Btn_Ext.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                Chart6.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                });
                mPg_Btn_Home = (Button) findViewById(R.id.Btn_Home);
                mPg_Btn_Home.setOnClickListener(new View.OnClickListener() {
                        // Home does not close the screen itself; it marks StartPage so the next
                        // backTo hands mPAGE back to the caller.
                        public void onClick(View v) {
                                GPH.refreshDrawableState();
                                StartPage = mPAGE;
                                megUtil.setDefault(getBaseContext().getResources().getText(R.string.MB6).toString());
                        }
                });
                mPg_Btn_SaveRec = (Button) findViewById(R.id.Btn_SaveRec);
                megUtil.hideKeyBoard_Btn(mPg_Btn_SaveRec);
                mPg_Btn_SaveRec.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Field order fixes the stored order: FD1 is TC, FD2 is TG, FD3 is
                                // HDLC.
                                tmpET = new EditText[3];
                                tmpET[0] = (EditText) findViewById(R.id.FD1);
                                tmpET[1] = (EditText) findViewById(R.id.FD2);
                                tmpET[2] = (EditText) findViewById(R.id.FD3);
                                // All three fields must be non-empty, otherwise only the NoData
                                // toast appears.
                                if (tmpET[0].getText().toString().length() > 0
                                                && tmpET[1].getText().toString().length() > 0
                                                && tmpET[2].getText().toString().length() > 0) {
                                        TC = Integer.parseInt(tmpET[0].getText().toString());
                                        TG = Integer.parseInt(tmpET[1].getText().toString());
                                        HDLC = Integer.parseInt(tmpET[2].getText().toString());
                                        LDLC = 0;
                                        // Any zero or negative value is dropped silently, with no
                                        // save and no message.
                                        if (TC > 0 && TG > 0 && HDLC > 0) {
                                                cc = Calendar.getInstance();
                                                // The record is always dated today; MONTH is raised
                                                // by one because Calendar months start at zero.
                                                String[] ss = new String[] {
                                                                "" + cc.get(Calendar.YEAR),
                                                                "" + (cc.get(Calendar.MONTH) + 1),
                                                                "" + cc.get(Calendar.DAY_OF_MONTH) };
                                                String fDate = megUtil.get_fullDate(ss);
                                                String datas = "";
                                                // Builds "TC,TG,HDLC," from the raw field text, and
                                                // the LDL value is appended after it.
                                                for (int i = 0; i < tmpET.length; i++) {
                                                        datas += dFormat.format(Integer.parseInt(tmpET[i].getText().toString())) + ",";
                                                }
                                                // Integer division on TG/5: TC 200, TG 152 and HDLC
                                                // 50 give 152/5 = 30 and LDL 120, stored as
                                                // "200,152,50,120". The result is not clamped, so a
                                                // low TC can produce a negative value.
                                                LDLC = TC - HDLC - (TG / 5);
                                                datas += dFormat.format(LDLC);
                                                saveRecords(mPAGE, fDate, datas);
                                                for (int i = 0; i < tmpET.length; i++) {
                                                        tmpET[i].setText("");
                                                }
                                                // The chart is redrawn straight away, and
                                                // saveRecords redraws it again once megUtil.Refresh
                                                // becomes true.
                                                GPH.removeAllViews();
                                                initChart();
                                        }
                                } else {
                                        Toast.makeText(getBaseContext(), getBaseContext().getResources().getText(R.string.NoData).toString(), Toast.LENGTH_LONG).show();
                                }
                        }
                });
                mPg_Btn_DelRec = (Button) findViewById(R.id.Btn_DelRec);
                mPg_Btn_DelRec.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                final Activity atv = Chart6.this;
                                LayoutInflater dialog = LayoutInflater.from(atv);
                                final View dview = dialog.inflate(R.layout.delform, null);
                                TextView tv = (TextView) dview.findViewById(R.id.tv1);
                                tv.setText(getResources().getString(R.string.DelHint));
                                // Both pickers start at today's date, so confirming without
                                // changes targets only today's rows.
                                Calendar cm = Calendar.getInstance();

                                final DatePicker e_dstart = (DatePicker) dview.findViewById(R.id.datePicker1);
                                e_dstart.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        }
                                });
                                final DatePicker e_dend = (DatePicker) dview.findViewById(R.id.datePicker2);
                                e_dend.init(cm.get(Calendar.YEAR), cm.get(Calendar.MONTH), cm.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        }
                                });

                                AlertDialog.Builder builder = new AlertDialog.Builder(Chart6.this);
                                builder.setView(dview);
                                builder.setCancelable(true);
                                builder.setPositiveButton(atv.getText(R.string.DelRec), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                                String[] ss = {
                                                                "" + e_dstart.getYear(),
                                                                "" + (e_dstart.getMonth() + 1),
                                                                "" + e_dstart.getDayOfMonth() };
                                                String sDate = megUtil.get_fullDate(ss);
                                                String[] ss1 = {
                                                                "" + e_dend.getYear(),
                                                                "" + (e_dend.getMonth() + 1),
                                                                "" + e_dend.getDayOfMonth() };
                                                String eDate = megUtil.get_fullDate(ss1);
                                                // Both dates become integers once their dashes are
                                                // removed, and they are swapped when the start is
                                                // larger, so BETWEEN always gets the earlier bound
                                                // first.
                                                int sss = Integer.parseInt(sDate.replace("-", ""));
                                                int eee = Integer.parseInt(eDate.replace("-", ""));
                                                if (sss > eee) {
                                                        String tmp = sDate;
                                                        sDate = eDate;
                                                        eDate = tmp;
                                                }
                                                // Positive only when initChart found rows, so an
                                                // empty chart skips the query entirely.
                                                if (PG_Last_ID > 0) {
                                                        open_dbs();
                                                        // Counts the matching rows first so the toast can
                                                        // report how many will go; SQLite BETWEEN includes
                                                        // both end dates.
                                                        Cursor cursor = db.query("mydata",
                                                                        new String[] { "chart_num", "keyin_date", "kval" },
                                                                        "chart_num = ? AND (DATE(keyin_date) BETWEEN date( ? ) AND DATE( ? ) )",
                                                                        new String[] { "" + mPAGE, sDate, eDate }, null, null, null);
                                                        int totRecs = cursor.getCount();
                                                        cursor.close();
                                                        close_dbs();
                                                        // When nothing matches there is no toast, no delete
                                                        // and no redraw.
                                                        if (totRecs > 0) {
                                                                megUtil.TST("" + totRecs + getResources().getString(R.string.Deleleted));
                                                                String sql = "DELETE FROM mydata WHERE chart_num='" + mPAGE
                                                                                + "' AND (date(keyin_date) BETWEEN date('" + sDate + "') AND date('" + eDate + "') )";
                                                                open_dbs();
                                                                db.execSQL(sql);
                                                                close_dbs();
                                                                initChart();
                                                        }
                                                }
                                        }
                                });
                                builder.setNegativeButton(atv.getText(R.string.CANCEL), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                        }
                });
                mPg_Btn_CmpRec = (Button) findViewById(R.id.Btn_CmpRec);
                mPg_Btn_CmpRec.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                GPH.refreshDrawableState();
                                AlertDialog.Builder builder = new AlertDialog.Builder(Chart6.this);
                                builder.setMessage(getBaseContext().getResources().getText(R.string.CmpHint));
                                builder.setCancelable(true);
                                builder.setPositiveButton(getBaseContext().getResources().getText(R.string.YES), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                                // Runs only after the YES confirmation; initChart
                                                // then reloads the merged rows.
                                                compress();
                                                initChart();
                                        }
                                });
                                builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                        }
                });
                mPg_Btn_Doc = (Button) findViewById(R.id.Btn_Doc);
                mPg_Btn_Doc.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                alertDoc();
                        }
                });
                mPg_Btn_Set = (Button) findViewById(R.id.Btn_Set);
                mPg_Btn_Set.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // The Set button opens the same menu built in onCreateOptionsMenu.
                                Chart6.this.openOptionsMenu();
                        }
                });
                mMask_Btn_Zoomout = (Button) findViewById(R.id.Btn_mask_zoomout);
                mMask_Btn_Zoomout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                                // Back to portrait, where initChart shows the input page again and
                                // hides the mask.
                                Chart6.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                });
                // initChart must run before check_splash or any button handler that relies on
                // Factor or PG_Last_ID.
                initChart();
                if (megUtil.check_splash(mPAGE)) {
                        alertDoc();
                }
                megUtil.setMainButtonsColor(new View[] {
                                mPg_Btn_Ext, mPg_Btn_Home, mPg_Btn_CmpRec, mPg_Btn_DelRec,
                                mPg_Btn_SaveRec, mPg_Btn_Doc, mPg_Btn_Set });
        } // onCreate後

        void alertDoc() {
                // The dialog body joins the doc6, bhp and postal texts; the title is MB6 with
                // full-width spaces removed, followed by " (6)".
                megUtil.alertMsg(getBaseContext().getResources().getText(R.string.doc6).toString() + getBaseContext().getResources().getText(R.string.bhp).toString()
                                + getBaseContext().getResources().getText(R.string.postal).toString(),
                                getBaseContext().getResources().getText(R.string.MB6).toString().replace("　", "") + " (6)");
        }

        public void backTo() {
                // Stores the current hint text under this chart's number, then sets the result
                // with startpage and ssdate. It does not finish the activity, so it is safe to
                // call from onPause, onStop and onBackPressed alike; each call overwrites the
                // result with current values.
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
                // In landscape, the first Back press only returns to portrait and keeps the screen
                // open.
                if (megUtil.isHorizontal()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                        backTo();
                        super.onBackPressed(); // 系統結束前會呼叫onPause()
                                               // 及onStop()故直接執行backTo()就好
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

        // 以下為圖表程式
        // 血脂異常(dyslipidemia) or Hyperlipidemia
        // 三酸甘油脂(TG)、總膽固醇(TC)、低密度固醇(LDL-C=總膽固醇-高密度固醇-三酸甘油脂/5)、高密度固醇(HDL-C)
        public void initChart() {
                // Starting at 100 and 40 keeps the y-axis spanning at least that band, even when
                // every reading falls inside it.
                double Ymax = 100, Ymin = 40;
                Factor = new String[] {
                                getBaseContext().getResources().getText(R.string.Pg6_f1).toString(),
                                getBaseContext().getResources().getText(R.string.Pg6_f2).toString(),
                                getBaseContext().getResources().getText(R.string.Pg6_f3).toString(),
                                getBaseContext().getResources().getText(R.string.Pg6_f4).toString()
                };
                String[] Titles = Factor;
                List<double[]> x = new ArrayList<double[]>();
                List<double[]> y = new ArrayList<double[]>();
                String lastTime = "";
                open_dbs();
                // Reset before the query so an empty result leaves it at -1.
                PG_Last_ID = -1;
                // Sorting by keyin_date makes x positions 1..count run in time order and makes the
                // last row the newest.
                Cursor cursor = db.query("mydata", new String[] {
                                "chart_num",
                                "keyin_date",
                                "kval", "_id" },
                                "chart_num=?", new String[] { "" + mPAGE }, null, null,
                                "keyin_date");
                count = cursor.getCount();
                String[] xLabels = new String[count];
                // With no rows, each series gets a single point at (0,0) so the dataset still has
                // four series; xLabels has length zero and the TC, TG and HDLC fields are cleared.
                if (count <= 0) {
                        cursor.close();
                        for (int i = 0; i < Factor.length; i++) {
                                x.add(new double[] { 0 });
                                y.add(new double[] { 0 });
                        }
                        pageTitle.setText(getBaseContext().getResources().getText(R.string.MB6));
                        HDLC = 0;
                        TG = 0;
                        TC = 0;
                        mytvHint.setText("");
                } else {
                        // Indexed as [series][row]; every series shares the row count.
                        double[][] tmp = new double[Factor.length][count]; // for Line
                        double[] xx = new double[count];
                        int ii = 0;
                        while (cursor.moveToNext()) {
                                String[] datas = cursor.getString(2).split(",");
                                // X positions start at 1, so the first reading sits at 1 on an
                                // axis that begins at 0.
                                xx[ii] = ii + 1;
                                for (int i = 0; i < Factor.length; i++) {
                                        tmp[i][ii] = Double.parseDouble(datas[i]);
                                        // A zero or negative value after the first row repeats the
                                        // previous row's value for the line, so TG 0 following 150
                                        // is plotted as 150; a non-positive first row is plotted
                                        // unchanged.
                                        if (tmp[i][ii] <= 0 && ii > 0) {
                                                tmp[i][ii] = tmp[i][ii - 1];
                                        }
                                        // Ymax and Ymin only widen, so they end up spanning the
                                        // initial band and every plotted value.
                                        if (tmp[i][ii] > Ymax) {
                                                Ymax = tmp[i][ii];
                                        }
                                        if (tmp[i][ii] < Ymin) {
                                                Ymin = tmp[i][ii];
                                        }
                                        // The newest row's raw fields, not the carried-forward
                                        // values, become the current reading for check_ET. trim is
                                        // needed because rows written by compress use ", "
                                        // separators, and Integer.parseInt rejects the leading
                                        // space.
                                        if(ii == count-1) {
                                                TC= Integer.parseInt(datas[0].trim());
                                                TG= Integer.parseInt(datas[1].trim());
                                                HDLC= Integer.parseInt(datas[2].trim());
                                                LDLC= Integer.parseInt(datas[3].trim());
                                        }
                                }
                                // The label comes from the dashless keyin_date together with the
                                // two-digit current year.
                                xLabels[ii] = megUtil.MakeXLabel(year2, cursor.getString(1).replace("-", ""));
                                ii++;
                                // Runs after the increment, so it matches the last row: its _id
                                // and date are kept for deletion and for the title.
                                if(ii==count) {
                                        PG_Last_ID = Integer.parseInt(cursor.getString(3));
                                        lastTime = cursor.getString(1);
                                }
                        }
                        for (int i = 0; i < Factor.length; i++) {
                                // Every series uses the same x array.
                                x.add(xx);
                                y.add(tmp[i]);
                        }
                        // The page title shows get_days_info for the newest row's date.
                        pageTitle.setText(megUtil.get_days_info(lastTime));
                        cursor.close();
                }
                close_dbs();
                Drawing mDrawing = new Drawing();
                XYMultipleSeriesDataset dataset = mDrawing.buildDataset(Titles, x, y);
                // Colours and point styles follow Factor's order, so TC is yellow, TG cyan, HDL
                // green and LDL red.
                int[] colors = new int[] { Color.YELLOW, Color.CYAN, Color.GREEN, Color.RED };
                PointStyle[] style = new PointStyle[] {
                                PointStyle.CIRCLE,
                                PointStyle.SQUARE,
                                PointStyle.X,
                                PointStyle.X
                };
                XYMultipleSeriesRenderer mRenderer = mDrawing.buildRenderer(
                                Factor.length, colors, style, xLabels);
                // Joins the four series names with "/" to form the chart title.
                String Cht_name = "";
                for (int i = 0; i < Factor.length; i++) {
                        Cht_name += Factor[i];
                        if (i < Factor.length - 1)
                                Cht_name += "/";
                }
                // Adds 20% of the span on each side: values from 60 to 250 give Ymin 40 and Ymax
                // 250, a margin of 42, and an axis from -2 to 292.
                double scaleMargin = (Ymax - Ymin) * 0.2f;
                Ymax += scaleMargin;
                Ymin -= scaleMargin;
                // The x-axis runs from 0 to the number of points, which is 1 when the chart is
                // empty.
                mDrawing.setChartSettings(mRenderer, Cht_name, getBaseContext()
                                .getResources().getText(R.string.GraphicX).toString(),
                                getBaseContext().getResources().getText(R.string.GraphicY)
                                                .toString(), 0.0, x.get(0).length, Ymin,
                                Ymax, Color.BLACK, Color.WHITE, gphvector, Factor.length);
                setLayout();
                GPH.removeAllViews();
                // An Android view can have only one parent, so a separate chart view is built from
                // the same dataset and renderer for gphBIG.
                View mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
                GPH.addView(mChart);
                LinearLayout lyout = (LinearLayout) findViewById(R.id.gphBIG);
                lyout.removeAllViews();
                mChart = ChartFactory.getLineChartView(this, dataset, mRenderer);
                lyout.addView(mChart);
                // The verdict is only rebuilt when rows exist; for an empty chart the hint was
                // already cleared above.
                if (count > 0) {
                        check_ET();
                }
                // 設定離開即離開這個EditText, TextView 之後
                pageTitle.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pageTitle.getWindowToken(), 0);
                // Horizontal screens show only the mask layout; vertical ones show only the input
                // page.
                if (megUtil.isHorizontal()) {
                        LY_Pg.setVisibility(View.GONE);
                        LY_Mask.setVisibility(View.VISIBLE);
                } else {
                        LY_Pg.setVisibility(View.VISIBLE);
                        LY_Mask.setVisibility(View.GONE);
                }
        }

        /**
         * Gathers the buttons, labels and input fields and hands them to megUtil.fixLayout
         * together with the chart container.
         */
        public void setLayout() {
                Button[] btns = { mPg_Btn_Ext, mPg_Btn_Home, mPg_Btn_SaveRec,
                                mPg_Btn_DelRec, mPg_Btn_CmpRec, mPg_Btn_Doc, mMask_Btn_Zoomout };
                TextView[] tvs = {
                                mytvHint, pageTitle,
                                (TextView) findViewById(R.id.TV1),
                                (TextView) findViewById(R.id.TV2),
                                (TextView) findViewById(R.id.TV3)
                };
                EditText[] eds = {
                                (EditText) findViewById(R.id.FD1),
                                (EditText) findViewById(R.id.FD2),
                                (EditText) findViewById(R.id.FD3)
                };
                megUtil.fixLayout(GPH, btns, tvs, eds, null);
        }

        public void saveRecords(int CHTNum, String DT, String KV) {
                // keyin_date is written as the literal text myDate, and SaveDate receives the real
                // date DT together with this statement and tmpss.
                String sql = "INSERT INTO mydata (chart_num,keyin_date,kval) "
                                + "VALUES ('" + CHTNum + "','myDate','" + KV + "')";
                megUtil.SaveDate(DT, sql, tmpss);
                final Handler handler = new Handler();
                // Polls megUtil.Refresh, first after 1000 ms and then every 500 ms, for as long as
                // it stays false; once it is true the chart is redrawn and the Saved toast
                // appears.
                handler.postDelayed(new Runnable() {
                        public void run() {
                                if (megUtil.Refresh) {
                                        GPH.removeAllViews();
                                        // tmpss is rebuilt from megUtil.tmpSS as three dash-joined
                                        // parts, and backTo reports it to the caller.
                                        tmpss = "" + megUtil.tmpSS[0] + "-"
                                                        + megUtil.tmpSS[1] + "-" + megUtil.tmpSS[2];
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

        // 資料壓縮，平均每兩筆壓縮成一筆
        public void compress() {
                // Averages rows two at a time in date order, staging the results in mytmp and then
                // replacing this chart's rows with them. Five rows yield three: (1,2), (3,4), and
                // row 5 unchanged.
                open_dbs();
                Cursor cursor = db.query("mydata", new String[] {
                                "chart_num",
                                "keyin_date",
                                "kval", "_id" },
                                "chart_num=?", new String[] { "" + mPAGE }, null, null,
                                "keyin_date");
                count = cursor.getCount();
                // With fewer than two rows nothing is changed.
                if (count >= 2) {
                        boolean odd = false;
                        // An odd count leaves the last row out of the pairing; it is copied
                        // unchanged further down.
                        if (count % 2 > 0) {
                                count--;
                                odd = true;
                        }
                        // mytmp is emptied first so only this run's merged rows are copied back.
                        db.execSQL("DELETE FROM mytmp");
                        String b_sql = "INSERT INTO mytmp (_id,chart_num,keyin_date,kval) VALUES (";
                        String sql = "";
                        String[] dat3 = new String[Factor.length];
                        // dat1 holds the first member of the current pair before the loop advances
                        // to the second.
                        cursor.moveToNext();
                        String[] dat1 = cursor.getString(2).split(",");
                        for (int i = 0; i < count - 1; i++) {
                                cursor.moveToNext();
                                // On even i the cursor sits on the second member of a pair and a
                                // merged row is written; on odd i it moves to the first member of
                                // the next pair.
                                if (i == 0 || (i % 2 == 0)) {
                                        String[] dat2 = cursor.getString(2).split(",");
                                        for (int j = 0; j < dat3.length; j++) {
                                                float kk1 = Float.parseFloat(dat1[j]);
                                                float kk2 = Float.parseFloat(dat2[j]);
                                                float kk;
                                                // A non-positive value on either side gives way to
                                                // the other one: 180 and 220 become 200, while 0 and
                                                // 220 become 220.
                                                if (kk1 <= 0)
                                                        kk = kk2;
                                                else if (kk2 <= 0)
                                                        kk = kk1;
                                                else
                                                        kk = (kk1 + kk2) / 2;
                                                dat3[j] = dFormat.format(kk);
                                        }
                                        // The merged row keeps the second row's _id and date;
                                        // Arrays.toString without its brackets yields "a, b, c,
                                        // d", which is why initChart trims the fields.
                                        sql = b_sql + cursor.getString(3) + "," + "'"
                                                        + mPAGE + "'," + "'" + cursor.getString(1)
                                                        + "','"
                                                        + Arrays.toString(dat3).trim().replace("[", "")
                                                                        .replace("]", "") + "')";
                                        db.execSQL(sql);
                                } else {
                                        dat1 = cursor.getString(2).split(",");
                                }
                        }
                        // The leftover odd row keeps its own _id, date and kval string.
                        if (odd) {
                                cursor.moveToNext();
                                sql = b_sql + cursor.getString(3) + "," + "'" + mPAGE
                                                + "'," + "'" + cursor.getString(1) + "','"
                                                + cursor.getString(2) + "')";
                                db.execSQL(sql);
                        }
                        cursor.close();
                        close_dbs();
                        open_dbs();
                        // Every row of this chart is deleted, then all of mytmp is copied in;
                        // SELECT * relies on mytmp having the same columns in the same order as
                        // mydata.
                        sql = "DELETE FROM mydata WHERE chart_num=" + mPAGE;
                        db.execSQL(sql);
                        sql = "INSERT INTO mydata SELECT * FROM mytmp";
                        db.execSQL(sql);
                        close_dbs();
                } else
                        cursor.close();
                close_dbs();
        }

        /**
         * Runs only when HDLC is positive, which both skips the empty state and keeps TC/HDLC free
         * of division by zero. For TC 210 and HDLC 45 the ratio is about 4.67.
         */
        public void check_ET() {
                boolean good = false;
                if (HDLC > 0) {
                        String ncon = "";
                        float tc_hdlc_r = (float) TC / HDLC;
                        ncon += getBaseContext().getResources().getText(R.string.Pg6_f1).toString() + "："
                                        + TC + " (mg/dl)\n";
                        ncon += getBaseContext().getResources().getText(R.string.Pg6_f2).toString() + "："
                                        + TG + "\n";
                        ncon += getBaseContext().getResources().getText(R.string.Pg6_f3).toString() + "："
                                        + HDLC + "\n";
                        ncon += getBaseContext().getResources().getText(R.string.Pg6_f4).toString() + "："
                                        + LDLC + "\n";
                        // Male thresholds use HDLC 40; the first branch is the only one that sets
                        // good.
                        if (mSex == 1) { // 甲男
                                if ((TC < 200) && (HDLC >= 40))
                                {
                                        ncon += "【健康寶寶】";
                                        good = true;
                                } else if ((TC >= 200 && HDLC >= 40) && (tc_hdlc_r <= 5))
                                {
                                        ncon += "【血脂偏高，請調整飲息習慣，增加體能活動，避免危險因子】";
                                } else if ((TC < 200 && HDLC < 40) || (TC >= 200 && TC < 240 && HDLC < 40) ||
                                                (TC >= 240) ||
                                                (TG >= 200 && tc_hdlc_r > 5) ||
                                                (TG >= 200 && HDLC < 40)) {
                                        ncon += "【疑似血脂異常，請即至醫療機構接受進階檢查處置】";
                                }
                        } else { // 乙女
                                // Female thresholds match the male ones except that HDLC must
                                // reach 50.
                                if ((TC < 200) && (HDLC >= 50)) {
                                        ncon += "【健康寶寶】";
                                        good = true;
                                } else if ((TC >= 200 && HDLC >= 50) && tc_hdlc_r <= 5) {
                                        ncon += "【血脂偏高，請調整飲息習慣，增加體能活動，避免危險因子】";
                                } else if ((TC < 200 && HDLC < 50) || (TC >= 200 && TC < 240 && HDLC < 50) ||
                                                (TC >= 240) ||
                                                (TG >= 200 && tc_hdlc_r > 5) ||
                                                (TG >= 200 && HDLC < 50)) {
                                        ncon += "【疑似血脂異常，請即至醫療機構接受進階檢查處置】";
                                }
                        }
                        // Red marks any result other than the first verdict; yellow marks that
                        // one.
                        if (!good)
                                mytvHint.setTextColor(Color.RED);
                        else
                                mytvHint.setTextColor(Color.YELLOW);
                        mytvHint.setText(ncon);
                }
        }

        public void open_dbs() {
                // Each call builds a new helper on database eghealth version 1; db ends up holding
                // the readable handle, and every call is paired with close_dbs.
                mdb = new MyDBHelper(getBaseContext(), "eghealth", null, 1);
                db = mdb.getWritableDatabase();
                db = mdb.getReadableDatabase();
        }

        public void close_dbs() {
                // Closes both the handle and the helper, so db must not be used again until
                // open_dbs runs.
                db.close();
                mdb.close();
        }

        // Menu
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                super.onCreateOptionsMenu(menu);
                // The menu is cleared and rebuilt each time it is created, so the items and the
                // motto order are refreshed.
                menu.clear();
                String[] version = megUtil.getVersionCode();
                // version[0] must be numeric; it is shown after the version name in item 1.
                int myVersionCode = Integer.parseInt(version[0]);
                String myVersionName = version[1];
                menu.add(0, 0, 0, getBaseContext().getResources().getText(R.string.DelRec).toString() + "【"
                                + getBaseContext().getResources().getText(R.string.MB6).toString().replace("　", "")
                                + "】" + getBaseContext().getResources().getText(R.string.CLEARALL).toString());
                menu.add(0, 1, 0,
                                getBaseContext().getResources().getText(R.string.app_name) + " "
                                                + myVersionName + "." + myVersionCode);
                menu.add(0, 2, 0, R.string.email).setIcon(R.drawable.logo);
                int k2 = 0;
                // Shuffling only happens when the MOTTO text is not "0"; otherwise mottos_idx ends
                // at 0.
                if (getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0") != 0) {
                        for (int i = 0; i < mottos.length; i++) {
                                // Swaps a random pair once per element and skips draws where both
                                // indices are equal.
                                int k1 = (int) Math.floor(Math.random() * mottos.length);
                                k2 = (int) Math.floor(Math.random() * mottos.length);
                                if (k1 == k2)
                                        continue;
                                String tmp = mottos[k1];
                                mottos[k1] = mottos[k2];
                                mottos[k2] = tmp;
                        }
                }
                // The starting index is the last random k2, and show_motto advances it before use.
                mottos_idx = k2;
                return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                super.onOptionsItemSelected(item);
                switch (item.getItemId()) {
                case 0:
                        AlertDialog.Builder bld = new AlertDialog.Builder(this);
                        bld.setTitle(getBaseContext().getResources().getText(R.string.YES).toString()
                                        + getBaseContext().getResources().getText(R.string.DelRec).toString()
                                        + "【" + getBaseContext().getResources().getText(R.string.MB6).toString()
                                        .replace("　", "") + "】"
                                        + getBaseContext().getResources().getText(R.string.CLEARALL).toString() + "?");
                        bld.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                        open_dbs();
                                        // Deletes every row for this chart only; initChart then
                                        // draws the empty state.
                                        db.execSQL("DELETE FROM mydata WHERE chart_num='" + mPAGE + "'");
                                        close_dbs();
                                        initChart();
                                }
                        });
                        bld.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                        });
                        bld.setCancelable(true);
                        AlertDialog alert = bld.create();
                        alert.show();
                        break;
                case 1:
                // Items 1 and 2 both open the motto dialog, but only when mottos are enabled.
                case 2:
                        if (getBaseContext().getResources().getText(R.string.MOTTO).toString().compareTo("0") != 0)
                                show_motto();
                        break;
                default:
                        break;
                }
                // Always returns false, even after an item has been handled.
                return false;
        }

        private void show_motto() {
                AlertDialog.Builder bld = new AlertDialog.Builder(this);
                bld.setTitle(R.string.MOTTO);
                // Advances one position and wraps to 0 at the end of the array.
                mottos_idx += 1;
                if (mottos_idx >= mottos.length)
                        mottos_idx = 0;
                bld.setMessage(mottos[mottos_idx]);
                bld.setPositiveButton(R.string.hello, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                });
                bld.setNegativeButton(">>>", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                                // ">>>" opens a fresh dialog holding the next motto, so the user
                                // can step through them one at a time.
                                show_motto(); // recursive call
                        }
                });
                bld.setCancelable(true);
                AlertDialog alert = bld.create();
                alert.show();
        }
}
