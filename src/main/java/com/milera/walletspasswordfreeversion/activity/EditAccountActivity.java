/*
 * Runs the screen for adding a new password entry or editing an existing one, working through a
 * bound MainService. onCreate reads the intent extras "password_id" and "password_group". An id of
 * -1 selects add mode (0); any other id selects edit mode (1). It then builds the views and binds
 * the service. When the service connects, edit mode loads the entry into the fields through
 * onEntryLoaded, and both modes load the group list into the spinner through onFoldersLoaded.
 * saveAccount checks the fields and hands a Password to the binder's saveEntry or updateEntry. The
 * generator dialogs write a password or PIN into passwordEdit, and that field's text watcher then
 * switches the label and length limit to match.
 */
package com.milera.walletspasswordfreeversion.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.app.BaseActivity;
import com.milera.walletspasswordfreeversion.service.EntryCallback;
import com.milera.walletspasswordfreeversion.service.FolderCallback;
import com.milera.walletspasswordfreeversion.service.MainService;
import com.milera.walletspasswordfreeversion.service.WalletBinder;

import com.milera.walletspasswordfreeversion.util.animation.SpringInterpolator;
import model.password.Password;
import model.password.PasswordGroup;
import util.theme.ThemeHelper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the two callback interfaces so the WalletBinder can hand back a loaded entry
 * (onEntryLoaded) and the group list (onFoldersLoaded) to this activity.
 */
