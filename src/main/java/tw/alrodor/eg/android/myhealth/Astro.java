/*
 * Turns a month-day number into a constellation number 1..12 through BEGIN and NUM. That number
 * then sets the page background from BGS or names the sign from NAMES. get_cConstellation gives
 * the zodiac animal of a yyyy-MM-dd date: by lunar year from API N, and by Gregorian year before
 * that.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.icu.util.ChineseCalendar;
import android.os.Build;

import java.util.GregorianCalendar;

/**
 * 星座與生肖: 頁面背景換成使用者星座的圖案, 並為週期表給出星座與生肖名稱.
 * 月日以 月*100+日 表示, 例如 3月21日 為 321.
 */
public class Astro {

	/**
	 * Only changAstro reads it, so the name methods also work with a null activity.
	 */
	Activity activity;
	// 各星座起始月日 (由小到大), 1月20日以前為摩羯座
	static final int[] BEGIN = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
	// 星座編號 1..12 (牡羊座..雙魚座), 依 BEGIN 的區段排列
	static final int[] NUM = {10, 11, 12, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	static final String[] NAMES = {"", "牡羊座", "金牛座", "雙子座", "巨蟹座", "獅子座", "處女座",
			"天秤座", "天蠍座", "射手座", "摩羯座", "水瓶座", "雙魚座"};
	static final int[] BGS = {R.drawable.repeat_bg,
			R.drawable.repeat_astro1, R.drawable.repeat_astro2, R.drawable.repeat_astro3,
			R.drawable.repeat_astro4, R.drawable.repeat_astro5, R.drawable.repeat_astro6,
			R.drawable.repeat_astro7, R.drawable.repeat_astro8, R.drawable.repeat_astro9,
			R.drawable.repeat_astro10, R.drawable.repeat_astro11, R.drawable.repeat_astro12};
	// 西元4年為鼠年
	static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龍", "蛇", "馬", "羊", "猴", "雞", "狗", "豬"};

	public Astro(Activity activity) {
		this.activity = activity;
	}

	// 月日 轉 星座編號 1..12
	int astroNum(int md) {
		int idx = 0;
		// BEGIN ascends, so idx counts the starts not after md: 321 gives 3 and NUM[3] is 1. Below
		// 120 gives 0 and from 1222 on gives 12, and both map to Capricorn (10).
		for (int i = 0; i < BEGIN.length; i++) if (md >= BEGIN[i]) idx = i + 1;
		return NUM[idx];
	}

	// md<0 時用預設背景
	public void changAstro(int md) {
		activity.findViewById(R.id.base_background)
				.setBackgroundResource(BGS[md < 0 ? 0 : astroNum(md)]);
	}

	// ss = {年, 月, 日}
	public String get_Constellation(String[] ss) {
		return NAMES[astroNum(Integer.parseInt(ss[1]) * 100 + Integer.parseInt(ss[2]))];
	}

	// 日期 yyyy-MM-dd 的生肖, 農曆新年起換 (ChineseCalendar 的 YEAR 1..60 由鼠年起); N 以前依西元年
	public String get_cConstellation(String date) {
		String[] ss = date.split("-");
		// Calendar months are zero-based, hence the minus 1 on the month.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return ANIMALS[(new ChineseCalendar(new GregorianCalendar(Integer.parseInt(ss[0]),
					Integer.parseInt(ss[1]) - 1, Integer.parseInt(ss[2])).getTime())
					.get(ChineseCalendar.YEAR) - 1) % 12];
		// Here the animal changes on 1 January: 2020 minus 4 is 2016, a multiple of 12, which
		// gives the rat.
		return ANIMALS[(Integer.parseInt(ss[0]) - 4) % 12];
	}
}
