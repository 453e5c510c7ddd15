/*
 * Builds rows for received quests and works out from dates whether each quest is still open. The
 * constructor loads nine parallel arrays from databaseManager once. getView reads one index across
 * them, writes the title and icon back into the caller's titulos and imagenes, and records the id
 * in quest_id. The subtitle compares two day counts from diferenciaFechas: days from creation to
 * the end date, and days from creation to today. The row count follows titulos.
 */
package com.dortatec.dortatec.dortatec;

import android.content.ContentValues;
import android.content.Context;
import android.net.ParseException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class listViewAdapter_quest_received extends BaseAdapter {

    // Declare Variables
    private databaseManager bbdd;

    Context context;
    String[] titulos;
    int[] imagenes;
    LayoutInflater inflater;
    private TextView txtTitle;
    private ImageView imgImg;
    private String[] no_quest;
    private String[] questid;
    private String[] demo;
    private String[] days;
    private String[] nu_quest;
    /**
     * Entry i stays null until row i has been drawn, so getQuestId only holds the ids of rows
     * already shown.
     */
    private String[] quest_id;
    private String[] privacity;
    private String[] perso_quest;
    private String[] in_premium;
    private String[] fx_create;



    public listViewAdapter_quest_received(Context context, String[] titulos, int[] imagenes) {

        this.context = context;
        this.titulos = titulos;
        this.imagenes = imagenes;

        bbdd = new databaseManager(this.context);

        Integer count_quest = bbdd.getCountQuestRecv();

        no_quest = new String[count_quest];
        questid = new String[count_quest];
        demo = new String[count_quest];
        days = new String[count_quest];
        nu_quest = new String[count_quest];
        quest_id = new String[count_quest];
        privacity = new String[count_quest];
        perso_quest = new String[count_quest];
        in_premium = new String[count_quest];
        fx_create = new String[count_quest];

        no_quest = bbdd.get_quest_recv();
        questid = bbdd.get_questid_recv();
        demo = bbdd.get_demo_recv();
        days = bbdd.get_days_recv();
        nu_quest = bbdd.get_nu_quest_recv();
        privacity = bbdd.get_privacity_recv();
        perso_quest = bbdd.get_perso_quest_recv();
        in_premium =  bbdd.get_inPremium_recv();
        fx_create =  bbdd.get_fxcreate_recv();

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

        View itemView = inflater.inflate(R.layout.listview_row_quest_received, parent, false);
        txtTitle = (TextView) itemView.findViewById(R.id.list_row_quest_rece_title);
        TextView questid_txt = (TextView) itemView.findViewById(R.id.quest_id_hide_recv);

        imgImg = (ImageView) itemView.findViewById(R.id.list_row_quest_rece_image);
        TextView SubtxtTitle = (TextView) itemView.findViewById(R.id.list_row_quest_rece_subtitle);

        TextView perso_sender = (TextView)itemView.findViewById(R.id.textView_perso_quest_recv);

        ImageView imageView_locked_quest_recv = (ImageView)itemView.findViewById(R.id.imageView_locked_quest_recv);


        // Writes into the caller's array, so getItem returns the quest name for rows already
        // drawn.
        titulos[position] = no_quest[position];

        if (demo[position].equals("Prov")) {
            imagenes[position] = R.mipmap.quest_send_demo;
        }else{
            imagenes[position] = R.mipmap.quest_send_person;
        }

        if (privacity[position].equals("Private")){
            imageView_locked_quest_recv.setVisibility(View.VISIBLE);
        }else {
            imageView_locked_quest_recv.setVisibility(View.INVISIBLE);
        }

        ImageView imageView_quest_sender = (ImageView) itemView.findViewById(R.id.imageView7);

        txtTitle.setText(titulos[position]);


        // Today is formatted with the same dd/MM/yyyy pattern that diferenciaFechas parses, so
        // both day counts are built the same way.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date todayDate = new Date();
        String thisDate = dateFormat.format(todayDate);

        // days[position] is used here as the end date and must be in dd/MM/yyyy form.
        String days_total = diferenciaFechas(fx_create[position], days[position]);
        String days_today = diferenciaFechas(fx_create[position], thisDate);


        // Example: a quest ending 7 days after creation gives days_total "7". On day 8, days_today
        // is "8" and 8 > 7, so the quest shows as ended. On day 7 the test is false, and
        // "Finaliza: " with the end date still shows.
        if (Integer.parseInt(nu_quest[position]) > 1){
            if (Integer.parseInt(days_today) > Integer.parseInt(days_total)){
                // Ended private quests are labelled as finished, while ended public ones offer to
                // show results.
                if (privacity[position].equals("Private")){
                    SubtxtTitle.setText("Finalizado  | " + nu_quest[position] + " Preguntas");
                }else{
                    SubtxtTitle.setText("Ver resultados  | " + nu_quest[position] + " Preguntas");
                }
            }else{
                SubtxtTitle.setText("Finaliza: " + days[position] + " | " + nu_quest[position] + " Preguntas");
            }
        }else{
            // With one question or fewer, the same ended test picks between the quick-question
            // labels.
            if (Integer.parseInt(days_today) > Integer.parseInt(days_total)){
                if (privacity[position].equals("Private")){
                    SubtxtTitle.setText("Finalizado | Pregunta Rápida");
                }else{
                    SubtxtTitle.setText("Ver resultados | Pregunta Rápida");
                }
            }else{
                SubtxtTitle.setText("Finaliza: " + days[position] + " | Pregunta Rápida");
            }
        }




        imgImg.setImageResource(imagenes[position]);

        questid_txt.setText(questid[position]);
        quest_id[position] = questid[position];

        // The profile is fetched again for each row. A creator equal to its "username" is labelled
        // as the user's own quest.
        ContentValues myprofile = bbdd.get();

        if (perso_quest[position].equals(myprofile.getAsString("username"))){
            perso_sender.setText("Creado por ti");
        }else{
            perso_sender.setText(perso_quest[position]);
        }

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

    /**
     * Returns the absolute number of whole days between two dd/MM/yyyy strings, as decimal text.
     */
    public String diferenciaFechas(String fx_inicio, String fecha_llegada) {
        Date fechaInicial = null;
        Date fechaFinal = null;

        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        // A string that does not match the pattern is caught here silently and leaves its date
        // null. The setTime calls below then throw on that null date.
        try {
            fechaInicial = formato.parse(fx_inicio);
            fechaFinal = formato.parse(fecha_llegada);
        } catch (ParseException ex) {

        }  catch (Exception e) {

        }

        Calendar calendarDesde = Calendar.getInstance();
        Calendar calendarHasta = Calendar.getInstance();

        //Establecemos las fechas milisegundos
        calendarDesde.setTime(fechaInicial);
        calendarHasta.setTime(fechaFinal);

        //restamos las fechas sobre milisegundos
        long milis1 = calendarDesde.getTimeInMillis();
        long milis2 = calendarHasta.getTimeInMillis();
        long diff = milis2 - milis1;
        // Integer division drops partial days, and Math.abs makes argument order irrelevant. Dates
        // ten days apart give 864,000,000 ms / 86,400,000 = 10, returned as "10" either way.
        long diffDays = Math.abs(diff / (24 * 60 * 60 * 1000));
        return String.valueOf(diffDays);
    }

}
