/*
 * Browses one folder of a client for a file of a requested type and hands the pick back to the
 * activity. Arguments come from newInstance plus a "FileType" entry that callers add afterwards;
 * onCreate resolves the client and the folder metadata from them. onActivityCreated filters the
 * folder's children into visibleItems, which the adapter reads. Tapping a folder pushes another
 * instance for that child with the same meta type, client index and file type; tapping a file sets
 * an OK result with its meta type, client index and name, then finishes the activity.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWFileTypeManager;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class ZWSelectImageListFragment extends ListFragment {
   /**
    * Built in onActivityCreated and only read afterwards; adapter positions index straight into
    * it.
    */
   private ArrayList<ZWMetaData> visibleItems;

   private ZWClient client;
   private ZWMetaData metaData;
   private ZWFileTypeManager.FileType fileType;

   private FileListAdapter adapter;

   public static ZWSelectImageListFragment newInstance(int metaType, int clientIndex, String metaPath) {
      ZWSelectImageListFragment fragment = new ZWSelectImageListFragment();
      // FileType is not set here; every caller shown puts it into the returned fragment's
      // arguments afterwards.
      DeviceUtils.putMetaArguments(fragment, metaType, clientIndex, metaPath);

      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      client = DeviceUtils.clientFromArguments(this);
      metaData = DeviceUtils.metaFromArguments(this, client);

      fileType = (ZWFileTypeManager.FileType) getArguments().getSerializable("FileType");

      // Without metadata the fragment removes itself; onActivityCreated then returns early and no
      // list is built.
      if(null == metaData) {
         FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
         ft.remove(this);
         ft.commit();

         return;
      }

      // Retained only when metadata was resolved, so a rotation keeps client, metaData and
      // fileType without running onCreate again.
      setRetainInstance(true);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      ActionBar bar = getActivity().getActionBar();

      if(null != bar) {
         bar.setDisplayHomeAsUpEnabled(true);
      }

      if(null == metaData) {
         return;
      }

      getActivity().setTitle(metaData.getDisplayName());

      client.loadLocalFile(metaData);

      List<ZWMetaData> children = metaData.getChildren();

      visibleItems = new ArrayList<ZWMetaData>();

      // Folders are always listed; files only when of the requested type and available locally
      for(ZWMetaData child : children) {
         if(child.isFolder()) {
            visibleItems.add(child);
         }
         else if(ZWFileTypeManager.getFileType(child.getName()) == fileType) {
            // Any other sync state hides the file, even when its type matches.
            if((ZWMetaData.ZWSyncType.SynDownloaded == child.getSyncState()) ||
               (ZWMetaData.ZWSyncType.SynNotLatest == child.getSyncState()) ||
               (ZWMetaData.ZWSyncType.SynNone == child.getSyncState())) {
               visibleItems.add(child);
            }
         }
      }

      adapter = new FileListAdapter();

      setListAdapter(adapter);

      getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ZWMetaData mt = (ZWMetaData) adapter.getItem(position);

            if(mt.isFolder()) {
               FragmentTransaction ft = getFragmentManager().beginTransaction();

               // The child's name becomes the new instance's meta path, while meta type and client
               // index are copied unchanged from this fragment's arguments.
               ZWSelectImageListFragment frag =
                  newInstance(getArguments().getInt("MetaType"),
                              getArguments().getInt("ClientIndex"),
                              mt.getName());

               // Set before the commit below so that the new instance's onCreate can read it.
               frag.getArguments().putSerializable("FileType", fileType);

               ft.replace(R.id.FragmentContainer, frag, null);
               ft.addToBackStack(null);

               ft.commit();
            } else {
               Intent intent = new Intent();
               intent.putExtra("MetaType", getArguments().getInt("MetaType"));

               // Only meta type 5 (cloud) reports the client's position in ClientManager; every
               // other type returns -1. The root list opens client folders with 5, and the local
               // folder with 0 and index -1.
               if(getArguments().getInt("MetaType") == 5) {
                  intent.putExtra("ClientIndex",
                                  ClientManager.getInstance().indexOfClient(client));
               } else {
                  intent.putExtra("ClientIndex", -1);
               }

               intent.putExtra("MetaPath", mt.getName());

               Activity activity = getActivity();
               // Setting the result before finish makes it the one delivered to the calling
               // activity.
               activity.setResult(Activity.RESULT_OK, intent);
               activity.finish();
            }
         }
      });
   }

   /**
    * Caches a row's three views as the row's tag, so recycled rows skip findViewById.
    */
   private class FileRowHolder {
      ImageView icon;
      TextView nameText, sizeText;
   }

   /**
    * Fills one row from its metadata: a thumbnail from the client, a name made from the client's
    * localized path passed through StringUtils.displayName, and the metadata's size text.
    */
   private void bindRow(FileRowHolder holder, ZWMetaData meta) {
      holder.icon.setImageBitmap(client.thumbImageWithMeta(meta));
      holder.nameText.setText(StringUtils.displayName(client.localizedPath(meta)));
      holder.sizeText.setText(meta.getSizeText());
   }

   private class FileListAdapter extends BaseAdapter {
      @Override
      public int getCount() {
         return visibleItems.size();
      }

      @Override
      public Object getItem(int position) {
         return visibleItems.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         FileRowHolder holder;

         if(null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            convertView = inflater.inflate(R.layout.filelistrow, parent, false);

            // The shared row layout has a checkbox, which this picker hides because rows are
            // chosen by tap.
            convertView.findViewById(R.id.fileCheckBox).setVisibility(View.GONE);

            holder = new FileRowHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.formatimg);
            holder.nameText = (TextView) convertView.findViewById(R.id.filename);
            holder.sizeText = (TextView) convertView.findViewById(R.id.size);

            convertView.setTag(holder);
         }
         else {
            holder = (FileRowHolder) convertView.getTag();
         }

         bindRow(holder, (ZWMetaData) getItem(position));

         return convertView;
      }
   }
}
