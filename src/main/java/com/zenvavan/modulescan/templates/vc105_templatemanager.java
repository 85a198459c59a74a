package com.zenvavan.modulescan.templates;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.Session;
import com.zenvavan.modulescan.data.cData;
import com.zenvavan.modulescan.detail.recyclerviewhelper.SwipeHelper;
import com.zenvavan.modulescan.properties.vc3_spreadsheetproperties;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the templates, creates new ones from a name dialog, and deletes them by swiping a row.
 */
public class vc105_templatemanager extends AppCompatActivity {

    /**
     * Static and reassigned in every onCreate. The dialogs and the inner adapter all open and
     * close this same instance.
     */
    private static cData oData;
    private RecyclerView tblTemplateList;
    boolean bDisplayLog = false;
    MyRecyclerAdapter lstTemplates;
    private Session session;

    private Cursor curTemplates;


    @Override
    protected void onResume() {
        // Reloads on every resume, so templates created or renamed in the properties screen show
        // up on return. This also sets curTemplates before the new-template button can be tapped.
        loadTemplates();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (curTemplates != null) curTemplates.close();
        super.onDestroy();
    }

    private void showAlert(String strMyMsg) {
        AlertDialog alertDialog = new AlertDialog.Builder(vc105_templatemanager.this)
                .setMessage(strMyMsg)
                .setPositiveButton("OK", null)
                .create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vc105_templatemanager);
        oData = new cData(this);

        session = new Session(this);

        bDisplayLog = this.getResources().getBoolean(R.bool.displaylog);

        tblTemplateList = findViewById(R.id.lvTemplateList);
        tblTemplateList.setLayoutManager(new GridLayoutManager(this, 1));

