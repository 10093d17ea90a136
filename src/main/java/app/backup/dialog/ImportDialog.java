/*
 * Imports entries from a backup file the user picks, in stages driven by a Handler that calls back
 * into this dialog. show() opens a themed prompt, and its search button shows the spinner and
 * posts a delayed message. handleMessage then runs searchBackupFiles, which lists .wp files in two
 * folders off the UI thread and offers them in a chooser. Picking a file posts a second message,
 * whose handler shows the spinner again and calls importFile. importFile parses one JSON entry per
 * line in the background and saves entries through the WalletBinder only after the whole file has
 * been read, with this same ProgressDialog instance serving as the spinner for both the search and
 * the import.
 */
package app.backup.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.service.WalletBinder;

import model.password.BackgroundTask;
import model.password.Password;
import model.password.TaskResult;

import util.theme.ThemeHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ImportDialog extends ProgressDialog implements Handler.Callback {
    /**
     * Built with the one-argument constructor, so it binds to the Looper of the thread that
     * constructs the dialog, and every message runs handleMessage on that thread.
     */
    Handler messageHandler = new Handler(this);
    /**
     * When this is null, importFile reports failure instead of saving.
     */
    WalletBinder manager;

    public ImportDialog(Context context, WalletBinder manager) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setCancelable(false);

        this.manager = manager;
    }

    /**
     * Null-safe close that logs and swallows an IOException, so cleanup in a finally block cannot
     * replace the task's result with an exception.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown when the search finds no .wp file; it is not cancelable, so the user must tap Close.
     */
    private void showFileNotFoundDark() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_file_not_found, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.DarkDialogTheme).create();
        Button btnClose = inflate.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setView(inflate);
        dialog.show();
    }

    /**
     * Dark-styled prompt opened by show(); Cancel closes it without searching.
     */
    private void showImportPasswordDark() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_import_password, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.DarkDialogTheme).create();
        Button btnCancel = inflate.findViewById(R.id.btn_cancel_import);
        Button btnSearch = inflate.findViewById(R.id.btn_sure_search);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the spinner text before super.show(); calling super skips this class's
                // show(), which would open the prompt again.
                ImportDialog.this.setMessage(loadString(R.string.import_search_file));
                ImportDialog.super.show();
                // The search starts one second later through handleMessage, so the spinner is
                // already on screen when the scan begins.
                messageHandler.sendEmptyMessageDelayed(R.id.msg_import_search_delay_1000, 1000);

                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setView(inflate);
        dialog.show();
    }

    /**
     * One row in the chooser: name is the label the user sees, and path is the absolute path that
     * importFile opens.
     */
    private static class BackupFile {
        String name;
        String path;
    }

    /**
     * Keeps the list order, so the position the chooser reports indexes the same BackupFile in the
     * list; an empty list gives an empty array.
     */
    private String[] toFileNames(ArrayList<BackupFile> backupFiles) {
        String[] fileNames = new String[backupFiles.size()];
        for (int i = 0; i < fileNames.length; i++) {
            fileNames[i] = backupFiles.get(i).name;
        }
        return fileNames;
    }

    /**
     * The same subfolder the exporter writes into, under the app's external files directory.
     */
    private File getBackupDirectory() {
        return new File(getContext().getExternalFilesDir(null) + "/My Password/");
    }

    private String loadString(int resource) {
        return getContext().getString(resource);
    }

    /**
     * Fills the resource's format placeholders; here it supplies the count of imported entries.
     */
    private String loadFormattedString(int resource, Object... formatArgs) {
        return getContext().getString(resource, formatArgs);
    }

    /**
     * Reads the chosen file in a background task and applies the result on the UI side; nothing is
     * saved unless every line was read and parsed.
     */
    private void importFile(BackupFile backupFile) {
        new BackgroundTask<ArrayList<Password>>() {
            @Override
            protected TaskResult<ArrayList<Password>> doInBackground(TaskResult<ArrayList<Password>> result) {
                FileInputStream fis = null;
                BufferedReader br = null;
                try {
                    // InputStreamReader decodes the bytes with the platform default charset.
                    fis = new FileInputStream(backupFile.path);
                    br = new BufferedReader(new InputStreamReader(fis));
                    String line;
                    ArrayList<Password> passwords = new ArrayList<>();
                    // One entry per line
                    while ((line = br.readLine()) != null) {
                        // Any exception thrown while parsing a line lands in the catch below, so
                        // one bad line fails the whole file; a blank line is passed to fromJson
                        // like any other line.
                        Password password = Password.fromJson(line);
                        passwords.add(password);
                    }
                    br.close();

                    // An empty file reaches this point with an empty list and counts as a success
                    // with zero entries.
                    result.setCode(0);
                    result.setData(passwords);
                } catch (Exception e) {
                    // The exception is dropped, and code -1 alone tells onPostExecute to show the
                    // failure dialog.
                    result.setCode(-1);
                } finally {
                    // Closing the reader also closes the underlying stream, and closing an already
                    // closed FileInputStream has no effect, so these repeat closes after
                    // br.close() are harmless.
                    closeQuietly(br);
                    closeQuietly(fis);
                }
                setDelay(1000);

                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<ArrayList<Password>> result) {
                // Hides the importing spinner before the outcome dialog appears.
                dismiss();

                final AlertDialog dialog;
                // A successful read still counts as a failure when manager is null; the failure
                // dialog appears and nothing is saved.
                if (result.getCode() == 0 && manager != null) {
                    ArrayList<Password> passwords = result.getData();
                    // Entries are saved one at a time, in file order, on the UI side.
                    for (Password password : passwords) {
                        manager.saveEntry(password);
                    }
                    if (ThemeHelper.isDarkTheme(getContext())) {
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_imported_success, null);
                        dialog = new AlertDialog.Builder(getContext(), R.style.DarkDialogTheme).create();
                        TextView txtFileName = inflate.findViewById(R.id.txt_file_result);
                        // For a file of three lines, the count passed in is 3, which fills the
                        // success string's placeholder.
                        txtFileName.setText(loadFormattedString(R.string.import_file_successfully, passwords.size()));
                        Button btnClose = inflate.findViewById(R.id.btn_ok);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Unlike the prompts, the result dialogs can be closed with Back as well
                        // as with the button.
                        dialog.setCancelable(true);
                        dialog.setView(inflate);
                    } else {
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_imported_success, null);
                        dialog = new AlertDialog.Builder(getContext(),R.style.LightDialogTheme).create();
                        TextView txtFileName = inflate.findViewById(R.id.txt_file_result);
                        txtFileName.setText(loadFormattedString(R.string.import_file_successfully, passwords.size()));
                        Button btnClose = inflate.findViewById(R.id.btn_ok);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setView(inflate);
                    }
                } else {
                    // The same failure dialog is shown in both themes, for a read or parse error
                    // and for a null manager.
                    if (ThemeHelper.isDarkTheme(getContext())) {
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_import_fail, null);
                        dialog = new AlertDialog.Builder(getContext(), R.style.DarkDialogTheme).create();
                        TextView textView = inflate.findViewById(R.id.txt_import_failed);
                        textView.setText(loadString(R.string.import_file_failed));
                        Button btnClose = inflate.findViewById(R.id.btn_close);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setView(inflate);
                    } else {
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_import_fail, null);
                        dialog = new AlertDialog.Builder(getContext(),R.style.LightDialogTheme).create();
                        TextView textView = inflate.findViewById(R.id.txt_import_failed);
                        textView.setText(loadString(R.string.import_file_failed));
                        Button btnClose = inflate.findViewById(R.id.btn_close);
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setView(inflate);
                    }

                }
                // dialog is assigned in all four branches, so this single show() displays
                // whichever dialog was built.
                dialog.show();
            }
        }.execute();
    }

    private void showFileNotFoundLight() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_file_not_found, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext(),R.style.LightDialogTheme).create();
        Button btnClose = inflate.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setView(inflate);
        dialog.show();
    }

    private void showImportPasswordLight() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_import_password, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext(),R.style.LightDialogTheme).create();
        Button btnCancel = inflate.findViewById(R.id.btn_cancel_import);
        Button btnSearch = inflate.findViewById(R.id.btn_sure_search);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportDialog.this.setMessage(loadString(R.string.import_search_file));
                ImportDialog.super.show();
                messageHandler.sendEmptyMessageDelayed(R.id.msg_import_search_delay_1000, 1000);

                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setView(inflate);
        dialog.show();
    }

    /**
     * Collects files ending in .wp that sit directly in the directory, not in its subfolders. A
     * null directory or a failed listing gives an empty list. The suffix check is case-sensitive,
     * so a name ending in .WP is skipped.
     */
    private ArrayList<BackupFile> listBackupFiles(File backupDirectory) {
        ArrayList<BackupFile> backupFiles = new ArrayList<>();
        File[] files = backupDirectory == null ? null : backupDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".wp")) {
                    BackupFile backupFile = new BackupFile();
                    backupFile.name = file.getName();
                    backupFile.path = file.getAbsolutePath();
                    backupFiles.add(backupFile);
                }
            }
        }
        return backupFiles;
    }

    /**
     * Runs both directory scans off the UI thread, then shows either the not-found dialog or a
     * chooser of file names.
     */
    private void searchBackupFiles() {
        new BackgroundTask<ArrayList<BackupFile>>() {
            @Override
            protected TaskResult<ArrayList<BackupFile>> doInBackground(TaskResult<ArrayList<BackupFile>> result) {
                ArrayList<BackupFile> files = new ArrayList<>();
                File externalBackupDirectory = getBackupDirectory();
                // Scans the subfolder the exporter writes to first, then the root of the app's
                // external files directory; a name found in both appears as two identical rows.
                files.addAll(listBackupFiles(externalBackupDirectory));

                File appBackupDirectory = getContext().getExternalFilesDir(null);
                files.addAll(listBackupFiles(appBackupDirectory));

                result.setData(files);
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<ArrayList<BackupFile>> result) {
                // Hides the searching spinner; it comes back with new text if the user picks a
                // file.
                dismiss();

                ArrayList<BackupFile> files = result.getData();
                AlertDialog.Builder builder;
                if (files.size() == 0) {
                    if (ThemeHelper.isDarkTheme(getContext())) {
                        showFileNotFoundDark();
                    } else {
                        showFileNotFoundLight();
                    }
                } else {
                    if (ThemeHelper.isDarkTheme(getContext())) {
                        builder = new AlertDialog.Builder(getContext(),R.style.DarkDialogTheme);
                        builder.setTitle(R.string.import_choice_file);
                        builder.setItems(toFileNames(files), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row's position, and files has the same order
                                // toFileNames used, so this is the file whose name was tapped.
                                final BackupFile backupFile = files.get(which);
                                // The import is handed off through the Handler, so it runs from
                                // handleMessage after the chooser's click handling returns.
                                messageHandler.obtainMessage(R.id.msg_import, backupFile).sendToTarget();
                            }
                        });
                    } else {
                        builder = new AlertDialog.Builder(getContext(),R.style.LightDialogTheme);
                        builder.setTitle(R.string.import_choice_file);

                        builder.setItems(toFileNames(files), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final BackupFile backupFile = files.get(which);
                                messageHandler.obtainMessage(R.id.msg_import, backupFile).sendToTarget();
                            }
                        });
                    }

                    // Cancel is the only way out besides picking a file, since a non-cancelable
                    // chooser ignores Back.
                    builder.setNegativeButton(R.string.strCancel, null);
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        }.execute();
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Fired by the delayed message that either import prompt posts.
        if (msg.what == R.id.msg_import_search_delay_1000) {
            searchBackupFiles();
        } else if (msg.what == R.id.msg_import) {
            BackupFile backupFile = (BackupFile) msg.obj;
            // Puts the chosen file's name into the spinner text before the background read starts.
            ImportDialog.this.setMessage(getContext().getString(R.string.importing_file, backupFile.name));
            ImportDialog.super.show();

            importFile(backupFile);
        }
        // Returns true for every message, including ones with other what values, so the Handler
        // never falls through to its own handleMessage.
        return true;
    }

    /**
     * Overridden so callers get the confirmation prompt first; the spinner itself is shown only
     * through super.show().
     */
    @Override
    public void show() {
        if (ThemeHelper.isDarkTheme(getContext())) {
            showImportPasswordDark();
        } else {
            showImportPasswordLight();
        }
    }
}
