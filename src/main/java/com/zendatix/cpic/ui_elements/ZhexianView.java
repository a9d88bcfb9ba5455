/*
 * Draws a line chart of up to four journeys' scores from PageJourneyDetailsModel.fourJouney. type
 * 1 to 4 picks the risk, speed, acceleration or deceleration score, together with the dot bitmap
 * and title colour. SetInfo stores the data and asks for a redraw. onSizeChanged sets XLength and
 * YLength, which both onDraw and whichCircle depend on. Journey i is drawn at x = (4 - i) *
 * XScale, so index 0 is rightmost. A tap whose down and up x match is mapped back to a journey and
 * passed to the listener.
 */
package com.zendatix.cpic.ui_elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.JourneyDetailsModel;
import com.zendatix.cpic.models.PageJourneyDetailsModel;
import com.zendatix.cpic.utilities.Logger;

public class ZhexianView extends View{
	private static final String TAG = "ZhexianView";
	
	int type;
	int size = 0;
	public int XPoint;			//坐标原点对应屏幕上哪个点
	public int YPoint;
	public int XScale;			//X、Y轴的刻度值
	public int YScale;
	public int XLength;			//X、Y轴的长度
	public int YLength;
	public String Title = "";
	Context mContext;
	PageJourneyDetailsModel mPageData; 			//要画这个折线图的所需的四段行程明细的数据
	
	/**
	 * x of the last ACTION_DOWN and of the last ACTION_UP or ACTION_CANCEL, compared to tell a tap
	 * from a drag.
	 */
	float x1 = 0,x2 = 0;

	 public ZhexianView(Context context, AttributeSet attrs) {
		   super(context, attrs);
		   mContext = context;
		   Logger.LogDebugMessage("ZhexianView", "ZhexianView(Context context, AttributeSet attrs)");
	 }

	 public  interface IOnclickthedian{
		 public void onItemClick(JourneyDetailsModel journey);
	 }
	 private IOnclickthedian listener;
	 public void setListener(IOnclickthedian click){
		 listener = click;
	}

	 public void SetInfo(PageJourneyDetailsModel pagedata,String strTitle,int itype){
		 Logger.LogDebugMessage("ZhexianView", "SetInfo");
			mPageData = pagedata;
			// Journey indexes 0 to 3 land on the chart. Index 4 sits at x = 0, and higher indexes
			// fall off the left edge.
			size = mPageData.fourJouney.size();
			Title = strTitle;
			type = itype;
			refreshTheLayout();
	 }
	 @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {//在控件初始化或者大小变化的时候调用
	        super.onSizeChanged(w, h, oldw, oldh);
	        // Leaves a 20dp margin; e.g. width 1080 at density 3 gives 1080 - 60 = 1020.
	        XLength = getWidth() - dp2px(20);
	        YLength = getHeight() - dp2px(20);
	        Logger.LogDebugMessage("ZhexianView", "onSizeChanged");
			Logger.LogDebugMessage("ZhexianView", ""+XLength);
			Logger.LogDebugMessage("ZhexianView", ""+YLength);
	      
	    }
	 private int dp2px(float dp) {
	        // Adds 0.5 before truncating so the result is rounded, e.g. 20dp at density 2.75 is
	        // 55.5, which becomes 55.
	        return (int) (mContext.getResources().getDisplayMetrics().density * dp + 0.5f);
	 }

	 @Override
    protected void onDraw(Canvas canvas) {
		 Logger.LogDebugMessage("ZhexianView", "onDraw");
		 super.onDraw(canvas); 
		 Paint mPaint = new Paint();  
		 mPaint.setStyle(Paint.Style.STROKE);
		 mPaint.setStrokeWidth(4);  
	     mPaint.setAntiAlias(true);
	     mPaint.setColor(Color.WHITE);
	        
	     XPoint = 0;
	     YPoint = YLength - dp2px(10);
	     // One quarter of the width per journey; e.g. XLength 1020 gives XScale 255.
	     XScale = XLength/4;
	     
	     Bitmap bitmapHollow = null;
	     int textcolor = 0;
	     // A type outside 1 to 4 leaves bitmapHollow null and textcolor 0, which is fully
	     // transparent, so the title is not visible.
	     if(type == 1){
	    	 bitmapHollow = ((BitmapDrawable) getResources().getDrawable(R.drawable.zhexian_hongse_dian)).getBitmap();
	    	 textcolor = Color.parseColor("#FD7711");
	     }
	     else if(type == 2){
	    	 bitmapHollow = ((BitmapDrawable) getResources().getDrawable(R.drawable.zhexian_luse_dian)).getBitmap();
	    	 textcolor = Color.parseColor("#8DB22D");
	     }
	     else if(type == 3){
	    	 bitmapHollow = ((BitmapDrawable) getResources().getDrawable(R.drawable.zhexian_danlu_dian)).getBitmap();
	    	 textcolor = Color.parseColor("#32B995");
	     }
	     else if(type ==4){
	    	 bitmapHollow = ((BitmapDrawable) getResources().getDrawable(R.drawable.zhexian_lanse_dian)).getBitmap();
	    	 textcolor = Color.parseColor("#51C9FB");
	     }
		 
		if(mPageData != null){
			for (int i = 0; i < size; i++) {
				int y1 = 0,yo = 0;
				try{
					if(type == 1){
						y1 = mPageData.fourJouney.get(i).getRiskScore();
						yo = mPageData.fourJouney.get(i - 1).getRiskScore();
					}
					else if(type == 2){
						y1 = mPageData.fourJouney.get(i).getSpeedScore();
						yo = mPageData.fourJouney.get(i - 1).getSpeedScore();
					}
					else if(type == 3){
						y1 = mPageData.fourJouney.get(i).getAccelScore();
						yo = mPageData.fourJouney.get(i - 1).getAccelScore();
					}
					else if(type == 4){
						y1 = mPageData.fourJouney.get(i).getDecelScore();
						yo = mPageData.fourJouney.get(i - 1).getDecelScore();
					}
					// The segment joins journey i at (4 - i) * XScale to journey i - 1 one step to
					// the right; e.g. for i = 1 and XScale 255 it runs from x 765 to x 1020.
					if(i!=0)canvas.drawLine(XPoint + (4 - i)*XScale,YCoord(y1),XPoint + (4 - i + 1)*XScale, YCoord(yo), mPaint);   //get(i - 1) is out of range for i == 0 and is caught below
				}catch(Exception e){}
			}
			
			for (int i = 0; i < size; i++) {
				int y1 = 0;
				if(type == 1){
					y1 = mPageData.fourJouney.get(i).getRiskScore();
				}
				else if(type == 2){
					y1 = mPageData.fourJouney.get(i).getSpeedScore();
				}
				else if(type == 3){
					y1 = mPageData.fourJouney.get(i).getAccelScore();
				}
				else if(type == 4){
					y1 = mPageData.fourJouney.get(i).getDecelScore();
				}
				try{
					// The bitmap's top-left corner is placed 8dp left of and above the data point.
					canvas.drawBitmap(bitmapHollow,XPoint + (4 - i)*XScale - dp2px(8), YCoord(y1) - dp2px(8), null);
				}catch(Exception e){}
			}
		}
		 
		Paint mPaint3 = new Paint();
		mPaint3.setAntiAlias(true);
		mPaint3.setColor(textcolor);
		mPaint3.setTextSize(dp2px(14));
		// Drawn at 3dp from the left edge, with its baseline 16dp from the top.
		canvas.drawText(Title, dp2px(3), dp2px(16), mPaint3);
	 }
	
