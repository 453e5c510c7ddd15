/*
 * Shows the user's friends as list rows, each with a name, an avatar and an email line. The
 * constructor loads parallel arrays of names, emails, genders, Base64 photos and two visibility
 * flags from databaseManager once. getView then reads the same index from each of those arrays to
 * build one row. The row count comes from the titulos array passed in, so it must not be longer
 * than the loaded arrays. getFriendsEmail and getFriendsName hand out the loaded arrays so a
 * caller can map a list position to a friend.
 */
package com.dortatec.dortatec.dortatec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

public class listViewAdapter_friends extends BaseAdapter {
    // Declare Variables
    Context context;
    String[] titulos;
    String[] emails;
    LayoutInflater inflater;

    private String[] name_friends;
    private String[] email_friends;
    private String[] gender_friends;
    private String[] photo_profile;
    private String[] vis_email_friends;
    private String[] vis_photo_friends;


    /**
     * titulos only decides the row count and what getItem returns. The text and images of each row
     * come from the database arrays loaded here.
     */
    public listViewAdapter_friends(Context context, String[] titulos, String[] emails) {

        this.context = context;
        this.titulos = titulos;
        this.emails = emails;


        databaseManager bbdd = new databaseManager(this.context);

        Integer countFriends = bbdd.getCountFriends();

        name_friends = new String[countFriends];
        email_friends = new String[countFriends];
        name_friends = new String[countFriends];
        photo_profile = new String[countFriends];
        vis_email_friends = new String[countFriends];
        vis_photo_friends = new String[countFriends];


        name_friends = bbdd.getfriendsName();
        email_friends = bbdd.getfriends_email();
        gender_friends = bbdd.getfriendsGender();
        photo_profile = bbdd.getfriendsPhoto();
        vis_email_friends = bbdd.getfriendsvisemail();
        vis_photo_friends = bbdd.getfriendsvisphoto();
    }

    @Override
    public int getCount() {
        return titulos.length;
    }

    @Override
    public Object getItem(int position) {
        return titulos[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Declare Variables
        TextView txtTitle;
        ImageView imgImg;
        TextView txtemails;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.listview_row_friends, parent, false);

        txtTitle = (TextView) itemView.findViewById(R.id.list_row_title_friends);
        imgImg = (ImageView) itemView.findViewById(R.id.list_row_image_friends);
        txtemails = (TextView) itemView.findViewById(R.id.list_row_email);

        txtTitle.setText(name_friends[position]);

        // The gender placeholder is used when there is no photo or the photo visibility flag is
        // "1". Gender "1" picks the female image and any other value picks the male one. The flag
        // and gender entries at this position must be non-null, since equals is called on them.
        if (photo_profile[position] == null || photo_profile[position].length() == 0 || vis_photo_friends[position].equals("1")){
            if (gender_friends[position].equals("1")) {
                imgImg.setImageResource(R.mipmap.female_friends);
            }else{
                imgImg.setImageResource(R.mipmap.male_friends);
            }
        }else{
            // Base64.decode throws IllegalArgumentException on malformed text. If the decoded
            // bytes are not an image, decodeStream returns null and the ImageView is left empty.
            ByteArrayInputStream imageStream = new ByteArrayInputStream(Base64.decode(photo_profile[position], Base64.DEFAULT));
            Bitmap theImage = BitmapFactory.decodeStream(imageStream);
            imgImg.setImageBitmap(theImage);
        }

        // A flag of "1" replaces the address with a fixed label; any other value shows the stored
        // email.
        if (vis_email_friends[position].equals("1")){
            txtemails.setText("Email Oculto");
        }else{
            txtemails.setText(email_friends[position]);
        }


        return itemView;
    }

    public String[] getFriendsEmail() {
        return email_friends;
    }

    public String[] getFriendsName() {
        return name_friends;
    }
}
