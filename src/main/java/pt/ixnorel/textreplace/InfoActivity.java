package pt.ixnorel.textreplace;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import common.R;

/**
 * About screen: the app's name and what it does.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android throws SuperNotCalledException when an onCreate override skips super.onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
    }
}
