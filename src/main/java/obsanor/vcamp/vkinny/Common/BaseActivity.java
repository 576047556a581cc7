/*
 * Common activity superclass; onCreate only delegates to AppCompatActivity, adding no behaviour of
 * its own.
 */
package obsanor.vcamp.vkinny.Common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
