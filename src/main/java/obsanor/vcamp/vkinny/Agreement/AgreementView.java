/*
 * Callback contract for the agreement screen, adding a response-body result callback.
 */
package obsanor.vcamp.vkinny.Agreement;

import obsanor.vcamp.vkinny.Common.BaseView;

import okhttp3.ResponseBody;

public interface AgreementView extends BaseView{
    void onResult(ResponseBody response);
}
