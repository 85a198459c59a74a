/*
 * Shows two lists from cData, one of deleted spreadsheets and one of deleted rows, and turns taps
 * on them into confirmation dialogs. Each list's click handler reads the tapped cursor row's _id
 * and passes it to confirmRestore with a flag that chooses a sheet restore or a row restore. A
 * confirmed restore or empty opens the database, makes one cData call, closes it and rebuilds both
 * lists through refreshTables, so the lists reload after each confirmed change.
 */
package com.zenvavan.modulescan.recyclebin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.lists.listRecycleBinRows;

/**
 * The recycle bin: deleted spreadsheets and deleted rows. A tap on one offers to restore it, and
 * the bottom button empties the bin.
 */
public class vc_recyclebin extends AppCompatActivity {

    ListView listSheets;
    ListView listRows;

    /**
     * One cData instance lives as long as the activity and is opened and closed around each use
     * instead of being held open.
     */
    private cData oData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vc_recyclebin);

        oData = new cData(this);
        listSheets = (ListView) findViewById(R.id.lvRecycleBinSheets);
        listRows = (ListView) findViewById(R.id.lvRecycleBinRows);
        refreshTables();

        listSheets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // The adapter item is the cursor moved to the tapped position. The sheet cursor
                // must carry "sheetname" and "_id" columns, or getColumnIndexOrThrow throws.
                Cursor item = (Cursor) a.getItemAtPosition(i);
                confirmRestore("Restore this spreadsheet and its rows?\n" + item.getString(item.getColumnIndexOrThrow("sheetname")),
                        item.getString(item.getColumnIndexOrThrow("_id")), true);
            }
        });

        listRows.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // The row cursor's "val1" column is shown in the message, and its "_id" is what
                // restoreRow receives.
                Cursor item = (Cursor) a.getItemAtPosition(i);
                confirmRestore("Restore this row?\n" + item.getString(item.getColumnIndexOrThrow("val1")),
                        item.getString(item.getColumnIndexOrThrow("_id")), false);
            }
        });

        ImageButton btnClose = (ImageButton) findViewById(R.id.btnCloseVCrb);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnEmptyRecycleBin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(vc_recyclebin.this)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage("Empty the recycle bin?\nIts spreadsheets and rows will be gone for good.")
                        .setPositiveButton("EMPTY", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // After the bin is emptied, refreshTables reloads both lists so
                                // the removed entries disappear.
                                oData.open();
                                oData.emptyRecycleBin();
                                oData.close();
                                refreshTables();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });
    }

    /**
     * Builds the restore confirmation. id and isSheet are final so the dialog's listener can still
     * use them after this method returns; Cancel closes the dialog without touching data.
     */
    private void confirmRestore(String message, final String id, final boolean isSheet) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("RESTORE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        oData.open();
                        if (isSheet) {
                            oData.restoreSpreadsheet(id);
                        } else {
                            oData.restoreRow(id);
                        }
                        oData.close();
                        refreshTables();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public void refreshTables() {
        oData.open();
        // Both queries run within one open/close span, and each refresh hands the cursors to new
        // adapters that replace the old ones.
        Cursor curSheets = oData.recyclebinSpreadsheets();
        Cursor curRows = oData.recyclebinRows();
        oData.close();

        // Only the "sheetname" column is bound into lvTemplateName of the item layout. Flags 0
        // means the adapter registers no content observer, so changes show up only through another
        // refreshTables call.
        listSheets.setAdapter(new SimpleCursorAdapter(this, R.layout.list_templateitem, curSheets,
                new String[] {"sheetname"}, new int[] {R.id.lvTemplateName}, 0));
        listRows.setAdapter(new listRecycleBinRows(this, curRows));
    }
}
