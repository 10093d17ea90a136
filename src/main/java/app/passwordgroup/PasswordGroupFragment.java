/*
 * Shows the wallet's password groups (folders) in a list and lets the user add, rename, merge and
 * delete them through dialogs, and pick one as the current group. Data is held by the WalletBinder
 * service: onCreate registers groupChangeListener and asks for the folder list, which arrives
 * through this fragment's onFoldersLoaded and fills groupAdapter. The dialogs only send requests
 * to the service; the list changes when the service reports adds, deletes and renames back through
 * the listener. Selection goes through selectGroup, which saves the name as a setting, highlights
 * it in the adapter and tells the host. The host must supply the service (initArguments or
 * attachCallbacks) before onCreate, and the selection listener (attachCallbacks) before any
 * selection can happen.
 */
package app.passwordgroup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.app.BaseActivity;
import app.ui.list.PasswordGroupAdapter;
import model.password.PasswordGroup;
import model.password.SettingKey;
import com.milera.walletspasswordfreeversion.service.FolderCallback;
import com.milera.walletspasswordfreeversion.service.FolderListener;
import com.milera.walletspasswordfreeversion.service.WalletBinder;
import com.milera.walletspasswordfreeversion.styletext.RainbowTextView;

import java.util.ArrayList;
import java.util.List;

public class PasswordGroupFragment extends Fragment implements FolderCallback {
    /**
     * Set by initArguments or attachCallbacks and used from onCreate through onDestroy, so it must
     * be non-null before onCreate runs.
     */
    private WalletBinder groupService;

    RelativeLayout addGroupButton;
    PasswordGroupAdapter groupAdapter;
    /**
     * Only attachCallbacks sets this, and selectGroup calls it without a null check, so it must be
     * attached before a row click, a first add, a delete of the selected group or a rename reaches
     * selectGroup.
     */
    GroupSelectionListener selectionListener;

    private String currentGroupName;
    private EditText addGroupEditText;
    /**
     * Kept as fields because renameGroup reads the text and closes the dialog outside the method
     * that built them; each showChangeGroupNameDialog call replaces both.
     */
    private AlertDialog changeNameDialog;
    private EditText changeGroupEditText;

    /**
     * Assigned in onCreateView; the add dialog clears its animation after a group is saved.
     */
    TextView noGroupDescView;


    /**
     * Reads the trimmed text from the edit field rather than the caller's string. An empty or
     * whitespace-only name shakes the field and keeps the dialog open.
     */
    private void renameGroup(String oldName, WalletBinder groupService) {
        String newName = changeGroupEditText.getText().toString().trim();
        if (newName.equals("")) {
            Animation shake = AnimationUtils.loadAnimation(getHostActivity(), R.anim.shake);
            changeGroupEditText.startAnimation(shake);
            Toast.makeText(getHostActivity(), R.string.group_name_cannot_empty, Toast.LENGTH_SHORT).show();
        } else {
            // The adapter is not touched here; the entry is renamed when the service reports back
            // through onFolderRenamed. Example: text "  Work " is sent as "Work".
            groupService.renameFolder(oldName, newName);
            Toast.makeText(getContext(), R.string.update_group_name_success, Toast.LENGTH_LONG).show();
            changeNameDialog.dismiss();
        }
    }

