/*
 * A Dialog without the window title, whose own title TextView and ListView come from one layout.
 * init fills them from a list of DialogItemModel, and setListViewListener forwards row clicks to
 * the caller.
 */
package dk.velberel.nemfoto.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.velberel.nemfoto.R;

import java.util.ArrayList;

/**
 * A titled list of choices, each drawn in its model's colour. The list's getItemAtPosition gives
 * the DialogItemModel.
 */
public class CustomMultipleChoiceDialog extends Dialog {
    public TextView tvTitle;
    public ListView lvChoices;

    public CustomMultipleChoiceDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_multiple_choice_dialog);
        tvTitle = findViewById(R.id.textview_view_multiple_choice_title);
        lvChoices = findViewById(R.id.listview_view_multiple_choice);
    }

    public void init(ArrayList<DialogItemModel> items, String title) {
        tvTitle.setText(title);
        // Rows use simple_list_item_1, whose root is a single TextView, which is why the cast in
        // getView holds.
        lvChoices.setAdapter(new ArrayAdapter<DialogItemModel>(getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Text and colour are both set on every call, because a recycled row may still
                // carry another model's values. The colour value goes straight to setTextColor as
                // a colour int.
                row.setText(getItem(position).getName());
                row.setTextColor(getItem(position).getColorResource());
                return row;
            }
        });
    }

    /**
     * The listener sits on the list, not the adapter, so it can be set before or after init and
     * survives a later init.
     */
    public void setListViewListener(AdapterView.OnItemClickListener listener) {
        lvChoices.setOnItemClickListener(listener);
    }
}
