/*
 * Self-typed activity base over AppCompatActivity; onCreate only defers to its superclass.
 */
package net.zennomex.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity<T extends BaseActivity<T>> extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
