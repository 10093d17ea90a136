/*
 * Exports every stored entry to a text file once the user confirms. show() opens a themed
 * confirmation prompt instead of the spinner. The prompt's OK button shows the spinner and asks
 * the WalletBinder for all entries, which come back through onItemsLoaded. That callback writes
 * each entry as one JSON line in a background task. onPostExecute then hides the spinner and shows
 * either the file name or a failure toast, while manager and dateFormat are set once in the
 * constructor and shared by all these steps.
 */
package app.backup.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.milera.walletspasswordfreeversion.R;
import com.milera.walletspasswordfreeversion.service.ItemsCallback;
import com.milera.walletspasswordfreeversion.service.WalletBinder;

import model.password.BackgroundTask;
import model.password.Password;
import model.password.TaskResult;

import util.theme.ThemeHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportDialog extends ProgressDialog implements ItemsCallback {
    /**
     * Binder that is asked for the entries; it answers by calling onItemsLoaded on this dialog.
     */
    WalletBinder manager;

    /**
     * The pattern comes from a string resource and uses the default locale, so the timestamp part
     * of the export file name follows the app's localized format.
     */
    SimpleDateFormat dateFormat;

    public ExportDialog(Context context, WalletBinder manager) {
        super(context);
        this.manager = manager;
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage(loadString(R.string.exporting));
        // Not cancelable, so the spinner stays up until onPostExecute dismisses it after the write
        // ends.
        setCancelable(false);

        dateFormat = new SimpleDateFormat(loadString(R.string.export_filename), Locale.getDefault());
    }

    /**
     * Dark-styled confirmation opened by show(); Cancel only closes it, so nothing is loaded or
     * written.
     */
    private void showDarkPasswordPrompt() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_export_password, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.DarkDialogTheme).create();
        Button btnCancel = inflate.findViewById(R.id.btn_cancel_export);
        Button btnOK = inflate.findViewById(R.id.btn_sure_export);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // super.show() is used because this class's own show() would open the prompt
                // again; the spinner goes up before loading starts.
                ExportDialog.super.show();
                // Passes this dialog as the callback, so the export continues in onItemsLoaded
                // once the entries arrive.
                manager.loadAllEntries(ExportDialog.this);

                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setView(inflate);
        dialog.show();
    }

    /**
     * Builds a new path for each export from the current time, under a fixed subfolder of the
     * app's external files directory. The path ends in .wp, the suffix ImportDialog searches for.
     * Two exports whose timestamps format to the same text get the same path.
     */
    private String buildExportPath() {
        String dateTime = dateFormat.format(new Date());
        return getContext().getExternalFilesDir(null) + File.separator + "My Password" + File.separator + "Password-" + dateTime + ".wp";
    }

    private String loadString(int resource) {
        return getContext().getString(resource);
    }

    /**
     * Same prompt as showDarkPasswordPrompt, built with the light dialog style; a change to one
     * has to be repeated in the other.
     */
    private void showLightPasswordPrompt() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_export_password, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext(),R.style.LightDialogTheme).create();
        Button btnCancel = inflate.findViewById(R.id.btn_cancel_export);
        Button btnOK = inflate.findViewById(R.id.btn_sure_export);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportDialog.super.show();
                manager.loadAllEntries(ExportDialog.this);

                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setView(inflate);
        dialog.show();
    }

    /**
     * Receives the loaded entries; folderName is not used. The list is copied before the task
     * starts, so the worker iterates its own snapshot rather than the caller's list.
     */
    @Override
    public void onItemsLoaded(String folderName, List<Password> entries) {
        final List<Password> finalEntries = new ArrayList<>(entries);
        new BackgroundTask<File>() {
            @Override
            protected TaskResult<File> doInBackground(TaskResult<File> result) {
                String strExport = buildExportPath();
                PrintWriter outputStream = null;
                try {
                    File exportFile = new File(strExport);
                    // Creates the folder chain on the first export; when the folder already exists
                    // mkdirs returns false, and that is ignored.
                    exportFile.getParentFile().mkdirs();
                    // If a file with this name already exists, createNewFile leaves it in place
                    // and the PrintWriter below truncates and overwrites it.
                    exportFile.createNewFile();
                    outputStream = new PrintWriter(exportFile);
                    // One entry per line
                    for (Password password : finalEntries) {
                        String json = password.toJson();
                        outputStream.println(json);
                    }
                    // PrintWriter keeps write errors to itself; a full disk must not pass as success.
                    if (outputStream.checkError()) {
                        throw new IOException("Writing " + strExport + " failed");
                    }
                    // Code 0 together with the File is the success signal that onPostExecute
                    // checks.
                    result.setData(exportFile);
                    result.setCode(0);
                } catch (IOException e) {
                    // A failure carries no file, so onPostExecute reads getData only on the
                    // success branch.
                    result.setCode(-1);
                    e.printStackTrace();
                } finally {
                    // Closed here so the file handle is released whether the loop finished or an
                    // IOException was thrown.
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult<File> result) {
                // Hides the spinner that the OK button opened before showing the outcome.
                dismiss();

                if (result.getCode() == 0) {
                    // Both branches build the same success dialog and differ only in style; they
                    // show only the file's name, not its full path.
                    if (ThemeHelper.isDarkTheme(getContext())) {
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exported_success, null);
                        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.DarkDialogTheme).create();
                        Button btnClose = inflate.findViewById(R.id.btn_close);
                        TextView txtFileName = inflate.findViewById(R.id.txt_file_name);
                        txtFileName.setText(result.getData().getName());
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.setView(inflate);
                        dialog.show();
                    } else {
                        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_exported_success, null);
                        final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.LightDialogTheme).create();
                        Button btnClose = inflate.findViewById(R.id.btn_close);
                        TextView txtFileName = inflate.findViewById(R.id.txt_file_name);
                        txtFileName.setText(result.getData().getName());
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
                } else {
                    String export_failed = ExportDialog.this.getContext().getString(R.string.toast_export_failed);
                    Toast.makeText(ExportDialog.this.getContext(), export_failed, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void show() {
        if (ThemeHelper.isDarkTheme(getContext())) {
            showDarkPasswordPrompt();
        } else {
            showLightPasswordPrompt();
        }
    }
}
