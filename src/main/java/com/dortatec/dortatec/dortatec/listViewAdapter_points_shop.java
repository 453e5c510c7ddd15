/*
 * Lists shop items with a name, a description, a price and an icon telling whether the item is
 * already bought. The constructor reads the item arrays, a buy-flag array and the point total once
 * from databaseManager. getView maps one index across those arrays. The row count follows the
 * caller's titulos, which must not be longer than the loaded arrays.
 */
package com.dortatec.dortatec.dortatec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class listViewAdapter_points_shop extends BaseAdapter {
    // Declare Variables
    Context context;
    String[] titulos;
    LayoutInflater inflater;

    private String[] no_item;
    private String[] nu_price;
    private String[] comment;

    private String[] flag_buy;

    /**
     * Holds the result of sum_points, read once at construction and not refreshed while the
     * adapter lives.
     */
    private int points_bag;




    public listViewAdapter_points_shop(Context context, String[] titulos) {

        this.context = context;
        this.titulos = titulos;

        databaseManager bbdd = new databaseManager(this.context);

        Integer count_point = bbdd.getpointsShop_count();

        no_item = new String[count_point];
        comment = new String[count_point];
        nu_price = new String[count_point];
        flag_buy = new String[count_point];

        no_item = bbdd.getpointsShop_item();
        comment = bbdd.getpointsShop_disc();
        nu_price = bbdd.getpointsShop_num();

        // The point total and flags are snapshots, so a purchase made later is not shown until a
        // new adapter is built.
        points_bag = bbdd.sum_points();
        flag_buy = bbdd.getpointsShop_flag();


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
        TextView noitem_layout;
        TextView comm_layout;
        TextView nuprice_layout;
        ImageView iconshop_layout;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.listview_row_points_shop, parent, false);

        noitem_layout = (TextView) itemView.findViewById(R.id.list_row_points_shop_item);
        comm_layout = (TextView) itemView.findViewById(R.id.list_row_points_shop_disc);
        nuprice_layout = (TextView) itemView.findViewById(R.id.list_row_points_shop_price);
        iconshop_layout = (ImageView) itemView.findViewById(R.id.image_shop_icon);



        noitem_layout.setText(no_item[position]);
        comm_layout.setText(comment[position]);
        // The price is shown as the stored string, without any parsing.
        nuprice_layout.setText(nu_price[position]);


        // Only "0" counts as not bought and shows the buy icon; any other flag value shows the ok
        // icon. Entries must be non-null.
        if (flag_buy[position].equals("0")){
            iconshop_layout.setImageResource(R.mipmap.buy_shop);
        }else{
            iconshop_layout.setImageResource(R.mipmap.ok);
        }


        return itemView;
    }
}
