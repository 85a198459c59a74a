/*
 * Shows the stored dropdown lists in a ListView and lets the user add a list, open one list's
 * items, add items to it, or download lists. Every read or write goes through the shared cData
 * object, which is opened just before each call and closed right after. After any change the lists
 * are queried again into curActive, and that cursor is handed to the adapter. Tapping a list opens
 * its item dialog, and the item form reopens that dialog once it saves. Download results arrive
 * through a callback and are posted to the main looper before they touch views or show toasts.
 */
package com.zenvavan.modulescan.dropdownlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.cloud.ProcessCommands;
import com.zenvavan.modulescan.lists.listDropdownListAdapter;
import com.zenvavan.modulescan.lists.listitemsDropdownListAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class vc_dropdownlistmanager extends AppCompatActivity {

    static boolean DELETE_MODE;
    Button btnNew;
    ListView listDropdowns;
    /**
     * Cursor behind the list adapter. It is replaced after each change through changeCursor and
     * closed in onDestroy, so any new query must go through the adapter rather than only being
     * assigned here.
     */
    Cursor curActive;

    private listDropdownListAdapter adapterlists;

    boolean bDisplayLog = false;
    private final String LOG_ID = "MS_LISTS";
    /**
     * Row id of the list tapped last. It starts at 1 and is read only by the log line in the
     * new-list handler.
     */
    private long intlistsID = 1;

    /**
     * Static, so every instance shares it, and each onCreate replaces it with a new cData bound to
     * the newest activity.
     */
    private static cData oData;

    /**
     * Queries the lists again when the activity comes back to the front, so changes made while it
     * was stopped show up. It needs oData and adapterlists, which onCreate has already set.
     */
    protected void onRestart() {
        super.onRestart();

        oData.open();
        curActive = oData.dropdownLists();
        oData.close();

        adapterlists.changeCursor(curActive);
        adapterlists.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor the adapter last held before the activity is torn down.
        curActive.close();
        super.onDestroy();
    }

    //////////////////////////////////////////////////////////
    //
    //          INITIALIZE
    //
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vc_dropdownlistmanager);

        // This resource flag turns on every Log call guarded by bDisplayLog.
        bDisplayLog = getResources().getBoolean(R.bool.displaylog);
        listDropdowns = findViewById(R.id.lvManageLists);

        oData = new cData(this);
        oData.open();
        curActive = oData.dropdownLists();
        oData.close();
        // The cursor is read while oData is closed and is passed to the adapter, which becomes the
        // ListView's data source.
        adapterlists = new listDropdownListAdapter(this, curActive, 0);
        listDropdowns.setAdapter(adapterlists);

        btnNew = findViewById(R.id.btnNewList);
        btnNew.setOnClickListener(btnNewlists_OnClick);

        listDropdowns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                // id is the adapter's row id for the tapped position and is stored only for
                // logging.
                intlistsID = id;
                Cursor curList = (Cursor) a.getItemAtPosition(i);
                // The item at position i is the adapter's cursor, already moved to that row. Its
                // _id column, read as a String, is the key for showListItems.
                showListItems(curList.getString(curList.getColumnIndex("_id")));
            }
        });

        ImageButton btnClose = findViewById(R.id.btnCloseVCddm);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Button btnDownloadLists = findViewById(R.id.btnDownloadLists);
        btnDownloadLists.setOnClickListener(btnDownloadLists_OnClick);
    }

    /**
     * Opens a dialog with one text field, then checks the name and saves a new dropdown list.
     */
    private View.OnClickListener btnNewlists_OnClick = new View.OnClickListener() {
        public void onClick(final View v) {
            if (bDisplayLog) {
                Log.i(LOG_ID, "---- btnNewlists_OnClick " + intlistsID);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage("Enter a name for a list of dropdown items.");

            final EditText input = new EditText(v.getContext());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(input);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = input.getText().toString();
                    // An empty name closes the dialog and adds nothing.
                    if (name.length() == 0) {
                        dialog.cancel();
                        return;
                    }

                    // Any one of the characters in this class rejects the name. For "Tools &
                    // Parts", find() stops at "&", and group(0) puts "&" into the warning, so
                    // nothing is saved.
                    Pattern pattern = Pattern.compile("[#^&()={}%$@|\\?*<\":/\\\\>+/']");
                    Matcher matcher = pattern.matcher(name);

                    if (matcher.find()) {
                        new AlertDialog.Builder(vc_dropdownlistmanager.this)
                                .setMessage("The list name contains\nan unusable punctuation character;\n\n     " + matcher.group(0) + "\n\nPlease remove the punctuation.")
                                .setPositiveButton("OK",
                                        null)
                                .create()
                                .show();
                    } else {
                        if (bDisplayLog) {Log.i(LOG_ID,"---- btnNew_OnClick " + name);}
                        //   -------------------------------------------
                        //    NEW DROPDOWN LIST
                        //   -------------------------------------------
                        oData.open();
                        oData.addDropdownList(name, "ZENVAVAN");
                        // Queries again after the insert so the new list shows at once, and
                        // replaces the adapter's cursor in the same way onRestart does.
                        curActive = oData.dropdownLists();
                        oData.close();
                        adapterlists.changeCursor(curActive);
                        adapterlists.notifyDataSetChanged();

                    }


                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });


            builder.show();

        }
    };

    private View.OnClickListener btnDownloadLists_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            //  Download dropdown lists
            ProcessCommands mCommands = new ProcessCommands(vc_dropdownlistmanager.this);
            // The handler gets a count of downloaded lists. Success and failure both end in a
            // toast.
            mCommands.downloadDropdownlists(new ProcessCommands.downloadResultHandler() {
                @Override
                public void onSuccess(int downloadCount) {
                    // A negative count is treated as a failure, so onFailure runs with a null
                    // exception and shows the failure toast.
                    if (downloadCount < 0) { onFailure(null); return; } // -1: no network
                    // The callback's thread is not fixed here, so the refresh and the toast are
                    // posted to the main looper. The inner post delays them by one more message on
                    // that same looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // UI-related code here
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Queries the lists again so the downloaded ones appear before
                                    // the toast shows.
                                    refreshTables();

                                    Toast.makeText(
                                            vc_dropdownlistmanager.this,
                                            "Dropdown lists updated.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    // The failure toast is also posted to the main looper, because onFailure can
                    // be called straight from onSuccess or from the download code.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(vc_dropdownlistmanager.this,
                                    "Dropdown lists could not be downloaded.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }); //  END ***DOWNLOAD DROPDOWNS***


        }
    };


    //   -------------------------------------------
    //    ITEMS OF A DROPDOWN LIST
    //   -------------------------------------------
    private void showListItems(final String listid) {
        // The item cursor and the list title are read in one open and close of the database.
        oData.open();
        Cursor curItems = oData.dropdownListItemsMGR(listid);
        String title = oData.dropdownlistTitle(listid);
        oData.close();

        // A ListView built in code becomes the dialog's content and shows the list's items through
        // their own adapter.
        ListView listItems = new ListView(this);
        listItems.setAdapter(new listitemsDropdownListAdapter(this, curItems, 0));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(listItems);
        builder.setPositiveButton("Add item", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping Add item closes this dialog and opens the two-field form for the same
                // list id.
                newListItem(listid);
            }
        });
        builder.setNegativeButton("Close", null);
        builder.show();
    }

    /**
     * Collects a display value and an export value for a new item in the given list, then saves
     * it.
     */
    private void newListItem(final String listid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage("Enter the display value and the export value of the item.");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText inputDisplay = new EditText(this);
        inputDisplay.setInputType(InputType.TYPE_CLASS_TEXT);
        inputDisplay.setHint("Display value");
        layout.addView(inputDisplay);
        final EditText inputExport = new EditText(this);
        inputExport.setInputType(InputType.TYPE_CLASS_TEXT);
        inputExport.setHint("Export value");
        layout.addView(inputExport);
        builder.setView(layout);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String display = inputDisplay.getText().toString();
                // A display value is required, and an empty one discards the form. The export
                // value may be empty and is saved as typed.
                if (display.length() == 0) {
                    dialog.cancel();
                    return;
                }
                oData.open();
                oData.addListItem(display, inputExport.getText().toString(), listid);
                oData.close();
                // Reopens the item dialog with a new query so the added item appears. Each save
                // builds a new dialog instead of updating the old one.
                showListItems(listid);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }


    /**
     * Runs the same query and adapter swap as onRestart. It is public, and the download callback
     * calls it.
     */
    public void refreshTables() {

        oData.open();
        curActive = oData.dropdownLists();
        oData.close();

        adapterlists.changeCursor(curActive);
        adapterlists.notifyDataSetChanged();

    }

}
