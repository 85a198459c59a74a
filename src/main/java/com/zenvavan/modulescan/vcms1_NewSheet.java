/*
 * Starts a new spreadsheet from a chosen template, or a search sheet when lookup tables exist. The
 * template list is backed by a cursor from cData, and the default template ID is preset in Session
 * under SELECTED_TEMPLATEID. Tapping a row overwrites that selection. Each button checks the site
 * name and initials with goodName, builds a timestamped sheet name and creates the sheet through
 * cData. It then stores the new ID as ACTIVE_SHEETID and opens vc2_Detail. The templates cursor
 * stays open for the list's lifetime and is closed in onDestroy.
 */
package com.zenvavan.modulescan;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.detail.vc2_Detail;
import com.zenvavan.modulescan.lists.listTemplateItems;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class vcms1_NewSheet extends AppCompatActivity {
    ListView listTemplates;
    boolean bDisplayLog = false;
    /**
     * Static, so every instance shares one cData; each handler opens it before its calls and
     * closes it after.
     */
    private static cData oData;
	private Session session;
    TextView txtNewName;
    TextView txtNewInitials;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vcms1_new_sheet);
        bDisplayLog= this.getResources().getBoolean(R.bool.displaylog);

        listTemplates = findViewById(R.id.lvTemplateList);

        oData = new cData(this);
        session = new Session(this);
        oData.open();
        // This cursor is not closed with the database below, because it backs the list adapter
        // until onDestroy.
        Cursor oReturn = oData.returnAllTemplates(true);

        // Sets the default template so that it is always selected.
        session.setValue("SELECTED_TEMPLATEID", oData.defaultTemplateID());

        // RUN A COUNT TO SEE IF LOOKUP TABLES EXIST - IF THEY DO WE WILL ENABLE THE SEARCH BUTTON ON THIS SCREEN
        int cntLookups = oData.lookupTableCount();

        oData.close();
        session = new Session(this);

        txtNewName = findViewById(R.id.txtNewSpreadsheetName);
        txtNewInitials  = findViewById(R.id.txtNewSpreadsheetInitals);

        listTemplateItems oAdapter = new listTemplateItems(vcms1_NewSheet.this, oReturn);
        listTemplates.setAdapter(oAdapter);

        listTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The cast relies on the adapter returning its cursor positioned on the tapped
                // row.
                Cursor dbCursor = (Cursor) parent.getItemAtPosition(position);

                // The template ID is the first column of the row.
                String strTemplateID = dbCursor.getString(0);
                // Replaces the default set in onCreate; the Start button reads this key when
                // applying a template.
                session.setValue("SELECTED_TEMPLATEID", strTemplateID);
                if(bDisplayLog) { Log.i("vcms1","SELECTED TEMPLATE:" + strTemplateID); }
            }
        });

        // CLOSE the activity when X button is hit
        ImageButton oClose = findViewById(R.id.btnCloseNewSpreadsheet);
        oClose.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button btnStart = findViewById(R.id.btnNewSpreadsheetStart);
        Button btnSearch = findViewById(R.id.btnNewSpreadsheetSearch);

	    // SHOW THE SEARCH BUTTON IF THERE ARE LOOKUP TABLES
        if(cntLookups>0)
        {
            btnSearch.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE hides the button but keeps its space in the layout.
            btnSearch.setVisibility(View.INVISIBLE);
        }
        btnSearch.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                String strNewName=txtNewName.getText().toString();
                String strNewInitials=txtNewInitials.getText().toString();
                // goodName shows its own dialog on failure, so the handler only has to stop here.
                if (!goodName(strNewName,strNewInitials)) { return; }

		        // CALCULATE A DATETIME STAMP TO APPEND TO THE FILENAME
                Calendar newCal = Calendar.getInstance();
                // Builds a four-digit year, then two-digit month, day, 24-hour hour, minute and
                // second, joined by hyphens. Calendar.MONTH counts from zero, so January (0)
                // becomes "01".
                String strTimeStamp = String.format("%04d", newCal.get(Calendar.YEAR)) + "-"
                        + String.format("%02d", newCal.get(Calendar.MONTH) + 1) + "-"
                        + String.format("%02d", newCal.get(Calendar.DAY_OF_MONTH)) + "-"
                        + String.format("%02d", newCal.get(Calendar.HOUR_OF_DAY)) + "-"
                        + String.format("%02d", newCal.get(Calendar.MINUTE)) + "-"
                        + String.format("%02d", newCal.get(Calendar.SECOND));

                // For example, name "North" and initials "AB" give "SEARCH_North_AB_" followed by
                // the timestamp.
                String strNewSheetName="SEARCH_" + strNewName + "_" + strNewInitials + "_" + strTimeStamp;
                oData.open();
                String strNewSheetID="";
                // A search sheet always uses the search template, whatever was tapped in the list.
                session.setValue("SELECTED_TEMPLATEID", oData.defaultSearchTemplateID());
                strNewSheetID=oData.addSpreadsheet(strNewSheetName, 3, oData.defaultUserID()); // 3 = IS_SEARCH
                // Needs the ID returned by addSpreadsheet, so it must follow it while the database
                // is still open.
                oData.applySearchDefaults(strNewSheetID);
                oData.close();
                // Set before the detail screen starts, so the new sheet's ID is already in the
                // session when it opens.
                session.setValue("ACTIVE_SHEETID", strNewSheetID);
                Intent intent = new Intent(v.getContext(), vc2_Detail.class);
                startActivity(intent);
            }
        });

        btnStart.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                String strNewName = txtNewName.getText().toString();
                String strNewInitials = txtNewInitials.getText().toString();
                if (!goodName(strNewName,strNewInitials)) { return; }
		        // CALCULATE A DATETIME STAMP TO APPEND TO THE FILENAME
                Calendar newCal = Calendar.getInstance();
                String strTimeStamp = String.format("%04d", newCal.get(Calendar.YEAR)) + "-"
                        + String.format("%02d", newCal.get(Calendar.MONTH) + 1) + "-"
                        + String.format("%02d", newCal.get(Calendar.DAY_OF_MONTH)) + "-"
                        + String.format("%02d", newCal.get(Calendar.HOUR_OF_DAY)) + "-"
                        + String.format("%02d", newCal.get(Calendar.MINUTE)) + "-"
                        + String.format("%02d", newCal.get(Calendar.SECOND));

                String strNewSheetName = strNewName + "_" + strNewInitials + "_" + strTimeStamp;
                oData.open();
                String strNewSheetID = "";
                // Type 0 is used for a plain sheet, where the search path passes 3.
                strNewSheetID = oData.addSpreadsheet(strNewSheetName, 0, oData.defaultUserID());
                // Copies the tapped template, or the default preset in onCreate, into the newly
                // created sheet.
                oData.applyTemplateID(session.getValue("SELECTED_TEMPLATEID"), strNewSheetID);
                oData.close();

                session.setValue("ACTIVE_SHEETID", strNewSheetID);
                Intent intent = new Intent(v.getContext(), vc2_Detail.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The templates cursor lives as long as the list that shows it
        ((listTemplateItems) listTemplates.getAdapter()).getCursor().close();
        super.onDestroy();
    }

    /**
     * Checks in this order: empty name, empty initials, a forbidden character in the name, then
     * one in the initials. The first failure shows a single dialog and returns false. For example,
     * "Lot/7" stops at the third check and reports "/".
     */
    private boolean goodName(String strNewName, String strNewInitials)
    {
        if(strNewName.length() == 0)
        {
            new AlertDialog.Builder(this)
                    .setMessage("Site is required to start a new file.")
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
            return false;
        }
        if(strNewInitials.length() == 0)
        {
            new AlertDialog.Builder(this)
                .setMessage("Your name or initials are required to start a new file.")
                .setPositiveButton("OK", null)
                .create()
                .show();
            return false;
        }
        // Rejects any of # ^ & ( ) = { } % $ @ | ? * < " : / \ > + and the single quote; spaces,
        // hyphens, underscores, letters and digits pass.
        Pattern pattern = Pattern.compile("[#^&()={}%$@|\\?*<\":/\\\\>+/']");
        // NAME
        Matcher matcher = pattern.matcher(strNewName);
        if (matcher.find())
        {
            new AlertDialog.Builder(this)
                .setMessage("The spreadsheet name contains\nan unusable punctuation character;\n\n     " + matcher.group(0).toString() + "\n\nPlease remove the punctuation.")
                .setPositiveButton("OK", null)
                .create()
                .show();
            return false;
        }
        // INITIALS
        matcher = pattern.matcher(strNewInitials);
        // The initials get the same message as the name, naming the first forbidden character
        // found.
        if (matcher.find())
        {
            new AlertDialog.Builder(this)
                    .setMessage("The spreadsheet name contains\nan unusable punctuation character;\n\n     " + matcher.group(0).toString() + "\n\nPlease remove the punctuation.")
                    .setPositiveButton("OK", null)
                    .create()
                    .show();
            return false;
        }

        return true;
    }
}
