// Small working replacement for the NiceSpinner library (org.angmarch.views, not served): a text
// view showing the chosen item; a tap opens the adapter's list under it and a tap on a row
// chooses it. The first item is chosen when the adapter is set.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

public class NiceSpinner extends AppCompatTextView {
    private ListAdapter adapter;
    private int selectedIndex;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showList());
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        select(0);
    }

    public Object getSelectedItem() {
        return adapter.getItem(selectedIndex);
    }

    private void select(int index) {
        selectedIndex = index;
        setText(String.valueOf(adapter.getItem(index)));
    }

    private void showList() {
        if (adapter == null) return;
        ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, row, position, id) -> {
            select(position);
            popup.dismiss();
        });
        popup.show();
    }
}
