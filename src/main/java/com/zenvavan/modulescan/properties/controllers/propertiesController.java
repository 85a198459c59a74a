/*
 * Adapts a cursor of property rows into a RecyclerView list of text, label and button cells. The
 * constructor fills a static cursor that every instance and the nested text watcher share.
 * getItemViewType, onBindViewHolder and the watcher each move that cursor to a row before reading
 * it: column 0 as tag, 1 as title, 2 as preference key, 3 as type name and 4 as input type. The
 * view type is the ordinal of the row's propertyType, and both onCreateViewHolder and the
 * ViewHolder constructor pick the cell class from that number. Text cells write each edit straight
 * to the default shared preferences under the row's key, and button cells pass their tag to
 * buttonClicked.
 */
package com.zenvavan.modulescan.properties.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvavan.modulescan.R;
import com.zenvavan.modulescan.data.cloud.ProcessCommands;
import com.zenvavan.modulescan.data.global.propertyType;
import com.zenvavan.modulescan.properties.classes.propButton;
import com.zenvavan.modulescan.properties.classes.propLabel;
import com.zenvavan.modulescan.properties.classes.propText;
import com.zenvavan.modulescan.properties.vc110_app_properties;

public class propertiesController extends RecyclerView.Adapter<propertiesController.ViewHolder> {

    /**
     * Gates the adapter's logging; the constructor loads it from the displaylog boolean resource.
     */
    boolean bDisplayLog = false;
    String TAG = "propertiesController";

    // Data
    private LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Static so the static propertiesEditTextListener can read row keys. Each new adapter closes
     * and replaces it, so every existing adapter and watcher then reads the new cursor.
     */
    private static Cursor curProperties;
    private SharedPreferences sharedPrefs;

    public propertiesController(Context context) {
        bDisplayLog = context.getResources().getBoolean(R.bool.displaylog);
        if (bDisplayLog) Log.i(TAG, "--- propertiesController");

        mInflater = LayoutInflater.from(context);
        mContext = context;
        propertiesAppSettings appsettings = new propertiesAppSettings();
        // The field is shared across instances, so the cursor an earlier adapter opened is closed
        // before it is replaced.
        if (curProperties != null) curProperties.close();
        curProperties = appsettings.appProperties(context);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /* Tells the Recyclerview which Custom cell to use for each row */
    @Override
    public int getItemViewType(int position) {
        if (bDisplayLog) Log.i(TAG, "--- getItemViewType + " + position);

        // The shared cursor is positioned on the row, and then the type column's text is turned
        // into its propertyType ordinal. valueOf throws IllegalArgumentException if the text names
        // no constant.
        curProperties.moveToPosition(position);
        propertyType ctype = propertyType.valueOf(curProperties.getString(3));
        return ctype.ordinal();
    }

    //region Create View Holder - Choose cell type by row position
    // ------------------------------------------------------------------------------------------------
    // Create one view holder for each row
    // ------------------------------------------------------------------------------------------------
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (bDisplayLog) Log.i(TAG, "--- onCreateViewHolder + " + viewType);

        // These numbers are propertyType ordinals, so the cases stay right only while the enum's
        // order matches them. 0 builds a text cell with its own watcher, 3 a label and 5 a button.
        // Any other type gets a label that the holder keeps in no field.
        switch (viewType) {
            case 0:
                propText cText = new propText(mContext);
                return new ViewHolder(cText, viewType, new propertiesEditTextListener());
            case 3: //*** LABEL
                propLabel cLabel=new propLabel(mContext);
                return new ViewHolder(cLabel,viewType,null);

            case 5: //*** BUTTON
                propButton cButton=new propButton(mContext, this);
                return new ViewHolder(cButton,viewType,null);

            default:
                propLabel cLabel2 = new propLabel(mContext);
                return new ViewHolder(cLabel2, viewType, null);
        }
    }
    //endregion