    /**
     * Listener registered with the service in onCreate and removed in onDestroy. Its callbacks touch
     * groupAdapter, so they must not run outside that window.
     */
    private final FolderListener groupChangeListener = new FolderListener() {
        @Override
        public void onFolderAdded(PasswordGroup group) {
            // The count is read after adding, so 1 means the list has just gone from empty to one
            // entry, and that group becomes the selection.
            groupAdapter.addGroup(group);

            if (groupAdapter.getCount() == 1) {
                selectGroup(group.getGroupName());
            }
        }

        @Override
        public void onFolderDeleted(String groupName) {
            // Selection only moves when removeGroup reports a removal and the removed name was the
            // selected one. Example: groups A and B with A selected; deleting A selects B;
            // deleting the last group selects "".
            if (groupAdapter.removeGroup(groupName)) {
                if (groupName.equals(groupAdapter.getSelectedGroup())) {
                    String selectedGroupName = groupAdapter.getCount() > 0 ? groupAdapter.getItem(0).getGroupName() : "";
                    selectGroup(selectedGroupName);
                }
            }
        }

        @Override
        public void onFolderRenamed(String oldName, String newName) {
            // The count is taken once before any change; in the merge branch the loop stops right
            // after the removal, so the stale count is never used past it.
            int itemCount = groupAdapter.getCount();

            boolean hasNewGroup = false;
            for (int i = 0; i < itemCount; i++) {
                if (groupAdapter.getItem(i).getGroupName().equals(newName)) {
                    hasNewGroup = true;
                    break;
                }
            }

            // If the new name already exists the old group was merged into it, so only drop the old entry
            if (hasNewGroup) {
                for (int i = 0; i < itemCount; i++) {
                    if (groupAdapter.getItem(i).getGroupName().equals(oldName)) {
                        groupAdapter.removeGroup(oldName);
                        break;
                    }
                }
            } else {

                // Plain rename: the entry object is renamed in place and the adapter is notified
                // so the row redraws.
                for (int i = 0; i < itemCount; i++) {
                    PasswordGroup group = groupAdapter.getItem(i);
                    if (group.getGroupName().equals(oldName)) {
                        group.setGroupName(newName);
                        groupAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            // The selection follows the group: if the old name was selected, or the target of a
            // merge already was, newName is selected again, which also saves it and notifies the
            // host. Example: merging A into B while A is selected leaves B selected.
            if (groupAdapter.getSelectedGroup().equals(oldName) || groupAdapter.getSelectedGroup().equals(newName)) {
                selectGroup(newName);
            }
        }
    };

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the options dialog for the long-pressed row; each option opens its own dialog
            // for the captured groupName and then closes this one. Returning true consumes the
            // long press, so the row's normal click does not also fire.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final PasswordGroup passwordGroup = (PasswordGroup) parent.getItemAtPosition(position);
            final String groupName = passwordGroup.getGroupName();
            View dialogOptions = inflater.inflate(R.layout.dialog_group_option, null);
            final AlertDialog dialog = new AlertDialog.Builder(getHostActivity()).create();
            TextView dialogTitle = dialogOptions.findViewById(R.id.txt_title_of_group);
            dialogTitle.setText(groupName);
            LinearLayout lytChangeGroupName = dialogOptions.findViewById(R.id.lyt_change_group_name);
            LinearLayout lytMerge = dialogOptions.findViewById(R.id.lyt_merge_this_group);
            LinearLayout lytDelete = dialogOptions.findViewById(R.id.lyt_delete_group);

            lytChangeGroupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showChangeGroupNameDialog(groupName);
                    dialog.dismiss();
                }
            });

