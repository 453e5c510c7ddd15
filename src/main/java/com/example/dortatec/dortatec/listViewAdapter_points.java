/*
 * List adapter that shows one row per points entry. It loads date, title, comment and amount
 * arrays from databaseManager in the constructor and fills a row layout from them by position.
 * getCount follows the titulos array passed in, so that array must not be longer than the loaded
 * point arrays.
 */
package com.example.dortatec.dortatec;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class listViewAdapter_points extends BaseAdapter {

	/* variables para control */
    private String[] date;
    private String[] no_point;
    private String[] comment;
    private String[] nu_point;

	Context context;
	String[] titulos;
	LayoutInflater inflater;

	public listViewAdapter_points(Context context, String[] titulos) {
		this.context = context;
		this.titulos = titulos;

        databaseManager bbdd = new databaseManager(context);

            Integer count_point = bbdd.getpoints_count();

            no_point = new String[count_point];
            comment = new String[count_point];
            date = new String[count_point];
            nu_point = new String[count_point];

            // The four arrays are read by the same index in getView, so entry i of each must
            // describe the same point row.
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call, and convertView is not reused.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View itemView = inflater.inflate(R.layout.listview_row_friends_dialog,
				parent, false);

        // Capturamos la referencia
        TextView date_layout = (TextView) itemView.findViewById(R.id.thumbnail);
        TextView nopoint_layout = (TextView) itemView.findViewById(R.id.spin_friends_menu);
        TextView comm_layout = (TextView) itemView.findViewById(R.id.list_row_title);
        TextView nupoint_layout = (TextView) itemView.findViewById(R.id.list_row_image);

        date_layout.setText(date[position]);
        nopoint_layout.setText(no_point[position]);
        comm_layout.setText(comment[position]);

        // Negative amounts show in red and all others in green; for example, "-50" is red and
        // "500" is green. A non-numeric value throws NumberFormatException.
        if(Integer.parseInt(nu_point[position]) < 0) {
            nupoint_layout.setTextColor(Color.parseColor("#FA5858"));
        }
        else {
            nupoint_layout.setTextColor(Color.parseColor("#04B431"));
        }

        nupoint_layout.setText(nu_point[position]);

		return itemView;
	}
}
