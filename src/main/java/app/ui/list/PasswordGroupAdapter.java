/*
 * Backs a ListView of password groups with an in-memory list, rendering one row per group and
 * highlighting the row whose name equals selectedGroup. Each mutator (addGroup, removeGroup,
 * setSelectedGroup, setGroups) ends with notifyDataSetChanged, so the list redraws and getView
 * re-applies selected or unselected styling. getView reuses recycled rows through a view holder
 * kept as the row tag, and it resolves focused and unfocused colours from the current theme on
 * every bind.
 */
package app.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milera.walletspasswordfreeversion.R;

import model.password.PasswordGroup;

import java.util.ArrayList;
import java.util.List;

public class PasswordGroupAdapter extends BaseAdapter {

    Context context;
    /**
     * The adapter's own list: setGroups copies the caller's elements into it instead of keeping
     * the caller's list.
     */
    List<PasswordGroup> groups = new ArrayList<>();
    /**
     * Compared by name with equals in getView; while it is null, no row is highlighted.
     */
    private String selectedGroup;

    public PasswordGroupAdapter(Context context){
        this.context = context;
    }

    public void addGroup(PasswordGroup group){
        groups.add(group);
        notifyDataSetChanged();
    }

    public String getSelectedGroup() {
        return selectedGroup;
    }

    @Override
    public PasswordGroup getItem(int position) {
        return groups.get(position);
    }

    /**
     * Removes only the first group whose name matches. It notifies even when nothing matched and
     * returns whether a removal happened.
     */
    public boolean removeGroup(String groupName){
        boolean removed = false;
        for(int i = 0; i < groups.size();i++){
            if(groups.get(i).getGroupName().equals(groupName)){
                // The break right after this keeps the loop from moving on to the element that
                // shifted into index i.
                groups.remove(i);
                removed = true;
                break;
            }
        }

        notifyDataSetChanged();

        return removed;
    }

    public void setSelectedGroup(String selectedGroup) {
        this.selectedGroup = selectedGroup;
        notifyDataSetChanged();
    }

    public void setGroups(List<PasswordGroup> groups){
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so a group's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        GroupViewHolder holder;

        // With no recycled row, inflate one and cache its child views in a holder stored as the
        // tag, so later binds skip findViewById.
        if(convertView == null){

            holder = new GroupViewHolder();

            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.password_group_item, null);
            holder.selectedView = convertView.findViewById(
                            R.id.fragment_password_group_listSelectedView);
            holder.nameView
                    = convertView.findViewById(R.id.fragment_password_group_nameView);
            holder.arrowView = convertView.findViewById(R.id.fragment_password_group_arrow);
            holder.keyOnView = convertView.findViewById(R.id.key_on);
            holder.keyOffView = convertView.findViewById(R.id.key_off);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder)convertView.getTag();
        }


        // Every styling property set in one branch below is also set in the other, because a
        // recycled row keeps whatever its previous bind left.
        final PasswordGroup group = getItem(position);

        holder.nameView.setText(group.getGroupName());

        if(group.getGroupName().equals(selectedGroup) ){
            TypedValue typedValue;
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.keyOnView.setVisibility(View.VISIBLE);
            holder.keyOffView.setVisibility(View.INVISIBLE);
            // Selected rows use text size 18 and unselected rows 16; setTextSize without a unit
            // treats the value as scaled sp.
            holder.nameView.setTextSize(18.0f);
            holder.nameView.setTypeface(null, Typeface.BOLD);
            typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            // resolveAttribute with resolveRefs true follows references, so typedValue.data holds
            // the final value when the attribute resolves to a colour.
            theme.resolveAttribute(R.attr.textColorFocused, typedValue, true);
            int colorTextFocused = typedValue.data;
            holder.nameView.setTextColor(colorTextFocused);

            typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.backgroundColorFocused, typedValue, true);
            int colorBackFocused = typedValue.data;
            holder.selectedView.setBackgroundColor(colorBackFocused);

        } else {
            TypedValue typedValue;
            holder.arrowView.setVisibility(View.INVISIBLE);
            holder.keyOnView.setVisibility(View.INVISIBLE);
            holder.keyOffView.setVisibility(View.VISIBLE);
            holder.nameView.setTextSize(16.0f);
            holder.nameView.setTypeface(null, Typeface.NORMAL);
            typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.textColorUnfocused, typedValue, true);
            int colorTextUnfocused = typedValue.data;
            holder.nameView.setTextColor(colorTextUnfocused);

            typedValue = new TypedValue();
            theme.resolveAttribute(R.attr.backgroundColorUnfocused, typedValue, true);
            int colorBackUnfocused = typedValue.data;
            holder.selectedView.setBackgroundColor(colorBackUnfocused);         }

        return convertView;
    }

    /**
     * Caches one row's child views so recycled rows can be rebound without looking them up again.
     */
    private static class GroupViewHolder{
        RelativeLayout selectedView;
        TextView nameView;
        View arrowView;
        View keyOnView;
        View keyOffView;
    }
}
