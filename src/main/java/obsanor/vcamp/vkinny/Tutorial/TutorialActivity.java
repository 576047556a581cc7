package obsanor.vcamp.vkinny.Tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import obsanor.vcamp.vkinny.Common.BaseActivity;
import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.R;

/**
 * First-run tutorial. Once shown, later logins go straight to the main screen; the last page's
 * start button opens it.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new TutorialPagerAdapter(this));

        VkinnyPreference.setIsShowTutorial(this, true);
    }
}
