/*
 * Stand-in for the picker library's options view (no reachable registry serves the library): a
 * dialog that lists the items under the title; choosing one closes it and calls the listener with
 * its index.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int textSize;
    private List<T> items = new ArrayList<>();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int textSize) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.textSize = textSize;
    }

    public void setPicker(List<T> items) {
        this.items = items;
    }

    public void show() {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(textSize);
                return view;
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(list).create();
        // A tap closes the dialog and reports at once, with the second and third indexes fixed at
        // 0. The real picker uses wheels and reports only when its confirm button is pressed.
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onOptionsSelect(position, 0, 0, view);
        });
        dialog.show();
    }
}
