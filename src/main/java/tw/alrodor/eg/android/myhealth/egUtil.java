/*
 * Shared helper for one Activity: it sizes layouts and text from screen metrics, shows dialogs and
 * toasts, and reads and writes a local SQLite store. Each database method calls open_dbs first and
 * close_dbs last, reusing the db and mdb fields between those two calls. SaveDate and SaveDateOnly
 * take a SQL template, replace its placeholder myDate with a zero-padded date, and run it;
 * SaveDate sets Refresh once a save has run. getParams, getDPI and fixLayout map exact pixel sizes
 * and density values to fixed layout and font sizes.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Holds the Activity passed to the constructor and uses it for resources, dialogs, toasts, system
 * services and the database helper's context.
 */
public class egUtil {


	
	public Activity activity;
	/**
	 * Date parts as strings (year, month, day), shared by SaveDateOnly, SaveDate and its date
	 * picker; get_fullDate pads the array's entries in place.
	 */
	public String[] tmpSS;
	/**
	 * Valid only between open_dbs and close_dbs; each database method opens and closes it itself.
	 */
	SQLiteDatabase db;
	MyDBHelper mdb;
	public MainActivity mMA;
	/**
	 * Fixed table of sayings, kept as plain data in this class.
	 */
	public String mottos[]= {
	"每個人都蘊藏無限的潛力,天地並不像你想像的那樣狹隘,也不如你以為的那樣渺小",
	"你只要盡心盡力就好了,其它的,就交由時間去解決吧!", 
	"具有值得讓人讚美的地方,能夠使你更肯定自己,提升你存在的價值",  
	"在我們自然地抵達人生終點之前,須通過一道道的關卡後,才能取得人生的學分",
	"當我們思考時,應該從各個不同的角度觀照,也就是必須『面面俱到』",
	"當我們碰到不合理的事情時,『明哲保身』是最重要的",
	"每一個人都是為成功、為實現自我而生的",
	"每一個人都擁有無限的潛力",
	"作一個喜歡自己,欣賞自己的人吧!",
	"永遠站在一旁『培養自信』,便永遠只是個失敗者",
	"灰心時、受挫時,你可以對著鏡中的人大聲嚷嚷,為『鏡中人』打氣",
	"時間能夠解決一切－至少,在我們與世界告別的那一天",
	"『同氣相求,同聲相應』,道不同就不相為謀",
	"讚美,是告訴對方『只要你肯做,一定可以做得很好』",
	"責備,是告訴對方『你以前所做的都錯了,從現在,一定要痛改前非』",
	"活著,是為了忠於自己,還是取悅別人?",
	"朋友,唱首快樂的歌吧!因為,它將能改變你的人生",
	"冷靜、客觀的判斷現狀,千萬不要情緒化",
	"有了決斷之後,要隨即付諸行動,切莫猶疑",
	"如果沒有值得讚美的地方,那麼,就可能成為自卑感的俘虜了",
	"如何使自己喜歡自己呢?就看看自己的照片吧!",
	"就順其自然吧!用你自己的感覺去感覺,不要在意別人的眼光,你是為自己而活",
	"善用５Ｗ１Ｈ的思考法則－When.Where.Who.What.Why.How!",
	"完美主義者都是驕傲的,也因為驕傲,使他們嘗到了一事無成的苦果",
	"一個人能否成功,和聲音有絕對的關係",
	"一個人如果長久扮演自己所不喜歡的角色,那麼,『自我』將產生分裂,苦苦掙扎",
	"你可以把一個人拉到水邊,但卻無法強迫他喝水",
	"『嚴以律己,寬以待人』,這八個字將徹底改變你的人生",
	"任何人都沒有拒絕生命的權利",
	"每個人都有想做而未做的事",
	"從別人微笑的眼光中或頜首答禮的感激中,你會了解到一點－我是有用的",
	"處理人際關係,應該使用『球狀思考』",
	"行動可以消除疑慮",
	"行動可以培養積極的態度",
	"無意中哼出的曲子,正反映了你心中的頻率",
	"生命中有許多事,都取決於自己的『一念』,這都是過去種種習慣和經驗的累積",
	"再拖下去,就再也找不到『拖』的藉口了",
	"頭腦不是消耗品",
	"若你不動手做,或者在還未行動前便心灰意冷,那麼,你還有什麼事是『能夠』的呢?",
	"若你不敢承擔責任,那麼,永遠只能是個人生舞臺上旳三流角色",
	"強者不會拒絕去傾聽苦惱之人的傾訴",
	"說自己『沒有時間』的人,十之八九就是最浪費、最不懂得利用時間的人",
	"用自己的方式說話,可能減除不必要的緊張,更無需把時間浪費在言詞的修飾上",
	"用自己的方式說話,說出自己想說的,會使人變得更有自信",
	"世界上存在著許多不合理的事",
	"抽不出時間,是因為你不懂得安排時間,而不是沒有時間",
	"想成功,就必須克服『凡事追求完美』的心理,先下手為強",
	"一念之差,足以扭轉一個人的命運",
	"無論什麼事,只要自認為是正確的、合理的,就大膽的說出來",
	"無論什麼事都一樣,『做了再說』!",
	"那有什麼了不起!",
	"無論什麼都好,你必須有值得別人來讚美的地方",
	"只有今天才是最真實的",
	"這一天又一天的延續、累積,就是一生不懂得把握今天,便註定要浪費一生",
	"有良心的人和理想主義者經常掙扎於現實與理想的夾縫中,為此而苦惱",
	"羨慕比自己年輕的人,這是一種不健康的心態",
	"覆水難收－過去的就過去了,誰也無法使時光倒流,彌補往日的創痕,重新再活一遍",	
	"臉,也就是表情,是心的投影,與美醜無關,但卻能反映一個人的內在",
	"那些成功、快樂、健康的或對任何事均能應付自如,都是能與『過去』畫清界限的人",
	"一個成功的人背後,必然有睿智的指導者,時時予以精神的指引",
	"一個成功的人,必定擁有一本值得他終生奉讀的好書",	
	"一次成功的行動,將為你贏得喝采.而一次失敗的行動,也將為你贏得經驗",
	"不要再讓自我迷失在一個自己所不喜歡的角色中",
	"人生在世,最大的悲哀,莫過於『不喜歡自己』、『嫌惡自己』了",
	"不要在水泥地上潑水,把你的精力導向有用的地方吧!",
	"不要在別人背後指指點點,應該挺身而出,站在他們面前,直接說出自己的觀感",
	"有許多事,做與不做,都取決於個人的情緒",
	"面臨危險的時候,最是能激發潛力的時候",
	"人生如戲,但絕非一齣大雜燴式的鬧劇.它有它的規則,『貫徹始終』就是其中之一",
	"一旦有了決定,則應馬上付諸行動,抱持著肯定的信念,放手去做!",
	"明天有約會,難道你會唱『雨夜花』、『捕破網』?",
	"大聲而清楚的表達自己的所思所想,是你邁向成功之途前,不可不培養訓練的習慣",
	"尊重自己,就不應該壓抑自己;尊重別人,就應該給他們表達自我的機會",
	"訓練自己『說出心裡的話』",
	"如果你要成功,那麼,就應該珍惜時間,充分利用,永遠不要說－我沒有時間",
	"如果你不喜歡自己所扮演的角色,那麼,請拿起筆來,馬上改寫劇本吧!",
	"即使你明天不幸身亡,只要今天過得充實、有意義,便了無遺憾",
	"你有你的看法,別人也有別人的觀點,球狀思考法告訴我們,一個人切莫自以為是",
	"不管你現在做什麼,即使是微不足道的事,也必須全力以赴,這才是成功的基礎",
	"如果你想成為一個強者,就不要同情",
	"如果你想擁有個快樂的人生,首先必須強迫自己『擠』出快樂的表情",
	"要快快樂樂的活下去,就必須接受自己,喜歡自己",		
	"只要我肯做,沒有什麼不能夠的",
	"以自我為中心的人不容易有煩惱",
	"不要把責任推到別人身上",
	"不要把精力耗費在未知的明天",
	"行動更能為你省下猶豫、迷惑的時間",
	"如果周圍不幸充塞著一班得過且過,沒有目的意識的人,那麼,你的奮鬥意志必將折損",
	"當你坦率直言,說出自己的想法時,你將會感到一種喜悅,充塞於心,並溢於言表",
	"好書易求,好人難遇",
	"好的朋友將是你最大的財富",
	"一切的一切、成功、失敗、榮辱－都消逝於時間之流中了",		
	"失敗的人,迷信權威、不信任自己",
	"積極的人不問『能』或『不能』,只是一逕拼命地向目標邁進",
	"成功的人不矯柔做作,不故意裝飾自己,不在乎別人的眼光",
	"積極的人在失敗之時,總以『沒關係,下次一定能做得更好!』自勉自勵",
	"成功的人絕對不成為過去的奴隸",
	"成功的人對『順其自然』的人生哲學均有或深或淺的體悟",
	"成功的人擁有屬於自己的生活方式",
	"積極的人總是在行動中思考,在行動中判斷,從行動中找出正確的方向",
	"『點的思考』使人無法成長、成熟、永遠停留在童稚階段,使人缺乏客觀的判斷力",
	"強烈的動機,是一個好的開始;而好的開始,則是成功的一半",
	"坦率的接受讚美吧!這是肯定自我的第一步",
	"美麗的照片,是個人肯定自我的力量",
	"愉快的對著鏡子扮一個開朗的笑臉,告訴自己,這又是個充實、美好的一天",
	"你哼的歌,你聽的音樂,都會在潛意識中的層面發生作用,成為心情的一部分",
	"我們的潛意識是本能的、自我的,與社會的規範和常識無關", 
	"該來的總是會來,同樣的,它們也會成為過去,眼前的小挫折又算什麼?", 
	"要相信自己的身體.天天對自己暗示『我的身體越來越健康,就是最好的靈丹妙藥』",
	"今天活得不快樂,明天也必然是苦惱的",
	"既然活著,為什麼不往好的方向想呢?",
	"明天是今天的延讀,今天不辛勤播種,明天豈能開花結果",
	"人都是有惰性的", 
	"快樂是自己尋找的",
	"機會是稍縱即逝的,不懂得把握,只有空留遺恨",
	"不要為自己辯解.凡事只求盡心盡力,問心無愧", 
	"我們看到的、知道的,不過是滄海中的一粟罷了", 
	"無論做什麼,都要做得轟轟烈烈,堂堂皇皇", 
	"不行動,將使你永遠停留在原地,不進不退,失去喝采,也失去經驗", 
	"安逸得太久,整個人會退化下來,猶如一隻昏睡中的獅子", 
	"當你習慣了一面對鏡子,便能自然而然的泛出笑容時,那麼,它將為你驅除心中的陰霾",
	"逃避責任的人永遠難以活得心安理得,也永遠不會成功",
	"不要被眼前的失敗或困境迷惑了" ,
	"凡事都要往好的方面想,找出一個可以說服自己的藉口,那麼,你將會活的更快樂" ,
	"電視造就了數億個白痴!", 
	"你所喜歡的,通常就是你最擅長的", 
	"人生無常,誰也無法把握自己是否還好好地活著", 
	"天天發牢騷的結果,會把人導往負面的方向,使你變得消極、頹喪", 
	"機會稍縱即逝,它不會等你計畫妥善,養足自信之後再降臨", 
	"你必須服從於自己心裡的聲音,並且明確的把它們表達出來", 
	"在無意中聽到的音樂會影響你的心情", 
	"想一想,你已是經過千鎚百鍊的人,眼前的一切,又何足懼?",
	"若不腳踏實地,為未來的美夢紮下深厚的基礎,再美麗的憧憬,也不過是幻夢一場罷了!",
	"今天該做的事絕不再拖到明天", 
	"回溯過去,分析自我,你才能從人生的旅程上再出發,重新起步", 
	"回顧過去,把握現在,冀望將來!",
	"『年過四十,就要對自己的臉負責了』林肯", 
	"精力像一條奔騰的河流,不斷在尋找宣洩的出口", 
	"要面對,並接受現實,不要把精力浪費在那些無法解決或改變的既成事實上", 
	"決斷與行動,是實現願望不可缺的條件", 
	"沒有敵人,也等於沒有朋友", 
	"我是獨一無二的存在", 
	"真正優秀的人會以過去的經驗為殷鑑,在現實的土地中紮根,並寄望於未來", 
	"不要壓抑自己,找時間儘情吶喊一番吧!", 
	"越是優柔寡斷的人,越無法清楚的表達出心中的意念", 
	"要經營一場成功的人生,必須凡事積極、樂觀,不鑽牛角尖", 
	"下決斷是需要勇氣的,尤其是那些足以左右人生方向的決斷", 
	"潛意識中的種種,會直接表現在行為上,這是一股無形的,但卻又驚人的力量", 
	"碰到難題,要設法尋找一個『合理』的藉口,不要讓自己陷進愁雲慘霧之中", 
	"在這齣戲裡,你永遠是主角,不會淪為配角", 
	"不要讓淒苦、黯淡的臉出現在鏡中,它會拖你下水,使你一整天都沈溺在沮喪的情緒中", 
	"如果『哭』可以解決事情,那就豪放盡情地『哭』吧!", 
	"命好,很好活;習慣好,活得好－小樹", 
	"年輕時不動,到老時就動不了", 
	"有錢,並不稀罕;不需要錢,才能活得自在－小樹", 
	"生命有限,當下卻是永恆－小樹", 
	"你所抵抗的,將會持續－容格", 
	"要愛與我們不相關的人很容易,要愛與我們最親近的人卻未必是件容易的事－泰瑞莎修女", 
	"把愛帶回家,這是我們散播愛的起始點－泰瑞莎修女", 
	"不要浪費時間在你「不想」、「不要」的無聊事物上", 
	"正向思考,如同晴空萬里日日好;負面思考,就像屋漏連雨處處失－小樹", 
	"所有力量都來自於內在,因此一切都在我們掌控之中－羅伯特柯里爾", 
	"不論你認為做得到,或是你認為做不到,兩者都正確－亨利福特", 
	"身邊一切美好的事物,都因你而存在－小樹", 
	"「我」就是宇宙中最大的秘密－小樹", 
	"心想事成,是需要時間的－小樹", 
	"信念創造實相－塞斯", 
	"做對的事情,可能是偽善;把事情做對了,就是為善－小樹", 
	"『人類』是宇宙中最不自然的生物－小樹", 
	"信仰就是把神化為人,迷信則是把人當神看－小樹", 
	"所有動物,唯一的念頭是『活下去』;而人類,則是渴望『不要死』－小樹", 
	"多多行善,不如少起歹念－小樹", 
	"我從不想未來,它來得太快－愛因斯坦", 
	"我們總是希望上帝來救我們,就是不想自己救自己－小樹", 
	"希望是永遠達不到的,因此,人才希望,追求希望－富蘭克林", 
	"擁有堅貞的信仰,不如胸懷堅強的信念－小樹", 
	"拼命去取得成功,但不要期望一定會成功－法拉第", 
	"我必須承認,幸運喜歡照顧勇敢的人－達爾文", 
	"真正的快樂,是對生活的樂觀,對工作的愉快,對事業的熱心－愛因斯坦", 
	"宇宙間因人類而多采多姿,也因此而多災多難－小樹", 
	"若你每天老實地工作八小時,也許有一天會成為老闆,而後每天工作十二小時－羅伯特.佛洛斯特", 
	"避開誘惑比在陷阱裡掙扎好些－約翰·德萊頓", 
	"就我看來,你每天只做其中一件事:讓自己更健康或讓自己生病－愛黛爾.戴維絲", 
	"承擔錯誤比做錯事好些,而有時被欺騙比不被信任快樂些－塞繆爾.約翰遜", 
	"我從前害怕擔心變老而無法完成所有想做的事;但現在我老了,發現根本不用做那些事－南西·阿斯特", 
	"塵世裡最貴重的禮物是原諒－靜思語", 
	"解脫之道,就是要抓住前一秒鐘－小樹", 
	"知識與智慧的不同點,在於前者是「坐而言」,而後者是「起而行」－小樹", 
	"凡事往好的方面想,可以趨吉;而做最壞的打算,則是避凶－小樹", 
	"凡所有相,皆是虛妄－金剛經", 
	"惡人害賢者,猶仰天而唾,唾不至天,還從己墮－佛說四十二章經", 
	"欲知前世因,今生受者是;欲知後世果,今生作者是－三世因果經", 
	"人不如我意,是我無量;我不如人意,是我無德－佛語", 
	"在神的國度,沒有人,鬼的國度裡,也沒有人;奇怪的是,人的國度,既有神,更有鬼－小樹", 
	"與其做愚笨的聰明人,不如做聰明的愚人－威廉.莎士比亞", 
	"人的一生是短暫的,但如卑劣地過這一生,那就太長了－威廉.莎士比亞", 
	"名稱有什麼關係呢?玫瑰不叫玫瑰,依然芳香如故－威廉.莎士比亞", 
	"想要走的快,就一個人上路;而想要走的遠,就得找個伴", 
	"在菜園裏不要相信羊,在羊圈裏不要相信狼", 
	"太陽落到污穢之地也不會被玷污", 
	"造物者就是要我們往前看,因為我們後面沒長眼睛－小樹", 
	"耳朵可以穿透黑暗,而不是眼睛", 
	"別跟瘋子吵架,否則旁人也會認為你是瘋子", 
	"別在只有九個趾頭的人面前,數自己的趾頭", 
	"獅子來的時候,兩隻正在打架的鹿也會一起逃跑", 
	"如果想送給我花,最好趁我還活著的時候給我", 
	"缺什麼總比借什麼強", 
	"記住,你想把身旁的人變成敵人的話,你就借給他錢吧", 
	"別抱怨上帝創造了吃人的猛虎;反而應該感謝上帝,沒有給老虎插上翅膀", 
	"借來的衣服不合身;借來的鍋總是要破", 
	"如果你自認是一隻白羊,千萬別學黑羊在黑夜裡睡大覺－小樹"};

