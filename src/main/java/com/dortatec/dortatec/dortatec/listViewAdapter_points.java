/*
 * Lists the user's point movements, one row per entry with date, title, comment and amount. The
 * constructor loads four parallel arrays from databaseManager once, and getView reads the same
 * index from each. The row count is the length of the caller's titulos, which must not exceed the
 * loaded arrays.
 */
package com.dortatec.dortatec.dortatec;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class listViewAdapter_points extends BaseAdapter {
    // Declare Variables
    Context context;
    String[] titulos;
    LayoutInflater inflater;

    private String[] no_point;
    private String[] nu_point;
    private String[] comment;
    private String[] date;



    public listViewAdapter_points(Context context, String[] titulos) {

        this.context = context;
        this.titulos = titulos;

        databaseManager bbdd = new databaseManager(this.context);

        Integer count_point = bbdd.getpoints_count();

        no_point = new String[count_point];
        comment = new String[count_point];
        date = new String[count_point];
        nu_point = new String[count_point];


        date = bbdd.getpoints_date();
        no_point = bbdd.getpoints_title();
        comment = bbdd.getpoints_comm();
        nu_point = bbdd.getpoints_num();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Declare Variables

        TextView date_layout;
        TextView nopoint_layout;
        TextView comm_layout;
        TextView nupoint_layout;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a fresh row and ignores convertView, so no state from an earlier row
        // carries over.
        View itemView = inflater.inflate(R.layout.listview_row_points, parent, false);

        date_layout = (TextView) itemView.findViewById(R.id.list_row_points_date);
        nopoint_layout = (TextView) itemView.findViewById(R.id.list_row_points_title);
        comm_layout = (TextView) itemView.findViewById(R.id.list_row_points_subtitle);
        nupoint_layout = (TextView) itemView.findViewById(R.id.list_row_points_num);


        date_layout.setText(date[position]);
        nopoint_layout.setText(no_point[position]);
        comm_layout.setText(comment[position]);

        // The amount must be a plain integer string, or parseInt throws NumberFormatException.
        // Negatives show in red, and zero or positives in green: "-5" is red, while "0" and "10"
        // are green.
        if (Integer.parseInt(nu_point[position]) < 0){
            nupoint_layout.setTextColor(Color.parseColor("#FA5858"));
        }else{
            nupoint_layout.setTextColor(Color.parseColor("#04B431"));
        }
        // The text is shown exactly as stored, so a positive amount has no plus sign.
        nupoint_layout.setText(nu_point[position]);


        return itemView;
    }
}
