/*
 * Shows and edits the properties of the spreadsheet whose id the session holds under
 * ACTIVE_SHEETID. onCreate binds the views and sets up the template menu, the close button and the
 * column list. onResume then reads the sheet's name, delimiters, dates and two flags through cData
 * between open and close. Tapping a column opens vc4_columnproperties for that column. Leaving
 * goes through saveProperties, which keeps the activity open while the name holds a forbidden
 * punctuation character.
 */
package com.zenvavan.modulescan.properties;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class xx_vc3_SpreadsheetProperties extends AppCompatActivity {
    private final String LOG_ID = "SCANtoSS";
    /**
     * Because this field is static, one cData is shared by every instance of the activity, and
     * each onCreate replaces it with one built on the newest instance.
     */
    private static cData oData;
    boolean bDisplayLog;
    private Session session;

    ListView listColumns;

    TextView txtName;
    TextView txtFileDelim;
    TextView txtParseDelim;
    TextView txtCreated;
    TextView txtExported;
    Switch swContinousScan;
    Switch swClearOnSave;

    /**
     * This runs after onCreate, so the views and oData are already set. It also runs each time the
     * activity comes back to the front, for example on return from vc4_columnproperties, so the
     * fields are refreshed then.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // All the sheet reads sit between open and close; the sheet type is also read before close
        // and kept in sheettype for the check that follows.
        oData.open();
        txtName.setText(oData.sheetName(session.getValue("ACTIVE_SHEETID")));            // Name
        txtFileDelim.setText(oData.sheetDelimiterFile(session.getValue("ACTIVE_SHEETID"))); // Delimiter
        txtParseDelim.setText(oData.sheetDelimiterBarcode(session.getValue("ACTIVE_SHEETID")));
        txtCreated.setText(oData.sheetDateCreated(session.getValue("ACTIVE_SHEETID"))); // Date Created
        txtExported.setText(oData.sheetDateUploaded(session.getValue("ACTIVE_SHEETID")));   // Date Exported

        // A stored 0 leaves the switch off and any other value, such as 1, turns it on; the
        // autosaverow flag below follows the same rule.
        if (oData.sheetClearonsave(session.getValue("ACTIVE_SHEETID")) == 0) {             // Clear on save on / off.
            swClearOnSave.setChecked(false);
        } else {
            swClearOnSave.setChecked(true);
        }

        if (oData.sheetAutosaverow(session.getValue("ACTIVE_SHEETID")) == 0) {             // Autosaverow on / off.
            swContinousScan.setChecked(false);
        } else {
            swContinousScan.setChecked(true);
        }


        int sheettype = oData.sheetType(session.getValue("ACTIVE_SHEETID"));
        oData.close();

        // Templates cannot be changed from a template
        if (sheettype > 0) {
            // For any type above 0, the button stops taking taps and is dimmed to half opacity.
            // Nothing in this class enables it again, so it stays off for the life of the
            // activity.
            btnTemplatePropeties.setEnabled(false);
            btnTemplatePropeties.setAlpha(.5f);
        }

        // Load columns
        loadColumns();
    }

    ImageButton btnTemplatePropeties;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xx_vc3_spreadsheet_properties);

        bDisplayLog = getResources().getBoolean(R.bool.displaylog);
        session = new Session(xx_vc3_SpreadsheetProperties.this);
        oData = new cData(xx_vc3_SpreadsheetProperties.this);

        // Page controls
        txtName = (TextView) findViewById(R.id.txtPropertiesSpreadsheetName);
        txtFileDelim = (TextView) findViewById(R.id.txtPropertiesDelimiter);
        txtParseDelim = (TextView) findViewById(R.id.txtPropertiesParseDelimiter);
        txtCreated = (TextView) findViewById(R.id.lblPropertiesDateCreated);
        txtExported = (TextView) findViewById(R.id.lblPropertiesDateSent);

        swClearOnSave = (Switch) findViewById(R.id.swPropertiesClearOnSave);
        swContinousScan = (Switch) findViewById(R.id.swPropertiesContinousScan);

        btnTemplatePropeties = (ImageButton) findViewById(R.id.btnPropertiesTemplate);
        // The neutral button, "Promote to a template", leads to promoteToTemplate, and Cancel only
        // closes the dialog.
        btnTemplatePropeties.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (bDisplayLog) {
                    Log.i(LOG_ID, "---- btnCloseManageTemplates_OnClick");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(xx_vc3_SpreadsheetProperties.this);
                builder.setMessage("Template options")
                        .setPositiveButton("Apply a Template", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .setNeutralButton("Promote to a template", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                promoteToTemplate();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .create().show();
            }
        });

        ImageButton btnExit = (ImageButton) findViewById(R.id.btnCloseProperties);
        btnExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (bDisplayLog) {
                    Log.i(LOG_ID, "---- btnCloseManageTemplates_OnClick");
                }

                // Calling onBackPressed rather than finish sends the close button and the system
                // back key down the same path through saveProperties.
                onBackPressed();
            }
        });


        listColumns = (ListView) findViewById(R.id.lstPropertiesColumns);
        listColumns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                if (bDisplayLog) {
                    Log.i(LOG_ID, "---- listColumnsItems row tapped :" + position);
                }

                // ListView positions start at 0, while the column number handed on starts at 1:
                // tapping the first row sends "1", and tapping the third sends "3".
                int row = ++position;
                Intent intent = new Intent(v.getContext(), vc4_columnproperties.class);
                intent.putExtra("SPREADSHEET_ID", session.getValue("ACTIVE_SHEETID"));
                intent.putExtra("COLUMN_NUM", Integer.toString(row));
                // vc4_columnproperties reads the column to show from the session.
                session.setValue("ACTIVE_COLUMN", Integer.toString(row));
                v.getContext().startActivity(intent);
            }
        });
    } // onCreate

    @Override
    public void onBackPressed() {
        if (bDisplayLog) {
            Log.i(LOG_ID, "---- onBackPressed");
        }

        if (saveProperties()) {
            finish();
        }
    }

    private void promoteToTemplate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Scan to Spreadsheet");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Template name");

        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filename = input.getText().toString();
                // An empty entry falls back to the hint, "Template name", which has none of the
                // rejected characters and so passes the check.
                if (filename.length() == 0) {
                    filename = input.getHint().toString();
                }

                // Check the filename
                Pattern CHAR_PATTERN = Pattern.compile("[#^&()={}%$@|\\?*<\":/\\\\>+/']");

                // The character class lists rejected punctuation, and find searches the whole
                // string, so group(0) is the first offending character: "Stock/2" reports "/".
                Matcher matcher = CHAR_PATTERN.matcher(filename);
                if (matcher.find()) {
                    AlertDialog.Builder oAlert = new AlertDialog.Builder(
                            xx_vc3_SpreadsheetProperties.this);
                    oAlert.setMessage("The template name contains\n" +
                            "an unusable punctuation character;\n\n     " +
                            matcher.group(0) + "\n\n" +
                            "Please remove the punctuation.")
                            .setPositiveButton("OK", null).create().show();
                    // The template is not created. The name dialog has already closed through its
                    // OK button, so the user has to open it again to retry.
                    return;
                } else {

                    if (bDisplayLog) {
                        Log.i(LOG_ID, "---- btnNew_OnClick " + filename);
                    }

                    SharedPreferences prefs_device = PreferenceManager.getDefaultSharedPreferences(xx_vc3_SpreadsheetProperties.this);
                    String deviceid = prefs_device.getString("pro_androidid", "0");

                    oData.open();

                    // Add the template from the active spreadsheet
                    String templateid = oData.addSpreadsheet(filename, 1, "ZENVAVAN");
                    // The id returned by addSpreadsheet is passed, together with the active
                    // sheet's id, to applyTemplateID, and both calls share one open/close pair.
                    oData.applyTemplateID(session.getValue("ACTIVE_SHEETID"), templateid);

                    oData.close();

                    Toast toast = Toast.makeText(xx_vc3_SpreadsheetProperties.this, "Template " + filename + " was created", Toast.LENGTH_LONG);
                    toast.show();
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

    /**
     * This returns false only when the name contains a rejected character, after showing an alert
     * that names it; "A&B" reports "&" and returns false, while "Inventory" returns true.
     */
    private boolean saveProperties() {
        if (bDisplayLog) {
            Log.i(LOG_ID, "---- saveProperties");
        }

        // Check for bad file naming characters
        String filename = txtName.getText().toString();

        // This is the same character class as in promoteToTemplate, so sheet names and template
        // names follow one rule.
        Pattern CHAR_PATTERN = Pattern.compile("[#^&()={}%$@|\\?*<\":/\\\\>+/']");
        Matcher matcher = CHAR_PATTERN.matcher(filename);
        if (matcher.find()) {
            AlertDialog.Builder oAlert = new AlertDialog.Builder(
                    xx_vc3_SpreadsheetProperties.this);
            oAlert.setMessage("The spreadsheet name contains\n" +
                    "an unusable punctuation character;\n\n     " +
                    matcher.group(0) + "\n\n" +
                    "Please remove the punctuation.")
                    .setPositiveButton("OK", null).create().show();

            return false;
        }

        String delimit_file = txtFileDelim.getText().toString();
        String delimit_scan = txtParseDelim.getText().toString();

        // Each switch maps to 1 when on and 0 when off, matching the 0 / non-zero flags that
        // onResume reads.
        Integer scan = 0;
        if (swContinousScan.isChecked()) {
            scan = 1;
        } // scan
        Integer save = 0;
        if (swClearOnSave.isChecked()) {
            save = 1;
        } // save

        oData.open();

        oData.close();
        return true;
    }

    private void loadColumns() {
    }
}
