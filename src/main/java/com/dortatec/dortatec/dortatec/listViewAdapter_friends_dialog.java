/*
 * Lists users in a dialog, and each row offers one action chosen by the user's type: add as a
 * friend or send an invitation. The caller supplies three parallel arrays, which are read at the
 * same index. The row count is taken from the names array, so the type array must be at least as
 * long.
 */
package com.dortatec.dortatec.dortatec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class listViewAdapter_friends_dialog extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    String[] user_name;
    String[] user_email;
    String[] user_type;

    /**
     * Arguments come in email, name, type order, which differs from the order of the fields.
     */
    public listViewAdapter_friends_dialog(Context context, String[] user_email,  String[] user_name,  String[] user_type) {

        this.context = context;
        this.user_name = user_name;
        this.user_email = user_email;
        this.user_type = user_type;
    }

    @Override
    public int getCount() {
        return user_name.length;
    }

    @Override
    public Object getItem(int position) {
        return user_name[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Declare Variables
        TextView txtTitle;
        TextView txtemails;
        ImageView image_dialog;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.listview_row_friends_dialog, parent, false);

        txtTitle = (TextView) itemView.findViewById(R.id.list_row_title_friends_dialog);
        txtemails = (TextView) itemView.findViewById(R.id.list_row_email_dialog);
        image_dialog = (ImageView) itemView.findViewById(R.id.image_dialog);


        txtTitle.setText(user_name[position]);

        // Type "1" gets the add-friend text and icon; any other value gets the invite text and
        // icon. Entries of user_type must be non-null.
        if (user_type[position].equals("1")){
            txtemails.setText("Añadir como amigo");
            image_dialog.setImageResource(R.mipmap.add_friend);
        }else{
            txtemails.setText("Enviar Invitación");
            image_dialog.setImageResource(R.mipmap.invite_friends);
        }


        return itemView;
    }
}
