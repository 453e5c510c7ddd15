package com.dortatec.dortatec.dortatec;

import android.app.Activity;

public class question_template extends Activity {
}