	 /**
	  * Always returns true, so the view keeps receiving the rest of the gesture after ACTION_DOWN.
	  * Only an exact match of the down and up x counts as a tap, so any horizontal movement
	  * cancels the click. y plays no part in it.
	  */
	 public boolean onTouchEvent(MotionEvent event) {
		   switch (event.getAction()) {
		   case MotionEvent.ACTION_DOWN:
			   x1 = event.getX();
			   Logger.LogDebugMessage("dd", x1+"");
		    break;
		   case MotionEvent.ACTION_MOVE:
		    break;
		   case MotionEvent.ACTION_UP:
			   x2 = event.getX();
			   Logger.LogDebugMessage("dd", x2+"");
			   
			   if(x1 == x2){
				   float x = event.getX();
				   float y = event.getY();
				   whichCircle(x, y);
			   }
		    break;
		   case MotionEvent.ACTION_CANCEL:
			   x2 = event.getX();
			   Logger.LogDebugMessage("dd", x2+"");
			   // A cancelled gesture, e.g. a drag the parent took over, is no tap.
		    break;

		   }
		   return true;
	 }
	
	 /**
	  * 测试点击的点在哪个圆点内
	  */
	 private void whichCircle(float x,float y){
		   
		   // Each band is centred on k * XScale with a half-width of XScale / 2, and band k
		   // selects journey 4 - k. For example, with XScale 255, band 1 accepts x from 128 to 382
		   // (exclusive) and selects journey 3, drawn at x 255. The journey at x = 0 has no band.
		   int x1left = XPoint + XScale - (XScale/2);
		   int x1right = XPoint + XScale + (XScale/2);
		   int x2left = XPoint + XScale*2 - (XScale/2);
		   int x2right = XPoint + XScale*2 + (XScale/2);
		   int x3left = XPoint + XScale*3 - (XScale/2);
		   int x3right = XPoint + XScale*3 + (XScale/2);
		   int x4left = XPoint + XScale*4 - (XScale/2);
		   int x4right = XPoint + XScale*4 + (XScale/2);
		   
		   if(x > x1left && x < x1right){
			   // The size check avoids asking for a journey that the list does not hold.
			   if(size > 3) if(listener != null)listener.onItemClick(mPageData.fourJouney.get(3));
		   }
		   else if(x > x2left && x < x2right){
			   if(size > 2) if(listener != null)listener.onItemClick(mPageData.fourJouney.get(2));
		   }
		   else if(x > x3left && x < x3right){
			   if(size > 1) if(listener != null)listener.onItemClick(mPageData.fourJouney.get(1));
		   }
		   else if(x > x4left && x < x4right){
			   if(size > 0) if(listener != null)listener.onItemClick(mPageData.fourJouney.get(0));
		   }
		   
		   
		   
	 }

	/**
	  * 由于Android屏幕坐标系Y轴是反的，为此，对y轴进行转化，y0为计算前的y坐标，返回计算后的y坐标
	  */
	 private int YCoord(int y0){
		 try{
			 // Maps a score from 0 to 100 onto the inverted screen axis with a 10dp offset. For
			 // example, with YLength 500 at density 3, a score of 100 gives y 30 and a score of 0
			 // gives y 530. YLength * y0 is computed before the division, so the integer result is
			 // truncated only once.
			 y0 =  YLength - YLength*y0/100 + dp2px(10);
		 }catch(Exception ex){}
		 return y0;
	 }

	 public void refreshTheLayout() {
		 // invalidate schedules onDraw, and requestLayout asks for a new measure and layout pass.
		 invalidate();
		 requestLayout();
	 }

}
