/*
 * Builds the app's pop-up UI pieces: a custom toast view, loading dialogs the user cannot dismiss,
 * cancelable title-and-message dialogs, plain popups for signatures and tags, and a list popup of
 * job members or equipment. Every dialog is created without a title bar from a layout resource and
 * returned without being shown, so showing, dismissing and wiring its buttons is left to the
 * caller. The context passed to the constructor serves every method. The DatabaseHelper built from
 * it is read only by the list popup, which turns IDs from a JSON array into names from local
 * storage.
 */
package com.seltatia.timeandattendance.utility;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltatia.timeandattendance.R;
import com.seltatia.timeandattendance.adapter.MemberEquipmentListAdapter;
import com.seltatia.timeandattendance.model.EquipmentModel;
import com.seltatia.timeandattendance.model.MemberEquipmentModel;
import com.seltatia.timeandattendance.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertHandler {

    private Context context;
    /**
     * Created once per AlertHandler; only show_member_equipment_popup queries it, to map equipment
     * and member IDs to stored records.
     */
    private DatabaseHelper databaseHelper = null;

    public AlertHandler(Context context) {

        this.context = context;
        databaseHelper = new DatabaseHelper(this.context);
    }

    /**
     * Returns the inflated view with the message filled in, or null when inflation or the text
     * lookup throws; the exception is only logged.
     */
    public View custom_toast(String message) {

        View view = null;

        try {

            LayoutInflater layoutInflater = (LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Inflated with no parent, so the caller decides where the view is attached.
            view = layoutInflater.inflate(R.layout.custom_toast_layout, null);

            TextView textView = view.findViewById(R.id.tvidcustomtoastlayoutmessage);
            textView.setText(message);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return view;
    }

    /**
     * Not cancelable, so the back key and outside taps leave it open; the caller has to call
     * dismiss once the work finishes.
     */
    public Dialog loading_animation() {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lottie_loader);
        dialog.setCancelable(false);

        return dialog;
    }

    public Dialog master_loading_anim() {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.master_loading_progress);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Set up exactly like master_loading_anim, but each call still yields its own Dialog instance.
     */
    public Dialog master_loading_anim_2() {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.master_loading_progress);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Cancelable; only the title and message text are set here, and no click handlers are
     * attached.
     */
    public Dialog confirmation_dialog(String title_message, String message) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.setCancelable(true);

        TextView tvidconfirmdialogtitle = dialog.findViewById(R.id.tvidconfirmdialogtitle);
        TextView tvidconfirmdialogdesc = dialog.findViewById(R.id.tvidconfirmdialogmessage);

        tvidconfirmdialogtitle.setText(title_message);
        tvidconfirmdialogdesc.setText(message);

        return dialog;
    }

    /**
     * Same pattern as confirmation_dialog but on the okay_dialog layout, with its own title and
     * message views.
     */
    public Dialog okay_dialog(String title, String message) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.okay_dialog);
        dialog.setCancelable(true);

        TextView tvidokaydialogtitle = dialog.findViewById(R.id.tvidokaydialogtitle);
        TextView tvidokaydialogmessage = dialog.findViewById(R.id.tvidokaydialogmessage);

        tvidokaydialogtitle.setText(title);
        tvidokaydialogmessage.setText(message);

        return dialog;
    }

    /**
     * type selects the branch and the popup title, status and check decide whether the add-user
     * row shows, and items_array supplies IDs to look up. For example, type Members with check
     * true and status PAUSE shows the row, while status COMPLETED or check false hides it.
     */
    public Dialog show_member_equipment_popup(String type, JSONArray items_array, String status,
                                              boolean check) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.member_equipment_popup);

