/*
 * Main screen that lists templates in a ListView and spreadsheets in a RecyclerView, both filled
 * from cData cursors, and hosts a menu that opens the app's other screens. onCreate wires the
 * views, creates the static cData and the Session, and restores the saved sort button. onResume
 * then sets admin-button visibility, starts the version and command sync chain, reloads both
 * lists, clears the session row values and offers the legacy import. The sort choice is stored in
 * SharedPreferences under "main_sort" and is read by onCreate, loadSpreadsheets and the adapter's
 * remove, so all three agree on row order. Session keys such as SELECTED_TEMPLATEID,
 * ACTIVE_SHEETID and ISDIRTY are set here for the screens this one starts.
 */
package com.zenvavan.modulescan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.zenvavanAlert.MessageBox;
import com.zenvavan.modulescan.data.BaseCursorAdapter;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.SessionRowValues;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.data.cloud.ProcessCommands;
import com.zenvavan.modulescan.data.legacydb.cDataLegacy;
import com.zenvavan.modulescan.data.legacydb.vc_databasemanager;
import com.zenvavan.modulescan.data.secure.cDataKeyChain;
import com.zenvavan.modulescan.detail.recyclerviewhelper.SwipeHelper;
import com.zenvavan.modulescan.detail.vc2_Detail;
import com.zenvavan.modulescan.dropdownlist.vc_dropdownlistmanager;
import com.zenvavan.modulescan.fileimport.vc11_fileimport;
import com.zenvavan.modulescan.lists.listTemplateItems;
import com.zenvavan.modulescan.properties.vc110_app_properties;
import com.zenvavan.modulescan.recyclebin.vc_recyclebin;
import com.zenvavan.modulescan.sound.ModuleScanSound;
import com.zenvavan.modulescan.templates.vc105_templatemanager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity whose fields hold the views found in onCreate; oData and session must be created there
 * before onResume runs any query.
 */
public class vc1_Main extends AppCompatActivity {

    /**
     * Template list; loadTemplates gives it a new adapter each time it runs.
     */
    private ListView tblTemplateList;
    RecyclerView mRecyclerView;
    SpreadsheetsAdapter mAdapter;

    /**
     * Static, so it is shared by every instance of this activity and replaced on each onCreate;
     * callers open it just before a query and close it right after.
     */
    private static cData oData;
    /**
     * Key-value store through which this screen passes selections to the activities it starts.
     */
    private Session session;
    private final String LOG_ID = "SCANtoSS";

    View bottomToolbar;
    View appMenu;
    ImageButton btnMenu;
    ImageButton btnMute;

    /**
     * Set from R.bool.displaylog in onCreate; it gates the logging and also makes versionCheck
     * accept every version result.
     */
    boolean bDisplayLog = false;

