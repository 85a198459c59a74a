/*
 * Lets the user pick a text document through the system picker and, once it comes back, reads it
 * line by line, splitting each non-blank line on commas into a row of values. If at least one row
 * was read, the validation sheet whose id cData reports is cleared, and then each row is added to
 * it. A count of stored rows against rows read is then shown. A read error throws away every row
 * read so far, so a failed read returns before the sheet is cleared.
 */
package com.zenvavan.modulescan.fileimport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Validation file import: the user picks a comma delimited text file, and each of its lines
 * replaces the rows of the validation (lookup) sheet that search sheets and the validation rules
 * look values up in.
 */
public class vc11_fileimport extends AppCompatActivity {

    /**
     * Request code that ties the picker's result in onActivityResult back to the launch from the
     * choose-file button.
     */
    private static final int PICK_FILE = 1101;
    private final String LOG_ID = "MS_FILEIMPORT";

    TextView txtResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vc11_fileimport);

        txtResult = (TextView) findViewById(R.id.tvFileImportResult);

        findViewById(R.id.btnCloseVCfi).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnChooseFile).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/*");
                startActivityForResult(intent, PICK_FILE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick or a result without a URI are ignored, so
        // importFile only ever receives a non-null Uri.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            importFile(data.getData());
        }
    }

    private void importFile(Uri uri) {
        List<List<String>> lines = new ArrayList<>();
        // InputStreamReader is built without a charset, so the platform default decodes the file;
        // try-with-resources closes the stream even when reading fails part way.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    // The limit -1 keeps trailing empty fields: "a,b," yields three values, not
                    // two, so columns stay aligned. Lines of only whitespace were skipped by the
                    // check above.
                    lines.add(Arrays.asList(line.split(",", -1)));
                }
            }
        } catch (Exception e) {
            Log.e(LOG_ID, e.toString());
            // Dropping the rows already read keeps a half-read file from replacing the sheet.
            lines.clear();
        }

        if (lines.isEmpty()) {
            txtResult.setText("No rows were imported: the file is empty or could not be read.");
            return;
        }

        cData oData = new cData(this);
        oData.open();
        String strLookupSheetID = oData.validation_sheetid();
        // The old rows go before any new row is written, so if every add fails the sheet is left
        // empty.
        oData.clearValidationTable(strLookupSheetID);
        int stored = 0;
        for (List<String> values : lines) {
            // A row counts as stored only when addRowValidateTable returns 66. Rows with any other
            // return value are not counted, so the message can read, for example, "3 of 5 rows
            // imported".
            if (oData.addRowValidateTable(values, strLookupSheetID) == 66) {
                stored++;
            }
        }
        oData.close();

        txtResult.setText(stored + " of " + lines.size() + " rows imported into the validation list.");
    }
}
