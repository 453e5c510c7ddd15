/*
 * Builds rows for pending quests: title, question count, creator, privacy lock, premium star and a
 * custom progress bar. The constructor loads ten parallel arrays from databaseManager once and
 * keeps the manager for per-row profile lookups. getView writes each row's title and icon back
 * into the caller's titulos and imagenes arrays, and copies the row's id into quest_id. Because of
 * that copy, getQuestId only holds ids for rows already drawn. The row count follows titulos.
 */
package com.dortatec.dortatec.dortatec;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class listViewAdapter_quest_pdte extends BaseAdapter {

    // Declare Variables
    private databaseManager bbdd;

    Context context;
    String[] titulos;
    int[] imagenes;
    LayoutInflater inflater;
    /**
     * Reassigned on each getView call, so these always point to the views of the last row built.
     */
    private TextView txtTitle;
    private ImageView imgImg;

    private String[] no_quest;
    private String[] questid;
    private String[] demo;
    private String[] days;
    private String[] nu_quest;
    /**
     * Has the same length as the loaded arrays; entry i stays null until row i has been drawn
     * once.
     */
    private String[] quest_id;
    private String[] fx_create;
    private String[] privacity;
    private String[] in_delete;
    private String[] perso_quest;
    private String[] in_premium;



    public listViewAdapter_quest_pdte(Context context, String[] titulos, int[] imagenes) {

        this.context = context;
        this.titulos = titulos;
        this.imagenes = imagenes;

        bbdd = new databaseManager(this.context);

        Integer count_quest = bbdd.getCountQuestPdte();

        no_quest = new String[count_quest];
        questid = new String[count_quest];
        demo = new String[count_quest];
        days = new String[count_quest];
        nu_quest = new String[count_quest];
        quest_id = new String[count_quest];
        fx_create = new String[count_quest];
        privacity = new String[count_quest];
        in_delete = new String[count_quest];
        perso_quest = new String[count_quest];
        in_premium = new String[count_quest];

        no_quest = bbdd.get_quest_pdte();
        questid = bbdd.get_questid_pdte();
        demo = bbdd.get_demo_pdte();
        days = bbdd.get_days_pdte();
        nu_quest = bbdd.get_nu_quest_pdte();
        fx_create = bbdd.get_fx_create_pdte();
        privacity = bbdd.get_privacity_pdte();
        in_delete = bbdd.getIndelete();
        perso_quest = bbdd.get_perso_quest_pdte();
        in_premium = bbdd.get_inPremium_pdte();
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
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.listview_row_quest_pdte, parent, false);
        txtTitle = (TextView) itemView.findViewById(R.id.list_row_quest_pdte_title);
        TextView questid_txt = (TextView) itemView.findViewById(R.id.quest_id_hide_pdte);

        imgImg = (ImageView) itemView.findViewById(R.id.list_row_quest_pdte_image);
        TextView SubtxtTitle = (TextView) itemView.findViewById(R.id.list_row_quest_pdte_subtitle);

        TextView perso_sender = (TextView) itemView.findViewById(R.id.textView_perso_quest);
        ImageView imageView_locked_quest_pdte = (ImageView) itemView.findViewById(R.id.imageView_locked_quest_pdte);

        // Java arrays are shared by reference, so this overwrites the caller's titulos entry.
        // After a row is drawn, getItem returns the quest name for it.
        titulos[position] = no_quest[position];

        // "Prov" gets the demo icon; any other value gets the person icon.
        if (demo[position].equals("Prov")) {
            imagenes[position] = R.mipmap.quest_send_demo;
        }else{
            imagenes[position] = R.mipmap.quest_send_person;
        }

        if (privacity[position].equals("Private")){
            imageView_locked_quest_pdte.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the space the lock takes in the row layout.
            imageView_locked_quest_pdte.setVisibility(View.INVISIBLE);
        }

        RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.relative_pdte_parent);
        //Custom ProgressBar
        ProgressBarCustom advancedTextView = (ProgressBarCustom) itemView.findViewById(R.id.advanced_text_view);

        ImageView imageView_quest_sender = (ImageView) itemView.findViewById(R.id.imageView_quest_sender);

        // Hands over the days, creation date and deletion flag as raw strings; how they are drawn
        // is left to ProgressBarCustom.
        advancedTextView.setValue(days[position], fx_create[position], in_delete[position]);
        advancedTextView.setTextColor(Color.parseColor("#FFFFFF"));


        txtTitle.setText(titulos[position]);

        // nu_quest must be an integer string. A count of 2 or more shows, for example, " | 2
        // Preguntas"; 1 or less falls back to the quick-question label.
        if (Integer.parseInt(nu_quest[position]) > 1){
            SubtxtTitle.setText(" | " + nu_quest[position] + " Preguntas");
        }else{
            SubtxtTitle.setText(" | Pregunta Rápida");
        }

        imgImg.setImageResource(imagenes[position]);

        quest_id[position] = questid[position];
        questid_txt.setText(questid[position]);

        // The profile is read from the database again for each row. Its "username" is compared
        // with the quest's creator so the user's own quests get a fixed label.
        ContentValues myprofile = bbdd.get();

        if (perso_quest[position].equals(myprofile.getAsString("username"))){
            perso_sender.setText("Creado por ti");
        }else{
            perso_sender.setText(perso_quest[position]);
        }

        // There is no else branch, so a non-premium row keeps whatever image the freshly inflated
        // layout declares.
        if (in_premium[position].equals("1")){
            imageView_quest_sender.setImageResource(R.mipmap.star_icon);
        }





        return itemView;
    }

    public String[] getQuestId() {
        return quest_id;
    }

    public String[] getQuestName() {
        return no_quest;
    }
}
