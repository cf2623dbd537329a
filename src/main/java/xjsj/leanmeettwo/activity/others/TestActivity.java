/*
 * Test screen with one NumberView whose displayed number grows each time it is tapped.
 */
package xjsj.leanmeettwo.activity.others;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import xjsj.leanmeettwo.R;

import xyz.hanks.library.NumberView;

public class TestActivity extends AppCompatActivity {

    NumberView nv ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        nv = (NumberView) findViewById(R.id.activity_main_nv);

        nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap adds 666 to the current value, so a value of 100 becomes 766, then
                // 1432.
                nv.setNumberText(nv.getNumber() + 666);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
