/*
 * Shows a searchable, checkable list of users for picking members, and lets each user be starred
 * as a favorite in the database. The constructor reads the logged-in user and the stored members,
 * then saves empty "New_Members" and "Remove_Members" arrays to shared preferences. Each row's
 * checkbox starts checked when the user's id matches a stored MemberId. Toggling it edits the
 * in-memory members array and the pending add and remove arrays, then writes them back to shared
 * preferences. The filter narrows the shown list by user name and keeps the full list for later
 * searches.
 */
package com.seltatia.timeandattendance.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.model.UserModel;
import com.seltatia.timeandattendance.utility.AppConstant;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FiltarableMultiUserAdapter extends BaseAdapter implements Filterable{

    /**
     * The list currently shown. publishResults replaces it with each filter result, while
     * dataList_duplicate keeps the constructor's list as the source every search reads from.
     */
    private List<UserModel> dataList;
    private List<UserModel> dataList_duplicate;
    private Context context;

    private LayoutInflater inflater;
    private DatabaseHelper databaseHelper;
    private DateTimeHandeler dateTimeHandeler;

    SharedpreferencesHandler sharedpreferencesHandler;

    /**
     * loged_user supplies AddedBy for new members. members_array is the working copy of the stored
     * members: it is changed on each toggle and saved whole. removed_members and new_members
     * collect pending changes.
     */
    JSONObject loged_user = null;
    JSONArray members_array = null;
    JSONArray removed_members = null;
    JSONArray new_members = null;

    public FiltarableMultiUserAdapter(Context context, List<UserModel> users) {

        this.context = context;
        this.dataList = users;
        this.dataList_duplicate = users;
        this.databaseHelper = new DatabaseHelper(context);
        this.dateTimeHandeler = new DateTimeHandeler(context);

        sharedpreferencesHandler = new SharedpreferencesHandler(context);
        loged_user = sharedpreferencesHandler.get_user();
        members_array = sharedpreferencesHandler.get_Members();

        // Saving empty arrays here clears any pending additions or removals already in shared
        // preferences before this adapter records its own.
        removed_members = new JSONArray();
        new_members = new JSONArray();
        sharedpreferencesHandler.set_add_or_remove_members("Remove_Members",removed_members);
        sharedpreferencesHandler.set_add_or_remove_members("New_Members",new_members);

    }



    @Override
    public int getCount() {

        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {

        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return this.dataList.get(position).getUserId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = inflater.inflate(R.layout.multiselect_list_row, null);

        final CheckBox check = (CheckBox) vi.findViewById(R.id.cbidmultiselectlistrowcheckbox);
        TextView title = (TextView) vi.findViewById(R.id.tvidmultiselectlistrowtitle);
        final ImageView img_star = (ImageView) vi.findViewById(R.id.ividmultiselectlistrowfav);

        int isfav = dataList.get(position).getIsfavorite();
        if (isfav == 0){
            img_star.setImageResource(R.drawable.star_gray);
        } else {
            img_star.setImageResource(R.drawable.star_color);
        }

        title.setText(dataList.get(position).getUserName());

        // position is captured as final but dataList is read at click time. After a filter swaps
        // the list, the click therefore acts on whatever user is at that index in the current
        // list. The flag is flipped on the model and the star image, then written to tbl_users by
        // user id.
        img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            UserModel mUser =  dataList.get(position);
            if (mUser.getIsfavorite() == 0 ){
                img_star.setImageResource(R.drawable.star_color);
                mUser.setIsfavorite(1);
            } else {
                img_star.setImageResource(R.drawable.star_gray);
                mUser.setIsfavorite(0);
            }
                Log.d("id",mUser.getUserId()+"");
                Log.d("name",mUser.getUserName());
                Log.d("isfave",mUser.getIsfavorite()+"");

            databaseHelper.update_user_isfavorite( "tbl_users", mUser.getUserId(),  mUser.getIsfavorite() );
            }
        });


        // The stored members are read again for every row. The box is checked when any stored
        // MemberId equals this row's user id. On an exception the message is logged and the row
        // stays unchecked.
        try {

            JSONArray member_selected_array = sharedpreferencesHandler.get_Members();

            Log.d("selected_array",member_selected_array.toString());

            if ( member_selected_array.length() > 0){

                Log.d("inside","if");

                for (int i = 0; i < member_selected_array.length(); i++) {

                    JSONObject obj = member_selected_array.getJSONObject(i);

                    Log.d("obj_mem", obj.getInt("MemberId")+"");
                    Log.d("data_mem", dataList.get(position).getUserId()+"");

                    if ( obj.getInt("MemberId") == dataList.get(position).getUserId() ){

                        check.setChecked(true);

                    }
                }
            }

        }catch (Exception e){

            Log.e("Exception",e.getMessage() );

        }





        // The listener is attached after the initial setChecked(true). Restoring a row's saved
        // state therefore does not fire it and queue the member again.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                try {

                    // On uncheck, a DISABLED entry is queued in removed_members, a pending
                    // addition for the same MemberId is dropped, and the member is removed from
                    // members_array. The break stops after the first match there.
                    if (!isChecked) {

                        JSONObject remObj = new JSONObject();
                        remObj.put("MemberId", dataList.get(position).getUserId());
                        remObj.put("RoleId", AppConstant.MEMBER_ROLL_ID);
                        remObj.put("Status", "DISABLED");

                        removed_members.put(remObj);


                        // Dropping a matching pending addition keeps the member from sitting in
                        // both the add and the remove arrays. The new_members array is saved again
                        // each time one is removed.
                        for (int i = 0; i < new_members.length(); i++) {

                            JSONObject obj = new_members.getJSONObject(i);

                            if ( obj.getInt("MemberId") == remObj.getInt("MemberId") ){

                                new_members.remove(i);
                                sharedpreferencesHandler.set_add_or_remove_members("New_Members",new_members);
                            }
                        }

                        sharedpreferencesHandler.set_add_or_remove_members("Remove_Members",removed_members);


                        for (int i = 0; i < members_array.length(); i++) {

                            JSONObject jsonObject = members_array.getJSONObject(i);

                            if ( jsonObject.getInt("MemberId") == dataList.get(position).getUserId() ){

                                members_array.remove(i);
                                break;

                            }
                        }

                    } else {

                        Log.d("MemberId", dataList.get(position).getUserId()+"");
                        Log.d("RoleId", "2");
                        Log.d("AddedDate", dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.getCalendarDateTime()));
                        Log.d("AddedBy", loged_user.getInt("userId")+"");


                        // The member entry records AddedDate as milliseconds from the current
                        // calendar time and AddedBy as the logged-in user's userId. This is the
                        // shape stored in members_array, unlike the add and remove entries.
                        JSONObject mObj = new JSONObject();
                        mObj.put("MemberId", dataList.get(position).getUserId());
                        mObj.put("RoleId", AppConstant.MEMBER_ROLL_ID);
                        mObj.put("AddedDate", dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()));
                        mObj.put("AddedBy", loged_user.getInt("userId"));
                        mObj.put("MemberName", dataList.get(position).getUserName());


                        members_array.put(mObj);


                        // The pending addition carries JobUserId 0 and an empty Status. Any queued
                        // removal with the same MemberId is dropped and saved before new_members
                        // is written.
                        JSONObject addObj = new JSONObject();

                        addObj.put("JobUserId", 0);
                        addObj.put("MemberId",dataList.get(position).getUserId());
                        addObj.put("RoleId", AppConstant.MEMBER_ROLL_ID);
                        addObj.put("Status", "");

                        new_members.put(addObj);

                        for (int i = 0; i < removed_members.length(); i++) {

                            JSONObject obj = removed_members.getJSONObject(i);

                            if ( obj.getInt("MemberId") == addObj.getInt("MemberId") ){

                                removed_members.remove(i);
                                sharedpreferencesHandler.set_add_or_remove_members("Remove_Members",removed_members);
                            }
                        }
                        sharedpreferencesHandler.set_add_or_remove_members("New_Members",new_members);

                    }

                    Log.d("members_array", members_array.toString());

                    // members_array is saved after either branch. An exception anywhere above,
                    // such as loged_user lacking userId, skips the remaining writes, this one
                    // included, and is not logged.
                    sharedpreferencesHandler.set_members(members_array);

                } catch (Exception e) {


                }

            }
        });

        return vi;
    }






    @Override
    public Filter getFilter() {
        return new Filter() {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                // The name is upper-cased but the constraint is used as given. For the name
                // "Joanne", the constraint "ANN" matches. Results are always drawn from the full
                // list, so a search is never limited by the previous one.
                if(constraint != null && constraint.length() > 0){

                    Log.d("constraint",constraint.toString());

                    List<UserModel> filterList = new ArrayList<UserModel>();

                    for(int i = 0; i < dataList_duplicate.size(); i++) {

                        if ( dataList_duplicate.get(i).getUserName().toUpperCase().contains(constraint) ) {
                            filterList.add( dataList_duplicate.get(i) );
                        }
                    }

                    filterResults.count = filterList.size();
                    filterResults.values = filterList;

                } else {

                    // A null or empty constraint brings back the full constructor list.
                    filterResults.count = dataList.size();
                    filterResults.values = dataList_duplicate;

                }

                return filterResults;
            }


            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The shown list is swapped out, so getCount, getItem, getItemId and getView then
                // index into the filtered result.
                dataList = (List<UserModel>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }
}
