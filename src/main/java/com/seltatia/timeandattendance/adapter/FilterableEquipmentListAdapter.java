/*
 * Backs a multi-select list of equipment in which each row shows a name, a favorite star and a
 * check box. Tapping the star flips the item's isfavorite flag between 0 and 1 and writes it to
 * tbl_equipment through DatabaseHelper. The check boxes mirror a JSON array of selected equipment
 * kept by SharedpreferencesHandler. Rows start checked when their EquipmentId is in that array,
 * and each toggle adds or removes an entry and then saves the whole array back. getFilter narrows
 * the shown rows by name, while the full list stays in a second field.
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
import com.seltatia.timeandattendance.model.EquipmentModel;
import com.seltatia.timeandattendance.utility.DatabaseHelper;
import com.seltatia.timeandattendance.utility.DateTimeHandeler;
import com.seltatia.timeandattendance.utility.SharedpreferencesHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterableEquipmentListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Rows currently shown. getCount, getItem, getItemId and getView all index this list, and
     * publishResults replaces it with each filter result.
     */
    private List<EquipmentModel> dataList;

    /**
     * Holds the list passed to the constructor. performFiltering always searches this one, so a
     * narrow filter followed by a wider one still finds every item.
     */
    private List<EquipmentModel> dataList_duplicate;
    private LayoutInflater inflater;
    private DatabaseHelper databaseHelper;
    private DateTimeHandeler dateTimeHandeler;
    /**
     * Logged-in user, read once at construction. Its userId becomes AddedBy on every new selection
     * entry.
     */
    JSONObject loged_user = null;
    SharedpreferencesHandler sharedpreferencesHandler;
    /**
     * Working copy of the stored selection, loaded once here. Every row's check listener edits
     * this same array and then saves it back whole.
     */
    JSONArray equipment_array = null;

    public FilterableEquipmentListAdapter(Context context, List<EquipmentModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.dataList_duplicate = dataList;
        this.databaseHelper = new DatabaseHelper(context);
        this.dateTimeHandeler = new DateTimeHandeler(context);
        sharedpreferencesHandler = new SharedpreferencesHandler(context);
        loged_user = sharedpreferencesHandler.get_user();
        equipment_array = sharedpreferencesHandler.get_Equipment();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the model's id, not its EquipmentId; the selection entries match on EquipmentId
        // instead.
        return dataList.get(i).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, so every row gets its own listeners bound to this
        // position.
        View rowView = inflater.inflate(R.layout.multiselect_list_row, null);

        final CheckBox check = (CheckBox) rowView.findViewById(R.id.cbidmultiselectlistrowcheckbox);
        final TextView title = (TextView) rowView.findViewById(R.id.tvidmultiselectlistrowtitle);
        final ImageView img_star = (ImageView) rowView.findViewById(R.id.ividmultiselectlistrowfav);
        // Only 0 shows the gray star; any other value shows the colored one.
        if (dataList.get(position).getIsfavorite() == 0) {

            img_star.setImageResource(R.drawable.star_gray);
        } else {
            img_star.setImageResource(R.drawable.star_color);
        }

        title.setText(dataList.get(position).getEquipmentName());
        img_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("selected_star", dataList.get(position).getEquipmentName());
                // Looks up dataList when the tap happens and changes the model object itself.
                // Filtered lists hold the same objects as the full list, so the new flag shows
                // there too. The value is then saved by the model's id.
                EquipmentModel equipmentModel = dataList.get(position);

                if (equipmentModel.getIsfavorite() == 0) {

                    img_star.setImageResource(R.drawable.star_color);
                    equipmentModel.setIsfavorite(1);
                } else {
                    img_star.setImageResource(R.drawable.star_gray);
                    equipmentModel.setIsfavorite(0);
                }

                databaseHelper.update_isfavorite("tbl_equipment", equipmentModel.getId(), equipmentModel.getIsfavorite());

            }
        });


        // Pre-check rows whose equipment is already in the stored selection
        try {
            JSONArray jarray = sharedpreferencesHandler.get_Equipment();
            if (jarray.length() > 0) {
                for (int k = 0; k < jarray.length(); k++) {
                    if (jarray.getJSONObject(k).getInt("EquipmentId") == dataList.get(position).getEquipmentId()) {

                        // This runs before the check listener is attached further down, so
                        // pre-checking a row does not append a second entry to equipment_array. If
                        // the stored array cannot be read, the exception is caught and the row
                        // stays unchecked.
                        check.setChecked(true);
                    }
                }
            }
        } catch (Exception e) {

        }

        // Both branches end by saving the whole equipment_array. An exception in either branch
        // skips that save.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                try {
                    if (!isChecked) {
                        for (int k = 0; k < equipment_array.length(); k++) {
                            if (equipment_array.getJSONObject(k).getInt("EquipmentId") == dataList.get(position).getEquipmentId()) {
                                // Only the first matching entry is removed. For example,
                                // unchecking item 7 when the array holds EquipmentIds 3 and 7
                                // leaves just 3.
                                equipment_array.remove(k);
                                break;
                            }
                        }
                    } else {

                        Log.d("EquipmentId", "" + dataList.get(position).getEquipmentId());
                        Log.d("AddedDate", dateTimeHandeler.convertDateToServerFormat(dateTimeHandeler.getCalendarDateTime()));
                        Log.d("AddedBy", "" + loged_user.getInt("userId"));

                        JSONObject jsonObject = new JSONObject();
                        // The entry is appended without looking for an existing one with the same
                        // EquipmentId. AddedDate is stored as milliseconds, while the log line
                        // above prints the server-format string.
                        jsonObject.put("EquipmentId", dataList.get(position).getEquipmentId());
                        jsonObject.put("AddedDate", dateTimeHandeler.convertDateTimeStringToMillsec(dateTimeHandeler.getCalendarDateTime()));
                        jsonObject.put("AddedBy", loged_user.getInt("userId"));
                        jsonObject.put("EquipmentName", dataList.get(position).getEquipmentName());

                        equipment_array.put(jsonObject);
                    }

                    Log.d("equipment_array", equipment_array.toString());
                    sharedpreferencesHandler.set_Equipment(equipment_array);
                } catch (Exception e) {

                }
            }
        });


        return rowView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. Under Android's Filter, performFiltering runs on a
        // worker thread and publishResults runs on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                if (charSequence != null && charSequence.length() > 0) {
                    Log.d("constraint", charSequence.toString());
                    List<EquipmentModel> tempList = new ArrayList<EquipmentModel>();

                    for (int i = 0; i < dataList_duplicate.size(); i++) {
                        // The name is upper-cased before the substring test against the constraint
                        // as given. For example, constraint "DRI" keeps "Drill", because "DRILL"
                        // contains "DRI".
                        if (dataList_duplicate.get(i).getEquipmentName().toUpperCase().contains(charSequence)) {
                            tempList.add(dataList_duplicate.get(i));
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    // A null or empty constraint brings back the full stored list.
                    filterResults.count = dataList.size();
                    filterResults.values = dataList_duplicate;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Swaps in the result and redraws. Star and check listeners on rows already built
                // read this field when they fire.
                dataList = (List<EquipmentModel>) filterResults.values;
                notifyDataSetChanged();

            }
        };
    }

}