            lytMerge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMergeGroupDialog(groupName);
                    dialog.dismiss();
                }
            });

            lytDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteGroupDialog(groupName);
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.setView(dialogOptions);
            dialog.show();
            return true;
        }
    };

    private void showAddGroupDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_add_new_group, null);
        // The dialog is made not cancelable further down, so only the cancel and confirm buttons
        // close it.
        final AlertDialog dialog = new AlertDialog.Builder(getHostActivity()).create();
        addGroupEditText = dialogView.findViewById(R.id.add_newGroup_editView);
        addGroupEditText.requestFocus();

        TextView txtTitle = dialogView.findViewById(R.id.txt_title_add_new_group);
        txtTitle.setText(R.string.add_new_group);

        final LinearLayout lytCountAddGroup = dialogView.findViewById(R.id.lyt_count_add_group);
        final TextView txtCount = dialogView.findViewById(R.id.txt_count_add_group);

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel_add_group);
        Button btnSure = dialogView.findViewById(R.id.btn_sure_add_group);


        // Lets the dialog resize for the soft keyboard, since the field asks for focus as soon as
        // it opens.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // The character counter is only visible while the field has focus.
        addGroupEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lytCountAddGroup.setVisibility(View.VISIBLE);
                } else {
                    lytCountAddGroup.setVisibility(View.GONE);
                }
            }
        });

        addGroupEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw length including spaces, while the saved name is trimmed.
                // Example: "  ab " shows 5 but saves "ab".
                txtCount.setText(String.valueOf(addGroupEditText.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String groupName = addGroupEditText.getText().toString().trim();
                if (groupName.equals("")) {
                    Animation shake = AnimationUtils.loadAnimation(getHostActivity(), R.anim.shake);
                    addGroupEditText.startAnimation(shake);
                    Toast.makeText(getHostActivity(), R.string.group_name_cannot_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // Only the name is set on the new group; the list gains the row when the
                    // service calls onFolderAdded, which also selects it if it is the first group.
                    PasswordGroup group = new PasswordGroup();
                    group.setGroupName(groupName);
                    groupService.saveFolder(group);

                    Toast.makeText(getHostActivity(), R.string.group_created_success, Toast.LENGTH_LONG).show();
                    noGroupDescView.clearAnimation();
                    dialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setView(dialogView);
        dialog.show();
    }

    private void showChangeGroupNameDialog(final String groupName) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_change_group_name, null);
        // Stored in fields so renameGroup can read the field and dismiss the dialog.
        changeNameDialog = new AlertDialog.Builder(getHostActivity()).create();
        changeGroupEditText = dialogView.findViewById(R.id.change_group_name_editView);
        changeGroupEditText.requestFocus();

        // The field starts with the current name; the counter is set once below because the
        // watcher is added afterwards and only reports later edits.
        changeGroupEditText.setText(groupName);
        TextView txtTitle = dialogView.findViewById(R.id.txt_title_change_group_name);
        txtTitle.setText(R.string.password_group_update_group_name);

        final LinearLayout lytCountChangeGroup = dialogView.findViewById(R.id.lyt_count_change_group);
        final TextView txtCount = dialogView.findViewById(R.id.txt_count_change_group);

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel_change_group);
        final Button btnSure = dialogView.findViewById(R.id.btn_sure_change_group);

        txtCount.setText(String.valueOf(changeGroupEditText.length()));

        if (changeNameDialog.getWindow() != null) {
            changeNameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        changeGroupEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lytCountChangeGroup.setVisibility(View.VISIBLE);
                } else {
                    lytCountChangeGroup.setVisibility(View.GONE);
                }
            }
        });

        changeGroupEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtCount.setText(String.valueOf(changeGroupEditText.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares the untrimmed text with the old name: an exact match just closes the
                // dialog with a notice, anything else goes to renameGroup, which trims it and
                // rejects an empty result.
                String newName = changeGroupEditText.getText().toString();
                if (newName.equals(groupName)) {
                    Toast.makeText(getContext(), R.string.group_name_not_change, Toast.LENGTH_LONG).show();
                    changeNameDialog.dismiss();
                } else {
                    renameGroup(groupName, groupService);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeNameDialog.dismiss();
            }
        });

        changeNameDialog.setCancelable(true);
        changeNameDialog.setView(dialogView);
        changeNameDialog.show();
    }

    private BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }

    private void showMergeGroupDialog(final String groupName) {
        // Shown while the service loads the current folder list; the callback dismisses it first
        // thing.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.password_group_merge_loading));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(false);
        progressDialog.show();

        FolderCallback folderCallback = new FolderCallback() {
            @Override
            public void onFoldersLoaded(List<PasswordGroup> groups) {
                progressDialog.dismiss();
                // A merge needs at least one other group, so a list of zero or one groups only
                // shows an error. Example: with only "Work" there is nothing to merge into.
                if (groups.size() <= 1) {
                    getHostActivity().showToast(R.string.password_group_merge_error);
                } else {
                    // Builds the merge targets in load order without the group being merged; the
                    // array given to setItems comes from this same list, so the clicked index maps
                    // straight back to a name.
                    final List<String> otherNames = new ArrayList<String>();
                    for (PasswordGroup group : groups) {
                        if (!group.getGroupName().equals(groupName)) {
                            otherNames.add(group.getGroupName());
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                    String strMerge = getString(R.string.merge);
                    String strTo = getString(R.string.strTo);
                    // Example: with group "Work" the title reads as the merge string, then "
                    // (Work) ", then the "to" string.
                    String title = strMerge + " (" + groupName + ") " + strTo;
                    builder.setTitle(title);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String otherName = otherNames.get(which);
                            // A merge is sent as a rename onto an existing name; onFolderRenamed
                            // then sees the new name already in the list and only drops the old
                            // entry.
                            groupService.renameFolder(groupName, otherName);
                            Toast.makeText(getActivity(), getString(R.string.group_merge_successfully), Toast.LENGTH_SHORT).show();
                        }
                    };
                    String arrays[] = new String[otherNames.size()];
                    builder.setItems(otherNames.toArray(arrays), listener);
                    builder.setNegativeButton(R.string.strCancel, null);
                    builder.setCancelable(true);
                    builder.show();
                }
            }
        };

        // The results go to the local callback above, not to this fragment's onFoldersLoaded, so
        // the merge list is fetched fresh.
        groupService.loadFolders(folderCallback);
    }

    /**
     * Implemented by the host to learn the chosen group name, which is "" once the last group is
     * deleted.
     */
    public interface GroupSelectionListener {
        void onGroupSelected(String groupName);
    }

    /**
     * Saves the name first so the next onFoldersLoaded restores it, then highlights it and
     * notifies the host.
     */
    private void selectGroup(String groupName) {
        getHostActivity().putSetting(SettingKey.LAST_SHOW_PASSWORDGROUP_NAME, groupName);
        groupAdapter.setSelectedGroup(groupName);
        selectionListener.onGroupSelected(groupName);
    }

    private void showDeleteGroupDialog(final String groupName) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_delete_group, null);
        final AlertDialog dialog = new AlertDialog.Builder(getHostActivity()).create();
        TextView txtTitle = dialogView.findViewById(R.id.txt_title_warning);
        txtTitle.setText(R.string.strWarning);
        TextView txtMessage = dialogView.findViewById(R.id.delete_alert_message);
        // The name is wrapped in a bold tag and rendered through Html.fromHtml in both the message
        // and the success toast.
        final String boldGroupName = "<b>" + groupName + "</b>";
        txtMessage.setText(Html.fromHtml(getString(R.string.delete_group_message, boldGroupName)));

        Button btnNo = dialogView.findViewById(R.id.btn_cancel_delete_group);
        Button btnSure = dialogView.findViewById(R.id.btn_sure_delete_group);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is not changed here; onFolderDeleted removes the row and moves the
                // selection if needed.
                groupService.deleteFolder(groupName);
                Toast.makeText(getHostActivity(), Html.fromHtml(getString(R.string.strGroup) + " " + boldGroupName + " " + getString(R.string.toast_deleted_successfully)), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });

        // Not cancelable, so deleting needs an explicit choice of one of the two buttons.
        dialog.setCancelable(false);
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * Needs groupService set before onCreate runs, which uses it immediately to register the listener
     * and load folders.
     */
    public void initArguments(String currentGroupName, WalletBinder service) {
        this.groupService = service;
        this.currentGroupName = currentGroupName;
    }


    /**
     * Also sets the service, so calling this alone is enough for onCreate; it is the only place
     * the selection listener is set.
     */
    public void attachCallbacks(WalletBinder groupService, GroupSelectionListener callback) {
        this.groupService = groupService;
        this.selectionListener = callback;
    }

    @Override
    public void onFoldersLoaded(List<PasswordGroup> groups) {
        // The callback can arrive when the fragment has no activity, and then the loaded list is
        // dropped. Otherwise the last saved selection is restored, falling back to the default
        // group name string when none was saved.
        BaseActivity activity = getHostActivity();
        if (activity != null) {
            String defaultGroupName = getString(R.string.default_group_name);
            String lastShowPasswordGroupName = activity.getSetting(SettingKey.LAST_SHOW_PASSWORDGROUP_NAME, defaultGroupName);
            groupAdapter.setSelectedGroup(lastShowPasswordGroupName);
            groupAdapter.setGroups(groups);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before the listener is registered and the load is started, since
        // both callbacks write to it, and before onCreateView attaches it to the list.
        groupAdapter = new PasswordGroupAdapter(getHostActivity());
        // Registering before loading means adds, deletes and renames reported by the service while
        // the load is running already reach the adapter.
        groupService.addFolderListener(groupChangeListener);
        groupService.loadFolders(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_group, container, false);
        ListView passwordGroupListView = view.findViewById(R.id.fragment_password_group_listView);
        passwordGroupListView.setAdapter(groupAdapter);
        passwordGroupListView.setOnItemLongClickListener(itemLongClickListener);
        RelativeLayout emptyListView = view.findViewById(R.id.empty_list_view);
        RelativeLayout emptyView = view.findViewById(R.id.empty);
        noGroupDescView = view.findViewById(R.id.no_group_desc);
        // The list switches to the empty layout when the adapter has no rows; that layout and the
        // add button both open the add dialog.
        passwordGroupListView.setEmptyView(emptyListView);
        RainbowTextView groupPassword = view.findViewById(R.id.group_password);
        String strGroupPassword = getString(R.string.group_title);
        groupPassword.setRainbowText(strGroupPassword);
        addGroupButton = view.findViewById(R.id.fragment_password_group_add);
        addGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddGroupDialog();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddGroupDialog();
            }
        });

        passwordGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain tap selects the group, which saves it and notifies the host.
                PasswordGroup passwordGroup = groupAdapter.getItem(position);
                selectGroup(passwordGroup.getGroupName());
            }
        });

        initArguments(currentGroupName, groupService);
        return view;
    }

    /**
     * Unregisters the listener registered in onCreate, so the service no longer calls into this
     * fragment's adapter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        groupService.removeFolderListener(groupChangeListener);
    }
}
