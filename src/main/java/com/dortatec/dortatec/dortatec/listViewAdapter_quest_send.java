/*
 * Fills each row of a list of sent quests from the local database. The constructor loads per-quest
 * arrays through databaseManager, and getView, called for each row the list draws, re-reads most
 * of them to choose an icon, a lock marker and a status subtitle, and records the row's quest id.
 * The status compares two whole-day counts from diferenciaFechas to decide whether a quest has
 * ended. getQuestId and getQuestName expose ids and names to the screen that hosts the list.
 */
package com.dortatec.dortatec.dortatec;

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

public class listViewAdapter_quest_send extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    String[] titulos;
    int[] imagenes;
    private String[] no_quest;
    private String[] questid;
    private String[] demo;
    private String[] days;
    private String[] nu_quest;
    private String[] quest_id;
    private ImageView imgImg;
    private String[] privacity;
    private String[] fx_create;
    private TextView txtTitle;

    /**
     * The caller's titulos and imagenes arrays are kept by reference, so getView's writes into
     * them also change the caller's arrays.
     */
    public listViewAdapter_quest_send(Context context, String[] titulos, int[] imagenes) {

        this.context = context;
        this.titulos = titulos;
        this.imagenes = imagenes;

        databaseManager bbdd = new databaseManager(this.context);
        Integer count_quest = bbdd.getCountQuestSend();

        // Only quest_id keeps its count-sized allocation; the database getters below replace the
        // other arrays, so their lengths follow what those getters return.
        no_quest = new String[count_quest];
        questid = new String[count_quest];
        demo = new String[count_quest];
        days  = new String[count_quest];
        nu_quest = new String[count_quest];
        quest_id = new String[count_quest];
        privacity = new String[count_quest];
        fx_create = new String[count_quest];

        no_quest = bbdd.get_quest_send();
        questid = bbdd.get_questid_send();
        demo= bbdd.get_demo_send();
        days= bbdd.get_days_send();
        nu_quest= bbdd.get_nu_quest_send();
        privacity= bbdd.get_privacity_send();
        fx_create= bbdd.get_fxcreate_send();

    }

    /**
     * The row count follows titulos, not the database count, so titulos must be no longer than the
     * database arrays that getView indexes by the same position.
     */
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

        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // These locals shadow the fields and are re-read from the database on every call, while
        // privacity and fx_create still come from the fields loaded in the constructor.
        databaseManager bbdd = new databaseManager(this.context);
        Integer count_quest = bbdd.getCountQuestSend();

        String[] no_quest = new String[count_quest];
        String[] questid = new String[count_quest];
        String[] demo = new String[count_quest];
        String[] days  = new String[count_quest];
        String[] nu_quest = new String[count_quest];

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row view is inflated on every call; convertView is not reused.
        View itemView = inflater.inflate(com.dortatec.dortatec.dortatec.R.layout.listview_row_quest_send,

        parent, false);

        TextView txtTitle = (TextView) itemView.findViewById(R.id.list_row_quest_send_title);

        TextView questid_txt = (TextView) itemView.findViewById(R.id.quest_id_hide_send);

        ImageView imgImg = (ImageView) itemView.findViewById(R.id.list_row_quest_send_image);

        TextView SubtxtTitle = (TextView) itemView.findViewById(R.id.list_row_quest_send_subtitle);

        ImageView imageView_locked_quest_send = (ImageView) itemView.findViewById(R.id.imageView_locked_quest_send);

        no_quest = bbdd.get_quest_send();
        questid = bbdd.get_questid_send();
        demo= bbdd.get_demo_send();
        days= bbdd.get_days_send();
        nu_quest= bbdd.get_nu_quest_send();


        // The shown title comes from the database name at this position and overwrites the
        // caller's entry.
        titulos[position] = no_quest[position];

        // "Prov" selects the demo icon, and any other value selects the person icon.
        if(demo[position].equals("Prov"))
        {
            imagenes[position] = R.mipmap.quest_send_demo;
        }
        else
        {
            imagenes[position] = R.mipmap.quest_send_person;
        }

        if(privacity[position].equals("Private"))
        {
            imageView_locked_quest_send.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView_locked_quest_send.setVisibility(View.INVISIBLE);
        }

        txtTitle.setText(titulos[position]);

        // Today is formatted with the same dd/MM/yyyy pattern that diferenciaFechas parses, so it
        // can be compared with the stored dates.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
        Date todayDate = new Date();
        String thisDate = dateFormat.format(todayDate);

        // For a quest whose end date is 10 days after creation, days_total is 10. After 11 days
        // days_today is 11, which takes the ended branch; after 10 days the counts are equal and
        // the quest still shows as running.
        String days_total = diferenciaFechas(fx_create[position],days[position]);
        String days_today = diferenciaFechas(fx_create[position],thisDate);


        // More than one question adds an "N Preguntas" suffix, otherwise "Pregunta Rápida". An
        // ended private quest shows "Finalizado", an ended public one "Ver resultados", and a
        // running one "Finaliza: " with its end date.
        if(Integer.parseInt(nu_quest[position]) > 1)
        {
            if(Integer.parseInt(days_today) > Integer.parseInt(days_total) )
            {
                if(privacity[position].equals("Private"))
                {
                    SubtxtTitle.setText("Finalizado" + " "+" | "+nu_quest[position]+ " Preguntas");
                }
                else
                {
                    SubtxtTitle.setText("Ver resultados" + " "+" | "+nu_quest[position]+ " Preguntas");
                }
            }
            else
            {
                SubtxtTitle.setText("Finaliza: " + days[position] +" | "+nu_quest[position]+ " Preguntas");
            }
        }
        else
        {
            if(Integer.parseInt(days_today) > Integer.parseInt(days_total) )
            {
                if(privacity[position].equals("Private"))
                {
                    SubtxtTitle.setText("Finalizado"+ " |"+" Pregunta Rápida");
                }
                else
                {
                    SubtxtTitle.setText("Ver resultados"+" |"+ " Pregunta Rápida");
                }
            }
            else
            {
                SubtxtTitle.setText("Finaliza: "+days[position] + " |"+" Pregunta Rápida");
            }
        }

        questid_txt.setText(questid[position]);

        // quest_id gets an entry only when its row is built, so positions that were never drawn
        // stay null.
        quest_id[position] = questid[position];

        imgImg.setImageResource(imagenes[position]);

        return itemView;
    }

    public String[] getQuestId() {
        return quest_id;
    }

    public String[] getQuestName() {
        return no_quest;
    }

    /**
     * Returns the absolute number of whole days between two dd/MM/yyyy dates as a string, so the
     * order of the arguments does not change the result.
     */
    public String diferenciaFechas(String inicio , String llegada)
    {

        Date fechaInicio = null;
        Date fechaLlegada = null;

        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());

        try
        {
            fechaInicio = formato.parse(inicio);
            fechaLlegada = formato.parse(llegada);
        }
        catch (ParseException ex)
        {

        }
        catch (Exception e)
        {

        }

        Calendar calendarInicio = Calendar.getInstance();

        Calendar calendarFinal = Calendar.getInstance();

        calendarInicio.setTime(fechaInicio);
        calendarFinal.setTime(fechaLlegada);

        long milisegundos1 = calendarInicio.getTimeInMillis();

        long milisegundos2 = calendarFinal.getTimeInMillis();

        long diffMilisegundos = milisegundos2 - milisegundos1;

        // Integer division by 86,400,000 ms comes before Math.abs: dates four days apart give
        // 345,600,000 ms and "4", and swapping them gives -4 before abs and "4" after.
        long diffdias = Math.abs(diffMilisegundos / (24 * 60 * 60 * 1000));

        return String.valueOf(diffdias);

    }
}
