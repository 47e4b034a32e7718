/*
 * Shows a list built by FilterAdapter over a copy of the caller's rows, with left and right
 * buttons that stay hidden until they are set. Unlike the other dialogs here, this class puts its
 * content in its own window. Call setAdapter before notifyUpdate, because adapter is null until
 * then. A click reports the row at the clicked position in the copy.
 */
package vn.solvotia.mobivip.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vn.solvotia.mobivip.R;
import vn.solvotia.mobivip.adapter.FilterAdapter;

/**
 * 
 * Popup list dialog with optional left and right buttons
 *
 */
public class ListItemDialog extends Dialog {
    private TextView leftButton;
    private TextView rightButton;
    private View contentView;
    private ListView listItem;
    /**
     * data holds the caller's list, while data_filter is the copy that the adapter shows and
     * getData returns.
     */
    private ArrayList<HashMap<String, Object>> data;
    private FilterAdapter adapter;
    private ArrayList<HashMap<String, Object>> data_filter;

    public ListItemDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Inflated without a parent, so the window of this Dialog supplies the layout.
        contentView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);        
        setContentView(contentView);
        listItem = (ListView) contentView.findViewById(R.id.listItem);
        leftButton = (TextView) contentView.findViewById(R.id.okButton);
        rightButton = (TextView) contentView.findViewById(R.id.cancelButton);
        // Both buttons start hidden; each setter shows its button and the button panel.
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Overloads Dialog's setTitle for String arguments and writes the text into the layout's
     * titleText, because the window title feature is turned off.
     */
    public void setTitle(String title) {
        ((TextView) contentView.findViewById(R.id.titleText)).setText(title);
    }

    public void notifyUpdate() {
        // Shows changes made to the list returned by getData. Edits to the original list passed to
        // setAdapter do not appear, because the adapter holds the copy.
        adapter.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, HashMap<String, Object> object);
    }

    public void setAdapter(int resource, final ArrayList<HashMap<String, Object>> data, String[] from, int[] to, final OnItemClickListener clickListener) {
        data_filter = new ArrayList<HashMap<String,Object>>();
        // A shallow copy: the HashMap rows are shared, so editing a row's map changes it in both
        // lists.
        data_filter.addAll(data);
        adapter = new FilterAdapter(getContext(), data_filter, resource, from, to);
        listItem.setAdapter(adapter);
        listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up in data_filter, the same list the adapter was given.
                clickListener.onItemClick(view, position, data_filter.get(position));
            }
            
        });
        this.data = data;
    }

    public ListItemDialog setLeftButton(String title, View.OnClickListener listener) {
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(title);
        leftButton.setOnClickListener(listener);
        // The panel is shown when either button is set. Returning this lets calls be chained.
        contentView.findViewById(R.id.dialogButtonPanel).setVisibility(View.VISIBLE);
        return this;
    }

    public ListItemDialog setRightButton(String title, View.OnClickListener listener) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(title);
        rightButton.setOnClickListener(listener);
        contentView.findViewById(R.id.dialogButtonPanel).setVisibility(View.VISIBLE);
        return this;
    }

    public ArrayList<HashMap<String, Object>> getData() {
        return data_filter;
    }

}
