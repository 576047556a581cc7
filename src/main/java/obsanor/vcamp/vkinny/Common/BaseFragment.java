/*
 * Common Fragment superclass whose onViewCreated only calls the support-library Fragment version,
 * adding nothing of its own.
 */
package obsanor.vcamp.vkinny.Common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 기본 Fragment
 */
public class BaseFragment extends Fragment {


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
