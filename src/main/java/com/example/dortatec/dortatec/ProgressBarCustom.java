package com.example.dortatec.dortatec;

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
	private int mMaxValue = 100;
	private Locale spanish;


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

	public synchronized void setValue(String out_date, String fx_create, String in_delete) {

		Integer value = 0;

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Date todayDate = new Date();
		String thisDate = dateFormat.format(todayDate);

		/* Cambiamos fx_out por Finaliza: */
		setText("Finaliza: " + out_date);

		/* Diferencia entre fechas */
		String days_total = diferenciaFechas(fx_create, out_date);
		String days_today = diferenciaFechas(fx_create, thisDate);

		/* Si la diferencia es 0 ponemos 1*/
		String days_base = days_total;
		if(days_total.equals("0")){
			days_base = "1";
		}

		/* Porcentaje progress */
		value = (Integer.parseInt(days_today)*100) / Integer.parseInt(days_base);

		/* definimos el drawable e indicamos su color */
		LayerDrawable background = (LayerDrawable) getBackground();

		background.getDrawable(1).setColorFilter(Color.parseColor("#04B45F"), PorterDuff.Mode.MULTIPLY);

		/* Cambiamos fx_out por Finaliza Hoy */
		if(days_today.equals(days_total)) {
			setText("Finaliza Hoy ");
			background.getDrawable(1).setColorFilter(Color.parseColor("#FAAC58"), PorterDuff.Mode.MULTIPLY);

		}

		/* Cambiamos fx_out por Finaliza Mañana */
		if(days_today.equals(String.valueOf(Integer.parseInt(days_total) - 1) ) ) {
			setText("Finaliza Mañana ");
			background.getDrawable(1).setColorFilter(Color.parseColor("#D7DF01"), PorterDuff.Mode.MULTIPLY);

		}

		/* Si ya ha caducado la pintamos  */
		if( Integer.parseInt(days_today) > Integer.parseInt(days_total) ) {
			setText("Finalizado");
			background.getDrawable(1).setColorFilter(Color.parseColor("#FA5858"), PorterDuff.Mode.MULTIPLY);

		}

		/* Cambiamos fx_out por Cancelado */
		if(in_delete.equals("1")) {
			setText("Cancelado");
			value = 1;
			background.getDrawable(1).setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);

		}

		ClipDrawable barValue = (ClipDrawable) background.getDrawable(1);


		/* Calculo del porcentaje usando los mil donde se ubican */
		if(value.equals(0)) {
			value = 1;
		}

		int newClipLevel = (value * 10000 / mMaxValue);
		/* Damos la nueva imagen */
		barValue.setLevel(newClipLevel);

		this.drawableStateChanged();
	}

	public String diferenciaFechas(String fx_ini, String fx_end) {
		/* fecha para calcu */
		Date fecha1 = new Date();
		Date fecha2 = new Date();
		/* formato fecha (UTC: un cambio de hora no acorta el día) */
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		formato.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			fecha1 = formato.parse(fx_ini);
			fecha2 = formato.parse(fx_end);
		} catch (ParseException ex) {
		} catch (Exception e1) {

		}

		/* obtenemos un calendario para cada de sus fechas */
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();

		calendar1.setTime(fecha1);
		calendar2.setTime(fecha2);

		/*obtenemos los milisegundos de cada una de una fecha y restamos cada uno de ellos */
		long milis1 = calendar1.getTimeInMillis();
		long milis2 = calendar2.getTimeInMillis();
		long diffMiliSec = milis2 - milis1;
		/* Diferenia de días en milisegundos */
		long diffDays = diffMiliSec / (24 * 60 * 60 * 1000);
		/*obtenemos tando la diferencia de días positiva como negativa*/
		diffDays = Math.abs(diffDays);
		/* retornamos la diferencia de días */
		return String.valueOf(diffDays);
	}

}