    /**
     * Returns whether syncMain may go on to download commands. With bDisplayLog set, the result is
     * ignored, the version label turns red through runOnUiThread, and the method returns true. A
     * result of 0 is treated as not current; any other value returns true.
     */
    public boolean versionCheck(int ISCURRENTVERSION) {
        if (bDisplayLog) {
            Log.d(LOG_ID, "Ignore version response: " + ISCURRENTVERSION);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView txt = findViewById(R.id.lblVersion);
                    txt.setBackgroundColor(Color.RED);
                }
            });
            return true;
        }

        if (ISCURRENTVERSION == 0) {
            // The skip flag is used up once: "TRUE" lets this one check pass and is reset to
            // "FALSE", so the next 0 result shows the warning.
            String ALERT_SKIPWARNING = session.getValue("ALERT_SKIPWARNING");

            if (ALERT_SKIPWARNING.equals("TRUE")) {
                session.setValue("ALERT_SKIPWARNING", "FALSE");
                return true;
            } else {

                // Plays the alert sound and opens MessageBox in mode 2, then returns false so no
                // commands are downloaded.
                new ModuleScanSound(this).execute();

                Intent intent = new Intent(vc1_Main.this, MessageBox.class);
                intent.putExtra("MSG_MODE", 2);
                startActivity(intent);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Chains three asynchronous steps: downloadVersion feeds versionCheck, a passing check starts
     * downloadCommands, and a command result of 1 starts the uploads. Both onFailure callbacks are
     * empty, so a failed step ends the chain with no message. It is called from onResume and on
     * every menu-button press.
     */
    private void syncMain() {
        final ProcessCommands oCmd = new ProcessCommands(this);

        oCmd.downloadVersion(new ProcessCommands.downloadResultHandler() {
            @Override
            public void onSuccess(int result) {
                boolean bVersionOk = versionCheck(result);

                if (bVersionOk) {
                    //now that we have the current version, download the commands they sent us
                    oCmd.downloadCommands(new ProcessCommands.downloadResultHandler() {
                        @Override
                        public void onSuccess(int result) {
                            // Only a result of exactly 1 leads to the uploads; any other value
                            // ends the chain here.
                            if (result == 1) {
                                //now that we have the commands, upload the responses
                                try {
                                    // uploadAllFiles runs only if uploadCommands returned without
                                    // throwing.
                                    oCmd.uploadCommands();
                                    oCmd.uploadAllFiles();
                                } catch (Exception err) {
                                    // An error from either upload is not rethrown; its text goes
                                    // into a new Throwable that is logged under TESTERROR and
                                    // recorded with Firebase Crashlytics.
                                    String ERRMSG = err.toString() + " TODO: DB open? Wait until uploadCommands finished, then uploadAllFiles()";
                                    Throwable currentTrace = new Throwable(ERRMSG);
                                    Log.e("TESTERROR", currentTrace.toString());
                                    FirebaseCrashlytics.getInstance().recordException(currentTrace);
                                }
                            }
                        }
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                }

            }
            @Override
            public void onFailure(Exception e) {
            }
        });

    }

    /**
     * Runs each time the screen comes to the front, so both lists show changes made in the screens
     * it opened.
     */
    @Override
    protected void onResume() {
        cDataKeyChain oKeychain = new cDataKeyChain();
        oKeychain.getAppStatus(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The menu button is visible only when the stored password equals R.string.admin_password;
        // if nothing is stored, "99" is compared instead.
        String strAdminPassword = prefs.getString("module_scan_adminpassword", "99");
        Resources resourceObject = getResources();
        String strAdminPasswordDefault = resourceObject.getString(R.string.admin_password);

        //ADMIN BUTTON
        if (strAdminPassword.equals(strAdminPasswordDefault)) {
            findViewById(R.id.btnMenu).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnMenu).setVisibility(View.INVISIBLE);
        }

        //SET SETTINGS OPTIONS
        syncMain();
        // Must come after onCreate has set btnMute, which it restyles.
        setMute();

        //LOAD TEMPLATES
        loadTemplates();

        //LOAD SPREADSHEETS
        loadSpreadsheets();

        //CLEAR VALUES
        SessionRowValues oSessionRowValues = new SessionRowValues(this);
        oSessionRowValues.clearRowValues();

        //oldDatabaseCheck: ask if they want to import their old spreadsheets
        oldDatabaseCheck();

        // The superclass call comes after all the refresh work above.
        super.onResume();
    }

    /**
     * Checks the clicked button in its parent RadioGroup, which fires ToggleListener to uncheck
     * its siblings. It then parses the view's tag as the sort order, saves it as main_sort and
     * reloads the sheets. For example, tag "2" stores 2, which onCreate later maps back to
     * btn_sortold. The tag must be a numeric string, or parseInt throws NumberFormatException.
     */
    public void onToggle(View v) {
        ((RadioGroup) v.getParent()).check(v.getId());

        Log.i(LOG_ID, "SELECTED " + v.getTag().toString());

        int sort_order = Integer.parseInt(v.getTag().toString());
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(vc1_Main.this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("main_sort", sort_order).apply();
        editor.commit();

        loadSpreadsheets();

    }

    /**
     * ToggleButtons in a RadioGroup do not uncheck one another on their own, so this sets each
     * child checked only when its id equals the newly checked id. Every child of the group must be
     * a ToggleButton, or the cast fails. It is static, so it holds no reference to an activity.
     */
    static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final RadioGroup radioGroup, final int i) {
            for (int j = 0; j < radioGroup.getChildCount(); j++) {
                final ToggleButton view = (ToggleButton) radioGroup.getChildAt(j);
                view.setChecked(view.getId() == i);
            }
        }
    };

    /**
     * Order matters here: bDisplayLog is read before anything logs, the layout is set before any
     * findViewById, and setUpRecyclerView creates mAdapter before onResume's loadSpreadsheets uses
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bDisplayLog = getResources().getBoolean(R.bool.displaylog);

        setContentView(R.layout.activity_vc1_modulescan);
        RadioGroup radioGroup = findViewById(R.id.toggleSortGroup);
        radioGroup.setOnCheckedChangeListener(ToggleListener);

        //Version Number
        TextView txt = findViewById(R.id.lblVersion);
        txt.setText(BuildConfig.VERSION_NAME);

        //SETTINGS (toolbar)
        View btnModuleScanSettings = findViewById(R.id.btnModuleScanSettings);
        // Toolbar settings button; like every menu entry below, it closes the menu before opening
        // its screen.
        btnModuleScanSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideMenu();
                Intent intent = new Intent(v.getContext(), vc110_app_properties.class);
                vc1_Main.this.startActivity(intent);
            }
        });

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(vc1_Main.this);
        int SORTORDERID = sharedPref.getInt("main_sort", 0);
        //Select page toggle button based on last use
        switch (SORTORDERID) {
            case 0:
                radioGroup.check(R.id.btn_sortname);
                break;
            case 1:
                radioGroup.check(R.id.btn_sortnew);
                break;
            case 2:
                radioGroup.check(R.id.btn_sortold);
                break;
        }

        tblTemplateList = findViewById(R.id.lvTemplateList);
        mRecyclerView = findViewById(R.id.recycler_view_spreadsheets);
        setUpRecyclerView();

        oData = new cData(this);
        // Session is created here and used later by versionCheck, the click handlers and the
        // adapter.
        session = new Session(this);
        //DEFAULT TEMPLATE ID
        session.setValue("SELECTED_TEMPLATEID", "1");

        //THE MENU
        bottomToolbar = findViewById(R.id.loBottomToolbar);
        // Menu panel; hideMenu and showMenu switch it between GONE and VISIBLE.
        appMenu = findViewById(R.id.scantossAppMenu);

        btnMenu = findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(btnMenu_OnClick);

        View btnRecycleBin = findViewById(R.id.btnRecycleBin);
        btnRecycleBin.setOnClickListener(btnRecycleBin_OnClick);

        View btnNew = findViewById(R.id.btnNew);
        btnNew.setOnClickListener(btnNew_OnClick);

        btnMute = findViewById(R.id.btnMute);
        btnMute.setOnClickListener(btnSetMute_OnClick);

        //CLICK TEMPLATE IMPORT BUTTON
        View btnModuleScanTemplateImport = findViewById(R.id.btnModuleScanTemplateImport);
        btnModuleScanTemplateImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideMenu();
                Intent intent = new Intent(v.getContext(), vcms2_ScanTemplate.class);
                vc1_Main.this.startActivity(intent);
            }
        });

        //CLICK HELP BUTTON
        View btnHelp = findViewById(R.id.btnHelp);
        // Help only closes the menu and opens nothing.
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        //CLICK   SETTINGS  BUTTON
        View btnSETTINGS = findViewById(R.id.btnSETTINGS);
        btnSETTINGS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
                Intent intent = new Intent(v.getContext(), vc110_app_properties.class);
                vc1_Main.this.startActivity(intent);
            }
        });

        //CLICK   DATABASE BUTTON
        View btnINFORMATION = findViewById(R.id.btnINFORMATION);
        btnINFORMATION.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
                Intent intent = new Intent(vc1_Main.this, vc_databasemanager.class);
                vc1_Main.this.startActivity(intent);
            }
        });

        //CLICK   APP USER BUTTON
        View btnAPPUSER = findViewById(R.id.btnAPPUSER);
        // App user only closes the menu and opens nothing.
        btnAPPUSER.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        //CLICK   TEMPLATE MANAGER BUTTON
        View btnTEMPLATEMANAGER = findViewById(R.id.btnTEMPLATEMANAGER);
        btnTEMPLATEMANAGER.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
                Intent intent = new Intent(v.getContext(), vc105_templatemanager.class);
                vc1_Main.this.startActivity(intent);
            }
        });

        //CLICK   VALIDATE BUTTON (opens file import)
        View btnVALIDATE = findViewById(R.id.btnVALIDATE);
        btnVALIDATE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
                Intent intent = new Intent(v.getContext(), vc11_fileimport.class);
                vc1_Main.this.startActivity(intent);
            }
        });

        //CLICK   DROPDOWN BUTTON
        View btnDROPDOWNMANAGER = findViewById(R.id.btnDROPDOWNMANAGER);
        btnDROPDOWNMANAGER.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
                Intent intent = new Intent(v.getContext(), vc_dropdownlistmanager.class);
                vc1_Main.this.startActivity(intent);
            }
        });


    }

    /**
     * Closes the menu, then opens the recycle bin screen.
     */
    private android.view.View.OnClickListener btnRecycleBin_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideMenu();
            Intent intent = new Intent(v.getContext(), vc_recyclebin.class);
            vc1_Main.this.startActivity(intent);
        }
    };

    private android.view.View.OnClickListener btnSetMute_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideMenu();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(vc1_Main.this);
            // Flips rowsave_ping and writes the same choice to scanner_beep ("1" on, as the
            // scanner reads it), so both sound settings always move together.
            boolean mutePref = !prefs.getBoolean("rowsave_ping", false);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("rowsave_ping", mutePref);
            editor.putString("scanner_beep", mutePref ? "1" : "0");
            editor.apply();
            editor.commit();

            // Refreshes the button icon from the value just stored.
            setMute();

        }
    };

    /**
     * Reads rowsave_ping: true shows the sound-on drawable; false or missing shows the mute
     * drawable.
     */
    private void setMute() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(vc1_Main.this);
        boolean mutePref = prefs.getBoolean("rowsave_ping", false);
        if (mutePref) {
            btnMute.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_sound_on, null));
        } else {
            btnMute.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_sound_mute, null));
        }
    }

    /**
     * Clears ISDIRTY in the session before opening the new-sheet screen.
     */
    private android.view.View.OnClickListener btnNew_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideMenu();

            session.setValue("ISDIRTY", "");
            Intent intent = new Intent(v.getContext(), vcms1_NewSheet.class);
            vc1_Main.this.startActivity(intent);
        }
    };

    private android.view.View.OnClickListener btnMenu_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every press also starts a new sync, whether it opens or closes the menu.
            syncMain(); //check for commands!

            // GONE is the hidden state that hideMenu sets, so this test matches it.
            if (appMenu.getVisibility() == View.GONE) {
                showMenu();
            } else {
                hideMenu();
            }
        }
    };

    private void hideMenu() {

        //Hide MENU options
        appMenu.setVisibility(View.GONE);

    }

    private void showMenu() {

        if (bDisplayLog) {
            Log.i(LOG_ID, "---- showMenu ");
        }

        //Show MENU options
        appMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Reads all templates through oData, opening and closing it around the query. The cursor then
     * backs a new listTemplateItems adapter, and the click listener is set again on each call.
     */
    private void loadTemplates() {

        oData.open();
        //Get all the templates
        Cursor returnedCursor = oData.returnAllTemplates(false);
        oData.close();

        // The cursor of the list's previous adapter goes with it
        if (tblTemplateList.getAdapter() != null) ((listTemplateItems) tblTemplateList.getAdapter()).getCursor().close();
        listTemplateItems adapterCursor = new listTemplateItems(this, returnedCursor);
        tblTemplateList.setAdapter(adapterCursor);

        //TEMPLATE ITEM CLICK: Click to select template, it will be active
        tblTemplateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

                // getItemAtPosition returns the adapter's cursor moved to the clicked row; its
                // column 0 is taken as the template id and becomes the active template.
                String SELECTED_TEMPLATEID = ((Cursor) parentView.getItemAtPosition(position)).getString(0); //return column 0

                //For session variable, save the template id
                session.setValue("SELECTED_TEMPLATEID", SELECTED_TEMPLATEID);
                if (bDisplayLog) {
                    Log.i(LOG_ID, "SELECTED TEMPLATE:" + SELECTED_TEMPLATEID);
                }

            }
        });

    }

    /**
     * Reads the saved sort order and queries the sheets in that order. swapCursor rebuilds the
     * adapter's id lists from the result; the adapter is then notified and set on the RecyclerView
     * again.
     */
    private void loadSpreadsheets() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(vc1_Main.this);
        int SORTORDERID = sharedPref.getInt("main_sort", 0);

        oData.open();
        Cursor returnedCursor = oData.returnAllSpreadsheets(SORTORDERID);
        oData.close();

        mAdapter.swapCursor(returnedCursor);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Stable ids are turned on, so getItemId must give the same value for a row across reloads;
     * swapCursor keeps that by using the hash of each row's _id.
     */
    private void setUpRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this)); //needs to be recyclerview object
        mAdapter = new SpreadsheetsAdapter();
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        //Swiping a row reveals a Delete button that sends the sheet to the recycle bin
        new SwipeHelper(this, mRecyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder,
                                                           List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new UnderlayButton(
                        "Delete",
                        0,
                        Color.parseColor("#FF3C30"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                if (bDisplayLog) {
                                    Log.i("RECYCLEVIEW","pendingRemoval REMOVE.run() "+pos);
                                }
                                // The Delete button removes the row at once through remove, with
                                // no pending-removal delay.
                                mAdapter.remove(pos);
                            }
                        }
                ));
            }
        };  // end swipeHelper

        ((SpreadsheetsAdapter) mRecyclerView.getAdapter()).setUndoOn(false);

    }

    /**
     * Keeps lists parallel to the cursor: items holds each row's _id string in cursor order,
     * itemsID holds their hashCodes for getItemId, and itemsPendingRemoval holds ids marked for
     * delayed removal. All three are rebuilt on every swapCursor.
     */
    class SpreadsheetsAdapter extends BaseCursorAdapter<SpreadsheetsAdapter.SpreadsheetViewHolder> {
        /**
         * Delay in milliseconds before a row marked by pendingRemoval is removed.
         */
        private static final int PENDING_REMOVAL_TIMEOUT = 3000; // 3sec

        List<String> items;
        List<Integer> itemsID;
        List<String> itemsPendingRemoval;
        int lastInsertedIndex;
        boolean undoOn;

        /**
         * Created with no looper argument, so it uses the looper of the thread that builds the
         * adapter, here the UI thread in setUpRecyclerView; delayed removals run there.
         */
        private Handler handler = new Handler(); // hanlder for running delayed runnables
        /**
         * Holds the posted removal runnable for each pending id.
         */
        HashMap<String, Runnable> pendingRunnables = new HashMap<String, Runnable>(); // map of items to pending runnables

        /**
         * Starts with no cursor; loadSpreadsheets supplies the first one.
         */
        public SpreadsheetsAdapter() {
            super(null);
        }

        /**
         * Walks the new cursor from its first row and records each _id and its hash. For ids "12"
         * and "7", itemsID gets 1569 (49*31+50) and 55. The pending list is reset, so every
         * pending mark is dropped on reload. An exception is logged and swallowed, the lists keep
         * the rows read so far, and the base swapCursor still runs.
         */
        @Override
        public void swapCursor(Cursor cursor) {
            //rebuild the row id lists from the new cursor
            try {
                items = new ArrayList<>();
                itemsID = new ArrayList<>();
                itemsPendingRemoval = new ArrayList<>();

                if (cursor != null) {
                    // For an empty cursor, isAfterLast is already true, so the loop adds nothing
                    // and the lists stay empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        items.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));

                        // the sheet id's hash, so a row keeps its stable id across reloads
                        itemsID.add(items.get(items.size() - 1).hashCode());

                        cursor.moveToNext();
                    }
                }

            } catch (Exception err) {
                Log.e("RECYCLEVIEW",err.toString());
            }

            super.swapCursor(cursor);
        }

        @Override
        public SpreadsheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SpreadsheetViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(SpreadsheetViewHolder holder, int position, List<Object> payloads) {
            super.onBindViewHolder(holder, position, payloads);
        }

        /**
         * Reads sheetname and _id from the cursor's current row; getColumnIndexOrThrow throws if
         * either column is missing.
         */
        @Override
        public void onBindViewHolder(SpreadsheetViewHolder holder, Cursor cursor) {

            final String spreadsheetName;
            final String spreadsheetID;

            spreadsheetName = cursor.getString(cursor.getColumnIndexOrThrow("sheetname"));
            spreadsheetID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            Log.d("RECYCLEVIEW", "---==================---"+spreadsheetName+" ID="+spreadsheetID);

            // Browse ROW click
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (bDisplayLog) {
                        Log.i("RECYCLEVIEW", "THIS ONE:" + spreadsheetID+" "+spreadsheetName);
                    }

                    //Highlight chosen one
                    v.setBackgroundColor(Color.GREEN);

                    session.setValue("ISDIRTY", "");
                    session.setValue("ACTIVE_SHEETID", spreadsheetID);

                    Intent intent = new Intent(v.getContext(), vc2_Detail.class);
                    vc1_Main.this.startActivity(intent);
                }
            });

            //Check Pending
            if (itemsPendingRemoval.contains(spreadsheetID)) {
                if (bDisplayLog) {
                    Log.i("RECYCLEVIEW","itemsPendingRemoval.contains "+spreadsheetID);
                }
                // we need to show the "undo" state of the row
                holder.itemView.setBackgroundColor(Color.RED);
                holder.titleTextView.setVisibility(View.GONE);
                holder.undoButton.setVisibility(View.VISIBLE);
                holder.undoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
                holder.titleTextView.setVisibility(View.VISIBLE);
                holder.titleTextView.setText(spreadsheetName);
                holder.undoButton.setVisibility(View.GONE);
                holder.undoButton.setOnClickListener(null);
            }

        }

        @Override
        public long getItemId(int position) {
            // Looks up the precomputed hash by position, so positions must match the order of the
            // last swapCursor.
            return itemsID.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Only stores the flag, which isUndoOn returns.
         */
        public void setUndoOn(boolean undoOn) {
            this.undoOn = undoOn;
        }

        public boolean isUndoOn() {
            return undoOn;
        }

        /**
         * Marks the row's id and posts a runnable that removes it after PENDING_REMOVAL_TIMEOUT; a
         * second call for an id already pending does nothing. Example: with items ["5","9","3"],
         * pendingRemoval(2) marks "3".
         */
        public void pendingRemoval(int position) {
            final String item = items.get(position); //ID in all the other arrays
            if (bDisplayLog) {
                Log.i("RECYCLEVIEW","pendingRemoval POS:"+position+"  id:"+item);
            }

            if (!itemsPendingRemoval.contains(item)) {
                itemsPendingRemoval.add(item);

                // let's create, store and post a runnable to remove the item
                Runnable pendingRemovalRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (bDisplayLog) {
                            Log.i("RECYCLEVIEW", "pendingRemoval REMOVE.run()");
                        }
                        // The index is looked up when the runnable runs, because earlier removals
                        // may have shifted positions; in the example, if "9" goes first, this
                        // calls remove(1).
                        remove(items.indexOf(item));
                    }
                };
                handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
                pendingRunnables.put(item, pendingRemovalRunnable);
            }
        }

        /**
         * Takes the id at the position and clears its pending mark. It then moves the sheet to the
         * recycle bin and requeries the sheets with the current main_sort. Finally it drops the
         * row, signals the removal, and swaps in the new cursor, which rebuilds all three lists.
         */
        public void remove(int position) {
            String item = items.get(position);

            if (bDisplayLog) {
                Log.i("RECYCLEVIEW","remove POS:"+position+"  id:"+item);
            }

            if (itemsPendingRemoval.contains(item)) {
                itemsPendingRemoval.remove(item);
            }

            if (items.contains(item)) {

                //Spool up sendToRecyleBin
                oData.open();
                oData.sendToRecycleBin(item);

                //Reload the cursor
                Cursor returnedCursor = oData.returnAllSpreadsheets(PreferenceManager.getDefaultSharedPreferences(vc1_Main.this).getInt("main_sort", 0));
                oData.close();

                items.remove(position);
                notifyItemRemoved(position);
                mAdapter.swapCursor(returnedCursor);

            }
        }

        /**
         * Checks by id, not by position, because itemsPendingRemoval stores ids.
         */
        public boolean isPendingRemoval(int position) {
            if (bDisplayLog) {
                Log.i("RECYCLEVIEW","isPendingRemoval POS:"+position);
            }
            String item = items.get(position);
            return itemsPendingRemoval.contains(item);
        }

        class SpreadsheetViewHolder extends RecyclerView.ViewHolder {
            TextView titleTextView;
            Button undoButton;

            public SpreadsheetViewHolder(ViewGroup parent) {
                // Inflates row_view without attaching it to the parent; RecyclerView adds the view
                // itself.
                super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view, parent, false));
                titleTextView =  itemView.findViewById(R.id.title_text_view);
                undoButton =  itemView.findViewById(R.id.undo_button);
            }
        }

    }

    /**
     * oldDatabaseExists returns a record count, and only a positive count shows the dialog. YES
     * opens the database manager; "Later" only closes the dialog. Because onResume calls this, the
     * dialog comes back on every resume while legacy records remain.
     */
    public void oldDatabaseCheck() {
        //GET COUNT OF OLD DATABASE
        final cDataLegacy oDataLegacy = new cDataLegacy(this);
        long OLDRECORDCOUNT = oDataLegacy.oldDatabaseExists();
        if (OLDRECORDCOUNT > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(vc1_Main.this);

            builder.setTitle("Module Scan");
            builder.setMessage("Import your old database?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(vc1_Main.this, vc_databasemanager.class);
                    vc1_Main.this.startActivity(intent);
                }
            });

            builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        }
    }

    /**
     * Throws and catches a RuntimeException on purpose, so a Throwable tagged with FNCNAME is
     * logged and recorded with Firebase Crashlytics; nothing reaches the caller.
     */
    private void testError(String FNCNAME) {
        try {
            //Trigger an error to record it with the OUT location
            throw new RuntimeException("Test Crash");
        } catch (Exception err) {
            String ERRMSG = err.toString() + " OUT:" + FNCNAME;
            Throwable currentTrace = new Throwable(ERRMSG);
            Log.e("TESTERROR", currentTrace.toString());
            FirebaseCrashlytics.getInstance().recordException(currentTrace);
        }
    }
}