	/**
	 * Set to false when SaveDate starts and to true after a save runs, so a caller can check
	 * whether anything was written.
	 */
	public boolean Refresh = false;
	
	public egUtil(Activity _activity){
		activity = _activity;
	}
	
	/**
	 * Pads month and day to two digits, writing them back into ss, and joins the three parts with
	 * dashes; {"y","3","7"} gives "y-03-07". ss needs at least three entries.
	 */
	String get_fullDate(String[] ss){
		if(ss[1].length()<2) ss[1]="0"+ss[1];
		if(ss[2].length()<2) ss[2]="0"+ss[2];
		return ss[0]+"-"+ss[1]+"-"+ss[2];
	}
	
	/**
	 * Takes a "year-month-day" string, sets a Calendar to that day at 00:00:00, and
	 * integer-divides the elapsed milliseconds by one day; 36 hours ago gives 1 day. A zero or
	 * negative result, for today or a future date, picks the "already logged today" message.
	 */
	String get_days_info(String lTime) {
		Calendar cc = Calendar.getInstance();
		long now_sec = cc.getTimeInMillis();
		String[] ss = lTime.split("-");
		// Calendar months are 0-based, so the month is reduced by 1; the day part is trimmed
		// because it may carry trailing spaces.
		cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2].trim()),0,0,0);
		int days = (int) ((now_sec-cc.getTimeInMillis())/(1000*60*60*24));
		String tt;
		if(days>0) {
			tt = "距上次 "+lTime+" 登錄已 "+days+" 天";
		} else {
			tt = "今日 "+lTime+" 已登錄";
		}
		return tt;
	}	
	
	// 判斷目前手機是否為横向
	public boolean isHorizontal()
	{
		// A square screen returns false, the same as portrait.
		int devW = activity.getResources().getDisplayMetrics().widthPixels;
		int devH = activity.getResources().getDisplayMetrics().heightPixels;
		return devW > devH;
	}
	
	/**
	 * Fills params with width, layout height and two font sizes. Defaults are full width, half
	 * height and 20/20, and exact pixel values override them. For example a 320-pixel width gives
	 * 16/15 fonts, and a 1280-pixel height gives 850 when density is 1.33, otherwise 580. Any
	 * other size keeps the defaults.
	 */
	void getParams(int[] params){
		// Density times 100, truncated, so 1.33 becomes 133 for the exact match below.
		int dpi = (int) (100*activity.getResources().getDisplayMetrics().density);
		int devW = activity.getResources().getDisplayMetrics().widthPixels;
		int devH = activity.getResources().getDisplayMetrics().heightPixels;
		//params[] = {側邊,上方,大字,小字}
		params[0]=devW;		
		params[1]=devH/2;
		params[2]=20;
		params[3]=20;
		switch(devW) {
			case 240:
			     params[2]=15;params[3]=14;
				break;
				
			case 320:
				params[2]=16;params[3]=15;
				break;

			case 480:
				params[2]=16;params[3]=16;
				break;
				
			case 600:
				params[2]=20;params[3]=20;
				break;
				
			case 720:
			case 768:
			case 800:
				params[2]=20;params[3]=20;
				break;
		}
		switch(devH) {
			case 300:
			case 320:
				params[1]=100;			
				break;			
			case 400:
			case 432:
				params[1]=240;			
				break;
			case 480:
				params[1]=250;
				break;
			case 800:
			case 854:
				params[1]=360;
				break;
			case 1024:
				params[1]=570;		
				break;
			case 1280:
				if(dpi==133)				
				     params[1]=850;
				else 
					 params[1]=580;
				break;
		}
	}

	/**
	 * Returns a scale factor chosen by density bucket, with extra cases for small screens. Density
	 * 0.75 with height 320 gives 0.25, and density 1.0 with height 480 gives 0.4. Any density not
	 * listed, such as 1.75 (175), falls to the default 2.2.
	 */
	float getDPI(){
		float gphvector=0;
		int dpi = (int) (100*activity.getResources().getDisplayMetrics().density);
		int devH = activity.getResources().getDisplayMetrics().heightPixels;
		switch(dpi) {
			case 75://0.75
				gphvector = 0.3f;
				if(devH==320) gphvector= 0.25f;
			break;
			case 100://1.00
				gphvector = 0.7f;
			     if(devH==480) gphvector=0.4f;
			break;
			case 133://1.33
				gphvector = 0.8f;
			break;
			case 150://1.50 
				gphvector = 1.0f;
			break;
			case 200://2.00
				gphvector = 1.1f;
			break;
			case 300://3.00
				gphvector = 1.4f;
			break;
			default:
				gphvector = 2.2f;
			break;				
		}
		return gphvector;
	}	
	
	/**
	 * Shows a cancellable dialog with the logo icon and a single YES button. Its handler is empty
	 * because the button already closes the dialog.
	 */
	public void alertMsg(String msg, String tit){
		final AlertDialog.Builder  builder = new AlertDialog.Builder(activity);
		builder.setTitle(tit);
		builder.setIcon(R.drawable.logo);
		builder.setMessage(msg);
		builder.setCancelable(true);
		builder.setPositiveButton(activity.getBaseContext().getResources().getText(R.string.YES),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * Same as alertMsg, but the message is parsed as HTML through fromHtml.
	 */
	public void alertMsgHtml(String msg, String tit){
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setTitle(tit);
		bld.setIcon(R.drawable.logo);
		bld.setMessage(fromHtml(msg));
		bld.setCancelable(true);
		bld.setPositiveButton(activity.getBaseContext().getResources().getText(R.string.YES),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		bld.create().show();
	}
	
	/**
	 * Returns an empty span for null input. From Android N on it passes the legacy mode flag, and
	 * older releases use the one-argument form.
	 */
	public  Spanned fromHtml(String html){
	    if(html==null){
	        // return an empty span here
	        return new SpannableString("");
	    }else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
	        return Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
	    }else{
	        return Html.fromHtml(html);
	    }
	}

	/**
	 * Recursively lowers the text size by 2 pixels while the first line's baseline from
	 * getLineBounds lies below the view's height. It stops once the size drops under 8. The view
	 * must already be laid out, because getHeight is 0 before that.
	 */
	protected void _shrinkToFitTV(TextView tv) {
	    int height = tv.getHeight();
	    Rect r = new Rect();
	    int y2 = tv.getLineBounds(0, r);
	    float size = tv.getTextSize();
	    if (y2 > height && size >= 8) {
	        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 2);
	        _shrinkToFitTV(tv);
	    };		
	};

	/**
	 * Same shrinking loop as _shrinkToFitTV, applied to a Button.
	 */
	protected void _shrinkToFitBTN(Button btn) {
	    int height = btn.getHeight();
	    Rect r = new Rect();
	    int y2 = btn.getLineBounds(0, r);
	    float size = btn.getTextSize();
	    if (y2 > height && size >= 8) {
	        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 2);
	        _shrinkToFitBTN(btn);
	    };		
	};

	/**
	 * Sizes the layout from getParams and adjusts text for each group; any array may be null. Only
	 * tvs entries are null-checked. Text views 0 and 1 get the large font size, and later ones are
	 * shrunk to fit. Edit texts get a fixed 24, and toggle buttons get the large font size.
	 */
	public void fixLayout(LinearLayout lyout,Button[] btns,TextView[] tvs, EditText[] eds, ToggleButton[] tbs ) {
		int[] p = new int[4];
		getParams(p);

		if(lyout!=null ) {
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(p[0],p[1]);
			lyout.setLayoutParams(parms);
		}
        
		if(btns!=null) {
			for(int i=0;i<btns.length;i++) {
				_shrinkToFitBTN(btns[i]);		  
			}
		}
		if(tvs!=null) {
			for(int i=0;i<tvs.length;i++) {
				if(tvs[i]!=null)
					if(i>1)
						_shrinkToFitTV(tvs[i]);
					else tvs[i].setTextSize(p[2]);	
			}
		}
		if(eds!=null) {
			for(int i=0;i<eds.length;i++) eds[i].setTextSize(24f);			
		}
		if(tbs!=null) {
			for(int i=0;i<tbs.length;i++)	tbs[i].setTextSize(p[2]);
		}
	}
	
	/**
	 * Creates the helper for database "eghealth", version 1, and stores both the helper and a
	 * database handle in the fields. Callers must pair it with close_dbs.
	 */
	public void open_dbs(){
		mdb = new MyDBHelper(activity,"eghealth",null,1);
		db = mdb.getWritableDatabase();
		db = mdb.getReadableDatabase();
	}
	
	public void close_dbs(){
		db.close();
		mdb.close();
	}
	
	/**
	 * Deletes any row for the chart number before inserting, so mycons keeps one cons row per
	 * chart.
	 */
	public void saveCons(int CHTNum,String Cons){
		open_dbs();
		db.execSQL("DELETE FROM mycons WHERE chart_num='"+CHTNum+"'");
		db.execSQL("INSERT INTO mycons (chart_num,cons) VALUES (?,?)", new Object[]{""+CHTNum, Cons});
		close_dbs();
	}
	
	public void TST(String ss){
		Toast.makeText(activity, ss,Toast.LENGTH_LONG).show();
	}

	public void TSTshort(String ss){
		Toast.makeText(activity, ss,Toast.LENGTH_SHORT).show();
	}
		
	/**
	 * Returns true the first time a page number is seen, inserting its row with flag '0'. It also
	 * returns true when the stored flag is '1', then resets the flag to '0'. Later calls return
	 * false until the flag is '1' again.
	 */
	public boolean check_splash(int page){	
		Cursor cursor;
		boolean splash = false;
		open_dbs();
		cursor = db.query("mypage",
				    new String[]{"chart_num", "issplash"}, "chart_num=?", new String[]{""+page}, null, null, null);
				// Must be called before reading column 1; on an empty result the count check below
				// takes the insert branch instead.
				cursor.moveToFirst();
        if (cursor.getCount()<=0) {
        	db.execSQL("INSERT INTO mypage (chart_num,issplash) VALUES ('"+page+"','0')");
        	splash = true;
        } else {
        	if (cursor.getString(1).compareTo("1")==0) splash = true;
	    	db.execSQL("UPDATE mypage SET issplash='0' WHERE chart_num='"+page+"'");
        }
		cursor.close();
		close_dbs();
		return splash;
	}
	
	/**
	 * Builds a three-line axis label from characters 2-3, 4-5 and 6-7 of dt. The first line is
	 * blank when characters 2-3 equal the year's decimal string. A single-digit year such as 9
	 * gives "9", which never equals two characters, so its label always shows the year.
	 */
	public String MakeXLabel(int year,String dt){
		String year2 = ""+year;
		String yy = dt.substring(2,4); 
		if(yy.compareTo(year2)==0) yy = "";
		String mm = dt.substring(4,6);
		String dd = dt.substring(6,8);
		return yy+"\n"+mm+"\n"+dd;
	}

	
	/**
	 * Saves without asking: pads the dashed date and substitutes it for every "myDate" in the SQL.
	 */
	public void SaveDateOnly(String dt,String sql){
		tmpSS = dt.split("-");
		String DT = get_fullDate(tmpSS);
		open_dbs();
		db.execSQL(sql.replace("myDate",DT));
		close_dbs();
	}

	final CharSequence[] KindofDate = {"","",""};
	boolean picked=false;
	
	/**
	 * Builds a three-item dialog: save to dt, pick another date, or do not save. The third item's
	 * label summarizes the values parsed from the SQL. tmpss seeds the picker, and dt is used
	 * instead when tmpss has fewer than 6 characters.
	 */
	public void SaveDate(String dt,String sql,String tmpss){
		final String Sql = sql;
		final String DT = dt;
		tmpSS = tmpss.split("-"); //for picker
		picked=false;
		
		// The picked guard lets the insert run at most once per SaveDate call, even if onDateSet
		// is called again. The picker's month is 0-based, so 1 is added back.
		final DatePickerDialog.OnDateSetListener datePickerListener = 
				new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth) {
            	if(!picked) {
	        		String[] ttS = {""+year,""+(monthOfYear+1),""+dayOfMonth};
	        		tmpSS = ttS;
	        		String DT=get_fullDate(tmpSS);
	        		open_dbs();
	        		db.execSQL(Sql.replace("myDate",DT));
	        		close_dbs();
	        		picked = true;
            	}
            	Refresh=true;
            }
		};
		Refresh=false;
		
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setCancelable(false);
		KindofDate[0]="存到  "+dt;
		String ss = (tmpss.length()<6)?dt:tmpss;

		tmpSS = ss.split("-");
		KindofDate[1]="存到  其他日期";
		
		// Parses the SQL text: it splits on '(' and takes piece 2, then splits that on quotes.
		// Quote-piece 1 is the chart number, and quote-piece 5 is a comma list of values. For a
		// third '(' piece of '2','myDate','1.2,3.4,5', the chart is 2 and keyVal is {1.2, 3.4, 5}.
		String chtNum = Sql.split("\\(")[2].split("'")[1];
		String[] keyVal;
		keyVal = Sql.split("\\(")[2].split("'")[5].split(",");
		String theVal="";
		int vals = 0,key=0;
		switch(Integer.parseInt(chtNum)){
			case 2:
				// Chart 2 drops the last value and shows the rest times ten as integers, skipping
				// zeros. For {1.2, 3.4, 5} that gives "12, 34".
				vals = keyVal.length-1;
				for(int i=0;i<vals;i++){
					key = (int)(10*Float.parseFloat(keyVal[i]));
					if(key>0) {
						theVal+=""+key;
						if(i<vals-1) theVal+=", ";
					}
				}
				break;
			case 3:
				vals = 3;
				// Chart 3 shows values 0, 1 and 4, with 4 moved into slot 2. It needs at least
				// five values.
				keyVal[2]=keyVal[4];
				for(int i=0;i<vals;i++){
					key = (int)(Float.parseFloat(keyVal[i]));
					if(key>0) {
						theVal+=""+key;
						if(i<2) theVal+=", ";
					}
				}
				break;
			case 4:
				vals = 2;
				for(int i=0;i<vals;i++){
					theVal+=Float.parseFloat(keyVal[i]);
					if(i<1) theVal+=", ";
				}
				break;
			case 9:
			case 8:
			case 10:
			case 5:
				theVal+=keyVal[0];
				break;
			case 6:
				vals = 3;
				for(int i=0;i<vals;i++){
					theVal+=keyVal[i];
					if(i<2) theVal+=", ";
				}
				break;
			case 7:
				vals = 2;
				for(int i=0;i<vals;i++){
					theVal+=keyVal[i];
					if(i<1) theVal+=", ";
				}
				break;
			case 11:
				vals = 2;
				for(int i=0;i<vals;i++){
					theVal+=(int)Float.parseFloat(keyVal[i]);
					if(i<1) theVal+=", ";
				}
				theVal+=", "+keyVal[2];
				break;
			case 13:
				// Chart 13 shows the first value times ten as an integer, then values 1 and 2
				// unchanged.
				theVal+=(int)(10*Float.parseFloat(keyVal[0]))+", ";
				vals=2;
				for(int i=1;i<=vals;i++){
					theVal+=keyVal[i];
					if(i<vals) theVal+=", ";
				}
				break;
		}
		
		KindofDate[2]=activity.getBaseContext().getResources().getText(R.string.DontSaveRec)+"【"+theVal+"】";
		bld.setTitle(activity.getBaseContext().getResources().getText(R.string.LOG).toString())
		.setItems(KindofDate,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				// Only items 0 and 1 act. Item 1 opens the date picker, item 0 saves to dt at
				// once, and item 2 runs nothing.
				if(which<=1) {
	        		//set Date
					if(which==1) {
					DatePickerDialog dpd = new DatePickerDialog(
							activity,datePickerListener,
							Integer.parseInt(tmpSS[0]),Integer.parseInt(tmpSS[1])-1,Integer.parseInt(tmpSS[2]));
					dpd.setTitle(R.string.SAVETODATE);
					// The picker itself is passed as the positive button's listener, so pressing
					// it goes through the dialog's own handling, which reports the date to
					// datePickerListener.
					dpd.setButton(DialogInterface.BUTTON_POSITIVE,activity.getBaseContext().getResources().getText(R.string.SaveRec), dpd);  
					dpd.show();
					} else {
						open_dbs();
						db.execSQL(Sql.replace("myDate",DT));
						close_dbs();		
						Refresh=true;
					}
					dialog.cancel();
				}
			}
		});
		bld.create().show();
	}
	
	public void setDefault(String ss){
		// Strips ideographic spaces (U+3000) from the name and shows it in brackets with no title.
		alertMsg(activity.getResources().getText(R.string.SetHome)+"【"+ss.replace("\u3000","")+"】",null);
	}
	
	/**
	 * Shows a toast based on the share of a lifespan still ahead. The male or female total comes
	 * from string resources and is chosen by mSEX == 1. For example, a scaled age of 4000 against
	 * a total of 80 gives 50 percent lived and 50 remaining, which falls in the 50 to 75 band.
	 */
	public void showTip(int mSEX,String mdate){
		DecimalFormat dFormat = new DecimalFormat("##0.00");
		float mArg_MTotDay = Float.parseFloat(activity.getResources().getText(R.string.Arg_MTotDay).toString());
		float mArg_FTotDay = Float.parseFloat(activity.getResources().getText(R.string.Arg_FTotDay).toString());
		String[] ss = mdate.split("-");		
		Calendar cc = Calendar.getInstance();
		long now_sec = cc.getTimeInMillis();
		cc.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2]),0,0,0);
		// age in years scaled by 100, so the ratio below comes out as a percentage
		float mAGE = (float)(now_sec-cc.getTimeInMillis())/864000F/365F;
		// Dividing the age by the total gives the percentage lived, and mLIFEr is the percentage
		// remaining; a negative value means the age is past the total.
		float mLIFE = mAGE/((mSEX==1)?mArg_MTotDay:mArg_FTotDay);
		float mLIFEr = 100 - mLIFE;
		String h="";
		if(mLIFEr<0) { h = "人，活著，就要動！";}
		else if(mLIFEr<20) { 
			h = (rnd())?"請珍惜 "+dFormat.format(mLIFEr)+" ％ 的美好時光！":"切勿再浪費 "+dFormat.format(mLIFEr)+" ％ 的生命！";
		} else if(mLIFEr<50) { 
			h = (rnd())?"請好好規劃 "+dFormat.format(mLIFEr)+" ％ 的人生旅程吧！":"請把握 "+dFormat.format(mLIFEr)+" ％ 的後半生！";
		} else if(mLIFEr<75) {
			h = (rnd())?"請加緊腳步為往後的 "+dFormat.format(mLIFEr)+" ％ 人生旅途作準備！":"過去的 "+dFormat.format(mLIFE)+" ％ 人生，就讓它過去吧！";
		} else if(mLIFEr<95) { 
			h = "萬事起頭難，勇敢追夢吧！"; 
		} else {
			h = "健康就是人生最大的財富！"; 
		}
		if(h.length()>0) TST(h);
	}
	/**
	 * floor(random*10) gives 0 to 9, and only 6 to 9 pass, so it returns true 4 times in 10.
	 */
	public boolean rnd(){
		return (int)Math.floor(Math.random()*10)>5;
	}
	
	/**
	 * Runs one ping and blocks the calling thread until it exits. Exit code 0 means connected, and
	 * any exception leaves the result false.
	 */
	public boolean hasInternet() {
		 boolean isConnected = false;
		 Process internetp;
		 try {
		  internetp = Runtime.getRuntime().exec("ping -c 1 google.com");
		  int x=internetp.waitFor();
		  internetp.destroy();
		  if(x==0) isConnected=true;
		  else isConnected=false;
		 } catch  (Exception e) {
		 }
		 return isConnected;
		}
		
	/**
	 * Forces the font scale to 1 and sets scaledDensity equal to density, so sp sizes match dp.
	 * Before Jelly Bean MR1 it also writes the configuration into the base context's resources.
	 */
	public static void adjustFontScale(Activity act, Configuration configuration) {
        configuration.fontScale = 1f;
        DisplayMetrics metrics = act.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) act.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            act.createConfigurationContext(newConfig);
        } else {
            act.getBaseContext().getResources()
                    .updateConfiguration(configuration, metrics);
        }
    }
	
	/**
	 * fname must parse as an integer, or this throws NumberFormatException. Numbers 251 to 750
	 * select folder 2, and every other number selects folder 1.
	 */
	public String picPath(String fname){
		String gPath = "https://photos.example/site/pics0";
		int picNum = Integer.parseInt(fname);
		int userNum = 1;
		if(picNum>=251 && picNum<=500) 
			userNum++;
		else if(picNum>=501 && picNum<=750) 
			userNum++;
		return gPath+userNum+"/day01/"+fname+".jpg";
	}
	

	/**
	 * Returns {versionCode, versionName}. From Android P on, the long version code is cast to int.
	 * If the package is not found, it returns {"0", ""}.
	 */
	public String[] getVersionCode(){
		int mvc = 0;
		String mvn = "";
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P)
				mvc = (int) packageInfo.getLongVersionCode();
			else 
				mvc = packageInfo.versionCode;
			mvn = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		return new String[] {mvc+"",mvn};
	}

	public void hideKeyBoard_Btn(Button btn){
		// Installs the listener only when the button has none, so an existing focus listener is
		// kept.
		if (btn.getOnFocusChangeListener() == null) {         
			btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				   if(hasFocus){
				       // hide virtual keyboard
					   View view = activity.getCurrentFocus();
					   if (view != null) {  
						    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					   }
				   }
				}
			});
		}
	}
	
	/**
	 * Hides the soft keyboard for whichever view has focus; the button argument is not used.
	 */
	public void hideKeyBoard(Button btn){
			   View view = activity.getCurrentFocus();
			   if (view != null) {  
				    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			   }
	}
	/**
	 * Gives every view a light gray background except index 4, which is yellow. Each view gets
	 * 10-pixel padding and margins of 5 horizontal and 2 vertical. Each view's layout params must
	 * be MarginLayoutParams, or the cast throws.
	 */
	public void setMainButtonsColor(View[] views) {

		int idx = 0;
		int mmar = 5; // set the margin
		int pdd = mmar*2;
		for (idx=0; idx <views.length;idx++) {
		  views[idx].setBackgroundColor(Color.LTGRAY);
		  if(idx==4) views[idx].setBackgroundColor(Color.YELLOW);
		  views[idx].setPadding(pdd, pdd, pdd, pdd);
		  ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) views[idx].getLayoutParams();
		  p.setMargins(mmar, 2, mmar, 2);				  
		  views[idx].requestLayout();
		}
	}
	
	
}
