/*
 * Shows six sliders whose thumbs display a digit image matching their value, records each value in
 * a map as the user drags, and on save stores one line of chart 12 data through egUtil before
 * closing with RESULT_OK. On save, the first five sliders are summed and the sixth is kept apart.
 * Depending on those sums, the record is saved directly, saved only after the user confirms in a
 * dialog, or not saved at all. The sixth slider also rewrites a separate text view with extra
 * warning lines when its value reaches 2, 3 or 4.
 */
package tw.alrodor.eg.android.myhealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Map;

public class ChartCqry extends Activity {
     /**
      * The helper is built with this activity as its context; it provides the date formatting and
      * the save call used by saveRecords.
      */
     public egUtil megUtil = new egUtil(this);
     SeekBar[] sbar = new SeekBar[6];
     Bitmap bitmap;
	   Button mPg_Btn_SaveRec, mPg_Btn_Back;
	   /**
	    * Keyed by the slider's resource entry name, "sb1" to "sb6", with the progress as a string.
	    * A key appears only after that slider's progress has changed, so a slider the user never
	    * touched is absent and adds nothing to the sums.
	    */
	   ArrayMap <String, String> Seekbars = new ArrayMap<String, String> ();
	   String datas;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chartcqry);
		
		sbar[0] = (SeekBar)findViewById(R.id.sb1);
	    sbar[1] = (SeekBar)findViewById(R.id.sb2);
	    sbar[2] = (SeekBar)findViewById(R.id.sb3);
	    sbar[3] = (SeekBar)findViewById(R.id.sb4);
	    sbar[4] = (SeekBar)findViewById(R.id.sb5);
	    sbar[5] = (SeekBar)findViewById(R.id.sb6);	    	    
	    	    	    
	    // Every slider starts with the digi01 thumb and gets its own listener; the listener finds
	    // its slider and label by resource name, not by loop index.
	    for(int i=0; i<=5; i++) {
	    	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.digi01);
	    	sbar[i].setThumb(new BitmapDrawable(getResources(), bitmap));	    		    	
	    	
	    	sbar[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The label id is built from the slider's entry name, for example sb3 gives
					// txt_sb3. It turns red while dragging and back to white on release, except
					// sb6's label, which goes back to yellow.
					TextView tv = (TextView) findViewById(getResources().getIdentifier("txt_"+getResources().getResourceEntryName(seekBar.getId()),"id", getPackageName()));
					if(getResources().getResourceEntryName(seekBar.getId()).compareTo("sb6")==0) {
						tv.setTextColor(Color.YELLOW);	
					} else 
					tv.setTextColor(Color.WHITE);					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					TextView tv = (TextView) findViewById(getResources().getIdentifier("txt_"+getResources().getResourceEntryName(seekBar.getId()),"id", getPackageName()));
					tv.setTextColor(Color.RED);					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					Seekbars.put(getResources().getResourceEntryName(seekBar.getId()), Integer.toString(progress));
					// The thumb drawable is looked up as "digi" + progress + "1", for example
					// progress 3 gives digi31; progress 0 gives digi01, the same image set in
					// onCreate.
					bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("digi"+seekBar.getProgress()+"1", "drawable", getPackageName()));
					seekBar.setThumb(new BitmapDrawable(getResources(), bitmap));
					// Only sb6 updates txtbhp. The text is first reset to white with the plain bhp
					// string, then progress 2, 3 or 4 prepends lines and turns it red. Because b
					// and c both begin with a, value 2 adds one line, while 3 and 4 each add that
					// line plus a different second line.
					if(getResources().getResourceEntryName(seekBar.getId()).compareTo("sb6")==0) {
						TextView tv = (TextView) findViewById(R.id.txtbhp);
						tv.setTextColor(Color.WHITE);
						String str = getResources().getText(R.string.bhp).toString();
						String a="《建議撥打1995(要救救我)請求協助》\n";
						String b=a + "我絕對不是孤單的！\n";
						String c=a + "珍愛生命、希望無限！\n";											
						switch(seekBar.getProgress()) {
						case 4: str=c + str; tv.setTextColor(Color.RED);						
						break;
						case 3: str=b + str; tv.setTextColor(Color.RED); 
						break;
						case 2: str=a + str; tv.setTextColor(Color.RED); 
						break;						
						}					
						tv.setText(str);
					}
				}
			});
	    }	    	    
	    
	    mPg_Btn_SaveRec = (Button)findViewById(R.id.Btn_Save);
	    mPg_Btn_SaveRec.setOnClickListener(new Button.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	// sum1 collects sb1 to sb5, and sum2 holds sb6 alone.
	        	int sum1 = 0;
	        	int sum2 = 0;	  
	        	for(Map.Entry<String, String> entry: Seekbars.entrySet()) {
	        		if(entry.getKey().compareTo("sb6")==0) {
	        			sum2=Integer.parseInt(entry.getValue());
	        		} else sum1+=Integer.parseInt(entry.getValue());	        			        		
	        	}	        	
	        	// A total of zero, including the case where no slider was moved, shows a dialog
	        	// and saves nothing; its YES button closes the activity.
	        	if(sum1+sum2== 0) {
	        		AlertDialog.Builder builder =new AlertDialog.Builder(ChartCqry.this);
					builder.setTitle("讚！");
					builder.setIcon(R.drawable.logo);					
					builder.setMessage("您現在的心情超好滴唷！所以不用留下記錄。");					
	    			builder.setCancelable(true);
	    			builder.setPositiveButton(getBaseContext().getResources().getText(R.string.YES), new DialogInterface.OnClickListener() {					  
						@Override
					   public void onClick(DialogInterface dialog,int id) {
							finish();				   						
					   }
	    			});          	    			
					AlertDialog alert = builder.create();
					alert.show();
	        	} else {
	        		// Stored as "sum1,sum2 times 5", for example sum1 7 and sb6 at 1 give "7,5".
	        		datas=sum1+","+(sum2*5);
	        		// Saves without asking only while sum1 is under 10 and sb6 is under 2; for
	        		// example 9 and 1 saves at once, while 9 and 2 opens the confirm dialog. The
	        		// title and message each use their own random draw, so they vary
	        		// independently.
	        		if(sum1<10 && sum2<2) { // 開心、要認錄
	        			saveRecords(datas);
	        		} else { // 低潮
	        			AlertDialog.Builder builder =new AlertDialog.Builder(ChartCqry.this); 
	        			builder.setTitle((Math.random()*10>5)?"要不要改？":"確定不改？");
	        			builder.setIcon(R.drawable.logo);					
	        			builder.setMessage((Math.random()*10>5)?"分數低一點，心情會好一點唷！":"心情已經好多呢！");
	        			builder.setCancelable(true);
	        			builder.setPositiveButton(R.string.SaveRec, new DialogInterface.OnClickListener() {					  
	        				@Override
	        				public void onClick(DialogInterface dialog,int id) {
	        					saveRecords(datas);		   						
	        				}
	        			});          	    			
	        			// The negative button only dismisses the dialog and keeps the activity
	        			// open, so the sliders can be moved again.
	        			builder.setNegativeButton("我想改", new DialogInterface.OnClickListener() {					  
	        				@Override
	        				public void onClick(DialogInterface dialog,int id) {
	        					return;		   						
	        				}
	        			});          	    			
	        			AlertDialog alert = builder.create();
	        			alert.show();
	        		}
	        	}	        		        		        	
	        }
	    });
	    
	    mPg_Btn_Back = (Button)findViewById(R.id.Btn_Back);
	    mPg_Btn_Back.setOnClickListener(new Button.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	finish();
	        }
	    });
	}
	/**
	 * Builds today's year, month and day as strings, with the month plus 1 because Calendar months
	 * count from 0, and turns them into a full date through egUtil. The INSERT puts the literal
	 * text myDate in the keyin_date column, while the computed date is passed to SaveDateOnly as a
	 * separate argument. The method then shows a toast, sets RESULT_OK and finishes.
	 */
	public void saveRecords(String KV){			
		Calendar cc = Calendar.getInstance(); 						
		String [] ss = {cc.get(Calendar.YEAR)+"",
				cc.get(Calendar.MONTH)+1+"",
				cc.get(Calendar.DAY_OF_MONTH)+""};		
		String fDate = megUtil.get_fullDate(ss);
		
		int mPAGE=12;
		String sql = "INSERT INTO mydata "
				+ "(chart_num,keyin_date,kval) VALUES "
				+ "('"+mPAGE+"','myDate'"
				+ ",'"+KV+"')";
		  megUtil.SaveDateOnly(fDate, sql); 		  
		  Toast.makeText(getBaseContext(), getBaseContext().getResources().getText(R.string.Saved).toString(), Toast.LENGTH_LONG).show();
		  	
			Intent intent = new Intent();
			setResult(android.app.Activity.RESULT_OK, intent);
			finish();		
	}
}
