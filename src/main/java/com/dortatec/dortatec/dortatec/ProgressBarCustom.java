/*
 * A TextView that draws a time-elapsed bar for a question. Its background must be a LayerDrawable
 * whose second layer is a ClipDrawable. setValue measures the days from creation to today and from
 * creation to the end date with diferenciaFechas, and turns them into a percentage. It then clips
 * the layer to that share and picks a label and tint for the state: running, ends today, ends
 * tomorrow, finished or cancelled.
 */
package com.dortatec.dortatec.dortatec;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ParseException;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ProgressBarCustom extends TextView {
    /**
     * Scale for the percentage. At 100, a value of 50 gives a clip level of 5000 out of
     * ClipDrawable's 10000; after setMaxValue(200), the same value gives 2500.
     */
    private int mMaxValue = 100;

    public ProgressBarCustom(Context context) {
        super(context);
    }

    public ProgressBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }
    private Locale spanish;

    /**
     * Dates arrive as "dd/MM/yyyy": date is the end and fx_create the start. in_delete "1" marks a
     * cancelled question.
     */
    public synchronized void setValue(String date, String fx_create, String in_delete) {
        Integer value = 0;
        //Fecha actual
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date todayDate = new Date();
        String thisDate = dateFormat.format(todayDate);
        //Se calculan los dias
        setText("Finaliza: " + date);
        // Example: created 01/03/2016, ending 11/03/2016, today 06/03/2016 gives days_total 10 and
        // days_today 5.
        String days_total = diferenciaFechas(fx_create, date);
        String days_today = diferenciaFechas(fx_create, thisDate);
        //Si la pregunta cierra en 0 dias se coloca 1 como base
        String days_base = days_total;
        if (days_total.equals("0"))
            days_base = "1";

        // Integer division truncates, so day 1 of 3 gives 33. The guard above keeps the divisor
        // from being 0 here.
        value = Integer.parseInt(days_today) * 100 / Integer.parseInt(days_base);
        //Desplegando el progressBar
        LayerDrawable background = (LayerDrawable) getBackground();
        background.getDrawable(1).setColorFilter(Color.parseColor("#04B45F"), PorterDuff.Mode.MULTIPLY);
        // The checks run in this order, and each later match overwrites the text and tint, so
        // cancelled wins over all others. When start and end fall on the same day, that day
        // shows the today label.
        if (days_today.equals(days_total)) {
            setText("Finaliza Hoy ");
            background.getDrawable(1).setColorFilter(Color.parseColor("#FAAC58"), PorterDuff.Mode.MULTIPLY);
        }
        if (days_today.equals(String.valueOf(Integer.parseInt(days_total) - 1))) {
            setText("Finaliza Ma\u00f1ana ");
            background.getDrawable(1).setColorFilter(Color.parseColor("#D7DF01"), PorterDuff.Mode.MULTIPLY);
        }
        if (Integer.parseInt(days_today) > Integer.parseInt(days_total)) {
            setText("Finalizado");
            background.getDrawable(1).setColorFilter(Color.parseColor("#FA5858"), PorterDuff.Mode.MULTIPLY);
        }
        if (in_delete.equals("1")) {
            setText("Cancelado");
            // A cancelled question shows an almost empty black bar whatever the dates give.
            value = 1;
            background.getDrawable(1).setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
        }
        ClipDrawable barValue = (ClipDrawable) background.getDrawable(1);
        //Si no ha pasado un dia o es 0% entonces es 1%
        if (value.equals(0))
            value = 1;
        //Se calcula el valor base si es 100 es 10000
        int newClipLevel = value * 10000 / mMaxValue;
        // The level decides how much of the layer is drawn, and drawableStateChanged then
        // refreshes the view's drawable state.
        barValue.setLevel(newClipLevel);
        drawableStateChanged();
    }

    /**
     * Returns the whole number of days between two "dd/MM/yyyy" dates as a string. Math.abs makes
     * the order of the arguments irrelevant, and the millisecond gap is truncated by integer
     * division by 86400000, the milliseconds in a day. The dates are read as UTC midnights, so a
     * daylight-saving change does not shorten a day. When a date cannot be read, it and the date
     * after it count as now.
     */
    public String diferenciaFechas(String inicio, String llegada) {
        // Fecha inicial
        Date fechaInicio = new Date();
        // Fecha final
        Date fechaLlegada = new Date();
        // Formato de la fecha
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Obtenemos las fechas enviadas en el formato indicado
            fechaInicio = formato.parse(inicio);
            fechaLlegada = formato.parse(llegada);
        } catch (ParseException ex) {
        } catch (Exception ex) {
        }
        // Instancia de la clase calendario
        Calendar calendarInicio = Calendar.getInstance();
        Calendar calendarFinal = Calendar.getInstance();
        // Establecemos las fechas
        calendarInicio.setTime(fechaInicio);
        calendarFinal.setTime(fechaLlegada);
        // Obtenemos los milisegundos de las fechas
        long milisegundos1 = calendarInicio.getTimeInMillis();
        long milisegundos2 = calendarFinal.getTimeInMillis();
        // Restamos los milisegundos y los pasamos a dias
        long diffdias = Math.abs((milisegundos2 - milisegundos1) / (86400000));

        // Devolvemos los dias
        return String.valueOf((diffdias));
    }
}
