/*
 * Turns a journey list into a display list with a date header before each run of same-day
 * journeys, then draws two kinds of rows from it. The constructor builds the display list once
 * with manage, so later changes to the passed list do not show until the display list is replaced
 * through setmChuLiJouney. A row counts as a header when its mCeiShi is non-empty. Headers show
 * the date as yyyy年MM月dd日. Journey rows show the start time as HH:mm, a risk score colored by
 * band, the duration, the distance in Km and the mIntegral value.
 */
package com.zendatix.cpic.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.models.JourneyDetailsModel;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.MyTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HistoryListAdapter extends BaseAdapter
{
   private LayoutInflater inflater;
   /**
    * The deprecated Date constructor adds 1900 to the year and counts months from 0, so this is 30
    * August 3915. It differs from any real journey day, so the first journey always gets a header.
    */
   Date lastDate = new Date(2015, 7, 30);
   /**
    * startDate and journey are only scratch values for the loop in manage.
    */
   Date startDate;
   Context mContext;
   private JourneyDetailsModel journey;
   ArrayList<JourneyDetailsModel> mChuLiJouney;
   ArrayList<JourneyDetailsModel> mAllJouney; // 将接口返回的JSON——Array解析到的数据

   /**
    * getItemViewType is not overridden, so BaseAdapter reports the same type for every row. A
    * recycled convertView can therefore come from either layout, which is why getView checks the
    * tag's class below.
    */
   final int TYPE_DATE = 0;
   final int TYPE_MODE = 1;

   @Override
   public int getViewTypeCount()
   {
      return 2;
   }

   public HistoryListAdapter(Context context, ArrayList<JourneyDetailsModel> allJouney)
   {
      this.mContext = context;
      this.mAllJouney = allJouney;
      manage();
   }

   // 在每天的第一条行程前插入一条日期标题项
   private void manage()
   {
      // Each call starts a fresh display list; an empty journey list gives an empty display list
      // and no headers.
      mChuLiJouney = new ArrayList<JourneyDetailsModel>();
      for (int i = 0; i < mAllJouney.size(); i++)
      {
         startDate = mAllJouney.get(i).getStartTime();
         // On a new day, a header carrying this journey's start time is added and i steps back.
         // The same journey is then examined again; lastDate now matches, so it goes in through the
         // else branch. Journeys on the 1st, 1st and 2nd produce header, 1st, 1st, header, 2nd.
         if (!MyTime.isSameDay(lastDate, startDate))
         {
            journey = mAllJouney.get(i);
            JourneyDetailsModel model = new JourneyDetailsModel();
            // Only this marker text makes the row a header in getView; the header copies the
            // journey's start time so it can format that day.
            model.setmCeiShi("显示日期");
            model.setStartTime(journey.getStartTime());
            mChuLiJouney.add(model);
            lastDate = mAllJouney.get(i).getStartTime();
            i--;

         }
         else
         {
            mChuLiJouney.add(mAllJouney.get(i));
            lastDate = mAllJouney.get(i).getStartTime();
         }
      }

   }

   public class ViewHolder1
   {
      TextView tv_history_days;
   }

   public class ViewHolder2
   {
      TextView tv_riskScore;
      TextView tv_juli;
      TextView tv_time;
      TextView tv_giveMoney;
      TextView tv_startTime;
   }

   @Override
   public int getCount()
   {
      return mChuLiJouney.size();
   }

   @Override
   public Object getItem(int position)
   {
      return position;
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      ViewHolder1 viewhoder1 = null;
      ViewHolder2 viewhoder2 = null;
      int type;
      // Journey rows come straight from the source list and have an empty mCeiShi, so they take
      // TYPE_MODE; headers take TYPE_DATE.
      if (Helpers.isEmpty(mChuLiJouney.get(position).getmCeiShi()))
         type = TYPE_MODE;
      else
         type = TYPE_DATE;

      if (convertView == null)
      {
         // The recycled branch below reuses this inflater, which is set on an earlier call where
         // convertView was null.
         inflater = LayoutInflater.from(mContext);
         switch (type)
         {
         case TYPE_DATE:
            convertView = inflater.inflate(R.layout.item_history_list01, parent, false);
            viewhoder1 = new ViewHolder1();
            viewhoder1.tv_history_days = (TextView) convertView.findViewById(R.id.tv_history_days);
            convertView.setTag(viewhoder1);
            break;
         case TYPE_MODE:
            convertView = inflater.inflate(R.layout.item_history_list02, parent, false);
            viewhoder2 = new ViewHolder2();
            viewhoder2.tv_riskScore = (TextView) convertView.findViewById(R.id.tv_riskScore);
            viewhoder2.tv_juli = (TextView) convertView.findViewById(R.id.tv_juli);
            viewhoder2.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewhoder2.tv_giveMoney = (TextView) convertView.findViewById(R.id.tv_giveMoney);
            viewhoder2.tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
            convertView.setTag(viewhoder2);
            break;
         }

      }
      else
      {
         switch (type)
         {
         case TYPE_DATE:
            // If the recycled view carries the other row type's holder, the cast throws and the
            // catch inflates the correct layout. A null tag is handled the same way by the null
            // check.
            try
            {
               viewhoder1 = (ViewHolder1) convertView.getTag();
               if (viewhoder1 == null)
               {
                  convertView = inflater.inflate(R.layout.item_history_list01, parent, false);
                  viewhoder1 = new ViewHolder1();
                  viewhoder1.tv_history_days = (TextView) convertView.findViewById(R.id.tv_history_days);
                  convertView.setTag(viewhoder1);
               }
            }
            catch (Exception e)
            {
               convertView = inflater.inflate(R.layout.item_history_list01, parent, false);
               viewhoder1 = new ViewHolder1();
               viewhoder1.tv_history_days = (TextView) convertView.findViewById(R.id.tv_history_days);
               convertView.setTag(viewhoder1);
            }
            break;
         case TYPE_MODE:
            try
            {
               viewhoder2 = (ViewHolder2) convertView.getTag();
               if (viewhoder2 == null)
               {
                  convertView = inflater.inflate(R.layout.item_history_list02, parent, false);
                  viewhoder2 = new ViewHolder2();
                  viewhoder2.tv_riskScore = (TextView) convertView.findViewById(R.id.tv_riskScore);
                  viewhoder2.tv_juli = (TextView) convertView.findViewById(R.id.tv_juli);
                  viewhoder2.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                  viewhoder2.tv_giveMoney = (TextView) convertView.findViewById(R.id.tv_giveMoney);
                  viewhoder2.tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
                  convertView.setTag(viewhoder2);
               }
            }
            catch (Exception e)
            {
               convertView = inflater.inflate(R.layout.item_history_list02, parent, false);
               viewhoder2 = new ViewHolder2();
               viewhoder2.tv_riskScore = (TextView) convertView.findViewById(R.id.tv_riskScore);
               viewhoder2.tv_juli = (TextView) convertView.findViewById(R.id.tv_juli);
               viewhoder2.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
               viewhoder2.tv_giveMoney = (TextView) convertView.findViewById(R.id.tv_giveMoney);
               viewhoder2.tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
               convertView.setTag(viewhoder2);
            }
            break;
         }

      }
      switch (type)
      {
      case TYPE_DATE:
         // A new formatter is made for each row, so no formatter is shared across calls.
         SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
          viewhoder1.tv_history_days.setText(sDateFormat.format(mChuLiJouney.get(position).getStartTime()));
         break;
      case TYPE_MODE:
         JourneyDetailsModel model = mChuLiJouney.get(position);
         if (model != null)
         {
        	
            SimpleDateFormat sDateFormat1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            viewhoder2.tv_startTime.setText(sDateFormat1.format(model.getStartTime()));
            // Bands are compared on intValue(): 60–79, 80–89 and 90–100 each get their own color,
            // and anything else, below 60 or above 100, gets the fourth. For example, 85 takes the
            // second color and 59 takes the fourth.
            if (model.getRiskScore().intValue() >= 60 && model.getRiskScore().intValue() <= 79)
            {
               viewhoder2.tv_riskScore.setText("" + model.getRiskScore());
               viewhoder2.tv_riskScore.setTextColor(Color.parseColor("#09D8A3"));
            }
            else if (model.getRiskScore().intValue() >= 80 && model.getRiskScore().intValue() <= 89)
            {
               viewhoder2.tv_riskScore.setText("" + model.getRiskScore());
               viewhoder2.tv_riskScore.setTextColor(Color.parseColor("#84ccfd"));
            }
            else if (model.getRiskScore().intValue() >= 90 && model.getRiskScore().intValue() <= 100)
            {
               viewhoder2.tv_riskScore.setText("" + model.getRiskScore());
               viewhoder2.tv_riskScore.setTextColor(Color.parseColor("#FFCD5E"));
            }
            else
            {
               viewhoder2.tv_riskScore.setText("" + model.getRiskScore());
               viewhoder2.tv_riskScore.setTextColor(Color.parseColor("#f92f4b"));
            }
            viewhoder2.tv_time.setText(model.getDuration());
            viewhoder2.tv_juli.setText(model.getDistanceTravelled() + "Km");
            viewhoder2.tv_giveMoney.setText("" + model.getmIntegral());
         }
         break;
      }
      return convertView;
   }

   /**
    * Returns the display list itself, headers included, so row positions match this list, not the
    * original journeys.
    */
   public ArrayList<JourneyDetailsModel> getmChuLiJouney()
   {
      return mChuLiJouney;
   }

   /**
    * The supplied list replaces the display list without going through manage, so it must already
    * contain its header items, and the adapter needs notifying afterwards.
    */
   public void setmChuLiJouney(ArrayList<JourneyDetailsModel> mChuLiJouney)
   {
      this.mChuLiJouney = mChuLiJouney;
   }
}
