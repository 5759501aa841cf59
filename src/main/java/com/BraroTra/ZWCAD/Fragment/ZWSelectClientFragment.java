/*
 * Lists the selectable client types and, on a tap, opens ZWClientInfoFragment for the chosen type
 * in place of this list. Row positions map to type codes through one of two fixed arrays, picked
 * once per activity creation by DeviceUtils.usePrimaryClientOrder. The adapter and the click
 * handler read the same flag and array, so a row's label, its icon and the fragment it opens
 * always agree.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Utilities.ClientNames;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

public class ZWSelectClientFragment extends ListFragment {
   // Client types in the order they are listed
   private static int primaryClientOrder[] = new int[]{4,6,0,2,1,11,7,12,8,9,10,3};
   private static int alternateClientOrder[] = new int[]{0,2,1,11,7,12,8,9,4,6,10,3};

   private ClientListAdapter clientAdapter;
   /**
    * Chooses which array turns a list position into a type code; it is set in onActivityCreated
    * before the adapter or the listener is created.
    */
   private boolean useFirstOrder = true;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Without this the fragment would not receive the Up (home) item in onOptionsItemSelected.
      setHasOptionsMenu(true);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      ActionBar bar = getActivity().getActionBar();

      if ( null != bar ) {
         bar.setDisplayHomeAsUpEnabled(true);
      }

      useFirstOrder = DeviceUtils.usePrimaryClientOrder();

      clientAdapter = new ClientListAdapter();
      ListView listView = getListView();
      //设置显示Adapter
      setListAdapter(clientAdapter);

      getActivity().setTitle(R.string.app_name);

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try{
               // Pops the top back-stack entry before pushing the info fragment, so the pushed
               // entry takes its place rather than stacking on top of it.
               getActivity().getFragmentManager().popBackStack();
               FragmentTransaction ft = getFragmentManager().beginTransaction();

               // Example: with the primary order, tapping row 2 opens the info fragment for type
               // code 0; with the alternate order the same row gives code 1.
               ft.replace(R.id.FragmentContainer, useFirstOrder ?
                                  ZWClientInfoFragment.newInstance(-1, primaryClientOrder[position]) :
                                  ZWClientInfoFragment.newInstance(-1, alternateClientOrder[position]),
                     "ZWClientInfoFragment");

               ft.addToBackStack(null);
               ft.commit();
            }
            catch ( Exception e ) {
               // Any failure in the transaction is only logged, and the list stays shown.
               e.printStackTrace();
            }
         }
      });
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch ( item.getItemId() ) {
         case android.R.id.home: {
            // Up pops the back stack instead of finishing the activity.
            getActivity().getFragmentManager().popBackStack();
            return true;
         }

         default: {
            return super.onOptionsItemSelected(item);
         }
      }
   }

   private class ClientListAdapter extends BaseAdapter {
      @Override
      public int getCount() {
         return primaryClientOrder.length;
      }

      @Override
      public Object getItem(int position) {
         return null;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ClientRowHolder holder;

         // A recycled row already carries its holder as the tag, which was set when the row was
         // first inflated below.
         if ( null != convertView ) {
            holder = (ClientRowHolder) convertView.getTag();
         }
         else {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.rootlistrow, null);

            holder = new ClientRowHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.cloudfolder_icon);
            holder.text = (TextView) convertView.findViewById(R.id.cloudfolder_text);

            convertView.setTag(holder);
         }

         if ( useFirstOrder ) {
            holder.icon.setImageResource(ClientTypes.getIcon(
                primaryClientOrder[position]));

            // Position 0 holds code 4 and position 1 holds code 6; these two take their text from
            // ClientNames and a string resource rather than from ClientTypes.getName.
            if ( 0 == position ) {
               holder.text.setText(ClientNames.defaultClientName());
            }
            else if ( 1 == position ) {
               holder.text.setText(getResources().getString(R.string.GoKuai));
            }
            else {
               holder.text.setText(ClientTypes.getName(
                   primaryClientOrder[position]));
            }
         }
         else {
            holder.icon.setImageResource(ClientTypes.getIcon(
                alternateClientOrder[position]));

            // In the alternate order, codes 4 and 6 sit at positions 8 and 9, so these checks
            // label the same two client types as the primary branch does.
            if ( 8 == position ) {
               holder.text.setText(ClientNames.defaultClientName());
            }
            else if ( 9 == position ) {
               holder.text.setText(getResources().getString(R.string.GoKuai));
            }
            else {
               holder.text.setText(ClientTypes.getName(
                   alternateClientOrder[position]));
            }
         }

         return convertView;
      }

      private class ClientRowHolder {
         public ImageView icon;
         public TextView text;
      }
   }
}
