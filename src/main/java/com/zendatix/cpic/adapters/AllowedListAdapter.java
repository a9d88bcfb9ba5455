/*
 * Lists the allowed Bluetooth devices held by the BluetoothAccessManager singleton. The adapter
 * keeps no copy of its own: getCount and getView read the manager's current list on every call, so
 * any change to that list needs notifyDataSetChanged for the count and rows to agree. Each row
 * shows the device's own name, or else a name saved in UserPreferences under its address, or else
 * the address itself.
 */
package com.zendatix.cpic.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendatix.cpic.R;
import com.zendatix.cpic.core.BluetoothAccessManager;
import com.zendatix.cpic.utilities.Helpers;
import com.zendatix.cpic.utilities.UserPreferences;

public class AllowedListAdapter extends BaseAdapter
{
   private LayoutInflater inflater;
   private Context mContext;

   public AllowedListAdapter(Context context)
   {
      this.mContext = context;
      this.inflater = LayoutInflater.from(mContext);
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      // A new row inflates item_bluetooth_equipment and stores its holder as the view's tag. A
      // recycled row gets its holder back from that tag, so findViewById runs once per row view.
      HolderView holderView = null;
      if (convertView == null)
      {
         convertView = inflater.inflate(R.layout.item_bluetooth_equipment, null);
         holderView = new HolderView();
         holderView.tv_bluename = (TextView) convertView.findViewById(R.id.tv_bluename);
         convertView.setTag(holderView);
      }
      else
      {
         holderView = (HolderView) convertView.getTag();
      }

      // The position must lie inside the manager's list as it is now; if the list shrinks before
      // the view refreshes, get throws.
      BluetoothDevice childItem = BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices()
            .get(position);

      // Example: a device with a null name and a saved preference "Car" shows "Car". With nothing
      // saved, or an empty string saved, it shows its address.
      if (childItem.getName() == null)
      {
         String childName = UserPreferences.getSharedInstance().getStringForKey(childItem.getAddress());
         if (!Helpers.isEmpty(childName))
         {
            holderView.tv_bluename.setText(childName);
         }
         else
         {
            holderView.tv_bluename.setText(childItem.getAddress());
         }
      }
      else
      {
         holderView.tv_bluename.setText(childItem.getName());
      }

      return convertView;

   }

   @Override
   public int getCount()
   {
      return BluetoothAccessManager.sharedManager().getAllowedBluetoothDevices().size();
   }

   @Override
   public Object getItem(int position)
   {
      // getItem gives null and getItemId gives 0, so a click handler must look up the device by
      // position in the manager's allowed list.
      return null;
   }

   @Override
   public long getItemId(int position)
   {
      return 0;
   }

   public class HolderView
   {
      private TextView tv_bluename;
   }

}
