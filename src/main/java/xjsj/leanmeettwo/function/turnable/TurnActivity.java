/*
 * Activity that shows the turntable layout and implements the LuckPanLayout end-of-spin callback,
 * while its rotation click handler and endAnimation both have empty bodies.
 */
package xjsj.leanmeettwo.function.turnable;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import xjsj.leanmeettwo.R;

public class TurnActivity extends AppCompatActivity implements LuckPanLayout.AnimationEndListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnable);
    }

    public void rotation(View v) {
    }

    @Override
    public void endAnimation(int position) {

    }
}
