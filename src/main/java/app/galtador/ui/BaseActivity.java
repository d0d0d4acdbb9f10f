package app.galtador.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity type HtmlFormCallback takes; no screen extends it, and its one caller passes null.
 */
public abstract class BaseActivity extends AppCompatActivity
{
}