    //region *** Populate view holder with data. View is recycled
    // ------------------------------------------------------------------------------------------------
    // This recycles the cells when scrolling
    // ------------------------------------------------------------------------------------------------
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position);

        curProperties.moveToPosition(position);
        propertyType ctype = propertyType.valueOf(curProperties .getString(3));
        // Cases here go by enum constant, while onCreateViewHolder went by ordinal. A row type
        // with no case here gets no data bound.
        switch (ctype) {
            case kpropText: {
                if (bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position + " TEXT");

                holder.getCellText().setTag(curProperties.getString(0));
                holder.getCellText().setTitle(curProperties.getString(1));
                // This must come before setText below. It points the holder's watcher at this row,
                // so the text written by binding is stored under this row's key and not under the
                // key of the row the recycled holder showed before.
                holder.propviewholderEditTextListener.updatePosition(holder.getBindingAdapterPosition(), mContext);

                String key = curProperties.getString(2);
                // A key with no stored value shows the default its readers use ("99" for the
                // administrator password), since setText below stores what is shown.
                String currentValue = sharedPrefs.getString(key, key.equals("module_scan_adminpassword") ? "99" : "");
                holder.getCellText().txtValue.setText(currentValue);
                // setText above fired the watcher, which moved the shared cursor to the watcher's
                // own position. This read of column 4 therefore relies on that position being this
                // row.
                holder.getCellText().txtValue.setInputType(curProperties.getInt(4));
                break;
            }
            case kpropLabel: {
                if (bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position + " TEXT");

                holder.getCellLabel().setTag(curProperties.getString(0));
                holder.getCellLabel().setTitle(curProperties.getString(1));
                break;
            }
            case kpropButton: {
                if (bDisplayLog) Log.i(TAG, "--- onBindViewHolder + " + position + " BUTTON");

                holder.getCellButton().setTag(curProperties.getString(0));
                holder.getCellButton().setTitle(curProperties.getString(1));

                // Click listener for button
                holder.getCellButton().btnProp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    if (bDisplayLog) Log.i("kpropButton", "---- btnProp clicked " + v.getTag().toString());
                    buttonClicked(v.getTag().toString());
                    }
                });
                break;
            }
            default: {
                //*** Do nothing
            }
        } //end switch
    }
    //endregion

    //region *** View Holder
    // ------------------------------------------------------------------------------------------------
    // View holder. Custom view
    // ------------------------------------------------------------------------------------------------
    public class ViewHolder extends RecyclerView.ViewHolder {
        private propText cellText;
        private propLabel cellLabel;
        private propButton cellButton;
        /**
         * Set only for text cells. It is kept so onBindViewHolder can repoint the same watcher at
         * each row the holder is recycled to.
         */
        public propertiesEditTextListener propviewholderEditTextListener;

        public propText getCellText() {
            return this.cellText;
        }
        public propLabel getCellLabel() {
            return this.cellLabel;
        }
        public propButton getCellButton() {
            return this.cellButton;
        }

        /**
         * Only logs the column; focus is not changed.
         */
        public void setFocus(int column) {
            if (bDisplayLog) Log.i(TAG, "--- setFocus + " + column);
        }

        ViewHolder(final View itemView, int viewType, propertiesEditTextListener EditTextListener) {
            super(itemView);

            if (bDisplayLog) Log.i(TAG, "--- ViewHolder + " + viewType);

            // The cast must match the view onCreateViewHolder built for the same view type, so
            // both switches have to list the same numbers. A text cell gets its one watcher
            // attached here, once for the life of the holder.
            switch (viewType) {
                case 0: {
                    this.cellText = (propText) itemView;
                    getCellText().txtValue.addTextChangedListener(EditTextListener);
                    this.propviewholderEditTextListener = EditTextListener;
                    break;
                }
                case 3: {
                    this.cellLabel = (propLabel) itemView;
                    break;
                }
                case 5: {
                    this.cellButton = (propButton) itemView;
                    break;
                }
                default: {
                    //***Do nothing
                }
            }
        }//End Holder
    }
    //endregion

    //region *** Get number of rows in recyclerview
    // ------------------------------------------------------------------------------------------------
    // Get number of rows required from the properties cursor
    // ------------------------------------------------------------------------------------------------
    @Override
    public int getItemCount() {
        if (bDisplayLog) Log.i(TAG, "--- getItemCount");

        // Gives one RecyclerView row for each cursor row.
        return curProperties.getCount();
    }
    //endregion

    //region Listener
    private static class propertiesEditTextListener implements TextWatcher {
        private int position;
        private Context mContext;

        public void updatePosition(int position, Context context) {
            this.position = position;
            this.mContext = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, including the one setText makes while binding, and logs
            // without the display-log check. The whole current text is written each time, so the
            // last change wins.
            Log.i("textlistener", "Pos:" + position + " " + s.toString());
            // Store the new text under this row's preference key
            curProperties.moveToPosition(position);
            String key = curProperties.getString(2);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(key, s.toString()).apply();
            editor.commit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    //endregion

    //region ENTER LISTENER
    // ------------------------------------------------------------------------------------------------
    // Enter Listener
    // ------------------------------------------------------------------------------------------------
    public boolean enterPressed(String sText, int rowup, boolean bWasKeyboard) {
        if (bDisplayLog) Log.i(TAG, "<<< enterPressed " + sText + " EXTERNAL?" + Boolean.toString(bWasKeyboard));

        // Always reports the key as handled and does nothing besides logging.
        return true;
    }
    //endregion

    public void buttonClicked(String sTag) {
        // The tag must be a decimal integer, or parseInt throws NumberFormatException.
        int proptag = Integer.parseInt(sTag);
        switch(proptag) {
            // Tags 5 to 8 need the context to be a vc110_app_properties, or the cast throws
            // ClassCastException. Tag 4 downloads the dropdown lists as the list manager does.
            // Any other tag shows an alert with the tag as its message.
            case 4: {
                new ProcessCommands(mContext).downloadDropdownlists(new ProcessCommands.downloadResultHandler() {
                    @Override
                    public void onSuccess(int downloadCount) {
                        // The callback may arrive off the main thread, so the Toast is posted to
                        // the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "Dropdown lists updated.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
                break;
            }
            case 5: {
                ((vc110_app_properties) mContext).openAllSettings();
                break;
            }
            case 6: {
                ((vc110_app_properties) mContext).openSupportTicket();
                break;
            }
            case 7: {
                ((vc110_app_properties) mContext).openCloud();
                break;
            }
            case 8: {
                ((vc110_app_properties) mContext).resetFileUpload();
                break;
            }
            default:
                //*** GENERIC ALERT MESSAGE
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle(mContext.getResources().getString(R.string.app_name));

                dialog.setMessage(sTag)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
        } //end switch

    }

}
