/*
 * Shows a list of open-source licence entries: the layout's back view finishes the activity, and
 * each string of the licence array resource becomes one plain text row, in the array's order.
 */
package obsanor.vcamp.vkinny.Setting.OpenLicense;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.R;

/**
 * Open-source libraries the app uses, each with its version and the name of its licence, from
 * R.array.account_open_licenses.
 */
public class OpenLicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_license);

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView licenseListView = findViewById(R.id.license_listview);
        // simple_list_item_1 holds a single TextView, so the adapter puts each string in as is,
        // with nothing parsed or split.
        licenseListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.account_open_licenses)));
    }
}
