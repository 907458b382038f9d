/*
 * Feeds room items to a list, showing each name inside the text_is_waiting string on an item_room
 * row. Rows are reused through a ViewHolder stored in the view's tag, so the text view is looked
 * up once per inflated row rather than on every bind.
 */
package com.bridaro.memorygame.onlinemy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridaro.memorygame.R;

import java.util.List;

public class RoomsAdapter extends ArrayAdapter<RoomItem> {

    private Context context;

    private class ViewHolder {
        TextView text;
    }

    public RoomsAdapter(Context context, int resource, List<RoomItem> items) {
        super(context, resource, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RoomItem item = getItem(position);

        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Always inflates item_room, whatever resource id the constructor received, and with
            // no parent.
            convertView = inflater.inflate(R.layout.item_room, null);
            holder = new ViewHolder();

            holder.text = convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so only the text needs setting.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(context.getString(R.string.text_is_waiting, item.getName()));

        return convertView;
    }
}