        // create an SwipeController object for recyclerview from the SwipeHelper
        SwipeHelper swipeController = new SwipeHelper(this, tblTemplateList) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        "Delete",
                        0,
                        Color.parseColor("#FF3C30"),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                lstTemplates.remove(pos);
                            }
                        }
                ));
            }
        };

        ImageButton btnClosevc105 = findViewById(R.id.btnClosevc105);
        btnClosevc105.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button btnNewTemplate = findViewById(R.id.btnNewTemplate);
        btnNewTemplate.setOnClickListener(btnNewTemplate_OnClick);

    }

    private View.OnClickListener btnNewTemplate_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setTitle("Module Scan");

            // Set up the input
            final EditText input = new EditText(v.getContext());
            // Plain text input
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            // The default name is one past the current template count. For example, 3 templates
            // suggest "Template4".
            input.setHint("Template" + (curTemplates.getCount() + 1)); // new spreadsheet index
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strSheetName = input.getText().toString();
                    if (strSheetName.length() == 0) {
                        // An empty entry falls back to the suggested name, so the name checked
                        // below is never empty.
                        strSheetName = input.getHint().toString();
                    }

                    //DO NOT ALLOW punctuation characters in the template name
                    String strPattern = "[#^&()={}%$@|\\?*<\":/\\\\>+/']";
                    Pattern p = Pattern.compile(strPattern);
                    Matcher m = p.matcher(strSheetName);
                    boolean bFound = m.find();
                    if (bFound) {
                        AlertDialog alertDialog = new AlertDialog.Builder(vc105_templatemanager.this)
                                .setMessage("The template name contains\n" + "an unusable punctuation character;\n" + "\n" + "     " + m.group(0) + "\n" + "\n" + "Please remove the punctuation.")
                                .setPositiveButton("OK", null)
                                .create();
                        alertDialog.show();
                    } else {


                        //CREATE THE TEMPLATE SPREADSHEET
                        oData.open();
                        // The spreadsheet is created and given the template defaults on the same
                        // open connection, before any screen reads it.
                        String template_uuid = oData.addSpreadsheet(strSheetName, 1, oData.defaultUserID());
                        //APPLY THE TEMPLATE OPTIONS TO THE NEW TEMPLATE
                        oData.applyTemplateDefaults(template_uuid);

                        oData.close();



                        //NOW THAT IT IS ADDED, LET THE PUBLIC PROPERTY SCREEN RETRIEVE PROPERTIES
                        session.setValue("ACTIVE_SHEETID",template_uuid);



                        //GO DIRECTLY TO EDIT THE NEW TEMPLATE
                        Intent intent = new Intent(getBaseContext(), vc3_spreadsheetproperties.class);
                        startActivity(intent);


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

    };//END BUTTON CLICK METHOD






    /**
     * Builds a fresh adapter over a new cursor on each call, which also redraws any row left
     * swiped open. curTemplates also feeds the suggested name count.
     */
    private void loadTemplates() {
        if (curTemplates != null) curTemplates.close(); // the previous adapter's cursor
        oData.open();
        curTemplates = oData.returnAllTemplates(false);
        oData.close();
        lstTemplates = new MyRecyclerAdapter(this, curTemplates);
        tblTemplateList.setAdapter(lstTemplates);
    }

    /**
     * RecyclerView adapter that lets a wrapped CursorAdapter inflate and bind the rows. Adapter
     * positions are row positions in the current cursor.
     */
    private class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.ViewHolder> {

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public class ViewHolder extends RecyclerView.ViewHolder{
            // Your holder should contain a member variable
            // for any view that will be set as you render a row
            public TextView tvName;
            public TextView tvID;

            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            public ViewHolder(View itemView) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(itemView);

                tvName = itemView.findViewById(R.id.lvTemplateName);
                tvID = itemView.findViewById(R.id.lvID);

            }
        }

        // Cursor-backed adapter that inflates and binds the rows
        private CursorAdapter mCursorAdapter;
        // Store the context for easy access
        private Context mContext;
        /**
         * Keeps only the most recently created holder.
         */
        private ViewHolder holder;

        List<String> itemsPendingRemoval;

        // Pass in the template cursor into the constructor
        public MyRecyclerAdapter(Context context, Cursor cursor) {
            mContext = context;

            mCursorAdapter = new CursorAdapter(mContext, cursor, 0) {
                // The newView method is used to inflate a new view and return it,
                // you don't bind any data to the view at this point.
                @Override
                public View newView(Context context, Cursor cursor, ViewGroup parent) {
                    return LayoutInflater.from(context).inflate(R.layout.list_templateitem, parent, false);
                }

                // The bindView method is used to bind all data to a given view
                // such as setting the text on a TextView.
                @Override
                public void bindView(View view, Context context, Cursor cursor) {
                    // Find fields to populate in inflated template
                    TextView tvName = view.findViewById(R.id.lvTemplateName);
                    TextView tvID = view.findViewById(R.id.lvID);

                    // Extract properties from cursor
                    String strSheetName = cursor.getString(cursor.getColumnIndexOrThrow("sheetname"));
                    String strID = cursor.getString(cursor.getColumnIndex("_id"));
                    // Populate fields with extracted properties
                    tvName.setText(strSheetName);
                    tvID.setText(strID);
                }
            };
        }


        /**
         * Sends the template at this cursor position to the recycle bin, unless it is the default
         * template.
         */
        public void remove(int position) {
            Cursor c = mCursorAdapter.getCursor();
            c.moveToPosition(position);

            String strID = c.getString(c.getColumnIndex("_id"));
            if (bDisplayLog)
                Log.i("RECYCLEVIEW", "remove POS:" + position + "  id:" + strID);

            oData.open();

            //DATABASE: PUT THE ITEM IN THE RECYCLE BIN

            if (!oData.defaultTemplateID().equals(strID)) {
                oData.sendToRecycleBin(strID,false);
                //GET the cURSOR without the one deleted...
                Cursor cur = oData.returnAllTemplates(false);
                oData.close();

                // getItemCount reads from the swapped-in cursor. After this call and the swap, the
                // next layout sees exactly one row fewer. The old cursor is closed, and the new one
                // also feeds the suggested name count.
                notifyItemRemoved(position);//MOVE IT OUT OF THE RECYCLEVIEW
                mCursorAdapter.changeCursor(cur);
                curTemplates = cur;

            } else {
                //cannot delete the default template
                oData.close();
                showAlert("You may not delete the default template.\nChange your default template first, then remove this one.");
                // The row stays in the database, so a full reload puts it back in its normal,
                // unswiped state.
                loadTemplates();
            }
        }


        // Usually involves inflating a layout from XML and returning the holder
        @Override
        public MyRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View rowView = mCursorAdapter.newView(mContext, mCursorAdapter.getCursor(), parent);

            // Return a new holder instance
            holder = new MyRecyclerAdapter.ViewHolder(rowView);

            return holder;
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(final MyRecyclerAdapter.ViewHolder viewHolder,  final int position) {
            // bindView reads whatever row the cursor points at, so the cursor must be moved first.
            mCursorAdapter.getCursor().moveToPosition(position);

            mCursorAdapter.bindView(viewHolder.itemView, mContext, mCursorAdapter.getCursor());


            //LISTEN FOR TAPS
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("TAPPED","ROW WAS TAPPED???" + viewHolder.tvName.getText());

                    Session session = new Session(mContext);
                    // tvID holds the row's _id bound in bindView. It becomes the active sheet for
                    // the properties screen.
                    session.setValue("ACTIVE_SHEETID", viewHolder.tvID.getText().toString());
                    Intent intent = new Intent(mContext, vc3_spreadsheetproperties.class);
                    mContext.startActivity(intent);



                }
            });
        }

        // Returns the total count of items in the list
        @Override
        public int getItemCount() {
            return mCursorAdapter.getCount();
        }


    }

}
