/*
 * Feeds a ListView of password entries, each wrapped in a DateLabel that caches its age text.
 * setItems replaces the rows and keeps the WalletBinder used for deletes; addItem, updateItem and
 * removeItem then patch the list in place. Each of these list changes ends in the overridden
 * notifyDataSetChanged, which recomputes every label's date text before the views rebind. getView
 * binds a recycled row, masks the password, labels it PIN or password by whether it parses as an
 * int, and wires the show/hide, copy, delete and edit buttons to that row's entry.
 */
package app.ui.list;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.activity.EditAccountActivity;
import com.milera.walletspasswordfreeversion.service.WalletBinder;

import com.milera.walletspasswordfreeversion.util.animation.SpringInterpolator;
import model.password.Password;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PasswordListAdapter extends BaseAdapter {

    Context context;
    /**
     * Sorted by byDateComparator after setItems, after addItem, and after an updateItem that
     * inserts a row or changes a top flag; index 0 is the first row shown.
     */
    List<DateLabel> items = new ArrayList<>();
    /**
     * Puts top entries before the others, and within each set orders by newest createDate first.
     * Example: unpinned lhs 100 and rhs 200 give diff 200 - 100 = 100 > 0, so the method returns 1
     * and 100 sorts after 200.
     */
    private final Comparator<DateLabel> byDateComparator = new Comparator<DateLabel>() {
        @Override
        public int compare(DateLabel lhs, DateLabel rhs) {

            // Neither entry is top, so the sign of rhs minus lhs decides the order.
            if( !lhs.entry.isTop() && !rhs.entry.isTop()){

                long diff = rhs.entry.getCreateDate() - lhs.entry.getCreateDate();
                if(diff > 0) return 1;
                if(diff == 0) return 0;
                else return -1;
            }
            // Both entries are top: also newest first, by passing the arguments to Long.compare
            // swapped.
            if(lhs.entry.isTop() && rhs.entry.isTop()) {
                return Long.compare(rhs.entry.getCreateDate(), lhs.entry.getCreateDate());
            }
            // Exactly one entry is top at this point, and that one sorts first.
            if(lhs.entry.isTop()){
                return -1;
            }
            return 1;
        }
    };
    private String groupName;
    private WalletBinder passwordService;
    /**
     * Row padding in pixels, computed once from 6 dp in the constructor.
     */
    int padding;

    public PasswordListAdapter(Context context){
        this.context = context;
        padding = dpToPx(6);
    }

    public int dpToPx(float dps)
    {
        Resources r = context.getResources();
        // Adding 0.5 before truncation rounds to the nearest pixel: 6 dp at density 2.75 gives
        // 16.5 + 0.5 = 17 px.
        return (int)(dps * r.getDisplayMetrics().density + 0.5f);
    }

    @Override
    public DateLabel getItem(int position) {
        return items.get(position);
    }

    /**
     * Matches by entry id and removes only the first match. It notifies even when no id matched.
     */
    public void removeItem(int entryId){

        for(int i = 0; i < items.size(); i++){
            if(items.get(i).entry.getId() == entryId){
                items.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Always inserts, without checking for an existing row with the same id, unlike updateItem.
     */
    public void addItem(Password entry){

        // The insert position is overridden by the sort; Collections.sort is stable, so a new row
        // with an equal key stays ahead of older equal rows.
        items.add(0, new DateLabel(entry, context));
        Collections.sort(items, byDateComparator);
        notifyDataSetChanged();
    }

    /**
     * Merges newdata into the matching entry field by field. A zero date or a null text field
     * keeps the old value, while the top flag and group name are always compared. When no id
     * matches, newdata itself becomes a new row.
     */
    public void updateItem(Password newdata){

        boolean updated = false;
        boolean resort = false;

        for(int i = 0; i< items.size(); i++){
            Password entry = items.get(i).entry;
            if(entry.getId() == newdata.getId()){
                if(newdata.getCreateDate() != 0)
                    entry.setCreateDate(newdata.getCreateDate());
                if (newdata.getTitle() != null)
                    entry.setTitle(newdata.getTitle());
                if (newdata.getUserName() != null)
                    entry.setUserName(newdata.getUserName());
                if (newdata.getPassword() != null)
                    entry.setPassword(newdata.getPassword());
                if (newdata.getNote() != null)
                    entry.setNote(newdata.getNote());
                // Only a changed top flag sets resort; the other merged fields, the create date
                // included, do not.
                if(entry.isTop() != newdata.isTop()) {
                    entry.setTop(newdata.isTop());
                    resort = true;
                }
                updated = true;
                // An entry moved to another group leaves this list
                if(!entry.getGroupName().equals(newdata.getGroupName())) {
                 // The break that follows keeps the loop from reading the element shifted into
                 // index i.
                 items.remove(i);
                }
                break;
            }
        }

        // No row had this id, so newdata becomes a new row and the list is re-sorted.
        if(!updated) {
            items.add(0, new DateLabel(newdata, context));
            resort = true;
        }

        if(resort)
            Collections.sort(items, byDateComparator);


        // Goes through the overridden notify, which also refreshes every label's date text.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an entry's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        PasswordViewHolder holder;

        if(convertView == null){

            holder = new PasswordViewHolder();
            // Inflates with the parent so layout params apply, but without attaching; holder
            // fields are then filled from the new row.
            convertView = LayoutInflater.from(context).inflate(R.layout.main_password_item,viewGroup,false);
            convertView.setTag(holder);

            holder.showPasswordButton = convertView.findViewById(R.id.show_pass_btn);
            holder.topOnView = convertView.findViewById(R.id.top_on);
            holder.topOffView = convertView.findViewById(R.id.top_off);
            holder.titleView = convertView.findViewById(R.id.txt_title);
            holder.dateView = convertView.findViewById(R.id.txt_date);
            holder.accountView = convertView.findViewById(R.id.txt_account);
            holder.passwordView = convertView.findViewById(R.id.txt_password_or_pin);
            holder.passwordEdit = convertView.findViewById(R.id.edt_text_password);
            holder.noteView = convertView.findViewById(R.id.txt_note);
            holder.noteContainer = convertView.findViewById(R.id.note_container);
            holder.copyButton = convertView.findViewById(R.id.btn_copy);
            holder.deleteButton = convertView.findViewById(R.id.btn_delete);
            holder.editButton = convertView.findViewById(R.id.btn_edit);


        }else{
            holder = (PasswordViewHolder)convertView.getTag();
        }

        // The first row also gets top padding. Later rows omit it, so the gap between rows is one
        // bottom padding.
        if(position == 0)
            convertView.setPadding(padding, padding, padding, padding);
        else
            convertView.setPadding(padding, 0, padding, padding);

        final DateLabel label = getItem(position);
        holder.titleView.setText(label.entry.getTitle());
        // label.text comes from the label's last refresh, which runs on every notify.
        holder.dateView.setText(label.text);
        holder.accountView.setText(label.entry.getUserName());
        // The password goes into the EditText first and is read back from it to choose the label
        // below.
        holder.passwordEdit.setText(label.entry.getPassword());
        String tester = holder.passwordEdit.getText().toString();
        // Digit strings within int range, including ones with a leading minus sign, count as a
        // PIN; anything else throws, digits past 2147483647 included, and counts as a password.
        try {
            Integer.parseInt(tester);
            holder.passwordView.setText(context.getResources().getString(R.string.pin));
        } catch (NumberFormatException e) {
            holder.passwordView.setText(context.getResources().getString(R.string.password));
        }

        final String noteText = label.entry.getNote();

        // isEmpty treats both null and empty notes as absent and hides the whole note container.
        if(TextUtils.isEmpty(noteText)){
            holder.noteContainer.setVisibility(View.GONE);
        }else{
            holder.noteContainer.setVisibility(View.VISIBLE);
            holder.noteView.setText(noteText);
        }

        // Top rows start the heart-beat animation on each bind. The else branch clears it so a
        // recycled row does not keep animating.
        if(label.entry.isTop()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.heart_beat_animation);

            holder.topOnView.startAnimation(animation);
            holder.topOnView.setVisibility(View.VISIBLE);
            holder.topOffView.setVisibility(View.GONE);
        }else {
            holder.topOnView.clearAnimation();
            holder.topOnView.setVisibility(View.GONE);
            holder.topOffView.setVisibility(View.VISIBLE);
        }

        // Each bind resets the row to masked, discarding toggle state left by a recycled row;
        // passwordVisible true goes with the masked state, and a tap then reveals.
        holder.passwordVisible = true;
        holder.showPasswordButton.setImageResource(R.drawable.ic_hide_password);
        holder.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Final copy so the anonymous listeners can capture this row's holder, since holder is
        // assigned in two branches.
        final PasswordViewHolder boundHolder = holder;

        holder.showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //if visible turn invisible and vice versa
                if(boundHolder.passwordVisible) {
                    boundHolder.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    boundHolder.showPasswordButton.setImageResource(R.drawable.ic_show_password);
                    boundHolder.passwordVisible = false;
                }
                else {
                    boundHolder.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    boundHolder.showPasswordButton.setImageResource(R.drawable.ic_hide_password);
                    boundHolder.passwordVisible = true;
                }

                // The dash animation uses the holder's own SpringInterpolator, created once per
                // holder.
                Animation animDash = AnimationUtils.loadAnimation(context, R.anim.button_dash);
                animDash.setInterpolator(boundHolder.interpolator);
                boundHolder.showPasswordButton.startAnimation(animDash);
            }
        });


        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds a fresh copy dialog on each tap. Each option copies one field, shows a
                // toast and dismisses the dialog.
                LayoutInflater inflater = LayoutInflater.from(context);
                View content =  inflater.inflate(R.layout.dialog_copy, null);

                AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                TextView titleView = content.findViewById(R.id.title);
                LinearLayout accountLay = content.findViewById(R.id.lyt_copy_account);
                LinearLayout passPinLay = content.findViewById(R.id.lyt_copy_password_pin);
                TextView passPinTxt = content.findViewById(R.id.txt_copy_password_pin);
                LinearLayout noteLay = content.findViewById(R.id.lyt_copy_note);

                // The b tags are rendered bold by Html.fromHtml in the toasts below.
                final String boldAccount = "<b>" + context.getResources().getString(R.string.title_account) + "</b>";
                final String boldPassword = "<b>" + context.getResources().getString(R.string.title_password) + "</b>";
                final String boldPin = "<b>" + context.getResources().getString(R.string.title_pin) + "</b>";
                final String boldNote = "<b>" + context.getResources().getString(R.string.title_note) + "</b>";

                final String toast = context.getResources().getString(R.string.copy_toast);

                // A null note counts as empty, as in the row above.
                final String noteCopy = label.entry.getNote() == null ? "" : label.entry.getNote().trim();
                // After trimming, a whitespace-only note also hides the note option.
                boolean noteCopyCheck = noteCopy.equals("");

                // The account and password options are shown for every entry; only the note option
                // depends on content.
                accountLay.setVisibility(View.VISIBLE);
                passPinTxt.setVisibility(View.VISIBLE);

                if(noteCopyCheck){noteLay.setVisibility(View.GONE);}
                else{noteLay.setVisibility(View.VISIBLE);}

                titleView.setText(label.entry.getTitle());

                // Same PIN test as the row label, applied to the row EditText, which holds the
                // password set at bind time.
                String tester = boundHolder.passwordEdit.getText().toString();

                try {
                    Integer.parseInt(tester);
                    passPinTxt.setText(context.getResources().getString(R.string.copy_pin_to_clip));
                } catch (NumberFormatException e) {
                    passPinTxt.setText(context.getResources().getString(R.string.copy_password_to_clip));
                }

                accountLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                        // Plain-text clip with a null label; the user name is read from the entry
                        // when the option is tapped.
                        ClipData account = ClipData.newPlainText(null,label.entry.getUserName());
                        clip.setPrimaryClip(account);

                        Toast.makeText(context, Html.fromHtml(boldAccount + " " + toast), Toast.LENGTH_SHORT).show();

                        alertDialog.dismiss();
                    }
                });

                passPinLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Both branches copy the same password; the parse only chooses between the
                        // PIN and password toasts.
                        String tester = boundHolder.passwordEdit.getText().toString();

                        try {
                            Integer.parseInt(tester);
                            ClipboardManager passPinClip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                            ClipData pin = ClipData.newPlainText(null,label.entry.getPassword());
                            passPinClip.setPrimaryClip(pin);
                            Toast.makeText(context, Html.fromHtml(boldPin + " " + toast), Toast.LENGTH_SHORT).show();

                        } catch (NumberFormatException e) {

                            ClipboardManager passPinClip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                            ClipData pass = ClipData.newPlainText(null,label.entry.getPassword());
                            passPinClip.setPrimaryClip(pass);
                            Toast.makeText(context, Html.fromHtml(boldPassword + " " + toast), Toast.LENGTH_SHORT).show();

                        }

                        alertDialog.dismiss();
                    }
                });

                noteLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ClipboardManager noteClip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                        // Copies the untrimmed note, although the visibility check above used the
                        // trimmed one.
                        ClipData note = ClipData.newPlainText(null,label.entry.getNote());
                        noteClip.setPrimaryClip(note);

                        Toast.makeText(context, Html.fromHtml(boldNote + " " + toast), Toast.LENGTH_SHORT).show();

                        alertDialog.dismiss();
                    }
                });

                // Cancelable, so the back key closes the dialog without copying anything.
                alertDialog.setCancelable(true);
                alertDialog.setView(content);
                alertDialog.show();

            }
        });

        // Opens a confirm dialog. The binder is called only from its delete button, and cancel
        // just dismisses.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View content =  inflater.inflate(R.layout.dialog_delete, null);

                AlertDialog alertDialog = new AlertDialog.Builder(context).create();

                TextView titleView = content.findViewById(R.id.txt_title);
                TextView messageView = content.findViewById(R.id.txt_message);
                Button deleteButton = content.findViewById(R.id.btn_delete);
                Button cancelButton = content.findViewById(R.id.btn_cancel);

                titleView.setText(label.entry.getTitle());
                messageView.setText(R.string.delete_alert_message);

                String  accountTitle = titleView.getText().toString();
                String str = context.getString(R.string.toast_deleted_successfully);

                // Bolds only the title: the span runs from 0 to the title length, end exclusive,
                // so a 4-character title gets characters 0 to 3 and not the space or the message.
                final SpannableString message = new SpannableString(accountTitle + " " +str);
                message.setSpan(new StyleSpan(Typeface.BOLD), 0, accountTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Relies on setItems having run first to set passwordService; the row is not
                        // removed here, so the list changes only when a caller removes it.
                        passwordService.deleteEntry(label.entry.getId());

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        alertDialog.dismiss();
                    }
                });


                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });


                alertDialog.setCancelable(true);
                alertDialog.setView(content);
                alertDialog.show();


            }
        });

        // Opens EditAccountActivity for this entry; the id and group name are read at tap time.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PasswordListAdapter.this.context, EditAccountActivity.class);
                intent.putExtra("password_id",label.entry.getId());
                // groupName stays null until setGroupName has been called.
                intent.putExtra("password_group",PasswordListAdapter.this.groupName);

                context.startActivity(intent);
            }

        });


        return convertView;
    }

    public void setItems(List<Password> items, WalletBinder passwordService){

        this.passwordService = passwordService;

        // Clearing first means a repeated call replaces the rows rather than appending to them.
        this.items.clear();

        for(Password entry : items)
            this.items.add(new DateLabel(entry, context));

        Collections.sort(this.items, byDateComparator);
        notifyDataSetChanged();
    }

    /**
     * Only read by the edit intent; it does not filter which rows are shown.
     */
    public void setGroupName(String name){
        groupName = name;
    }

    /**
     * Overridden so every notify first recomputes each DateLabel's text; super runs last, so
     * rebinding views read the updated text.
     */
    @Override
    public void notifyDataSetChanged() {

        for (DateLabel label : items)
            label.refresh();

        super.notifyDataSetChanged();
    }

    /**
     * Lives as the row's tag, so its toggle flag and interpolator are reused with the view across
     * binds.
     */
    private static class PasswordViewHolder{
        ImageView showPasswordButton;
        View topOnView;
        View topOffView;
        TextView titleView;
        TextView dateView;
        TextView accountView;
        TextView passwordView;
        EditText passwordEdit;
        TextView noteView;
        View noteContainer;
        RelativeLayout copyButton;
        RelativeLayout deleteButton;
        RelativeLayout editButton;
        boolean passwordVisible = false;
        SpringInterpolator interpolator = new SpringInterpolator(0.2, 30);
    }
}
