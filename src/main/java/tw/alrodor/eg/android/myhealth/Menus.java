/*
 * Runs the app's main menu screen: one button per health chart, a combined report built from each
 * chart's stored conclusion text, and options to delete, export, import or mail the recorded data.
 * The profile (sex, the date used for age, start page and a few chart settings) is loaded from
 * private preferences in restoreUIState, sent to every chart activity as intent extras by goPage,
 * updated from their results in onActivityResult, and written back by saveUI. open_dbs and
 * close_dbs must bracket every database use, because each opening replaces the shared mdb and db
 * fields. A background task downloads a remote page; only when it returns text does showPics fill
 * the picture list behind the tappable image.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import tw.alrodor.eg.android.myhealth.image.SmartImageView;

/**
 * Most fields are shared state read and written across the lifecycle callbacks, menu handlers and
 * dialog listeners below, so a change to one field usually affects several methods.
 */
public class Menus extends Activity {
    /**
     * Shows either the health-info text or the combined report inside the LY_Mask overlay.
     */
    TextView mCons;
    public MyDBHelper mdb;
    /**
     * Shared by allReport and reLayout; each closes it before returning. saveFile uses its own
     * local cursor instead.
     */
    Cursor cursor;
    /**
     * Root folder for the CSV export/import file and the mail attachment; set once in onCreate.
     */
    String extDirRoot;
    float gphvector = 1f;
    Intent intent;
    public int mottos_idx;
    boolean splash = false;
    /**
     * mWelcome is 0 until the welcome flow has run; C5_ShowMaxMin and C8_UProtein are passed to
     * the charts and only updated from results of pages 5 and 8.
     */
    int StartPage, Version, mSEX, mWelcome, C5_ShowMaxMin, C8_UProtein;
    /**
     * Date in year-month-day form from which checkForOldMenButton computes age; empty until set,
     * and while empty goPage sends every page request to page 1.
     */
    String mDATE;
    /**
     * Whole years. Although declared float, it is assigned a value already truncated to int.
     */
    float mAGE;
    /**
     * Passed to each chart and taken back from each result; "0-0-0" stands in when nothing is
     * stored or returned.
     */
    String tmpSSdate;
    /**
     * Indexed by chart number 1..13 in allReport and saveFile; slot 0 is an empty title.
     */
    String[] Titles;
    SmartImageView image1;
    boolean isInternet;
    public egUtil megUtil = new egUtil(this);
    public Astro mAstro = new Astro(this);
    String[] mottos = megUtil.mottos; 
    int myVersionCode;
    String myVersionName;
    /**
     * TotalPages bounds the loops in reLayout and splash_page (charts 2..11) and decides where
     * allReport adds spacing.
     */
    int pic_idx, TotalPages = 11;
    boolean StartUp = true;
    public String URLText = "";
    public SQLiteDatabase db;
    /**
     * Filled in setLayout. Slots 0..11 are mbt0..mbtB, slot 12 is mbtall and slot 13 is mbtallOK;
     * reLayout indexes it directly by chart number.
     */
    Button[] btns;
    Button mbts, mbtall, mbt0, mbt1, mbt2, mbt3, mbt4, mbt5;
    Button mbt6, mbt7, mbt8, mbt9, mbtA, mbtB, mbtC, mbtD,mbtallOK;
    LinearLayout LY_Mask;
    ScrollView LY_Menu, Doc_SV;
    int sdk = android.os.Build.VERSION.SDK_INT;
    /**
     * Starts with one empty entry so that pics.length > 0 holds before any download; dispPics
     * skips empty names.
     */
    String[] pics = { "" };
    /**
     * 0 means the tip from megUtil.showTip is shown at start-up; page 1 can change it through its
     * result.
     */
    int ShowLP = 0;// DEFAULT SHOW LP 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        egUtil.adjustFontScale(this, getResources().getConfiguration());
        setContentView(R.layout.menu);
        // From Android Q the app-specific external files folder is used; older versions use the
        // shared external storage root. saveFile, readFile and email all build paths on this
        // value.
        if (sdk >= Build.VERSION_CODES.Q) {
            extDirRoot = getBaseContext().getExternalFilesDir(null)
                    .getAbsolutePath();
        } else {
            extDirRoot = Environment.getExternalStorageDirectory().toString();
        }
        image1 = (SmartImageView) findViewById(R.id.my_image1);
        image1.setAdjustViewBounds(true);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs connectivity now, connectivity at start-up, and a non-empty picture list.
                if (megUtil.hasInternet() && isInternet && pics.length > 0) {
                    goPage(99);
                }
            }
        });
        //------------------------------------------------------
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {  //disable HARD MENU key
            // Sets the private static ViewConfiguration field sHasPermanentMenuKey to false
            // through reflection. The framework then treats the device as having no hardware menu
            // key and offers an overflow menu. Any exception is ignored, so the menu simply keeps
            // its default behaviour.
            ViewConfiguration config = ViewConfiguration.get(this);
            try {
                Field f = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");                                               
                f.setAccessible(true);                                                                                                    
                if(f != null) {                                                                                                           
                    f.set(config, false);                                                                                                
                }                                                                                                                         
            } catch (Exception ex) {}
        }
        //------------------------------------------------------
        Titles = new String[] { "", //00
                getBaseContext().getResources().getText(R.string.MB1).toString(), //01
                getBaseContext().getResources().getText(R.string.MB2).toString(), //02
                getBaseContext().getResources().getText(R.string.MB3).toString(), //03
                getBaseContext().getResources().getText(R.string.MB4).toString(), //04
                getBaseContext().getResources().getText(R.string.MB5).toString(), //05
                getBaseContext().getResources().getText(R.string.MB6).toString(), //06
                getBaseContext().getResources().getText(R.string.MB7).toString(), //07
                getBaseContext().getResources().getText(R.string.MB8).toString(), //08
                getBaseContext().getResources().getText(R.string.MB9).toString(), //09
                getBaseContext().getResources().getText(R.string.MBA).toString(), //10
                getBaseContext().getResources().getText(R.string.MBB).toString(), //11
                getBaseContext().getResources().getText(R.string.MBC).toString(), //12
                getBaseContext().getResources().getText(R.string.MBD).toString() };//13
        mAstro.changAstro(-1);
        LY_Mask = (LinearLayout) findViewById(R.id.mask);
        // The overlay starts hidden, so the button list is what the user sees first.
        LY_Mask.setVisibility(View.GONE);
        LY_Menu = (ScrollView) findViewById(R.id.menuList);
        Doc_SV = (ScrollView) findViewById(R.id.scrollViewAll);
        mCons = (TextView) findViewById(R.id.myCONS);
        // Only a placeholder; restoreUIState overwrites it with the installed version code.
        Version = 0;
        mbt0 = (Button) findViewById(R.id.bt0);
        mbt0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hcInfo();
            }
        });
        mbt1 = (Button) findViewById(R.id.bt1);
        mbt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(1);
            }
        });
        mbt2 = (Button) findViewById(R.id.bt2);
        mbt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(2);
            }
        });
        mbt3 = (Button) findViewById(R.id.bt3);
        mbt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(3);
            }
        });
        mbt4 = (Button) findViewById(R.id.bt4);
        mbt4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(4);
            }
        });
        mbt5 = (Button) findViewById(R.id.bt5);
        mbt5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(5);
            }
        });
        mbt6 = (Button) findViewById(R.id.bt6);
        mbt6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(6);
            }
        });
        mbt7 = (Button) findViewById(R.id.bt7);
        mbt7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(7);
            }
        });
        mbt8 = (Button) findViewById(R.id.bt8);
        mbt8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(8);
            }
        });
        mbt9 = (Button) findViewById(R.id.bt9);
        mbt9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(9);
            }
        });
        mbtA = (Button) findViewById(R.id.btA);
        mbtA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(10);
            }
        });
        mbtB = (Button) findViewById(R.id.btB);
        mbtB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(11);
            }
        });
        mbtC = (Button) findViewById(R.id.btC);
        mbtC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(12);
            }
        });
        mbtD = (Button) findViewById(R.id.btD);// shown only for age 65+
        mbtD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPage(13);
            }
        });
        mbtall = (Button) findViewById(R.id.btall);
        mbtall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                allReport();
            }
        });
        // Returning true consumes the long press so that the plain click does not also build the
        // report. The revealed button stays visible until checkForOldMenButton runs again.
        mbtall.setOnLongClickListener(new View.OnLongClickListener() { // show hidden buttons
            @Override
            public boolean onLongClick(View v) {
                showAllButtons();
                return true;
            }
        });
        // The same steps as onBackPressed. Scrolling the document to the top means the next text
        // shown in the overlay starts at its beginning.
        mbtallOK = (Button) findViewById(R.id.Btn_Back);
        mbtallOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LY_Mask.setVisibility(View.GONE);
                LY_Menu.setVisibility(View.VISIBLE);
                Doc_SV.fullScroll(View.FOCUS_UP);
            }
        });
        mbts = (Button) findViewById(R.id.btSet);
        mbts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes through the overridden openOptionsMenu so the menu also opens on
                // extra-large screens.
                openOptionsMenu();
            }
        });
        // setLayout must run after every button has been looked up. restoreUIState must run before
        // checkForOldMenButton and the checks below, because mDATE is null until it loads. It may
        // also start the saved start page already.
        setLayout();
        restoreUIState();
        checkForOldMenButton();
        // First run: opens the welcome screen and stores the current state. mWelcome is still 0
        // here and is only set to 1 in onWindowFocusChanged.
        if (mWelcome == 0) {
            goPage(-1);
            saveUI();
        }
        // The tip needs a known date and ShowLP left at 0.
        if (mDATE.length() > 0 && ShowLP == 0) {// LP
            megUtil.showTip(mSEX, mDATE);
        }
        // Checked only once; later checks combine this value with a fresh hasInternet call.
        isInternet = megUtil.hasInternet();
        if (isInternet) {
            // Runs in the background; onPostExecute stores the text in URLText and calls showPics
            // on the UI thread.
            GetXMLTask task = new GetXMLTask();
            task.execute(new String[] {
                "https://pics.example/day01/"
                    });// image site
        }
    }
    private void checkForOldMenButton() {
        // With an empty date, split gives one empty piece, but the length check below stops it
        // from being parsed.
        String[] ss = mDATE.split("-");
        if (mDATE.length() > 0) {
            Calendar cc = Calendar.getInstance();
            long now_sec = cc.getTimeInMillis();
            // Calendar months start at zero, so the month is reduced by 1. Hours, minutes and
            // seconds are set to midnight.
            cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1,
                    Integer.parseInt(ss[2]), 0, 0, 0);
            // Days are counted as milliseconds / 86,400,000 and years as 365 days, with no leap
            // days. For example, 23,725 days gives 65.0 and shows mbtD, while 23,724 days gives
            // 64.99, which truncates to 64 and hides it.
            mAGE = (int) ((now_sec - cc.getTimeInMillis()) / 86400000F / 365F);
            if (mAGE >= 65) {
                mbtD.setVisibility(View.VISIBLE);
            } else {
                mbtD.setVisibility(View.GONE);
            }
        } else {
            mbtD.setVisibility(View.GONE);
        }
    }
    private void showAllButtons() {
        mbtD.setVisibility(View.VISIBLE);
    }
    @Override
    public void openOptionsMenu() {
        Configuration config = getResources().getConfiguration();
        // Compares only the size bits of screenLayout. Above LARGE, the shared Configuration
        // object is set to LARGE while the superclass opens the menu, then put back. Skipping the
        // restore would leave the wrong size visible to the rest of the app.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }
    private void showPics() {
        // Does nothing when the download failed, because getContents then returns an empty string.
        if (URLText.length() > 0) {
            int i = URLText.replaceAll("<[^>]*>", "").lastIndexOf("`") + 1;
            int totPics = 359;
            // Slots 1..359 get their own number as the picture name. Slot 0 stays null and is
            // never used after this point.
            pics = new String[totPics + 1];
            for (int i1 = 1; i1 <= totPics; i1++) {
                pics[i1] = "" + i1;
            }
            // Picks a start from -1 to 358 and clamps it to at least 1. For example, a random
            // value of 0.5 gives (int)(180) - 1 = 179. The call shows that picture and moves the
            // index on by one.
            pic_idx = ((int) (Math.random() * pics.length)) - 1;
            if (pic_idx < 1) {
                pic_idx = 1;
            }
            dispPics(pic_idx++);
        }
    }
    /**
     * Shows the current picture and advances; once pic_idx passes 359 (pics.length - 1) it wraps
     * back to 1, so slot 0 is never reached here; while pics still holds only the empty slot 0 it
     * stays at 0.
     */
    private void swapPics() {
        dispPics(pic_idx++);
        if (pic_idx >= pics.length) {
            pic_idx = pics.length > 1 ? 1 : 0;
        }
        // Also picks a random motto on each swap and passes it to megUtil.TST.
        mottos_idx = (int) Math.floor(Math.random() * mottos.length);
        megUtil.TST(mottos[mottos_idx]);
    }
    /**
     * n must be a valid index into pics. The image is loaded only while online and when the name
     * is non-empty, from the path megUtil.picPath builds for that name.
     */
    private void dispPics(int n) {
        if (megUtil.hasInternet() && isInternet
                && pics[n].length() > 0) {
           image1.setImageUrl(megUtil.picPath(pics[n]))
           ;
        }
    }
    public void hcInfo() {
        // The link movement method makes the anchor added below clickable; without it the link
        // would show but not respond.
        mCons.setMovementMethod(LinkMovementMethod.getInstance());
        mCons.setText(megUtil.fromHtml("<h3>"
                + getBaseContext().getResources().getText(R.string.doc)
                        .toString()));
        mCons.append(megUtil.fromHtml("<a href='http://www.hpa.gov.tw'>"
                + getBaseContext().getResources().getText(R.string.bhp)
                        .toString().replace("\n", "<br>") + "</a>"));
        LY_Mask.setVisibility(View.VISIBLE);
        LY_Menu.setVisibility(View.GONE);
    }
    /**
     * i starts at the row count and drops by one for each red conclusion; j counts rows with empty
     * text. Both feed the congratulation check after the loop.
     */
    public void allReport() {
        int i, j, pp;
        String tmp, color;
        String totCons = "";
        open_dbs();
        // Ordering by "chart_num + 0" forces a numeric sort in SQLite, so chart 10 comes after 9
        // and not after 1.
        cursor = db.query("mycons", new String[] { "chart_num",
                "cons" }, null, null, null, null, "chart_num + 0");
        j = 0;
        i = cursor.getCount();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                tmp = cursor.getString(1);
                pp = Integer.parseInt(cursor.getString(0));
                color = "yellow";
                // The placeholder contains the phrase tested by the skip check below, so charts
                // without a record never appear in the report.
                if (tmp.length() <= 0) {// missing chart
                    tmp = "(尚無任何紀錄)";
                    j++;
                } else {
                    // Only charts 1..9 can be red, and only when the marker phrase is missing.
                    // Charts 10 and above never lower i, so they never block the congratulation.
                    if (pp <= 9
                            && tmp.indexOf("健康寶寶") < 0) {
                        color = "red";// BAD
                        i--;
                    } else {// positive
                        if (pp == 9) {
                            megUtil.TST( "[" + tmp + "]");
                        }                    
                        // Strips the marker phrase with its neighbouring newline, then collapses
                        // doubled newlines, so the healthy text reads cleanly.
                        tmp = tmp.replace("【健康寶寶】\n", "");
                        tmp = tmp.replace("\n【健康寶寶】", "");
                        tmp = tmp.replace("【健康寶寶】", "");
                        tmp = tmp.replace("\n\n", "\n");
                        tmp = tmp.replace("。否則為", "");
                    }
                    // Chart 3 falls back to yellow unless its text contains the phrase tested
                    // here. i has already been lowered, though, so the congratulation is still
                    // blocked.
                    if (cursor.getString(0).compareTo("3") == 0
                            && tmp.indexOf("疑似") < 0) {
                        color = "yellow";
                    }
                }
                // These fixed colours for charts 10, 11 and 13 replace whatever the checks above
                // chose.
                switch (pp) {
                case 10:
                    color = "yellow";
                    break;
                case 11:
                    if (tmp.indexOf("不好") >= 0) {
                        color = "red";
                    } else {
                        color = "#ff4588";
                    }
                    break;
                case 13:
                    if (tmp.indexOf("標準") >= 0) {
                        color = "red";
                    } else {
                        color = "#ff4588";
                    }
                    break;
                }
                // Chart 11 is left out at age 65 and over, chart 13 under 65, and chart 12 in
                // every case. Empty charts are left out too. Rows skipped here have still changed
                // i.
                if ((pp == 11 && mAGE >= 65) || (pp == 12)
                        || (pp == 13 && mAGE < 65) || (tmp.indexOf("尚無") >= 0)) {
                    continue;// skip
                }
                totCons += "<h1><font color='#ffffff'><b>《-- "
                        + Titles[pp].replace("　", "") + " --》</font>"
                        + "<br>" + "<h3><font color=" + color + ">"
                        + tmp.replace("\n", "<br>") + "</font>";
                // Charts up to TotalPages (11) are followed by a blank gap; higher chart numbers
                // are not.
                if (Integer.parseInt(cursor.getString(0)) <= TotalPages) {
                    totCons += "<br><br>";
                }
            }
            // Example: with 5 rows, 2 of them empty and none red, i = 5 equals the count and j = 2
            // does not, so the alert shows. If all 5 rows are empty, j = 5 and no alert appears.
            if (i == cursor.getCount() && j != cursor.getCount()) {
                megUtil.alertMsg("恭喜老爺！賀喜夫人！\n" + "您真是一位超級健康寶寶！","");
            }
        }
        cursor.close();
        close_dbs();
        mCons.setText(megUtil.fromHtml(totCons));
        LY_Mask.setVisibility(View.VISIBLE);
        LY_Menu.setVisibility(View.GONE);
    }
    public void setLayout() {
        // The array order matters because reLayout indexes it by chart number.
        btns = new Button[] { mbt0, mbt1, mbt2, mbt3, mbt4, mbt5, mbt6, mbt7,
                mbt8, mbt9, mbtA, mbtB, mbtall, mbtallOK };
        mbt0.setBackgroundColor(Color.YELLOW);
        mbt1.setBackgroundColor(Color.GREEN);
        mbtall.setBackgroundColor(Color.MAGENTA);
        mbts.setTextColor(Color.WHITE);
        mbts.setBackgroundColor(Color.GRAY);
        TextView[] tvs = { mCons };
        EditText[] ets = null;
        Spinner[] sps = null;
        // The font and size adjustment inside megUtil.fixLayout is applied to these buttons and
        // mCons.
        megUtil.fixLayout(null, btns, tvs, ets, null);
        reLayout();
    }
    public void reLayout() {
        int i;
        String tmp;
        int j;
        open_dbs();
        // Sorted by chart_num as text; the order does not matter here because each row only paints
        // its own button.
        cursor = db.query("mycons", new String[] { "chart_num",
                "cons" }, null, null, null, null, "chart_num");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                j = Integer.parseInt(cursor.getString(0));
                tmp = cursor.getString(1);
                // Red means the chart has a stored conclusion without the marker phrase; black
                // means either no text or the marker is present.
                if (tmp.indexOf("健康寶寶") < 0 && tmp.length() > 0) {
                    btns[j].setTextColor(Color.RED);
                } else {
                    btns[j].setTextColor(Color.BLACK);
                }
                // Chart 3 stays red only when its text contains the phrase tested here.
                if (j == 3 && tmp.indexOf("平均") < 0) {
                    btns[j].setTextColor(Color.BLACK);
                }
                // Rows for charts 10..13 always paint black. Rows 12 and 13 map to the report and
                // back buttons.
                if (j >= 10 && j <= 13) {
                    btns[j].setTextColor(Color.BLACK);
                }
            }
        } else {
            // With no rows at all, the chart buttons 2..11 are reset to black.
            for (i = 2; i <= TotalPages; i++) {
                btns[i].setTextColor(Color.BLACK);
            }
        }
        cursor.close();
        close_dbs();
        mAstro.changAstro(-1);
    }
    private void goPage(int n) {
        // Picture page 99 needs a connection at the moment of the tap.
        if (n == 99 && !megUtil.hasInternet()) {
            return;
        }
        // The welcome screen gets no extras. Its request code -1 is negative, so Android delivers
        // no result for it to onActivityResult.
        if (n == -1) {// WELCOME
            intent = new Intent(Menus.this, Welcome.class);
        } else {
            // Without a date every request is redirected to page 1, including page 99.
            if (mDATE.length() == 0) {
                n = 1;
            }
            switch (n) {
            case 1:
                intent = new Intent(Menus.this, MainActivity.class);
                break;
            case 2:
                intent = new Intent(Menus.this, Chart2.class);
                break;
            case 3:
                intent = new Intent(Menus.this, Chart3.class);
                break;
            case 4:
                intent = new Intent(Menus.this, Chart4.class);
                break;
            case 5:
                intent = new Intent(Menus.this, Chart5.class);
                break;
            case 6:
                intent = new Intent(Menus.this, Chart6.class);
                break;
            case 7:
                intent = new Intent(Menus.this, Chart7.class);
                break;
            case 8:
                intent = new Intent(Menus.this, Chart8.class);
                break;
            case 9:
                intent = new Intent(Menus.this, Chart9.class);
                break;
            case 10:
                intent = new Intent(Menus.this, ChartA.class);
                break;
            case 11:
                intent = new Intent(Menus.this, ChartB.class);
                break;
            case 12:
                intent = new Intent(Menus.this, ChartC.class);
                break;
            case 13:
                intent = new Intent(Menus.this, ChartD.class);
                break;
            case 99:
                intent = new Intent(Menus.this, DailyPic.class);
                break;
            }
            // Every chart receives the same profile and settings. The extra keys must match the
            // ones the charts read and return.
            intent.putExtra("msex", mSEX);
            intent.putExtra("mdate", mDATE);
            intent.putExtra("c5_showmaxmin", C5_ShowMaxMin);
            intent.putExtra("c8uprotein", C8_UProtein);
            intent.putExtra("ssdate", tmpSSdate);
            intent.putExtra("showLP", ShowLP);
        }
        // n becomes the request code that onActivityResult switches on.
        startActivityForResult(intent, n);
    }
    private void restoreUIState() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // The first element returned by megUtil.getVersionCode is parsed as the installed version
        // code.
        myVersionCode = Integer.parseInt(megUtil.getVersionCode()[0]);
        Version = settings.getInt("MVER", 0);
        // splash is true when the stored version differs from the installed one, for example 0 on
        // a first install.
        splash = !(Version == myVersionCode);
        Version = myVersionCode;
        tmpSSdate = settings.getString("SSDATE", "0-0-0");
        C5_ShowMaxMin = settings.getInt("C5SHOWMAXMIN", 0);
        C8_UProtein = settings.getInt("C8UPROTEIN", 0);
        // Start page defaults to chart 2, and sex to 1.
        StartPage = settings.getInt("sPage", 2);
        mSEX = settings.getInt("MSEX", 1);
        mDATE = settings.getString("MDATE", "");
        mWelcome = settings.getInt("MWEL", 0);
        ShowLP = settings.getInt("SHOWLP", 0);
        // With a stored date, the saved start page opens straight away on launch. The menu stays
        // underneath it.
        if (mDATE.length() > 1) {
            goPage(StartPage);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. A child returning RESULT_OK must supply a data
        // intent, because the code below reads its extras without a null check.
        if (resultCode == RESULT_OK) {
            if (requestCode > 0) {
                switch (requestCode) {
                // Page 1 returns the edited profile, so the age-based button visibility is
                // recomputed at once.
                case 1:
                    mDATE = data.getStringExtra("mdate");
                    mSEX = data.getIntExtra("msex", 1);
                    ShowLP = data.getIntExtra("showLP", 0);
                    checkForOldMenButton();
                    break;
                case 5:
                    C5_ShowMaxMin = data.getIntExtra("c5_showmaxmin", 0);
                    break;
                case 8:
                    C8_UProtein = data.getIntExtra("c8uprotein", 0);
                    break;
                }
                // A returned start page is kept only when it is positive, so -1 (extra absent) or
                // 0 leaves the old one.
                int mStartPage = data.getIntExtra("startpage", -1);
                if (mStartPage > 0) {
                    StartPage = mStartPage;
                }
                tmpSSdate = data.getStringExtra("ssdate");
                if (tmpSSdate == null) {
                    tmpSSdate = "0-0-0";
                }
                // Stores every changed value; keys must match restoreUIState.
                saveUI();
            }
            // A chart may have changed its stored conclusion, so button colours are repainted from
            // the database, and a new picture is shown when online.
            reLayout();
            if (megUtil.hasInternet()) {
                swapPics();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override 
    public void onBackPressed() { 
        // Back closes the overlay first; only a second back leaves the activity.
        if (LY_Mask.getVisibility()==View.VISIBLE) {
            LY_Mask.setVisibility(View.GONE);
            LY_Menu.setVisibility(View.VISIBLE);
            Doc_SV.fullScroll(View.FOCUS_UP);
        } else {
            super.onBackPressed(); 
            finish();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    public void saveUI() {
        // commit writes synchronously, so the values are stored before the next step, such as
        // opening the welcome screen.
        SharedPreferences uiState = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = uiState.edit();
        editor.putInt("MVER", Version);
        editor.putInt("MSEX", mSEX);
        editor.putInt("MWEL", mWelcome);
        editor.putString("MDATE", mDATE);
        editor.putInt("sPage", StartPage);
        editor.putInt("C5SHOWMAXMIN", C5_ShowMaxMin);
        editor.putInt("C8UPROTEIN", C8_UProtein);
        editor.putString("SSDATE", tmpSSdate);
        editor.putInt("SHOWLP", ShowLP);
        editor.commit();
    }
    private void splash_page() {
        int i;
        open_dbs();
        // Rebuilds the mypage rows: every chart from 2 to TotalPages gets issplash '1'.
        db.execSQL("DELETE FROM mypage");
        for (i = 2; i <= TotalPages; i++) {
            db.execSQL("INSERT INTO mypage (chart_num,issplash) VALUES ('" + i
                    + "','1')");
        }
        close_dbs();

        // The update dialog appears only when the Update string resource is non-empty.
        if (getBaseContext().getResources().getText(R.string.Update).toString()
                .length() > 0) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage(getBaseContext().getResources().getText(
                    R.string.Update));
            builder1.setCancelable(true);
            builder1.setPositiveButton(getBaseContext().getResources()
                    .getText(R.string.YES),
                    new DialogInterface.OnClickListener() {
                        // YES stores the current version code as MVER, so splash becomes false on
                        // the next restoreUIState.
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences uiState = getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = uiState.edit();
                            myVersionCode = Integer.parseInt(megUtil
                                    .getVersionCode()[0]);
                            editor.putInt("MVER", myVersionCode);
                            editor.commit();
                            splash = false;
                        }
                    });
            AlertDialog alert1 = builder1.create();
            alert1.show();
        }
    }
    public void open_dbs() {
        // A new helper is created on each call, so open_dbs must be followed by close_dbs before
        // the next open. Otherwise the earlier handles are lost without being closed.
        mdb = new MyDBHelper(getBaseContext(), "eghealth", null, 1);
        db = mdb.getWritableDatabase();
        // Replaces db; on SQLiteOpenHelper this normally returns the same writable database.
        db = mdb.getReadableDatabase();
    }
    public void close_dbs() {
        db.close();
        mdb.close();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt each time the menu is shown. The item ids must match the cases in
        // onOptionsItemSelected.
        super.onCreateOptionsMenu(menu);
        menu.clear();
        String[] version = megUtil.getVersionCode();
        // These locals shadow the fields of the same names; the fields are not changed here.
        int myVersionCode = Integer.parseInt(version[0]);
        String myVersionName = version[1];
        menu.add(0, 21, Menu.NONE, R.string.email).setIcon(R.drawable.logo);
        // The picture item appears only under the same three conditions as the image tap.
        if (megUtil.hasInternet() && isInternet && pics.length > 0) {
            menu.add(0, 5, Menu.NONE, R.string.TRAVELPIC);
        }
        menu.add(0, 22, Menu.NONE, getBaseContext().getResources().getText(
                R.string.app_name)
                + " " + myVersionName + "." + myVersionCode);
        menu.add(0, 33, Menu.NONE, getBaseContext().getResources()
                .getText(R.string.DelRec).toString());
        menu.add(0, 44, Menu.NONE, getBaseContext().getResources()
                .getText(R.string.EXPORT).toString());
        menu.add(0, 55, Menu.NONE, getBaseContext().getResources()
                .getText(R.string.IMPORT).toString());

        int k1, k2 = 0;
        // When the MOTTO string is not "0", the list gets mottos.length random swaps. Since mottos
        // is the same array object as megUtil.mottos, the shuffle changes that array too.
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
        // Takes the last second index drawn, or 0 when no shuffle ran.
        mottos_idx = k2;
        return true;
    }
    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder bld;
        // Each case does its work here and the method returns false in every case.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case 5:
            goPage(99);
            break;
        case 21:
        case 22:
            if (getBaseContext().getResources().getText(R.string.MOTTO)
                    .toString().compareTo("0") != 0) {
                show_motto();
            }
            break;
        case 33: // 清除所有資料
            bld = new AlertDialog.Builder(Menus.this);
            bld.setTitle(getBaseContext().getResources()
                    .getText(R.string.YES).toString()
                    + getBaseContext().getResources().getText(R.string.DelRec)
                            .toString()
                    + getBaseContext().getResources().getText(R.string.CLEARALL)
                            .toString() + "?");
            bld.setPositiveButton(R.string.YES,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            mWelcome = 0;
                            saveUI();
                            goPage(-1);
                            open_dbs();
                            db.execSQL("DELETE FROM mydata");
                            db.execSQL("DELETE FROM mycons");
                            close_dbs();
                            mCons.setText("");
                            reLayout();
                            LY_Mask.setVisibility(View.GONE);
                            LY_Menu.setVisibility(View.VISIBLE);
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
        case 44: // EXPORT CHART FILE
            bld = new AlertDialog.Builder(Menus.this);
            bld.setTitle(getBaseContext().getResources()
                    .getText(R.string.YES).toString()
                    + getBaseContext().getResources().getText(R.string.EXPORT)
                            .toString()
                    + getBaseContext().getResources().getText(R.string.CLEARALL)
                            .toString() + "?");
            // YES exports and reports success in a dialog. The neutral button exports quietly,
            // then mails the file along with the current motto.
            bld.setPositiveButton(R.string.YES,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            saveFile(true);
                        }
                    });
            bld.setNeutralButton(getBaseContext().getResources()
                    .getText(R.string.YES).toString()
                    + "並"
                    + getBaseContext().getResources().getText(R.string.MAIL)
                            .toString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    saveFile(false);
                    email(Menus.this, mottos[mottos_idx]);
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
        case 55: // IMPORT CHART FILE
            bld = new AlertDialog.Builder(Menus.this);
            bld.setTitle(getBaseContext().getResources()
                    .getText(R.string.IMPORTH).toString());
            bld.setPositiveButton(R.string.YES,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The reset below runs only when at least one row was imported. mydata
                            // now holds the file's rows, and mycons is cleared so that reLayout
                            // paints every button black.
                            if (readFile()) {
                                mWelcome = 0;
                                saveUI();
                                goPage(-1);
                                open_dbs();
                                db.execSQL("DELETE FROM mycons");
                                close_dbs();
                                mCons.setText("");
                                reLayout();
                                LY_Mask.setVisibility(View.GONE);
                                LY_Menu.setVisibility(View.VISIBLE);
                            }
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
        }
        return false;
    }
    @SuppressWarnings("deprecation")
    private void show_motto() {
        AlertDialog.Builder bld = new AlertDialog.Builder(Menus.this);
        bld.setTitle(R.string.MOTTO);
        // advance to the next motto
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
            public void onClick(DialogInterface dialog, int which) {
                show_motto();
            }
        });
        bld.setCancelable(true);
        bld.create().show();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus while mWelcome is 0 runs splash_page once. The flag is then set to 1 and
        // saved, so this does not repeat.
        if (hasFocus && mWelcome == 0) {
            splash_page();
            mWelcome = 1;
            saveUI();
        }
    }
    private void saveFile(boolean showDiag) {
        int totrec;
        String[] tt = new String[5];
        boolean success = false;
        open_dbs();
        // Rows are ordered by chart then date. Each row becomes one line:
        // "title",chart_num,keyin_date,kval.
        Cursor cursor = db.query("mydata", new String[] { "chart_num",
                "keyin_date", "kval" }, null, null, null, null,
                "chart_num,keyin_date");
        File rootPC = new File(extDirRoot, "myHealthBIG5.csv");
        totrec = cursor.getCount();
        // With no rows, nothing is written, success stays false and no dialog appears; an earlier
        // export file is left as it is.
        if (totrec > 0) {
            try {
                FileOutputStream fosPC = new FileOutputStream(rootPC);
                // The file is written in BIG5, and readFile reads it back in the platform default
                // charset. Any existing file is overwritten.
                OutputStreamWriter oswPC = new OutputStreamWriter(fosPC, "BIG5");
                BufferedWriter outPC = new BufferedWriter(oswPC);
                PrintWriter prPC = new PrintWriter(new BufferedWriter(outPC));
                while (cursor.moveToNext()) {
                    // chart_num must be between 0 and 13 to index Titles.
                    tt[0] = Titles[Integer.parseInt(cursor.getString(0))];
                    tt[1] = cursor.getString(0);
                    tt[2] = cursor.getString(1);
                    tt[3] = cursor.getString(2);
                    tt[4] = "\"" + tt[0] + "\"," + tt[1] + "," + tt[2] + ","
                            + tt[3]; 
                    prPC.printf("%s\n", tt[4]);
                }
                // Closing the outer PrintWriter also flushes and closes the writers and stream it
                // wraps.
                prPC.close();
                success = true;
            } catch (IOException e) {
                megUtil.TST("記錄存檔錯誤!");// IO ERROR
            }// try
        }
        cursor.close();
        close_dbs();
        if (success && showDiag) {
            megUtil.alertMsg("記錄已全部匯出\n" + "myHealthBIG5.csv", 
                    getBaseContext().getResources().getText(R.string.EXPORT).toString());
        }
    }
    private boolean readFile() {
        String[] tt = new String[3];
        boolean saved = false;
        boolean success = false;
        // Expects the export format: title, chart number, date, then a value that may itself
        // contain commas.
        File file = new File(extDirRoot, "myHealthBIG5.csv");
        try {
            // open DB
            open_dbs();
            StringBuilder s = new StringBuilder();
            s.append("INSERT INTO ").append("mydata").append(" (")
                    .append("chart_num").append(",");
            s.append("keyin_date").append(",").append("kval").append(")");
            s.append(" VALUES( ? , ? , ? ) ");
            // The prepared statement is reused for every line, with the three columns bound fresh
            // each time.
            SQLiteStatement statement = db.compileStatement(s.toString());
            // readFile
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            // Disk syncs are turned off for the bulk insert and set back to NORMAL in the finally
            // block.
            db.execSQL("PRAGMA synchronous=OFF");
            db.beginTransaction();
            try {
                while ((line = br.readLine()) != null) {
                    // Dates written with slashes become dashes, and quotes around the title are
                    // dropped.
                    line = line.replace("/", "-");
                    line = line.replace("\"", "");
                    // The table is emptied when the first line is read, before any parsing. An
                    // empty file therefore leaves the data intact.
                    if (!saved) {
                        db.execSQL("DELETE FROM mydata");
                        saved = true;
                    }
                    // Lines without a comma after position 0 are skipped.
                    if (line.indexOf(",") > 0) {
                        tt[0] = line.split(",")[1];
                        tt[1] = line.split(",")[2];
                        String tmp = tt[1];
                        // Month and day are zero-padded, so a date like Y-3-7 is stored as
                        // Y-03-07.
                        tt[1] = tmp.split("-")[0];
                        if (tmp.split("-")[1].length() < 2) {
                            tt[1] += "-0" + tmp.split("-")[1];
                        } else {
                            tt[1] += "-" + tmp.split("-")[1];
                        }
                        if (tmp.split("-")[2].length() < 2) {
                            tt[1] += "-0" + tmp.split("-")[2];
                        } else {
                            tt[1] += "-" + tmp.split("-")[2];
                        }
                        // The value is everything after the third comma.
                        tt[2] = line.substring(line.indexOf(",") + 1);
                        tt[2] = tt[2].substring(tt[2].indexOf(",") + 1);
                        tt[2] = tt[2].substring(tt[2].indexOf(",") + 1);
                        // Example: "5,6,,," has ",," at index 3, so ",,," is removed and "5,6" is
                        // stored.
                        if (tt[2].indexOf(",,") > 0) {
                            tt[2] = tt[2].replace(",,,", "");
                            tt[2] = tt[2].replace(",,", "");
                        }
                        statement.bindString(1, tt[0]);
                        statement.bindString(2, tt[1]);
                        statement.bindString(3, tt[2]);
                        statement.execute();
                        success = true;
                    }
                }
                // The transaction is committed only when the loop ends normally. If anything
                // throws, the delete and all inserts are rolled back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.execSQL("PRAGMA synchronous=NORMAL");
            }
            br.close();
            // close DB
            close_dbs();
        } catch (IOException e) {
            // A missing file or a read error closes the database and shows a toast.
            close_dbs();
            megUtil.TST("記錄存取錯誤!");
        }// try
        if (success) {
            megUtil.alertMsg("記錄已全數匯入!", 
                    getBaseContext().getResources().getText(R.string.IMPORT).toString());
        }
        // true once at least one row has been inserted; the menu handler uses it to decide whether
        // to reset.
        return success;
    }
    public void email(Context context, String mtos) {
        Intent eIntent = new Intent(Intent.ACTION_SEND);
        eIntent.setType("text/html");
        String fName = "myHealthBIG5.csv";
        String app = context.getResources().getText(R.string.app_name)
                .toString();
        // %tF formats the current date as year-month-day for the subject line.
        String sub_body = "[" + app + "] "
                + String.format("%tF", Calendar.getInstance()) + " 記錄備份";
        String cpyr = "~~ " + mtos + " ~~<br>";
        cpyr += "<font size=2>";
        cpyr += "Powered by &copy; "
                + "<a href='mailto:contact@studio.example?subject="
                + context.getResources().getText(R.string.app_name).toString()
                + "&body=Dear Studio:'>Sample Studio</a>.";
        cpyr += "&nbsp;&nbsp;&nbsp;";
        cpyr += "More APKs on <a href='http://www.studio.example'>www.studio.example</a>";
        cpyr += "</font>";
        eIntent.putExtra(Intent.EXTRA_SUBJECT, sub_body);
        sub_body += "<br><br>" + cpyr;
        // The body is HTML converted by megUtil.fromHtml; the subject was set before the credit
        // lines were appended.
        eIntent.putExtra(Intent.EXTRA_TEXT, megUtil.fromHtml(sub_body));
        eIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + extDirRoot
                + "/" + fName));
        context.startActivity(Intent.createChooser(
                eIntent,
                context.getResources().getText(R.string.MAIL).toString()
                        + context.getResources().getText(R.string.app_name)
                                .toString()));
    }
    private class GetXMLTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Runs off the UI thread, so the network call does not block the screen.
            return getContents(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. An empty result leaves showPics doing nothing.
            URLText = result;
            showPics();
        }
        /** getContents from URL string */
        public String getContents(String uu) {
            // Device model, kernel version and product are joined with "_" and added to the URL as
            // its query string, without URL encoding.
            String s = android.os.Build.MODEL;
            s += "_" + System.getProperty("os.version") + "_"
                    + android.os.Build.PRODUCT;
            s = uu + "?" + s;
            String contents = "";
            try {
                URL url = new URL(s);
                HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                contents = convertStreamToString(con.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return contents;
        }
        private String convertStreamToString(InputStream is)
                throws UnsupportedEncodingException {
            // The response is decoded as BIG5. A newline is added after each line, and the stream
            // is closed in finally even after a read error.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "BIG5"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }
    }
}
