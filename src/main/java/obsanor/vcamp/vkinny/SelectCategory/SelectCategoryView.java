/*
 * Callback the select-category presenter uses to hand fetched category lists back to the screen.
 */
package obsanor.vcamp.vkinny.SelectCategory;

import obsanor.vcamp.vkinny.Common.BaseView;
import obsanor.vcamp.vkinny.Network.NifCategory;

import java.util.ArrayList;

public interface SelectCategoryView extends BaseView {
    public void getCategoryList(ArrayList<NifCategory.Category> list);
}