//        view all members add member
        LinearLayout ll_add_user = dialog.findViewById(R.id.llidadduser);
        // Hidden first so the row stays hidden for any status the switches do not list, such as
        // VERIFIED, and for a type that is neither Equipment nor Members.
        ll_add_user.setVisibility(View.GONE);

        TextView tvidmemberequipmentpopuptitle = dialog.findViewById(R.id.tvidmemberequipmentpopuptitle);
        tvidmemberequipmentpopuptitle.setText(type);

        ListView lvidmemberequipmentlist = dialog.findViewById(R.id.lvidmemberequipmentlist);
        List<MemberEquipmentModel> memberEquipmentModelList = new ArrayList<>();

        try {

            // Any exception in this block, such as a missing JSON key or an ID with no stored
            // record, is caught below, leaving the list without an adapter while the dialog is
            // still returned.
            if (type.equals(AppConstant.EQUIPMENT)) {

                if (check) {
                    switch (status) {
                        case AppConstant.JOB_STATUS_PROGRESSING:
                            ll_add_user.setVisibility(View.VISIBLE);
                            break;
                        case AppConstant.JOB_STATUS_PAUSE:
                            ll_add_user.setVisibility(View.VISIBLE);
                            break;
                        case AppConstant.JOB_STATUS_SCHEDULED:
                            ll_add_user.setVisibility(View.VISIBLE);
                            break;
                        case AppConstant.JOB_STATUS_COMPLETED:
                            ll_add_user.setVisibility(View.GONE);
                            break;
                        case AppConstant.JOB_STATUS_UNSCHEDULED:
                            ll_add_user.setVisibility(View.VISIBLE);
                            break;
                        case AppConstant.JOB_STATUS_UNREPORTED:
                            ll_add_user.setVisibility(View.GONE);
                            break;
                    }


                } else {
                    ll_add_user.setVisibility(View.GONE);
                }

                for (int i = 0; i < items_array.length(); i++) {

                    JSONObject equipment_obj = items_array.getJSONObject(i);

                    // Only the equipment name is kept; the employee-ID and owner slots get the
                    // literal text null.
                    EquipmentModel equipmentModel = databaseHelper.get_equipment_by_ID(equipment_obj.getInt("equipmentId"));
                    Log.d("equip_name", equipmentModel.getEquipmentName());
                    memberEquipmentModelList.add(new MemberEquipmentModel(equipmentModel.getEquipmentName(), "null", "null"));
                }

            } else if (type.equals(AppConstant.MEMBERS)) {

                if (check) {

                    switch (status) {
                        case AppConstant.JOB_STATUS_PROGRESSING:
                            ll_add_user.setVisibility(View.VISIBLE);
                            break;
                        case AppConstant.JOB_STATUS_PAUSE:
                            ll_add_user.setVisibility(View.VISIBLE);
                            break;
                        case AppConstant.JOB_STATUS_SCHEDULED:
                            ll_add_user.setVisibility(View.VISIBLE);
                            break;
                        case AppConstant.JOB_STATUS_COMPLETED:
                            ll_add_user.setVisibility(View.GONE);
                            break;
                        case AppConstant.JOB_STATUS_UNSCHEDULED:
                            ll_add_user.setVisibility(View.VISIBLE);
                            break;
                        case AppConstant.JOB_STATUS_UNREPORTED:
                            ll_add_user.setVisibility(View.GONE);
                            break;
                    }

                } else {
                    ll_add_user.setVisibility(View.GONE);
                }

                for (int i = 0; i < items_array.length(); i++) {

                    JSONObject member_obj = items_array.getJSONObject(i);

                    Log.d("member_obj", member_obj.toString());

                    UserModel userModel = databaseHelper.get_user_by_ID(member_obj.getInt("memberId"));
                    // Marks the job owner: roleId 1 (OWNER_ROLL_ID) gives (Owner), while any other
                    // roleId, such as 2, gives the text null.
                    String owner = member_obj.getInt("roleId") == AppConstant.OWNER_ROLL_ID ? "(Owner)" : "null";
                    // Name and employee ID come from the local user record, while job status,
                    // jobUserId, memberId and roleId are copied from the JSON object; getInt and
                    // getString throw if a key is absent.
                    memberEquipmentModelList.add(new MemberEquipmentModel(userModel.getUserName(), userModel.getEmployeeId(), owner, member_obj.getString("jobStatus"), member_obj.getInt("jobUserId"), member_obj.getInt("memberId"), member_obj.getInt("roleId")));
                }

            }

            // check is passed on to the adapter too; for an unrecognized type the adapter gets an
            // empty list.
            MemberEquipmentListAdapter memberEquipmentListAdapter = new MemberEquipmentListAdapter(context, memberEquipmentModelList, check);
            lvidmemberequipmentlist.setAdapter(memberEquipmentListAdapter);

        } catch (Exception e) {
        }

        return dialog;
    }

    /**
     * Cancelable; nothing in the signature_pad_popup layout is configured here.
     */
    public Dialog signaturePad() {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.signature_pad_popup);
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * tagPopup and tagUpdatePopup differ only in layout; both are cancelable and leave their views
     * to the caller.
     */
    public Dialog tagPopup() {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tag_popup);
        dialog.setCancelable(true);

        return dialog;
    }

    public Dialog tagUpdatePopup() {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tag_update_popup);
        dialog.setCancelable(true);

        return dialog;
    }

}
