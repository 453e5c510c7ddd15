/*
 * Shows the results of one ask within a questionnaire, chosen by the questid and askid extras, as
 * a pie chart of stored percentages and a table of swatch, answer and users. onCreate loads three
 * parallel arrays from databaseManager, then setDataChart and createDataTable read them by the
 * same index. The left and right images step to the previous or next askid by starting this same
 * activity with new extras. At askid 1 going back is refused, and at the last askid going forward
 * opens the questions menu. The options menu links to the other sections and to an exit dialog.
 */
package com.dortatec.dortatec.dortatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;

public class answer_results extends Activity {


    //El objeto bbdd maneja las peticiones sql de databaseManager
    private databaseManager bbdd;
    //Objeto que almacena la info de la grafica
    private PieChart pieChart;
    //Almacenar respuesta, porcentaje, usuarios
    private String[] answ_reply;
    /**
     * answ_reply, porcentages and users are parallel arrays: index i in each belongs to the same
     * answer. Both the chart and the table loop over answ_reply.length.
     */
    private Float[] porcentages;
    private String[] users;
    //Elemento a nivel de de la tabla dinamica
    private TableLayout table_layout;
    // Intercambio de actividades
    private String askid_select;
    /**
     * Held as strings because they travel as intent extras. askid is parsed with Integer.parseInt
     * for every database call, so it must be a numeric string.
     */
    private String questid_select;
    /**
     * Text of the current ask, shown in the heading by createDataTable.
     */
    private String no_ask ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_results);
        bbdd = new databaseManager(getApplicationContext());

        //Atributo pasado entre las actividades
        questid_select = getIntent().getStringExtra("questid");
        askid_select = getIntent().getStringExtra("askid");

        //Cargo la grafica
        pieChart = (PieChart)findViewById(R.id.pieChart);
        table_layout = (TableLayout)findViewById(R.id.tableLayout1);

        //Le doy el tamaño a mis vectores
        Integer dimension = bbdd.checkAnswResults(questid_select, Integer.parseInt(askid_select));
        // These allocations are replaced by the arrays returned below, so the loops use the
        // returned lengths, not this dimension.
        answ_reply = new String[dimension];
        porcentages = new Float[dimension];
        users = new String[dimension];
        //Obtengo el ultimo ASKID
        final Integer num_askid = bbdd.checkQuestResults(questid_select);

        //OBTENGO MIS CAMPOS RESPUESTA, PORCENTAJE, USUARIOS
        answ_reply = bbdd.getAnswerResults_reply(questid_select, Integer.parseInt(askid_select));
        porcentages = bbdd.getAnswerResults_porcentage(questid_select, Integer.parseInt(askid_select));

        no_ask = bbdd.getAnswerResults_noask(questid_select, Integer.parseInt(askid_select));
        users = bbdd.getAnswerResults_users(questid_select, Integer.parseInt(askid_select));

        //Establezco los valores del grafico
        setDataChart();
        //Creo la tabla dinamicamente
        createDataTable();

        //Obtengo las imagenes de left right
        ImageView rigth_image =(ImageView)findViewById(R.id.imageView_rigth_results);
        ImageView left_image =(ImageView)findViewById(R.id.imageView_left_results);

        //Si es el ultimo ASKID muestro la imagen de salida
        if(askid_select.equals(num_askid.toString())){
            // At the last ask the right image becomes the exit icon, and its click leads to
            // goToQuestions instead of a next ask.
            rigth_image.setImageResource(R.mipmap.exit_res);
        }

        /* PRESIONO PARA  ATRAS */
        left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each step starts a fresh instance with the new askid, and
                // overridePendingTransition(0, 0) removes the animation so the change looks in
                // place. This instance is not finished, so it stays below the new one, still on
                // its own askid_select.
                Intent i = new Intent(answer_results.this, answer_results.class);
                // Ask numbering starts at 1, so that value has no previous ask.
                if (askid_select.equals("1")) {
                    Toast.makeText(getApplicationContext(), "No puedes retroceder m\u00e1s", Toast.LENGTH_LONG).show();
                } else {
                    i.putExtra("askid", String.valueOf(Integer.parseInt(askid_select) - 1));
                    i.putExtra("questid", questid_select);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            }
        });
        /* PRESIONO PARA ADELANTE */
        rigth_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(answer_results.this, answer_results.class);
                // Same test as the icon swap in onCreate, so the exit icon and the jump to the
                // questions menu always go together.
                if (askid_select.equals(num_askid.toString())) {
                    //Vamos a la seccion de cuestionarios
                    goToQuestions();
                } else {
                    i.putExtra("askid", String.valueOf(Integer.parseInt(askid_select) + 1));
                    i.putExtra("questid", questid_select);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                }
            }
        });
    }
    /* PERFIL USUARIO */
    public void goToProfile()
    {
        Intent i = new Intent(this,profileUser.class);
        startActivity(i);
    }
    /* MENU PRINCIPAL */
    public void goToQuestions()
    {
        Intent i = new Intent(this,questions_menu.class);
        startActivity(i);
    }
    /* Ir a tu seccion de amigos*/
    public void goToFriends()
    {
        Intent i = new Intent(this,friends_menu.class);
        startActivity(i);
    }
    /* Ir a tu seccion de configuracion*/
    public void goToPreferences()
    {
        Intent i = new Intent(this,preferences.class);
        startActivity(i);
    }
    /* Ir a tu seccion de puntos*/
    public void goToPoints()
    {
        Intent i = new Intent(this,points_menu.class);
        startActivity(i);
    }
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Uses the menu_login resource; onOptionsItemSelected handles its item ids.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handled ids fall through to return true after their action; unknown ids go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.questions:
                goToQuestions();
                break;
            case R.id.friends:
                goToFriends();
                break;
            case R.id.profile:
                goToProfile();
                break;
            case R.id.buy:
                goToPoints();
                break;
            case R.id.menu_preferences:
                goToPreferences();
                break;
            case R.id.menu_suggestion:
                //Linea de codigo para llamar al Dialog.
                final Dialog dialog =new Dialog(this);
                //Nuestro Layout será el Dialog.
                dialog.setContentView(R.layout.suggestions);
                // Shows the suggestions layout in a plain Dialog titled with the
                // preferences_contact string.
                dialog.setTitle(R.string.preferences_contact);
                Button dialogButton = (Button) dialog.findViewById(R.id.button_suggestions);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.show();
                break;
            case R.id.menu_exit:
                // setCancelable(false) means back or an outside touch cannot dismiss the dialog.
                // "No" just closes it. "Si" starts loginActivity with FLAG_ACTIVITY_CLEAR_TOP,
                // which finishes the activities above an existing login instance, and passes EXIT
                // true for it to read.
                new AlertDialog.Builder(this)
                        .setTitle("DortaTec - Salir")
                        .setIcon(R.mipmap.mini_icon_cian)
                        .setMessage("\u00bfQuieres salir de DortaTec?")
                        .setCancelable(false)
                        .setNegativeButton("No", null)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(answer_results.this, loginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("EXIT", true);
                                startActivity(intent);
                            }
                        }).show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    public void goToMenu()
    {
        Intent i = new Intent(this,menu.class);
        startActivity(i);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the questions menu. The event is still passed to the superclass, so the
        // default back handling for this activity also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToQuestions();
        }
        return super.onKeyDown(keyCode, event);
    }
    public void setDataChart(){
        //Modificaciones especiales del Grafico
        pieChart.setRotationEnabled(true);
        // Animates both axes over 1000 ms each when the chart first draws.
        pieChart.animateXY(1000, 1000);
        pieChart.setHoleRadius(36f);

        // No description text
        pieChart.setDescription("");

        //ArrayList para almacenar informacion
        ArrayList<Entry> yVals = new ArrayList<Entry>();      // Sector Value data
        // Entries are indexed by answer position i, and the x labels are left empty so slices show
        // only their values.
        ArrayList<String> xVals = new ArrayList<String>();    // Sector Value text
        ArrayList<Integer> colors = new ArrayList<Integer>(); // Colors Sectors

        //Establezco manualmente el arreglo de colores con base a 4 elemento
        colors.add(Color.parseColor("#2E64FE"));
        colors.add(Color.parseColor("#2EFE64"));
        colors.add(Color.parseColor("#AC58FA"));
        colors.add(Color.parseColor("#FAAC58"));

        //Obtengo la data del SQLITE DATA
        for (int i=0; i< answ_reply.length; i++) {
            yVals.add(new Entry(porcentages[i] *1,i));
            xVals.add("");
        }
        //Creamos nuestro DataSet (PieChart) y le pasamos los valores
        PieDataSet dataSet = new PieDataSet(yVals, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        //Le agregamos los colores
        dataSet.setColors(colors);

        //Creamos nuestro PieData con el DataSet y el xVal(PieChart)
        PieData data = new PieData(xVals, dataSet);
        // PercentFormatter adds a percent sign to each slice value.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(12f);
        data.setValueTextColor(Color.BLACK);

        //Le agregamos nuestra descripcion
        pieChart.setDescription("");

        //Quitamos la leyenda
        pieChart.getLegend().setEnabled(false);

        //Le pasamos nuestro dataset
        pieChart.setData(data);

        // No resaltar gajos si el Chart es tocado
        pieChart.highlightValues(null);
        //Refrescamos el Chart
        pieChart.invalidate();
    }
    //CREO LA TABLA DINAMICA DE TIPO PIECHART
    private void createDataTable() {
        //Seteo el numero de pregunta
        TextView no_ask_txt = (TextView)findViewById(R.id.textView_no_ask);
        no_ask_txt.setText("Pregunta "+askid_select+": "+no_ask);

        //Creo el layuot de la tabla
        TableRow.LayoutParams tableRowParams =new TableRow.LayoutParams();
        tableRowParams.setMargins(4, 2, 4, 2);
        tableRowParams.weight = 1;
        //Creo la cabecera de la tabla.
        TableRow rowHead = new TableRow(this);
        rowHead.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header's first cell has no text and size 1, so it only reserves the swatch column.
        // All cells share tableRowParams with weight 1, so the three columns get equal width.
        TextView col1 = new TextView(this);col1.setGravity(Gravity.CENTER);col1.setTypeface(null, Typeface.BOLD);col1.setTextSize(1);col1.setPadding(6, 10, 6, 10);
        TextView col2 = new TextView(this);col2.setGravity(Gravity.CENTER);col2.setTypeface(null, Typeface.BOLD);col2.setTextSize(10);col2.setPadding(6, 10, 6, 10);col2.setText("Respuesta");
        TextView col3 = new TextView(this);col3.setGravity(Gravity.CENTER);col3.setTypeface(null, Typeface.BOLD);col3.setTextSize(10);col3.setPadding(6, 10, 6, 10);col3.setText("Usuarios");
        rowHead.addView(col1,tableRowParams);rowHead.addView(col2,tableRowParams);rowHead.addView(col3,tableRowParams);
        table_layout.addView(rowHead);

        //Seteo de los colores del area de la grafica
        String color[] = {"#2E64FE","#2EFE64","#AC58FA","#FAAC58"};
        //Seteo Cuerpo
        for (int i=0; i< answ_reply.length; i++) {
            TableRow rowBody = new TableRow(this);
            rowBody.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // col_a holds a blank text only so that the colour block is drawn.
            TextView col_a = new TextView(this);col_a.setBackgroundColor(Color.parseColor(color[i]));col_a.setGravity(Gravity.CENTER);col_a.setTypeface(null, Typeface.BOLD);col_a.setTextSize(10);col_a.setPadding(6, 10, 6, 10); col_a.setText(" ");
            TextView col_b = new TextView(this);col_b.setGravity(Gravity.CENTER);col_b.setTextSize(10);col_b.setPadding(6, 10, 6, 10);col_b.setText(answ_reply[i]);
            TextView col_c = new TextView(this);col_c.setGravity(Gravity.CENTER);col_c.setTextSize(10);col_c.setPadding(6, 10, 6, 10);col_c.setText(users[i]);
            rowBody.addView(col_a,tableRowParams);rowBody.addView(col_b,tableRowParams);rowBody.addView(col_c,tableRowParams);
            table_layout.addView(rowBody);
        }
    }
}
