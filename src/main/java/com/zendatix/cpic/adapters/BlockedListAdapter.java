/*
 * Lists the blocked Bluetooth devices from the BluetoothAccessManager singleton, reading that list
 * on every getCount and getView call instead of keeping a copy. Each row uses
 * item_bluetooth_allequipment and shows the device's name, or else a name saved in UserPreferences
 * under its address, or else the address. After the manager's blocked list changes, the adapter
 * must be notified so the count and the rows stay in step.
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

public class BlockedListAdapter extends BaseAdapter
{
   private LayoutInflater inflater;
   private Context mContext;

   public BlockedListAdapter(Context context)
   {
      this.mContext = context;
      inflater = LayoutInflater.from(this.mContext);
   }

   @Override
   public int getCount()
   {
      return BluetoothAccessManager.sharedManager().getBlockedBluetoothDevices().size();
   }

   @Override
   public Object getItem(int position)
   {
      // Returns the boxed position rather than the device; the device is found at that index in
      // the manager's blocked list.
      return position;
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   public class HolderView
   {
      private TextView tv_bluename;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      HolderView holderView = null;
      if (convertView == null)
      {
         // Only new row views are inflated and tagged with a holder; recycled ones reuse the tag
         // in the else branch.
         convertView = inflater.inflate(R.layout.item_bluetooth_allequipment, null);
         holderView = new HolderView();
         holderView.tv_bluename = (TextView) convertView.findViewById(R.id.tv_bluename);
         convertView.setTag(holderView);
      }
      else
      {
         holderView = (HolderView) convertView.getTag();
      }

      // The position indexes the manager's current blocked list, so the list must not have shrunk
      // since the last notify.
      BluetoothDevice childItem = BluetoothAccessManager.sharedManager().getBlockedBluetoothDevices()
            .get(position);
      // The name falls back in order: device name, then saved name, then address. For example, an
      // unnamed device with no saved entry shows its address.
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

}