public class EditAccountActivity extends BaseActivity implements EntryCallback, FolderCallback {
    View verticalLine;
    Button saveButton;
    Button cancelButton;
    /**
     * Both limits are applied to passwordEdit as an InputFilter.LengthFilter. The PIN limit of 6
     * matches the six-digit values made by showPinGenerator.
     */
    int passwordMaxLength = 100;
    int pinMaxLength = 6;
    /**
     * Word and character pools for the password generator. They are filled in initViews, so the
     * generator's click handler relies on initViews having run first.
     */
    private String[] prefixes, symbols, upperLettersA, upperLettersB, lowerLettersB, lowerLettersA;
    private TextView passwordLabel, titleCount, accountCount, passwordCount, notesCount;
    private LinearLayout titleLayout, accountLayout, passwordLayout, notesLayout;
    private EditText titleEdit, accountEdit, passwordEdit, noteEdit;
    private Spinner groupSpinner;
    private ImageView passwordGeneratorButton;
    // 0 = add a new entry, 1 = edit an existing entry
    private int mode = 0;
    /**
     * Taken from the intent extra; -1 when the extra is absent, which onCreate turns into add
     * mode.
     */
    private int passwordId;
    private CheckBox topCheckBox;
    /**
     * Group name saved with the entry. It starts from the intent extra or the default group name,
     * and the spinner's listener overwrites it whenever an item is selected.
     */
    private String selectedGroup;
    /**
     * Set only in onServiceConnected and cleared on disconnect, so it is null until the service
     * has connected.
     */
    private WalletBinder passwordService;
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder binder) {
            passwordService = (WalletBinder) binder;
            // Only edit mode has an entry to load. The group list is requested in both modes
            // because the spinner is always shown.
            if (mode == 1) {
                passwordService.loadEntry(passwordId, EditAccountActivity.this);
            }
            passwordService.loadFolders(EditAccountActivity.this);
        }


        public void onServiceDisconnected(ComponentName className) {
            passwordService = null;
        }

    };
    /**
     * One interpolator shared by every button_dash animation on this screen: generator button,
     * checkbox and generated values.
     */
    SpringInterpolator generatorInterpolator = new SpringInterpolator(0.2d, 30.0d);

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the soft
     * keyboard from.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Needs passwordService to be connected by now, since the valid path calls saveEntry or
     * updateEntry on it directly.
     */
    private void saveAccount() {
        String title = titleEdit.getText().toString().trim();
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Fields are checked in order: title, account, password. Only the first empty one shakes.
        // All three are trimmed for this check, so a field of spaces counts as empty.
        if (title.equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            titleEdit.startAnimation(shake);
        } else if (account.equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            accountEdit.startAnimation(shake);
        } else if (password.equals("")) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            passwordEdit.startAnimation(shake);
        } else {
            if (titleEdit.getText().toString().equals("") || accountEdit.getText().toString().equals("") || passwordEdit.getText().toString().equals("")) {
                Toast.makeText(EditAccountActivity.this, R.string.account_cannot_be_empty, Toast.LENGTH_SHORT).show();
            } else {
                // Every stored text value is trimmed but the password, which is kept as typed.
                Password entry = new Password();
                entry.setTitle(titleEdit.getText().toString().trim());
                entry.setUserName(accountEdit.getText().toString().trim());
                entry.setPassword(passwordEdit.getText().toString());
                entry.setNote(noteEdit.getText().toString().trim());
                entry.setTop(topCheckBox.isChecked());
                entry.setGroupName(selectedGroup);
                // Add mode stamps the creation time and lets the service assign storage. Edit mode
                // puts the intent's passwordId on the new object so the service updates that
                // record.
                if (mode == 0) {
                    entry.setCreateDate(System.currentTimeMillis());
                    passwordService.saveEntry(entry);
                } else {
                    entry.setId(passwordId);
                    passwordService.updateEntry(entry);
                }
                // Closes the screen right after the entry is handed to the service. It goes
                // through onBackPressed, so the fade transition plays.
                onBackPressed();
            }
        }
    }

    /**
     * Builds a custom delete confirmation from dialog_delete. The dialog's title is the trimmed
     * entry title.
     */
    private void showDeleteDialog() {

        // inflating dialog_delete.xml
        LayoutInflater deleteInflater = LayoutInflater.from(this);
        View deleteDialogView = deleteInflater.inflate(R.layout.dialog_delete, null);

        //building and showing the dialog for delete
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog deleteDialog = builder.create(); // create AlertDialog

        //setting custom layout
        TextView title_dialog = deleteDialogView.findViewById(R.id.txt_title);
        TextView message_dialog = deleteDialogView.findViewById(R.id.txt_message);
        Button delete_Button = deleteDialogView.findViewById(R.id.btn_delete);
        Button cancel_Button = deleteDialogView.findViewById(R.id.btn_cancel);

        title_dialog.setText(titleEdit.getText().toString().trim());
        message_dialog.setText(R.string.delete_alert_message);

        //make title string bold
        String title = title_dialog.getText().toString();
        String deletedText = this.getString(R.string.toast_deleted_successfully);
        SpannableString message = new SpannableString(title + " " + deletedText);
        message.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Deletes by passwordId and shows the bold toast. It then closes both the dialog and the
        // activity, because the entry this screen shows no longer exists.
        delete_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordService.deleteEntry(passwordId);
                Toast.makeText(EditAccountActivity.this, message, Toast.LENGTH_SHORT).show();
                deleteDialog.dismiss();
                finish();
            }
        });
        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteDialog.setCancelable(true); // back button click dismiss dialog
        deleteDialog.setView(deleteDialogView);
        deleteDialog.show(); // show dialog
    }


    /**
     * Hides the keyboard first so the list dialog is not covered. In R.array.password_generator,
     * item 0 opens the password generator and item 1 opens the PIN generator; any other index does
     * nothing.
     */
    private void showPasswordGeneratorChooser() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        hideKeyboard();

        builder.setItems(R.array.password_generator, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    showPasswordGenerator();
                } else if (which == 1) {
                    showPinGenerator();
                }

            }

        });
        builder.show();

    }


    /**
     * Opens the password generator dialog. Done and its divider start hidden, so a value can only
     * be applied after at least one has been generated.
     */
    private void showPasswordGenerator() {
        // inflating dialog_show_password_generator.xml
        final LayoutInflater inflater = LayoutInflater.from(EditAccountActivity.this);
        final View dialogView = inflater.inflate(R.layout.dialog_show_password_generator, null);

        //building and showing the dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();  // create AlertDialog

        // and setting custom layout
        final TextView pwTextView = dialogView.findViewById(R.id.pw_generated);
        final RelativeLayout buttonGenerator = dialogView.findViewById(R.id.btn_generate);
        final RelativeLayout buttonDone = dialogView.findViewById(R.id.btn_done);
        final RelativeLayout buttonCancel = dialogView.findViewById(R.id.btn_cancel);
        final View lineCancel = dialogView.findViewById(R.id.cancel_line);
        buttonDone.setVisibility(View.GONE); //hide Done button
        lineCancel.setVisibility(View.GONE); //hide under line
        // Resets the limit to 100 characters, so a generated password placed by Done is not cut to
        // the six-character PIN limit a previous PIN may have left on the field.
        InputFilter[] passwordFilters = new InputFilter[1];
        passwordFilters[0] = new InputFilter.LengthFilter(passwordMaxLength);
        passwordEdit.setFilters(passwordFilters);

        // The preview shows the current field text only when it is a non-empty value that
        // Integer.parseInt rejects. For example, "abc1" is shown as is, while "" or "123456" shows
        // the placeholder string instead.
        if (passwordEdit.getText().toString().trim().equals("")) {
            pwTextView.setText(getString(R.string.password_value));
        } else {
            try {
                Integer.parseInt(passwordEdit.getText().toString());

                pwTextView.setText(getString(R.string.password_value));

            } catch (NumberFormatException e) {
                pwTextView.setText(passwordEdit.getText().toString());
            }
        }


        buttonGenerator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String prefix, symbol, uA, lA, uB, lB, value;
                int randomN, randomInt;

                // The value is built in a fixed shape: a 2-letter prefix, a symbol, a two-digit
                // number, then upper, lower, upper and lower letters, then another two-digit
                // number. For example "pw#42QxDa17" has 11 characters; every result is 11
                // characters long because each prefix has two letters.
                SecureRandom randomGenerator = new SecureRandom();
                int index1 = randomGenerator.nextInt(prefixes.length);
                prefix = prefixes[index1];

                index1 = randomGenerator.nextInt(symbols.length);
                symbol = symbols[index1];

                // nextInt(89) returns 0 to 88, and adding 10 gives 10 to 98, so the number always
                // has exactly two digits. The same holds for randomInt below.
                randomN = randomGenerator.nextInt(89)+10;

                index1 = randomGenerator.nextInt(upperLettersA.length);
                uA = upperLettersA[index1];

                index1 = randomGenerator.nextInt(lowerLettersA.length);
                lA = lowerLettersA[index1];

                index1 = randomGenerator.nextInt(upperLettersB.length);
                uB = upperLettersB[index1];

                index1 = randomGenerator.nextInt(lowerLettersB.length);
                lB = lowerLettersB[index1];

                randomInt = randomGenerator.nextInt(89)+10;

                value = prefix + "" + symbol + "" + randomN + "" + uA + "" + lA + "" + uB + "" + lB + "" + randomInt;
                pwTextView.setText(String.valueOf(value));
                // Done and its divider appear only after a value has been generated.
                buttonDone.setVisibility(View.VISIBLE); //show Done button
                lineCancel.setVisibility(View.VISIBLE); //show under line

                Animation myRotation = AnimationUtils.loadAnimation(EditAccountActivity.this, R.anim.button_dash);
                myRotation.setInterpolator(generatorInterpolator);
                pwTextView.startAnimation(myRotation);
            }
        });

        // Copies the preview into passwordEdit. That setText fires the password text watcher,
        // which sets the label and length filter from the new content.
        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String doneStr = pwTextView.getText().toString();

                passwordEdit.setText(doneStr);

                dialog.dismiss();

            }
        });

        // Leaves passwordEdit unchanged and only resets the preview to the field's current text
        // before closing.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String cancelStr = passwordEdit.getText().toString();
                pwTextView.setText(cancelStr);
                dialog.dismiss();

            }
        });

        // Back is disabled, so only Done or Cancel can close the dialog, and both paths run their
        // own handling.
        dialog.setCancelable(false); // back button disable dismiss dialog
        dialog.setView(dialogView);
        dialog.show(); // show dialog
    }

    /**
     * PIN counterpart of showPasswordGenerator, using dialog_show_pin_generator and the same
     * hide-Done-until-generated rule.
     */
    private void showPinGenerator() {

        // inflating dialog_show_pin_generator.xml
        final LayoutInflater inflater = LayoutInflater.from(EditAccountActivity.this);
        final View dialogView = inflater.inflate(R.layout.dialog_show_pin_generator, null);

        //building and showing the dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();  // create AlertDialog

        // and setting custom layout
        final TextView pinTextView = dialogView.findViewById(R.id.pin_generated);
        final RelativeLayout pinButtonGenerator = dialogView.findViewById(R.id.btn_pin_generate);
        final RelativeLayout pinButtonDone = dialogView.findViewById(R.id.btn_pin_done);
        final RelativeLayout pinButtonCancel = dialogView.findViewById(R.id.btn_cancel);
        final View lineCancelPIN = dialogView.findViewById(R.id.line_cancel);
        pinButtonDone.setVisibility(View.GONE); //hide Done button
        lineCancelPIN.setVisibility(View.GONE); //hide under line
        // Sets the six-character limit before anything is generated. Existing text is not
        // shortened by this; the limit applies to later edits and to Done's setText.
        InputFilter[] pinFilters = new InputFilter[1];
        pinFilters[0] = new InputFilter.LengthFilter(pinMaxLength);
        passwordEdit.setFilters(pinFilters);

        // This is the reverse of the password dialog: text that Integer.parseInt accepts is shown
        // as the current PIN, while empty or other text shows the PIN placeholder.
        if (passwordEdit.getText().toString().trim().equals("")) {
            pinTextView.setText(getString(R.string.pin_value));
        } else {

            try {
                Integer.parseInt(passwordEdit.getText().toString());

                pinTextView.setText(passwordEdit.getText().toString());

            } catch (NumberFormatException e) {
                pinTextView.setText(getString(R.string.pin_value));
            }
        }

        pinButtonGenerator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pinFormatted;
                SecureRandom pinGenerator = new SecureRandom();
                // nextInt(999999) returns 0 to 999998. The %06d format pads with leading zeros, so
                // the PIN is always six digits, for example 4353 becomes "004353", matching
                // pinMaxLength.
                int pin = pinGenerator.nextInt(999999);//e.g. pin is 4353

                pinFormatted = String.format(Locale.US, "%06d", pin); // e.g. pinFormatted is 004353
                pinTextView.setText(pinFormatted);
                pinButtonDone.setVisibility(View.VISIBLE); //show Done button
                lineCancelPIN.setVisibility(View.VISIBLE); //show under line

                Animation myRotation = AnimationUtils.loadAnimation(EditAccountActivity.this, R.anim.button_dash);
                myRotation.setInterpolator(generatorInterpolator);
                pinTextView.startAnimation(myRotation);

            }
        });

        pinButtonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String doneStr = pinTextView.getText().toString();

                passwordEdit.setText(doneStr);

                dialog.dismiss();

            }
        });

        // Like the password dialog's Cancel, this keeps passwordEdit as it was and only resets the
        // preview text.
        pinButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pwString = passwordEdit.getText().toString();
                pinTextView.setText(pwString);
                dialog.dismiss();

            }
        });

        dialog.setCancelable(false); // back button disable dismiss dialog
        dialog.setView(dialogView);
        dialog.show(); // show dialog
    }

    /**
     * Must run after setContentView and after onCreate has set mode, because it reads mode to
     * choose the action bar title and which buttons to show.
     */
    private void initViews() {
        passwordGeneratorButton = findViewById(R.id.show_pass_generator);
        groupSpinner = findViewById(R.id.group_spinner);
        topCheckBox = findViewById(R.id.is_top);
        titleEdit = findViewById(R.id.editText_title);
        accountEdit = findViewById(R.id.editText_account);
        passwordLabel = findViewById(R.id.txt_password_or_pin);
        passwordEdit = findViewById(R.id.editText_password);
        noteEdit = findViewById(R.id.editText_note);

        cancelButton = findViewById(R.id.btn_cancel);
        verticalLine = findViewById(R.id.vertical_line);

        saveButton = findViewById(R.id.btn_save);

        titleLayout = findViewById(R.id.lyt_title);
        accountLayout = findViewById(R.id.lyt_account);
        passwordLayout = findViewById(R.id.lyt_password);
        notesLayout = findViewById(R.id.lyt_notes);

        titleCount = findViewById(R.id.txt_count_title);
        accountCount = findViewById(R.id.txt_count_account);
        passwordCount = findViewById(R.id.txt_count_password);
        notesCount = findViewById(R.id.txt_count_notes);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Add mode shows only the add button. Edit mode also shows Cancel and the divider between
        // the two buttons.
        if (mode == 0) {
            getSupportActionBar().setTitle(R.string.title_activity_add_new_account);
            cancelButton.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
            saveButton.setText(R.string.add_account);
        } else {
            getSupportActionBar().setTitle(R.string.title_activity_modify_account);
            cancelButton.setText(R.string.strCancel);
            cancelButton.setVisibility(View.VISIBLE);
            verticalLine.setVisibility(View.VISIBLE);
            saveButton.setText(R.string.strSave);
        }

        ///////// Password Generator //////////////////////
        prefixes = new String[]{"my", "pw", "mp", "wp", "mr", "wr", "dn", "ag", "ad", "ss", "sn"};
        symbols = new String[]{"@", "&", "?", "#", "!", "$", "%", "*"};
        upperLettersA = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        lowerLettersA = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        upperLettersB = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        lowerLettersB = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};

        // Opens the chooser and plays the button_dash animation on the generator button at the
        // same time.
        passwordGeneratorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPasswordGeneratorChooser();

                Animation myRotation = AnimationUtils.loadAnimation(EditAccountActivity.this, R.anim.button_dash);
                myRotation.setInterpolator(generatorInterpolator);
                passwordGeneratorButton.startAnimation(myRotation);
            }
        });

        topCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation myRotation = AnimationUtils.loadAnimation(EditAccountActivity.this, R.anim.button_dash);
                myRotation.setInterpolator(generatorInterpolator);
                topCheckBox.startAnimation(myRotation);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccount();
            }
        });

        // Each field's focus listener shows that field's helper layout (the one holding its
        // character counter) and hides the other three. Losing focus hides only the field's own
        // layout.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleLayout.setVisibility(View.VISIBLE);
                    accountLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                    notesLayout.setVisibility(View.GONE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
            }
        });
        // Reads the field's full length after each change, so the counter shows the current number
        // of characters, not the size of the edit.
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String textLength = String.valueOf(titleEdit.length());
                titleCount.setText(textLength);
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.GONE);
                    notesLayout.setVisibility(View.GONE);
                } else {
                    accountLayout.setVisibility(View.GONE);
                }
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String textLength = String.valueOf(accountEdit.length());
                accountCount.setText(textLength);
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The generator button is visible only while the password field has focus, so the
        // generator is reached from that field.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.VISIBLE);
                    notesLayout.setVisibility(View.GONE);
                    passwordGeneratorButton.setVisibility(View.VISIBLE);
                } else {
                    passwordGeneratorButton.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                }
            }
        });
        // On each change the whole text is tried with Integer.parseInt. "1234" or "-12" parse,
        // giving the PIN label and a 6-character limit. "12a4", an empty field, or a digit string
        // beyond int range such as "99999999999" throw, giving the password label and the
        // 100-character limit.
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String textLength = String.valueOf(passwordEdit.length());
                passwordCount.setText(textLength);
                try {
                    Integer.parseInt(passwordEdit.getText().toString());
                    passwordLabel.setText(getString(R.string.pin));

                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(pinMaxLength);// Max length of characters for PIN.
                    passwordEdit.setFilters(filters);

                } catch (NumberFormatException e) {
                    passwordLabel.setText(getString(R.string.password));

                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = new InputFilter.LengthFilter(passwordMaxLength);// Max length of characters for Password.
                    passwordEdit.setFilters(filters);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleLayout.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                    notesLayout.setVisibility(View.VISIBLE);
                } else {
                    notesLayout.setVisibility(View.GONE);
                }
            }
        });
        noteEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String textLength = String.valueOf(noteEdit.length());
                notesCount.setText(textLength);
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Fade used on every exit path through finish and onBackPressed.
     */
    public void playFadeTransition() {
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * Slide-up played as the screen opens, called from onCreate.
     */
    public void playSlideUpTransition() {
        overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
    }

    /**
     * Builds the spinner from the service's group names. If selectedGroup is missing it is
     * appended, so the current group can always be shown. For example, groups [Work, Home] with
     * selected "Bank" give [Work, Home, Bank], and the loop stops at position 2.
     */
    @Override
    public void onFoldersLoaded(List<PasswordGroup> passwordGroups) {

        List<String> list = new ArrayList<>();
        int defaultPosition = 0;

        for (int i = 0; i < passwordGroups.size(); i++) {
            list.add(passwordGroups.get(i).getGroupName());
        }

        if (!list.contains(selectedGroup)) {
            list.add(selectedGroup);
        }

        // Counts entries until the first match. selectedGroup is always in the list by this point,
        // so the loop stops on a valid index.
        for (String group : list) {
            if (group.equals(selectedGroup)) {
                break;
            }
            defaultPosition++;
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.simple_dropdown_item, new ArrayList<>(list));
        groupSpinner.setAdapter(dataAdapter);
        groupSpinner.setSelection(defaultPosition);

        groupSpinner.setPrompt("Title");
        // The listener is attached after setSelection. Each selection, including the initial one,
        // stores the shown name in selectedGroup, which saveAccount then writes to the entry.
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedGroup = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Adds the fade transition to every finish call, including those from the menu, the delete
     * dialog and onEntryLoaded.
     */
    @Override
    public void finish() {
        super.finish();
        playFadeTransition();
    }

    /**
     * A null entry means nothing was loaded for passwordId, so the screen closes. The group is not
     * read from the entry; the spinner keeps the group passed in the intent.
     */
    @Override
    public void onEntryLoaded(Password e) {
        if (e == null) {
            finish();
            return;
        }
        titleEdit.setText(e.getTitle());
        accountEdit.setText(e.getUserName());
        // Setting the password fires its text watcher, so the PIN or password label and length
        // filter follow the loaded value.
        passwordEdit.setText(e.getPassword());
        noteEdit.setText(e.getNote());
        topCheckBox.setChecked(e.isTop());
        // Puts the cursor at the end of the loaded title.
        titleEdit.setSelection(titleEdit.getText().length());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playFadeTransition();
    }

    /**
     * Order matters here. The theme is applied before setContentView, mode is decided before
     * initViews reads it, and the service is bound last so its callbacks find the views ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_edit_account);
        passwordId = getIntent().getIntExtra("password_id", -1);
        if (passwordId == -1) {
            mode = 0;
        } else {
            mode = 1;
        }
        selectedGroup = getIntent().getStringExtra("password_group");
        if(selectedGroup == null || selectedGroup.equals("")) {
            selectedGroup = getString(R.string.default_group_name);
        }
        playSlideUpTransition();
        initViews();
        Intent intent = new Intent(this, MainService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Delete is shown only in edit mode. Save is placed in the action bar when there is room in
     * add mode and moved to the overflow menu in edit mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_edit_account, menu);
        menu.findItem(R.id.action_delete).setVisible(mode != 0);
        MenuItem saveAction = menu.findItem(R.id.action_save);
        if (mode == 0) {
            saveAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            saveAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        return true;
    }

    /**
     * Unbinds the connection that onCreate bound, so the service binding ends with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    /**
     * Home and back_to_home both close the screen. Delete opens the dialog only once the service
     * is connected; before that, the click is consumed and nothing happens.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (item.getItemId() == android.R.id.home) {
            finish(); return true;
        } else  if (itemId == R.id.action_save) {
            saveAccount(); return true;
        } else if (itemId == R.id.back_to_home) {
            finish(); return true;
        } else if (itemId == R.id.action_delete) {
            if (passwordService != null) {
                hideKeyboard();
                showDeleteDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
