/*
 * Shows a fixed list of two insurers, each row pairing a logo drawable with a name. The
 * constructor fills two parallel lists, and index i of one goes with index i of the other.
 * getCount uses the logo list's size, so both lists must keep the same length or getView will
 * index past the name list.
 */
package com.zendatix.cpic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.utilities.Helpers;

import java.util.ArrayList;
import java.util.List;

public class InsuranceListAdapter extends BaseAdapter
{
   private LayoutInflater inflater;
   private Context mContext;
   List<Integer> loglist;
   List<String> namelist;

   public InsuranceListAdapter(Context context)
   {
      this.mContext = context;
      this.inflater = LayoutInflater.from(mContext);
      loglist = new ArrayList<Integer>();
      namelist = new ArrayList<String>();
      // Add order defines the pairing: the first logo belongs with the first name, and the second
      // with the second.
      loglist.add(R.drawable.log_taipingyangbaoxian);
      loglist.add(R.drawable.log_fuxingbaodexin);
      namelist.add("远航财产");
      namelist.add("青松人寿");
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      HolderView holderView = null;
      if (convertView == null)
      {
         convertView = inflater.inflate(R.layout.item_insurance_list, null);
         holderView = new HolderView();
         holderView.log_insurance = (ImageView) convertView.findViewById(R.id.iv_insurance_log);
         holderView.log_name = (TextView) convertView.findViewById(R.id.tv_insurance_name);
         convertView.setTag(holderView);
      }
      else
      {
         holderView = (HolderView) convertView.getTag();
      }
      // An Integer's string form is never empty, so for a non-null logo id the check comes down to
      // the name. When the name is empty, the row is left as it was set earlier, and a recycled
      // view then keeps the previous entry's content.
      if (!Helpers.isEmpty(loglist.get(position).toString()) && !Helpers.isEmpty(namelist.get(position)))
      {
         holderView.log_insurance.setImageResource(loglist.get(position));
         holderView.log_name.setText(namelist.get(position));
      }
      return convertView;

   }

   @Override
   public int getCount()
   {
      return loglist.size();
   }

   @Override
   public Object getItem(int position)
   {
      // getItem and getItemId both return the position, since the entries exist only as the two
      // parallel lists.
      return position;
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   public class HolderView
   {
      private ImageView log_insurance;
      private TextView log_name;
   }

}
